/*
 * Tests ExternalVideoActivity, whose UVCCameraHandler is read through its static getCameraHandler
 * and checked after each tap. Each test starts the activity and gives its texture view a
 * SurfaceTexture by hand. One test registers a USB device with permission and walks through open,
 * record, stop, brightness and close; another opens with no device; the last calls the USB
 * monitor's cancel callback off the main thread and checks where the label is written.
 */
package nl.valraro.wmtlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Environment;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import com.serenegiant.usb.USBMonitor;
import com.serenegiant.usbcameracommon.UVCCameraHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import nl.valraro.wmtlive.ui.externalvideo.ExternalVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/** The external USB camera screen, driven through the USB camera library stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ExternalVideoTest {
    /**
     * The control id passed to getValue to read the brightness back from the camera.
     */
    private static final int BRIGHTNESS = 0x80000001;

    private ExternalVideoActivity startWithTexture() {
        ExternalVideoActivity activity = Robolectric.buildActivity(ExternalVideoActivity.class).setup().get();
        // Robolectric never creates the view's texture; the host gives one.
        ((TextureView) activity.findViewById(R.id.external_video_texture)).setSurfaceTexture(new SurfaceTexture(0));
        return activity;
    }

    private static String text(ExternalVideoActivity activity, int id) {
        return ((Button) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void opensRecordsStopsSetsBrightnessAndCloses() {
        // A device with a device path, added to the USB manager with permission already granted.
        UsbDevice device = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(device, "mName", "/dev/bus/usb/001/002");
        UsbManager usbManager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        shadowOf(usbManager).addOrUpdateUsbDevice(device, true);
        ExternalVideoActivity activity = startWithTexture();
        UVCCameraHandler camera = ExternalVideoActivity.getCameraHandler(activity);

        activity.findViewById(R.id.external_video_button).performClick();
        // Runs the open and preview work queued on the main looper before the camera state is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(camera.isOpened() && camera.isPreviewing());
        assertEquals(activity.getString(R.string.close_camera), text(activity, R.id.external_video_button));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.external_video_record).getVisibility());

        activity.findViewById(R.id.external_video_record).performClick();
        assertTrue(camera.isRecording());
        assertEquals(activity.getString(R.string.stop_recording), text(activity, R.id.external_video_record));
        activity.findViewById(R.id.external_video_record).performClick();
        assertFalse(camera.isRecording());
        assertEquals(activity.getString(R.string.record), text(activity, R.id.external_video_record));
        // A single recording leaves exactly one file in the app's Movies folder.
        assertEquals(1, activity.getExternalFilesDir(Environment.DIRECTORY_MOVIES).listFiles().length);

        SeekBar brightness = activity.findViewById(R.id.external_video_brightness_seekbar);
        brightness.setProgress(80);
        // setProgress alone does not end a touch, so onStopTrackingTouch, where the value goes to
        // the camera, is called by hand.
        shadowOf(brightness).getOnSeekBarChangeListener().onStopTrackingTouch(brightness);
        assertEquals(80, camera.getValue(BRIGHTNESS));

        activity.findViewById(R.id.external_video_button).performClick();
        assertFalse(camera.isOpened());
        // Closing the camera also finishes the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutUsbCameraTheButtonOffersToOpenAgain() {
        // No USB device is registered, so the open fails and the label must go back to open_camera
        // without finishing the activity.
        ExternalVideoActivity activity = startWithTexture();

        activity.findViewById(R.id.external_video_button).performClick();

        assertFalse(ExternalVideoActivity.getCameraHandler(activity).isOpened());
        assertEquals(activity.getString(R.string.open_camera), text(activity, R.id.external_video_button));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void cancelFromTheMonitorsThreadPutsTheLabelBackOnTheMainThread() throws Exception {
        ExternalVideoActivity activity = startWithTexture();
        Button button = activity.findViewById(R.id.external_video_button);
        // Starting from close_camera makes the final check show that the cancel really changed the
        // label.
        button.setText(R.string.close_camera);
        List<Thread> writers = new ArrayList<>();
        button.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            public void afterTextChanged(Editable s) {
                writers.add(Thread.currentThread());
            }
        });
        USBMonitor.OnDeviceConnectListener listener = ReflectionHelpers.getField(activity, "connectListener");
        // onCancel is called with a null device on a thread other than the main one.
        Thread monitor = new Thread(() -> listener.onCancel(null));
        monitor.start();
        monitor.join();
        // join() ends the monitor thread first, then idling the main looper runs whatever it
        // posted.
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one text change, made on the main thread.
        assertEquals(List.of(Looper.getMainLooper().getThread()), writers);
        assertEquals(activity.getString(R.string.open_camera), text(activity, R.id.external_video_button));
    }
}
