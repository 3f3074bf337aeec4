package com.welrario.usage

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.squareup.tape2.QueueFile
import com.welrario.OBEventProto
import com.welrario.cache.MetaXMMCache
import com.welrario.usage.util.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.Executors

/**
 * The tracker's core: each event passes the processor's gate, gets its data filled, and goes to
 * the queue of its kind, which Tracker sends as EDSet batches; the tracking policy is fetched and
 * kept, and its switches answer the gates.
 */
class TrackData(
    private val plat: ITrackPlat,
    private val processor: IDataProcessor,
    private val repo: EventRepo,
    override val duid: String?
) : ITracker {

    private val TAG = "TrackData"
    /**
     * One thread runs all saves and policy syncs, so saves start in the order the events were
     * sent.
     */
    val dataSendingDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    /**
     * SupervisorJob: one failed save does not cancel the scope, so later events still go.
     */
    private val scope = CoroutineScope(SupervisorJob() + dataSendingDispatcher)

    /**
     * Replaced on the tracker thread and read from callers' threads; Volatile makes the new policy
     * visible at once.
     */
    @Volatile
    private var policy: JsonObject = parse(plat.loadFromPersist() ?: MetaXMMCache.policyString)

    override var inputType = 0

    init {
        // The first sync runs on the tracker thread, so construction never waits on the network.
        scope.launch { syncPolicy() }
    }

    /**
     * Unreadable or non-object JSON yields an empty policy, where every switch reads 0 and
     * shouldWeCollect is false.
     */
    private fun parse(json: String): JsonObject = try {
        JsonParser.parseString(json).asJsonObject
    } catch (e: Exception) {
        JsonObject()
    }

    /**
     * Empty when the policy has no LimitPolicy or no LimitVersion.
     */
    private fun version(json: JsonObject): String =
        json.getAsJsonObject("LimitPolicy")?.get("LimitVersion")?.asString ?: ""

    /**
     * Asks the policy server for the newest policy; a new one is kept and used from then on.
     */
    suspend fun syncPolicy() {
        try {
            val stored = plat.loadFromPersist()
            // The last argument tells the server whether a policy was saved before: 1 if so, 0 on
            // a first run.
            val answer = repo.syncServerPolicyWithEncrypt(duid ?: "", version(policy), version(policy), if (stored == null) 0 else 1)
            val newPolicy = parse(answer)
            // An answer without MainSwitch, such as an error or unreadable text, is neither saved
            // nor used, and the old policy stays.
            if (newPolicy.has("MainSwitch")) {
                plat.saveToPersist(answer)
                policy = newPolicy
            }
        } catch (e: Exception) {
            // A failed sync keeps the current policy.
            Logger.e(TAG, "policy: $e")
        }
    }

    override val appVersion get() = plat.appVersion
    override val screenWidth get() = plat.screenWidth
    override val screenHeight get() = plat.screenHeight
    override val networkType get() = plat.networkType
    override val curlanguage get() = plat.curlanguage
    override val curCountry get() = plat.curCountry
    override val trackerConfig get() = plat.trackerConfig
    override val timeStamp get() = plat.timeStamp
    override val maxResolution get() = plat.maxResolution
    override val totalRAM get() = plat.totalRAM
    override val launchType get() = plat.launchType
    override val lmsToken get() = plat.lmsToken
    override val wlanStatus get() = plat.wlanStatus
    override val lanStatus get() = plat.lanStatus
    override val ip get() = plat.ip
    override val macAddr get() = plat.macAddr

    override var maxTab: Int
        get() = plat.getMaxTab().toInt()
        set(value) = plat.setMaxTab(value)

    /**
     * With no MainSwitch this reads 0, which turns all collection off.
     */
    override val mainSwitch get() = policy.get("MainSwitch")?.asInt ?: 0
    override val limitSwitch get() = getSecondLevelSwitch("LimitPolicy", "LimitSwitch")
    override val limitSelect get() = getSecondLevelSwitch("LimitPolicy", "LimitSelect")

    override fun getEventSwitch(name: String): Int = getSecondLevelSwitch("APPEvent", name)

    /**
     * A missing group or key, or a value that is not a number, reads as 0, that is off.
     */
    override fun getSecondLevelSwitch(group: String, key: String): Int = try {
        policy.getAsJsonObject(group)?.get(key)?.asInt ?: 0
    } catch (e: Exception) {
        0
    }

    /**
     * Primitives come back as their text, so true becomes "true"; objects and arrays come back as
     * JSON text; a missing key gives null.
     */
    override fun getSecondLevelValue(group: String, key: String): Any? =
        policy.getAsJsonObject(group)?.get(key)?.let { if (it.isJsonPrimitive) it.asString else it.toString() }

    /* Collect when the policy is on and either unlimited or agreed to. */
    override fun shouldWeCollect(): Boolean = mainSwitch > 0 && (limitSwitch < 1 || limitSelect > 0)

    /* Limited and not agreed to: only the launch may go. */
    override fun shouldCollectRestrictedOnly(): Boolean = mainSwitch > 0 && limitSwitch > 0 && limitSelect < 1

    override fun sendLimitVarDuidEvent(uniqId: String?, eventName: String, vararg msgs: String) {
        // Keyboard events the processor ignores stop here.
        if (processor.ignoreKeyBoardEvent(eventName)) return
        // true: the processor has dealt with the event, and it is not sent
        if (processor.preLimitVarDuidDataProcessor(this, eventName) { sendLimitVarDuidEvent(uniqId, it) }) return
        // The map starts empty for each event; only the processor fills it.
        val map = mutableMapOf<String, Any?>()
        processor.limitVarDuidDataProcessor(this, map, eventName, *msgs)
        // The time is taken now, before the save is queued, so it records when the event happened.
        val data = OBEventProto.OBEventData.newBuilder().setTimestamp(System.currentTimeMillis())
            .setEventName(eventName).setEventData(Gson().toJson(map)).build()
        // The caller returns before the event is stored.
        scope.launch { plat.saveTrackData(data, null, uniqId, true) }
    }

    /**
     * Sends one batch; on success the queue drops it, on an error sending pauses.
     */
    suspend fun prepareSend(set: OBEventProto.EDSet, queue: QueueFile) {
        // The network call runs on the IO pool, so it does not hold the tracking thread.
        withContext(Dispatchers.IO) {
            try {
                repo.pushServerProto(set)
                // Reached only when the push did not throw.
                plat.onDataSetSent(queue)
            } catch (e: Exception) {
                Logger.e(TAG, "send: $e")
                plat.onDataSetError(queue)
            }
        }
    }
}
