/*
 * Backs a RecyclerView list of AudioFile rows, each showing a title, a description and a download
 * count, plus a download button. The adapter holds the current list and one shared downloading
 * flag. updateFiles and setDownloading both replace state and rebind every row. The inner
 * ViewHolder reads the flag while binding and again on click.
 */
package com.example.audioplayer.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.audioplayer.R
import com.example.audioplayer.model.AudioFile

class AudioFileAdapter(
    private val onDownloadClick: (AudioFile) -> Unit
) : RecyclerView.Adapter<AudioFileAdapter.ViewHolder>() {

    private var files = listOf<AudioFile>()
    /**
     * The flag applies to all rows at once: while it is true, every button is dimmed and disabled.
     */
    private var isDownloading = false

    fun updateFiles(newFiles: List<AudioFile>) {
        files = newFiles
        notifyDataSetChanged()
    }

    fun setDownloading(downloading: Boolean) {
        isDownloading = downloading
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_audio_file, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(files[position])
    }

    override fun getItemCount() = files.size

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val fileNameText: TextView = itemView.findViewById(R.id.fileNameText)
        private val descriptionText: TextView = itemView.findViewById(R.id.descriptionText)
        private val downloadsText: TextView = itemView.findViewById(R.id.downloadsText)
        private val downloadButton: Button = itemView.findViewById(R.id.downloadButton)

        fun bind(audioFile: AudioFile) {
            fileNameText.text = audioFile.title
            
            // A null or empty description shows the fixed placeholder text instead.
            descriptionText.text = if (audioFile.description.isNullOrEmpty()) {
                "Нет описания"
            } else {
                audioFile.description
            }
            
            // For example, downloads = 42 gives "Скачиваний: 42".
            downloadsText.text = "Скачиваний: ${audioFile.downloads}"

            downloadButton.isEnabled = !isDownloading
            downloadButton.alpha = if (isDownloading) 0.5f else 1f

            downloadButton.setOnClickListener {
                // The shared flag is checked again at click time, not only when the row is bound.
                if (!isDownloading) {
                    onDownloadClick(audioFile)
                }
            }
        }
    }
}
