/*
 * Robolectric tests for MainActivity's menu, the key activation flow, KeyVerificationApi and the
 * active-timers countdown dialog, each against a local stub server. The tests share state beyond
 * each instance: the static MainActivity.instance, the activation_prefs and DialogUtils.PREFS_NAME
 * preferences, and the audioplayer.license_url system property. tearDown stops the server and
 * clears MainActivity.instance. Activation tests check that invalid keys, missing network and
 * blocking never reach the licence server. They also check that only a server refusal uses up an
 * attempt.
 */
package com.example.audioplayer

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.example.audioplayer.api.KeyVerificationApi
import java.util.Calendar
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MenuTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = startStubServer()

    /**
     * Clearing the static MainActivity.instance keeps the next test from reaching an activity left
     * over from this one.
     */
    @After
    fun tearDown() {
        server.stop()
        MainActivity.instance = null
    }

    /**
     * Each call opens a fresh menu dialog, clicks the item in it, then idles so the started
     * activity, dialog or toast can be checked.
     */
    private fun openMenuItem(activity: MainActivity, id: Int) {
        activity.binding.btnMenu.performClick()
        latestDialog().findViewById<View>(id).performClick()
        idleFor(100)
    }

    @Test
    fun menuItemsOpenTheirScreensAndDialogs() {
        val activity = startMainActivity()
        activity.binding.btnMenu.performClick()
        val menu = dialogTexts()
        assertTrue(menu.containsAll(listOf("Перейти в Клуб", "Таймеры", "О программе", "Обновить", "Скачать аудио",
            "Эквалайзер", "Аудио бустер", "Сохранить спис.", "Настройка пауз", "Активация", "Выход", "Удаленное упр.")))
        // The plain equalizer item is hidden in this menu. The menuItemEqualizerFromMenu item
        // further down is the one that opens the equalizer.
        assertEquals(View.GONE, latestDialog().findViewById<View>(R.id.menuItemEqualizer).visibility)

        openMenuItem(activity, R.id.menuItemClub)
        assertEquals("https://club.example", shadowOf(activity).nextStartedActivity.dataString)
        // nextStartedActivity removes each intent as it is read, so each pass checks only the
        // screen its own item started.
        for ((id, screen) in listOf(R.id.menuItemDownload to DownloadActivity::class.java,
                R.id.menuItemEqualizerFromMenu to EqualizerActivity::class.java,
                R.id.menuItemAudioBoostFromMenu to AudioBoostActivity::class.java)) {
            openMenuItem(activity, id)
            assertEquals(screen.name, shadowOf(activity).nextStartedActivity.component!!.className)
        }
        openMenuItem(activity, R.id.menuItemTimer)
        assertTrue(dialogTexts().contains("Таймеры"))
        openMenuItem(activity, R.id.menuItemAbout)
        val about = dialogTexts()
        assertTrue(about.any { "Аудиоконтроль Demo версия" in it && "Версия: 1.0" in it && "Не активирована PRO версия" in it })
        // In demo mode both items answer with the same PRO-only message instead of their own
        // dialogs.
        for (id in listOf(R.id.menuItemSaveList, R.id.menuItemPauseSettings)) {
            openMenuItem(activity, id)
            assertTrue(dialogTexts().contains("Эта функция доступна только в PRO версии приложения"))
        }
        openMenuItem(activity, R.id.menuItemKey)
        assertTrue(latestDialog().findViewById<View>(R.id.etActivationKey).isShown)
        openMenuItem(activity, R.id.menuItemRemote)
        assertTrue(texts(ShadowAlertDialog.getLatestAlertDialog().window!!.decorView).contains("Введите этот код в VK-бота"))
        // Against the stub server, the update item ends with the server-unavailable toast.
        openMenuItem(activity, R.id.menuItemUpdate)
        waitUntil { ShadowToast.getTextOfLatestToast() == "Сервер временно недоступен" }
        // Exit asks for confirmation, and only the positive button finishes the activity.
        openMenuItem(activity, R.id.menuItemExit)
        (latestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleFor(100)
        assertTrue(activity.isFinishing)
    }

    /**
     * Returns the key field, the activate button and the attempts label from the latest dialog, in
     * that order, for destructuring.
     */
    private fun openActivationDialog(activity: MainActivity): Triple<EditText, View, TextView> {
        openMenuItem(activity, R.id.menuItemKey)
        val dialog = latestDialog()
        return Triple(dialog.findViewById(R.id.etActivationKey), dialog.findViewById(R.id.btnActivate),
            dialog.findViewById(R.id.tvAttemptsLeft))
    }

    @Test
    fun activationChecksTheKeyAndTheLicenceServerRefusesIt() {
        val activity = startMainActivity()
        val (key, activate, attemptsLeft) = openActivationDialog(activity)
        assertEquals("Осталось попыток: 7", attemptsLeft.text.toString())
        // An empty key and the six-character ABC123 are both rejected before any request, so the
        // licence server log stays empty and the count stays at 7.
        key.setText("")
        activate.performClick()
        assertEquals("Введите ключ активации", ShadowToast.getTextOfLatestToast())
        key.setText("ABC123")
        activate.performClick()
        assertEquals("Ключ должен состоять из 10 цифр", ShadowToast.getTextOfLatestToast())
        assertTrue(server.licenseRequests.isEmpty())

        // A lower-case key passes the check and is sent upper-cased with a device_id. The server
        // refuses it, so attempts fall from 7 to 6 and PRO stays off.
        key.setText("abcde12345")
        activate.performClick()
        waitUntil { attemptsLeft.text.toString() == "Осталось попыток: 6" }
        assertEquals("ABCDE12345", server.licenseRequests.single().get("key").asString)
        assertTrue(server.licenseRequests.single().has("device_id"))
        assertEquals("Неверный ключ активации", ShadowToast.getTextOfLatestToast())
        assertFalse(ProVersionManager(activity).isProVersion())

        // With no network nothing is asked and no attempt is counted.
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network makes the connectivity check fail. The count stays at 6 and the
        // licence server still has one request.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        activate.performClick()
        waitUntil { ShadowToast.getTextOfLatestToast().startsWith("Нет подключения к интернету") }
        assertEquals(6, ActivationManager(activity).getAttemptsLeft())
        assertEquals(1, server.licenseRequests.size)
    }

    @Test
    fun sevenFailuresBlockActivationForAMinute() {
        val activity = startMainActivity()
        val manager = ActivationManager(activity)
        // Seven failures recorded directly use up every attempt and block activation without
        // touching the dialog.
        repeat(7) { manager.recordAttempt(false) }
        assertFalse(manager.canAttemptActivation())
        val (key, activate, _) = openActivationDialog(activity)
        key.setText("ABCDE12345")
        activate.performClick()
        idleFor(100)
        // While blocked, a valid-looking key only produces the retry-later toast and sends
        // nothing.
        assertEquals("Попробуйте через несколько секунд", ShadowToast.getTextOfLatestToast())
        assertTrue(server.licenseRequests.isEmpty())

        // The minute has run out.
        activity.getSharedPreferences("activation_prefs", Context.MODE_PRIVATE).edit()
            .putLong("block_until_time", System.currentTimeMillis() - 1).commit()
        // With block_until_time one millisecond in the past the block has ended, and the count
        // reads 7 again.
        assertTrue(manager.canAttemptActivation())
        assertEquals(7, manager.getAttemptsLeft())
    }

    /**
     * Turns the callback into a plain return. The callback may run on another thread, and
     * CountDownLatch makes result, written before countDown, visible after await. The ten-second
     * limit fails the test instead of hanging it. The callback's third value is ignored.
     */
    private fun verify(key: String): Pair<Boolean, String?> {
        val latch = CountDownLatch(1)
        var result: Pair<Boolean, String?> = false to null
        KeyVerificationApi().verifyKey(key, "device") { success, message, _ ->
            result = success to message
            latch.countDown()
        }
        assertTrue(latch.await(10, TimeUnit.SECONDS))
        return result
    }

    @Test
    fun keyVerificationRefusals() {
        // ABCDE-1234 is ten characters, but the hyphen is outside A-Z and 0-9, so the format check
        // refuses it without a request.
        assertEquals(false to "Неверный формат ключа. Используйте 10 символов (A-Z, 0-9)", verify("ABCDE-1234"))
        assertTrue(server.licenseRequests.isEmpty())
        // A well-formed key reaches the stub, which answers that the key is not found.
        assertEquals(false to "Ошибка сервера: Ключ не найден", verify("ABCDE12345"))

        // Pointing the licence URL at a path the stub does not serve produces the 404 status text.
        System.setProperty("audioplayer.license_url", server.baseUrl + "/missing")
        assertEquals(false to "Ошибка сервера: 404", verify("ABCDE12345"))

        // Starting and then stopping a second server yields a base URL with nothing listening,
        // which produces the network-error message.
        val closed = startStubServer()
        closed.stop()
        System.setProperty("audioplayer.license_url", closed.baseUrl + "/license")
        val (success, message) = verify("ABCDE12345")
        assertFalse(success)
        assertTrue(message!!.startsWith("Ошибка сети"))
    }

    @Test
    fun activeTimersCountdownClosesTheDialogAtZero() {
        // Near midnight, an end time one minute ahead could wrap past 00:00 and land at or before
        // the 00:00 start. At 23:59, for example, it would be 00:00. The test waits out the end of
        // the day first.
        val now = Calendar.getInstance()
        if (now.get(Calendar.HOUR_OF_DAY) == 23 && now.get(Calendar.MINUTE) >= 58) idleFor(3 * 60000)
        // The kids window runs from 00:00 to one minute from now, so a timer is active with little
        // more than a minute left.
        val end = Calendar.getInstance().apply { add(Calendar.MINUTE, 1) }
        app.getSharedPreferences(DialogUtils.PREFS_NAME, Context.MODE_PRIVATE).edit()
            .putBoolean("kids_time_enabled", true)
            .putInt("kids_start_hour", 0).putInt("kids_start_minute", 0)
            .putInt("kids_end_hour", end.get(Calendar.HOUR_OF_DAY)).putInt("kids_end_minute", end.get(Calendar.MINUTE)).apply()
        DialogUtils.showActiveTimersDialog(startMainActivity())
        val dialog = DialogUtils.activeTimersDialog!!
        assertTrue(dialog.isShowing)
        idleFor(1000)
        // The end minute is one ahead and its seconds are dropped, so one second in the remaining
        // time reads 00:00 or 00:01 minutes plus seconds.
        assertTrue(dialogTexts(dialog).any { it.matches(Regex("Осталось: 00:0[01]:\\d\\d")) })
        // After 61 more seconds the countdown has reached zero. The dialog must be dismissed and
        // its static reference cleared.
        idleFor(61000)
        assertFalse(dialog.isShowing)
        assertNull(DialogUtils.activeTimersDialog)
    }
}
