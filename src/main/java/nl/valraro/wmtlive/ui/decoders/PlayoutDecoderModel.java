/*
 * Immutable row model that bundles a decoder's full record with its encoder, connection and audio
 * states, read by the adapter when it binds a row. The constructor rejects null for any of the
 * four parts. equals, hashCode and toString are all built from those same four fields.
 */
package nl.valraro.wmtlive.ui.decoders;

import kotlin.jvm.internal.Intrinsics;

import nl.valraro.wmtlive.model.PlayoutDecoderFull;

public final class PlayoutDecoderModel {

    private final PlayoutDecoderFull playoutDecoderFull;
    private final PlayoutDecoderViewModel.EncoderState encoderStatus;
    private final PlayoutDecoderViewModel.DecoderConnectionState connectionStatus;
    private final PlayoutDecoderViewModel.IfbState audioStatus;

    public PlayoutDecoderModel(PlayoutDecoderFull playoutDecoderFull, PlayoutDecoderViewModel.EncoderState encoderStatus, PlayoutDecoderViewModel.DecoderConnectionState connectionStatus, PlayoutDecoderViewModel.IfbState audioStatus) {
        Intrinsics.checkParameterIsNotNull(playoutDecoderFull, "playoutDecoderFull");
        Intrinsics.checkParameterIsNotNull(encoderStatus, "encoderStatus");
        Intrinsics.checkParameterIsNotNull(connectionStatus, "connectionStatus");
        Intrinsics.checkParameterIsNotNull(audioStatus, "audioStatus");
        this.playoutDecoderFull = playoutDecoderFull;
        this.encoderStatus = encoderStatus;
        this.connectionStatus = connectionStatus;
        this.audioStatus = audioStatus;
    }

    public final PlayoutDecoderViewModel.IfbState getAudioStatus() {
        return this.audioStatus;
    }

    public final PlayoutDecoderViewModel.DecoderConnectionState getConnectionStatus() {
        return this.connectionStatus;
    }

    public final PlayoutDecoderViewModel.EncoderState getEncoderStatus() {
        return this.encoderStatus;
    }

    public final PlayoutDecoderFull getPlayoutDecoderFull() {
        return this.playoutDecoderFull;
    }

    /**
     * Equal only when all four fields are equal by their own equals, so two models holding equal
     * records and states compare equal even as different objects.
     */
    @Override public boolean equals(Object other) {
        if(this == other) {
            return true;
        } else if(!(other instanceof PlayoutDecoderModel)) {
            return false;
        } else {
            PlayoutDecoderModel otherModel = (PlayoutDecoderModel)other;
            return Intrinsics.areEqual(this.playoutDecoderFull, otherModel.playoutDecoderFull) &&
                    Intrinsics.areEqual(this.encoderStatus, otherModel.encoderStatus) &&
                    Intrinsics.areEqual(this.connectionStatus, otherModel.connectionStatus) &&
                    Intrinsics.areEqual(this.audioStatus, otherModel.audioStatus);
        }
    }

    /**
     * Combines the four field hashes as ((full*31 + encoder)*31 + connection)*31 + audio, which
     * keeps it in step with equals. For hashes 1, 2, 3 and 4: 1*31+2 = 33, 33*31+3 = 1026, 1026*31
     * = 31806, plus 4 gives 31810. Large values wrap around in int arithmetic without error.
     */
    @Override public int hashCode() {
        PlayoutDecoderFull decoderFull = this.playoutDecoderFull;
        int result = (decoderFull != null?decoderFull.hashCode():0) * 31;
        PlayoutDecoderViewModel.EncoderState encoder = this.encoderStatus;
        int audioHash = 0;
        result = (result + (encoder != null?encoder.hashCode():0)) * 31;
        PlayoutDecoderViewModel.DecoderConnectionState connection = this.connectionStatus;
        int connectionHash;
        if(connection != null) {
            connectionHash = connection.hashCode();
        } else {
            connectionHash = 0;
        }

        // From here connectionHash holds the running total up to and including the connection
        // hash, times 31, not the connection hash alone.
        connectionHash = (result + connectionHash) * 31;
        PlayoutDecoderViewModel.IfbState audio = this.audioStatus;
        if(audio != null) {
            audioHash = audio.hashCode();
        }

        return connectionHash + audioHash;
    }

    public String toString() {
        return "PlayoutDecoderModel(playoutDecoderFull=" + this.playoutDecoderFull + ", encoderStatus=" + this.encoderStatus + ", connectionStatus=" + this.connectionStatus + ", audioStatus=" + this.audioStatus + ")";
    }
}
