/*
 * Loads VAST video ads for a caller. Each request is checked first, then answered from the ad
 * cache where it can be. Otherwise it is turned into a tag URL, fetched over HTTP and parsed, and
 * the chosen media is saved back to the cache. Requests and callbacks are held in maps keyed by
 * the request code as a string. respondResult removes the callback, so only the first answer is
 * delivered: a cache hit, a parse result or the delayed fallback task. A successful answer parks
 * the ad IDs under a random 10-digit key in readyToStartMap, and the caller later redeems that key
 * through getAdIdsFromReadyMap. initUa and initAdDatabase set up the user agent sent with requests
 * and the DAO that respondResult uses.
 */
package com.quanebex.ad.manager;

import android.content.Context;
import android.util.ArrayMap;
import android.webkit.WebSettings;

import com.alibaba.fastjson.JSON;
import com.quanebex.ad.cache.AdDataDao;
import com.quanebex.ad.cache.AdDataHelper;
import com.quanebex.ad.event.TrackEvent;
import com.quanebex.ad.event.VastTrack;
import com.quanebex.ad.http.CallBackUtil;
import com.quanebex.ad.http.OkhttpUtil;
import com.quanebex.ad.request.AdLoaderCallback;
import com.quanebex.ad.request.AdRequest;
import com.quanebex.ad.util.AppUtil;
import com.quanebex.ad.util.LogUtil;
import com.quanebex.ad.vastcore.AdBean;
import com.quanebex.ad.vastcore.InlineVast;
import com.quanebex.ad.vastcore.MediaItem;
import com.quanebex.ad.vastcore.VastImps;
import com.quanebex.ad.vastcore.VastNode;
import com.quanebex.ad.vastcore.VastParser;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AdManager {

    private static final String TAG = "ADSDK-AdManager";

    public static volatile AdManager mInstance;

    public final int READY_TO_START_TIME_OUT=1000*30; //30秒

    //广告节点
    public  String CTVHubHost= "https://rtb.adhub.example/ads/vast";
    public  String CTVTestHost= "https://rtb-uat.adhub.example/ads/vast";
    public  String IAHubHost="https://rtb.adhub.example/ia/vast";
    public  String IATestHost="https://rtb-uat.adhub.example/ia/vast";

    /**
     * Request parameters keyed by String.valueOf(requestCode). Entries stay after the answer is
     * sent, so saveAdData can still read the target size when a network reply arrives late.
     */
    public HashMap<String,AdRequest> mAdsRequestMap=new HashMap<>();

    /**
     * Pending callbacks under the same key. respondResult removes the entry when it answers, so
     * each request is answered at most once however many paths reach it.
     */
    public HashMap<String, AdLoaderCallback> mAdsCallbackMap=new HashMap<>();

    /**
     * Ad ID lists handed out but not yet collected, keyed by random 10-digit strings. requestAds
     * turns new work away while three or more are waiting.
     */
    public HashMap<String, List<String>> readyToStartMap=new HashMap<>();

    //最近一次请求的开始时间
    public long startRequestMs=0;

    public AdManager(){  }

    /**
     * Lazily creates the single shared instance. The class lock keeps two threads from each
     * building one, and the volatile field publishes it only once it is built.
     */
    public static AdManager getInstance() {
        if (mInstance == null) {
            synchronized (AdManager.class) {
                if (mInstance == null) {
                    mInstance = new AdManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Stores the WebView default user agent in AppUtil, which later requests send and encode into
     * the tag. Any failure is silently ignored.
     */
    public void initUa(Context context){
        try{
            AppUtil.setUa(WebSettings.getDefaultUserAgent(context));
        }catch (Exception e){
        }
    }

    /**
     * Prepares the DAOs that respondResult looks up by name later. A failure is only logged, and
     * respondResult then skips marking ads because the DAO lookup yields null.
     */
    public void initAdDatabase(){
        try {
            AdDataHelper adDataHelper = AdDataHelper.getInstance();
            adDataHelper.initializeDAO();
        }catch (Exception e){
            LogUtil.e(TAG,"initAdDatabase error: "+e.getMessage());
        }
    }

    /**
     * Registers the request and callback, then decides between an immediate answer, a cache answer
     * and a network fetch. In every branch the caller hears back through respondResult.
     */
    public void requestAds(long requestCode,AdRequest adRequest,AdLoaderCallback adLoaderCallback){
        LogUtil.i(TAG, "requestAds requestCode: "+requestCode);
        mAdsRequestMap.put(String.valueOf(requestCode),adRequest);
        mAdsCallbackMap.put(String.valueOf(requestCode),adLoaderCallback);
        int max_duration=adRequest.max_ad_duration;
        int min_duration=adRequest.min_ad_duration;
        int place=adRequest.place;
        // Places 3 and 4 wait 5000 ms; every other place value, including 1 and 2, waits 2000 ms.
        int startDelay;
        if(place==1||place==2){
            startDelay=2000;
        }else if(place==3||place==4){
            startDelay=5000;
        }else{
            startDelay=2000;
        }
        // Durations are in seconds. For example, min 15 and max 30 pass, while max 400, max 0 or
        // min 40 with max 30 are rejected at once with a cache-only answer.
        if(max_duration<=0||min_duration<0||min_duration>max_duration||max_duration>300){ //异常处理
            LogUtil.i(TAG, "requestAds the min_ad_duration or max_ad_duration is invalid" );
            respondResult(requestCode,startDelay,null);
        }else if(readyToStartMap.size()>=3){//请求频率太快
            LogUtil.i(TAG, "requestAds the frequency of requests is too high,just wait a moment" );
            respondResult(requestCode,startDelay,null);
        }else{ //递交任务
            List<String> adTagList=createAdTag(adRequest);
            startRequestMs=System.currentTimeMillis();

            // Fallback that answers from whatever the cache holds once startDelay has passed. If
            // an earlier path already answered, the callback is gone and this does nothing.
            ThreadManager.getInstance().executeDelay(startDelay,()->{
                //此时直接手动取剩余的adId返回
                respondResult(requestCode,startDelay,null);
            });

            // Places other than 3 and 4 try the cache first and go to the network only when it has
            // no match and still has room.
            if(startDelay<5000){
                List<String> adIds=AdCacheManager.getInstance().getValidAdIds(startDelay,min_duration,max_duration);
                long costMs=System.currentTimeMillis()-startRequestMs;
                LogUtil.d(TAG,"getValidAdIds from flash cost:  "+costMs);
                LogUtil.d(TAG,"requestAds get adIds from flash:  "+adIds);
                if(adIds==null||adIds.size()==0){
                    if(AdCacheManager.getInstance().isCacheAdsFull()){
                        respondResult(requestCode,startDelay,null);
                    }else{
                        requestAds(requestCode,adTagList,startDelay);
                    }
                }else{
                    respondResult(requestCode,startDelay,adIds);
                }
            }else if(startDelay>=5000){
                if(AdCacheManager.getInstance().isCacheAdsFull()){
                    respondResult(requestCode,startDelay,null);
                }else{
                    requestAds(requestCode,adTagList,startDelay);
                }
            }
        }
    }

    /**
     * One-shot redemption of a key from respondResult: the list is removed, so a second call with
     * the same key, or an unknown key, returns null.
     */
    public List<String> getAdIdsFromReadyMap(String key){
        List<String> adIds=new ArrayList<>();
        try{
            adIds=readyToStartMap.remove(key);
        }catch (Exception e){
            LogUtil.d(TAG,"getAdIdsFromReadyMap e:  "+e.getMessage());
        }
        return adIds;
    }

    /**
     * Always yields a single tag built from the request. The network requestAds uses only its
     * first element.
     */
    public final List<String> createAdTag(AdRequest adRequest){
        List<String> adTagList=new ArrayList<>();
        String metaxTag=createMetaXTag(adRequest);
        adTagList.add(metaxTag);
        return adTagList;
    }

    /**
     * Fetches the tag with the stored user agent, parses the VAST reply and answers the caller.
     * Every parse outcome ends in respondResult, which falls back to the cache.
     */
    public final void requestAds(long requestCode,List<String> adTagList,int startDelay){
        LogUtil.d(TAG,"requestAds request url is "+adTagList.get(0));
        OkhttpUtil.requestByGet(AppUtil.getUa(), adTagList.get(0), new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Exception e) {
                LogUtil.d(TAG,"requestAds request ads failure:  "+e.getMessage());
            }
            @Override
            public void onResponse(int state,String response) {
                LogUtil.d(TAG,"requestAds code:  "+state+"  ,response:  "+response);
                VastParser.parser(null,response, new VastParser.VastParserComplate() {
                    @Override
                    public void onComplate(VastNode vastNode) {
                        LogUtil.i(TAG, "requestAds VAST parser complate");
                        // Saving happens before respondResult so the cache lookup inside it can
                        // already return the newly stored ads.
                        saveAdData(requestCode,vastNode);
                        long costMs=System.currentTimeMillis()-startRequestMs;
                        LogUtil.d(TAG,"requestAds onComplate request ad cost= "+costMs);
                        respondResult(requestCode,startDelay,null);
                    }
                    @Override
                    public void onVastError(VastNode vastNode) {
                        LogUtil.i(TAG, "requestAds VAST parser error but ad!");
                        // Any error URLs in the reply are fired with code 303 before the
                        // cache-only answer.
                        List<String> error=vastNode.getVastErr();
                        if(error!=null&&error.size()>0){
                            Map<String, List<TrackEvent>> trackEvents=getErrorTracker(error);
                            VastTrack.getInstance().trackTargetVastEvent(trackEvents,"1",0,0,303);
                        }
                        respondResult(requestCode,startDelay,null);
                    }
                    @Override
                    public void onFailParser(VastNode vastNode, String reason) {
                        LogUtil.i(TAG, "requestAds VAST parser fail!");
                        List<String> error=vastNode.getVastErr();
                        if(error!=null&&error.size()>0){
                            Map<String, List<TrackEvent>> trackEvents=getErrorTracker(error);
                            VastTrack.getInstance().trackTargetVastEvent(trackEvents,"1",0,0,303);
                        }
                        respondResult(requestCode,startDelay,null);
                    }
                });
            }
        });
    }

    /**
     * Wraps each error URL in a TrackEvent, all under the single event key "1" that the tracking
     * calls in this class pass.
     */
    public final Map<String, List<TrackEvent>> getErrorTracker(List<String> error){
        List<TrackEvent> trackEvents=new ArrayList<>();
        Map<String, List<TrackEvent>> trackerMap=new ArrayMap<>();
        int size=error.size();
        for(int i=0;i<size;i++){
            String url=error.get(i);
            TrackEvent t=new TrackEvent();
            t.trackurl=url;
            trackEvents.add(t);
        }
        trackerMap.put("1",trackEvents);
        return trackerMap;
    }

    /**
     * Answers a request once. Without explicit IDs it queries the cache with the request's
     * durations, parks any IDs found and reports status 1 with the park key, or 0 with an empty
     * string.
     */
    public final void respondResult(long requestCode,int startDelay,List<String> adIds){
        AdLoaderCallback adLoaderCallback=mAdsCallbackMap.remove(String.valueOf(requestCode));
        LogUtil.d(TAG, "respondResult callback:  "+adLoaderCallback);
        if(adLoaderCallback!=null){
            AdRequest adRequest=mAdsRequestMap.get(String.valueOf(requestCode));
            if(adIds==null){
                // A null list means "look in the cache now". An empty list from the caller is not
                // looked up again and becomes status 0.
                adIds=AdCacheManager.getInstance().getValidAdIds(startDelay,adRequest.min_ad_duration,adRequest.max_ad_duration);
                LogUtil.d(TAG,"respondResult adIds from flash:  "+adIds);
            }
            if(adIds!=null&&adIds.size()>0){
                // The key is ten random decimal digits and becomes the third argument of
                // onRequestResult.
                String readyToStartKey=getNumRandom();
                readyToStartMap.put(readyToStartKey,adIds);
                //修改adIds广告状态，避免被删除或者被返回请求
                AdDataDao addataDao=(AdDataDao)AdDataHelper.getInstance().getDAO("addata_table");
                if(addataDao!=null){
                    int count=adIds.size();
                    for(int i=0;i<count;i++){
                        // Each handed-out ID has its stored state changed through the DAO before
                        // the caller is told. Without a DAO the IDs are still returned.
                        addataDao.updateAdStateByAdId(adIds.get(i),0,1);
                    }
                }
                LogUtil.d(TAG,"respondResult adIds: "+adIds);
                adLoaderCallback.onRequestResult(requestCode,1,readyToStartKey);
            }else{
                adLoaderCallback.onRequestResult(requestCode,0,"");
            }
        }
    }

    /**
     * Folds every InLine ad in the reply into one AdBean and stores it only if at least one ad had
     * a usable MP4 and a positive duration. Rejected ads are reported with codes 304, 202 or 403.
     */
    public final void saveAdData(long requestCode,VastNode vastNode){
        int adNum=vastNode.getVastAdList().size(),index=0;
        if(adNum==0){
            LogUtil.d(TAG,"saveAdData vast list null");
            return;
        } else if(!vastNode.isValidMedia()){
            LogUtil.d(TAG,"saveAdData vast media valid");
            for (VastImps item : vastNode.getVastAdList()) {
                index+=1;
                InlineVast inlineVast=(InlineVast)item;
                VastTrack.getInstance().trackTargetVastEvent(inlineVast.getTrackEvents(),"1",index,inlineVast.getAdSeq(),304);
            }
            return;
        }
        // The request's width and height are the target that the MP4 choice below aims for.
        AdRequest adRequest=mAdsRequestMap.get(String.valueOf(requestCode));
        int widthAd=adRequest.w;
        int heightAd=adRequest.h;
        int width=0,height=0,mediaDuration=0,skipoffset=0,expires=0,adSeq=0;
        String clickThrough="",id="";
        String urlItem="";
        // Every stored bean gets place 3, whatever place the request had.
        int place= 3;
        // A single bean collects all ads of this reply; per-ad values go into parallel lists at
        // matching positions.
        AdBean adBean=new AdBean();
        for (VastImps item : vastNode.getVastAdList()) {
            if(item.getVastType().equals("InLine")){
                InlineVast inlineVast=(InlineVast)item;
                // Width and height restart at zero for each ad, so its first MP4 is always taken
                // as the starting choice.
                width=0;height=0;

                // Picks the MP4 closest to the target, and FLV and other types are ignored. For a
                // 1920x1080 target: 1280x720 is taken first; 3840x2160 overshoots and is skipped;
                // 1920x1080 replaces it and ends the search.
                for (MediaItem mediaItem : inlineVast.getMediaItemList()) {
                    if("video/x-flv".equals(mediaItem.getType())){
                        //not support flv
                    }else if("video/mp4".equals(mediaItem.getType())){
                        if(width!=0&&height!=0){
                            // Replace when the current choice overshoots the target and the new
                            // file still meets it but is smaller. Also replace when the current
                            // choice is below the target and the new file is larger but does not
                            // exceed it. Either test may pass on width or on height.
                            if((width>widthAd&&widthAd<= mediaItem.getWidth() && mediaItem.getWidth()<width)||
                                    (height>heightAd&&heightAd<= mediaItem.getHeight() && mediaItem.getHeight()<height)){//比较大，但比之前的小
                                LogUtil.d(TAG,"saveAdData previous mediafile is more larger,current is appropriate");
                            }else if((width<widthAd&&width< mediaItem.getWidth() && mediaItem.getWidth()<=widthAd)||
                                    (height<heightAd&&height< mediaItem.getHeight() && mediaItem.getHeight()<=heightAd)){ //视频比期望视频更小,且小于当前视频，需要替换
                                LogUtil.d(TAG,"saveAdData previous mediafile is more smaller,current is appropriate");
                            }else{ //不是更合适的视频
                                // Keeps the current choice and moves on to the next media file.
                                continue;
                            }
                        }
                        width=mediaItem.getWidth();
                        height=mediaItem.getHeight();
                        //优先全屏播放，若match不到，再播放其他的时候片
                        urlItem=mediaItem.getMediaSrc();
                        // An exact match with the requested size stops the search for this ad.
                        if(width==widthAd&&height==heightAd){
                            break;
                        }
                    }
                }
                // 1-based position among InLine ads, sent with the tracking codes below.
                index+=1;

                if(width!=0&&height!=0){
                    mediaDuration=inlineVast.mDuration;
                    // An ad with no positive duration is reported with code 202 and left out of
                    // the bean.
                    if(mediaDuration<=0){
                        VastTrack.getInstance().trackTargetVastEvent(inlineVast.getTrackEvents(),"1",index,inlineVast.getAdSeq(),202);
                        continue;
                    }
                    //保存媒介信息,视频处理，需要判断分辨率是否为期望分辨率
                    adBean.setW(width); //支持多个广告，使用append方式存储
                    // Together with setW above, width, height and (below) ID are overwritten by
                    // each accepted ad, so the last accepted ad's values remain.
                    adBean.setH(height);
                    List<String> urlList=adBean.getUrl();
                    if(urlList==null){
                        urlList=new ArrayList<>();
                    }
                    urlList.add(urlItem);
                    adBean.setUrl(urlList);

                    id=inlineVast.getAdID();
                    //保存ID
                    adBean.setId(id);
                    //保存投放顺序
                    adSeq=inlineVast.getAdSeq();
                    List<Integer> sequenceList=adBean.getSequence();
                    if(sequenceList==null){
                        sequenceList=new ArrayList<>();
                    }
                    sequenceList.add(adSeq);
                    adBean.setSequence(sequenceList);
                    //保存播放类型
                    adBean.setPlace(place);
                    //保存时长
                    List<Integer> durationList=adBean.getDuration();
                    if(durationList==null){
                        durationList=new ArrayList<>();
                    }
                    durationList.add(mediaDuration);
                    adBean.setDuration(durationList);
                    //类型转换，将时间设置为毫秒
                    List<TrackEvent> progressTrack=inlineVast.getTrackEvents().get("9");
                    if(progressTrack!=null){
                        int len=progressTrack.size();
                        for(int s=0;s<len;s++){
                            if(progressTrack.get(s).secType == 1){ //如果是百分比，需要转换成毫秒数
                                progressTrack.get(s).msecValue = progressTrack.get(s).msecValue * inlineVast.mDuration *10;
                                progressTrack.get(s).secType=0;
                            }
                        }
                    }
                    // Writes the list back under "9". If the ad had no progress trackers, this
                    // stores a null value under that key.
                    inlineVast.getTrackEvents().put("9",progressTrack);
                    //保存追踪信息
                    String tracks=JSON.toJSONString(inlineVast.getTrackEvents());
                    List<String> trackList=adBean.getVast_track();
                    if(trackList==null){
                        trackList=new ArrayList<>();
                    }
                    trackList.add(tracks);
                    adBean.setVast_track(trackList);
                    clickThrough= inlineVast.getClickThrough();
                    //保存点击跳转信息
                    List<String> clickurlList=adBean.getClickurl();
                    if(clickurlList==null){
                        clickurlList=new ArrayList<>();
                    }
                    clickurlList.add(clickThrough);
                    adBean.setClickurl(clickurlList);
                    //保存可跳过状态
                    skipoffset=inlineVast.mSkipOffset;
                    List<Integer> skiplist=adBean.getSkipOffset();
                    if(skiplist==null){
                        skiplist=new ArrayList<>();
                    }
                    skiplist.add(skipoffset);
                    adBean.setSkipOffset(skiplist);
                    //保存价格
                    if("Wrapper".equals( vastNode.getPricingType())){
                        adBean.setPrice(vastNode.getPricing());
                    }else{
                        adBean.setPrice(vastNode.getPricing()+adBean.getPrice());
                    }
                    //保存过期时间
                    expires=inlineVast.getExpires();
                    long expiresOld=adBean.getExpires();
                    // Expiry is in seconds from now. For example, 600 gives now + 600000 ms. A
                    // negative value, or a time before the one already stored for this reply,
                    // falls back to now + 20 minutes.
                    long expiresAt=System.currentTimeMillis()+expires*1000L;
                    if(expires>=0&&expiresAt>=expiresOld){
                        adBean.setExpires(expiresAt);
                    }else{
                        adBean.setExpires(System.currentTimeMillis()+20*60*1000);
                    }
                    //保存广告状态
                    adBean.setState(0);
                }else{
                    // An ad without any accepted MP4 is reported with code 403 and left out.
                    VastTrack.getInstance().trackTargetVastEvent(inlineVast.getTrackEvents(),"1",index,inlineVast.getAdSeq(),403);
                }
            }
        }
        //保存广告信息
        adBean.printAdBean();
        // Width and height are set only by accepted ads, so a non-zero size means at least one ad
        // made it into the bean.
        if(adBean.getW()!=0&&adBean.getH()!=0){//避免存入不符合标准的广告
            AdCacheManager.getInstance().saveAdData(adBean);
        }
    }

    /**
     * Ten digits from a new Random, each 0 to 9, so leading zeros are kept, for example
     * "0384719265".
     */
    public final String getNumRandom(){
        Random random = new Random();
        String result="";
        for (int i=0;i<10;i++){
            result+=random.nextInt(10);
        }
        return result;
    }

    /**
     * Replaces every literal occurrence of target only when dt has text. With a null or empty dt
     * the placeholder, such as "[IFA]", stays in the URL unchanged.
     */
    public final String checkAndReplace(String source,String target,String dt){
        String res=source;
        if(dt!=null&&!dt.isEmpty()&&target!=null) {
            res=res.replace(target, dt);
        }
        return res;
    }

    /**
     * Fills the bracketed macros in the tag URL with request, device and SDK values. Any exception
     * stops substitution and returns the URL with only the macros replaced so far.
     */
    public final String replaceMacro(String adServerUrl,AdRequest adRequest) {
        try{
            adServerUrl=checkAndReplace(adServerUrl,"[APP_NAME]",adRequest.appname);
            adServerUrl=checkAndReplace(adServerUrl,"[APP_NAME]",adRequest.appname);
            // Values that can contain URL-unsafe characters are UTF-8 URL-encoded before
            // insertion.
            adServerUrl=checkAndReplace(adServerUrl,"[APP_DOMAIN]",URLEncoder.encode(adRequest.appdomain, "UTF-8"));
            adServerUrl=checkAndReplace(adServerUrl,"[APP_VERSION]",adRequest.appver);
            adServerUrl=checkAndReplace(adServerUrl,"[SDK_VERSION]",AppUtil.getSdkVersion());
            adServerUrl=checkAndReplace(adServerUrl,"[BUNDLE]",adRequest.bundle);
            adServerUrl=checkAndReplace(adServerUrl,"[STORE_URL]",URLEncoder.encode(adRequest.storeurl, "UTF-8"));
            adServerUrl=checkAndReplace(adServerUrl,"[IFA]",adRequest.ifa);
            adServerUrl=checkAndReplace(adServerUrl,"[IFA_TYPE]",adRequest.ifaType);
            // DEVICE_TYPE and DEVICE_ID take the same values as IFA_TYPE and IFA, matching the
            // names that defaultTagParams uses.
            adServerUrl=checkAndReplace(adServerUrl,"[DEVICE_TYPE]",adRequest.ifaType);
            adServerUrl=checkAndReplace(adServerUrl,"[DEVICE_ID]",adRequest.ifa);
            adServerUrl=checkAndReplace(adServerUrl,"[DEVICE_OS]","Android");
            adServerUrl=checkAndReplace(adServerUrl,"[LANGUAGE]",adRequest.lang);
            adServerUrl=checkAndReplace(adServerUrl,"[USERAGENT]",URLEncoder.encode(AppUtil.getUa(), "UTF-8"));
            adServerUrl=checkAndReplace(adServerUrl,"[USER_AGENT]",URLEncoder.encode(AppUtil.getUa(), "UTF-8"));
            adServerUrl=checkAndReplace(adServerUrl,"[WIDTH]",String.valueOf(adRequest.w));
            adServerUrl=checkAndReplace(adServerUrl,"[HEIGHT]",String.valueOf(adRequest.h));
            adServerUrl=checkAndReplace(adServerUrl,"[GDPR]",adRequest.gdpr);
            adServerUrl=checkAndReplace(adServerUrl,"[GDPR_CONSENT]",adRequest.gdpr_consent);
            // The protocol list is a fixed string, not taken from the request.
            adServerUrl=checkAndReplace(adServerUrl,"[PROTOCOLS]","2,3,5,6,7,8");
            adServerUrl=checkAndReplace(adServerUrl,"[APP_ID]",adRequest.appid);
            adServerUrl=checkAndReplace(adServerUrl,"[DNT]",String.valueOf(adRequest.dnt));
            adServerUrl=checkAndReplace(adServerUrl,"[PLACE]",String.valueOf(adRequest.place));
            adServerUrl=checkAndReplace(adServerUrl,"[ADPLACE]",String.valueOf(adRequest.place));
            adServerUrl=checkAndReplace(adServerUrl,"[MAX_DURATION]",String.valueOf(adRequest.max_ad_duration));
            adServerUrl=checkAndReplace(adServerUrl,"[MIN_DURATION]",String.valueOf(adRequest.min_ad_duration));
            // The millisecond variants multiply by 1000L, so the value is computed as a long.
            // Because each macro ends with "]", "[MAX_DURATION]" never matches inside
            // "[MAX_DURATION_MS]", and the replacement order does not matter.
            adServerUrl=checkAndReplace(adServerUrl,"[MAX_DURATION_MS]",String.valueOf(adRequest.max_ad_duration*1000L));
            adServerUrl=checkAndReplace(adServerUrl,"[MIN_DURATION_MS]",String.valueOf(adRequest.min_ad_duration*1000L));
            adServerUrl=checkAndReplace(adServerUrl,"[MAX_AD_DURATION]",String.valueOf(adRequest.max_ad_duration));
            adServerUrl=checkAndReplace(adServerUrl,"[MIN_AD_DURATION]",String.valueOf(adRequest.min_ad_duration));
            adServerUrl=checkAndReplace(adServerUrl,"[MAX_AD_DURATION_MS]",String.valueOf(adRequest.max_ad_duration*1000L));
            adServerUrl=checkAndReplace(adServerUrl,"[MIN_AD_DURATION_MS]",String.valueOf(adRequest.min_ad_duration*1000L));
            // Each built URL gets a fresh random number so identical requests differ.
            adServerUrl=checkAndReplace(adServerUrl,"[CACHEBUSTER]",String.valueOf(getNumRandom()));
        }catch(Exception e){

        }
        return adServerUrl;
    }

    /**
     * Query parameters every tag carries, with values left as macros for replaceMacro to fill.
     * Only s2s is a literal value.
     */
    public final Map<String,String> defaultTagParams(){
        Map<String,String> defaultTagP=new HashMap<>();
        defaultTagP.put("ifa_type","[DEVICE_TYPE]");
        defaultTagP.put("ifa","[DEVICE_ID]");
        defaultTagP.put("device_os","[DEVICE_OS]");
        defaultTagP.put("protocols","[PROTOCOLS]");
        defaultTagP.put("lang","[LANGUAGE]");
        defaultTagP.put("ua","[USER_AGENT]");
        defaultTagP.put("place","[ADPLACE]");
        defaultTagP.put("w","[WIDTH]");
        defaultTagP.put("h","[HEIGHT]");
        defaultTagP.put("max_ad_duration","[MAX_DURATION]");
        defaultTagP.put("min_ad_duration","[MIN_DURATION]");
        defaultTagP.put("cb","[CACHEBUSTER]");
        defaultTagP.put("appver","[APP_VERSION]");
        defaultTagP.put("sdkver","[SDK_VERSION]");
        defaultTagP.put("s2s","0");
        return defaultTagP;
    }

    /**
     * Parses the query after the first "?" into a map. With no query, or on any exception such as
     * a null URL, it returns an empty map, and for repeated keys the last one wins.
     */
    public final Map<String, String> getTagParams(String adServerUrl){
        Map<String, String> mp = new HashMap<>();
        try{
            String[] as = adServerUrl.split("\\?",2);
            if(as.length<2 || as[1].isEmpty()) {
               return mp;
            }
            adServerUrl=as[1];
            String[] ps = adServerUrl.split("&");
            if(ps.length<=0) {
                return mp;
            }
            for(String p:ps) {
                if(p.isEmpty()) continue;

                // Only the text between the first and second "=" becomes the value: "a=b=c" gives
                // a to "b", while "x=" and "x" both give x to "" because split drops trailing
                // empty parts.
                String[] optionArray=p.split("=");
                String key=optionArray[0];
                if(optionArray.length>=2){
                    mp.put(key, optionArray[1]);
                }else{
                    mp.put(key, "");
                }
            }
        }catch (Exception e){

        }
        return mp;
    }

    /**
     * Returns the part before the first "?". For "?a=1" that part is empty, so the whole string is
     * returned; a null URL comes back as null.
     */
    public final String getTagPath(String adServerUrl) {
        try{
            String[] as = adServerUrl.split("\\?",2);
            if(!as[0].isEmpty()) adServerUrl=as[0];
        }catch(Exception e){

        }
        return adServerUrl;
    }

    //按请求参数拼接广告请求地址
    public final String createMetaXTag(AdRequest adRequest) {
        // Stays empty when the request has no server URL or building fails.
        String metaxTag="";
        try{
            if(!adRequest.adServerUrl.isEmpty()){
                Map<String,String> defaultTagP=defaultTagParams();
                //from request
                Map<String,String> requestTagParams = getTagParams(adRequest.adServerUrl);

                StringBuilder adServerUrlSB = new StringBuilder(getTagPath(adRequest.adServerUrl)+"?");
                // Parameters already in the server URL override the defaults with the same name.
                defaultTagP.putAll(requestTagParams);
                // ua is always set to the encoded user agent, replacing any ua from the URL or the
                // default macro.
                defaultTagP.put("ua", URLEncoder.encode(AppUtil.getUa(), "UTF-8"));
                // HashMap iteration order is unspecified, so the order of query parameters in the
                // tag is not fixed.
                defaultTagP.forEach((k, v) -> {
                    LogUtil.d(TAG,"createMetaXTag metaxTag:"+"k="+k+" "+"v="+v+"&");
                    adServerUrlSB.append(k).append("=").append(v).append("&");
                });
                String adServerUrl = adServerUrlSB.toString();
                // Drops the single trailing "&" left by the loop.
                if (adServerUrl.endsWith("&"))
                    adServerUrl = adServerUrl.substring(0, adServerUrl.length() - 1);

                // Macros from the defaults and any left in the URL's own values are filled here.
                metaxTag=replaceMacro(adServerUrl,adRequest);
            }
        }catch (Exception e){
            LogUtil.e(TAG,"createMetaXTag error: "+e.getMessage());
        }
        LogUtil.d(TAG, "createMetaXTag metaxTag: "+metaxTag);
        return metaxTag;
    }

}
