package com.example.audioplayer

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.ItemTouchHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlayerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences(DialogUtils.PREFS_NAME, Context.MODE_PRIVATE)

    @After
    fun tearDown() {
        MainActivity.instance = null
    }

    private fun playerWith(vararg files: Pair<String, Int>): MainActivity {
        val activity = startMainActivity()
        pickFiles(activity, *files.map { audioUri(activity, it.first, it.second) }.toTypedArray())
        return activity
    }

    private fun adapter(activity: MainActivity) = activity.binding.recyclerView.adapter as AudioAdapter

    @Test
    fun splashOpensThePlayerAndHandsOnItsExtras() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java,
            Intent().putExtra("START_PLAYBACK_AFTER_LAUNCH", true)).setup().get()
        idleFor(2100)
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(next.getBooleanExtra("START_PLAYBACK_AFTER_LAUNCH", false))
        assertTrue(splash.isFinishing)
    }

    @Test
    fun pickedFilesAreListedWithNamesAndDurations() {
        val activity = playerWith("first.mp3" to 125000, "second.mp3" to 3000)
        assertEquals(2, activity.audioFiles.size)
        val shown = texts(activity.binding.recyclerView)
        assertTrue(shown.containsAll(listOf("first.mp3", "02:05", "second.mp3", "00:03")))
    }

    @Test
    fun playsTheListInOrderWithEachTracksPauseThenStops() {
        val activity = playerWith("first.mp3" to 3000, "second.mp3" to 3000)
        adapter(activity).setPauseForFile(activity.audioFiles[0], 2)
        activity.binding.btnStart.performClick()
        assertTrue(activity.mediaPlayer!!.isPlaying)
        assertEquals(0, adapter(activity).currentPlayingPosition)

        idleFor(3100)
        assertTrue(activity.isInPauseMode)
        assertNull(activity.mediaPlayer)
        assertFalse(activity.binding.btnStart.isEnabled)

        idleFor(2100)
        assertFalse(activity.isInPauseMode)
        assertTrue(activity.mediaPlayer!!.isPlaying)
        assertEquals(1, adapter(activity).currentPlayingPosition)

        idleFor(3100)
        assertNull(activity.mediaPlayer)
        assertEquals(-1, adapter(activity).currentPlayingPosition)
    }

    @Test
    fun startButtonPausesAndResumes() {
        val activity = playerWith("first.mp3" to 60000)
        activity.binding.btnStart.performClick()
        idleFor(2000)
        activity.binding.btnStart.performClick()
        assertTrue(activity.isPaused)
        val position = activity.mediaPlayer!!.currentPosition
        idleFor(5000)
        assertEquals(position, activity.mediaPlayer!!.currentPosition)
        activity.binding.btnStart.performClick()
        assertTrue(activity.mediaPlayer!!.isPlaying)
        assertFalse(activity.isPaused)
    }

    @Test
    fun deleteAsksFirstSwipeDeletesAndClearEmptiesTheList() {
        val activity = playerWith("first.mp3" to 3000, "second.mp3" to 3000, "third.mp3" to 3000)
        val list = activity.binding.recyclerView
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.btnDelete).performClick()
        assertEquals(3, activity.audioFiles.size)
        (latestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleFor(100)
        assertEquals(listOf("second.mp3", "third.mp3"), activity.audioFiles.map { it.lastPathSegment })

        val helper = list.getItemDecorationAt(0) as ItemTouchHelper
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback")
            .apply { isAccessible = true }.get(helper) as ItemTouchHelper.SimpleCallback
        // An expanded row can't be swiped.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        idleFor(100)
        assertEquals(0, callback.getSwipeDirs(list, list.findViewHolderForAdapterPosition(1)!!))
        val first = list.findViewHolderForAdapterPosition(0)!!
        assertTrue(callback.getSwipeDirs(list, first) != 0)
        callback.onSwiped(first, ItemTouchHelper.LEFT)
        idleFor(100)
        assertEquals(listOf("third.mp3"), activity.audioFiles.map { it.lastPathSegment })

        activity.binding.btnClearList.performClick()
        (latestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleFor(100)
        assertTrue(activity.audioFiles.isEmpty())
    }

    @Test
    fun savedListIsLoadedAtStartWithItsPausesAndVolumes() {
        val activity = playerWith("first.mp3" to 3000)
        adapter(activity).setPauseForFile(activity.audioFiles[0], 7)
        adapter(activity).setVolumeForFile(activity.audioFiles[0], 0.4f)
        activity.savePlaylist()
        val restarted = startMainActivity()
        assertEquals(activity.audioFiles, restarted.audioFiles)
        assertEquals(7, adapter(restarted).getPauseForFile(restarted.audioFiles[0]))
        assertEquals(0.4f, adapter(restarted).getVolumeForFile(restarted.audioFiles[0]))
    }

    @Test
    fun pauseDialogRefusesBadInputAndHandsOnWhatItSaves() {
        val activity = startMainActivity()
        PauseDialog(activity, activity, true, 3, 5, 10).show()
        val dialog = latestDialog()
        val count = dialog.findViewById<EditText>(R.id.etPauseCount)
        val max = dialog.findViewById<EditText>(R.id.etMaxPauseDuration)
        val save = dialog.findViewById<View>(R.id.btnSave)
        count.setText("")
        save.performClick()
        assertEquals("Введите количество пауз", count.error)
        count.setText("2")
        max.setText("3")
        save.performClick()
        assertEquals("Максимальная длительность должна быть больше минимальной", max.error)
        assertTrue(dialog.isShowing)
        max.setText("7")
        save.performClick()
        assertFalse(dialog.isShowing)
        assertTrue(activity.internalPauseEnabled)
        assertEquals(2, activity.internalPauseCount)
        assertEquals(7, activity.maxPauseDuration)
        assertEquals(2, startMainActivity().internalPauseCount)
    }

    @Test
    fun trackPausesInsideAndResumes() {
        val activity = playerWith("first.mp3" to 10000)
        activity.onPauseSettingsChanged(true, 1, 2, 2)
        activity.binding.btnStart.performClick()
        idleFor(5100)
        assertTrue(activity.isPaused)
        assertFalse(activity.mediaPlayer!!.isPlaying)
        assertTrue(activity.internalPauseTimer is PlaybackNextPauseTimer)
        idleFor(2100)
        assertTrue(activity.mediaPlayer!!.isPlaying)
        assertEquals(1, activity.currentPauseIndex)
    }

    @Test
    fun seekCountsDownToTheNextPause() {
        val activity = playerWith("first.mp3" to 10000)
        activity.onPauseSettingsChanged(true, 1, 2, 2)
        activity.binding.btnStart.performClick()
        val seekBar = activity.binding.seekBarTrackProgress
        shadowOf(seekBar).onSeekBarChangeListener.onProgressChanged(seekBar, 4000, true)
        assertTrue(activity.internalPauseTimer is SeekPauseTimer)
        idleFor(1100)
        assertTrue(activity.isPaused)
        assertTrue(activity.internalPauseTimer is PauseAndResumeTimer)
        idleFor(2100)
        assertTrue(activity.mediaPlayer!!.isPlaying)
        assertEquals(1, activity.currentPauseIndex)
    }

    @Test
    fun timerBroadcastsStartAndStopPlayback() {
        val activity = playerWith("first.mp3" to 60000)
        app.sendBroadcast(Intent("com.example.audioplayer.TIMER_ON").setClass(app, TimerReceiver::class.java))
        idleFor(100)
        assertTrue(activity.mediaPlayer!!.isPlaying)
        app.sendBroadcast(Intent("com.example.audioplayer.TIMER_OFF").setClass(app, TimerReceiver::class.java))
        idleFor(100)
        assertNull(activity.mediaPlayer)
    }

    @Test
    fun kidsTimePausesPlaybackAndItsEndResumesWhereItStopped() {
        prefs.edit().putBoolean("kids_time_enabled", true)
            .putInt("kids_start_hour", 0).putInt("kids_start_minute", 0)
            .putInt("kids_end_hour", 23).putInt("kids_end_minute", 59).apply()
        val activity = playerWith("first.mp3" to 60000, "second.mp3" to 60000)
        activity.binding.btnStart.performClick()
        idleFor(100)
        assertTrue(activity.isPaused)
        assertTrue(prefs.getBoolean("was_playing_before_kids_time", false))
        assertTrue(DialogUtils.activeTimersDialog!!.isShowing)

        prefs.edit().putBoolean("kids_time_enabled", false)
            .putInt("current_file_index_before_kids_time", 1)
            .putInt("playback_position_before_kids_time", 1500).apply()
        app.sendBroadcast(Intent("com.example.audioplayer.KIDS_TIME_END").setClass(app, KidsTimeReceiver::class.java))
        idleFor(100)
        assertEquals(1, adapter(activity).currentPlayingPosition)
        assertTrue(activity.mediaPlayer!!.isPlaying)
        assertTrue(activity.mediaPlayer!!.currentPosition >= 1500)
        assertFalse(prefs.getBoolean("was_kids_time_active", true))
    }

    @Test
    fun kidsTimeEndWithNoPlayerLaunchesTheApp() {
        app.sendBroadcast(Intent("com.example.audioplayer.KIDS_TIME_END").setClass(app, KidsTimeReceiver::class.java))
        idleFor(100)
        val launched = shadowOf(app).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, launched.component!!.className)
        assertTrue(launched.getBooleanExtra("START_PLAYBACK_AFTER_LAUNCH", false))
    }

    @Test
    fun connectedRemoteIsToldWhatPlays() {
        val server = startStubServer()
        try {
            server.remoteCodes["4321"] = true
            prefs.edit().putBoolean("remote_connected", true).putString("remote_code", "4321").apply()
            val activity = playerWith("first.mp3" to 60000)
            activity.binding.btnStart.performClick()
            waitUntil { server.trackInfo["4321"] != null }
            assertEquals("first.mp3", server.trackInfo["4321"]!!.get("track_name").asString)
            assertEquals("playing", server.trackInfo["4321"]!!.get("player_state").asString)
        } finally {
            server.stop()
        }
    }
}
