package com.welrario.openinet.custom.launcher.entity

/** The launcher feed's answer. */
class CustomRecommendedDataParent<T>(val data: T?)

/** The launcher feed: its tiles and the search link. */
class CustomServerData(val project: List<CustomServerItem>, val keyword: String?, val searchUrl: String?)

/** A tile as the server gives it; its JSON is the app's deep link. */
class CustomServerItem(val id: Int, val url: String, val img: String?, val type: Int, val key: String)

/** What the launcher reads: its tiles, each an image and the link it opens. */
class CustomRecommendedData(val keyword: String?, val searchUrl: String?, val recommendations: List<CustomRecommendedMedia>)

/**
 * One launcher tile: img is its image and uri the link it opens. Both are non-null, unlike
 * CustomServerItem.img.
 */
class CustomRecommendedMedia(val img: String, val uri: String)
