package com.welrario.openinet.watchnext.http.api.data

/** The Watch Next answer, plain JSON. */
class OBDataParentNoNeedDecode(val code: Int, val msg: String?, val data: OBWatchNext?)

/**
 * list is nullable, so it must be checked before iterating. createTime alone in an item can be
 * changed after parsing.
 */
class OBWatchNext(val updateTime: Long, val list: MutableList<OBWatchNextItem>?)

/** A Watch Next program: type 0-2 picks its Watch Next kind; url and backUrl its deep links. */
class OBWatchNextItem(
    val id: Long,
    val type: Int,
    val urlType: Int,
    val url: String,
    val intent_uri_key: String,
    val backUrl: String,
    val backUrlType: Int,
    val back_key: String,
    val title: String,
    val subTitle: String,
    val previewImg: String,
    var createTime: Long
)
