/*
 * Downloads the audio file described by an AudioFile into the public Downloads folder, as an
 * extension of DownloadActivity. It takes a file id from the item's download URL and requests the
 * activity's download endpoint with that id. The OkHttp client uses the platform trust store and
 * leaves redirects to this code. Status, Content-Type and Content-Length are checked before the
 * body is streamed to disk. Outcomes and progress updates go to callbacks run on Dispatchers.Main,
 * and nothing is returned.
 */
package com.example.audioplayer

import android.os.Environment
import android.util.Log
import com.example.audioplayer.model.AudioFile
import java.io.File
import java.io.FileOutputStream
import java.security.KeyStore
import java.security.SecureRandom
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.internal.tls.OkHostnameVerifier

/**
 * execute() and the stream reads block the calling thread, so the caller's dispatcher decides
 * which thread does the network and file work.
 */
internal suspend fun DownloadActivity.downloadFileBody(audioFile: AudioFile) {
                    try {
                        // Получаем ссылку из audioFile
                        val fileUrl = audioFile.download_url
                        // A null or empty URL ends the download before any network call, reporting
                        // through onDownloadNoUrl.
                        if (fileUrl.isNullOrEmpty()) {
                            withContext(Dispatchers.Main) {
                              onDownloadNoUrl(this@downloadFileBody)
                            }
                            return
                        }

                        // Извлекаем ID из URL (часть после последнего "id=")
                        val fileId = fileUrl.substringAfterLast("id=")
                        if (fileId.isEmpty()) {
                            withContext(Dispatchers.Main) {
                                onDownloadNoId(this@downloadFileBody)
                            }
                            return
                        }
                        
                        Log.d("DownloadActivity", "Начинаем скачивание с URL: $fileUrl, ID файла: $fileId")
                        
                        // The title is used as given plus ".mp3", and FileOutputStream later
                        // truncates any existing file at this path.
                        val fileName = audioFile.title + ".mp3"
                        val filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath + "/" + fileName
                        
                        // Создаем OkHttpClient с таймаутами и системной проверкой сертификатов
                        val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
                        // A null KeyStore makes the factory use the platform's default trusted
                        // certificates.
                        trustManagerFactory.init(null as KeyStore?)
                        val trustManagers = trustManagerFactory.trustManagers
                        val sslContext = SSLContext.getInstance("SSL")
                        sslContext.init(null, trustManagers, SecureRandom())
                        val sslSocketFactory = sslContext.socketFactory
                        
                        // Automatic redirects are off so the loop below can read each Location
                        // header and decide where to go next.
                        val okHttpClient = OkHttpClient.Builder()
                            .followRedirects(false) // Отключаем автоматическое следование редиректам
                            .followSslRedirects(false) // Отключаем автоматическое следование SSL редиректам
                            .connectTimeout(30, TimeUnit.SECONDS)
                            .readTimeout(30, TimeUnit.SECONDS)
                            .writeTimeout(30, TimeUnit.SECONDS)
                            .sslSocketFactory(sslSocketFactory, trustManagers[0] as X509TrustManager)
                            .hostnameVerifier(OkHostnameVerifier) // Проверяем, что сертификат выдан этому хосту
                            .build()
                        
                        // Создаем запрос с заголовками, которые обычно использует браузер
                        val request = Request.Builder()
                            .url(DownloadActivity.AUDIO_URL + "api/download.php?id=$fileId")
                            .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/91.0.4472.124 Safari/537.36")
                            .header("Accept", "*/*")
                            .header("Accept-Encoding", "gzip, deflate")
                            .header("Connection", "keep-alive")
                            .header("Referer", DownloadActivity.AUDIO_URL)
                            .build()
                        
                        // execute() throws on connection failure or timeout, which lands in the
                        // outer catch and onDownloadFailed.
                        var response = okHttpClient.newCall(request).execute()
                        Log.d("DownloadActivity", "Получен ответ от сервера. Код: ${response.code}")
                        
                        // Следуем редиректам; если URL содержит нужный ID, пробуем скачать напрямую
                        while (response.isRedirect) {
                            // A redirect without Location leaves the 3xx response open and
                            // unsuccessful, so it ends in onServerError.
                            val directUrl = response.header("Location") ?: break
                            Log.d("DownloadActivity", "Получен редирект на: $directUrl")
                            response.close()
                            // Locations without the "67d88" marker are requested as given, and the
                            // loop repeats while responses stay redirects.
                            if (!directUrl.contains("67d88")) {
                                response = okHttpClient.newCall(request.newBuilder().url(directUrl).build()).execute()
                                Log.d("DownloadActivity", "Ответ после редиректа. Код: ${response.code}")
                                continue
                            }
                            // Пробуем скачать напрямую, если URL содержит нужный ID
                            val directFileUrl = DownloadActivity.AUDIO_URL + "uploads/audio/67d88${directUrl.substringAfter("67d88")}"
                            Log.d("DownloadActivity", "Пробуем скачать напрямую с URL: $directFileUrl")
                            
                            // Создаем новый запрос на прямой URL
                            val directRequest = request.newBuilder()
                                .url(directFileUrl)
                                .build()
                            
                            response = okHttpClient.newCall(directRequest).execute()
                            Log.d("DownloadActivity", "Ответ от прямого URL. Код: ${response.code}")
                            // The direct response is not checked for further redirects; a 3xx from
                            // it fails isSuccessful below.
                            break
                        }
                        
                        // string() reads the whole error body for logging and the callback.
                        if (!response.isSuccessful) {
                            val errorBody = response.body?.string()
                            Log.e("DownloadActivity", "Ошибка сервера: код ${response.code}, сообщение: $errorBody")
                            withContext(Dispatchers.Main) {
                               onServerError(
                               this@downloadFileBody,
                                response,
                                errorBody
                                      )
                                 }
                            return
                        }

                        // Проверяем тип контента
                        val contentType = response.header("Content-Type", "")
                        Log.d("DownloadActivity", "Content-Type: $contentType")
                        
                        // Проверяем размер файла
                        val contentLength = response.header("Content-Length")?.toLongOrNull() ?: 0L
                        Log.d("DownloadActivity", "Размер файла: $contentLength байт")
                        
                        // Only audio, octet-stream or force-download types with a positive length
                        // are saved; the positive length also keeps the progress division below
                        // from dividing by zero.
                        if (contentType != null && 
                            (contentType.contains("audio/") || 
                             contentType.contains("application/octet-stream") ||
                             contentType.contains("application/force-download")) && 
                            contentLength > 0) {
                            
                            val downloadFile = File(filePath)
                            Log.d("DownloadActivity", "Начинаем сохранение файла в: $filePath")
                            
                            try {
                                // Без тела ответа сохранение пропускается
                                response.body?.byteStream()?.use { input ->
                                    FileOutputStream(downloadFile).use { output ->
                                        val data = ByteArray(8192)
                                        var total = 0L
                                        var count: Int
                                        
                                        // read returns -1 at end of stream, otherwise the number
                                        // of bytes placed in data (at most 8192), and only that
                                        // many are written.
                                        while (input.read(data).also { count = it } != -1) {
                                            output.write(data, 0, count)
                                            total += count
                                            // Progress is a whole percent of the declared length,
                                            // e.g. 16384 bytes of 81920 gives 1638400 / 81920 =
                                            // 20.
                                            val progress = (total * 100 / contentLength).toInt()
                                            // Each chunk suspends to post progress on the main
                                            // thread before the next read.
                                            withContext(Dispatchers.Main) {
                                                onDownloadProgress(this@downloadFileBody, progress)
                                            }
                                        }
                                    }
                                }
                                
                                Log.d("DownloadActivity", "Файл успешно сохранен")
                                
                                withContext(Dispatchers.Main) {

                                   onDownloadSuccess(
                                   this@downloadFileBody,
                                    filePath
                                    )
                                       }
                            } catch (e: Exception) {
                                // Failures while opening the file, reading or writing are reported
                                // through onSaveFailed rather than the outer onDownloadFailed.
                                Log.e("DownloadActivity", "Ошибка при сохранении файла: ${e.message}", e)
                                withContext(Dispatchers.Main) {
                                    onSaveFailed(this@downloadFileBody, e)
                                }
                            }
                        } else {
                            // The rejected body is read only so it can be logged with the type and
                            // length.
                            val responseBody = response.body?.string()
                            Log.e("DownloadActivity", """
                                Неверный Content-Type или размер файла: $contentType, размер: $contentLength
                                Тело ответа: $responseBody
                            """.trimIndent())
                            withContext(Dispatchers.Main) {
                                onInvalidResponse(this@downloadFileBody)
                            }
                        }
                    } catch (e: Exception) {
                        // Catches anything thrown above outside the save block, including network
                        // errors, timeouts and SSL setup failures.
                        Log.e("DownloadActivity", "Ошибка при скачивании: ${e.message}", e)
                        withContext(Dispatchers.Main) {
                            onDownloadFailed(this@downloadFileBody, e)
                        }
                    }
                }
