/*
 * Stand-in for androidx.tvprovider, which no registry here serves, and for the TV provider it
 * writes to (a device's provider is not rebuilt): preview channels, preview programs and Watch
 * Next programs as content values under authority android.media.tv. TvProviderStandIn keeps the
 * rows as the device's provider would; the host registers it.
 */
package androidx.tvprovider.media.tv

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri

object TvContractCompat {
    const val AUTHORITY = "android.media.tv"

    object Channels {
        val CONTENT_URI: Uri = Uri.parse("content://$AUTHORITY/channel")
    }

    object PreviewPrograms {
        val CONTENT_URI: Uri = Uri.parse("content://$AUTHORITY/preview_program")
    }

    object WatchNextPrograms {
        val CONTENT_URI: Uri = Uri.parse("content://$AUTHORITY/watch_next_program")
    }

    fun buildChannelUri(id: Long): Uri = ContentUris.withAppendedId(Channels.CONTENT_URI, id)
    fun buildPreviewProgramUri(id: Long): Uri = ContentUris.withAppendedId(PreviewPrograms.CONTENT_URI, id)
    fun buildWatchNextProgramUri(id: Long): Uri = ContentUris.withAppendedId(WatchNextPrograms.CONTENT_URI, id)
}

/* A channel or program: its columns, as the provider keeps them. */
open class TvRow(internal val values: ContentValues) {
    val id: Long get() = values.getAsLong("_id") ?: -1
    val title: String? get() = values.getAsString("title") ?: values.getAsString("display_name")
    val internalProviderId: String? get() = values.getAsString("internal_provider_id")
    val intentUri: String? get() = values.getAsString("intent_uri") ?: values.getAsString("app_link_intent_uri")
    fun toContentValues() = ContentValues(values)

    open class Builder<B : Builder<B>>(internal val values: ContentValues = ContentValues()) {
        @Suppress("UNCHECKED_CAST")
        internal fun put(key: String, value: Any?): B = (this as B).apply {
            when (value) {
                null -> values.putNull(key)
                is Long -> values.put(key, value)
                is Int -> values.put(key, value)
                else -> values.put(key, value.toString())
            }
        }

        fun setId(id: Long) = put("_id", id)
        fun setTitle(title: String?) = put("title", title)
        fun setDescription(description: String?) = put("short_description", description)
        fun setPosterArtUri(uri: Uri?) = put("poster_art_uri", uri)
        fun setInternalProviderId(id: String?) = put("internal_provider_id", id)
        fun setType(type: Int) = put("type", type)
        fun setIntent(intent: Intent) = put("intent_uri", intent.toUri(Intent.URI_INTENT_SCHEME))
    }
}

class PreviewChannel(values: ContentValues) : TvRow(values) {
    class Builder : TvRow.Builder<Builder>() {
        fun setDisplayName(name: String?) = put("display_name", name)
        fun setAppLinkIntent(intent: Intent) = put("app_link_intent_uri", intent.toUri(Intent.URI_INTENT_SCHEME))
        /**
         * The logo is kept as an ordinary column of the row here; the library's builder holds it
         * apart and publishChannel stores it as the channel's logo image.
         */
        fun setLogo(uri: Uri) = put("logo", uri)
        fun build() = PreviewChannel(values)
    }
}

class PreviewProgram(values: ContentValues) : TvRow(values) {
    val channelId: Long get() = values.getAsLong("channel_id") ?: -1

    class Builder : TvRow.Builder<Builder>() {
        fun setChannelId(id: Long) = put("channel_id", id)
        fun setWeight(weight: Int) = put("weight", weight)
        fun build() = PreviewProgram(values)
    }
}

class WatchNextProgram(values: ContentValues) : TvRow(values) {
    val contentId: String? get() = values.getAsString("content_id")
    val lastEngagementTimeUtcMillis: Long get() = values.getAsLong("last_engagement_time_utc_millis") ?: 0

    class Builder(program: WatchNextProgram? = null) : TvRow.Builder<Builder>(program?.toContentValues() ?: ContentValues()) {
        fun setWatchNextType(type: Int) = put("watch_next_type", type)
        fun setContentId(id: String) = put("content_id", id)
        fun setLastEngagementTimeUtcMillis(time: Long) = put("last_engagement_time_utc_millis", time)
        fun build() = WatchNextProgram(values)
    }

    companion object {
        /**
         * Null here, so a query with it returns every column the rows hold; in the library it
         * lists the Watch Next columns.
         */
        val PROJECTION: Array<String>? = null

        fun fromCursor(cursor: Cursor) = WatchNextProgram(rowOf(cursor))
    }
}

internal fun rowOf(cursor: Cursor) = ContentValues().apply {
    cursor.columnNames.forEachIndexed { i, name ->
        when (cursor.getType(i)) {
            Cursor.FIELD_TYPE_INTEGER -> put(name, cursor.getLong(i))
            Cursor.FIELD_TYPE_NULL -> putNull(name)
            else -> put(name, cursor.getString(i))
        }
    }
}

/** Reads and writes the TV provider's rows; -1 or null when it has none. */
class PreviewChannelHelper(private val context: Context) {
    private fun rows(uri: Uri) = (context.contentResolver.query(uri, null, null, null, null)?.use { c ->
        generateSequence { if (c.moveToNext()) rowOf(c) else null }.toList()
    } ?: emptyList())

    private fun insert(uri: Uri, values: ContentValues) =
        context.contentResolver.insert(uri, values)?.let { ContentUris.parseId(it) } ?: -1L

    val allChannels: List<PreviewChannel> get() = rows(TvContractCompat.Channels.CONTENT_URI).map { PreviewChannel(it) }
    val allPrograms: List<PreviewProgram> get() = rows(TvContractCompat.PreviewPrograms.CONTENT_URI).map { PreviewProgram(it) }
    val allWatchNextPrograms: List<WatchNextProgram> get() = rows(TvContractCompat.WatchNextPrograms.CONTENT_URI).map { WatchNextProgram(it) }

    fun publishChannel(channel: PreviewChannel) = insert(TvContractCompat.Channels.CONTENT_URI, channel.values)
    fun updatePreviewChannel(id: Long, channel: PreviewChannel) {
        context.contentResolver.update(TvContractCompat.buildChannelUri(id), channel.values, null, null)
    }
    fun deletePreviewChannel(id: Long) {
        context.contentResolver.delete(TvContractCompat.buildChannelUri(id), null, null)
    }

    fun publishPreviewProgram(program: PreviewProgram) = insert(TvContractCompat.PreviewPrograms.CONTENT_URI, program.values)
    fun updatePreviewProgram(id: Long, program: PreviewProgram) {
        context.contentResolver.update(TvContractCompat.buildPreviewProgramUri(id), program.values, null, null)
    }
    fun deletePreviewProgram(id: Long) {
        context.contentResolver.delete(TvContractCompat.buildPreviewProgramUri(id), null, null)
    }

    fun publishWatchNextProgram(program: WatchNextProgram) = insert(TvContractCompat.WatchNextPrograms.CONTENT_URI, program.values)
}

/** The device's TV provider, as this app sees it: rows by table and id; it gives each new row its id. */
class TvProviderStandIn : ContentProvider() {
    private val tables = HashMap<String, LinkedHashMap<Long, ContentValues>>()
    private var nextId = 1L

    override fun onCreate() = true

    private fun table(uri: Uri) = tables.getOrPut(uri.pathSegments[0]) { LinkedHashMap() }

    private fun rows(uri: Uri) = table(uri).let { t -> if (uri.pathSegments.size > 1) listOfNotNull(t[ContentUris.parseId(uri)]) else t.values.toList() }

    @Synchronized
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
        val rows = rows(uri)
        val columns = projection?.toList() ?: rows.flatMap { it.keySet() }.distinct()
        return MatrixCursor(columns.toTypedArray()).apply { rows.forEach { row -> addRow(columns.map { row.get(it) }) } }
    }

    @Synchronized
    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val id = nextId++
        table(uri)[id] = ContentValues(values).apply { put("_id", id) }
        return ContentUris.withAppendedId(uri, id)
    }

    /**
     * Here and in delete the selection and its arguments are ignored, unlike the device's
     * provider, which limits the change to matching rows.
     */
    @Synchronized
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) =
        rows(uri).onEach { it.putAll(values) }.size

    @Synchronized
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) =
        rows(uri).onEach { row -> table(uri).remove(row.getAsLong("_id")) }.size

    /**
     * No type is given here; the device's provider returns the MIME type of a table or row.
     */
    override fun getType(uri: Uri): String? = null
}
