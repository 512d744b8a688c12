package com.example.audioplayer

import android.app.AlarmManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.media.audiofx.Equalizer
import android.view.LayoutInflater
import android.view.View
import android.widget.TimePicker
import androidx.appcompat.app.AlertDialog
import com.example.audioplayer.databinding.*
import com.google.android.material.switchmaterial.SwitchMaterial
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Calendar
import java.util.Optional
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowEqualizer

/** The device's equalizer: 5 bands of -15..15 dB and two presets (the host's part). */
@Implements(Equalizer::class)
class DeviceEqualizer : ShadowEqualizer() {
    override fun getDefaultParameter(parameter: ByteBuffer): Optional<ByteBuffer> {
        val key = parameter.duplicate().order(ByteOrder.nativeOrder())
        val value = ByteBuffer.allocate(32).order(ByteOrder.nativeOrder())
        when (key.getInt(0)) {
            1 -> value.putShort(-1500).putShort(1500)
            3 -> value.putInt(60000 * (key.getInt(4) + 1))
            7 -> value.putShort(2)
            8 -> value.put(listOf("Normal", "Rock")[key.getInt(4)].toByteArray()).put(0)
            else -> return super.getDefaultParameter(parameter)
        }
        return Optional.of(ByteBuffer.wrap(value.array(), 0, value.position()).slice())
    }
}

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        MainActivity.instance = null
    }

    @Test
    @Config(shadows = [DeviceEqualizer::class])
    fun equalizerListsTheDeviceBandsAndLeadsADemoUserToActivation() {
        val screen = Robolectric.buildActivity(EqualizerActivity::class.java).setup()
        val activity = screen.get()
        val bands = activity.findViewById<android.widget.LinearLayout>(R.id.bandsContainer)
        assertEquals(5, bands.childCount)
        assertEquals("60Hz", ((bands.getChildAt(0) as android.view.ViewGroup).getChildAt(2) as android.widget.TextView).text)
        val presets = activity.findViewById<android.widget.AutoCompleteTextView>(R.id.presetSpinner).adapter
        assertEquals(listOf("Normal", "Rock"), (0 until presets.count).map { presets.getItem(it) })
        assertFalse(activity.findViewById<View>(R.id.switchEqualizer).isEnabled)

        activity.findViewById<View>(R.id.btnProInfo).performClick()
        (latestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleFor(100)
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(activity.isFinishing)
        startMainActivity(next)
        assertTrue(latestDialog().findViewById<View>(R.id.etActivationKey).isShown)
        val equalizer = EqualizerActivity::class.java.getDeclaredField("equalizer").apply { isAccessible = true }.get(activity) as Equalizer
        screen.destroy()
        assertThrows(IllegalStateException::class.java) { equalizer.enabled }
    }

    @Test
    fun audioBoostIsLockedForADemoUserAndItsHintOffersPro() {
        val activity = Robolectric.buildActivity(AudioBoostActivity::class.java).setup().get()
        assertFalse(activity.findViewById<View>(R.id.switchBoost).isEnabled)
        assertTrue(activity.findViewById<View>(R.id.sliderBass).getGlobalVisibleRect(android.graphics.Rect()))
        activity.findViewById<View>(R.id.switchHint).performClick()
        val dialog = latestDialog()
        assertTrue(dialogTexts(dialog).contains("PRO версия"))
        assertTrue(dialog.findViewById<View>(R.id.btnActivate).isShown)
        assertFalse(dialog.findViewById<View>(R.id.btnReset).isShown)
    }

    @Test
    fun timersDialogShowsSavedValuesLocksADemoUserAndSaveReschedules() {
        val prefs = app.getSharedPreferences(DialogUtils.PREFS_NAME, Context.MODE_PRIVATE)
        prefs.edit().putBoolean("timer_on_enabled", true).putInt("timer_on_hour", 7).putInt("timer_on_minute", 30)
            .putInt("kids_start_hour", 14).apply()
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        val activity = startMainActivity()
        activity.binding.btnMenu.performClick()
        latestDialog().findViewById<View>(R.id.menuItemTimer).performClick()
        val dialog = latestDialog()
        val timerOn = dialog.findViewById<TimePicker>(R.id.timePickerOn)
        assertEquals(7, timerOn.hour)
        assertEquals(30, timerOn.minute)
        assertEquals(14, dialog.findViewById<TimePicker>(R.id.timePickerKidsStart).hour)
        val switchOn = dialog.findViewById<SwitchMaterial>(R.id.switchTimerOnEnabled)
        assertTrue(switchOn.isChecked)
        assertFalse(switchOn.isEnabled)
        dialog.findViewById<View>(R.id.switchTimerOnHint).performClick()
        assertTrue(dialogTexts().contains("Эта функция доступна только в PRO версии приложения"))

        dialog.findViewById<View>(R.id.btnSave).performClick()
        idleFor(1100)
        assertFalse(dialog.isShowing)
        assertEquals(15, prefs.getInt("kids_end_hour", 0))
        val alarm = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms
            .single { shadowOf(it.operation).savedIntent.action == "com.example.audioplayer.TIMER_ON" }
        val at = Calendar.getInstance().apply { timeInMillis = alarm.triggerAtTime }
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY))
        assertEquals(30, at.get(Calendar.MINUTE))
    }

    @Test
    fun everyLayoutInflatesWithTheAppThemeAndEachBindingFindsItsViews() {
        val inflater = LayoutInflater.from(startMainActivity())
        ActivityMainBinding.inflate(inflater)
        ActivitySplashBinding.inflate(inflater)
        ActivityDownloadBinding.inflate(inflater)
        DialogMenuBinding.inflate(inflater)
        ItemAudioBinding.inflate(inflater)
        ItemPresetBinding.inflate(inflater)
        ActivityAudioBoostBinding.inflate(inflater)
        ActivityEqualizerBinding.inflate(inflater)
        DialogPauseBinding.inflate(inflater)
        DialogProVersionBinding.inflate(inflater)
        DialogTimerBinding.inflate(inflater)
        for (layout in listOf(R.layout.item_audio_file, R.layout.dialog_activation, R.layout.dialog_active_timers, R.layout.dialog_loading)) {
            inflater.inflate(layout, null)
        }
    }
}
