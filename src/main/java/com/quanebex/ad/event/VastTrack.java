/*
 * Expands VAST tracking URLs for ad playback events and sends them as GET requests one at a time.
 * trackVastPoint loads the tracking data for one ad and index from the local ad database into
 * trackMap, keyed by event type. It keeps adId and index alongside it, so repeated events for the
 * same ad skip the lookup. trackTargetVastEvent instead takes a map supplied by the caller. Both
 * fill placeholders in each matching URL, append it to the static urlList queue and call
 * doTriggerUrl. doTriggerUrl sends the head of the queue and reposts itself on the main looper
 * until the queue is empty or the network is down; update restarts it when notified with code 1.
 */
package com.quanebex.ad.event;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quanebex.ad.bean.NotifyMsgBean;
import com.quanebex.ad.cache.AdDataDao;
import com.quanebex.ad.cache.AdDataHelper;
import com.quanebex.ad.http.CallBackUtil;
import com.quanebex.ad.http.OkhttpUtil;
import com.quanebex.ad.util.AppUtil;
import com.quanebex.ad.util.LogUtil;
import com.quanebex.ad.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class VastTrack implements Observer {
    /**
     * Event type to list of JSON tracking entries for the ad and index in adId and index; null or
     * empty forces a reload on the next trackVastPoint call.
     */
    public Map<String, Object> trackMap;
    public String adId = "";
    public int index = -1;
    public static VastTrack mInstance;
    /**
     * Static queue of expanded URLs shared by both track methods and drained one entry per
     * doTriggerUrl pass; entries wait here while the network is down.
     */
    public static List<String> urlList = new ArrayList<>();


    /**
     * Lazily creates the single shared instance, so trackMap, adId and index are shared by every
     * caller.
     */
    public static VastTrack getInstance() {
        if (mInstance == null) {
            synchronized (VastTrack.class) {
                if (mInstance == null) {
                    mInstance = new VastTrack();
                }
            }
        }
        return mInstance;
    }


    public void trackVastPoint(String adid, int index, String trackEventType, int msecValue, int podSequence, String errcode) {
        LogUtil.i("METAX-VASTTRACK", "trackVastPoint " + trackEventType);
        LogUtil.d("METAX-VASTTRACK","adid is " + adid +" ,index: "+index +" ,sequence: " +podSequence + " ,event is " + trackEventType);
        // Returns before anything is queued or sent, so URLs already waiting in urlList are not
        // drained by this call.
        if(TextUtils.isEmpty(adid)){
            return ;
        }
        // Reloads when nothing is cached, the ad changes, or a different index is given; index -1
        // with the same adId reuses the current map, e.g. cached ("a", 2) and a call ("a", -1)
        // skips the lookup.
        if (trackMap == null || trackMap.size() == 0 || (adid != null && !adid.equals(this.adId)) || (index != -1 && index != this.index)) {
            this.adId = adid;
            this.index = index;
            // Cleared before the lookup so a failed or out-of-range lookup leaves no map from the
            // previous ad.
            trackMap = null;
            AdDataDao addao = (AdDataDao) AdDataHelper.getInstance().getDAO("addata_table");
            if (addao == null) {
                return;
            }
            String vastTrackStr = addao.queryColumnValueByAdId(adId, "vast_track");
            if (!TextUtils.isEmpty(vastTrackStr)) {
                // The column holds a JSON array whose elements are themselves JSON strings, one
                // tracking map per index.
                List<String> vastTrackList = (List) JSON.parse(vastTrackStr);
                // An index of -1 or past the end leaves trackMap null; trackVastEvent then queues
                // nothing but still drains the queue.
                if (vastTrackList != null && index >= 0 && index < vastTrackList.size()) {
                    trackMap = (Map<String, Object>) JSON.parse(vastTrackList.get(index));
                    // Deletes the stored data once the last index is loaded; the map stays in
                    // memory, so later events for the same ad and index still fire.
                    if (index == vastTrackList.size() - 1) {
                        addao.deleteVastTrackByAdId(adId);
                    }
                }
            }
        }
        trackVastEvent(index, trackEventType, msecValue, podSequence, errcode);
    }

    public final void trackVastEvent(int index, String trackEventType, int msecValue, int podSequence, String errcode) {
        if (trackMap != null && trackMap.size() > 0) {
            List<JSONObject> trackEventStr = (List) trackMap.get(trackEventType);
            if (trackEventStr == null || trackEventStr.size() == 0) {

            } else {
                for (JSONObject s : trackEventStr) {
                    TrackEvent event = JSON.toJavaObject(s, TrackEvent.class);
                    // For event type "9" an entry fires only within 150 of the requested value: a
                    // request at 5000 matches a stored 5120 (diff 120) but not 5200 (diff 200).
                    if("9".equals(trackEventType) && Math.abs(msecValue - event.msecValue)>150){
                        LogUtil.d("METAX-VASTTRACK","vast offset to far, get " + msecValue +" need " +event.msecValue);
                        continue;
                    }
                    // Zero-based index becomes a one-based count, so index 0 fills "1".
                    if (event.trackurl.contains("[ADCOUNT]") && index >= 0) {
                        event.trackurl = event.trackurl.replace("[ADCOUNT]", String.valueOf(index + 1));
                    }
                    // A podSequence of 0 or less leaves the placeholder in the URL.
                    if (event.trackurl.contains("[PODSEQUENCE]") && podSequence > 0) {
                        event.trackurl = event.trackurl.replace("[PODSEQUENCE]", String.valueOf(podSequence));
                    }
                    // The error placeholder is always removed, replaced by errcode or by nothing.
                    if(event.trackurl.contains("[ERRORCODE]")){
                        if(!TextUtils.isEmpty(errcode)){
                            event.trackurl = event.trackurl.replace("[ERRORCODE]", errcode);
                        }else{
                            event.trackurl = event.trackurl.replace("[ERRORCODE]", "");
                        }
                    }
                    // Edits were made on the TrackEvent built from s, not on s, so the same cached
                    // entry expands again on later calls.
                    urlList.add(event.trackurl);
                }
            }
        }
        LogUtil.d("METAX-VASTTRACK", "trackVastEvent is " + trackEventType + " ,size= " + urlList.size());
        doTriggerUrl();
    }


    /**
     * Unlike trackVastEvent, [ADCOUNT] gets index unchanged and only when positive, and the
     * caller's TrackEvent objects are edited in place, so placeholders filled once stay filled if
     * the same map is passed again.
     */
    public void trackTargetVastEvent(Map<String, List<TrackEvent>> trackEvent, String trackEventType, int index, int podSequence, int errcode) {
        LogUtil.d("METAX-VASTTRACK","trackTargetVastEvent adCount "+index +" ,sequence: " +podSequence + " ,errorCode: "+errcode);
        if (trackEvent != null && trackEvent.size() > 0) {
            List<TrackEvent> trackEventList = trackEvent.get(trackEventType);
            if (trackEventList == null || trackEventList.size() == 0) {

            } else {
                for (TrackEvent event : trackEventList) {
                    if (event.trackurl.contains("[ADCOUNT]") && index > 0) {
                        event.trackurl = event.trackurl.replace("[ADCOUNT]", String.valueOf(index));
                    }
                    if (event.trackurl.contains("[PODSEQUENCE]") && podSequence > 0) {
                        event.trackurl = event.trackurl.replace("[PODSEQUENCE]", String.valueOf(podSequence));
                    }
                    // For any other event type, [ERRORCODE] stays in the URL.
                    if("1".equals(trackEventType)){
                        event.trackurl = event.trackurl.replace("[ERRORCODE]", String.valueOf(errcode));
                    }

                    urlList.add(event.trackurl);
                }
            }
        }

        LogUtil.d("METAX-VASTTRACK", "trackTargetVastEvent is " + trackEventType + " ,size= " + urlList.size());
        doTriggerUrl();
    }

    public final synchronized void doTriggerUrl() {
        if (urlList != null && urlList.size() > 0 && NetworkUtil.isNetworkConnected(AppUtil.getContext())) {
            LogUtil.i("METAX-VASTTRACK", "doTriggerUrl: size= " + urlList.size());
            if (urlList.size() <= 0) return;
            // The head is removed before the request, so a failed request is only logged and never
            // queued again.
            String url = urlList.remove(0);
            // An empty entry is dropped and the next one is tried on a later main-loop pass.
            if (TextUtils.isEmpty(url)) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(() -> {
                    doTriggerUrl();
                });
                return;
            }
            LogUtil.d("METAX-VASTTRACK", "doTriggerUrl url: " + url);
            OkhttpUtil.requestByGet(AppUtil.getUa(), url, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Exception e) {
                    LogUtil.i("METAX-VASTTRACK", "doTriggerUrl url failure." + e.getMessage());
                }

                @Override
                public void onResponse(int code, String responseStr) {
                    LogUtil.i("METAX-VASTTRACK", "doTriggerUrl url success." + code);
                }
            });
            // Reposting instead of recursing sends the next URL on a later main-loop pass; the
            // chain stops when the queue is empty or the network check fails.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> {
                doTriggerUrl();
            });
        }
    }

    @Override
    public void update(Observable observable, Object arg) {
        if(arg == null){
            return ;
        }
        NotifyMsgBean bean = (NotifyMsgBean)arg;
        LogUtil.d("METAX-VASTTRACK","update: code= " + bean.getCode());
        if(bean.getCode()==1){
            LogUtil.i("METAX-VASTTRACK","net work is ready");
            doTriggerUrl();
        }
    }
}
