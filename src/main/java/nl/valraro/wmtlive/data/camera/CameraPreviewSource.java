/*
 * Chooses camera output sizes for recording and for preview and returns them as CameraPreviewInfo.
 * The video size is picked first, from the MediaRecorder sizes. The preview size is then picked
 * from the SurfaceTexture sizes so that it shares the video size's aspect ratio and meets the
 * requested minimum. Camera access errors come back as a failed Single, while other failures throw
 * straight out of getPreviewInfo.
 */
package nl.valraro.wmtlive.data.camera;

import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.MediaRecorder;
import android.util.Size;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

import nl.valraro.wmtlive.api.PreviewInfoSource;
import nl.valraro.wmtlive.model.CameraPreviewInfo;

public final class CameraPreviewSource implements PreviewInfoSource {
   private final CameraDataManager cameraDataManager;
   public static final CameraPreviewSource.Companion Companion = new CameraPreviewSource.Companion();

   @Override
   public Single<CameraPreviewInfo> getPreviewInfo(final int minimumWidth, final int minimumHeight) {
      CameraPreviewInfo cameraPreviewInfo;
      try {
         final String cameraId = this.cameraDataManager.getCameraId();
         CameraCharacteristics cameraCharacteristics = this.cameraDataManager.getCameraCharacteristics();
         StreamConfigurationMap streamConfigMap = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
         if (streamConfigMap == null) {
            throw new RuntimeException("Cannot get available preview/video sizes");
         }

         // Null if the key is absent; it is passed on unchanged.
         Integer sensorOrientation = cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
         Size[] outputSizes = streamConfigMap.getOutputSizes(MediaRecorder.class);
         Size videoSize = this.chooseFourThreeSize(outputSizes);
         outputSizes = streamConfigMap.getOutputSizes(SurfaceTexture.class);
         // The video size must be known first, because it sets the ratio the preview has to match.
         Size previewSize = this.chooseSmallestMatchingSize(outputSizes, minimumWidth, minimumHeight, videoSize);
         cameraPreviewInfo = new CameraPreviewInfo(videoSize.getWidth(), videoSize.getHeight(), previewSize.getWidth(), previewSize.getHeight(), sensorOrientation, cameraId);
      } catch (CameraAccessException e) {
         // Only CameraAccessException becomes an error Single; the RuntimeException above escapes
         // the call.
         return Single.error(e);
      }

      return Single.just(cameraPreviewInfo);
   }

   // Smallest size with the aspect ratio of the given size that is at least minWidth x minHeight
   private final Size chooseSmallestMatchingSize(Size[] supportedPreviewSizes, int minWidth, int minHeight, Size aspectRatio) {
      int w = aspectRatio.getWidth();
      int h = aspectRatio.getHeight();
      List<Size> matchingSizes = new ArrayList<>();

      for (Size size : supportedPreviewSizes) {
         // Integer math: with a 960x720 video size, 1440x1080 passes because 1440*720/960 = 1080,
         // while 1920x1080 fails because 1920*720/960 = 1440.
         if (size.getHeight() == size.getWidth() * h / w && size.getWidth() >= minWidth && size.getHeight() >= minHeight) {
            matchingSizes.add(size);
         }
      }

      if (!matchingSizes.isEmpty()) {
         // On equal area the earlier size is kept
         Size smallestSize = matchingSizes.get(0);
         long smallestArea = (long) smallestSize.getWidth() * smallestSize.getHeight();
         for (int i = 1; i < matchingSizes.size(); i++) {
            Size size = matchingSizes.get(i);
            long area = (long) size.getWidth() * size.getHeight();
            if (smallestArea > area) {
               smallestSize = size;
               smallestArea = area;
            }
         }
         return smallestSize;
      }

      // If nothing qualifies, the first listed size is used, ignoring both ratio and minimums; an
      // empty array throws NoSuchElementException.
      return kotlin.collections.ArraysKt.first(supportedPreviewSizes);
   }

   // First 4:3 size no wider than 1080
   private final Size chooseFourThreeSize(Size[] supportedPreviewSizes) {
      Size foundSize = null;

      for (Size size : supportedPreviewSizes) {
         // For example, 1024x768 passes because 768*4/3 = 1024, while 1440x1080 is rejected for
         // its width.
         if (size.getWidth() == size.getHeight() * 4 / 3 && size.getWidth() <= 1080) {
            foundSize = size;
            break;
         }
      }

      // Without a match, the last listed size is used, whatever its ratio or width.
      return foundSize == null ? kotlin.collections.ArraysKt.last(supportedPreviewSizes) : foundSize;
   }

   public CameraPreviewSource(CameraDataManager cameraDataManager) {
      this.cameraDataManager = cameraDataManager;
   }

   public static final class Companion {
      private Companion() {
      }
   }
}
