/*
 * Publishes a feed collection as an Android TV home-screen preview channel with its programs, and
 * removes channels, programs and Watch Next entries again. Channels and programs are matched to
 * the feed by internal provider id, set to the collection mId or the program mId. Calling
 * upsertChannel again therefore updates the matched entries instead of publishing new ones. Each
 * program gets an intent that opens MainActivity with a deep link built from its metadata, and its
 * weight is passed to the launcher, with 0 used when it has none.
 */
package com.welrario.openinet.recommend.util

import android.content.ComponentName
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import androidx.tvprovider.media.tv.PreviewChannel
import androidx.tvprovider.media.tv.PreviewChannelHelper
import androidx.tvprovider.media.tv.PreviewProgram
import androidx.tvprovider.media.tv.TvContractCompat
import com.welrario.openinet.recommend.model.TvMediaCollection
import com.welrario.openinet.recommend.model.TvMediaMetadata
import com.welrario.openinet.ui.main.MainActivity
import java.net.Inet4Address
import java.net.NetworkInterface

/**
 * The home screen's preview channel and its programs, each found by the feed id it was published
 * with (internal provider id).
 */
object TvLauncherUtils {
    /* programs from this weight up are bookmarks: a feed that drops them keeps them */
    const val BOOKMARK_WEIGHT1 = 10000
    /**
     * One above BOOKMARK_WEIGHT1, so it also lies in the bookmark range.
     */
    const val BOOKMARK_WEIGHT2 = 10001

    fun resourceUri(resources: Resources, id: Int): Uri = Uri.Builder()
        .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
        .authority(resources.getResourcePackageName(id))
        .appendPath(resources.getResourceTypeName(id))
        .appendPath(resources.getResourceEntryName(id))
        .build()

    /* The program opens MainActivity with its welrario:// deep link, and its back link if it has one. */
    private fun intent(context: Context, metadata: TvMediaMetadata): Intent {
        // The link object carries deeplinkType, intentUri and intentUriKey. A null intentUri is
        // written as the text null by the string template.
        val link = "{\"type\":${metadata.deeplinkType},\"url\":\"${metadata.intentUri}\",\"key\":\"${metadata.intentUriKey}\"}"
        val back = "{\"type\":${metadata.type},\"url\":\"${metadata.backUrl}\",\"key\":\"${metadata.backKey}\"}"
        // With an empty backUrl the URI holds only the link object; otherwise it holds a
        // two-element array of the link followed by the back object.
        return Intent(Intent.ACTION_VIEW, Uri.parse("welrario://" + if (metadata.backUrl.isEmpty()) link else "[$link,$back]"))
            .setComponent(ComponentName(context, MainActivity::class.java))
    }

    /**
     * Reuses the channel already published under the collection mId, updating it, or publishes a
     * new one, then upserts each program into it. A negative channel id is returned as is before
     * any program is written.
     */
    fun upsertChannel(context: Context, collection: TvMediaCollection, metadata: List<TvMediaMetadata>): Long {
        val helper = PreviewChannelHelper(context)
        val channel = PreviewChannel.Builder()
            .setDisplayName(collection.title)
            .setDescription(collection.description)
            .setAppLinkIntent(Intent(context, MainActivity::class.java))
            .setInternalProviderId(collection.mId)
            .apply { collection.uri?.let { setLogo(it) } }
            .build()
        // Only the first channel with this provider id is reused; any further channels with the
        // same id are left as they are.
        val existing = helper.allChannels.firstOrNull { it.internalProviderId == collection.mId }
        val channelId = existing?.id?.also { helper.updatePreviewChannel(it, channel) } ?: helper.publishChannel(channel)
        if (channelId < 0) return channelId
        // All programs are fetched once, before the loop, so programs published inside the loop
        // are not in this list. Two items with the same mId in one call are therefore both
        // published.
        val programs = helper.allPrograms
        metadata.forEach { item ->
            val program = PreviewProgram.Builder()
                .setChannelId(channelId)
                .setType(TYPE_MOVIE)
                .setTitle(item.title)
                .setDescription(item.shortDescription)
                .setPosterArtUri(Uri.parse(item.posterArtUri))
                .setIntent(intent(context, item))
                .setInternalProviderId(item.mId)
                .setWeight(item.weight ?: 0)
                .build()
            // The match uses mId alone over a list that is not filtered by channel.
            val old = programs.firstOrNull { it.internalProviderId == item.mId }
            if (old != null) helper.updatePreviewProgram(old.id, program) else helper.publishPreviewProgram(program)
        }
        return channelId
    }

    /**
     * Deletes every preview program whose provider id equals the metadata mId, whichever channel
     * holds it.
     */
    fun removeProgram(context: Context, metadata: TvMediaMetadata) {
        val helper = PreviewChannelHelper(context)
        helper.allPrograms.filter { it.internalProviderId == metadata.mId }.forEach { helper.deletePreviewProgram(it.id) }
    }

    /**
     * Each matching Watch Next entry is deleted through the content resolver, using the Watch Next
     * program URI built from that entry's id.
     */
    fun removeFromWatchNext(context: Context, metadata: TvMediaMetadata) {
        PreviewChannelHelper(context).allWatchNextPrograms.filter { it.internalProviderId == metadata.mId }.forEach {
            context.contentResolver.delete(TvContractCompat.buildWatchNextProgramUri(it.id), null, null)
        }
    }

    /**
     * Deletes every channel published under this collection mId, including any duplicates.
     */
    fun removeChannel(context: Context, collection: TvMediaCollection) {
        val helper = PreviewChannelHelper(context)
        helper.allChannels.filter { it.internalProviderId == collection.mId }.forEach { helper.deletePreviewChannel(it.id) }
    }

    /**
     * Used as the program type of every program that upsertChannel publishes.
     */
    private const val TYPE_MOVIE = 0
}

/** This device's IPv4 address on its network, or "" without one. */
fun getLocalIpAddress(): String = NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
    .flatMap { it.inetAddresses.toList() }
    .firstOrNull { !it.isLoopbackAddress && it is Inet4Address }?.hostAddress ?: ""
