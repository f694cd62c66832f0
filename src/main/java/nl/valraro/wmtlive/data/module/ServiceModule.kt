/*
 * Wires dependencies by exposing the concrete camera, server and video implementations as their
 * api interfaces, and by pulling the content resolver and camera service from a Context. Every
 * provider is stateless and hands back what it was given or fetched, without caching.
 */
package nl.valraro.wmtlive.data.module

import android.content.ContentResolver
import android.content.Context
import android.hardware.camera2.CameraManager
import nl.valraro.wmtlive.data.camera.CameraPreviewSource
import nl.valraro.wmtlive.data.repository.ServerInfoRepositoryImpl
import nl.valraro.wmtlive.data.repository.VideoRepositoryImpl
import nl.valraro.wmtlive.api.PreviewInfoSource
import nl.valraro.wmtlive.api.ServerInfoRepository
import nl.valraro.wmtlive.api.VideoRepository

class ServiceModule {

    fun provideContentResolver(context: Context): ContentResolver {
        return context.contentResolver
    }

    fun providePreviewSource(repository: CameraPreviewSource): PreviewInfoSource {
        return repository
    }

    fun provideServerInfoRepository(repository: ServerInfoRepositoryImpl): ServerInfoRepository {
        return repository
    }

    fun provideVideoRepository(repository: VideoRepositoryImpl): VideoRepository {
        return repository
    }

    fun provideCameraManager(context: Context): CameraManager {
        // The cast throws if the lookup returns null or a non-CameraManager object.
        return context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
    }
}
