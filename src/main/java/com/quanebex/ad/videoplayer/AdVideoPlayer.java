/*
 * A RelativeLayout that plays ads for a code on a remote-driven screen. start(code) takes the
 * ready ad IDs and checks network and expiry through the ad DAO, then asks the inner AdVideoView
 * to prepare. That view's callbacks drive playback, build the UI (ad label, landing hint, skip
 * hint, countdown) and end the show. stop, skip, window detach and a normal countdown end check
 * and set isClosed, so each of these reports a close at most once. isStartedFlag and isTimeoutFlag
 * link the three-minute start timeout to the callbacks. A 100 ms scheduled ticker counts down off
 * the main thread and posts text changes to the view.
 */
package com.quanebex.ad.videoplayer;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanebex.ad.R;
import com.quanebex.ad.cache.AdDataDao;
import com.quanebex.ad.cache.AdDataHelper;
import com.quanebex.ad.event.VastTrack;
import com.quanebex.ad.landingpage.LandingPageActivity;
import com.quanebex.ad.landingpage.MetaXAdLandCallback;
import com.quanebex.ad.manager.AdCacheManager;
import com.quanebex.ad.manager.AdManager;
import com.quanebex.ad.manager.ThreadManager;
import com.quanebex.ad.util.AppUtil;
import com.quanebex.ad.util.LogUtil;
import com.quanebex.ad.util.NetworkUtil;
import com.quanebex.ad.vastcore.AdBean;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 广告播放类，使用ad_videoview来做具体播放<br/>
 * 继承自 RelativeLayout
 */
public class AdVideoPlayer extends RelativeLayout {

  /**
   * Used to inflate the layout, read string resources and get the audio service.
   */
  public Context mContext;

  /* 展示时候播放数据的集合 */
  public List<AdBean> mAdBeans;
  /* 需要播放的广告ID */
  public List<String> mAdIds;

  /* 广告展示具体控件 */
  public FrameLayout ad_contain;
  /**
   * Views found in the inflated ad_player layout: tv_ad shows the ad label, tv_land the landing
   * hint, tv_skip the skip hint and tv_count_down the remaining seconds.
   */
  public TextView tv_ad;
  public TextView tv_land;
  public TextView tv_skip;
  public TextView tv_count_down;
  /**
   * Prepares, plays and stops the ads and reports back through AdVideoViewCallback; also supplies
   * the current ad id, index, sequence and position for every tracking call here.
   */
  public AdVideoView ad_videoview;


  /* 各状态回调 */
  public AdVideoPlayerEventListener mEventListener;

  /* 定时器任务，用于控制倒计时 */
  public ScheduledFuture<?> mCountDownFuture;
  /**
   * Replaced on every startCountDown and shut down and nulled by stopCountDown.
   */
  public ScheduledExecutorService mCountDownExecutor;
  /* 播放器是否已关闭 */
  public boolean isClosed = false;

  /* 剩余倒计时（毫秒） */
  public float mCountDownTimeMillis;
  /**
   * Set true only by onContentShowFinish and reset to false by manage_duration; countDownEnd uses
   * it to choose between event 11 and closing the player.
   */
  public boolean mCountDownFinishNormal;
  /**
   * Set by the success or failure callback; the timeout task and onDetachedFromWindow read it.
   */
  public boolean isStartedFlag; // 标记内容是否展示成功

  /**
   * Pause budget from onContentShowChange: while it is positive, each 100 ms tick consumes it
   * instead of the remaining time.
   */
  public long mCountDownPauseMillis;
  /**
   * Extra wait after the countdown reaches zero, 500 ms per ad ID, drained 100 ms per tick; with 3
   * IDs that is 1500 ms, or 15 ticks, before countDownEnd is scheduled.
   */
  public long mCountDownBufferMillis;
  public final int VIDEO_PLAY_OVER_BUFFER = 500;
  public final int DEFAULT_TIME_AFTER_VIDEO = 1200;

  /**
   * canUserSkip and canUserLand are set per ad by manage_adSkip and manage_adLand; designSkip is
   * true when the ad's skipOffset is 0 or more; the key checks read all three.
   */
  public boolean canUserSkip;
  public boolean canUserLand;
  public boolean designSkip;
  /**
   * Host switches that must be set before the show starts, since manage_adLand and manage_adSkip
   * read them only when an ad is shown or changed.
   */
  public boolean playerSkipAble = false;
  public boolean playerClickAble = false;
  /**
   * When not -1, caps the ad's skip offset; it is used as a postDelayed delay, so it is in
   * milliseconds.
   */
  public int playerSkipMotify = -1;
  public long startPrepareMs;
  /**
   * 180000 ms between start and the timeout check.
   */
  public final int START_TIME_OUT = 1000 * 60 * 3;
  public boolean isTimeoutFlag;
  /**
   * Music stream volume taken when playback starts and updated on each volume key, used to detect
   * a change to or from zero.
   */
  public int previousVolume;

  public boolean showAdText = true;
  /**
   * These only decide whether a hint is visible; a hidden landing or skip hint still lets the key
   * action work, because canUserLand and canUserSkip are set either way.
   */
  public boolean showClickText = true;
  public boolean showSkipText = true;
  public boolean showCountText = true;
  /**
   * Lets BACK skip the ad even when the key config does not list it.
   */
  public boolean canSkipByParent = true;

  /**
   * 播放器类的构造方法，需要传入上下文
   *
   * @param context 上下文
   */
  public AdVideoPlayer(Context context) {
    super(context);
    mContext = context;
    // The same init runs again in start, so each start gets fresh child views.
    init();
  }

  public AdVideoPlayer(Context context, AttributeSet attrs) {
    super(context, attrs);
    mContext = context;
    init();
  }

  public AdVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    mContext = context;
    init();
  }


  /**
   * Inflates ad_player without attaching it, so the container only joins this layout in
   * onContentShowSuccess_mainThread. Each call makes new views and listeners, replacing the
   * earlier ones, and resets isClosed so a closed player can be started again.
   */
  public final void init() {
    LogUtil.i("METAX-AdVideoPlayer", "init: ");
    ad_contain = (FrameLayout) LayoutInflater.from(mContext).inflate(R.layout.ad_player, this, false);

    tv_ad = ad_contain.findViewById(R.id.tv_ad);
    tv_land = ad_contain.findViewById(R.id.tv_land);
    tv_skip = ad_contain.findViewById(R.id.tv_skip);
    tv_count_down = ad_contain.findViewById(R.id.tv_count_down);

    ad_videoview = ad_contain.findViewById(R.id.ad_videoview);
    // Stays black until show success sets it transparent.
    ad_videoview.setBackgroundColor(Color.BLACK);

    initAdVideoViewClickListener();
    initAdVideoViewCallback();


    isClosed = false;

    // 解决遥控器上下左右键控制到子View的问题
    setFocusable(false);
    setFocusableInTouchMode(false);
    // With FOCUS_BLOCK_DESCENDANTS the children cannot take focus, so remote keys come to
    // dispatchKeyEvent in this view.
    setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
  }

  public void setMute(Boolean mute) {
    this.ad_videoview.setMute(mute);
  }

  /**
   * 设置回调监听
   *
   * @param listener 事件的回调监听
   */
  public void setEventListener(AdVideoPlayerEventListener listener) {
    mEventListener = listener;
  }

  /**
   * 是否允许用户通过遥控器跳过
   */
  public void setPlayerSkipAble(boolean able) {
    this.playerSkipAble = able;
  }

  /**
   * 是否开启可点击
   */
  public void setPlayerClickAble(boolean able) {
    this.playerClickAble = able;
  }

  /**
   * 设置允许跳过广告前需等待的最长时间（毫秒），-1 表示不限制
   */
  public void setPlayerSkipMotify(int secondTime) {
    // Compared with the ad's skipOffset and used as its delay, so the value is in milliseconds
    // despite the parameter name.
    this.playerSkipMotify = secondTime;
  }

  /**
   * 输入代码ID，开始播放对应的广告
   *
   * @param code 广告代码ID
   */
  public void start(String code) {
    LogUtil.i("METAX-AdVideoPlayer", "start: ");

    // The checks run in order, and each failure reports one event code and returns before prepare:
    // a missing view, a playback already running, an empty code or no ready IDs.
    if (ad_videoview == null) {
      LogUtil.i("METAX-AdVideoPlayer", "start unsupported res type!");
      mEventListener.onAdVideoPlayerEvent(9);
      return;
    }

    // This runs before init() replaces ad_videoview, so it sees the view of any show still in
    // progress and reports 6.
    if (ad_videoview.isPrepareing() || ad_videoview.isPlaying()) {
      LogUtil.i("METAX-AdVideoPlayer", "start use start API for playing ad!");
      mEventListener.onAdVideoPlayerEvent(6);
      return;
    }

    if (TextUtils.isEmpty(code)) {
      LogUtil.i("METAX-AdVideoPlayer", "start invalid ad !");
      mEventListener.onAdVideoPlayerEvent(9);
      return;
    }

    // Ready IDs for the code; a null or empty list reports 9.
    mAdIds = AdManager.getInstance().getAdIdsFromReadyMap(code);
    if (mAdIds == null || mAdIds.size() == 0) {
      // 只能信赖物料已经准备好
      LogUtil.i("METAX-AdVideoPlayer", "start need be called within 30s !");
      mEventListener.onAdVideoPlayerEvent(9);
      return;
    }


    // 判断网络
    if (!NetworkUtil.isNetworkConnected(AppUtil.getContext())) {
      LogUtil.i("METAX-AdVideoPlayer", "start network is not connect!");
      // Marks every ID with state 1, not deleted, before reporting 9.
      updateAdState(mAdIds, 1, 0);
      mEventListener.onAdVideoPlayerEvent(9);
      return;
    }


    // 判断过期
    AdDataDao dao = (AdDataDao) AdDataHelper.getInstance().getDAO("addata_table");
    if (dao != null) {
      mAdBeans = dao.queryByAdId(mAdIds);
    }
    // Overdue ads get state 1, event 7 and a cache cleanup.
    if (isOverDue(mAdBeans)) {
      LogUtil.i("METAX-AdVideoPlayer", "start ads was overdue");
      updateAdState(mAdIds, 1, 0);
      mEventListener.onAdVideoPlayerEvent(7);
      AdCacheManager.getInstance().clearInvalidAds();
      return;
    }


    // 初始化
    init();
    // 开始显示逻辑
    startPrepareMs = System.currentTimeMillis();
    // The result comes back through onContentPrepared, then onContentShowSuccess or
    // onContentShowFailed.
    ad_videoview.prepareAsync(mAdBeans);


    // 启动定时器开始计时
    isStartedFlag = false;
    isTimeoutFlag = false;
    // Runs once, three minutes after start. If neither onContentShowSuccess nor
    // onContentShowFailed has set isStartedFlag by then, this sets isTimeoutFlag. Later prepare,
    // success, failure and VAST callbacks check that flag and tear playback down instead of
    // showing the ad. A stop, or a later start, leaves this start's timeout with nothing to do.
    final long startMs = startPrepareMs;
    ThreadManager.getInstance().executeDelay(START_TIME_OUT, () -> {
      if (!isStartedFlag && !isClosed && startMs == startPrepareMs) {
        isTimeoutFlag = true;
        LogUtil.i("METAX-AdVideoPlayer", "start timeout");
        // On timeout the IDs get state -1, the view is stopped and event 8 is sent.
        updateAdState(mAdIds, -1, 0);
        ad_videoview.stopShow();
        mEventListener.onAdVideoPlayerEvent(8);
      }
    });
  }


  /**
   * Returns false as soon as one bean expires after now; a null or empty list is overdue. Example:
   * expiries of now-1000 and now+5000 give false.
   */
  public final boolean isOverDue(List<AdBean> ads) {
    if (ads != null) {
      for (int i = 0; i < ads.size(); i++) {
        if (ads.get(i).getExpires() > System.currentTimeMillis()) {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * Writes the same state and delete flag for each ID; does nothing if the DAO or list is null.
   * State 1 is written on network failure, expiry, stopShow and prepare after timeout, and -1 on
   * timeout.
   */
  public final void updateAdState(List<String> adData, int state, int isDeleted) {
    AdDataDao dao = (AdDataDao) AdDataHelper.getInstance().getDAO("addata_table");
    if (dao != null && adData != null) {
      for (int i = 0; i < adData.size(); i++) {
        dao.updateAdStateByAdId(adData.get(i), state, isDeleted);
      }
    }
  }

  /**
   * 外部设置调用停止广告播放，并将isClosed标志位设置为true
   */
  public void stop() {
    // Runs once per show: it sets isClosed, sends event 3, tracks point 15 at the current
    // position, then stops.
    LogUtil.i("METAX-AdVideoPlayer", "stop: " + isClosed);

    if (!isClosed) {
      isClosed = true;

      if (mEventListener != null) {
        mEventListener.onAdVideoPlayerEvent(3);
      }

      // Read before stopShow, which stops the view and removes the children.
      String adId = ad_videoview.getCurrentAdId();
      int adIndex = ad_videoview.getCurrentAdIndex();
      int adSequence = ad_videoview.getCurrentAdSequence();
      int position = ad_videoview.getCurrentPosition();
      VastTrack.getInstance().trackVastPoint(adId, adIndex, "15", position, adSequence, null);
      stopShow();
    } else {
      LogUtil.i("METAX-AdVideoPlayer", "stop: already closed !");
    }
  }

  //***************************************************************************
  //************************* 关于UI SET时候的判断逻辑 ***************************
  //***************************************************************************
  public String canUserLandWithKeyCode(int keyCode) {
    // Returns the current click URL only when landing is allowed for this ad and by the host, the
    // key maps to landing and the network is up; otherwise "", which dispatchKeyEvent treats as no
    // landing.
    boolean canLandWithKey = AdVideoPlayerConfig.getInstance().canLandWithKey(keyCode);
    boolean networkConnected = NetworkUtil.isNetworkConnected(AppUtil.getContext());
    LogUtil.d("METAX-AdVideoPlayer", "canUserLandWithKeyCode:" + "canUserLand=" + canUserLand + ",playerClickAble=" + playerClickAble + ",canLandWithKey=" + canLandWithKey + ",networkConnected=" + networkConnected);
    if (canUserLand && playerClickAble && canLandWithKey && networkConnected) {
      return ad_videoview.getCurrentAdClickUrl();
    }
    return "";
  }

  public boolean canUserSkipWithKeyCode(int keyCode) {
    boolean canSkipWithKey = AdVideoPlayerConfig.getInstance().canSkipWithKey(keyCode);
    LogUtil.d("METAX-AdVideoPlayer", "canUserSkipWithKeyCode:" + "designSkip=" + designSkip + ",playerSkipAble=" + playerSkipAble + ",canUserSkip=" + canUserSkip + ",canSkipWithKey=" + canSkipWithKey);
    // Needs designSkip, playerSkipAble and canUserSkip, plus a configured skip key or BACK while
    // canSkipByParent holds; e.g. BACK skips even if the config does not list it.
    return designSkip && playerSkipAble && canUserSkip && (canSkipWithKey || (canSkipByParent && keyCode == KeyEvent.KEYCODE_BACK));
  }

  /**
   * 给外部调用，由外部处理点击时的统计上报
   */
  public void parentDealClicked() {
    // Only tracks point 18; it neither opens a landing page nor stops playback.
    String adId = ad_videoview.getCurrentAdId();
    int adIndex = ad_videoview.getCurrentAdIndex();
    int adSequence = ad_videoview.getCurrentAdSequence();
    int position = ad_videoview.getCurrentPosition();
    VastTrack.getInstance().trackVastPoint(adId, adIndex, "18", position, adSequence, null);
  }


  //***************************************************************************
  //**************************** 外部处理视频播放的回调 ***************************
  //***************************************************************************

  /**
   * 处理 AdVideoView 中所需要告知的状态
   */
  public final void initAdVideoViewCallback() {
    LogUtil.i("METAX-AdVideoPlayer", "initAdVideoViewCallback: ");

    // These callbacks may arrive off the main thread, so all UI work is posted to the main looper.
    ad_videoview.setAdVideoViewCallback(new AdVideoViewCallback() {

      @Override
      public void onContentShowFinish() {
        LogUtil.d("METAX-AdVideoPlayer", "onContentShowFinish");
        // Ends early and normally: the ticker stops and countDownEnd runs without the 1200 ms wait
        // of the tick path.
        mCountDownFinishNormal = true;
        stopCountDown();
        new Handler(Looper.getMainLooper()).post(() -> countDownEnd(mCountDownFinishNormal));

      }

      @Override
      public void onContentShowSuccess(AdVideoView.ResInfo adRes, final int duration) {
        LogUtil.d("METAX-AdVideoPlayer", "onContentShowSuccess: display ad total cost= " + (System.currentTimeMillis() - startPrepareMs) + "  isTimeoutFlag: " + isTimeoutFlag);
        // A closed player ignores the result; the timeout check comes next.
        if (isClosed) {
          LogUtil.i("METAX-AdVideoPlayer", "onContentShowSuccess: already closed");
          return;
        }
        if (isTimeoutFlag) {
          LogUtil.i("METAX-AdVideoPlayer", "onContentShowSuccess: Timeout");
          ad_videoview.stopShow();
          updateAdState(mAdIds, -1, 0);
          return;
        }
        // Set before posting so the pending timeout task sees the show as started.
        isStartedFlag = true;
        new Handler(Looper.getMainLooper()).post(() -> onContentShowSuccess_mainThread(adRes, duration));

      }

      @Override
      public void onContentShowFailed(final int errorCode) {
        if (isClosed) {
          LogUtil.i("METAX-AdVideoPlayer", "onContentShowFailed: already closed");
          return;
        }
        if (isTimeoutFlag) {
          LogUtil.i("METAX-AdVideoPlayer", "onContentShowFailed: Timeout");
          ad_videoview.stopShow();
          updateAdState(mAdIds, -1, 0);
          return;
        }
        // A failure also counts as started, so the timeout will not send event 8 as well.
        isStartedFlag = true;
        new Handler(Looper.getMainLooper()).post(() -> onContentShowFailed_mainThread(errorCode));
      }

      @Override
      public void onContentShowChange(AdVideoView.ResInfo adRes, long pauseMillis) {
        // Posted without checks; the main-thread method drops it once closed.
        new Handler(Looper.getMainLooper()).post(() -> onContentShowChange_mainThread(adRes, pauseMillis));
      }

      @Override
      public void onContentPrepared() {
        // Without a listener nothing happens here, not even playback.
        if (mEventListener != null) {
          LogUtil.d("METAX-AdVideoPlayer", "onContentPrepared: prepared cost= " + (System.currentTimeMillis() - startPrepareMs) + "  isTimeoutFlag: " + isTimeoutFlag);
          if (isTimeoutFlag) {
            LogUtil.i("METAX-AdVideoPlayer", "onContentPrepared: Timeout");
            ad_videoview.stopShow();
            // After a timeout the prepared content is stopped and the IDs get state 1.
            updateAdState(mAdIds, 1, 0);
          } else {
            playVideo();
            mEventListener.onAdVideoPlayerEvent(1);
          }
        }
      }

      @Override
      public void onVastEvent(String adId, int adIndex, String eventCode, int position, int sequence, String item) {
        // After a timeout VAST events are dropped; otherwise each one sends event 10 and is then
        // forwarded for tracking.
        if (isTimeoutFlag) {
          LogUtil.i("METAX-AdVideoPlayer", "onVastEvent: Timeout");
          return;
        }
        if (mEventListener != null) {
          mEventListener.onAdVideoPlayerEvent(10);
        }

        // 统一抛出到VastTrack 类中去处理
        VastTrack.getInstance().trackVastPoint(adId, adIndex, eventCode, position, sequence, item);
      }
    });
  }


  /**
   * 播放视频
   */
  public final void playVideo() {
    // Baseline for onKeyUp's mute and unmute tracking.
    previousVolume = getCurrentVolume();
    ad_videoview.start();
    // Hides the player for that ID when total memory is at most 536870912 bytes; getTotalMemory
    // returns 0 on failure, which also meets this test.
    if (mAdIds.contains("Ads_OBv2.0_Android_Banner_Web_01") && getTotalMemory() <= 536870912L) {
      ad_videoview.setVisibility(INVISIBLE);
      ad_contain.setVisibility(INVISIBLE);
    }
  }

  /**
   * Reads the first line of /proc/meminfo and converts its second token from kB to bytes; e.g.
   * "MemTotal: 2048000 kB" gives 2097152000.
   */
  private long getTotalMemory() {
    try (BufferedReader br = new BufferedReader(new FileReader("/proc/meminfo"))) {
      String line = br.readLine();
      if (line != null) {
        String[] parts = line.split("\\s+");
        if (parts.length > 1) {
          return Long.parseLong(parts[1]) * 1024;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return 0;
  }

  //***************************************************************************
  //************************** 特殊按键点击专用处理 *****************************
  //***************************************************************************

  /**
   * 允许重写跳过或者离开播放器的按键值和按键动作
   */

  public void setExitAdKey(int keyCode, int keyAction) {
    // Both setters pass through to AdVideoPlayerConfig.getInstance(), the same object the key
    // checks in this class read.
    AdVideoPlayerConfig.getInstance().setExitAdKey(keyCode, keyAction);
  }

  public void setClickAdKey(int keyCode, int keyAction) {
    AdVideoPlayerConfig.getInstance().setClickAdKey(keyCode, keyAction);
  }

  /**
   * 停止视频播放
   */
  public final void stopShow() {
    // Stops the view and then the ticker so no tick runs against removed views, removes the
    // container, clears invalid cache, marks the IDs state 1 and leaves isClosed true. It has no
    // isClosed guard, so callers guard it.
    LogUtil.d("METAX-AdVideoPlayer", "stopShow:  ,isClosed: " + isClosed);
    // 停止播放
    ad_videoview.stopShow();

    // 倒计时结束
    stopCountDown();

    // 移除view
    removeAllViews();

    // 清除无效的广告
    AdCacheManager.getInstance().clearInvalidAds();
    updateAdState(mAdIds, 1, 0);
    if (!isClosed) {
      // 需要手动关闭播放器
      isClosed = true;
    }
  }


  /**
   * 播放视频过程中，当广告切换的时候，进行一些状态UI改变
   */
  public final void onContentShowChange_mainThread(AdVideoView.ResInfo adRes, long pauseMillis) {
    // Refreshes the landing hint for the new ad and hands pauseMillis to countDownBg, which
    // consumes it before counting down again.
    LogUtil.d("METAX-AdVideoPlayer", "onContentShowChange: " + pauseMillis + " ,isClosed: " + isClosed);
    if (isClosed) {
      LogUtil.d("METAX-AdVideoPlayer", "onContentShowChange already closed");
      return;
    }

    // 刷新跳转提示
    manage_adLand_reFresh(adRes);

    // 如果外部加了暂停，停止计时
    mCountDownPauseMillis = pauseMillis;
  }

  /**
   * 广告开始播放后，展示出齐备的广告UI
   */
  public final void onContentShowSuccess_mainThread(AdVideoView.ResInfo adRes, final int duration) {
    // The UI first appears here, because init inflated the container without attaching it. The
    // label, landing, skip and countdown are set up, then event 2 is sent and focus is requested
    // for the remote keys.
    LogUtil.d("METAX-AdVideoPlayer", "onContentShowSuccess: ");

    // 显示UI
    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    addView(ad_contain, lp);

    ad_videoview.setBackgroundColor(Color.TRANSPARENT);

    // ad text
    manage_adText();

    // land click
    manage_adLand(adRes);

    // skip
    manage_adSkip(adRes);

    // 视频播放能进行的时间
    manage_duration(duration);


    if (mEventListener != null) {
      mEventListener.onAdVideoPlayerEvent(2);
    }

    // 给自己添加焦点
    requestFocus();
  }

  /**
   * 业务错误码回调
   */
  public final void onContentShowFailed_mainThread(final int errorCode) {

    // The view's error code goes to the listener as the event code; with no listener there is
    // neither event nor stopShow.
    if (mEventListener != null) {
      mEventListener.onAdVideoPlayerEvent(errorCode);
      stopShow();
    }
  }

  /**
   * 处理广告View 和 Window的关系，主要进行页面退出时候的回调处理
   */
  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    LogUtil.d("METAX-AdVideoPlayer", "onAttachedToWindow: ");
  }

  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Removal from the window closes an open player; point 15 is tracked only if content had
    // started, but stopShow always runs.
    LogUtil.d("METAX-AdVideoPlayer", "onDetachedFromWindow isClosed: " + isClosed + " ,isStartedFlag: " + isStartedFlag);
    if (!isClosed) {
      // 做关闭处理,统一做Log上报
      isClosed = true;
      if (isStartedFlag) {
        String adId = ad_videoview.getCurrentAdId();
        int adIndex = ad_videoview.getCurrentAdIndex();
        int adSequence = ad_videoview.getCurrentAdSequence();
        int position = ad_videoview.getCurrentPosition();
        VastTrack.getInstance().trackVastPoint(adId, adIndex, "15", position, adSequence, null);
      }
      stopShow();
    } else {
      LogUtil.d("METAX-AdVideoPlayer", "onDetachedFromWindow: already closed !");
    }
  }


  //***************************************************************************
  //************************** 关于WIDGET SET时候的判断逻辑 *********************
  //***************************************************************************
  /**
   * <p>处理AdInfo.Ad_Text</p>
   */
  public final void manage_adText() {
    String adTextStr = mContext.getResources().getString(R.string.ad_text);
    tv_ad.setText(adTextStr);
  }

  /**
   * 左下角显示设置
   */
  public final void manage_adLand_reFresh(AdVideoView.ResInfo adRes) {
    // Same rule as manage_adLand, run on each ad change, so canUserLand follows the current ad;
    // e.g. a next ad with no clickUrl hides the hint and disables landing.
    String h5_click_text = adRes.clickUrl;
    if (TextUtils.isEmpty(h5_click_text) || !playerClickAble) {
      tv_land.setText("");
      tv_land.setVisibility(View.GONE);
      canUserLand = false;
    } else {
      String landText = AdVideoPlayerConfig.getInstance().getLandText();
      tv_land.setText(landText);
      tv_land.setVisibility((showClickText) ? View.VISIBLE : View.GONE);
      canUserLand = true;
    }
  }

  /**
   * 判断是否允许进行Url跳转，以及展示信息
   */
  public final void manage_adLand(AdVideoView.ResInfo adRes) {
    // Landing needs both a click URL and playerClickAble; canUserLand then gates both the OK key
    // and a click.
    String h5_click_text = adRes.clickUrl;
    LogUtil.d("METAX-AdVideoPlayer", "manage_adLand: click_url= " + h5_click_text);
    if (TextUtils.isEmpty(h5_click_text) || !playerClickAble) {
      tv_land.setText("");
      tv_land.setVisibility(View.GONE);
      canUserLand = false;
    } else {
      String landText = AdVideoPlayerConfig.getInstance().getLandText();
      tv_land.setText(landText);
      tv_land.setVisibility((showClickText) ? View.VISIBLE : View.GONE);
      canUserLand = true;
    }
  }

  /**
   * 进行跳过配置的读取
   */
  public final void manage_adSkip(AdVideoView.ResInfo adRes) {
    // A negative skipOffset means the ad is not skippable. The offset is capped by
    // playerSkipMotify: 15000 with a cap of 5000 shows the hint after 5000 ms, while 3000 with the
    // same cap stays 3000, and 0 allows skipping at once.
    designSkip = false;
    int skip_offset = adRes.skipOffset;
    designSkip = (skip_offset >= 0);
    LogUtil.d("METAX-AdVideoPlayer", "manage_adSkip: isSkippable= " + designSkip + ",skipOffset= " + skip_offset);
    if (designSkip && playerSkipAble) {
      // 有配置
      skip_offset = (playerSkipMotify != -1 && (skip_offset > playerSkipMotify)) ? playerSkipMotify : skip_offset;
      if (skip_offset == 0) {
        String skipText = AdVideoPlayerConfig.getInstance().getSkipText();
        tv_skip.setText(skipText);
        tv_skip.setVisibility((showSkipText) ? View.VISIBLE : View.GONE);
        canUserSkip = true;
      } else {
        tv_skip.setVisibility(View.GONE);
        canUserSkip = false;

        // Posting through tv_skip runs the delayed enable on the main thread.
        tv_skip.postDelayed(() -> {
          if (tv_skip != null) {
            String skipText = AdVideoPlayerConfig.getInstance().getSkipText();
            tv_skip.setText(skipText);
            tv_skip.setVisibility((showSkipText) ? View.VISIBLE : View.GONE);
            canUserSkip = true;
          }
        }, skip_offset);
      }

    } else {
      tv_skip.setVisibility(View.GONE);
      canUserSkip = false;
    }
  }

  /**
   * 管理视频时长，以倒计时的方式展示
   */
  public final void manage_duration(final int duration) {
    // 500 ms per ad ID; with 2 IDs the buffer is 1000 ms, or 10 ticks.
    mCountDownBufferMillis = 0;
    if(mAdIds != null) {
      for(int i = 0; i<mAdIds.size();i++ ){
        mCountDownBufferMillis += VIDEO_PLAY_OVER_BUFFER;
      }
    }
    mCountDownFinishNormal = false;
    LogUtil.d("METAX-AdVideoPlayer", "manage_duration: duration= " + duration);
    tv_count_down.setText("");
    // With no positive duration the ticker never starts, so only onContentShowFinish can end the
    // show.
    if (duration <= 0) {
      tv_count_down.setVisibility(View.GONE);
    } else {
      mCountDownPauseMillis = 0;
      mCountDownTimeMillis = duration;

      tv_count_down.setBackgroundColor(Color.argb(0x00, 0x00, 0x00, 0x00));
      // Posted to the view's queue, so it runs on the main thread after this method returns.
      tv_count_down.post(() -> startCountDown());
    }
  }

  /**
   * 开始倒计时，每100毫秒执行一次
   */
  public final void startCountDown() {
    // Alpha 0x42 makes the countdown background semi-transparent; stopCountDown first keeps a
    // single ticker running.
    tv_count_down.setBackgroundColor(Color.argb(0x42, 0x00, 0x00, 0x00));
    stopCountDown();
    Runnable countdown = () -> countDownBg();
    // Every call creates a new single-thread scheduler; stopCountDown cancels the task and shuts
    // that scheduler down. countDownBg runs on the scheduler thread, so any text changes are
    // posted back to the view.
    mCountDownExecutor = Executors.newSingleThreadScheduledExecutor();
    // First tick at once, then one every 100 ms.
    mCountDownFuture = mCountDownExecutor.scheduleAtFixedRate(countdown, 0, 100, TimeUnit.MILLISECONDS);
  }

  public final void stopCountDown() {
    // cancel(true) may interrupt a running tick; fields are nulled so repeated calls do nothing.
    if (mCountDownFuture != null) {
      mCountDownFuture.cancel(true);
      mCountDownFuture = null;
    }
    if (mCountDownExecutor != null) {
      mCountDownExecutor.shutdownNow();
      mCountDownExecutor = null;
    }
  }

  /**
   * Per tick: while time remains it updates the text and consumes pause or time; at zero it drains
   * the buffer, then stops and schedules the end. Example: 1000 ms and one ID give 10 time ticks,
   * 5 buffer ticks, then countDownEnd after 1200 ms.
   */
  public final void countDownBg() {
    if (tv_count_down == null) {
      return;
    }

    if (mCountDownTimeMillis <= 0) {
      /**
       * mCountDownBufferMillis 是为了防止页面已经切换为下一个视频的但是UI还没有更新的情况, 
       * 所以就是需要等待UI正常切换到下一个视频然后再进入倒计时的逻辑, 否则在VAST中上报的进度数据就会不准确;
       * */
      if (mCountDownBufferMillis > 0) {
        mCountDownBufferMillis -= 100;
      }else{
        stopCountDown();
        // 播放结束后,页面停止1秒左右显示播放完成的数据
        tv_count_down.postDelayed(() -> countDownEnd(mCountDownFinishNormal), 1200);
      }
    } else {
      String time_text = getCountDownText();
      String last_text = tv_count_down.getText().toString();
      if (!time_text.equals(last_text)) {
        // Text changes only when the rounded seconds change, so most ticks post nothing.
        tv_count_down.post(() -> tv_count_down.setText(time_text));
      }

      // A pause is spent before any remaining time.
      if (mCountDownPauseMillis > 0) {
        mCountDownPauseMillis -= 100;
      } else {
        mCountDownTimeMillis -= 100;
      }
    }
  }

  /**
   * 倒计时结束
   * 描述: countDownFinishNormal 表示视频是否已正常播放完毕
   */
  public final void countDownEnd(boolean countDownFinishNormal) {

    // False sends only event 11 and leaves isClosed as it is. True, if still open and a listener
    // is set, closes the player, sends event 5 and stops.
    LogUtil.d("METAX-AdVideoPlayer", "countDownEnd normal " + countDownFinishNormal + " ,isClosed: " + isClosed);
    if (!countDownFinishNormal) {
      if (mEventListener != null) {
        mEventListener.onAdVideoPlayerEvent(11);
      }
    } else {

      if (!isClosed) {
        // 做关闭处理,统一做Log上报
        isClosed = true;
        if (mEventListener != null) {
          mEventListener.onAdVideoPlayerEvent(5);

          String adId = ad_videoview == null ? null : ad_videoview.getCurrentAdId();
          int adIndex = ad_videoview == null ? -1 : ad_videoview.getCurrentAdIndex();
          int adSequence = ad_videoview == null ? 0 : ad_videoview.getCurrentAdSequence();
          if (!countDownFinishNormal) {
            int position = ad_videoview == null ? -1 : ad_videoview.getCurrentPosition();
            VastTrack.getInstance().trackVastPoint(adId, adIndex, "15", position, adSequence, null);
          }
          stopShow();
        }
      } else {
        LogUtil.d("METAX-AdVideoPlayer", "onPostExecute: already closed !");
      }
    }
  }


  private String getCountDownText() {
    // Rounds to whole seconds and pads to two digits: 9400 ms gives "09" and 12600 ms gives "13".
    int second = Math.round(mCountDownTimeMillis / 1000);
    String theTime_String = (second < 10) ? "0" + second : "" + second;
    return theTime_String;
  }


  /**
   * 拦截事件，设置倒计时退出与广告跳转
   *
   * @param event 接收到的按键事件
   * @return 需要拦截按键都返回true，否则返回母类执行方式
   */
  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    LogUtil.d("METAX-AdVideoPlayer", "dispatchKeyEvent: ");
    // Landing is checked before skipping. Both consume the key on down and up but act only on
    // ACTION_UP, so a key that maps to both lands; other keys go to normal dispatch.
    int action = event.getAction();
    int code = event.getKeyCode();

    // 处理跳转链接
    String url = canUserLandWithKeyCode(code);
    if (!TextUtils.isEmpty(url)) {
      if (action == KeyEvent.ACTION_UP) {
        doLandAction(url);
      }
      LogUtil.i("METAX-AdVideoPlayer", "dispatchKeyEvent: user click");
      return true;
    }

    // 处理跳过
    if (canUserSkipWithKeyCode(code)) {
      if (action == KeyEvent.ACTION_UP) {
        doSkipAction();
      }
      LogUtil.i("METAX-AdVideoPlayer", "dispatchKeyEvent: user skip");
      return true;
    }

    return super.dispatchKeyEvent(event);
  }

  /**
   * up key code for click event
   *
   * @param url 点击后进行跳转的链接
   */
  public final void doLandAction(String url) {
    // Opens the landing page with callbacks that send 4 on show and 5 on close, stops the show,
    // then tracks point 18 at the position read after stopShow.
    String adId = ad_videoview.getCurrentAdId();
    int adIndex = ad_videoview.getCurrentAdIndex();
    int adSequence = ad_videoview.getCurrentAdSequence();

    MetaXAdLandCallback mtLandCallBack = new MetaXAdLandCallback() {
      @Override
      public void onLandingPageShow() {
        mEventListener.onAdVideoPlayerEvent(4);
      }

      @Override
      public void onLandingPageClose() {
        mEventListener.onAdVideoPlayerEvent(5);
      }
    };
    LandingPageActivity.start(AppUtil.getContext(), adId, url, 0, mtLandCallBack);
    stopShow();
    int position = ad_videoview.getCurrentPosition();
    VastTrack.getInstance().trackVastPoint(adId, adIndex, "18", position, adSequence, null);
  }

  /**
   * 返回广告跳过的处理逻辑
   */
  public final void doSkipAction() {
    // Unlike stop(), this stops playback before sending event 3 and reads the position for point
    // 15 afterwards.
    if (!isClosed) {
      // 做关闭处理,统一做Log上报
      isClosed = true;
      // 停止数据
      stopShow();
      if (mEventListener != null) {
        mEventListener.onAdVideoPlayerEvent(3);
      }

      int index = ad_videoview.getCurrentAdIndex();
      String adId = ad_videoview.getCurrentAdId();
      int positon = ad_videoview.getCurrentPosition();
      int sequence = ad_videoview.getCurrentAdSequence();
      VastTrack.getInstance().trackVastPoint(adId, index, "15", positon, sequence, null);

    } else {
      LogUtil.i("METAX-AdVideoPlayer", "dispatchKeyEvent: already closed !");
    }
  }


  //***************************************************************************
  //************************** 播放显示控件的点击事件响应类 **********************
  //***************************************************************************

  /**
   * 设置播放组建点击回调，主要用来处理VideoView关于点击的情况
   */
  public final void initAdVideoViewClickListener() {
    // A click lands under the same rule as the OK key except the key mapping; canUserLand already
    // includes playerClickAble.
    ad_videoview.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        LogUtil.i("METAX-AdVideoPlayer", "onClickonClickonClickonClick");
        boolean networkConnected = NetworkUtil.isNetworkConnected(AppUtil.getContext());
        LogUtil.d("METAX-AdVideoPlayer", "initAdVideoViewClickListener: canUserLand= " + canUserLand + ",networkConnected= " + networkConnected);
        if (canUserLand && networkConnected) {
          String adId = ad_videoview.getCurrentAdId();
          int adIndex = ad_videoview.getCurrentAdIndex();
          int adSequence = ad_videoview.getCurrentAdSequence();
          String url = ad_videoview.getCurrentAdClickUrl();

          MetaXAdLandCallback mtLandCallBack = new MetaXAdLandCallback() {
            @Override
            public void onLandingPageShow() {
              mEventListener.onAdVideoPlayerEvent(4);
            }

            @Override
            public void onLandingPageClose() {
              mEventListener.onAdVideoPlayerEvent(5);
            }
          };
          LandingPageActivity.start(AppUtil.getContext(), adId, url, 0, mtLandCallBack);
          stopShow();
          int position = ad_videoview.getCurrentPosition();
          VastTrack.getInstance().trackVastPoint(adId, adIndex, "18", position, adSequence, null);
          LogUtil.i("METAX-AdVideoPlayer", "initAdVideoViewClickListener: user click");
        }
      }
    });
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    // Only tracks once playback has a position (0 or more) and for volume up, volume down or key
    // code 164. A change from 0 to non-zero tracks 11 and from non-zero to 0 tracks 10; changes
    // between non-zero values only move the baseline. Example: 0 to 3 tracks 11.
    int currentPosition = ad_videoview.getCurrentPosition();
    if (currentPosition >= 0 && (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == 164)) {
      int volume = getCurrentVolume();
      String adId = ad_videoview.getCurrentAdId();
      int adIndex = ad_videoview.getCurrentAdIndex();
      int adSequence = ad_videoview.getCurrentAdSequence();
      if (previousVolume == 0 && volume != 0) {
        VastTrack.getInstance().trackVastPoint(adId, adIndex, "11", currentPosition, adSequence, null);
      } else if (previousVolume != 0 && volume == 0) {
        VastTrack.getInstance().trackVastPoint(adId, adIndex, "10", currentPosition, adSequence, null);
      }
      previousVolume = volume;
    }
    return super.onKeyUp(keyCode, event);
  }

  private int getCurrentVolume() {
    // Reads the music stream volume, the same stream used for the baseline in playVideo.
    AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    return currentVolume;
  }

}
