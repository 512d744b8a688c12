/*
 * Checks a license key against a remote HTTP endpoint. verifyKey trims and upper-cases the key and
 * rejects it locally unless it is exactly 10 characters of A-Z or 0-9. It then posts a JSON body
 * with the key and device details. Local rejection, network failure, HTTP errors and unreadable
 * replies all report through the same callback with false. A success reports true, the server
 * message and an optional expiry date.
 */
package com.example.audioplayer.api

import android.os.Build
import android.util.Log
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class KeyVerificationApi {
    private val client = OkHttpClient()
    /**
     * Parses expires_at as year-month-day hour:minute:second in the device's default locale and
     * time zone.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

    companion object {
        private const val TAG = "KeyVerificationApi"
        private const val JSON = "application/json; charset=utf-8"
        // The property is read on every access, so the endpoint can be overridden through the
        // audioplayer.license_url system property; otherwise the built-in default is used.
        private val BASE_URL: String get() = System.getProperty("audioplayer.license_url", "https://license-host.example/server/api")
    }

    private fun isValidKeyFormat(key: String): Boolean {
        // Проверка длины
        if (key.length != 10) {
            Log.e(TAG, "Key length is not 10: ${key.length}")
            return false
        }

        // Проверка формата (только буквы и цифры)
        val isValid = key.matches(Regex("^[A-Z0-9]{10}$"))
        if (!isValid) {
            Log.e(TAG, "Key format is invalid")
        }
        return isValid
    }

    @Throws(JSONException::class)
    fun verifyKey(
        key: String,
        deviceId: String,
        imei: String? = null,
        callback: (Boolean, String?, Date?) -> Unit
    ) {
        Log.d(TAG, "Starting key verification")
        
        // Нормализация ключа (преобразование в верхний регистр)
        val normalizedKey = key.trim().uppercase()
        
        // Проверка формата ключа
        if (!isValidKeyFormat(normalizedKey)) {
            Log.e(TAG, "Invalid key format")
            callback(false, "Неверный формат ключа. Используйте 10 символов (A-Z, 0-9)", null)
            return
        }

        val json = JSONObject().apply {
            put("key", normalizedKey)  // Используем нормализованный ключ
            put("device_id", deviceId)
            put("device_model", "${Build.MANUFACTURER} ${Build.MODEL}")
            put("android_version", Build.VERSION.RELEASE)
            // The imei is sent only when provided; a null leaves the field out of the body
            // entirely.
            if (imei != null) {
                put("imei", imei)
            }
        }

        // Ключ в лог не попадает
        Log.d(TAG, "Request data: ${JSONObject(json.toString()).apply { remove("key") }}")

        val requestBody = json.toString().toRequestBody(JSON.toMediaType())
        val request = Request.Builder()
            .url("$BASE_URL/verify_key.php")
            .post(requestBody)
            .build()

        Log.d(TAG, "Sending request to: ${request.url}")

        // enqueue returns at once. Unlike the format rejection, which calls back synchronously on
        // the caller's thread, these results arrive on an OkHttp worker thread.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.e(TAG, "Network error during key verification", e)
                callback(false, "Ошибка сети: ${e.message}", null)
            }

            override fun onResponse(call: Call, response: Response) {
                Log.d(TAG, "Received response: ${response.code}")
                try {
                    if (response.isSuccessful) {
                        val responseBody = response.body?.string()
                        Log.d(TAG, "Response body: $responseBody")
                        
                        // A missing body becomes an empty string, which JSONObject rejects, so the
                        // catch below reports it as a processing error.
                        val jsonResponse = JSONObject(responseBody ?: "")
                        // A missing status is treated as "error", which routes the reply to the
                        // server-error branch.
                        val status = jsonResponse.optString("status", "error")
                        val message = jsonResponse.optString("message", "status")
                        val expiresAt = jsonResponse.optString("expires_at")

                        Log.d(TAG, "Parsed response: status=$status, message=$message, expiresAt=$expiresAt")

                        when (status) {
                            "success" -> {
                                // Проверяем срок действия ключа
                                val expirationDate = if (expiresAt.isNotEmpty()) {
                                    try {
                                        dateFormat.parse(expiresAt)
                                    } catch (e: Exception) {
                                        Log.e(TAG, "Error parsing expiration date: $expiresAt", e)
                                        null
                                    }
                                } else null

                                // Only a parsed date before the current moment overrides the
                                // server's success; the callback then gets false and no date.
                                if (expirationDate != null && expirationDate.before(Date())) {
                                    Log.d(TAG, "Key expired at: $expirationDate")
                                    callback(false, "Срок действия ключа истек", null)
                                } else {
                                    Log.d(TAG, "Key verification successful")
                                    callback(true, message, expirationDate)
                                }
                            }
                            "error" -> {
                                Log.w(TAG, "API returned error: $message")
                                callback(false, "Ошибка сервера: $message", null)
                            }
                            else -> {
                                Log.w(TAG, "Unknown status: $status")
                                // Any other status passes the server message through without a
                                // prefix.
                                callback(false, message, null)
                            }
                        }
                    } else {
                        val errorBody = response.body?.string()
                        Log.e(TAG, "Server returned error: ${response.code}, body: $errorBody")
                        // Non-2xx replies report only the HTTP code, for example "Ошибка сервера:
                        // 500"; the body goes only to the log.
                        callback(false, "Ошибка сервера: ${response.code}", null)
                    }
                } catch (e: Exception) {
                    // JSON and other errors from reading or parsing become a false result carrying
                    // the exception message.
                    Log.e(TAG, "Error processing response", e)
                    callback(false, "Ошибка обработки ответа: ${e.message}", null)
                }
            }
        })
    }
}
