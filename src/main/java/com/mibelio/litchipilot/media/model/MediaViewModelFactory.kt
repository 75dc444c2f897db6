/*
 * Builds MediaViewModel for a ViewModelProvider, always backed by MediaFileStore.getOrCreate().
 * Any class that cannot accept a MediaViewModel throws IllegalArgumentException.
 */
package com.mibelio.litchipilot.media.model

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import app.media.MediaFileStore

class MediaViewModelFactory() : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(MediaViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return MediaViewModel(
                MediaFileStore.getOrCreate()
            ) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
