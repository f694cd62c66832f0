/*
 * Drives the camera screen end to end under Robolectric against a StandInServer and a
 * BondingReceiver on a loopback address. Each test first logs in through the app's LoginViewModel,
 * opens CameraNewActivity and hands it surfaces through CameraHost. A test then taps the stream
 * button or calls the streaming classes directly, and polls with Host.runUntil until the status
 * label, the server's call log or the receiver's link and media counters reach the expected state.
 * A TextWatcher on the status label records each distinct status in order, so a test can check the
 * whole sequence of states and not just the last one.
 */
package nl.valraro.wmtlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import nl.valraro.wmtlive.di.component.AppComponentHolder;
import nl.valraro.wmtlive.host.CameraHost;
import nl.valraro.wmtlive.host.Host;
import nl.valraro.wmtlive.ui.camera.CameraNewActivity;
import nl.valraro.wmtlive.ui.camera.CameraNewViewModel;
import nl.valraro.wmtlive.ui.camera.bonding.Channel;
import nl.valraro.wmtlive.ui.camera.manager.CameraPreviewManager;
import nl.valraro.wmtlive.ui.camera.manager.MicrophoneManager;
import nl.valraro.wmtlive.ui.camera.recorder.AudioRecorder;
import nl.valraro.wmtlive.ui.camera.recorder.FrameData;
import nl.valraro.wmtlive.ui.camera.recorder.VideoRecorder;
import nl.valraro.wmtlive.ui.camera.streamer.AbstractStreamer;
import nl.valraro.wmtlive.ui.decoders.DecoderActivity;
import nl.valraro.wmtlive.ui.login.LoginState;
import nl.valraro.wmtlive.ui.login.LoginViewModel;
import nl.valraro.wmtlive.ui.videolist.VideoListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.natives.StreamingEngine;
import standin.server.BondingReceiver;
import standin.server.StandInServer;

/** The camera screen after login, against the server stand-in and its bonding receiver. */
@RunWith(RobolectricTestRunner.class)
public class CameraScreenTest {
    /**
     * Gives the server a fresh upload folder for each test, which the rule deletes afterwards.
     */
    @Rule public TemporaryFolder uploads = new TemporaryFolder();
    private StandInServer server;
    private BondingReceiver receiver;
    private ActivityController<CameraNewActivity> screen;
    private CameraNewActivity activity;
    private final List<String> statuses = new ArrayList<>();

    @Before
    public void logInAndOpenCameraScreen() throws Exception {
        server = new StandInServer(0, uploads.newFolder());
        server.start();
        // The server's address is read only after start(), and the app's API calls follow this
        // property.
        System.setProperty("wmtlive.apiUrl", server.baseUrl());
        // The app sends to the fixed port 45000: each test run listens on a loopback address of its own.
        long pid = ProcessHandle.current().pid();
        String bondingHost = "127." + (pid >> 16 & 255) + "." + (pid >> 8 & 255) + "." + (pid & 255);
        receiver = new BondingReceiver(bondingHost, 45000, BondingReceiver.DEFAULT_KEY);
        server.setBondingHost(bondingHost);
        server.setStreamListener(receiver);
        CameraHost.setUp(RuntimeEnvironment.getApplication());

        LoginViewModel login = AppComponentHolder.INSTANCE.getAppComponent().getMainComponent();
        // A one-element array lets the lambda store the latest state, because a captured local
        // must be effectively final.
        LoginState[] state = new LoginState[1];
        login.observeLoginState(s -> { state[0] = s; return Unit.INSTANCE; });
        login.fetchServerInfo();
        // The login is sent only after the server info is in the app's shared preferences, the
        // same order the login screen follows.
        assertTrue(Host.runUntil(() -> RuntimeEnvironment.getApplication().getSharedPreferences("StorageDataRepository", 0)
                .contains("ServerInfoDataRepository.KEY_SERVER_INFO"), 10));
        login.login("reporter", "live123");
        assertTrue(Host.runUntil(() -> state[0] == LoginState.Success.INSTANCE, 10));

        // setup() runs the activity through create, start and resume, so its views exist for the
        // surfaces and the label listener.
        screen = Robolectric.buildActivity(CameraNewActivity.class).setup();
        activity = screen.get();
        CameraHost.giveSurfaces(activity.getWindow().getDecorView());
        // The watcher is added after setup, so statuses set while the screen was created are not
        // recorded and the first entry comes from the first tap.
        label(R.id.main_lbl_status).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            public void afterTextChanged(Editable s) {
                // Collapses repeats: setting "Streaming" twice in a row records it once.
                if (statuses.isEmpty() || !statuses.get(statuses.size() - 1).equals(s.toString())) {
                    statuses.add(s.toString());
                }
            }
        });
    }

    @After
    public void closeScreenAndServer() throws Exception {
        // The activity is destroyed before the receiver and the server are closed.
        screen.pause().stop().destroy();
        receiver.close();
        server.stop();
    }

    private TextView label(int id) {
        return activity.findViewById(id);
    }

    private String status() {
        return label(R.id.main_lbl_status).getText().toString();
    }

    private void tapStream() {
        activity.findViewById(R.id.main_btn_stream).performClick();
    }

    /**
     * Counts how often the server logged a call by this method name.
     */
    private long calls(String method) {
        return server.calls().stream().filter(method::equals).count();
    }

    @Test
    public void streamGoesLiveWithHeartbeatAndStops() {
        activity.findViewById(R.id.main_btn_settings).performClick();
        // getNextStartedActivity consumes the intent, so the next check sees only the activity
        // started by the record button.
        assertEquals(DecoderActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.record_video_button).performClick();
        assertEquals(VideoListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        tapStream();
        // The status changes on the tap itself, before any background work runs.
        assertEquals("Connecting", status());
        // Two or more SetStatus calls mean at least one heartbeat came after the first status
        // call.
        assertTrue(Host.runUntil(() -> status().equals("Streaming") && calls("SetStatus") >= 2, 20));
        assertEquals("LIVE", server.streamState("reporter"));
        // Requires a rate with no leading zero: "wifi: 512 kb/s" matches, "wifi: 0 kb/s" does not.
        assertTrue(Host.runUntil(() -> label(R.id.main_lbl_channel2).getText().toString().matches("wifi: [1-9]\\d* kb/s"), 5));
        assertEquals(1, receiver.connectedLinks().size());
        assertEquals(45000, receiver.connectedLinks().get(0).port());
        assertTrue(Host.runUntil(() -> receiver.mediaBytes(BondingReceiver.KIND_H264) > 0
                && receiver.mediaBytes(BondingReceiver.KIND_AAC) > 0, 5));
        // The stream path is built from the logged-in user name "reporter".
        assertTrue(receiver.streamInfo().contains("/live/mobile_reporter"));

        tapStream();
        assertEquals("Stopping", status());
        assertTrue(Host.runUntil(() -> status().equals("Stopped"), 10));
        assertEquals(List.of("Connecting", "Announcing", "Streaming", "Stopping", "Stopped"), statuses);
        assertEquals("STOPPED", server.streamState("reporter"));
        long heartbeats = calls("SetStatus");
        // A condition that is never true just lets the full wait pass.
        Host.runUntil(() -> false, 3);
        // An unchanged count after the wait shows that heartbeats ended with the stream.
        assertEquals(heartbeats, calls("SetStatus"));
        assertTrue(activity.findViewById(R.id.main_btn_stream).isEnabled());
    }

    @Test
    public void expiredTokenSendsNoHeartbeatAndTheStartFails() {
        // With expired tokens the one InitMobileStream call fails, so no heartbeat follows and no
        // link is made.
        server.expireTokens();
        tapStream();
        assertTrue(Host.runUntil(() -> status().equals("Stopped"), 20));
        assertEquals("Could not start the stream", ShadowToast.getTextOfLatestToast());
        assertEquals(1, calls("InitMobileStream"));
        assertEquals(0, calls("SetStatus"));
        assertTrue(receiver.connectedLinks().isEmpty());
        assertTrue(activity.findViewById(R.id.main_btn_stream).isEnabled());
    }

    @Test
    public void failedInitStartsNothing() {
        // With the server down the init call cannot get through; within the wait the status stays
        // at "Connecting", the button stays disabled and no CONNECT reaches the receiver.
        server.stop();
        tapStream();
        Host.runUntil(() -> false, 3);
        assertEquals("Connecting", status());
        assertFalse(activity.findViewById(R.id.main_btn_stream).isEnabled());
        assertEquals(0, receiver.connects());
    }

    @Test
    public void wrongAnswerToTheChallengeKeepsTheLinkOut() {
        // The receiver answers the challenge wrongly, so CONNECT attempts arrive but no link is
        // counted as connected.
        receiver.tamperChallenges(true);
        tapStream();
        assertTrue(Host.runUntil(() -> status().equals("Stopped"), 20));
        assertEquals("Could not start the stream", ShadowToast.getTextOfLatestToast());
        assertTrue(receiver.connects() > 0);
        assertTrue(receiver.connectedLinks().isEmpty());
    }

    @Test
    public void redirectedLinkConnectsOnTheNewPort() throws Exception {
        // The receiver tells the link to move to port 45010, and the link must come up there.
        receiver.redirectTo(45010);
        tapStream();
        assertTrue(Host.runUntil(() -> status().equals("Streaming"), 20));
        assertEquals(45010, receiver.connectedLinks().get(0).port());
    }

    @Test
    public void unansweredLinkFallsBackToIdle() {
        receiver.setSilent(true);
        tapStream();
        assertTrue(Host.runUntil(() -> status().equals("Stopped"), 20));
        // CONNECT is sent 11 times, then the link is idle and sends no more.
        assertEquals(11, receiver.connects());
        // After the CONNECT attempts run out, the second channel label shows "alert".
        assertEquals("alert", label(R.id.main_lbl_channel2).getText().toString());
    }

    @Test
    public void stopWhileTheLiveStatusIsUnderwayAndClearingTheModelStopTheStream() {
        // A store of its own means clearing it ends only this model; the factory casts the app
        // component's camera settings component to the requested type.
        ViewModelStore store = new ViewModelStore();
        CameraNewViewModel model = new ViewModelProvider(store, new ViewModelProvider.Factory() {
            @SuppressWarnings("unchecked")
            public <T extends ViewModel> T create(Class<T> type) {
                return (T) AppComponentHolder.INSTANCE.getAppComponent().getCameraSettingsComponent();
            }
        }).get(CameraNewViewModel.class);
        model.goLive();
        // Stopping right after going live lets at most one SetStatus call through.
        model.stopStreaming();
        Host.runUntil(() -> false, 3);
        assertTrue(calls("SetStatus") <= 1);

        model.goLive();
        // Clearing the store ends the second stream as well, so StopMobileStream is called once
        // for each goLive.
        store.clear();
        assertTrue(Host.runUntil(() -> calls("StopMobileStream") == 2, 5));
    }

    @Test
    public void deniedOnceAsksForThePermissionsAgain() {
        // Camera permission is denied and a rationale is due, so the new screen must ask again,
        // with request code 11.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        CameraNewActivity second = Robolectric.buildActivity(CameraNewActivity.class).setup().get();
        assertEquals(11, shadowOf(second).getLastRequestedPermission().requestCode);
    }

    @Test
    public void linkConnectsWhenWifiComesUpWhileTheChannelRuns() {
        // With Wi-Fi down no CONNECT is sent; the broadcast after Wi-Fi is back is what lets the
        // running channel connect.
        CameraHost.setWifi(activity, false);
        tapStream();
        Host.runUntil(() -> false, 3);
        assertEquals(0, receiver.connects());
        CameraHost.setWifi(activity, true);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(Host.runUntil(() -> status().equals("Streaming"), 10));
    }

    @Test
    public void channelTicksTenTimesASecondAlsoAfterTheDeviceSlept() {
        // The deep sleep comes before the stream starts; at ten ticks a second a wait of 3 gives
        // about 30 ticks, and 25 leaves slack.
        ShadowSystemClock.simulateDeepSleep(Duration.ofMinutes(1));
        tapStream();
        assertTrue(Host.runUntil(() -> status().equals("Streaming"), 20));
        ShadowSystemClock.advanceBy(Duration.ofMillis(50));   // the clock's steps fall between the ticks
        long ticks = StreamingEngine.ticks();
        Host.runUntil(() -> false, 3);
        assertTrue("ticks " + (StreamingEngine.ticks() - ticks), StreamingEngine.ticks() - ticks >= 25);
    }

    @Test
    public void unchangedBitrateIsReportedOnlyEveryThreeSeconds() {
        tapStream();
        assertTrue(Host.runUntil(() -> status().equals("Streaming"), 20));
        List<Integer> rates = new ArrayList<>();
        // Reads the activity's private "streamer" field, and replaces its listener only once the
        // stream is live so that start-up rates are not counted.
        AbstractStreamer streamer = ReflectionHelpers.getField(activity, "streamer");
        streamer.setListener(rates::add);
        Host.runUntil(() -> false, 4);
        // With a steady rate over a wait of 4, one or two reports fit a report every three
        // seconds.
        assertTrue(rates.toString(), rates.size() >= 1 && rates.size() <= 2);
    }

    @Test
    public void channelClosedBeforeItsFirstTickStops() {
        // A channel built directly on port 45000 with a no-op callback, outside any stream.
        Channel channel = new Channel(activity, 45000, false, "5e1f0a11c0ffee42", value -> { });
        channel.start();
        // close() runs on a thread of its own so that a close that never returns fails the wait
        // instead of hanging the test.
        Thread closing = new Thread(channel::close);
        closing.start();
        assertTrue(Host.runUntil(() -> !closing.isAlive(), 3));
        Host.runUntil(() -> false, 1);
        // After close, the channel refuses new work.
        assertFalse(channel.postRunnable(() -> { }));
    }

    @Test
    public void audioRecorderStoppedRightAfterItsStartStops() {
        AudioRecorder recorder = new AudioRecorder(new MicrophoneManager(activity, activity, null, 0, 0, true));
        // As the microphone's record loop does when it is stopped before its first frame.
        Thread recording = new Thread(() -> {
            recorder.start();
            recorder.stop();
        });
        recording.start();
        assertTrue(Host.runUntil(() -> !recording.isAlive(), 3));
    }

    @Test
    public void droppedCameraFramesDoNotStallTheVideo() {
        tapStream();
        assertTrue(Host.runUntil(() -> status().equals("Streaming"), 20));
        CameraPreviewManager preview = ReflectionHelpers.getField(activity, "cameraPreviewManager");
        FrameData tooLarge = new FrameData();
        // A 12,000,000-byte luma plane from a 4000 x 3000 frame; the same object is queued 20
        // times.
        tooLarge.yData = new byte[4000 * 3000];
        for (int i = 0; i < 20; i++) {
            ((VideoRecorder) preview.getVideoRecorder()).enqueueFrame(tooLarge);
        }
        Host.runUntil(() -> false, 1);
        // The count is taken after a short wait, so only video sent after the oversized frames
        // makes it grow.
        long video = receiver.mediaBytes(BondingReceiver.KIND_H264);
        assertTrue(Host.runUntil(() -> receiver.mediaBytes(BondingReceiver.KIND_H264) > video, 3));
    }
}
