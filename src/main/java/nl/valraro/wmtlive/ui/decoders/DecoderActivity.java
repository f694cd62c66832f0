/*
 * Hosts the decoder list screen. It inflates a frame layout and places one PlayoutDecoderFragment
 * into its container. createIntent lets other screens build an explicit Intent that launches it.
 */
package nl.valraro.wmtlive.ui.decoders;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import nl.valraro.wmtlive.R;

public final class DecoderActivity extends AppCompatActivity {

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main_frame);
    // On recreation the fragment manager restores the earlier fragment itself, so adding one here
    // again would stack a second list in the container.
    if (savedInstanceState == null) {
        addPlayoutDecoderFragment();
    }
  }

private void addPlayoutDecoderFragment() {
     getSupportFragmentManager().beginTransaction().add(R.id.container, PlayoutDecoderFragment.Companion.newInstance()).commit();
 }

  /**
   * Static functions accessible from the outside
   */
  public static final class Companion {

    private Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }

    /**
     * Throws if context is null; otherwise returns an explicit Intent aimed at this activity.
     */
    public final Intent createIntent(Context context) {
      Intrinsics.checkParameterIsNotNull(context, "context");
      return new Intent(context, DecoderActivity.class);
    }
  }

    public static final Companion Companion = new Companion(null);

    public static Intent createIntent(Context context) {
        return Companion.createIntent(context);
    }
}
