package com.example.audioplayer

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import java.io.File
import java.net.URL
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UpdateRemoteTest {
    private val server = startStubServer()

    @After
    fun tearDown() {
        DialogUtils.stopRemoteStatusMonitor()
        server.stop()
        MainActivity.instance = null
    }

    private fun checkForUpdates(activity: MainActivity, updateInfo: ByteArray?): List<String> {
        val file = File(server.updatesDir, "update_info.json")
        if (updateInfo == null) file.delete() else file.writeBytes(updateInfo)
        ShadowDialog.reset()
        ShadowToast.reset()
        DialogUtils.checkForUpdates(activity)
        waitUntil { ShadowDialog.getLatestDialog() != null || ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()?.let { listOf(it) } ?: dialogTexts()
    }

    private fun updateInfo(versionCode: Int) =
        """{"versionCode": $versionCode, "apkUrl": "${server.baseUrl}/updates/app.apk"}""".toByteArray()

    @Test
    fun updateCheckComparesVersionsAndReadsAFileWithAByteOrderMark() {
        val activity = startMainActivity()
        assertTrue(checkForUpdates(activity, updateInfo(2)).contains("Доступна новая версия приложения Аудиоконтроль. Хотите обновиться?"))
        assertTrue(checkForUpdates(activity, updateInfo(1)).contains("У вас установлена последняя версия приложения"))
        assertEquals(listOf("Сервер временно недоступен"), checkForUpdates(activity, null))
        val withBom = byteArrayOf(0xEF.toByte(), 0xBB.toByte(), 0xBF.toByte()) + updateInfo(2)
        assertTrue(checkForUpdates(activity, withBom).contains("Доступна новая версия приложения Аудиоконтроль. Хотите обновиться?"))
    }

    @Test
    fun offeredUpdateIsDownloadedAndRefusedWhenNotSignedLikeThisApp() {
        val activity = startMainActivity()
        File(server.updatesDir, "app.apk").writeBytes(ByteArray(4096) { it.toByte() })
        checkForUpdates(activity, updateInfo(2))
        ShadowToast.reset()
        (latestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Ошибка загрузки обновления", ShadowToast.getTextOfLatestToast())
        assertFalse(File(activity.getExternalFilesDir(null), "app_update.apk").exists())
    }

    @Test
    fun remoteDialogRegistersAFreshCodeAndOffersProToADemoUser() {
        val activity = startMainActivity()
        DialogUtils.showRemoteControlDialog(activity)
        val code = activity.getSharedPreferences(DialogUtils.PREFS_NAME, Context.MODE_PRIVATE).getString("remote_code", null)!!
        waitUntil { server.remoteCodes.containsKey(code) }
        val view = ShadowAlertDialog.getLatestAlertDialog().window!!.decorView
        assertTrue(texts(view).contains(code))
        view.findViewWithText("Я ввёл код в бота").performClick()
        assertTrue(dialogTexts().contains("Эта функция доступна только в PRO версии приложения"))
    }

    private fun View.findViewWithText(text: String): View =
        ArrayList<View>().also { findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.single()

    @Test
    fun connectionHandlersFollowTheServer() {
        val activity = startMainActivity()
        val prefs = activity.getSharedPreferences(DialogUtils.PREFS_NAME, Context.MODE_PRIVATE)
        val code = "2468"
        prefs.edit().putString("remote_code", code).apply()
        val status = TextView(activity)
        val instruction = TextView(activity)
        val next = Button(activity)
        val connect = Button(activity)
        val disconnect = Button(activity).apply { visibility = View.GONE }
        DialogUtils.registerRemoteCode(activity, code)
        waitUntil { server.remoteCodes.containsKey(code) }
        // The bot confirms the code.
        assertTrue(URL("${server.baseUrl}/remote/server_mysql.php?action=confirm_code&code=$code").readText().contains("true"))

        DialogUtils.checkRemoteStatus(activity, code,
            RemoteControlConnectionChanged(status, connect, prefs, next, disconnect, instruction, activity))
        waitUntil { prefs.getBoolean("remote_connected", false) }
        assertEquals(View.VISIBLE, disconnect.visibility)
        assertNotNull(DialogUtils.remoteStatusHandler)

        // The code is dropped on the server: the next check restores the dialog and stops polling.
        server.remoteCodes.remove(code)
        idleFor(15000)
        waitUntil { status.text.toString() == "Отключено от сервера." }
        assertEquals(View.VISIBLE, next.visibility)
        assertEquals(View.GONE, disconnect.visibility)
        assertFalse(prefs.getBoolean("remote_connected", true))
        assertNull(DialogUtils.remoteStatusHandler)

        server.remoteCodes[code] = true
        prefs.edit().putBoolean("remote_connected", true).apply()
        val dialog = android.app.AlertDialog.Builder(activity).create().apply { show() }
        DialogUtils.disconnectRemote(activity, code,
            RemoteControlDisconnectResult(prefs, disconnect, next, connect, status, instruction, dialog, activity))
        waitUntil { !dialog.isShowing }
        assertFalse(prefs.getBoolean("remote_connected", true))
        assertFalse(server.remoteCodes.containsKey(code))

        // A server that answers with a page instead of JSON counts as not connected.
        System.setProperty("audioplayer.remote_url", "${server.baseUrl}/updates")
        File(server.updatesDir, "server_mysql.php").writeText("<html>Сервис недоступен</html>")
        val answers = mutableListOf<Boolean>()
        DialogUtils.checkRemoteStatus(activity, code) { answers.add(it) }
        DialogUtils.disconnectRemote(activity, code) { answers.add(it) }
        waitUntil { answers.size == 2 }
        assertEquals(listOf(false, false), answers)
    }
}
