/*
 * Stores analytics events as protobuf bytes in on-disk tape queues and sends them in batches
 * through trackData. Each event goes to one of three queues, chosen by uniqId: the long-lived
 * TRACKDATA queue tagged with the stored device id, a per-call UNLIMITVALDUID queue with an empty
 * id, or a per-call queue in a file named after uniqId. sendDataSet fills the shared edSet builder
 * from the head of a queue and passes it to trackData.prepareSend. Afterwards onDataSetSent drops
 * the sent entries, while onDataSetError pauses sending for a minute. The other members report
 * device, locale, network and configuration values and keep the device id and policy in
 * SharedPreferences.
 */
package com.welrario.usage

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.DisplayMetrics

import com.welrario.OBEventProto
import com.welrario.usage.util.MetaXIDTools
import com.squareup.tape2.QueueFile
import com.google.protobuf.InvalidProtocolBufferException

import java.io.File
import java.io.IOException
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class Tracker(val context: Context, val builder: TrackerBuilder) : ITrackPlat {
	val TAG = "Tracker"
	private var networkTypeValue = -1
	val TRACK_SEPERATOR = 1
	/**
	 * One batch builder is shared by all queues, so the duid and event type set just before
	 * sendDataSet decide how the batch is tagged.
	 */
	var edSet = OBEventProto.EDSet.newBuilder()

	val limitVarDuidFile = File(context.filesDir, "TRACKDATA")
	lateinit var limitVarDuidQueue: QueueFile
	@Volatile var isSendingEnabled: Boolean = true
	private var screenWidthValue = -1
	private var screenHeightValue = -1
	/**
	 * Runs during property initialisation, before init, so init can test whether an id was already
	 * stored.
	 */
	@Volatile private var defaultDuid: String? = loadDuid()
	@Volatile var dataSending = false
	var trackData: TrackData? = null

	init {
		// On a first run, or when the stored value is unreadable, a new id is generated and saved
		// so later launches reuse it.
		if (defaultDuid.isNullOrEmpty()) {
			defaultDuid = MetaXIDTools.generatorDuid()
			saveDuid(defaultDuid ?: "")
		}
		trackData = TrackData(this, builder.dataProcessor, EventRepo(builder), defaultDuid)
		edSet.setEventType(eventType).setVersion(getProductVersion())
		// This queue stays open for the tracker's lifetime and is closed only by recycle.
		limitVarDuidQueue = QueueFile.Builder(limitVarDuidFile).build()
	}

	override val networkType: Int get() {
		return networkTypeValue
	}

	fun setNetworkType(networkType: Int) {
		this.networkTypeValue = networkType
	}

	/**
	 * -1 means not yet measured; reading maxResolution fills both width and height as a side
	 * effect.
	 */
	override val screenWidth: Int get() {
		if (screenWidthValue == -1) {
			maxResolution
		}
		return screenWidthValue
	}

	override val screenHeight: Int get() {
		if (screenHeightValue == -1) {
			maxResolution
		}
		return screenHeightValue
	}

	fun avoidQueueTooBig(file: QueueFile) {
		// Once the queue holds more than 1000 entries, the TRACK_SEPERATOR eldest entries are
		// dropped from the head; for example, 1001 entries become 1000.
		if (file.size() > 1000) {
			file.remove(TRACK_SEPERATOR)
		}
	}

	//cache the data in a queue file, send it right away if requested
	override suspend fun <T : Any> saveTrackData(data: T, eventType: String?, uniqId: String?, needSendImmediately: Boolean) {
		if (data !is OBEventProto.OBEventData) {
			return
		}

		if (null == uniqId) {
			// The event is written to disk before the early return, so unsent events build up
			// until a later call asks for an immediate send.
			limitVarDuidQueue.add(data.toByteArray())
			if (!needSendImmediately) {
				return
			}
			avoidQueueTooBig(limitVarDuidQueue)
			// If no device id is available, the call returns here and the event stays queued.
			edSet.setDuid(defaultDuid ?: return)
			edSet.setEventType(eventType ?: builder.defaultEventType)
			sendDataSet(limitVarDuidQueue)
		} else if ("" == uniqId) {
			// The send completes within sendDataSet, so the queue opened for this call is closed after it.
			QueueFile.Builder(File(context.filesDir, "UNLIMITVALDUID")).build().use { queue ->
				queue.add(data.toByteArray())
				if (!needSendImmediately) {
					return
				}
				avoidQueueTooBig(queue)
				edSet.setDuid("")
				edSet.setEventType(eventType ?: builder.defaultEventType)
				sendDataSet(queue)
			}
		} else {
			// Each distinct uniqId gets its own queue file in filesDir.
			QueueFile.Builder(File(context.filesDir, uniqId)).build().use { queue ->
				queue.add(data.toByteArray())
				if (!needSendImmediately) {
					return
				}
				avoidQueueTooBig(queue)
				edSet.setDuid(uniqId)
				edSet.setEventType(eventType ?: builder.defaultEventType)
				sendDataSet(queue)
			}
		}
	}

	fun recoverLocalTrackData(curQueueFile: QueueFile) {
		// Emptied in place: the queue stays open on its file, so later events still reach it.
		curQueueFile.clear()
	}

	fun removeUnusedLocalDataFile(file: File) {
		if (file.exists()) {
			file.delete()
		}
	}

	//collect up to TRACK_SEPERATOR cached events and hand them over for sending
	suspend fun sendDataSet(curQueueFile: QueueFile) {
		// Sending pauses while onDataSetError's one-minute timer runs, and a second call is
		// refused while a batch is in flight.
		if (!isSendingEnabled) return
		if (dataSending) return
		dataSending = true
		if (curQueueFile.size() < TRACK_SEPERATOR) {
			dataSending = false
			return
		}
		// Clearing first makes the index check below accept entries from the head onward.
		edSet.clearEventData()
		try {
			curQueueFile.iterator().let {
				var index = 0
				while (true) {
					if (!it.hasNext()) {
						dataSending = false
						return
					}
					val eventData = OBEventProto.OBEventData.parseFrom(it.next())
					// The builder starts empty, so the first entry is added; with TRACK_SEPERATOR
					// at 1, the next check breaks, and a queue of 5 yields a batch holding only
					// its head entry.
					if (index++ >= edSet.eventDataCount) {
						edSet.addEventData(eventData)
					}
					if (edSet.eventDataCount >= TRACK_SEPERATOR) {
						break
					}
				}
			}
			// Here dataSending stays true; within this class only onDataSetSent and onDataSetError
			// clear it after a hand-off.
			trackData?.prepareSend(edSet.build(), curQueueFile)
		} catch (e: IOException) {
			// InvalidProtocolBufferException is a subtype of IOException. Only a parse failure
			// empties the whole queue, dropping every cached event in it; other I/O errors leave
			// the queue for a later retry.
			if (e is InvalidProtocolBufferException) {
				recoverLocalTrackData(curQueueFile)
			}
			dataSending = false
		}
	}

	override suspend fun onDataSetSent(curQueueFile: QueueFile) {
		trackData?.dataSendingDispatcher?.let {
			withContext(it) {
				try {
					curQueueFile.iterator().let {
						var index = 0
						while (it.hasNext()) {
							// index is checked before next(), so at most TRACK_SEPERATOR entries
							// are removed; with 1, the head is removed and the second pass breaks.
							if (index++ >= TRACK_SEPERATOR) {
								break
							}
							it.next()
							it.remove()
						}
					}
				} catch (ignored: IOException) {
				}

				// Clearing here lets the next sendDataSet start a fresh batch from the new queue
				// head.
				edSet.clearEventData()
				dataSending = false
			}
		}
	}

	override suspend fun onDataSetError(curQueueFile: QueueFile) {
		// Sends resume after 60000 ms, or 60 seconds; each error starts its own timer on the main
		// dispatcher.
		isSendingEnabled = false
		MainScope().launch {
			delay(60000)
			isSendingEnabled = true
		}
		trackData?.dataSendingDispatcher?.let {
			withContext(it) {
				edSet.clearEventData()
				dataSending = false
			}
		}
	}

	override val launchType: String get() {
		return builder.launchType
	}

	override suspend fun saveToPersist(jsonData: String) {
		withContext(Dispatchers.IO) {
			// Policy JSON shares the POLICY preferences file with the Maxtab value below.
			val editor = context.getSharedPreferences("POLICY", 0).edit()
			editor.putString("POLICY", jsonData).apply()
		}
	}

	override fun loadFromPersist(): String? {
		return context.getSharedPreferences("POLICY", 0).getString("POLICY", null)
	}

	fun getProductVersion(): String? {
		return builder.productVersion
	}

	override val projectName: String get() {
		return builder.projectName
	}

	override val projectTag: String get() {
		return builder.projectTag
	}

	override val totalRAM: Long get() {
		return getTotalMemory(context)
	}

	override val eventType: String get() {
		return builder.defaultEventType
	}

	override val timeStamp: Long get() {
		return System.currentTimeMillis()
	}

	override val maxResolution: String get() {
		// The lazy value is local to the getter, so the display is measured again on every read;
		// context must be an Activity or the cast throws.
		val max by lazy {
			val activity: Activity = context as Activity
			val displayMetrics = DisplayMetrics()
			activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics)
			screenWidthValue = displayMetrics.widthPixels
			screenHeightValue = displayMetrics.heightPixels
			"${screenWidthValue}x${screenHeightValue}"
		}
		return max
	}

	override val macAddr: String get() {
		return "null"
	}

	override val appVersion: String get() {
		val version = context.packageManager.getPackageInfo(context.packageName, 0).versionName

		return getAppName(version)
	}

	fun getAppName(appName: String): String {
		// For example, "2.1_debug" becomes "2.1".
		if (appName.endsWith("_debug")) {
			return appName.removeSuffix("_debug")
		}
		return appName
	}

	override val ip: String get() {
		return "null"
	}

	override val wlanStatus: String get() {
		// The connection type is checked only while unknown; a -1 result from checkConnection
		// causes a recheck on the next read.
		if (networkType == -1) {
			setNetworkType(checkConnection(context))
		}
		// Only Wi-Fi (1) counts as connected here, while lanStatus below checks for ethernet (2).
		return if (networkType == 1) "connected" else "not connected"
	}

	override val lanStatus: String get() {
		if (networkType == -1) {
			setNetworkType(checkConnection(context))
		}
		return if (networkType == 2) "connected" else "not connected"
	}

	override val curCountry: String get() = Locale.getDefault().getCountry()

	override val curlanguage: String get() = Locale.getDefault().getLanguage()

	override val trackerConfig: TrackerBuilder get() = builder

	override val lmsToken: String get() {
		return "null"
	}

	//检查网络连接，0:mobile, 1: wifi, 2:lan
	fun checkConnection(context: Context): Int {
		val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
		val network = cm!!.activeNetwork
		val capabilities = cm.getNetworkCapabilities(network)
		if (capabilities != null) {
			// Cellular is tested first, so a network reporting several transports is reported as
			// 0.
			if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
				return 0
			}
			if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
				return 1
			}
			if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
				return 2
			}
		}
		return -1
	}

	override val duid: String get() {
		return defaultDuid ?: ""
	}

	fun loadDuid(): String? {
		try {
			return context.getSharedPreferences("UUID", 0).getString("UUID", null)
		} catch (e: ClassCastException) {
			return null
		}
	}

	fun saveDuid(duid: String) {
		val editor = context.getSharedPreferences("UUID", 0).edit()
		editor.putString("UUID", duid).apply()
	}

	override fun setMaxTab(maxTab: Int) {
		val editor = context.getSharedPreferences("POLICY", 0).edit()
		editor.putLong("Maxtab", maxTab.toLong()).apply()
	}

	override fun recycle() {
		// Only the long-lived queue needs closing here, because the per-call queues are closed by
		// use.
		limitVarDuidQueue.close()
	}

	override fun getMaxTab(): Long {
		// Returns 0 when no value has been stored yet.
		return context.getSharedPreferences("POLICY", 0).getLong("Maxtab", 0)
	}
}
