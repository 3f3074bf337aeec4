package com.welrario.openinet.recommend.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A program of the recommendation feed, in the collection collectionMId; a weight from
 * TvLauncherUtils.BOOKMARK_WEIGHT1 up marks a bookmark.
 */
@Entity(tableName = "metadata")
data class TvMediaMetadata(
    @PrimaryKey val mId: String,
    val collectionMId: String,
    val title: String,
    val ratings: String,
    val intentUri: String?,
    val durationMillis: Long,
    val startTimeUtcMillis: Long,
    val endTimeUtcMillis: Long,
    val releaseDate: String,
    val seasonDisplayNumber: Int,
    val episodeNumber: Int,
    val author: String,
    val shortDescription: String,
    val posterArtAspectRatio: Int,
    val posterArtUri: String,
    val deeplinkType: Int,
    val backKey: Int,
    val backUrl: String,
    val intentUriKey: Int,
    val type: Int,
    val weight: Int?
)
