package nl.valraro.wmtlive;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Size;
import android.provider.Settings;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Deque;

import nl.valraro.wmtlive.ui.startup.StartupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's host: starts the launcher activity in Robolectric, shows what the screen holds and
 * passes the user's commands from standard input to it (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private final Deque<Activity> screens = new ArrayDeque<>();

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-host");
        shadowOf(app).grantPermissions("android.permission.CAMERA", "android.permission.RECORD_AUDIO",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.ACCESS_WIFI_STATE", "android.permission.ACCESS_NETWORK_STATE");
        addDevices(app);
        // The host's network is a validated one, as WorkManager's CONNECTED constraint asks.
        ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), caps);
        screens.push(Robolectric.buildActivity(StartupActivity.class).setup().get());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        settle(app);
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            String[] word = line.trim().split(" ", 3);
            Activity screen = screens.peek();
            switch (word[0]) {
                case "click":
                    screen.findViewById(id(screen, word[1])).performClick();
                    break;
                case "type":
                    ((EditText) screen.findViewById(id(screen, word[1]))).setText(word.length > 2 ? word[2] : "");
                    break;
                case "back":
                    screen.onBackPressed();
                    break;
                case "slide":
                    SeekBar bar = screen.findViewById(id(screen, word[1]));
                    bar.setProgress(Integer.parseInt(word[2]));
                    shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
                    break;
                case "wait":
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(word[1])));
                    break;
                default:
                    System.out.println("commands: click ID | type ID TEXT | slide ID VALUE | wait SECONDS | back | quit");
            }
            settle(app);
        }
    }

    /**
     * Lets the main thread and the app's background work run, and follows the screens it opens
     * and closes.
     */
    private void settle(Application app) throws Exception {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (MediaStore.ACTION_VIDEO_CAPTURE.equals(next.getAction())) {
                recordVideo(next);
                continue;
            }
            try {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                screens.push(Robolectric.buildActivity(type, next).setup().get());
            } catch (ClassNotFoundException e) {
                System.out.println("(asked for an app outside this one: " + next.getAction() + ")");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        while (screens.size() > 1 && screens.peek().isFinishing()) {
            screens.pop();
        }
        Activity screen = screens.peek();
        giveSurfaces(screen.getWindow().getDecorView());
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (finished)" : ""));
        print(screen, screen.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof ProgressDialog && dialog.isShowing()) {
            System.out.println("  [dialog] " + shadowOf((ProgressDialog) dialog).getMessage());
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("  [toast] " + ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
    }

    /** Stands in for the camera app: records a few bytes into the file asked for, returns RESULT_OK. */
    private void recordVideo(Intent capture) throws IOException {
        Activity screen = screens.peek();
        Uri target = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File file = new File(screen.getExternalFilesDir(null), target.getLastPathSegment());
        Files.write(file.toPath(), ("video recorded " + new Date()).getBytes());
        System.out.println("(camera app recorded " + file.length() + " bytes into " + file.getName() + ")");
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void print(Activity screen, View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ViewGroup && !view.isClickable()) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(screen, ((ViewGroup) view).getChildAt(i), indent);
            }
        } else if (view.getId() != View.NO_ID || view instanceof TextView) {
            String line = indent + (view.getId() != View.NO_ID ? screen.getResources().getResourceEntryName(view.getId()) : "");
            if (view instanceof TextView) {
                TextView text = (TextView) view;
                line += " \"" + text.getText() + "\"" + (text.getError() != null ? " error: " + text.getError() : "");
            }
            if (view instanceof SeekBar) {
                line += " " + ((SeekBar) view).getProgress();
            }
            System.out.println(line);
        }
    }

    /** The devices a phone would have: a back camera and a USB (UVC) camera plugged in. */
    private static void addDevices(Application app) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(new Size(1920, 1080)).addOutputSize(new Size(1280, 960)).addOutputSize(new Size(640, 480)).build());
        shadowOf(characteristics).set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", characteristics);
        UsbDevice usbCamera = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(usbCamera, "mName", "/dev/bus/usb/001/002");
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(usbCamera, true);
    }

    /** Gives each TextureView the surface that a device's display would (Robolectric makes none). */
    private static void giveSurfaces(View view) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                giveSurfaces(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof TextureView && ((TextureView) view).getSurfaceTexture() == null) {
            TextureView textureView = (TextureView) view;
            SurfaceTexture texture = new SurfaceTexture(0);
            textureView.setSurfaceTexture(texture);
            if (textureView.getSurfaceTextureListener() != null) {
                textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, view.getWidth(), view.getHeight());
            }
        }
    }

    private static int id(Activity screen, String name) {
        return screen.getResources().getIdentifier(name, "id", screen.getPackageName());
    }
}
