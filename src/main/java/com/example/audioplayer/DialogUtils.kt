/*
 * Holds the app's dialogs together with the background work behind them: the update check and APK
 * install, exact-alarm scheduling for the on/off and kids-time timers, the kids-time countdown
 * dialog, and the HTTP calls for remote control. The shared prefs file named by PREFS_NAME is the
 * common store: saveTimerSettings writes the timer keys, and scheduleTimerAlarms,
 * checkAndScheduleKidsTimeAlarm and showActiveTimersDialog read them back. The usual timer chain
 * is saveTimerSettings, then scheduleTimerAlarms, which calls cancelTimerAlarms, then
 * checkAndScheduleKidsTimeAlarm, with showActiveTimersDialog posted shortly after. Because this is
 * an object, its mutable fields are process-wide: the debounce handler, the toast throttle time,
 * the single countdown dialog and the single remote-status monitor. Network work runs off the main
 * thread, and every UI result is posted back through a main-looper Handler.
 */
package com.example.audioplayer

import android.app.Activity
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.TimePicker
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.example.audioplayer.databinding.DialogMenuBinding
import com.example.audioplayer.databinding.DialogTimerBinding
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.io.File
import java.io.FileOutputStream
import java.util.Calendar
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * A singleton, so each var below is shared by every caller in the process. Starting a new
 * countdown dialog or remote monitor first tears down the previous one stored here.
 */
object DialogUtils {
    // Константы для SharedPreferences
    const val PREFS_NAME = "AudioPlayerPrefs"
    /**
     * Each alarm PendingIntent is identified by its request code together with its action string
     * and receiver class. The schedule and cancel paths must build the same triple, or cancel()
     * will not match the scheduled alarm.
     */
    private const val TIMER_ON_REQUEST_CODE = 1
    private const val TIMER_OFF_REQUEST_CODE = 2
    // The remote-control server; the audioplayer.remote_url setting points it elsewhere.
    private val REMOTE_URL: String get() = System.getProperty("audioplayer.remote_url", "https://remote.example")
    /**
     * This request code is used both when the kids-time end alarm is scheduled and when it is
     * cancelled in cancelTimerAlarms and cancelKidsTimeAlarm.
     */
    private const val KIDS_TIME_END_REQUEST_CODE = 3
    // Переменные для таймера
    internal var countdownTimer: CountDownTimer? = null
    internal var activeTimersDialog: AlertDialog? = null
    const val APP_NAME = "Аудиоконтроль"
    const val APP_VERSION = "1.0"
    val APP_DESCRIPTION = """
        Приложение для воспроизведения аудио с настраиваемыми паузами между треками.
        
        Возможности:
        • Воспроизведение аудиофайлов
        • Настройка пауз между треками
        • Индивидуальные паузы для каждого трека
        • Перемешивание плейлиста
        
        Разработчик: Sunny
        © 2024 Все права защищены
    """.trimIndent()

    /**
     * Lenient parsing lets Gson accept slightly malformed JSON in the update-info response instead
     * of throwing, which would send checkForUpdates into its parse-error branch.
     */
    private val gson: Gson = GsonBuilder()
        .setLenient()
        .create()

    // Случайный четырёхзначный код, создаётся один раз при загрузке
    val code = (1000..9999).random().toString()
    
    // Handler и Runnable для сохранения настроек
    private var saveSettingsHandler: Handler? = null
    /**
     * saveSettingsHandler and this runnable form a debounce pair. Each saveTimerSettings call
     * removes the pending runnable and posts a new one, so only the last call within SAVE_DELAY
     * actually writes.
     */
    private var saveSettingsRunnable: Runnable? = null
    
    // Константы для сохранения
    private const val SAVE_DELAY = 1000L // 1 секунда

    /**
     * This is the minimum gap between two "settings saved" toasts, compared against lastSaveTime.
     * It is not a save delay.
     */
    private const val TIMER_CHANGE_DELAY = 3000L // 3 seconds in milliseconds

    // Переменная для отслеживания времени последней сработки
    private var lastSaveTime = 0L

    // Текст для окна "О программе"
    fun getAboutContent(isProVersion: Boolean, context: Context): String {
        // The text is picked by the isProVersion flag passed in, while the key comes from a fresh
        // ProVersionManager. Both variants embed versionName from PackageManager, and the key line
        // is appended after either block.
        val proVersionManager = ProVersionManager(context)
        val licenseKey = proVersionManager.getLicenseKey()
        
        return buildString {
            append(if (isProVersion) {
                """
                Аудиоконтроль PRO версия

                Программа для воспроизведения аудиофайлов с настраиваемыми паузами между треками.

                Функционал PRO версии:
                • Неограниченное количество аудиофайлов
                • Настраиваемые паузы между аудио
                • Настраиваемые паузы внутри аудио
                • Индивидуальные паузы для каждого аудио
                • Перемешивание списка мудио
                • Эквалайзер с 10-ю полосами частот
                • Сохранение пользовательских пресетов эквалайзера
                • Аудио бустер с настройкой баса и виртуализации
                • Автоматическое сохранение настроек
                • Отключение звука звонков и уведомлений
                • Автоматическое восстановление громкости
                • Поддержка всех популярных аудиоформатов
                • Настройка пауз через диалоговое окно
                • Возможность установки паузы в минутах и секундах
                • Сохранение индивидуальных пауз для каждого аудио
                • Автоматическое применение сохраненных пауз
                • Возможность отключения пауз для отдельных аудио
                • Визуальная индикация аудио с паузами
                • Быстрый доступ к настройкам пауз через контекстное меню
                • Настройка пауз во время проигрывания аудио
                • Возможность изменить паузу для следующего аудио
                • Отображение оставшегося времени паузы
                • Возможность пропустить паузу
                • Настройка паузы для текущего аудио

                Разработчик: Иван Петров
                Специально для Сообщества Меломанов https://club.example

                Версия: ${context.packageManager.getPackageInfo(context.packageName, 0).versionName}
                """.trimIndent()
            } else {
                """
                Аудиоконтроль Demo версия

                Программа для воспроизведения аудиофайлов с настраиваемыми паузами между треками.

                Ограничения Demo версии:
                • Не более 2-х аудиофайлов
                • Максимальная пауза между аудио 15 секунд
                • Отсутствует перемешивание списка
                • Без сохранения списка аудио
                • Без пауз внутри аудио
                • Отсутствует эквалайзер
                • Отсутствует бустер

                Для получения полного функционала необходима PRO версия.

                Разработчик: Иван Петров
                Специально для Сообщества Меломанов https://club.example

                Версия: ${context.packageManager.getPackageInfo(context.packageName, 0).versionName}
                """.trimIndent()
            })
            // The key is printed only when the caller says PRO and a key is stored. A stored key
            // with isProVersion false still shows the "not activated" text.
            append("\n\nВаш ключ: ")
            if (isProVersion && licenseKey != null) {
                append(licenseKey)
            } else {
                append("Не активирована PRO версия")
            }
        }
    }

    // Диалоги
    fun showExitDialog(context: Context, onConfirm: () -> Unit) {
        // onConfirm runs only from the positive button. The negative button has a null listener,
        // so it just closes the dialog.
        MaterialAlertDialogBuilder(context)
            .setTitle("Выход")
            .setMessage("Вы действительно хотите выйти из приложения?")
            .setPositiveButton("Да") { _, _ -> onConfirm() }
            .setNegativeButton("Нет", null)
            .show()
    }

    /**
     * Same shape as showExitDialog: onConfirm runs only on "Да", and nothing happens on "Нет" or
     * when the dialog is cancelled.
     */
    fun showClearListDialog(context: Context, onConfirm: () -> Unit) {
        MaterialAlertDialogBuilder(context)
            .setTitle("Очистка списка")
            .setMessage("Вы действительно хотите очистить список?")
            .setPositiveButton("Да") { _, _ -> onConfirm() }
            .setNegativeButton("Нет", null)
            .show()
    }

    /**
     * Inflates the menu layout, hides the two plain equalizer and boost rows, and routes each
     * remaining row through setupMenuItem with an action object invoked as a no-argument function
     * on click. The dialog instance is not kept here.
     */
    fun showMenuDialog(context: Context, proVersionManager: ProVersionManager) {
        val binding = DialogMenuBinding.inflate(LayoutInflater.from(context))
        
        // Скрываем неактивные элементы
        binding.menuItemEqualizer.visibility = View.GONE
        // The hidden rows have "FromMenu" counterparts that are wired below, so the equalizer and
        // boost entries still appear through those views.
        binding.menuItemAudioBoost.visibility = View.GONE
        
        // Вступить в клуб
        setupMenuItem(
            binding.menuItemClub,
            "Перейти в Клуб",
            false,
            ClubMenuAction(context)
        )

        // Таймеры
        setupMenuItem(
            binding.menuItemTimer,
            "Таймеры",
            false, // Убираем значок PRO
            TimerSettingsMenuAction(context, proVersionManager)
        )
        
        // О программе
        setupMenuItem(
            binding.menuItemAbout,
            "О программе",
            false, // Убираем значок PRO
            AboutMenuAction(context, proVersionManager)
        )
        
        // Обновить
        setupMenuItem(
            binding.menuItemUpdate,
            "Обновить",
            false,
            CheckUpdatesMenuAction(context)
        )
        
        // Скачать аудио
        setupMenuItem(
            binding.menuItemDownload,
            "Скачать аудио",
            false, // Убираем значок PRO
            DownloadMenuAction(context)
        )
        
        // Эквалайзер
        setupMenuItem(
            binding.menuItemEqualizerFromMenu,
            "Эквалайзер",
            false, // Убираем значок PRO
            EqualizerMenuAction(context)
        )
        
        // Аудио бустер
        setupMenuItem(
            binding.menuItemAudioBoostFromMenu,
            "Аудио бустер",
            false, // Убираем значок PRO
            AudioBoostMenuAction(context)
        )
        
        // Сохранить список
        setupMenuItem(
            binding.menuItemSaveList,
            "Сохранить спис.",
            false, // Убираем значок PRO
            SavePlaylistMenuAction(context, proVersionManager)
        )
        
        // Настройка пауз
        setupMenuItem(
            binding.menuItemPauseSettings,
            "Настройка пауз",
            false, // Убираем значок PRO
            PauseSettingsMenuAction(context, proVersionManager)
        )
        
        // Активация
        setupMenuItem(
            binding.menuItemKey,
            "Активация",
            false,
            ProActivationMenuAction(proVersionManager, context)
        )
        
        // Выход
        setupMenuItem(
            binding.menuItemExit,
            "Выход",
            false,
            ExitMenuAction(context)
        )
        
        // Пункт меню для пульта
        setupMenuItem(
            binding.menuItemRemote,
            "Удаленное упр.",
            false, // Убираем значок PRO
            RemoteControlMenuAction(context)
        )
        
        // Показываем диалог
        MaterialAlertDialogBuilder(context)
            .setView(binding.root)
            .setBackground(ContextCompat.getDrawable(context, R.drawable.dialog_background))
            .show()
    }

    /**
     * Maps the row's container id to the id of its title TextView. For an id outside this list the
     * title is left untouched, but the click listener is still attached. Every call in
     * showMenuDialog passes isPro false, so titles keep their plain text and the text_primary
     * color.
     */
    private fun setupMenuItem(itemView: View, title: String, isPro: Boolean, onClick: () -> Unit) {
        when (itemView.id) {
            R.id.menuItemEqualizer -> itemView.findViewById<TextView>(R.id.tvMenuItemTitleEqualizer)
            R.id.menuItemAudioBoost -> itemView.findViewById<TextView>(R.id.tvMenuItemTitleAudioBoost)
            R.id.menuItemAbout -> itemView.findViewById<TextView>(R.id.tvMenuItemTitleAbout)
            R.id.menuItemClub -> itemView.findViewById<TextView>(R.id.tvMenuItemTitleClub)
            R.id.menuItemUpdate -> itemView.findViewById<TextView>(R.id.tvMenuItemTitleUpdate)
            R.id.menuItemKey -> itemView.findViewById<TextView>(R.id.tvMenuItemTitleKey)
            R.id.menuItemExit -> itemView.findViewById<TextView>(R.id.tvMenuItemTitleExit)
            R.id.menuItemTimer -> itemView.findViewById<TextView>(R.id.tvMenuItemTitleTimer)
            R.id.menuItemDownload -> itemView.findViewById<TextView>(R.id.tvMenuItemTitleDownload)
            R.id.menuItemRemote -> itemView.findViewById<TextView>(R.id.tvMenuItemTitleRemote)
            R.id.menuItemEqualizerFromMenu -> itemView.findViewById<TextView>(R.id.tvMenuItemTitleEqualizerFromMenu)
            R.id.menuItemPauseSettings -> itemView.findViewById<TextView>(R.id.tvMenuItemTitlePauseSettings)
            R.id.menuItemAudioBoostFromMenu -> itemView.findViewById<TextView>(R.id.tvMenuItemTitleAudioBoostFromMenu)
            R.id.menuItemSaveList -> itemView.findViewById<TextView>(R.id.tvMenuItemTitleSaveList)
            else -> null
        }?.apply {
            // For example, title "Таймеры" with isPro true becomes "Таймеры (PRO)" drawn in white.
            // With false it stays "Таймеры" in text_primary.
            text = if (isPro) "$title (PRO)" else title
            setTextColor(if (isPro) Color.WHITE else ContextCompat.getColor(itemView.context, R.color.text_primary))
        }
        
        // The click is set on the whole row container, not on the title, so the full row is
        // tappable.
        itemView.setOnClickListener { onClick() }
    }

    /**
     * Builds the shared about text, then appends a note only when PRO is active and the stored key
     * equals the hardcoded test key. Any other key, or no key, leaves the text unchanged.
     */
    fun showAboutDialog(context: Context, proVersionManager: ProVersionManager) {
        val content = getAboutContent(proVersionManager.isProVersion(), context)
        // Если PRO и тестовый ключ, добавляем пометку
        val testKey = "9999999999"
        val licenseKey = proVersionManager.getLicenseKey()
        val finalContent = if (proVersionManager.isProVersion() && licenseKey == testKey) {
            "$content\n(временный тестовый ключ)"
        } else {
            content
        }
        MaterialAlertDialogBuilder(context)
            .setTitle("О программе")
            .setMessage(finalContent)
            .setPositiveButton("OK", null)
            .show()
    }

    /**
     * The dialog is created from a layout resource and shown before its views are looked up,
     * because the AlertDialog only installs its content view during show(). Until then
     * findViewById would return nothing.
     */
    fun showActivationDialog(activity: Activity, proVersionManager: ProVersionManager, activationManager: ActivationManager, coroutineScope: CoroutineScope, onSuccess: () -> Unit) {
        val context = activity
        val dialog = MaterialAlertDialogBuilder(context, R.style.MaterialAlertDialog_Rounded)
            .setView(R.layout.dialog_activation)
            .setCancelable(true)
            .create()
        // Set dialog width to MATCH_PARENT
        dialog.window?.attributes?.width = WindowManager.LayoutParams.MATCH_PARENT
        dialog.window?.attributes?.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.show()
        val dialogView = dialog.findViewById<LinearLayout>(R.id.dialog_root)
        val etActivationKey = dialogView?.findViewById<EditText>(R.id.etActivationKey)
        val btnActivate = dialogView?.findViewById<MaterialButton>(R.id.btnActivate)
        val btnLater = dialogView?.findViewById<MaterialButton>(R.id.btnLater)
        val tvAttemptsLeft = dialogView?.findViewById<TextView>(R.id.tvAttemptsLeft)
        // If any expected view is absent, the dialog is dismissed and a toast is shown rather than
        // leaving an empty or half-working dialog on screen.
        if (dialogView == null || etActivationKey == null || btnActivate == null || btnLater == null || tvAttemptsLeft == null) {
            dialog.dismiss()
            showMessage(context, "Ошибка отображения диалога")
            return
        }
        // The attempts label is filled once here and refreshed by activateKey after each attempt
        // that reaches the server.
        tvAttemptsLeft.text = "Осталось попыток: ${activationManager.getAttemptsLeft()}"
        btnActivate.setOnClickListener {
            // Only emptiness and a length of exactly 10 characters are tested here. A 10-character
            // input such as "1234567890" goes on to activateKey.
            val code = etActivationKey.text?.toString() ?: ""
            if (code.isEmpty()) {
                showMessage(activity, "Введите ключ активации")
                return@setOnClickListener
            }
            if (code.length != 10) {
                showMessage(activity, "Ключ должен состоять из 10 цифр")
                return@setOnClickListener
            }
            // The suspend call runs in the caller's scope, so if that scope is cancelled (for
            // example with the activity's lifecycle) the attempt is cancelled too.
            coroutineScope.launch {
                activateKey(proVersionManager, code, activationManager, activity, onSuccess, dialog, tvAttemptsLeft)
            }
        }
        // "Later" only closes the dialog and shows a toast. The PRO state is not changed.
        btnLater.setOnClickListener {
            dialog.dismiss()
            showMessage(activity, "Демо версия запущена")
        }
    }

    /**
     * The steps run in a fixed order: a blocked state shows the remaining block time and stops;
     * otherwise the key is checked, the attempt is recorded with its result, and the label is
     * refreshed. Success dismisses the dialog before calling onSuccess.
     */
    private suspend fun activateKey(
        proVersionManager: ProVersionManager,
        code: String,
        activationManager: ActivationManager,
        activity: Activity,
        onSuccess: () -> Unit,
        dialog: AlertDialog,
        tvAttemptsLeft: TextView
    ) {
        if (!activationManager.canAttemptActivation()) {
            showMessage(activity, activationManager.formatBlockTimeRemaining())
            return
        }
        try {
            val isActivated = activationManager.activateProVersion(code)
            // The attempt is recorded only after activateProVersion returns. A NoInternetException
            // skips this line, so a failed connection does not use up an attempt.
            activationManager.recordAttempt(isActivated)
            tvAttemptsLeft.text = "Осталось попыток: ${activationManager.getAttemptsLeft()}"
            if (isActivated) {
                dialog.dismiss()
                showMessage(activity, "PRO версия активирована")
                onSuccess()
            } else {
                showMessage(activity, "Неверный ключ активации")
            }
        } catch (e: ProVersionManager.NoInternetException) {
            showMessage(activity, "Нет подключения к интернету. Проверьте соединение и попробуйте снова")
        }
    }

    // Метод для проверки обновлений
    internal fun checkForUpdates(context: Context) {
        // OkHttp's execute() blocks, so the request runs on a plain Thread. Every outcome ends in
        // a dialog or toast posted to the main looper: an update offer, "latest version", a parse
        // error, a null body, an HTTP error or a network error.
        val client = OkHttpClient()
        val request = Request.Builder()
            .url(System.getProperty("audioplayer.updates_url", "https://updates.example") + "/server/audioplayer/update_info.json")
            .build()

        Thread {
            try {
                val response = client.newCall(request).execute()
                if (response.isSuccessful) {
                    // string() reads the whole body and closes it, so this success branch needs no
                    // explicit close.
                    val jsonString = response.body?.string()
                    Log.d("UpdateCheck", "Received JSON: $jsonString")
                    
                    if (jsonString != null) {
                        try {
                            // Проверяем и очищаем JSON перед парсингом
                            val cleanJson = jsonString.trim()
                                .replace("^\uFEFF", "") // Удаляем BOM если есть
                            Log.d("UpdateCheck", "Cleaned JSON: $cleanJson")
                            
                            // The parsed object must carry versionCode and apkUrl, which are used
                            // below. Missing or invalid JSON lands in the catch block as an error
                            // toast.
                            val updateInfo = gson.fromJson(cleanJson, MainActivity.UpdateInfo::class.java)
                            Log.d("UpdateCheck", "Parsed update info: $updateInfo")
                            
                            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                            // longVersionCode exists only from API 28 (P). Older devices use the
                            // deprecated int versionCode widened to Long, so the comparison below
                            // is always Long against Long.
                            val currentVersionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                packageInfo.longVersionCode
                            } else {
                                @Suppress("DEPRECATION")
                                packageInfo.versionCode.toLong()
                            }
                            Log.d("UpdateCheck", "Current version: $currentVersionCode, ${packageInfo.versionName}")
                            
                            // Only a strictly higher server code offers an update. For example,
                            // server 12 against installed 11 shows the dialog, while 11 against 11
                            // shows "latest version".
                            if (updateInfo.versionCode > currentVersionCode) {
                                Log.d("UpdateCheck", "Update available")
                                // Dialogs must be built on the main thread, so they are posted
                                // from the worker thread through a main-looper Handler.
                                Handler(Looper.getMainLooper()).post {
                                    MaterialAlertDialogBuilder(context)
                                        .setTitle("Доступно обновление")
                                        .setMessage("Доступна новая версия приложения Аудиоконтроль. Хотите обновиться?")
                                        .setPositiveButton("Обновить") { _, _ ->
                                            downloadAndInstallApk(context, updateInfo.apkUrl)
                                        }
                                        .setNegativeButton("Позже", null)
                                        .show()
                                }
                            } else {
                                Log.d("UpdateCheck", "No update needed")
                                Handler(Looper.getMainLooper()).post {
                                    MaterialAlertDialogBuilder(context)
                                        .setTitle("Обновление")
                                        .setMessage("У вас установлена последняя версия приложения")
                                        .setPositiveButton("OK", null)
                                        .show()
                                }
                            }
                        } catch (e: Exception) {
                            Log.e("UpdateCheck", "Error parsing JSON: ${e.message}", e)
                            Log.e("UpdateCheck", "JSON content: $jsonString")
                            e.printStackTrace()
                            Handler(Looper.getMainLooper()).post {
                                showMessage(context, "Ошибка проверки обновлений: ${e.message}")
                            }
                        }
                    } else {
                        Log.e("UpdateCheck", "Response body is null")
                        Handler(Looper.getMainLooper()).post {
                            showMessage(context, "Ошибка проверки обновлений")
                        }
                    }
                } else {
                    Log.e("UpdateCheck", "Server error: ${response.code}")
                    // On a non-success status the body is never read, so the response is closed
                    // explicitly to release the connection.
                    response.close()
                    Handler(Looper.getMainLooper()).post {
                        showMessage(context, "Сервер временно недоступен")
                    }
                }
            } catch (e: Exception) {
                Log.e("UpdateCheck", "Network error: ${e.message}", e)
                e.printStackTrace()
                Handler(Looper.getMainLooper()).post {
                    showMessage(context, "Ошибка проверки обновлений: ${e.message}")
                }
            }
        }.start()
    }

    /**
     * Downloads into a fixed file in the app's external files directory, overwriting any earlier
     * download. The APK is handed to the installer only after isSignedLikeInstalledApp accepts it.
     * All of this runs on a background thread.
     */
    private fun downloadAndInstallApk(context: Context, apkUrl: String) {
        val apkFile = File(context.getExternalFilesDir(null), "app_update.apk")
        val client = OkHttpClient()
        val request = Request.Builder().url(apkUrl).build()

        Thread {
            try {
                val response = client.newCall(request).execute()
                if (response.isSuccessful) {
                    // use() closes both streams even if copyTo throws. The outer catch then
                    // reports "Ошибка при установке обновления".
                    response.body?.byteStream()?.use { inputStream ->
                        FileOutputStream(apkFile).use { outputStream -> inputStream.copyTo(outputStream) }
                    }

                    // A package-name or signer mismatch deletes the downloaded file and shows the
                    // same toast as an HTTP failure.
                    if (!isSignedLikeInstalledApp(context, apkFile)) {
                        apkFile.delete()
                        Handler(Looper.getMainLooper()).post {
                            showMessage(context, "Ошибка загрузки обновления")
                        }
                        return@Thread
                    }

                    // The file is exposed through FileProvider with the authority packageName +
                    // ".fileprovider", which has to match a provider declared in the manifest. The
                    // read-grant flag lets the installer open the URI.
                    val intent = Intent(Intent.ACTION_VIEW).apply {
                        val uri = FileProvider.getUriForFile(
                            context,
                            "${context.packageName}.fileprovider",
                            apkFile
                        )
                        setDataAndType(uri, "application/vnd.android.package-archive")
                        // FLAG_ACTIVITY_NEW_TASK is needed because the context passed in may not
                        // be an Activity, and startActivity is called from the worker thread.
                        flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK
                    }
                    context.startActivity(intent)
                } else {
                    Handler(Looper.getMainLooper()).post {
                        showMessage(context, "Ошибка загрузки обновления")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Handler(Looper.getMainLooper()).post {
                    showMessage(context, "Ошибка при установке обновления")
                }
            }
        }.start()
    }

    // Проверяет, что загруженный APK относится к этому приложению и подписан тем же ключом
    private fun isSignedLikeInstalledApp(context: Context, apkFile: File): Boolean {
        // Accepts the archive only when its package name equals this app's, its signer list is
        // non-empty, and its set of signers equals the installed app's set. Any exception, such as
        // an unreadable file, yields false.
        return try {
            val pm = context.packageManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // From API 28 signing certificates are read through SigningInfo.
                // apkContentsSigners lists the signers of the APK contents. Before API 28 the
                // deprecated signatures array is used instead.
                val archive = pm.getPackageArchiveInfo(apkFile.absolutePath, PackageManager.GET_SIGNING_CERTIFICATES)
                    ?: return false
                if (archive.packageName != context.packageName) return false
                val archiveSigners = archive.signingInfo?.apkContentsSigners ?: return false
                val installed = pm.getPackageInfo(context.packageName, PackageManager.GET_SIGNING_CERTIFICATES)
                val installedSigners = installed.signingInfo?.apkContentsSigners ?: return false
                // The lists are compared as sets, so order and duplicates do not matter. For
                // example, {A} against {A} passes, {A, B} against {A} fails, and an empty archive
                // list fails even when the installed list is empty too.
                archiveSigners.isNotEmpty() && archiveSigners.toSet() == installedSigners.toSet()
            } else {
                @Suppress("DEPRECATION")
                val archive = pm.getPackageArchiveInfo(apkFile.absolutePath, PackageManager.GET_SIGNATURES)
                    ?: return false
                if (archive.packageName != context.packageName) return false
                @Suppress("DEPRECATION")
                val archiveSigners = archive.signatures ?: return false
                @Suppress("DEPRECATION")
                val installedSigners = pm.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES).signatures
                    ?: return false
                // This is the same set rule as the API 28+ branch, applied to the deprecated
                // signatures arrays.
                archiveSigners.isNotEmpty() && archiveSigners.toSet() == installedSigners.toSet()
            }
        } catch (e: Exception) {
            Log.e("UpdateCheck", "Error reading APK signature: ${e.message}", e)
            false
        }
    }

    /**
     * Toasts need a thread with a Looper, so callers on worker threads post to the main looper
     * before calling this.
     */
    internal fun showMessage(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * "Активировать" opens the activation dialog only when the context is an Activity; for other
     * contexts the button just closes this dialog. The activity is then cast to LifecycleOwner to
     * get its lifecycleScope, so it must implement that interface.
     */
    internal fun showProVersionDialog(context: Context) {
        MaterialAlertDialogBuilder(context)
            .setTitle("PRO версия")
            .setMessage("Эта функция доступна только в PRO версии приложения")
            .setPositiveButton("Активировать") { _, _ ->
                // Open activation dialog
                if (context is Activity) {
                    // Fresh managers are built for each activation, and
                    // ProVersionDialogEmptyAction is passed as the onSuccess callback.
                    val proVersionManager = ProVersionManager(context)
                    val activationManager = ActivationManager(context)
                    showActivationDialog(
                        context,
                        proVersionManager,
                        activationManager,
                        (context as LifecycleOwner).lifecycleScope,
                        ProVersionDialogEmptyAction
                    )
                }
            }
            .setNegativeButton("Позже", null)
            .show()
    }

    // Планирование таймеров
    fun scheduleTimerAlarms(context: Context) {
        // Reads the three enable flags and cancels all existing alarms. It then schedules one
        // exact alarm for each enabled on/off timer, shows a summary toast, and delegates the
        // kids-time alarm to checkAndScheduleKidsTimeAlarm. On API 33+ without exact-alarm
        // permission it only shows a toast and returns, scheduling nothing.
        Log.d("DialogUtils", "scheduleTimerAlarms called")
        
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!alarmManager.canScheduleExactAlarms()) {
                Log.e("DialogUtils", "Cannot schedule exact alarms - permission denied")
                showMessage(context, "Для работы таймера необходимо разрешение на точные будильники")
                return
            }
        }
        
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val isTimerOnEnabled = prefs.getBoolean("timer_on_enabled", false)
        val isTimerOffEnabled = prefs.getBoolean("timer_off_enabled", false)
        val isKidsTimeEnabled = prefs.getBoolean("kids_time_enabled", false)
        
        // Если все таймеры отключены, отменяем все существующие будильники
        if (!isTimerOnEnabled && !isTimerOffEnabled && !isKidsTimeEnabled) {
            Log.d("DialogUtils", "All timers are disabled, cancelling timers")
            // When everything is off, cancelling is the only action. This clears alarms left over
            // from a time when some timer was enabled.
            cancelTimerAlarms(context)
            showMessage(context, "Таймеры отключены")
            return
        }
        
        // Отменяем существующие таймеры
        cancelTimerAlarms(context)
        
        // Планируем таймер включения
        if (isTimerOnEnabled) {
            val hour = prefs.getInt("timer_on_hour", 7)
            val minute = prefs.getInt("timer_on_minute", 0)
            
            // Picks the next occurrence of hour:minute. For example, at 08:30 with a stored 07:00,
            // today's 07:00 is already past, so one day is added and the alarm fires tomorrow at
            // 07:00. At 06:00 it fires today.
            val onCalendar = Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, hour)
                set(Calendar.MINUTE, minute)
                set(Calendar.SECOND, 0)
                
                // Если время уже прошло сегодня, устанавливаем на завтра
                if (timeInMillis < System.currentTimeMillis()) {
                    add(Calendar.DAY_OF_YEAR, 1)
                }
            }
            
            // The action string tells the receiver which timer fired. Together with
            // TIMER_ON_REQUEST_CODE it must match the intent rebuilt in cancelTimerAlarms.
            val onIntent = Intent(context, TimerReceiver::class.java).apply {
                action = "com.example.audioplayer.TIMER_ON"
            }
            // From API 31 (S) a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is
            // added there. FLAG_UPDATE_CURRENT reuses an existing matching PendingIntent and
            // updates its extras.
            val onPendingIntent = PendingIntent.getBroadcast(
                context, 
                TIMER_ON_REQUEST_CODE, 
                onIntent,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                } else {
                    PendingIntent.FLAG_UPDATE_CURRENT
                }
            )
            
            try {
                // This is a one-shot RTC_WAKEUP alarm that may fire during Doze. Each call of this
                // method schedules only the next occurrence.
                alarmManager.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    onCalendar.timeInMillis,
                    onPendingIntent
                )
                Log.d("DialogUtils", String.format("Timer ON scheduled for %02d:%02d", hour, minute))
            } catch (e: Exception) {
                Log.e("DialogUtils", "Error setting timer ON alarm", e)
            }
        }
        
        // Планируем таймер выключения
        if (isTimerOffEnabled) {
            // The defaults are 23:00 for the off timer and 07:00 for the on timer. They are used
            // when the prefs hold no value, and the same defaults are repeated in the summary
            // below.
            val hour = prefs.getInt("timer_off_hour", 23)
            val minute = prefs.getInt("timer_off_minute", 0)
            
            // The rollover is the same as for the on timer. For example, at 23:30 with a stored
            // 23:00, the alarm is set for tomorrow at 23:00.
            val offCalendar = Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, hour)
                set(Calendar.MINUTE, minute)
                set(Calendar.SECOND, 0)
                
                // Если время уже прошло сегодня, устанавливаем на завтра
                if (timeInMillis < System.currentTimeMillis()) {
                    add(Calendar.DAY_OF_YEAR, 1)
                }
            }
            
            val offIntent = Intent(context, TimerReceiver::class.java).apply {
                action = "com.example.audioplayer.TIMER_OFF"
            }
            val offPendingIntent = PendingIntent.getBroadcast(
                context, 
                TIMER_OFF_REQUEST_CODE, 
                offIntent,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                } else {
                    PendingIntent.FLAG_UPDATE_CURRENT
                }
            )
            
            try {
                alarmManager.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    offCalendar.timeInMillis,
                    offPendingIntent
                )
                Log.d("DialogUtils", String.format("Timer OFF scheduled for %02d:%02d", hour, minute))
            } catch (e: Exception) {
                Log.e("DialogUtils", "Error setting timer OFF alarm", e)
            }
        }
        
        // Показываем сообщение о времени
        val timerMessages = mutableListOf<String>()
        if (isTimerOnEnabled) {
            val onHour = prefs.getInt("timer_on_hour", 7)
            val onMinute = prefs.getInt("timer_on_minute", 0)
            timerMessages.add("включение: ${String.format("%02d:%02d", onHour, onMinute)}")
        }
        if (isTimerOffEnabled) {
            val offHour = prefs.getInt("timer_off_hour", 23)
            val offMinute = prefs.getInt("timer_off_minute", 0)
            timerMessages.add("выключение: ${String.format("%02d:%02d", offHour, offMinute)}")
        }
        if (isKidsTimeEnabled) {
            val startHour = prefs.getInt("kids_start_hour", 13)
            val startMinute = prefs.getInt("kids_start_minute", 0)
            val endHour = prefs.getInt("kids_end_hour", 15)
            val endMinute = prefs.getInt("kids_end_minute", 0)
            timerMessages.add("детское время: ${String.format("%02d:%02d", startHour, startMinute)} - ${String.format("%02d:%02d", endHour, endMinute)}")
        }
        if (timerMessages.isNotEmpty()) {
            showMessage(context, "Таймеры активны: ${timerMessages.joinToString(", ")}")
            if (context is Activity) {
                // The active-timers dialog needs an Activity window, so it is posted 1500 ms later
                // and only when the context is an Activity. This lets the summary toast appear
                // first.
                Handler(Looper.getMainLooper()).postDelayed({ showActiveTimersDialog(context) }, 1500)
            }
        }
        
        // Проверяем и планируем тайм-аут "детское время" отдельно
        if (isKidsTimeEnabled) {
            // The kids-time alarm has its own conditions (the playback flag and an end time not
            // yet passed), so it is handled separately rather than inline above.
            checkAndScheduleKidsTimeAlarm(context)
        }
    }

    // Отмена таймеров
    private fun cancelTimerAlarms(context: Context) {
        // Rebuilds each PendingIntent with the same receiver, action, request code and flags used
        // when scheduling. AlarmManager.cancel matches on intent identity (action and component)
        // plus the request code, not on extras.
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        
        // Отмена таймера включения
        val onIntent = Intent(context, TimerReceiver::class.java).apply {
            action = "com.example.audioplayer.TIMER_ON"
        }
        val onPendingIntent = PendingIntent.getBroadcast(
            context, 
            TIMER_ON_REQUEST_CODE, 
            onIntent,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            } else {
                PendingIntent.FLAG_UPDATE_CURRENT
            }
        )
        
        // getBroadcast with FLAG_UPDATE_CURRENT returns a PendingIntent even if none was
        // scheduled, so cancelling an alarm that was never set does nothing and does not throw.
        alarmManager.cancel(onPendingIntent)
        
        // Отмена таймера выключения
        val offIntent = Intent(context, TimerReceiver::class.java).apply {
            action = "com.example.audioplayer.TIMER_OFF"
        }
        val offPendingIntent = PendingIntent.getBroadcast(
            context, 
            TIMER_OFF_REQUEST_CODE, 
            offIntent,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            } else {
                PendingIntent.FLAG_UPDATE_CURRENT
            }
        )
        
        alarmManager.cancel(offPendingIntent)
        
        // Отмена таймера детского времени
        val kidsIntent = Intent(context, KidsTimeReceiver::class.java).apply {
            action = "com.example.audioplayer.KIDS_TIME_END"
        }
        val kidsPendingIntent = PendingIntent.getBroadcast(
            context, 
            KIDS_TIME_END_REQUEST_CODE,
            kidsIntent,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            } else {
                PendingIntent.FLAG_UPDATE_CURRENT
            }
        )
        
        // The kids-time end alarm is cancelled here too, so scheduleTimerAlarms clears all three
        // alarms before any rescheduling.
        alarmManager.cancel(kidsPendingIntent)
        
        Log.d("DialogUtils", "All timers and alarms cancelled")
    }

    // Function to update TimePicker appearance based on enabled state
    internal fun updateTimePickerAlpha(timePicker: TimePicker, isEnabled: Boolean) {
        // A disabled picker is drawn at 0.4 alpha over the disabled background and stops taking
        // touches and focus. Enabling restores full alpha and clears that background.
        timePicker.alpha = if (isEnabled) 1.0f else 0.4f
        
        if (!isEnabled) {
            timePicker.setBackgroundResource(R.drawable.disabled_time_picker_background)
            timePicker.isEnabled = false
            timePicker.isClickable = false
            timePicker.isFocusable = false
        } else {
            timePicker.background = null // Remove disabled background
            timePicker.isEnabled = true
            timePicker.isClickable = true
            timePicker.isFocusable = true
        }
    }

    // Function to save settings with delay
    internal fun saveTimerSettings(context: Context, timerBinding: DialogTimerBinding, showMessage: Boolean = false) {
        // Cancel previous save task
        if (saveSettingsRunnable != null && saveSettingsHandler != null) {
            // This debounce removes the pending save so repeated changes within SAVE_DELAY
            // collapse into one write. For example, three picker moves 300 ms apart produce a
            // single save 1000 ms after the last move.
            saveSettingsHandler?.removeCallbacks(saveSettingsRunnable!!)
        }
        
        // Create Handler if needed
        if (saveSettingsHandler == null) {
            // The handler is created lazily on the main looper, so the runnable runs on the main
            // thread, where the picker and switch views are read.
            saveSettingsHandler = Handler(Looper.getMainLooper())
        }
        
        // Create new save task
        saveSettingsRunnable = Runnable {
            // Save settings
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().apply {
                // Save timer enabled state
                putBoolean("timer_on_enabled", timerBinding.switchTimerOnEnabled.isChecked)
                // The binding is read when the runnable fires, not when saveTimerSettings was
                // called, so the saved values are the dialog's state at the end of the debounce
                // window.
                putBoolean("timer_off_enabled", timerBinding.switchTimerOffEnabled.isChecked)
                
                // Save time values
                putInt("timer_on_hour", timerBinding.timePickerOn.hour)
                putInt("timer_on_minute", timerBinding.timePickerOn.minute)
                putInt("timer_off_hour", timerBinding.timePickerOff.hour)
                putInt("timer_off_minute", timerBinding.timePickerOff.minute)
                
                // Save kids time settings
                putBoolean("kids_time_enabled", timerBinding.switchKidsTimeEnabled.isChecked)
                // The kids-time window is saved as separate hour and minute keys.
                // showActiveTimersDialog and checkAndScheduleKidsTimeAlarm read them back with
                // defaults of 13:00 and 15:00.
                putInt("kids_start_hour", timerBinding.timePickerKidsStart.hour)
                putInt("kids_start_minute", timerBinding.timePickerKidsStart.minute)
                putInt("kids_end_hour", timerBinding.timePickerKidsEnd.hour)
                putInt("kids_end_minute", timerBinding.timePickerKidsEnd.minute)
            }.apply()
            
            // Re-schedule timers
            scheduleTimerAlarms(context)
            
            // Show notification if requested and not too soon after last save
            if (showMessage) {
                // The toast is throttled by wall-clock time. lastSaveTime starts at 0, so the
                // first save always shows it. For saves at t=10 s and t=12 s, the second is
                // skipped because 2000 ms is not more than 3000 ms.
                val currentTime = System.currentTimeMillis()
                val timeSinceLastSave = currentTime - lastSaveTime
                
                // Only show message if it's been more than 3 seconds since last save
                if (timeSinceLastSave > TIMER_CHANGE_DELAY) {
                    DialogUtils.showMessage(context, "Настройки сохранены")
                    lastSaveTime = currentTime
                }
            }
        }
        
        // Schedule execution after delay
        saveSettingsHandler?.postDelayed(saveSettingsRunnable!!, SAVE_DELAY)
    }

    // Планирует будильник окончания детского времени, если воспроизведение было приостановлено
    fun checkAndScheduleKidsTimeAlarm(context: Context) {
        // Schedules the end-of-kids-time alarm only when kids time is enabled,
        // was_playing_before_kids_time is set, exact alarms are allowed, and today's end time is
        // still ahead. Errors while scheduling are logged and swallowed.
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        
        if (!prefs.getBoolean("kids_time_enabled", false)) {
            Log.d("KidsTimeAlarm", "Kids time is disabled, no alarm needed")
            return
        }
        
        // Если не активировано воспроизведение перед началом детского времени, то не нужно ставить будильник
        val wasPlayingBeforeKidsTime = prefs.getBoolean("was_playing_before_kids_time", false)
        // Without the flag there is no paused playback to resume, so no end alarm is set.
        if (!wasPlayingBeforeKidsTime) {
            Log.d("KidsTimeAlarm", "No playback before kids time, no alarm needed")
            return
        }
        
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!alarmManager.canScheduleExactAlarms()) {
                Log.e("KidsTimeAlarm", "Cannot schedule exact alarms - permission denied")
                showMessage(context, "Для работы таймера детского времени необходимо разрешение на точные будильники")
                return
            }
        }
        
        try {
            // The existing alarm is cancelled first, so repeated calls leave at most one kids-time
            // end alarm.
            cancelKidsTimeAlarm(context)
            
            val currentCalendar = Calendar.getInstance()
            val currentHour = currentCalendar.get(Calendar.HOUR_OF_DAY)
            val currentMinute = currentCalendar.get(Calendar.MINUTE)

            val endHour = prefs.getInt("kids_end_hour", 15)
            val endMinute = prefs.getInt("kids_end_minute", 0)
            val endTimeCalendar = Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, endHour)
                set(Calendar.MINUTE, endMinute)
                set(Calendar.SECOND, 0)
            }
            
            // Если мы еще не дошли до времени окончания
            if (currentHour < endHour || (currentHour == endHour && currentMinute < endMinute)) {
                val intent = Intent(context, KidsTimeReceiver::class.java).apply {
                    action = "com.example.audioplayer.KIDS_TIME_END"
                }
                val pendingIntent = PendingIntent.getBroadcast(
                    context, 
                    KIDS_TIME_END_REQUEST_CODE,
                    intent,
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    } else {
                        PendingIntent.FLAG_UPDATE_CURRENT
                    }
                )
                
                alarmManager.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    endTimeCalendar.timeInMillis,
                    pendingIntent
                )
                
                // Calculate minutes until end for debug logging
                val minutesUntilEnd = (endTimeCalendar.timeInMillis - System.currentTimeMillis()) / 1000 / 60
                // Integer division truncates. With 49.5 minutes left, the log shows 49.
                Log.d("KidsTimeAlarm", String.format("Scheduled kids time end alarm for %02d:%02d (in %d minutes)", 
                    endHour, endMinute, minutesUntilEnd))
                
                val endTimeStr = String.format("%02d:%02d", endHour, endMinute)
                showMessage(context, "Детское время! Воспроизведение возобновится в $endTimeStr")
            } else {
                Log.d("KidsTimeAlarm", "End time already passed for today")
            }
        } catch (e: Exception) {
            Log.e("KidsTimeAlarm", "Error scheduling kids time alarm", e)
        }
    }

    /**
     * Uses the same receiver, action and request code as the scheduling code, so this cancels the
     * alarm that checkAndScheduleKidsTimeAlarm set. Failures are only logged.
     */
    private fun cancelKidsTimeAlarm(context: Context) {
        try {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val intent = Intent(context, KidsTimeReceiver::class.java).apply {
                action = "com.example.audioplayer.KIDS_TIME_END"
            }
            val pendingIntent = PendingIntent.getBroadcast(
                context, 
                KIDS_TIME_END_REQUEST_CODE,
                intent,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                } else {
                    PendingIntent.FLAG_UPDATE_CURRENT
                }
            )
            
            alarmManager.cancel(pendingIntent)
            Log.d("KidsTimeAlarm", "Cancelled existing kids time alarm")
        } catch (e: Exception) {
            Log.e("KidsTimeAlarm", "Error cancelling kids time alarm", e)
        }
    }

    // Диалог активных таймеров
    fun showActiveTimersDialog(context: Context) {
        // Tears down any previous countdown dialog, then shows a non-cancelable dialog only when
        // the current minute lies inside the kids-time window. A countdown to the window's end is
        // inserted into the layout. Any exception while building the dialog, such as a missing
        // view in the layout, is caught and logged, so no dialog appears.
        try {
            // --- Cleanup existing dialog and timer ---
            countdownTimer?.cancel()
            countdownTimer = null
            activeTimersDialog?.dismiss()
            activeTimersDialog = null
            // --- End Cleanup ---

            val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            val isKidsTimeEnabled = prefs.getBoolean("kids_time_enabled", false)

            if (!isKidsTimeEnabled) {
                Log.d("DialogUtils", "Детское время не активировано, диалог не показывается")
                return
            }

            // Получаем время детского времени
            val kidsStartHour = prefs.getInt("kids_start_hour", 13)
            val kidsStartMinute = prefs.getInt("kids_start_minute", 0)
            val kidsEndHour = prefs.getInt("kids_end_hour", 15)
            val kidsEndMinute = prefs.getInt("kids_end_minute", 0)
            
            val currentCalendar = Calendar.getInstance()
            val currentHour = currentCalendar.get(Calendar.HOUR_OF_DAY)
            val currentMinute = currentCalendar.get(Calendar.MINUTE)
            
            // Times become minutes since midnight for comparison. For example, 14:10 is 850, start
            // 13:00 is 780 and end 15:00 is 900, so 780 <= 850 <= 900 means kids time is active.
            val currentTotalMinutes = currentHour * 60 + currentMinute
            val startTotalMinutes = kidsStartHour * 60 + kidsStartMinute
            val endTotalMinutes = kidsEndHour * 60 + kidsEndMinute
            
            // Both bounds are inclusive. If the stored start is later than the end, no minute
            // satisfies both bounds, so the window is never active.
            var isCurrentlyInKidsTime = startTotalMinutes <= currentTotalMinutes && currentTotalMinutes <= endTotalMinutes
            
            if (isCurrentlyInKidsTime) {
                Log.d("DialogUtils", "Детское время активно прямо сейчас")
            } else {
                val timeStr = String.format("Сейчас не детское время (%02d:%02d вне интервала %02d:%02d-%02d:%02d)", 
                    currentHour, currentMinute, kidsStartHour, kidsStartMinute, kidsEndHour, kidsEndMinute)
                Log.d("DialogUtils", timeStr)
            }

            // Определим, будет ли возобновлено воспроизведение после детского времени
            val wasPlayingBeforeKidsTime = prefs.getBoolean("was_playing_before_kids_time", false)
            var willResumePlaying = false

            // Проверяем, нужно ли показывать информацию о возобновлении воспроизведения
            if (wasPlayingBeforeKidsTime) {
                // Если сейчас внутри интервала детского времени, то будем возобновлять воспроизведение
                if (startTotalMinutes <= currentTotalMinutes && currentTotalMinutes <= endTotalMinutes) {
                    Log.d("DialogUtils", "Воспроизведение было приостановлено из-за текущего детского времени")
                    willResumePlaying = true
                } else {
                    // Флаг установлен, но сейчас вне интервала детского времени — сбрасываем флаг
                    Log.d("DialogUtils", "Флаг приостановки установлен, но мы вне интервала детского времени")
                    prefs.edit().putBoolean("was_playing_before_kids_time", false).apply()
                    willResumePlaying = false
                }
            }
            
            // Определим, нужно ли отображать диалог (если сейчас детское время или ожидается возобновление)
            val shouldShowDialog = isCurrentlyInKidsTime || willResumePlaying
            
            // This return is reached only when now is outside the window, since willResumePlaying
            // requires being inside it.
            if (!shouldShowDialog) {
                Log.d("DialogUtils", "Сейчас не детское время и нет приостановленного воспроизведения, диалог не показывается")
                return
            }
            
            // Если сейчас детское время, рассчитываем время до окончания
            var endTimeMillis = 0L
            val endTimeStr = String.format("%02d:%02d", kidsEndHour, kidsEndMinute)
            
            // endTimeCalendar keeps the current milliseconds but zeroes the seconds. During the
            // end minute itself, for example 15:00:20 with end 15:00, the end time is already
            // past, so the check below returns without a dialog.
            if (isCurrentlyInKidsTime) {
                // Время окончания детского времени сегодня
                val endTimeCalendar = Calendar.getInstance().apply {
                    set(Calendar.HOUR_OF_DAY, kidsEndHour)
                    set(Calendar.MINUTE, kidsEndMinute)
                    set(Calendar.SECOND, 0)
                }
                
                // Если время окончания уже прошло, не показываем диалог
                if (endTimeCalendar.timeInMillis <= System.currentTimeMillis()) {
                    Log.d("DialogUtils", "Странно: мы в детском времени, но время окончания уже прошло")
                    return
                }
                
                // This is the countdown length. For example, at 14:10:00 with end 15:00, it is
                // 3,000,000 ms, or 50 minutes.
                endTimeMillis = endTimeCalendar.timeInMillis - System.currentTimeMillis()
                Log.d("DialogUtils", "До конца детского времени осталось ${endTimeMillis / 1000 / 60} минут")
            } else {
                // Время окончания детского времени
                val endTimeCalendar = Calendar.getInstance().apply {
                    set(Calendar.HOUR_OF_DAY, kidsEndHour)
                    set(Calendar.MINUTE, kidsEndMinute)
                    set(Calendar.SECOND, 0)
                }
                
                // Проверяем, не прошло ли уже время окончания
                if (endTimeCalendar.timeInMillis <= System.currentTimeMillis()) {
                    Log.d("DialogUtils", "Время окончания детского времени уже прошло")
                    // Сбрасываем флаг
                    prefs.edit().putBoolean("was_playing_before_kids_time", false).apply()
                    return
                }
                
                // This branch recomputes the same end-of-window delay as above. If the end time
                // has already passed, the playback flag is cleared before returning.
                endTimeMillis = endTimeCalendar.timeInMillis - System.currentTimeMillis()
                Log.d("DialogUtils", "До возобновления воспроизведения осталось ${endTimeMillis / 1000 / 60} минут")
            }
            
            // Создаем view диалога
            val dialogView = android.view.LayoutInflater.from(context).inflate(R.layout.dialog_active_timers, null)
            
            // Create the dialog (need a reference to dismiss it later)
            val dialog = AlertDialog.Builder(context)
                .setView(dialogView)
                .setCancelable(false) // Not cancelable by tapping outside
                .create()
            // The instance is stored so the next showActiveTimersDialog call can dismiss it.
            activeTimersDialog = dialog // Store the dialog instance
            
            // Определяем цвет для оранжевых текстов
            val orangeColor = ContextCompat.getColor(context, R.color.note_icon_playing)
            
            // Создаем TextView для обратного отсчета
            val countdownTextView = TextView(context).apply {
                id = View.generateViewId()
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    setMargins(0, 0, 0, 16)
                }
                gravity = Gravity.CENTER
                textSize = 18f
                setTextColor(orangeColor) // Устанавливаем оранжевый цвет
                text = "Осталось: загрузка..."
            }
            
            // --- Add countdown to layout --- 
            // Try direct 'content' ID first, then fallback
            val contentContainer = dialogView.findViewById<LinearLayout>(android.R.id.content) ?: dialogView as? LinearLayout
            
            // Finds a place for the countdown in order: android.R.id.content inside the inflated
            // view, then the root itself if it is a LinearLayout, then the timers_container view.
            // If all three are missing, the countdown is not shown.
            val contentContainerBackup = contentContainer ?: dialogView.findViewById<ViewGroup>(R.id.timers_container) // Fallback to known container if others fail

            if (contentContainerBackup != null) {
                // In timers_container the countdown goes first, at index 0. In any other container
                // it goes right after message_text, or else after title_text, or at index 0 if
                // neither is a direct child.
                if (contentContainerBackup.id == R.id.timers_container) {
                    contentContainerBackup.addView(countdownTextView, 0)
                } else {
                    var insertPosition = 0
                    // findChildIndexById looks only at direct children, so a title nested deeper
                    // counts as not found (-1).
                    val titleIndex = findChildIndexById(contentContainerBackup, R.id.title_text)
                    val messageIndex = findChildIndexById(contentContainerBackup, R.id.message_text)
                    if (messageIndex >= 0) {
                        insertPosition = messageIndex + 1
                    } else if (titleIndex >= 0) {
                        insertPosition = titleIndex + 1
                    }
                    contentContainerBackup.addView(countdownTextView, insertPosition)
                }
            }
            // --- End Add countdown to layout ---
            
            // Обработка кнопки BACK
            dialog.setOnKeyListener { _, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                    // The dialog is non-cancelable, so Back is handled here. Dismissing on
                    // ACTION_UP only, and returning true, keeps the key-down and key-up of one
                    // press from acting twice.
                    dialog.dismiss()
                    true
                } else {
                    false
                }
            }
            
            // Контейнер для информации о таймерах
            val timersContainer = dialogView.findViewById<LinearLayout>(R.id.timers_container)
            
            // Меняем цвет заголовка на оранжевый (note_icon_playing)
            dialogView.findViewById<TextView>(R.id.title_text)?.setTextColor(orangeColor)
            
            // Стилизуем текст сообщения (белый)
            val messageTextView = dialogView.findViewById<TextView>(R.id.message_text)
            // The message view and the close button are used without null checks. If the layout
            // lacks them, the exception is caught by the outer catch and the dialog is not shown.
            messageTextView.setTextColor(Color.WHITE)
            
            // Стилизуем кнопку (белый фон с черным текстом)
            val closeButton = dialogView.findViewById<Button>(R.id.btn_close)
            closeButton.setBackgroundColor(Color.WHITE)
            closeButton.setTextColor(Color.BLACK)
            
            // Если сейчас детское время, показываем соответствующее сообщение
            if (isCurrentlyInKidsTime) {
                // The first branch always applies, because this code is reached only while
                // isCurrentlyInKidsTime is true.
                messageTextView.text = "Сейчас активно детское время:"
            } else if (willResumePlaying) {
                messageTextView.text = "Воспроизведение приостановлено:"
            }
            
            // Теперь добавляем информацию о таймерах
            val kidsTimeStartStr = String.format("%02d:%02d", kidsStartHour, kidsStartMinute)
            val kidsTimeEndStr = String.format("%02d:%02d", kidsEndHour, kidsEndMinute)
            
            // For example, with a 13:00–15:00 window the container shows "Детское время: 13:00 -
            // 15:00". The resume line is added only through the willResumePlaying branch.
            val messageText = when {
                isCurrentlyInKidsTime -> "Детское время: $kidsTimeStartStr - $kidsTimeEndStr"
                willResumePlaying -> "Детское время: $kidsTimeStartStr - $kidsTimeEndStr\nВоспроизведение продолжится в $endTimeStr"
                else -> "Детское время: $kidsTimeStartStr - $kidsTimeEndStr"
            }
            
            // The info box and its divider are appended after the countdown view when both live in
            // timers_container.
            addTimerInfoToContainer(context, timersContainer, messageText)
            
            // Обработчик нажатия на кнопку закрытия
            closeButton.setOnClickListener {
                // The shared fields are cleared before dismissing, so a later
                // showActiveTimersDialog finds no stale timer or dialog to clean up.
                countdownTimer?.cancel()
                countdownTimer = null
                activeTimersDialog = null 
                dialog.dismiss()
            }
            
            // Запускаем таймер обратного отсчета
            if (endTimeMillis > 0) {
                // The countdown is started only for a positive remaining time, and is stored in
                // the shared field so it can be cancelled on close or on the next call.
                countdownTimer = activeTimersCountdown(endTimeMillis, countdownTextView, dialog, context).start()
            }
            
            // Показываем диалог
            dialog.show()
            Log.d("DialogUtils", "Диалог активных таймеров показан")
        } catch (e: Exception) {
            Log.e("DialogUtils", "Error showing active timers dialog", e)
        }
    }

    // Обратный отсчёт до конца детского времени; на нуле закрывает диалог
    private fun activeTimersCountdown(millisInFuture: Long, textView: TextView, dialog: AlertDialog, context: Context): CountDownTimer {
        // Ticks once per second and writes the remaining time as hours:minutes:seconds. For
        // example, 5,430,000 ms is 5430 s, shown as 01:30:30. When it finishes it clears the
        // shared fields and closes the dialog it was given.
        return object : CountDownTimer(millisInFuture, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val seconds = millisUntilFinished / 1000
                textView.text = String.format("Осталось: %02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
            }

            override fun onFinish() {
                countdownTimer = null
                activeTimersDialog = null
                dialog.dismiss()
            }
        }
    }

    /**
     * Returns the index of the first direct child with the given id, or -1 when no child has it.
     */
    private fun findChildIndexById(viewGroup: ViewGroup, viewId: Int): Int {
        for (i in 0 until viewGroup.childCount) {
            if (viewGroup.getChildAt(i).id == viewId) {
                return i
            }
        }
        return -1 // Not found
    }

    // Добавляет информацию о таймере в контейнер
    private fun addTimerInfoToContainer(context: Context, container: LinearLayout, timerInfo: String) {
        // Each call appends a bordered text box followed by a 2-pixel divider, so the container
        // gains two child views per call.
        val timerTextView = TextView(context).apply {
            text = timerInfo
            textSize = 16f
            setTextColor(Color.BLACK)  // Черный текст
            setPadding(8, 12, 8, 12)
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            
            // Создаем фон с тонкой рамкой
            val shape = GradientDrawable()
            shape.setColor(Color.WHITE)  // Белый фон
            shape.setStroke(2, Color.parseColor("#FFE0B2"))  // Тонкая оранжевая рамка
            shape.cornerRadius = 8f  // Закругленные углы
            background = shape
        }
        container.addView(timerTextView)
        
        // Добавляем разделитель между таймерами
        val divider = View(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                2
            )
            setBackgroundColor(Color.parseColor("#EEEEEE"))  // Светло-серый разделитель
        }
        container.addView(divider)
    }

    /**
     * A stored code is reused only while remote_connected is true. Otherwise a new four-digit code
     * is generated, saved with remote_connected false, and registered with the server in the
     * background. The dialog then walks through two steps: confirming the code was entered in the
     * bot (PRO only) and checking the connection. A connected state shows only the disconnect
     * button.
     */
    fun showRemoteControlDialog(context: Context) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val existingCode = prefs.getString("remote_code", null)
        val remoteConnected = prefs.getBoolean("remote_connected", false)
        val proVersionManager = ProVersionManager(context)

        // Переменная для хранения кода
        val code = if (existingCode == null || !remoteConnected) {
            // Opening the dialog while not connected always replaces the code, so a code shown in
            // an earlier dialog stops being the stored one.
            val newCode = (1000..9999).random().toString()
            prefs.edit()
                .putString("remote_code", newCode)
                .putBoolean("remote_connected", false)
                .apply()
            // Registration is asynchronous and its result is only logged, so the dialog opens
            // without waiting for the server.
            registerRemoteCode(context, newCode)
            newCode
        } else {
            existingCode
        }
        Log.d("RemoteDebug", "Сгенерирован/используется код: $code")

        // 1. Диалог "Введите код в VK-бота"
        val builder = android.app.AlertDialog.Builder(context)
        val dialogLayout = android.widget.LinearLayout(context).apply {
            orientation = android.widget.LinearLayout.VERTICAL
            setPadding(50, 40, 50, 10)
        }
        val msgView = android.widget.TextView(context).apply {
            text = "Введите этот код в VK-бота"
            textSize = 16f
            setPadding(0, 16, 0, 16)
            setTextColor(Color.WHITE)
        }
        dialogLayout.addView(msgView)
        val codeField = android.widget.EditText(context).apply {
            hint = "Код для VK-бота"
            inputType = android.text.InputType.TYPE_CLASS_TEXT
            // A non-focusable field cannot be typed into, so the code is read-only while still
            // shown in an EditText.
            isFocusable = false
            isClickable = true
            setText(code)
            setTextColor(Color.WHITE)
            gravity = android.view.Gravity.CENTER
            visibility = android.view.View.VISIBLE
        }
        dialogLayout.addView(codeField)
        val yesButton = android.widget.Button(context).apply {
            text = "Я ввёл код в бота"
            setTextColor(Color.BLACK)
            textSize = 18f
            layoutParams = android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                setMargins(0, 32, 0, 16)
            }
            setPadding(0, 32, 0, 32)
            background = android.graphics.drawable.GradientDrawable().apply {
                setColor(Color.WHITE)
                cornerRadius = 32f
                setStroke(3, Color.parseColor("#F44336"))
            }
        }
        dialogLayout.addView(yesButton)
        // Кнопка "Подключиться к серверу" не видима сразу
        val connectButton = android.widget.Button(context).apply {
            text = "Подключиться к серверу"
            setTextColor(Color.BLACK)
            textSize = 18f
            layoutParams = android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                setMargins(0, 0, 0, 32)
            }
            setPadding(0, 32, 0, 32)
            background = android.graphics.drawable.GradientDrawable().apply {
                setColor(Color.WHITE)
                cornerRadius = 32f
                setStroke(3, Color.parseColor("#F44336"))
            }
        }
        dialogLayout.addView(connectButton)
        // The connect button starts hidden and disabled. Only enableSecondStep reveals and enables
        // it.
        connectButton.visibility = android.view.View.GONE
        val statusText = android.widget.TextView(context).apply {
            text = if (remoteConnected) "✅ Подключено! Теперь вы можете управлять плеером через VK." else ""
            textSize = 16f
            setPadding(0, 16, 0, 0)
            setTextColor(Color.WHITE)
        }
        dialogLayout.addView(statusText)
        // Кнопка "Отключиться от сервера"
        val disconnectButton = android.widget.Button(context).apply {
            text = "Отключиться от сервера"
            setTextColor(Color.RED)
            textSize = 18f
            layoutParams = android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                setMargins(0, 32, 0, 16)
            }
            setPadding(0, 32, 0, 32)
            background = android.graphics.drawable.GradientDrawable().apply {
                setColor(Color.WHITE)
                cornerRadius = 32f
                setStroke(3, Color.parseColor("#F44336"))
            }
            visibility = android.view.View.GONE // Не видна сразу
        }
        dialogLayout.addView(disconnectButton)

        // Если уже подключено — сразу скрываем yesButton и connectButton, показываем кнопку отключения
        if (remoteConnected) {
            // The initial layout follows the stored state: connected shows only disconnect, not
            // connected shows only "Я ввёл код в бота". The connect button is disabled in both
            // cases.
            yesButton.visibility = android.view.View.GONE
            disconnectButton.visibility = android.view.View.VISIBLE
            connectButton.isEnabled = false
            connectButton.visibility = android.view.View.GONE
        } else {
            yesButton.visibility = android.view.View.VISIBLE
            disconnectButton.visibility = android.view.View.GONE
            connectButton.isEnabled = false
            connectButton.visibility = android.view.View.GONE
        }
        builder.setTitle("Удаленное управление")
        builder.setView(dialogLayout)
        builder.setNegativeButton("Закрыть", null)

        val dialog = builder.create()
        dialog.setOnShowListener {
            // getButton returns the button only after the dialog is shown, so the close button is
            // recolored in the show listener.
            val btnClose = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
            btnClose?.setTextColor(Color.WHITE)
        }

        // Функция для разблокировки второго шага
        fun enableSecondStep() {
            // This is the second step: the confirm button is swapped for the connect button, and
            // the hint text changes to tell the user to connect after the bot confirms.
            yesButton.visibility = android.view.View.GONE
            connectButton.visibility = android.view.View.VISIBLE
            connectButton.isEnabled = true
            msgView.text = "Теперь нажмите 'Подключиться к серверу' после того, как бот подтвердит код."
        }

        // Кнопка "Я ввёл код в бота"
        yesButton.setOnClickListener {
            // Non-PRO users get the PRO dialog, and the flow stays on the first step.
            if (!proVersionManager.isProVersion()) {
                showProVersionDialog(context)
                return@setOnClickListener
            }
            enableSecondStep()
        }

        // Кнопка "Подключиться к серверу"
        connectButton.setOnClickListener {
            statusText.text = "Проверка подключения..."
            // The code captured when the dialog opened is checked. The
            // RemoteControlConnectionChanged object receives the Boolean result on the main
            // thread, through checkRemoteStatus.
            checkRemoteStatus(context, code, RemoteControlConnectionChanged(
                statusText, connectButton, prefs, yesButton, disconnectButton, msgView, context
            ))
        }

        // Кнопка "Отключиться от сервера"
        disconnectButton.setOnClickListener {
            // The code is read from prefs at click time rather than captured, and nothing happens
            // if no code is stored.
            val codeToDisconnect = prefs.getString("remote_code", null)
            if (codeToDisconnect != null) {
                disconnectRemote(context, codeToDisconnect, RemoteControlDisconnectResult(
                    prefs, disconnectButton, yesButton, connectButton, statusText, msgView, dialog, context
                ))
            }
        }

        dialog.show()
    }

    // Регистрация кода на сервере
    fun registerRemoteCode(context: Context, code: String) {
        // POSTs the code as JSON, fire-and-forget. Failures and status codes are only logged, and
        // the response is closed without reading its body. The JSON is built by a string template,
        // which gives a valid body for the digit-only codes generated in showRemoteControlDialog.
        Log.d("RemoteDebug", "Пробую отправить код: $code")
        // A new client with 30-second connect, read and write timeouts is built on each call.
        val client = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()
        val json = "{\"code\":\"$code\"}"
        val body = json.toRequestBody("application/json".toMediaType())
        val request = Request.Builder()
            .url(REMOTE_URL + "/server_mysql.php?action=register_code")
            .post(body)
            .build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: java.io.IOException) {
                Log.e("RemoteDebug", "Ошибка запроса register_code: ${e.message}", e)
            }
            override fun onResponse(call: Call, response: Response) {
                Log.d("RemoteDebug", "register_code response: ${response.code}")
                response.close()
            }
        })
    }

    // Проверка статуса подключения
    fun checkRemoteStatus(context: Context, code: String, callback: (Boolean) -> Unit) {
        // Asks the server whether the code is connected and always reports the answer on the main
        // thread. The result is false on a network failure, a non-2xx status, an unparsable body
        // or a missing field, and true only for "connected": true. A successful "not connected"
        // reply also clears the remote flags and the saved folder in prefs.
        val client = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()
        val request = Request.Builder()
            .url(REMOTE_URL + "/server_mysql.php?action=check_status&code=$code")
            .get()
            .build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: java.io.IOException) {
                Log.e("RemoteDebug", "Ошибка запроса check_status: ${e.message}", e)
                Handler(Looper.getMainLooper()).post { callback(false) }
            }
            override fun onResponse(call: Call, response: Response) {
                Log.d("RemoteDebug", "check_status response: ${response.code}")
                if (response.isSuccessful) {
                    val body = response.body?.string()
                    Log.d("RemoteDebug", "check_status body: $body")
                    // runCatching turns malformed JSON into null, which then reads as not
                    // connected instead of throwing on the OkHttp thread.
                    val json = body?.let { runCatching { org.json.JSONObject(it) }.getOrNull() }
                    val isConnected = json?.optBoolean("connected", false) == true
                    
                    // Если отключено, обновим настройки
                    if (!isConnected) {
                        // The prefs are cleared only for a successful response reporting no
                        // connection. Network errors and non-2xx statuses leave the stored state
                        // as it was.
                        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                        prefs.edit()
                            .putBoolean("remote_connected", false)
                            .putBoolean("is_browsing_tracks", false)
                            .remove("current_folder") // Очищаем сохраненный путь к папке
                            .apply()
                    }
                    
                    Handler(Looper.getMainLooper()).post { callback(isConnected) }
                } else {
                    Handler(Looper.getMainLooper()).post { callback(false) }
                }
            }
        })
    }

    // Переменные для отслеживания состояния соединения
    internal var remoteStatusHandler: Handler? = null
    /**
     * The remote monitor state is one handler, one runnable and one callback.
     * startRemoteStatusMonitor fills all three, and stopRemoteStatusMonitor clears them together.
     */
    private var remoteStatusRunnable: Runnable? = null
    internal var remoteStatusCallback: (() -> Unit)? = null

    // Функция для запуска мониторинга статуса соединения
    fun startRemoteStatusMonitor(context: Context, onConnectionLost: () -> Unit) {
        // Останавливаем предыдущий мониторинг, если он был
        stopRemoteStatusMonitor()
        
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // Without a stored code nothing starts, and because stopRemoteStatusMonitor already ran
        // above, no monitor is left running.
        val code = prefs.getString("remote_code", null) ?: return
        
        remoteStatusCallback = onConnectionLost
        remoteStatusHandler = Handler(Looper.getMainLooper())
        
        // The RemoteStatusMonitorTask runnable gets the context, the code and the prefs. Its first
        // run is posted 15000 ms from now on the main looper.
        remoteStatusRunnable = RemoteStatusMonitorTask(context, code, prefs)
        
        Log.d("RemoteDebug", "Запускаю мониторинг соединения с интервалом 15 секунд")
        remoteStatusHandler?.postDelayed(remoteStatusRunnable!!, 15000)
    }
    
    // Функция для остановки мониторинга
    fun stopRemoteStatusMonitor() {
        // When no monitor is running the handler is null, and the safe call skips the whole call,
        // including the runnable argument.
        remoteStatusHandler?.removeCallbacks(remoteStatusRunnable!!)
        remoteStatusHandler = null
        remoteStatusRunnable = null
        remoteStatusCallback = null
    }

    // Функция для отключения пульта
    fun disconnectRemote(context: Context, code: String, onResult: (Boolean) -> Unit) {
        // POSTs the code for disconnection and reports true only when the reply parses and
        // contains "disconnected": true. Every other outcome reports false. The result is always
        // delivered on the main thread.
        val client = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()
        val json = "{\"code\":\"$code\"}"
        val body = json.toRequestBody("application/json".toMediaType())
        val request = Request.Builder()
            .url(REMOTE_URL + "/server_mysql.php?action=disconnect_code")
            .post(body)
            .build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: java.io.IOException) {
                Log.e("RemoteDebug", "Ошибка запроса disconnect_code: ${e.message}", e)
                Handler(Looper.getMainLooper()).post { onResult(false) }
            }
            override fun onResponse(call: Call, response: Response) {
                Log.d("RemoteDebug", "disconnect_code response: ${response.code}")
                if (response.isSuccessful) {
                    val bodyStr = response.body?.string()
                    Log.d("RemoteDebug", "disconnect_code body: $bodyStr")
                    val json = bodyStr?.let { runCatching { org.json.JSONObject(it) }.getOrNull() }
                    // A 2xx reply without the field, or with unparsable JSON, counts as not
                    // disconnected.
                    val disconnected = json?.optBoolean("disconnected", false) == true
                    Handler(Looper.getMainLooper()).post { onResult(disconnected) }
                } else {
                    Handler(Looper.getMainLooper()).post { onResult(false) }
                }
            }
        })
    }

    // Функция для отправки информации о треке на сервер
    fun sendTrackInfo(context: Context, code: String, trackName: String, playerState: String = "unknown") {
        // Sends the current track and player state for the given code, fire-and-forget. Results
        // are only logged. playerState defaults to "unknown" when the caller omits it.
        Log.d("RemoteDebug", "Отправляю информацию о треке: '$trackName' (состояние: $playerState) для кода $code")
        
        val client = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()
            
        // JSONObject экранирует кавычки и спецсимволы в названии трека
        val json = org.json.JSONObject()
            .put("code", code)
            .put("track_name", trackName)
            .put("player_state", playerState)
            .toString()
        Log.d("RemoteDebug", "JSON для отправки: $json")
        
        val body = json.toRequestBody("application/json".toMediaType())
        val request = Request.Builder()
            .url(REMOTE_URL + "/server_mysql.php?action=track_info")
            .post(body)
            .build()
            
        Log.d("RemoteDebug", "Отправляю POST запрос на track_info...")
        
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: java.io.IOException) {
                Log.e("RemoteDebug", "Ошибка запроса track_info: ${e.message}", e)
            }
            
            override fun onResponse(call: Call, response: Response) {
                Log.d("RemoteDebug", "track_info response code: ${response.code}")
                // The body is read before the status check, so error responses are logged with
                // their content. string() also closes the response.
                val responseBody = response.body?.string()
                Log.d("RemoteDebug", "track_info response body: $responseBody")
                
                if (response.isSuccessful) {
                    Log.d("RemoteDebug", "track_info успешно отправлен")
                } else {
                    Log.e("RemoteDebug", "track_info ошибка! Код: ${response.code}, Тело: $responseBody")
                }
            }
        })
    }
}
