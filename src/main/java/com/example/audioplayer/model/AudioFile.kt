package com.example.audioplayer.model

/**
 * One file of the audio catalogue, as audio_list.php lists it.
 */
data class AudioFile(
    val title: String,
    val description: String?,
    val downloads: Int,
    val download_url: String?
)

/**
 * One page of the catalogue and the number of pages it has.
 */
data class AudioListResponse(
    val files: List<AudioFile>,
    val total_pages: Int
)
