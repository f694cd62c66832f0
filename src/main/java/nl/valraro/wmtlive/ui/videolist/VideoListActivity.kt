/*
 * Shows the recorded videos. onCreate loads them through VideoListViewModel, and onStart
 * subscribes so each emitted list replaces the adapter's rows; onStop drops that subscription. A
 * recording goes to a camera app through an intent carrying a FileProvider URI. The target file is
 * held in recordingFile, which the saved state keeps across recreation, and is handed to
 * storeVideo only when the result comes back OK. Row buttons call uploadVideo or deleteVideo on
 * the same ViewModel.
 */
package nl.valraro.wmtlive.ui.videolist

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import nl.valraro.wmtlive.R
import nl.valraro.wmtlive.di.component.AppComponentHolder
import nl.valraro.wmtlive.files.FileProviderUtilsKt
import nl.valraro.wmtlive.model.VideoFile
import java.io.File

/**
 * Lists the stored videos; a new one is recorded by the camera app into the app's files, then
 * each can be uploaded or deleted.
 */
class VideoListActivity : AppCompatActivity() {

    /**
     * Lazy, so the provider is only reached once onCreate runs with the activity attached; the
     * factory ignores modelClass and casts videoListComponent unchecked.
     */
    private val viewModel: VideoListViewModel by lazy {
        val component = AppComponentHolder.INSTANCE.appComponent
        ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel?> create(modelClass: Class<T>) = component.videoListComponent as T
        }).get(VideoListViewModel::class.java)
    }

    /**
     * Cleared, not disposed, in onStop, so it stays usable for the next onStart subscription.
     */
    private val disposables = CompositeDisposable()
    private val adapter = VideoAdapter()
    /**
     * The camera app can run while this activity is destroyed, so the path is saved in
     * onSaveInstanceState and restored in onCreate.
     */
    private var recordingFile: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_list)
        recordingFile = savedInstanceState?.getString(KEY_RECORDING_FILE)?.let { File(it) }
        findViewById<RecyclerView>(R.id.video_list)?.let {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = adapter
        }
        findViewById<Button>(R.id.add_video_button)?.setOnClickListener { recordVideo() }
        // Runs on every creation, including after rotation; the list only reaches the adapter once
        // onStart subscribes.
        viewModel.loadVideos()
    }

    override fun onStart() {
        super.onStart()
        viewModel.observeVideos { adapter.videos = it }.addTo(disposables)
    }

    override fun onStop() {
        disposables.clear()
        super.onStop()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        recordingFile?.let { outState.putString(KEY_RECORDING_FILE, it.path) }
    }

    /**
     * Asks the camera app to record into a new file of this app, shared through its FileProvider.
     */
    private fun recordVideo() {
        // getExternalFilesDir returns null when shared storage is unavailable, so internal
        // filesDir is used instead; names look like video_<millis>.mp4.
        val file = File(getExternalFilesDir(null) ?: filesDir, "video_${System.currentTimeMillis()}.mp4")
        recordingFile = file
        // getUriForFile throws IllegalArgumentException when the file is not under a path the
        // provider declares.
        val uri = FileProvider.getUriForFile(this, FileProviderUtilsKt.getFileProviderAuthority(this), file)
        val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, uri)
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        startActivityForResult(intent, REQUEST_RECORD_VIDEO)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val file = recordingFile
        // A cancelled or failed capture, or a file the camera never wrote, is not stored.
        if (requestCode == REQUEST_RECORD_VIDEO && resultCode == Activity.RESULT_OK && file != null && file.exists()) {
            viewModel.storeVideo(file.name, file.path)
        }
        // Cleared after every result, so a later result cannot store the same file twice.
        recordingFile = null
    }

    private inner class VideoAdapter : RecyclerView.Adapter<VideoAdapter.VideoViewHolder>() {
        var videos: List<VideoFile> = emptyList()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        override fun getItemCount() = videos.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            VideoViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.video_item, parent, false))

        /**
         * Listeners are reset on each bind, so a recycled row acts on the video now at its
         * position, not one it showed before.
         */
        override fun onBindViewHolder(holder: VideoViewHolder, position: Int) {
            val video = videos[position]
            holder.itemView.findViewById<TextView>(R.id.video_name_text)?.text = video.name
            holder.itemView.findViewById<Button>(R.id.upload_video_button)?.setOnClickListener { viewModel.uploadVideo(video) }
            holder.itemView.findViewById<Button>(R.id.delete_video_button)?.setOnClickListener { viewModel.deleteVideo(video.fileUri) }
        }

        inner class VideoViewHolder(view: View) : RecyclerView.ViewHolder(view)
    }

    companion object {
        private const val REQUEST_RECORD_VIDEO = 31
        private const val KEY_RECORDING_FILE = "VideoListActivity.KEY_RECORDING_FILE"

        fun createIntent(context: Context) = Intent(context, VideoListActivity::class.java)
    }
}
