/*
 * Shows an ad's target URL full-screen in a WebView and reports show and close events to a
 * callback registered through the static start method. start puts the callback in a shared static
 * map and passes the ad id, URL and close delay as intent extras. onCreate reads them back, builds
 * the WebView only when the URL is non-empty, and onResume fires the show event once per instance.
 * Back presses first walk WebView history, then report close and finish after the delay. onDestroy
 * drops the callback and destroys the WebView.
 */
package com.quanebex.ad.landingpage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanebex.ad.R;
import com.quanebex.ad.util.LogUtil;

import java.util.Map;

public class LandingPageActivity extends Activity {

    public FrameLayout fl_content;

    public TextView tv_hint;

    public ImageView iv_barcode;

    public String mAdId;

    public String tarUrl;

    /**
     * Milliseconds to wait between the close callback and finish(); 0 when the extra is absent.
     */
    public int mDelayClose;


    /**
     * True for 500 ms after a back press; a second press inside that window finishes at once,
     * skipping history navigation and the close callback.
     */
    public boolean isReadyToExit;

    public MetaXAdLandCallback mCallback;

    /**
     * Set at the end of onCreate and cleared by the first onResume, so onLandingPageShow fires
     * once per instance and not on each return from the background.
     */
    public boolean firstCreate;


    public WebView mWebView;

    /**
     * Shared by every instance; entries are added by start and removed by the owning activity's
     * onDestroy.
     */
    public static Map<String, MetaXAdLandCallback> sCallbackMap = new ArrayMap<>();

    public static void start(Context context, String adId, String tarUrl, int delayClose,
                             MetaXAdLandCallback callback) {
        // The callback is kept in a static map keyed by ad id so the new activity can find it from
        // the intent extra; a second start with the same id replaces the earlier callback, and
        // the activity removes its own when it is destroyed.
        sCallbackMap.put(adId, callback);
        Intent intent = new Intent(context, LandingPageActivity.class);
        intent.putExtra("ad_id", adId);
        intent.putExtra("tar_url", tarUrl);
        intent.putExtra("delay_close", delayClose);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_land);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mAdId = bundle.getString("ad_id", null);
            // Without an ad id no lookup is done, so mCallback stays null and every callback call
            // below is skipped.
            if (mAdId != null) {
                mCallback = sCallbackMap.get(mAdId);
            }
            tarUrl = bundle.getString("tar_url");
            mDelayClose = bundle.getInt("delay_close", 0);
        }
        // Views must be bound first because initHtmlContent adds the WebView into fl_content.
        initView();
        initContent();
        firstCreate = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (firstCreate) {
            if (mCallback != null) {
                mCallback.onLandingPageShow();
            }
            firstCreate = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The two-argument remove deletes the entry only if it still maps to this instance's
        // callback, so a newer callback registered by a later start with the same id stays in
        // place.
        sCallbackMap.remove(mAdId, mCallback);
        if (mWebView != null) {
            mWebView.destroy();
        }
    }

    public final void initView() {
        fl_content = findViewById(R.id.fl_content);
        tv_hint = findViewById(R.id.tv_hint);
        iv_barcode = findViewById(R.id.iv_barcode);
    }


    public final void initContent() {
        // With a null or empty URL no WebView is created, which is why mWebView is null-checked in
        // onDestroy.
        if (TextUtils.isEmpty(tarUrl)) {
            return;
        }
        initHtmlContent();
    }


    public final void initHtmlContent() {
        LogUtil.i("METAX-LandingPageActivity", "initHtmlContent: ");
        WebView webView = mWebView = new WebView(this);
        WebSettings settings = webView.getSettings();
        settings.setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        settings.setAllowFileAccess(false);
        settings.setBlockNetworkImage(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setMediaPlaybackRequiresUserGesture(false);

        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        settings.setDisplayZoomControls(false);

        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());
        // Initial zoom of 75 percent, used together with wide viewport and overview mode so wide
        // pages fit the screen.
        webView.setInitialScale(75);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.loadUrl(tarUrl);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        fl_content.addView(webView, layoutParams);

    }

    @Override
    public void onBackPressed() {
        if (isFinishing()) {
            return;
        }
        if (isReadyToExit) {
            finish();
            return;
        }

        isReadyToExit = true;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                isReadyToExit = false;
            }
        };
        new Handler().postDelayed(runnable, 500);
        // Only the first child of fl_content is checked; when it is a WebView with history the
        // press goes back a page and neither reports close nor finishes.
        View firstChild = fl_content.getChildAt(0);
        if (firstChild instanceof WebView && ((WebView) firstChild).canGoBack()) {
            ((WebView) firstChild).goBack();
            return;
        }

        if (mCallback != null) {
            mCallback.onLandingPageClose();
        }
        // For example, with mDelayClose 1000 the activity finishes one second after
        // onLandingPageClose is called.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, mDelayClose);
    }


}
