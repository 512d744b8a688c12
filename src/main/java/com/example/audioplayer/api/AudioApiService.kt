package com.example.audioplayer.api

import com.example.audioplayer.model.AudioListResponse
import retrofit2.http.GET
import retrofit2.http.Url

/**
 * The audio catalogue; the caller gives the path with its page, relative to the base URL.
 */
interface AudioApiService {
    @GET
    suspend fun getAudioFiles(@Url url: String): AudioListResponse
}
