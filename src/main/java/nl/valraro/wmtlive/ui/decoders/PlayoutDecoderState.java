/*
 * Closed set of screen states for the decoder list: Loading, Ready and Error. Each has a private
 * constructor and a single INSTANCE, so the fragment tells them apart with instanceof.
 */
package nl.valraro.wmtlive.ui.decoders;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class PlayoutDecoderState {

  private PlayoutDecoderState() {
  }

  public PlayoutDecoderState(DefaultConstructorMarker marker) {
    this();
  }

  public static final class Loading extends PlayoutDecoderState {
    public static final Loading INSTANCE = new Loading();

    private Loading() {
      super(null);
    }
  }

    public static final class Ready extends PlayoutDecoderState {
        public static final Ready INSTANCE = new Ready();

        private Ready() {
            super(null);
        }
    }

    public static final class Error extends PlayoutDecoderState {
        public static final Error INSTANCE = new Error();

        private Error() {
            super(null);
        }
    }
}
