/*
 * Drives the player screen around one MediaPlayer and a list of content URIs shared with
 * AudioAdapter. startPlayback plays the track at currentFileIndex. When it ends, onTrackCompleted
 * either goes straight to the next track or first waits out that track's stored pause through
 * PauseTimer, and stopPlayback resets everything to the first track. Pauses inside a track divide
 * its duration into equal parts, with a CountDownTimer running to each boundary, and a seek or a
 * settings change recomputes which boundary comes next. The list, per-file pauses and volumes and
 * the pause settings are kept in SharedPreferences, and a once-a-second task on the main looper
 * moves the seek bar, writes the timer text and checks the kids-time window.
 */
package com.example.audioplayer

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.widget.SeekBar
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.audioplayer.databinding.ActivityMainBinding
import java.util.Calendar
import java.util.Random
import org.json.JSONArray

/**
 * The player screen: the play list, playback with pauses between and inside tracks, and the
 * menu.
 */
class MainActivity : AppCompatActivity(), PauseDialogListener {
    companion object {
        // The live activity, for the timer and kids-time receivers; null when none is open.
        @JvmField
        var instance: MainActivity? = null

        fun getInstance(): MainActivity? = instance
    }

    data class UpdateInfo(val versionCode: Long, val apkUrl: String)

    lateinit var binding: ActivityMainBinding
    lateinit var proVersionManager: ProVersionManager
    private lateinit var adapter: AudioAdapter
    private lateinit var prefs: SharedPreferences
    /**
     * The play list. The same list object is passed to AudioAdapter, so changes show after
     * adapter.updateList. Its URIs key customPauses, adapter.customVolumes and the pause_ and
     * volume_ preference entries.
     */
    val audioFiles = mutableListOf<Uri>()
    /**
     * Seconds of silence after a track ends, by URI; filled in loadPlaylist and passed to
     * AudioAdapter.
     */
    private val customPauses = mutableMapOf<Uri, Int>()

    var mediaPlayer: MediaPlayer? = null
    /**
     * Index into audioFiles of the current or next track. It can run past the end, which
     * startPlayback and onTrackCompleted treat as the end of the list.
     */
    private var currentFileIndex = 0
    var isPaused = false
    /**
     * True only while PauseTimer counts down the pause between tracks. During it,
     * pauseAndResumePlayback and startPlaybackByTimer do nothing and the start button is disabled.
     */
    var isInPauseMode = false
    var remainingPauseTime = 0L
    private var pauseTimer: CountDownTimer? = null

    var internalPauseEnabled = false
    /**
     * Pauses inside each track. They split it into internalPauseCount + 1 equal parts, so 0 means
     * none is scheduled.
     */
    var internalPauseCount = 0
    /**
     * Bounds in seconds, both inclusive, for the random length of a pause inside a track.
     */
    var minPauseDuration = 5
    var maxPauseDuration = 10
    /**
     * Which pause inside the current track comes next, counted from 0. Once it reaches
     * internalPauseCount, no more are scheduled.
     */
    var currentPauseIndex = 0
    var internalPauseTimer: CountDownTimer? = null

    private val progressHandler = Handler(Looper.getMainLooper())
    private val progressUpdate = object : Runnable {
        override fun run() {
            // With no player or a paused one, the loop ends without rescheduling;
            // startProgressUpdate restarts it.
            val player = mediaPlayer ?: return
            if (!player.isPlaying) return
            binding.seekBarTrackProgress.max = player.duration
            binding.seekBarTrackProgress.progress = player.currentPosition
            // With pauses inside the track, the pause timers write the timer text.
            if (!internalPauseEnabled) {
                // Whole seconds left, e.g. duration 185000 ms at position 60000 ms gives 125 s,
                // shown as 02:05.
                val seconds = (player.duration - player.currentPosition) / 1000
                binding.tvTimer.text = String.format("Осталось: %02d:%02d", seconds / 60, seconds % 60)
            }
            checkKidsTime()
            // Runs again in a second until a check above ends it or releasePlayer removes it.
            progressHandler.postDelayed(this, 1000)
        }
    }

    private val pickAudioFiles = registerForActivityResult(ActivityResultContracts.OpenMultipleDocuments()) { uris ->
        for (uri in uris) {
            try {
                // Asks for read access that outlasts this run, so URIs restored by loadPlaylist
                // after a restart can still be opened.
                contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            } catch (e: SecurityException) {
                // The file stays readable while the app runs.
            }
            // Picking a file already in the list does not add it again.
            if (uri !in audioFiles) audioFiles.add(uri)
        }
        adapter.updateList(audioFiles)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        instance = this
        proVersionManager = ProVersionManager(this)
        prefs = getSharedPreferences(DialogUtils.PREFS_NAME, Context.MODE_PRIVATE)

        // Must come before loadPlaylist, which writes into adapter.customVolumes and calls
        // adapter.updateList; the adapter is lateinit and would throw if used first.
        setupList()
        loadPlaylist()
        internalPauseEnabled = prefs.getBoolean("internal_pause_enabled", false)
        internalPauseCount = prefs.getInt("internal_pause_count", 0)
        minPauseDuration = prefs.getInt("min_pause_duration", 5)
        maxPauseDuration = prefs.getInt("max_pause_duration", 10)

        binding.btnAddFiles.setOnClickListener { pickAudioFiles.launch(arrayOf("audio/*")) }
        binding.btnClearList.setOnClickListener {
            DialogUtils.showClearListDialog(this) {
                // Playback stops first, so no player or timer keeps pointing at a track about to
                // vanish.
                stopPlayback()
                audioFiles.clear()
                customPauses.clear()
                adapter.customVolumes.clear()
                adapter.updateList(audioFiles)
            }
        }
        binding.btnMenu.setOnClickListener { DialogUtils.showMenuDialog(this, proVersionManager) }
        binding.btnStart.setOnClickListener {
            val player = mediaPlayer
            when {
                player == null -> if (audioFiles.isNotEmpty()) startPlayback()
                player.isPlaying -> pausePlayback()
                else -> resumePlayback()
            }
        }
        binding.seekBarTrackProgress.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only a drag by the user seeks. The once-a-second updates also set progress and
                // must not trigger a seek.
                if (fromUser) seekTo(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })

        if (intent.getBooleanExtra("show_activation", false)) {
            // Taken off the intent, so the screen rebuilt after activation does not ask again.
            intent.removeExtra("show_activation")
            DialogUtils.showActivationDialog(this, proVersionManager, ActivationManager(this), lifecycleScope, ActivationDialogAction(this))
        }
        if (intent.getBooleanExtra("START_PLAYBACK_AFTER_LAUNCH", false)) {
            startPlaybackByTimer()
        }
    }

    private fun setupList() {
        adapter = AudioAdapter(audioFiles, customPauses, proVersionManager)
        adapter.setOnItemDeleteListener { position ->
            if (position in audioFiles.indices) {
                val uri = audioFiles.removeAt(position)
                customPauses.remove(uri)
                adapter.customVolumes.remove(uri)
                adapter.updateList(audioFiles)
            }
        }
        // Keys are pause_ or volume_ followed by the URI string, the same keys loadPlaylist and
        // savePlaylist use.
        adapter.setOnPauseSaveListener { uri, seconds -> prefs.edit().putInt("pause_$uri", seconds).apply() }
        adapter.setOnVolumeSaveListener { uri, volume -> prefs.edit().putFloat("volume_$uri", volume).apply() }
        // The new volume goes straight to the current player; storing it is left to the save
        // listener.
        adapter.setOnVolumeImmediateChangeListener { _, volume -> mediaPlayer?.setVolume(volume, volume) }
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = adapter
        ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {
            override fun getSwipeDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
                val position = viewHolder.bindingAdapterPosition
                // Rows can be swiped away only while there is no player, so the list does not
                // shift under currentFileIndex during playback, and only where the adapter allows
                // it.
                return if (mediaPlayer == null && adapter.canSwipe(position)) super.getSwipeDirs(recyclerView, viewHolder) else 0
            }

            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) = false

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                adapter.notifyItemDelete(viewHolder.bindingAdapterPosition)
            }
        }).attachToRecyclerView(binding.recyclerView)
    }

    private fun loadPlaylist() {
        val saved = prefs.getString("saved_playlist", null) ?: return
        val uris = JSONArray(saved)
        for (i in 0 until uris.length()) {
            val uri = Uri.parse(uris.getString(i))
            audioFiles.add(uri)
            // Entries are added only for URIs that have a stored value.
            if (prefs.contains("pause_$uri")) customPauses[uri] = prefs.getInt("pause_$uri", 0)
            if (prefs.contains("volume_$uri")) adapter.customVolumes[uri] = prefs.getFloat("volume_$uri", 1f)
        }
        adapter.updateList(audioFiles)
    }

    fun savePlaylist() {
        // The order is kept as a JSON array of URI strings, the form loadPlaylist parses.
        val editor = prefs.edit().putString("saved_playlist", JSONArray(audioFiles.map { it.toString() }).toString())
        for (uri in audioFiles) {
            // Writes the pause and volume the adapter reports for every file, so each file has
            // stored values after a save.
            editor.putInt("pause_$uri", adapter.getPauseForFile(uri)).putFloat("volume_$uri", adapter.getVolumeForFile(uri))
        }
        editor.apply()
    }

    /**
     * Plays the track at the current index from its start; past the end of the list, stops.
     */
    fun startPlayback() {
        // Any earlier player, its inside-track timer and the progress loop are released before a
        // new player is made.
        releasePlayer()
        if (currentFileIndex !in audioFiles.indices) {
            // stopPlayback also rewinds currentFileIndex to 0, so the next start begins at the
            // first track.
            stopPlayback()
            return
        }
        val uri = audioFiles[currentFileIndex]
        val volume = adapter.getVolumeForFile(uri)
        mediaPlayer = MediaPlayer().apply {
            setDataSource(this@MainActivity, uri)
            // prepare is synchronous, so the file is open and ready before start. An unreadable
            // URI makes setDataSource or prepare throw out of this method.
            prepare()
            setVolume(volume, volume)
            setOnCompletionListener { onTrackCompleted() }
            start()
        }
        isPaused = false
        binding.btnStart.icon = ContextCompat.getDrawable(this, android.R.drawable.ic_media_pause)
        adapter.setPlaybackState(true, currentFileIndex)
        // Each track begins with its first inside pause, so the counter resets before the timer is
        // scheduled.
        currentPauseIndex = 0
        startProgressUpdate()
        startNextPauseTimer()
        reportTrack("playing")
    }

    private fun onTrackCompleted() {
        // The pause belongs to the track just finished, so it is read before the index moves. For
        // example, after track 0 of three with 10 s stored, the index becomes 1 and PauseTimer
        // runs 10000 ms.
        val pauseSeconds = adapter.getPauseForFile(audioFiles[currentFileIndex])
        releasePlayer()
        currentFileIndex++
        if (currentFileIndex !in audioFiles.indices) {
            // After the last track, playback stops and the index returns to 0.
            stopPlayback()
        } else if (pauseSeconds > 0) {
            isInPauseMode = true
            // Dimmed and disabled so the pause between tracks cannot be skipped with the button.
            binding.btnStart.isEnabled = false
            binding.btnStart.alpha = 0.5f
            pauseTimer = PauseTimer(pauseSeconds * 1000L, this).start()
        } else {
            startPlayback()
        }
    }

    private fun pausePlayback() {
        mediaPlayer?.pause()
        isPaused = true
        // The inside-track countdown is cancelled; resumePlayback builds a new one from where
        // playback resumes.
        internalPauseTimer?.cancel()
        binding.btnStart.icon = ContextCompat.getDrawable(this, android.R.drawable.ic_media_play)
        reportTrack("paused")
    }

    private fun resumePlayback() {
        mediaPlayer?.start()
        isPaused = false
        binding.btnStart.icon = ContextCompat.getDrawable(this, android.R.drawable.ic_media_pause)
        startProgressUpdate()
        // currentPauseIndex is kept, so the countdown runs to the same pause from the current
        // position.
        startNextPauseTimer()
        reportTrack("playing")
    }

    fun stopPlayback() {
        pauseTimer?.cancel()
        releasePlayer()
        isPaused = false
        isInPauseMode = false
        currentFileIndex = 0
        binding.btnStart.isEnabled = true
        binding.btnStart.alpha = 1.0f
        binding.btnStart.icon = ContextCompat.getDrawable(this, android.R.drawable.ic_media_play)
        binding.seekBarTrackProgress.progress = 0
        binding.tvTimer.text = ""
        adapter.setPlaybackState(false)
        reportTrack("stopped")
    }

    private fun releasePlayer() {
        // Timers and the progress loop are stopped before the player is released, so none of them
        // fires against a released player.
        internalPauseTimer?.cancel()
        internalPauseTimer = null
        progressHandler.removeCallbacks(progressUpdate)
        mediaPlayer?.release()
        mediaPlayer = null
    }

    fun startProgressUpdate() {
        // Removing first keeps a single loop. Posting twice would update the views and check kids
        // time twice a second.
        progressHandler.removeCallbacks(progressUpdate)
        progressHandler.post(progressUpdate)
    }

    // The pauses inside a track split it into internalPauseCount + 1 equal parts.
    private fun pauseInterval() = ((mediaPlayer?.duration ?: 0) / (internalPauseCount + 1)).coerceAtLeast(1)

    // From a track position to the pause at currentPauseIndex.
    private fun millisToNextPause(position: Int) = pauseInterval() * (currentPauseIndex + 1) - position

    /**
     * Counts down to the pause at currentPauseIndex, if pauses inside the track are on and one is
     * left.
     */
    fun startNextPauseTimer() {
        internalPauseTimer?.cancel()
        internalPauseTimer = null
        val player = mediaPlayer ?: return
        // Nothing is scheduled when inside pauses are off or all of this track's pauses have
        // passed.
        if (!internalPauseEnabled || currentPauseIndex >= internalPauseCount) return
        // Time to the next boundary. For example, 300000 ms split by 2 pauses gives parts of
        // 100000 ms, so pause 1 at position 130000 is 70000 ms away. A position already past the
        // boundary gives 0, and the timer fires at once.
        internalPauseTimer = NextPauseTimer(millisToNextPause(player.currentPosition).coerceAtLeast(0).toLong(), this).start()
    }

    private fun seekTo(position: Int) {
        val player = mediaPlayer ?: return
        if (isInPauseMode) return
        player.seekTo(position)
        // Only a playing track gets a new countdown here.
        if (internalPauseEnabled && !isPaused) {
            internalPauseTimer?.cancel()
            internalPauseTimer = null
            // The pause index follows from the new position. With parts of 100000 ms, a seek to
            // 250000 gives index 2, and with 2 pauses none is left to schedule.
            currentPauseIndex = position / pauseInterval()
            if (currentPauseIndex < internalPauseCount) {
                internalPauseTimer = SeekPauseTimer(millisToNextPause(position).toLong(), this).start()
            }
        }
    }

    /**
     * The pause reached after a seek: random min..max seconds, then PauseAndResumeTimer plays on.
     */
    fun pauseAndResumePlayback() {
        if (isInPauseMode) return
        mediaPlayer?.pause()
        isPaused = true
        binding.btnStart.icon = ContextCompat.getDrawable(this, android.R.drawable.ic_media_play)
        // A whole number of seconds from min to max inclusive. With 5 and 10, nextInt(6) gives
        // 0..5, so the pause lasts 5000 to 10000 ms. nextInt throws if max is below min.
        val pauseDuration = (Random().nextInt(maxPauseDuration - minPauseDuration + 1) + minPauseDuration) * 1000L
        internalPauseTimer = PauseAndResumeTimer(pauseDuration, this).start()
    }

    override fun onPauseSettingsChanged(enabled: Boolean, pauseCount: Int, minDuration: Int, maxDuration: Int) {
        internalPauseEnabled = enabled
        internalPauseCount = pauseCount
        minPauseDuration = minDuration
        maxPauseDuration = maxDuration
        // Saved under the keys onCreate reads, so the settings survive a restart.
        prefs.edit()
            .putBoolean("internal_pause_enabled", enabled)
            .putInt("internal_pause_count", pauseCount)
            .putInt("min_pause_duration", minDuration)
            .putInt("max_pause_duration", maxDuration)
            .apply()
        val player = mediaPlayer
        if (player != null && player.isPlaying) {
            // A playing track takes its next pause from its current position under the new count,
            // e.g. position 150000 with parts of 100000 ms gives index 1.
            currentPauseIndex = player.currentPosition / pauseInterval()
            startNextPauseTimer()
        }
    }

    fun startPlaybackByTimer() {
        if (isInPauseMode || mediaPlayer?.isPlaying == true) return
        // A paused track resumes; without a player, playback starts at currentFileIndex if the
        // list has tracks.
        if (mediaPlayer != null) resumePlayback() else if (audioFiles.isNotEmpty()) startPlayback()
    }

    fun stopPlaybackByTimer() {
        stopPlayback()
    }

    fun resumeAfterKidsTime(index: Int, positionMs: Int) {
        // stopPlayback resets the player and index first, so the chosen track starts cleanly.
        stopPlayback()
        // An index no longer in the list, e.g. after tracks were removed, leaves playback stopped.
        if (index !in audioFiles.indices) return
        currentFileIndex = index
        startPlayback()
        // startPlayback plays from 0, so the saved position is applied after it starts.
        mediaPlayer?.seekTo(positionMs)
    }

    /**
     * Inside the kids-time interval, playback pauses and is remembered, to go on when it ends.
     */
    private fun checkKidsTime() {
        if (!prefs.getBoolean("kids_time_enabled", false)) return
        // Minutes since midnight, e.g. 13:30 is 810.
        val now = Calendar.getInstance().let { it.get(Calendar.HOUR_OF_DAY) * 60 + it.get(Calendar.MINUTE) }
        val start = prefs.getInt("kids_start_hour", 13) * 60 + prefs.getInt("kids_start_minute", 0)
        val end = prefs.getInt("kids_end_hour", 15) * 60 + prefs.getInt("kids_end_minute", 0)
        // The window includes its start and excludes its end: with the defaults 13:00 to 15:00 it
        // covers minutes 780 to 899.
        if (now !in start until end) return
        // The position is taken before pausing, for the state saved below.
        val position = mediaPlayer?.currentPosition ?: 0
        // Pausing ends the progress loop, which stops when the player is not playing, so this runs
        // once on entering the window rather than every second.
        pausePlayback()
        prefs.edit()
            .putBoolean("was_playing_before_kids_time", true)
            .putBoolean("was_kids_time_active", true)
            .putInt("current_file_index_before_kids_time", currentFileIndex)
            .putInt("playback_position_before_kids_time", position)
            .apply()
        DialogUtils.checkAndScheduleKidsTimeAlarm(this)
        DialogUtils.showActiveTimersDialog(this)
    }

    // While the remote control is connected, it is told what plays.
    private fun reportTrack(state: String) {
        val code = prefs.getString("remote_code", null)
        // Reporting needs both the connected flag and a stored code.
        if (!prefs.getBoolean("remote_connected", false) || code == null) return
        // The shown name is the text after the last slash of the URI's last segment, e.g.
        // primary:Music/a.mp3 becomes a.mp3. With no track at the index, the name is empty.
        val trackName = audioFiles.getOrNull(currentFileIndex)?.lastPathSegment?.substringAfterLast('/') ?: ""
        DialogUtils.sendTrackInfo(this, code, trackName, state)
    }

    fun showExitConfirmationDialog() {
        DialogUtils.showExitDialog(this) {
            stopPlayback()
            // finishAffinity closes this activity and the ones below it in the task that share its
            // affinity.
            finishAffinity()
        }
    }

    /**
     * This and showSavePlaylistDialog show the same PRO dialog.
     */
    fun showPauseSettingsProDialog() {
        DialogUtils.showProVersionDialog(this)
    }

    fun showSavePlaylistDialog() {
        DialogUtils.showProVersionDialog(this)
    }

    override fun onDestroy() {
        pauseTimer?.cancel()
        releasePlayer()
        // Cleared only if it still points here, so destroying an older screen does not wipe a
        // newer one's registration.
        if (instance === this) instance = null
        super.onDestroy()
    }
}
