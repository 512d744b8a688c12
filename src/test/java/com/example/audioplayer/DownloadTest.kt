/*
 * Robolectric tests for DownloadActivity running against a local stub server whose audioDir files
 * form the catalogue. They cover paging and pull-to-refresh, the error toast when the server is
 * down, and the demo-mode tap that offers PRO instead of downloading. They also check where the
 * footer buttons lead and each outcome of downloadFileBody. JUnit builds a new test instance per
 * test method, so every test gets its own server from the field initializer, and tearDown stops
 * it.
 */
package com.example.audioplayer

import android.content.Intent
import android.os.Environment
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.example.audioplayer.model.AudioFile
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DownloadTest {
    /**
     * Started while the test instance is built, before any test body runs. Files written into its
     * audioDir beforehand appear in the list the activity loads.
     */
    private val server = startStubServer()

    @After
    fun tearDown() = server.stop()

    /**
     * setup() runs the activity through create, start and resume, so the first catalogue request
     * is made before the test continues.
     */
    private fun openDownloads(): DownloadActivity = Robolectric.buildActivity(DownloadActivity::class.java).setup().get()

    private fun pageText(activity: DownloadActivity) = activity.findViewById<TextView>(R.id.pageInfoText).text.toString()

    private fun list(activity: DownloadActivity) = activity.findViewById<RecyclerView>(R.id.recyclerView)

    @Test
    fun listsTheCataloguePageByPageAndRefreshes() {
        // Twelve files with ten rows on the first page give two pages. The first page then holds
        // ten rows and the second holds the remaining two.
        for (i in 1..12) File(server.audioDir, "track%02d.mp3".format(i)).writeBytes(ByteArray(100))
        // A .txt file with the same base name supplies the description of track01. track02 has
        // none, so its row shows the no-description text.
        File(server.audioDir, "track01.txt").writeText("Первый трек")
        val activity = openDownloads()
        waitUntil { pageText(activity) == "1 из 2" }
        idleFor(100)
        assertEquals(10, list(activity).adapter!!.itemCount)
        assertTrue(texts(list(activity)).containsAll(listOf("track01", "Первый трек", "Скачиваний: 0", "track02", "Нет описания")))
        val previous = activity.findViewById<View>(R.id.btnPrevPage)
        val next = activity.findViewById<View>(R.id.btnNextPage)
        // On page 1 of 2, only the next button is enabled.
        assertFalse(previous.isEnabled)
        assertTrue(next.isEnabled)

        next.performClick()
        waitUntil { pageText(activity) == "2 из 2" }
        assertEquals(2, list(activity).adapter!!.itemCount)
        // On the last page the next button is disabled.
        assertFalse(next.isEnabled)
        previous.performClick()
        waitUntil { pageText(activity) == "1 из 2" }

        // Removing two files leaves ten, which fit on one page, so refreshing must change the
        // label to 1 of 1.
        File(server.audioDir, "track12.mp3").delete()
        File(server.audioDir, "track11.mp3").delete()
        // SwipeRefreshLayout gives no public way to fire its listener, so the private mListener
        // field is read by reflection and onRefresh is called as a swipe would call it. If the
        // library renamed that field, getDeclaredField would throw NoSuchFieldException.
        val refresh = activity.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitUntil { pageText(activity) == "1 из 1" }
    }

    @Test
    fun unreachableCatalogueShowsAnError() {
        // Stopping the server before the activity opens makes the very first list request fail.
        server.stop()
        openDownloads()
        waitUntil { ShadowToast.getTextOfLatestToast()?.startsWith("Ошибка загрузки списка") == true }
    }

    @Test
    fun demoDownloadTapOffersProAndDownloadsNothing() {
        File(server.audioDir, "song.mp3").writeBytes(ByteArray(100))
        val activity = openDownloads()
        waitUntil { list(activity).adapter!!.itemCount == 1 }
        idleFor(100)
        // In demo mode the row's download button must open the PRO dialog rather than start a
        // transfer.
        list(activity).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.downloadButton).performClick()
        assertTrue(dialogTexts().contains("Для скачивания аудиофайлов необходимо приобрести PRO версию приложения."))
        // The 200 ms pause gives any request the tap might have started time to reach the server
        // before the download map is checked.
        Thread.sleep(200)
        assertTrue(server.downloads.isEmpty())
    }

    @Test
    fun footerButtonsOpenTheirScreens() {
        val activity = openDownloads()
        activity.findViewById<View>(R.id.btnAbout).performClick()
        val about = shadowOf(activity).nextStartedActivity
        assertEquals(AboutActivity::class.java.name, about.component!!.className)
        val aboutScreen = Robolectric.buildActivity(AboutActivity::class.java, about).setup().get()
        assertTrue(texts(aboutScreen.window.decorView).any { "Аудиоконтроль Demo версия" in it })
        activity.findViewById<View>(R.id.btnEqualizer).performClick()
        assertEquals(EqualizerActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        activity.findViewById<View>(R.id.btnPause).performClick()
        assertTrue(dialogTexts().contains("PRO Версия"))
        activity.findViewById<View>(R.id.btnHome).performClick()
        assertTrue(activity.isFinishing)
    }

    /**
     * Clears earlier toasts so that only this download's toast ends the wait. It sets
     * isDownloading the way a caller would before starting. downloadFileBody runs on the IO
     * dispatcher, off the main thread, and every outcome is then expected to have cleared
     * isDownloading.
     */
    private fun download(activity: DownloadActivity, file: AudioFile): String {
        ShadowToast.reset()
        activity.isDownloading = true
        CoroutineScope(Dispatchers.IO).launch { activity.downloadFileBody(file) }
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertFalse(activity.isDownloading)
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun downloadFollowsTheRedirectAndReportsEachFailure() {
        // Byte i holds i mod 256, so a truncated, padded or shifted copy fails assertArrayEquals.
        // For example, byte 256 is 0 again while byte 257 is 1.
        val content = ByteArray(20000) { it.toByte() }
        File(server.audioDir, "song.mp3").writeBytes(content)
        // A zero-length file yields the "not an audio file" toast rather than an empty saved file.
        File(server.audioDir, "empty.mp3").writeBytes(ByteArray(0))
        // The public Downloads folder is created first, so saving does not fail for want of the
        // directory.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs()
        val activity = openDownloads()
        val url = System.getProperty("audioplayer.audio_url") + "api/download.php?id="

        // The saved name comes from the AudioFile title plus .mp3, not from the id in the URL.
        // Here the id song.mp3 is saved as Песня.mp3.
        val saved = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Песня.mp3")
        assertEquals("Файл сохранен: ${saved.absolutePath}", download(activity, AudioFile("Песня", null, 0, url + "song.mp3")))
        assertArrayEquals(content, saved.readBytes())
        assertEquals(1, server.downloads["song.mp3"])

        assertEquals("Сервер вернул не аудиофайл", download(activity, AudioFile("Пусто", null, 0, url + "empty.mp3")))
        // An id the server does not have gives a toast carrying the HTTP status, 404.
        assertEquals("Ошибка сервера: 404", download(activity, AudioFile("Нет", null, 0, url + "missing.mp3")))
        // A null download_url is refused before any request, with its own toast.
        assertEquals("Ссылка на файл отсутствует", download(activity, AudioFile("Без ссылки", null, 0, null)))
    }
}
