/*
 * Tests the video list against StandInTest's server. Before each test the app fetches server info
 * and logs in over HTTP, then VideoListActivity is built. The tests record a video by answering
 * the capture intent themselves, upload it through the "UploadVideoWorker" unique work, and
 * compare the server's copy before deleting the video. A missing file and expired tokens must both
 * end in FAILED. The helpers share the activity and its RecyclerView; upload tells its own run
 * apart from earlier runs by work id.
 */
package nl.valraro.wmtlive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import nl.valraro.wmtlive.api.ServerInfoRepository;
import nl.valraro.wmtlive.data.component.DataComponentHolder;
import nl.valraro.wmtlive.di.component.AppComponentHolder;
import nl.valraro.wmtlive.ui.login.LoginViewModel;
import nl.valraro.wmtlive.ui.videolist.VideoListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
public class VideoListTest extends StandInTest {
    private VideoListActivity activity;
    private RecyclerView list;

    /** The host reports a validated network (WorkManager's CONNECTED), the user logs in, the list opens. */
    @Before
    public void logInAndOpenList() throws Exception {
        // Robolectric keeps static singletons from test to test: this test's app gets its own
        // WorkManager, and FileProvider forgets the roots of an earlier test's files dir.
        Application app = RuntimeEnvironment.getApplication();
        // WorkManagerImpl keeps one static instance. If that instance was built for another test's
        // application, a new one with a default configuration is set, so work runs against this
        // app's context.
        if (WorkManagerImpl.getInstance().getApplicationContext() != app) {
            Configuration config = new Configuration.Builder().build();
            WorkManagerImpl.setDelegate(new WorkManagerImpl(app, config, new WorkManagerTaskExecutor(config.getTaskExecutor())));
        }
        // The cache is a private static map reached by reflection. It is cleared rather than
        // replaced, so FileProvider keeps the same map object.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();

        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);

        LoginViewModel login = AppComponentHolder.INSTANCE.getAppComponent().getMainComponent();
        ServerInfoRepository session = DataComponentHolder.INSTANCE.getComponent().getDataSource();
        // Each step is awaited before the next one starts: first a non-empty API URL in the stored
        // server info, then a successful auth token.
        login.fetchServerInfo();
        await(() -> !session.getServerInfo().getApiUrl().isEmpty());
        login.login("demo_user", "PASSWORD_PLACEHOLDER");
        await(() -> {
            try {
                return session.getAuthToken().getSuccess();
            } catch (IllegalStateException notYet) {
                return false;
            }
        });
        activity = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        list = activity.findViewById(R.id.video_list);
    }

    @Test
    public void recordListUploadAndDelete() throws Exception {
        // After one recording the list holds exactly one row, named after the file the camera step
        // wrote.
        File video = record(new byte[] {1, 2, 3, 4, 5});
        assertEquals(1, list.getChildCount());
        assertEquals(video.getName(), ((TextView) row(R.id.video_name_text)).getText().toString());

        assertEquals(WorkInfo.State.SUCCEEDED, upload());
        // The server must have received the file byte for byte.
        assertArrayEquals(Files.readAllBytes(video.toPath()), server.uploadedBytes(video.getName()));

        // The delete takes effect once the main looper has run: the file is gone from disk and the
        // list is empty.
        row(R.id.delete_video_button).performClick();
        idle();
        assertFalse(video.exists());
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void missingFileOrRefusedUploadFails() throws Exception {
        // A one-byte file is deleted before upload. The work must fail, the server must hold
        // nothing under that name, and the first notification posted must be titled "Upload
        // Failed".
        File gone = record(new byte[] {9});
        assertTrue(gone.delete());
        assertEquals(WorkInfo.State.FAILED, upload());
        assertNull(server.uploadedBytes(gone.getName()));
        List<Notification> shown = shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals("Upload Failed", shown.get(0).extras.getString(Notification.EXTRA_TITLE));

        // Deleting the failed row leaves the list empty, so row() at index 0 refers to the new
        // recording.
        row(R.id.delete_video_button).performClick();
        File refused = record(new byte[] {7, 7});
        // After expireTokens the server refuses the PUT, and calls() logs it with the "(refused)"
        // suffix.
        server.expireTokens();
        assertEquals(WorkInfo.State.FAILED, upload());
        assertTrue(server.calls().contains("PUT " + refused.getName() + " (refused)"));
    }

    /** Taps "add", plays the camera app (writes into the file it was given), returns RESULT_OK. */
    private File record(byte[] bytes) throws Exception {
        activity.findViewById(R.id.add_video_button).performClick();
        Intent capture = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        Uri target = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The bytes are written into the external files dir under the output URI's last segment
        // before RESULT_OK is delivered, so the app finds the content when it handles the result.
        File file = new File(activity.getExternalFilesDir(null), target.getLastPathSegment());
        Files.write(file.toPath(), bytes);
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        idle();
        return file;
    }

    private android.view.View row(int viewId) {
        // Always looks in the first child, so each test keeps at most one row in the list when it
        // calls this.
        return list.getChildAt(0).findViewById(viewId);
    }

    /** Taps upload on the first row and lets WorkManager run this upload to its end. */
    private WorkInfo.State upload() throws Exception {
        // The ids of earlier unique-work entries are noted before the tap, because those entries
        // may still be listed; the wait then picks only the new one.
        List<UUID> earlier = uploads().stream().map(WorkInfo::getId).toList();
        row(R.id.upload_video_button).performClick();
        // A one-element array lets the lambda hand the found WorkInfo back out.
        WorkInfo[] info = new WorkInfo[1];
        await(() -> {
            info[0] = uploads().stream().filter(i -> !earlier.contains(i.getId())).findFirst().orElse(null);
            // isFinished holds for SUCCEEDED, FAILED and CANCELLED. await gives up with "timed
            // out" after 10 s.
            return info[0] != null && info[0].getState().isFinished();
        });
        return info[0].getState();
    }

    private List<WorkInfo> uploads() {
        try {
            // get() blocks on the future. Any failure becomes an AssertionError, so callers inside
            // lambdas need not handle checked exceptions.
            return WorkManager.getInstance(activity).getWorkInfosForUniqueWork("UploadVideoWorker").get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
