/*
 * Binds a list of audio URIs to RecyclerView rows that show each file's name, duration, per-file
 * pause and volume, plus a settings panel that expands on tap. Every row reads shared adapter
 * state: the expanded positions, the playing position and flag, the pause and volume maps keyed by
 * Uri, and one scroll animator used by all rows. The host drives it through setPlaybackState and
 * updateList, which rebind every row. Slider moves and delete confirmations report back through
 * optional listeners, and each is invoked with ?. so an unset listener is skipped.
 */
package com.example.audioplayer

import android.animation.ObjectAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.media.MediaPlayer
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.OpenableColumns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class AudioAdapter(
    private var audioFiles: List<Uri>,
    val customPauses:  MutableMap<Uri, Int>,
    val proVersionManager: ProVersionManager
) : RecyclerView.Adapter<AudioAdapter.ViewHolder>() {

    /**
     * When true, rows disable and dim delete and the pause label, and the row at
     * currentPlayingPosition gets the playing color and a scrolling name.
     */
    private var isPlaybackActive = false
    /**
     * Receives the adapter position captured when the row was bound; stays null until
     * setOnItemDeleteListener is called.
     */
    private var onItemDeleteListener: ((Int) -> Unit)? = null
    /**
     * Holds adapter positions, not URIs, so an entry stays with its index after updateList;
     * canSwipe reads it as well as bind.
     */
    private val expandedPositions = mutableSetOf<Int>()
    private var onPauseChangeListener: (() -> Unit)? = null
    /**
     * -1 means no row is playing; bind and the volume slider compare row positions against it.
     */
    internal var currentPlayingPosition: Int = -1
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Volumes from 0 to 1 per file; a file with no entry plays at 1.0.
     */
    internal val customVolumes = mutableMapOf<Uri, Float>()
    private var onVolumeChangeListener: (() -> Unit)? = null
    /**
     * A single animator for the whole adapter, so at most one file name scrolls at a time.
     */
    private var currentScrollAnimator: ObjectAnimator? = null
    /**
     * Fired only from a slider drag on the row whose position equals currentPlayingPosition.
     */
    private var onVolumeImmediateChangeListener: ((Uri, Float) -> Unit)? = null

    /**
     * Cancels the animator only when the playing row changes, then rebinds everything so bind
     * restarts the scroll on the new row. For example, moving from row 0 to setPlaybackState(true,
     * 2) cancels row 0's scroll and starts row 2's; the default -1 highlights no row.
     */
    public fun setPlaybackState(isPlaying: Boolean, playingPosition: Int = -1) {
        isPlaybackActive = isPlaying

        if (currentPlayingPosition != playingPosition) {
            currentScrollAnimator?.cancel()
            currentScrollAnimator = null
        }

        currentPlayingPosition = playingPosition
        notifyDataSetChanged()
    }



    /**
     * Files never given a pause read as 0 seconds.
     */
    public fun getPauseForFile(uri: Uri): Int {
        return customPauses[uri] ?: 0
    }
    public fun setOnPauseChangeListener(listener: () -> Unit) {
        onPauseChangeListener = listener
    }

    /**
     * Caps at 600 seconds for pro and 10 otherwise, so 30 from a non-pro user stores and reports
     * 10. Calls save, then change, then rebinds all rows.
     */
    public fun setPauseForFile(uri: Uri, seconds: Int) {
        val maxPause = if (proVersionManager.isProVersion()) 600 else 10
        customPauses[uri] = seconds.coerceAtMost(maxPause)
        onPauseSaveListener?.invoke(uri, seconds.coerceAtMost(maxPause))
        onPauseChangeListener?.invoke()
        notifyDataSetChanged()
    }
    private var onPauseSaveListener: ((Uri, Int) -> Unit)? = null

    public fun setOnPauseSaveListener(listener: (Uri, Int) -> Unit) {
        onPauseSaveListener = listener
    }

    /**
     * Clamps to 0..1, e.g. 1.5 becomes 1.0 and -0.2 becomes 0.0, then calls save, change and a
     * full rebind in that order.
     */
    public fun setVolumeForFile(uri: Uri, volume: Float) {
        customVolumes[uri] = volume.coerceIn(0f, 1f)
        onVolumeSaveListener?.invoke(uri, volume.coerceIn(0f, 1f))
        onVolumeChangeListener?.invoke()
        notifyDataSetChanged()
    }
    public fun getVolumeForFile(uri: Uri): Float {
        // Returns full volume for files with no stored value.
        return customVolumes[uri] ?: 1.0f
    }

    private var onVolumeSaveListener: ((Uri, Float) -> Unit)? = null

    public fun setOnVolumeSaveListener(listener: (Uri, Float) -> Unit) {
        onVolumeSaveListener = listener
    }
    public fun setOnVolumeChangeListener(listener: () -> Unit) {
        onVolumeChangeListener = listener
    }
    public fun setOnVolumeImmediateChangeListener(listener: (Uri, Float) -> Unit) {
        onVolumeImmediateChangeListener = listener
    }


    /**
     * Inflates with attachToRoot false because RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_audio, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(audioFiles[position], position)


        // A tap toggles this position in expandedPositions, spins the arrow 0→180 on expand or
        // 180→0 on collapse over 200 ms, then rebinds the row so the panel visibility follows the
        // set.
        holder.itemView.setOnClickListener {
            val wasExpanded = expandedPositions.contains(position)

            if (wasExpanded) {
                expandedPositions.remove(position)
            } else {
                expandedPositions.add(position)
            }

            val imgArrow = holder.itemView.findViewById<ImageView>(R.id.imgExpandArrow)
            imgArrow?.let {
                ObjectAnimator.ofFloat(it, "rotation", if (wasExpanded) 180f else 0f, if (wasExpanded) 0f else 180f).apply {
                    duration = 200
                    start()
                }
            }

            // The rebind also sets rotation from the set, matching where the animation ends.
            notifyItemChanged(position)
        }

        // Same toggle as a tap; returning true consumes the long press so no click follows it.
        holder.itemView.setOnLongClickListener {
            val wasExpanded = expandedPositions.contains(position)

            if (wasExpanded) {
                expandedPositions.remove(position)
            } else {
                expandedPositions.add(position)
            }

            val imgArrow = holder.itemView.findViewById<ImageView>(R.id.imgExpandArrow)
            imgArrow?.let {
                ObjectAnimator.ofFloat(it, "rotation", if (wasExpanded) 180f else 0f, if (wasExpanded) 0f else 180f).apply {
                    duration = 200
                    start()
                }
            }

            notifyItemChanged(position)
            true
        }
    }



    override fun getItemCount(): Int {


        return audioFiles.size
    }

    /**
     * Inner so bind can read the adapter's playback, expansion and map state directly.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvFileName: TextView = itemView.findViewById(R.id.tvFileName)
        private val scrollViewFileName: HorizontalScrollView = itemView.findViewById(R.id.scrollViewFileName)
        private val tvAudioDuration: TextView = itemView.findViewById(R.id.tvDuration)
        private val btnDelete: MaterialButton = itemView.findViewById(R.id.btnDelete)
        internal val tvPauseDuration: TextView = itemView.findViewById(R.id.tvPauseDurationBottom)
        private val pauseSettingsLayout: LinearLayout = itemView.findViewById(R.id.pauseSettingsLayout)
        private val seekBarCustomPause: SeekBar = itemView.findViewById(R.id.seekBarCustomPause)
        internal val tvCustomPauseDuration: TextView = itemView.findViewById(R.id.tvCustomPauseDuration)
        private val imgExpandArrow: ImageView = itemView.findViewById(R.id.imgExpandArrow)
        private val imgAudioIcon: ImageView = itemView.findViewById(R.id.imgAudioIcon)
        private val seekBarCustomVolume: SeekBar = itemView.findViewById(R.id.seekBarCustomVolume)
        internal val tvCustomVolume: TextView = itemView.findViewById(R.id.tvCustomVolume)
        internal val tvVolumeBottom: TextView = itemView.findViewById(R.id.tvVolumeBottom)




        /**
         * Rebuilt on every bind, and listeners are replaced each time so they capture this bind's
         * uri and position.
         */
        fun bind(uri: Uri, position: Int) {
            val fileName = getFileNameFromUri(itemView.context, uri)
            tvFileName.text = fileName

            imgExpandArrow.visibility = View.VISIBLE
            imgExpandArrow.rotation = if (expandedPositions.contains(position)) 180f else 0f

            // Highlights only when the position matches and playback is active; a paused but
            // selected row stays white.
            if (position == currentPlayingPosition && isPlaybackActive) {
                imgAudioIcon.setColorFilter(itemView.context.getColor(R.color.note_icon_playing))
                startScrollAnimation()
            } else {
                imgAudioIcon.setColorFilter(itemView.context.getColor(R.color.white))
                stopScrollAnimation()
                // Resets a row that had been scrolling so its name starts from the left edge.
                scrollViewFileName.scrollTo(0, 0)
            }

            // Delete is blocked during playback twice: the button is disabled and the click
            // handler checks the flag again.
            btnDelete.isEnabled = !isPlaybackActive
            btnDelete.alpha = if (isPlaybackActive) 0.7f else 1.0f

            btnDelete.setOnClickListener {
                if (!isPlaybackActive) {
                    // Asks for confirmation, and only the positive button passes the bound
                    // position to the delete listener.
                    MaterialAlertDialogBuilder(itemView.context)
                        .setTitle("Удаление аудио")
                        .setMessage("Вы действительно хотите удалить аудио '$fileName'?")
                        .setPositiveButton("Да") { _, _ ->
                            onItemDeleteListener?.invoke(position)
                        }
                        .setNegativeButton("Нет", null)
                        .show()
                }
            }

            val pauseForThisFile = getPauseForFile(uri)
            tvPauseDuration.text = "Инд.пауза: ${pauseForThisFile}с"

            tvPauseDuration.isEnabled = !isPlaybackActive
            tvPauseDuration.alpha = if (isPlaybackActive) 0.5f else 1.0f

            pauseSettingsLayout.visibility =
                if (expandedPositions.contains(position)) View.VISIBLE else View.GONE

            val currentPause = customPauses[uri] ?: 0

            // The slider is sized before progress is assigned; non-pro users get a 10-second range
            // and a disabled, dimmed slider.
            val maxPauseTime = if (proVersionManager.isProVersion()) 3600 else 10
            seekBarCustomPause.max = maxPauseTime
            // Set after the maximum, which would otherwise clamp it to the old one.
            seekBarCustomPause.progress = currentPause

            seekBarCustomPause.isEnabled = proVersionManager.isProVersion()
            seekBarCustomPause.alpha = if (proVersionManager.isProVersion()) 1.0f else 0.5f

            // Tints the progress and thumb white and the track in the secondary text color.
            seekBarCustomPause.progressTintList =
                android.content.res.ColorStateList.valueOf(
                    androidx.core.content.ContextCompat.getColor(itemView.context, R.color.white)
                )
            seekBarCustomPause.thumbTintList =
                android.content.res.ColorStateList.valueOf(
                    androidx.core.content.ContextCompat.getColor(itemView.context, R.color.white)
                )
            seekBarCustomPause.progressBackgroundTintList =
                android.content.res.ColorStateList.valueOf(
                    androidx.core.content.ContextCompat.getColor(itemView.context, R.color.text_secondary)
                )

            // Reads progress back from the slider, so it shows the value after clamping to max,
            // not the raw map entry.
            tvCustomPauseDuration.text = "Инд.пауза: ${seekBarCustomPause.progress} сек"

            val volume = customVolumes[uri] ?: 1.0f
            // Converts to a whole percent by truncation, e.g. 0.75 gives 75 and 0.999 gives 99.
            val volumePercentForInit = (volume * 100).toInt()
            seekBarCustomVolume.progress = volumePercentForInit

            tvCustomVolume.text = "Инд.громкость: ${volumePercentForInit}%"
            tvVolumeBottom.text = "Инд.громкость: ${volumePercentForInit}%"

            // Only a pro user's drag writes, since progress assigned during bind reports fromUser
            // false. It updates both labels and the map in place without notifyDataSetChanged, so
            // the row is not rebound mid-drag.
            seekBarCustomPause.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    if (fromUser && proVersionManager.isProVersion()) {
                        tvCustomPauseDuration.text = "Инд.пауза: $progress сек"
                        tvPauseDuration.text = "Инд.пауза: ${progress}с"
                        customPauses[uri] = progress
                        onPauseSaveListener?.invoke(uri, progress)
                        onPauseChangeListener?.invoke()
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {}
                override fun onStopTrackingTouch(seekBar: SeekBar?) {}
            })

            // Labels follow every progress change, including bind and non-pro drags, but only a
            // pro user's drag stores the value, e.g. 40 becomes 0.4.
            seekBarCustomVolume.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    tvCustomVolume.text = "Инд.громкость: ${progress}%"
                    tvVolumeBottom.text = "Инд.громкость: ${progress}%"

                    if (fromUser && proVersionManager.isProVersion()) {
                        val volume = progress / 100f
                        customVolumes[uri] = volume
                        onVolumeSaveListener?.invoke(uri, volume)
                        onVolumeChangeListener?.invoke()

                        // Если трек сейчас играет - применяем громкость немедленно
                        if (position == currentPlayingPosition) {
                            onVolumeImmediateChangeListener?.invoke(uri, volume)
                        }
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {}
                override fun onStopTrackingTouch(seekBar: SeekBar?) {}
            })

            // Prepares a throwaway MediaPlayer on every bind just to read the length. For example,
            // 3725000 ms gives 62 minutes and 5 seconds, shown as "62:05" because minutes are not
            // wrapped into hours. Any failure shows "??:??", and the player is released on both
            // paths.
            val mp = MediaPlayer()
            try {
                mp.setDataSource(itemView.context, uri)
                mp.prepare()
                val millis = mp.duration
                val minutes = (millis / 1000) / 60
                val seconds = (millis / 1000) % 60
                val durationText = String.format("%02d:%02d", minutes, seconds)
                tvAudioDuration.text = durationText
            } catch (e: Exception) {
                tvAudioDuration.text = "??:??"
            } finally {
                mp.release()
            }
        }
        /**
         * post waits until layout so both widths are measured. It scrolls only when the text is
         * wider than the viewport; 600 px of text in 400 px scrolls 0→200 px over 15 s, then back,
         * forever at constant speed. Any previous animator is cancelled, and the new one is stored
         * so setPlaybackState and stopScrollAnimation can find it.
         */
        private fun startScrollAnimation() {
            tvFileName.post {
                val textWidth = tvFileName.width
                val availableWidth = scrollViewFileName.width

                if (textWidth > availableWidth) {
                    currentScrollAnimator?.cancel()

                    val animator = ObjectAnimator.ofInt(
                        scrollViewFileName,
                        "scrollX",
                        0,
                        textWidth - availableWidth
                    ).apply {
                        duration = 15000
                        repeatCount = ObjectAnimator.INFINITE
                        repeatMode = ObjectAnimator.REVERSE
                        interpolator = LinearInterpolator()
                    }

                    animator.start()
                    currentScrollAnimator = animator
                }
            }
        }

        /**
         * Stops the adapter-wide animator only when it scrolls this row, so binding another row
         * leaves the playing row's scroll running.
         */
        private fun stopScrollAnimation() {
            // Uses an identity comparison; with no animator the target is null, so the method
            // returns early.
            if (currentScrollAnimator?.target !== scrollViewFileName) return
            currentScrollAnimator?.cancel()
            currentScrollAnimator = null
        }

    }

    /**
     * Only the list reference changes: expandedPositions keeps its indices, while pauses and
     * volumes keyed by Uri carry over to the same files.
     */
    public fun updateList(newList: List<Uri>) {
        audioFiles = newList
        notifyDataSetChanged()

    }

    public fun setOnItemDeleteListener(listener: (Int) -> Unit) {

        onItemDeleteListener = listener
    }

    /**
     * For content URIs, takes DISPLAY_NAME from the resolver's first row. Otherwise it takes the
     * text after the last '/' of the path, e.g. "/music/song.mp3" gives "song.mp3", and a path
     * with no '/' is kept whole. If both are null it builds a name from the current time, so the
     * result can differ on every bind.
     */
    private fun getFileNameFromUri(context: Context, uri: Uri): String {
        var fileName: String? = null
        if (uri.scheme == "content") {
            val cursor = context.contentResolver.query(uri, null, null, null, null)
            cursor?.use {
                if (it.moveToFirst()) {
                    val nameIndex = it.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                    if (nameIndex != -1) {
                        fileName = it.getString(nameIndex)
                    }
                }
            }
        }
        if (fileName == null) {
            fileName = uri.path
            val cut = fileName?.lastIndexOf('/')
            if (cut != null && cut != -1) {
                fileName = fileName?.substring(cut + 1)
            }
        }
        return fileName ?: "audio_${System.currentTimeMillis()}.mp3"
    }

    /**
     * Expanded rows refuse swipes; collapsed rows allow them.
     */
    public fun canSwipe(position: Int): Boolean {
        return !expandedPositions.contains(position)
    }

    /**
     * Forwards straight to the delete listener with no dialog and no playback check.
     */
    public fun notifyItemDelete(position: Int) {
        onItemDeleteListener?.invoke(position)
    }
}
