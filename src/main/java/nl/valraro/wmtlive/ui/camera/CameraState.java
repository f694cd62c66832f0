/*
 * Closed set of outcomes for the camera preview lookup. A state is either PreviewInfoSuccessful
 * carrying a CameraPreviewInfo or AccessError carrying a message. Both compare by their single
 * field, so consumers can test states with equals.
 */
package nl.valraro.wmtlive.ui.camera;

import kotlin.jvm.internal.Intrinsics;
import nl.valraro.wmtlive.model.CameraPreviewInfo;

public abstract class CameraState {
    /**
     * Private, so only the classes nested inside CameraState can extend it.
     */
    private CameraState() {
    }

    public static final class PreviewInfoSuccessful extends CameraState {
        private final CameraPreviewInfo cameraPreviewInfo;

        public final CameraPreviewInfo getCameraPreviewInfo()
        {
            return cameraPreviewInfo;
        }

        public PreviewInfoSuccessful(CameraPreviewInfo cameraPreviewInfo)
        {
            super();
            this.cameraPreviewInfo = cameraPreviewInfo;
        }

        public boolean equals(Object obj)
        {
            if(this != obj)
            {
                if(obj instanceof CameraState.PreviewInfoSuccessful)
                {
                    CameraState.PreviewInfoSuccessful other = (CameraState.PreviewInfoSuccessful)obj;
                    // areEqual is null-safe, so two states that both hold null info are equal.
                    if(Intrinsics.areEqual(cameraPreviewInfo, other.cameraPreviewInfo))
                        return true;
                }
                return false;
            }
            return true;
        }

        public int hashCode()
        {
            CameraPreviewInfo previewInfo = cameraPreviewInfo;
            // Null info hashes to 0, which keeps hashCode consistent with equals treating two
            // nulls as equal.
            return previewInfo == null ? 0 : previewInfo.hashCode();
        }

        public String toString()
        {
            return (new StringBuilder()).append("PreviewInfoSuccessful(cameraPreviewInfo=").append(cameraPreviewInfo).append(")").toString();
        }
    }

    public static final class AccessError extends CameraState{
        private final String error;

        public final String getError()
        {
            return error;
        }

        public AccessError(String error)
        {
            super();
            this.error = error;
        }

        public boolean equals(Object obj)
        {
            if(this != obj)
            {
                if(obj instanceof CameraState.AccessError)
                {
                    CameraState.AccessError other = (CameraState.AccessError)obj;
                    // Compared by message text alone, so two errors with the same message are the
                    // same state.
                    if(Intrinsics.areEqual(error, other.error))
                        return true;
                }
                return false;
            }
            return true;
        }

        public int hashCode()
        {
            String error = this.error;
            // A null message hashes to 0, matching equals, which treats two null messages as
            // equal.
            return error == null ? 0 : error.hashCode();
        }

        public String toString()
        {
            return (new StringBuilder()).append("AccessError(error=").append(error).append(")").toString();
        }
    }
}
