/*
 * Reads camera details from the system camera service. Both methods resolve the first camera id in
 * the list, so the id and the characteristics always describe the same camera.
 */
package nl.valraro.wmtlive.data.camera;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

public final class CameraDataManager {
   private final CameraManager cameraManager;

   public final CameraCharacteristics getCameraCharacteristics() throws CameraAccessException {
      // Resolves the id again on every call rather than caching it.
      return this.cameraManager.getCameraCharacteristics(this.getCameraId());
   }

   // Always the first camera the system reports
   public final String getCameraId() throws CameraAccessException {
      // With an empty id list, this index throws ArrayIndexOutOfBoundsException rather than
      // CameraAccessException.
      return this.cameraManager.getCameraIdList()[0];
   }

   public CameraDataManager(CameraManager cameraManager) {
      this.cameraManager = cameraManager;
   }
}
