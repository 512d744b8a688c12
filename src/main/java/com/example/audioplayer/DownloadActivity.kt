/*
 * Shows a paged list of audio files fetched from a remote server and lets PRO users download one
 * file at a time. onCreate finds the views, builds the Retrofit service and wires the buttons,
 * then asks for storage permission and loads the current page. Pull-to-refresh and the
 * previous/next buttons all call loadAudioFiles, which reads the currentPage field. The response
 * or error is passed to showAudioFiles or showLoadError on the main thread. Taps on files are
 * ignored while isDownloading is true, and the cached PRO flag is reread in every onResume.
 */
package com.example.audioplayer

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.example.audioplayer.adapter.AudioFileAdapter
import com.example.audioplayer.api.AudioApiService
import com.example.audioplayer.model.AudioFile
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class DownloadActivity : AppCompatActivity() {
    companion object {
        /**
         * Request code sent by checkPermissions and matched in onRequestPermissionsResult, so
         * results from other requests are ignored.
         */
        private const val STORAGE_PERMISSION_CODE = 100
        // The audio server; the audioplayer.audio_url setting points it elsewhere.
        internal val AUDIO_URL: String get() = System.getProperty("audioplayer.audio_url", "http://audio.example/")
    }
    
    private lateinit var recyclerView: RecyclerView
    internal lateinit var adapter: AudioFileAdapter
    internal lateinit var progressBar: ProgressBar
    private lateinit var apiService: AudioApiService
    private var loadingDialog: AlertDialog? = null
    private var progressTextView: android.widget.TextView? = null
    /**
     * Cached PRO flag read by the list click handler. It is false until the first onResume, and
     * rereading it on each resume picks up changes made while another screen was open.
     */
    private var isProVersion = false
    /**
     * Set to true in downloadFile before the download coroutine starts. While it is true, the list
     * click handler drops every tap, so only one download runs.
     */
    internal var isDownloading = false
    private lateinit var proVersionManager: ProVersionManager
    /**
     * One-based page number sent as the page query parameter. With totalPages still at 1, Next
     * does nothing, because 1 < 1 is false.
     */
    private var currentPage = 1
    internal var totalPages = 1
    private lateinit var btnPrevPage: com.google.android.material.button.MaterialButton
    private lateinit var btnNextPage: com.google.android.material.button.MaterialButton
    private lateinit var pageInfoText: android.widget.TextView
    internal lateinit var swipeRefresh: SwipeRefreshLayout
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_download)
        
        // Must be created here because onResume, which always runs after onCreate, reads it.
        proVersionManager = ProVersionManager(this)
        
        // Инициализация View
        recyclerView = findViewById(R.id.recyclerView)
        progressBar = findViewById(R.id.progressBar)
        btnPrevPage = findViewById(R.id.btnPrevPage)
        btnNextPage = findViewById(R.id.btnNextPage)
        pageInfoText = findViewById(R.id.pageInfoText)
        swipeRefresh = findViewById(R.id.swipeRefresh)
        
        // setupRecyclerView and setupApiService must run before loadAudioFiles, which uses the
        // lateinit adapter and apiService.
        setupRecyclerView()
        setupApiService()
        setupPaginationButtons()
        setupSwipeRefresh()
        setupFooterButtons()
        
        // The permission prompt is asynchronous. The list loads at once without waiting for the
        // answer.
        checkPermissions()
        loadAudioFiles()
    }
    
    override fun onResume() {
        super.onResume()
        isProVersion = proVersionManager.isProVersion()
    }
    
    private fun setupSwipeRefresh() {
        swipeRefresh.setColorSchemeResources(
            android.R.color.darker_gray,
            android.R.color.darker_gray,
            android.R.color.darker_gray,
            android.R.color.darker_gray
        )
        swipeRefresh.setOnRefreshListener {
            loadAudioFiles()
        }
    }
    
    private fun setupPaginationButtons() {
        btnPrevPage.setOnClickListener {
            // On page 1 the tap is ignored, so no request is sent.
            if (currentPage > 1) {
                currentPage--
                loadAudioFiles()
            }
        }
        
        btnNextPage.setOnClickListener {
            // For example, with currentPage 3 and totalPages 3 the tap does nothing. With 2 of 3
            // it moves to page 3 and reloads.
            if (currentPage < totalPages) {
                currentPage++
                loadAudioFiles()
            }
        }
        
        // Обработчик кнопки "Назад"
        findViewById<com.google.android.material.button.MaterialButton>(R.id.btnBack).setOnClickListener {
            finish()
        }
    }
    
    /**
     * For page 2 of 5 this shows "2 из 5" and enables both buttons. On page 1 Prev is disabled,
     * and on the last page Next is disabled.
     */
    internal fun updatePaginationInfo() {
        pageInfoText.text = "$currentPage из $totalPages"
        btnPrevPage.isEnabled = currentPage > 1
        btnNextPage.isEnabled = currentPage < totalPages
    }
    
    private fun checkPermissions() {
        // Write permission is requested only below API 29 (Q). Newer versions skip the prompt
        // entirely.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(this, 
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, 
                    arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE), 
                    STORAGE_PERMISSION_CODE)
            }
        }
    }
    
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == STORAGE_PERMISSION_CODE) {
            // An empty grantResults array, which Android gives when the request is interrupted,
            // counts as a denial.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Разрешение на запись получено", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(this, "Для скачивания файлов необходимо разрешение на запись", Toast.LENGTH_LONG).show()
            }
        }
    }
    
    private fun setupRecyclerView() {
        // Non-PRO users get the PRO dialog. While a download is running, the tap does nothing and
        // shows no feedback.
        adapter = AudioFileAdapter { audioFile ->
            // Проверяем, не идет ли уже скачивание
            if (!isDownloading) {
                if (isProVersion) {
                    downloadFile(audioFile)
                } else {
                    showProVersionDialog()
                }
            }
        }
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
    }
    
    private fun setupApiService() {
        // BODY level logs full request and response bodies, including the JSON list.
        val logging = HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.BODY
        }
        val client = OkHttpClient.Builder()
            .addInterceptor(logging)
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()
        
        // The base URL is read once, when the service is built. Changing the audioplayer.audio_url
        // property later has no effect on this instance. Retrofit requires the URL to end with
        // "/".
        val retrofit = Retrofit.Builder()
            .baseUrl(AUDIO_URL)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        
        apiService = retrofit.create(AudioApiService::class.java)
    }
    
    private fun loadAudioFiles() {
        // During a swipe refresh the swipe spinner already shows, so the central progress bar
        // stays hidden.
        if (!swipeRefresh.isRefreshing) {
            progressBar.visibility = View.VISIBLE
        }
        
        // The request runs on the IO dispatcher. Any view update switches to Main, because views
        // may only be touched on the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // This relative path with its page query is resolved against AUDIO_URL.
                val response = apiService.getAudioFiles("api/audio_list.php?page=$currentPage")
                withContext(Dispatchers.Main) {
                    showAudioFiles(response, this@DownloadActivity)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    showLoadError(e, this@DownloadActivity)
                }
            }
        }
    }
    
    private fun showLoadingDialog() {
        val dialogView = layoutInflater.inflate(R.layout.dialog_loading, null)
        // This reference is kept so that updateProgress can write the percentage into the dialog.
        progressTextView = dialogView.findViewById(R.id.progressText)
        
        // The dialog is not cancelable, so the user cannot dismiss it while a download is in
        // progress.
        loadingDialog = AlertDialog.Builder(this)
            .setView(dialogView)
            .setCancelable(false)
            .create()
        
        // A transparent window lets the background defined in the dialog_loading layout show
        // without the default dialog frame.
        loadingDialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        loadingDialog?.show()
    }
    
    /**
     * Does nothing when no dialog is showing, because progressTextView is null then. For example,
     * 42 becomes "42%".
     */
    internal fun updateProgress(progress: Int) {
        progressTextView?.text = "$progress%"
    }
    
    internal fun hideLoadingDialog() {
        // Clearing the reference first makes any later updateProgress call a no-op.
        progressTextView = null
        loadingDialog?.dismiss()
        loadingDialog = null
    }
    
    private fun downloadFile(audioFile: AudioFile) {
        try {
        // Проверяем разрешения
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(this, 
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Для скачивания файлов необходимо разрешение на запись", Toast.LENGTH_LONG).show()
                return
            }
        }
        
        // These flags are set before the dialog and the coroutine so that a second tap during
        // setup is already ignored.
        isDownloading = true
        adapter.setDownloading(true)
        showLoadingDialog()
        
        CoroutineScope(Dispatchers.IO).launch {
                performDownload(audioFile, this@DownloadActivity)
            }
        } catch (e: Exception) {
            Log.e("DownloadActivity", "Ошибка при скачивании", e)
            hideLoadingDialog()
            adapter.setDownloading(false)
            isDownloading = false
            Toast.makeText(this, "Ошибка при скачивании: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }
    
    private fun showProVersionDialog() {
        AlertDialog.Builder(this)
            .setTitle("PRO Версия")
            .setMessage("Для скачивания аудиофайлов необходимо приобрести PRO версию приложения.")
            .setPositiveButton("OK") { dialog, _ ->
                dialog.dismiss()
            }
            .show()
    }
    
    private fun setupFooterButtons() {
        findViewById<com.google.android.material.button.MaterialButton>(R.id.btnHome).setOnClickListener {
            finish()
        }
        
        findViewById<com.google.android.material.button.MaterialButton>(R.id.btnAbout).setOnClickListener {
            val intent = Intent(this, AboutActivity::class.java)
            startActivity(intent)
        }
        
        findViewById<com.google.android.material.button.MaterialButton>(R.id.btnEqualizer).setOnClickListener {
            val intent = Intent(this, EqualizerActivity::class.java)
            intent.putExtra("audioSessionId", 0)
            startActivity(intent)
        }
        
        findViewById<com.google.android.material.button.MaterialButton>(R.id.btnPause).setOnClickListener {
            // Asks proVersionManager directly instead of using the cached isProVersion, so a PRO
            // status that changed since onResume is seen.
            if (proVersionManager.isProVersion()) {
                val pauseDialog = PauseDialog(this, PauseListener(this), false, 3, 5, 10)
                pauseDialog.show() }
            else {
                showProVersionDialog()
            }
        }
    }

}
