package com.example.audioplayer

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import androidx.core.content.edit

import java.util.concurrent.TimeUnit

/**
 * Класс для управления попытками активации Pro-версии
 */
class ActivationManager(private val context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences("activation_prefs", Context.MODE_PRIVATE)
    private val proVersionManager: ProVersionManager = ProVersionManager(context)
    
    companion object {
        private const val KEY_ATTEMPTS = "activation_attempts"
        private const val KEY_BLOCK_TIME = "block_until_time"
        private const val MAX_ATTEMPTS = 7
        private const val BLOCK_DURATION_MILLIS = 60 * 1000L // 1 минута блокировки после превышения
    }
    
    /**
     * Проверка, можно ли выполнить попытку активации
     * @return true если можно активировать, false если заблокирован
     */
    fun canAttemptActivation(): Boolean {
        // The default of 0 means no block has been set.
        val blockUntilTime = prefs.getLong(KEY_BLOCK_TIME, 0)
        
        // Если активация заблокирована и время еще не истекло
        if (blockUntilTime > System.currentTimeMillis()) {
            return false
        }
        // A block that has run out clears the failures, so the count starts again.
        if (blockUntilTime > 0) {
            prefs.edit {
                putInt(KEY_ATTEMPTS, 0)
                putLong(KEY_BLOCK_TIME, 0)
            }
        }
        
        // Проверяем количество попыток
        val attempts = getAttemptsLeft()
        return attempts > 0
    }
    
    /**
     * Получение количества оставшихся попыток
     * @return количество оставшихся попыток
     */
    fun getAttemptsLeft(): Int {
        val usedAttempts = prefs.getInt(KEY_ATTEMPTS, 0)
        // This can reach zero or go negative while a block runs; a success or the end of the block
        // (canAttemptActivation) resets the counter.
        return MAX_ATTEMPTS - usedAttempts
    }
    
    /**
     * Получение времени блокировки в миллисекундах
     * @return время блокировки или 0, если нет блокировки
     */
    fun getBlockTimeRemaining(): Long {
        val blockUntilTime = prefs.getLong(KEY_BLOCK_TIME, 0)
        val remaining = blockUntilTime - System.currentTimeMillis()
        return if (remaining > 0) remaining else 0
    }
    
    /**
     * Регистрация попытки активации
     * @param isSuccessful успешна ли была активация
     */
    fun recordAttempt(isSuccessful: Boolean) {
        if (isSuccessful) {
            // Сбрасываем счетчики при успешной активации
            prefs.edit {
                putInt(KEY_ATTEMPTS, 0)
                putLong(KEY_BLOCK_TIME, 0)
            }
        } else {
            // Увеличиваем счетчик при неудачной попытке
            val currentAttempts = prefs.getInt(KEY_ATTEMPTS, 0) + 1
            
            val editor = prefs.edit()
            editor.putInt(KEY_ATTEMPTS, currentAttempts)
            
            // Блокировка при достижении лимита
            if (currentAttempts >= MAX_ATTEMPTS) {
                // Every failure at or past the limit restarts the one-minute block from the
                // current time.
                editor.putLong(KEY_BLOCK_TIME, System.currentTimeMillis() + BLOCK_DURATION_MILLIS)
            }
            
            // The count and any block time are committed together in one asynchronous write.
            editor.apply()
        }
    }
    
    /**
     * Форматирование времени блокировки в понятный пользователю вид
     * @return строка с оставшимся временем блокировки
     */
    fun formatBlockTimeRemaining(): String {
        val millisRemaining = getBlockTimeRemaining()
        // Minutes are taken modulo 60 because whole hours are shown separately; for example,
        // 3,900,000 ms gives 1 h 5 min. Anything under one minute gives 0 for both values and
        // falls through to the seconds message.
        val minutes = TimeUnit.MILLISECONDS.toMinutes(millisRemaining) % 60
        val hours = TimeUnit.MILLISECONDS.toHours(millisRemaining)
        
        return when {
            hours > 0 -> "Попробуйте через $hours ч $minutes мин"
            minutes > 0 -> "Попробуйте через $minutes мин"
            else -> "Попробуйте через несколько секунд"
        }
    }
    
    /**
     * Открытие экрана активации Pro-версии
     */
    fun showActivationScreen() {
        val intent = Intent(context, MainActivity::class.java).apply {
            // NEW_TASK is required when the context is not an Activity. CLEAR_TASK discards the
            // existing task so that MainActivity starts fresh with the extra.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            putExtra("show_activation", true)
        }
        context.startActivity(intent)
    }
    
    /**
     * Активация Pro-версии с указанным кодом
     * @param code код активации
     * @return true если активация успешна, иначе false
     */
    @Throws(ProVersionManager.NoInternetException::class)
    suspend fun activateProVersion(code: String): Boolean {
        android.util.Log.d("ActivationManager", "Activating code")
        
        // This does not call recordAttempt, so the counters change only when the caller records
        // the result.
        val isValidCode = proVersionManager.activateProVersion(code)
        if (!isValidCode) {
            android.util.Log.d("ActivationManager", "Code is invalid")
        }
        
        return isValidCode
    }
}
