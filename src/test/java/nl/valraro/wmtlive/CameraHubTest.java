/*
 * Robolectric tests that start CameraActivity, feed its preview view a surface by hand and watch
 * the CameraState values its CameraViewModel emits. They also check toasts, started activities and
 * requested permissions. Camera hardware comes from the shadow CameraManager: one test registers a
 * camera with set output sizes, one registers none, and a nested shadow makes opening fail.
 * Private fragment fields are read by name through reflection, so renaming them breaks these
 * tests.
 */
package nl.valraro.wmtlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.util.Size;
import android.view.TextureView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Semaphore;

import kotlin.Unit;

import nl.valraro.wmtlive.host.CameraHost;
import nl.valraro.wmtlive.host.Host;
import nl.valraro.wmtlive.model.CameraPreviewInfo;
import nl.valraro.wmtlive.ui.camera.CameraActivity;
import nl.valraro.wmtlive.ui.camera.CameraNewActivity;
import nl.valraro.wmtlive.ui.camera.CameraState;
import nl.valraro.wmtlive.ui.camera.CameraViewModel;
import nl.valraro.wmtlive.ui.decoders.DecoderActivity;
import nl.valraro.wmtlive.ui.externalvideo.ExternalVideoActivity;
import nl.valraro.wmtlive.ui.videolist.VideoListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;

/** The camera hub: CameraFragment in CameraActivity, the screen the app opens after login. */
@RunWith(RobolectricTestRunner.class)
public class CameraHubTest {
    /**
     * JUnit makes a new instance for each test, so this list starts empty and gathers states in
     * emission order.
     */
    private final List<CameraState> states = new ArrayList<>();
    private CameraActivity activity;

    /**
     * Granted before each test so the activity does not stop at a permission request; the denial
     * test revokes CAMERA afterwards.
     */
    @Before
    public void grantPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE);
    }

    /** Starts the hub and gives its preview view the surface Robolectric never creates. */
    private void startHubWithSurface() {
        activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // The returned Disposable is dropped; the lambda returns Unit because the observer is a
        // Kotlin Function1.
        ViewModelProviders.of(fragment).get(CameraViewModel.class).observeCameraState(state -> {
            states.add(state);
            return Unit.INSTANCE;
        });
        TextureView view = activity.findViewById(R.id.main_texture_view);
        SurfaceTexture texture = new SurfaceTexture(0);
        view.setSurfaceTexture(texture);
        // Calls the listener directly with a 1280x720 view, the size the first test's expected
        // preview must cover.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 1280, 720);
        // Runs the work posted to the main looper so states and toasts arrive before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadsPreviewInfoAndEachButtonOpensItsScreen() {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder().addOutputSize(new Size(1920, 1080))
                        .addOutputSize(new Size(960, 720)).addOutputSize(new Size(1280, 960)).build());
        shadowOf(characteristics).set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        CameraManager cameraManager = (CameraManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CAMERA_SERVICE);
        // The id "0" and the orientation of 90 set above reappear in the expected
        // CameraPreviewInfo.
        shadowOf(cameraManager).addCamera("0", characteristics);

        startHubWithSurface();

        // 960x720 is the first 4:3 video size; 1280x960 the smallest 4:3 preview covering 1280x720.
        assertEquals(1, states.size());
        assertEquals(new CameraState.PreviewInfoSuccessful(new CameraPreviewInfo(960, 720, 1280, 960, 90, "0")),
                states.get(0));
        // A successful start shows no toast at all.
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        // Buttons and screens pair up by index, so both arrays must keep the same length and
        // order.
        int[] buttons = {R.id.record_video_button, R.id.show_external_camera, R.id.decoder_list_button, R.id.old_camera_button};
        Class<?>[] screens = {VideoListActivity.class, ExternalVideoActivity.class, DecoderActivity.class, CameraNewActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // intent its own click started.
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void withoutCameraShowsTheAccessError() {
        // No camera is registered here, so the single state is AccessError and its message is the
        // toast text.
        startHubWithSurface();

        assertEquals(1, states.size());
        assertEquals(CameraState.AccessError.class, states.get(0).getClass());
        assertEquals(((CameraState.AccessError) states.get(0)).getError(), ShadowToast.getTextOfLatestToast());
    }

    private static long previewThreads() {
        // Counts live threads named CameraPreview.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("CameraPreview")).count();
    }

    @Test
    public void previewLeavesNoThreadOfItsOwnRunning() {
        CameraHost.setUp(RuntimeEnvironment.getApplication());
        // The baseline is taken after CameraHost.setUp and before the hub starts.
        long before = previewThreads();
        startHubWithSurface();

        assertEquals(CameraState.PreviewInfoSuccessful.class, states.get(0).getClass());
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // Waits for the private captureSession field to be set, which shows the preview opened;
        // assertTrue needs runUntil to report the condition met within its limit of 2.
        assertTrue(Host.runUntil(() -> ReflectionHelpers.getField(fragment, "captureSession") != null, 2));
        // The condition is never true, so this only runs for its full limit before the thread
        // count is checked.
        Host.runUntil(() -> false, 1);
        assertEquals(before, previewThreads());
    }

    /** A camera that another app holds: opening it fails. */
    @Implements(CameraManager.class)
    public static class CameraInUse extends ShadowCameraManager {
        /**
         * Robolectric picks this method by exact name and parameter types, so it only takes effect
         * where CameraManager has this signature.
         */
        @Implementation
        protected void openCameraForUid(String id, CameraDevice.StateCallback callback, Executor executor, int uid,
                int oomScoreOffset, int rotationOverride) throws CameraAccessException {
            throw new CameraAccessException(CameraAccessException.CAMERA_IN_USE);
        }
    }

    @Test
    @Config(shadows = CameraInUse.class)
    public void cameraInUseShowsTheErrorAndFreesTheOpenLock() {
        CameraHost.setUp(RuntimeEnvironment.getApplication());
        startHubWithSurface();

        assertEquals("Can't access camera.", ShadowToast.getTextOfLatestToast());
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // One free permit means the lock taken for opening was given back after the failure.
        assertEquals(1, ((Semaphore) ReflectionHelpers.getField(fragment, "cameraOpenCloseLock")).availablePermits());
    }

    @Test
    public void deniedOnceAsksForThePermissionsAgain() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        // CAMERA is denied with rationale set to true; the assert only checks that some permission
        // request was made.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        activity = Robolectric.buildActivity(CameraActivity.class).setup().get();

        assertNotNull(shadowOf(activity).getLastRequestedPermission());
    }
}
