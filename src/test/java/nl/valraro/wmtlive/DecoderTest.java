/*
 * Tests the decoder list screen through the app's own view models and DecoderActivity, using the
 * server, await, awaitHeld and stored members inherited from StandInTest. Each test adds a user to
 * the server, logs in, opens the list and waits for three rows with the loading dialog gone. It
 * then taps a row's connection or audio image and checks both the image's icon and background
 * colour and the server's record of which user holds a decoder's video or audio return.
 */
package nl.valraro.wmtlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import nl.valraro.wmtlive.di.component.AppComponent;
import nl.valraro.wmtlive.di.component.AppComponentHolder;
import nl.valraro.wmtlive.ui.decoders.DecoderActivity;
import nl.valraro.wmtlive.ui.decoders.PlayoutDecoderModel;
import nl.valraro.wmtlive.ui.decoders.PlayoutDecoderViewModel;
import nl.valraro.wmtlive.ui.login.LoginState;
import nl.valraro.wmtlive.ui.login.LoginViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DecoderTest extends StandInTest {
    private DecoderActivity activity;
    private RecyclerView list;

    private static AppComponent component() {
        return AppComponentHolder.INSTANCE.getAppComponent();
    }

    /** A new user logs in through the app's own LoginViewModel, which stores the server info and token. */
    private void logIn(String user) throws InterruptedException {
        server.addUser(user, "pw");
        LoginViewModel login = component().getMainComponent();
        List<LoginState> states = new ArrayList<>();
        // ArrayList.add returns true, so the ternary just lets the add run as an expression while
        // the lambda still returns Unit.
        login.observeLoginState(state -> states.add(state) ? Unit.INSTANCE : Unit.INSTANCE);
        login.fetchServerInfo();
        await(() -> !stored("KEY_SERVER_INFO").isEmpty());
        login.login(user, "pw");
        await(() -> states.contains(LoginState.Success.INSTANCE));
    }

    private void openDecoderList() throws InterruptedException {
        activity = Robolectric.buildActivity(DecoderActivity.class).setup().get();
        list = activity.findViewById(R.id.decoders_recycle_view);
        // The list counts as loaded once three rows are attached and the loading dialog has gone.
        await(() -> list.getChildCount() == 3 && !loadingShown());
    }

    private boolean loadingShown() {
        return activity.getSupportFragmentManager().findFragmentByTag("ProgressDialogFragment.DIALOG_DISPLAYED") != null;
    }

    private View view(int row, int id) {
        // Only rows that are laid out have a view holder; with three attached rows, positions 0 to
        // 2 are there.
        return list.findViewHolderForAdapterPosition(row).itemView.findViewById(id);
    }

    private boolean shows(int row, int id, int iconRes, int backgroundRes) {
        ImageView image = (ImageView) view(row, id);
        // A background resource of 0 means the expected colour is 0: shows(0, id, ic_disconnected,
        // 0) needs a ColorDrawable background with colour 0. Any other background type fails the
        // cast.
        int colour = backgroundRes == 0 ? 0 : list.getContext().getColor(backgroundRes);
        return shadowOf(image.getDrawable()).getCreatedFromResId() == iconRes
                && ((ColorDrawable) image.getBackground()).getColor() == colour;
    }

    @Test
    public void listConnectDisconnectAndAudioReturn() throws Exception {
        logIn("anna");
        openDecoderList();

        assertEquals("4101 Studio A - Output 1 Studio A", ((TextView) view(0, R.id.decoder_name_text)).getText().toString());
        assertEquals("4102 Newsroom - Output 1 Newsroom", ((TextView) view(2, R.id.decoder_name_text)).getText().toString());
        TextView status = (TextView) view(0, R.id.decoder_status_text);
        assertEquals("ONLINE", status.getText().toString());
        assertEquals(list.getContext().getColor(R.color.orange), ((ColorDrawable) status.getBackground()).getColor());
        assertTrue(shows(0, R.id.connection_status_image, R.drawable.ic_disconnected, 0));
        assertTrue(shows(0, R.id.audio_status_image, R.drawable.ic_ifb_off, 0));

        // The call count before the tap; the two calls that follow it are awaited next.
        int calls = server.calls().size();
        view(0, R.id.connection_status_image).performClick();
        // The connect and the reload of the list reach the server before the screen runs again.
        awaitHeld(() -> server.calls().size() == calls + 2);
        // The list and the end of loading reach the screen one after the other.
        await(() -> shows(0, R.id.connection_status_image, R.drawable.ic_connected, R.color.green) && !loadingShown());
        // The server records user "anna" as the video client of decoder 4101, output 1.
        assertEquals("anna", server.videoClient(4101, 1));

        view(0, R.id.connection_status_image).performClick();
        await(() -> shows(0, R.id.connection_status_image, R.drawable.ic_disconnected, 0));
        // Disconnecting clears the video client.
        assertNull(server.videoClient(4101, 1));

        view(0, R.id.audio_status_image).performClick();
        await(() -> shows(0, R.id.audio_status_image, R.drawable.ic_ifb_on, R.color.green));
        // The audio return is recorded as a list of users for the same decoder output.
        assertEquals(List.of("anna"), server.ifbClients(4101, 1));
    }

    @Test
    public void decoderInUseElsewhereAndRefusedAudioReturnShowError() throws Exception {
        // ben takes Studio A output 1 through the app's own view model.
        logIn("ben");
        PlayoutDecoderViewModel decoders = component().getDecoderComponent();
        List<List<PlayoutDecoderModel>> seen = new ArrayList<>();
        decoders.observeDecoders(models -> seen.add(models) ? Unit.INSTANCE : Unit.INSTANCE);
        await(() -> !seen.isEmpty());
        // Called on the first decoder of the first list seen, which, as the next wait checks, ends
        // with "ben" holding its video.
        decoders.stopDecoder(seen.get(0).get(0));
        await(() -> "ben".equals(server.videoClient(4101, 1)));

        logIn("cleo");
        openDecoderList();
        // Connected with an orange background is how a decoder held by another user is shown.
        assertTrue(shows(0, R.id.connection_status_image, R.drawable.ic_connected, R.color.orange));
        assertTrue(shows(1, R.id.audio_status_image, R.drawable.ic_ifb_off, R.color.grey));

        // Studio A output 2 has no audio return: the server refuses it.
        view(1, R.id.audio_status_image).performClick();
        await(() -> "Error: something went wrong".equals(ShadowToast.getTextOfLatestToast()));
        // The refused audio return leaves no client on output 2.
        assertEquals(List.of(), server.ifbClients(4101, 2));
    }

    @Test
    public void oneTapOnTheAudioImageSendsOneAudioReturnCall() throws Exception {
        logIn("dora");
        openDecoderList();

        view(0, R.id.audio_status_image).performClick();
        await(() -> shows(0, R.id.audio_status_image, R.drawable.ic_ifb_on, R.color.green) && !loadingShown());
        // Counts the audio return method in the call log, which must appear exactly once for one
        // tap.
        assertEquals(1, server.calls().stream().filter("makeAudioretourConnectionBySerialOutputno"::equals).count());
    }
}
