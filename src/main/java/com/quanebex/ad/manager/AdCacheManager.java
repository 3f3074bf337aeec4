/*
 * Manages ad records cached in a local database table: storing them, pruning expired or used ones,
 * and choosing a combination of cached ads to fill a time slot. getValidAdIds sorts the valid ads
 * by total duration and, for each starting ad, lets iterateList build greedy combinations, keeping
 * in the shared adPack field the highest-priced one whose duration lies between the minimum and
 * maximum. Expired ads in state 0 are deleted only while the network is connected, after a track
 * point with code 408 is reported for each of their tracking entries. The singleton is created
 * lazily.
 */
package com.quanebex.ad.manager;

import android.content.ContentValues;
import android.util.Pair;

import com.alibaba.fastjson.JSON;
import com.quanebex.ad.cache.AdDataDao;
import com.quanebex.ad.cache.AdDataHelper;
import com.quanebex.ad.event.VastTrack;
import com.quanebex.ad.util.AppUtil;
import com.quanebex.ad.util.LogUtil;
import com.quanebex.ad.util.NetworkUtil;
import com.quanebex.ad.vastcore.AdBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 广告缓存管理
 */
public class AdCacheManager {

    public static AdCacheManager mInstance;

    /**
     * Total price and ad ids of the best combination found so far in the current getValidAdIds
     * run; it is read and replaced by iterateList, so the two methods share it.
     */
    public Pair<Float, List<String>> adPack;

    public static AdCacheManager getInstance() {
        if (mInstance == null) {
            synchronized (AdCacheManager.class) {
                if (mInstance == null) {
                    mInstance = new AdCacheManager();
                }
            }
        }
        return mInstance;
    }


    /**
     * Sums the per-segment durations of one ad; an empty list gives 0.
     */
    public final int getTotalDuration(List<Integer> stampList) {
        int duration = 0;
        for (int i = 0; i < stampList.size(); i++) {
            duration += stampList.get(i);
        }
        return duration;
    }


    /**
     * 使用最优的广告组合  满足材料总时间 >= minDurationTime   <= maxDurationTime
     */
    public List<String> getValidAdIds(int advanceMillis, int minDurationTime, int maxDurationTime) {
        // Resets the best pick so any qualifying combination priced above -1 replaces it, and so
        // null is returned when none reaches the minimum, the DAO is missing or no valid ads
        // exist.
        this.adPack = new Pair<>(-1.0f, null);
        AdDataDao adDataDAO = (AdDataDao) AdDataHelper.getInstance().getDAO("addata_table");
        if (adDataDAO != null) {
            List<AdBean> tmpAdList = adDataDAO.queryValidAds(advanceMillis);
            if (tmpAdList != null && tmpAdList.size() > 0) {
                // Sorts ascending by total duration; for example ads lasting 20, 5 and 10 become
                // 5, 10, 20, which lets iterateList grow combinations from shorter ads.
                Collections.sort(tmpAdList, (t0, t1) ->
                        getTotalDuration(t0.getDuration()) - getTotalDuration(t1.getDuration()));
                // Every index is tried as a start; combinations from a start contain only that ad
                // and ads after it in the sorted order.
                for (int i = 0, size = tmpAdList.size(); i < size; i++) {
                    iterateList(i, 1, tmpAdList, minDurationTime, maxDurationTime);
                }
            }
        }
        return adPack.second;
    }


    /**
     * Starting from beginIndex, greedily adds every later ad from beginIndex + skip on that still
     * fits under maxDurationTime. Example with durations 5, 10, 20 and max 30: start 0, skip 1 gives
     * 5+10 = 15 (20 would exceed); skip 2 gives 5+20 = 25.
     */
    public final void iterateList(int beginIndex, int skip, List<AdBean> tmpAdList, int minDurationTime,
                             int maxDurationTime) {
        int listSize = tmpAdList.size();
        int duration = getTotalDuration(tmpAdList.get(beginIndex).getDuration());
        // An ad longer than the maximum cannot start a combination; with the ascending sort every
        // later start is at least as long.
        if (duration > maxDurationTime) {
            return;
        }
        float tmpPrice = tmpAdList.get(beginIndex).getPrice();
        List<String> tmpAdIds = new ArrayList<>();
        tmpAdIds.add(tmpAdList.get(beginIndex).getId());
        // Ads between beginIndex + 1 and beginIndex + skip - 1 are left out, which is how each
        // skip value yields a different combination.
        for (int j = beginIndex + skip; j < listSize; j++) {
            int totalDuration = getTotalDuration(tmpAdList.get(j).getDuration());
            if (duration + totalDuration <= maxDurationTime) {
                duration += totalDuration;
                tmpPrice += tmpAdList.get(j).getPrice();
                tmpAdIds.add(tmpAdList.get(j).getId());
            }
        }
        if (duration >= minDurationTime) {
            LogUtil.d("METAX-AdCacheManager",
                    "iterateList adPack.first: " + adPack.first + "  ,tmpPrice: " + tmpPrice);
            // A higher total price wins; otherwise the new combination still replaces the current
            // one when it holds more ads, even at a lower price, for example 2.0 with two ads
            // replacing 3.0 with one.
            if (adPack.first < tmpPrice) {
                adPack = Pair.create(tmpPrice, tmpAdIds);
            } else if (adPack.second != null && adPack.second.size() < tmpAdIds.size()) {
                adPack = Pair.create(tmpPrice, tmpAdIds);
            }
        }
        // Recursion continues with a larger skip whether or not this combination reached the
        // minimum, as a larger skip may pair a longer ad; once skip reaches the list size the loop
        // adds nothing and recursion stops.
        if (skip < listSize) {
            iterateList(beginIndex, skip + 1, tmpAdList, minDurationTime, maxDurationTime);
        }
    }


    /**
     * 广告物料数据入库
     */
    public void saveAdData(AdBean ad) {
        // List fields are stored as JSON strings and scalar fields as they are; nothing is saved
        // when the DAO or the ad is null.
        AdDataDao adDataDAO = (AdDataDao) AdDataHelper.getInstance().getDAO("addata_table");
        if (adDataDAO == null || ad == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("ad_id", ad.getId());
        values.put("ad_sequence", JSON.toJSONString(ad.getSequence()));
        values.put("placement", ad.getPlace());
        values.put("width", ad.getW());
        values.put("height", ad.getH());
        values.put("url", JSON.toJSONString(ad.getUrl()));
        values.put("click_url", JSON.toJSONString(ad.getClickurl()));
        values.put("vast_track", JSON.toJSONString(ad.getVast_track()));
        values.put("skip_offset", JSON.toJSONString(ad.getSkipOffset()));
        values.put("duration", JSON.toJSONString(ad.getDuration()));
        values.put("expire", ad.getExpires());
        values.put("price", ad.getPrice());
        values.put("state", ad.getState());
        adDataDAO.insert(values);
    }


    /**
     * 先清除过期广告，再判断缓存中的有效广告是否已达5个
     *
     * @return true 缓存资源已满  false 还未满，可继续存储新的广告
     */
    public boolean isCacheAdsFull() {
        LogUtil.d("METAX-AdCacheManager", "isCacheAdsFull: ");
        // Runs the cleanup first so expired state-0 ads are deleted before counting; when offline
        // the cleanup deletes nothing.
        clearOverDueAds();
        AdDataDao adDataDAO = (AdDataDao) AdDataHelper.getInstance().getDAO("addata_table");
        if (adDataDAO != null) {
            int validAdCount = adDataDAO.getValidAdCounts();
            LogUtil.d("METAX-AdCacheManager", "isCacheAdsFull valid ad counts: " + validAdCount);
            // Five valid cached ads is the capacity limit.
            if (validAdCount >= 5) {
                //已存在缓存资源5个及以上
                LogUtil.d("METAX-AdCacheManager", "isCacheAdsFull yes");
                return true;
            }
        }
        return false;
    }

    /**
     * 删除已过期且状态为0的广告，并上报vast
     */
    public final void clearOverDueAds() {
        LogUtil.d("METAX-AdCacheManager", "clearOverDueAds: ");
        //仅在网络正常时删除过期广告（需要上报过期vast）
        if (NetworkUtil.isNetworkConnected(AppUtil.getContext())) {
            AdDataDao adDataDAO = (AdDataDao) AdDataHelper.getInstance().getDAO("addata_table");
            if (adDataDAO != null) {
                List<AdBean> adBeans = adDataDAO.query();
                if (adBeans != null && adBeans.size() > 0) {
                    for (int i = 0; i < adBeans.size(); i++) {
                        AdBean adBean = adBeans.get(i);
                        long expiresTime = adBean.getExpires();
                        int state = adBean.getState();
                        // Expiry is compared with the current epoch milliseconds; an ad expiring
                        // exactly now is not yet overdue.
                        boolean isOverDue = System.currentTimeMillis() - expiresTime > 0;
                        LogUtil.d("METAX-AdCacheManager", "clearOverDueAds isOverDue: " + isOverDue + " ,state: " + state);
                        if (isOverDue && state == 0) {
                            //过期且状态为0的广告上报vast
                            String adId = adBean.getId();
                            List<String> vastTracks = adBean.getVast_track();
                            List<Integer> sequence = adBean.getSequence();
                            if (vastTracks != null) {
                                for (int j = 0; j < vastTracks.size(); j++) {
                                    // One track call per tracking entry, passing the sequence
                                    // value at the same index, so the sequence list needs at least
                                    // as many entries as the tracking list.
                                    VastTrack.getInstance().trackVastPoint(adId, j, "1",
                                            0, sequence.get(j), String.valueOf(408));
                                }
                            }
                            //删除过期广告
                            adDataDAO.deleteByAdId(adId);
                        }
                    }
                }
            }
        }

    }


    /**
     * 遍历一次，
     *
     * 1, 删除状态为2的资源
     * 2，网络正常时，删除已过期且状态为0的资源，同时补充vast点上报
     *
     */
    public void clearInvalidAds() {
        LogUtil.d("METAX-AdCacheManager", "clearInvalidAds: ");
        AdDataDao adDataDAO = (AdDataDao) AdDataHelper.getInstance().getDAO("addata_table");
        if (adDataDAO != null) {
            List<AdBean> adBeans = adDataDAO.query();
            if (adBeans != null && adBeans.size() > 0) {
                for (int i = 0; i < adBeans.size(); i++) {
                    AdBean adBean = adBeans.get(i);
                    int state = adBean.getState();
                    String adId = adBean.getId();
                    LogUtil.d("METAX-AdCacheManager", "clearInvalidAds adId: " + adId + "  ,state: " + state);
                    // State 2 records are deleted whether or not the network is up, unlike expired
                    // ones.
                    if (state == 2) {
                        adDataDAO.deleteByAdId(adId);
                    } else if (NetworkUtil.isNetworkConnected(AppUtil.getContext())) {
                        if (state == 0) { //网络正常时，清除已过期且状态为0的广告
                            long expiresTime = adBean.getExpires();
                            boolean isOverDue = System.currentTimeMillis() - expiresTime > 0;
                            LogUtil.d("METAX-AdCacheManager", "clearInvalidAds adId: " + adId + "  ,isOverDue: "
                                    + isOverDue);
                            if (isOverDue) {
                                List<String> vastTracks = adBean.getVast_track();
                                List<Integer> sequence = adBean.getSequence();
                                if (vastTracks != null) {
                                    for (int j = 0; j < vastTracks.size(); j++) {
                                        // Same reporting as in clearOverDueAds: one 408 track
                                        // point per tracking entry before the record is removed.
                                        VastTrack.getInstance().trackVastPoint(adId, j, "1",
                                                0, sequence.get(j), String.valueOf(408));
                                    }
                                }
                                //删除过期广告
                                adDataDAO.deleteByAdId(adId);
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * 重置缓存中广告的状态
     */
    public void resetReadyStateAds() {
        AdDataDao adDataDAO = (AdDataDao) AdDataHelper.getInstance().getDAO("addata_table");
        if (adDataDAO != null) {
            // The state reset itself is done by the DAO; nothing happens when the DAO is
            // unavailable.
            adDataDAO.resetAdState();
        }
    }

}
