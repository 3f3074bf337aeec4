package com.welrario.openinet.recommend.model

import android.net.Uri
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A collection of the recommendation feed: it becomes a preview channel.
 */
@Entity(tableName = "collections")
data class TvMediaCollection(
    @PrimaryKey val mId: String,
    val title: String,
    val description: String,
    val uri: Uri?
)
