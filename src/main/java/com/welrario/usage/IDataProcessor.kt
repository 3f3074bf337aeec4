package com.welrario.usage

/**
 * The app's part of the tracker: for each kind of event, whether it is dealt with before sending
 * (pre..., true: not sent) and what it carries (fills the event's map).
 */
interface IDataProcessor {
    /**
     * true means the processor has taken the event and it is not sent. TrackData's action sends
     * ret as a new event name of the same kind.
     */
    fun preLimitVarDuidDataProcessor(tracker: ITracker, eventName: String, action: ((ret: String) -> Unit)?): Boolean

    /**
     * Fills eventDataMap, which becomes the event's JSON data; msgs are the caller's extra values,
     * passed on unchanged.
     */
    fun limitVarDuidDataProcessor(tracker: ITracker, eventDataMap: MutableMap<String, Any?>, eventName: String, vararg msgs: String)

    fun preLimitValDuidDataProcessor(tracker: ITracker, eventName: String, action: ((ret: String) -> Unit)?): Boolean

    fun limitValDuidDataProcessor(tracker: ITracker, eventDataMap: MutableMap<String, Any?>, eventName: String, vararg msgs: String)

    fun preUnLimitVarDuidDataProcessor(tracker: ITracker, eventName: String, action: ((ret: String) -> Unit)?): Boolean

    fun unLimitVarDuidDataProcessor(tracker: ITracker, eventDataMap: MutableMap<String, Any?>, eventName: String, vararg msgs: String)

    fun preUnLimitValDuidDataProcessor(tracker: ITracker, eventName: String, action: ((ret: String) -> Unit)?): Boolean

    fun unLimitValDuidDataProcessor(tracker: ITracker, eventDataMap: MutableMap<String, Any?>, eventName: String, vararg msgs: String)

    /**
     * true drops the event before the pre... gate is even asked.
     */
    fun ignoreKeyBoardEvent(evetName: String): Boolean
}
