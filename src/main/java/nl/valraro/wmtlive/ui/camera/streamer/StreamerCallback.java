/*
 * Callback reporting streamer lifecycle changes: a state, from starting to stopped or one of three
 * failure states, plus a message.
 */
package nl.valraro.wmtlive.ui.camera.streamer;

public interface StreamerCallback {

	public enum StreamerState {
		STREAMER_STARTING, STREAMER_ANNOUNCING, STREAMER_STREAMING, STREAMER_STOPPING, STREAMER_STOPPED, STREAMER_START_FAILED, STREAMER_STOP_FAILED, STREAMER_RUNNING_FAILED
	}

	void onStateChanged(StreamerState state, String message);
}
