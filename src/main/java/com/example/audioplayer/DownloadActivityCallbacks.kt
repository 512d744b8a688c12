/*
 * Callbacks through which DownloadActivity's list loading and file downloads change its views and
 * fields. A loaded page or a load error first hides the progress bar and the pull-to-refresh
 * spinner. A page then replaces the adapter's files and refreshes the page info, while an error
 * shows a long toast. Every download outcome except progress goes through finishDownload, which
 * closes the loading dialog, clears the downloading state in both the adapter and the activity,
 * and shows the outcome. performDownload hands the work to the activity's suspending
 * downloadFileBody.
 */
package com.example.audioplayer

import android.view.View
import android.widget.Toast
import com.example.audioplayer.model.AudioFile
import com.example.audioplayer.model.AudioListResponse
import okhttp3.Response

internal fun showAudioFiles(response: AudioListResponse, activity: DownloadActivity) {
    activity.progressBar.visibility = View.GONE
    activity.swipeRefresh.isRefreshing = false
    // A total_pages of 0 or below is stored as 1, so totalPages is at least 1 before the page info
    // is refreshed.
    activity.totalPages = response.total_pages.coerceAtLeast(1)
    activity.adapter.updateFiles(response.files)
    activity.updatePaginationInfo()
}

internal fun showLoadError(e: Exception, activity: DownloadActivity) {
    activity.progressBar.visibility = View.GONE
    activity.swipeRefresh.isRefreshing = false
    Toast.makeText(activity, "Ошибка загрузки списка: ${e.message}", Toast.LENGTH_LONG).show()
}

internal suspend fun performDownload(audioFile: AudioFile, activity: DownloadActivity) {
    activity.downloadFileBody(audioFile)
}

/**
 * Every way a download ends: the progress dialog closes, the buttons come back and the user is told.
 */
private fun finishDownload(activity: DownloadActivity, message: String) {
    activity.hideLoadingDialog()
    activity.adapter.setDownloading(false)
    activity.isDownloading = false
    Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
}

internal fun onDownloadNoUrl(activity: DownloadActivity) = finishDownload(activity, "Ссылка на файл отсутствует")

internal fun onDownloadNoId(activity: DownloadActivity) = finishDownload(activity, "Не удалось определить файл для скачивания")

/**
 * Only the status code reaches the user, e.g. a 500 reply shows "Ошибка сервера: 500".
 */
internal fun onServerError(activity: DownloadActivity, response: Response, errorBody: String?) =
    finishDownload(activity, "Ошибка сервера: ${response.code}")

internal fun onDownloadProgress(activity: DownloadActivity, progress: Int) = activity.updateProgress(progress)

internal fun onDownloadSuccess(activity: DownloadActivity, filePath: String) =
    finishDownload(activity, "Файл сохранен: $filePath")

internal fun onSaveFailed(activity: DownloadActivity, e: Exception) =
    finishDownload(activity, "Ошибка сохранения файла: ${e.message}")

internal fun onInvalidResponse(activity: DownloadActivity) = finishDownload(activity, "Сервер вернул не аудиофайл")

internal fun onDownloadFailed(activity: DownloadActivity, e: Exception) =
    finishDownload(activity, "Ошибка при скачивании: ${e.message}")
