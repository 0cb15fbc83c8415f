package io.solrovel.sdk.components;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import io.solrovel.sdk.R;
import io.solrovel.sdk.services.SOLROVELHttpClient;
import io.solrovel.sdk.services.models.Ad;
import io.solrovel.sdk.services.models.Creative;
import io.solrovel.sdk.services.models.CreativeCategory;
import io.solrovel.sdk.services.models.CreativeView;
import io.solrovel.sdk.utils.SOLROVELUtils;
import io.solrovel.sdk.utils.Constants;
import io.solrovel.sdk.utils.ParseError;
import io.solrovel.sdk.utils.UserAgent;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Solrovel view created.
 *
 * It creates a web view, send tracking events for
 * clicks and impressions, display or not the ads according if
 * it is visible or not.
 *
 */
@SuppressLint("SetJavaScriptEnabled")
public abstract class SOLROVELAdView extends FrameLayout {

    private static final String TAG = SOLROVELAdView.class.getName();

    protected Context mContext;

    private SOLROVELHttpClient mHttpRequestManager = null;

    /**
     * adLoadingFailed receives either "adErrorNoAd" or the reason parsed from the HTTP error.
     */
    public interface AdResponseHandler {
        void adLoadingCompleted(Ad response);

        void adLoadingFailed(String reason);
    }

    private WebView webView = null;
    private ImageButton closeButton = null;

    private Handler handler = null;

    private Timer timer = null;
    private TimerTask doAsynchronousTask = null;

    private long startMillis = 0;

    private int timeVisible = 0;
    private int lastDurationVisible = 0;

    private boolean visibilityEventTriggered = false;

    private String token = null;

    private boolean isOnPause =false;

    private boolean mIsTablet = false;

    /**
     * Load the solrovel ad view.
     */
    public SOLROVELAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    /**
     * Method called before loading the ad view.
     * Call the adapter to load the ad content; on a valid ad the listener is
     * notified and the ad view is created, otherwise the failure is reported.
     *
     * @param tagId
     * @param adOptions
     * @param listener
     */
    public void loadAd(int tagId, HashMap<String, String> adOptions, final AdResponseHandler listener) {

        mIsTablet = isTablet(getContext());

        setBackgroundColor(Color.TRANSPARENT);

        mHttpRequestManager = SOLROVELHttpClient.getInstance();

        final ParseError parseError = new ParseError();

        // A null listener stops here, before any request is sent.
        if (listener == null) {
            SOLROVELUtils.e(TAG, "listener cannot be null");
            return;
        }

        mHttpRequestManager.getAdContent(adOptions, tagId, new SOLROVELHttpClient.SolrovelGetAdListener() {

            @Override
            public void success(JSONObject jsonObject) {

                Ad ad = new Ad(jsonObject,mContext);

                // isAdValid runs first, so the mode is read only from an ad with a creative view
                // and content.
                if (isAdValid(ad) && !ad.getMode().equals(Constants.MODE.NO_AD)) {
                    // The listener is told before the ad view is built.
                    listener.adLoadingCompleted(ad);

                    createAdView(ad);
                } else {
                    listener.adLoadingFailed(Constants.ERROR.NO_AD);
                }
            }

            @Override
            public void error(SOLROVELHttpClient.SolrovelError error) {
                listener.adLoadingFailed(parseError.parse(error.getReason()));
            }
        });
    }

    /**
     * Adds the advertising view and a close button.
     * Prepares the visibility timer, gets the creative view and, knowing if it
     * is a full image or inImage, resizes the ad appropriately.
     * <p>
     * If the creative has to be loaded from a URL, loadUrl() is called,
     * otherwise loadData() with the ad markup. When the page has finished loading,
     * either a visible event is sent right away or the visibility timer is started
     * to check every 0.1 second. Links opened from the ad are sent to other
     * applications and tracked as clicks.
     * Finally the javascript interface is added, from API 17.
     *
     * @param ad
     */
    protected void createAdView(final Ad ad) {

        if (ad.getToken() != null) {
            token = ad.getToken();
        }

        // The timer and task must exist before the page loads, because onPageFinished schedules
        // doAsynchronousTask.
        timerIsAdViewVisible();

        webView = getWebView();

        addView(webView);

        Creative creative = ad.getCreative();

        CreativeView creativeView = creative.getCreativeView();

        CreativeCategory creativeCategory = creative.getCreativeCategory();

        // Without a category id the creative is treated as in-image; only FULL_IMAGE starts at
        // full parent height.
        Integer creativeId = Constants.CREATIVECATEGORIES.IN_IMAGE;

        if (creativeCategory != null) {
            if (creativeCategory.getId() != null) {
                creativeId = creativeCategory.getId();
            }
        }

        if (creativeId.equals(Constants.CREATIVECATEGORIES.FULL_IMAGE)) {
            resizeWebView(true);
        } else {
            resizeWebView(false);
        }

        if (creativeView.getLoadWithUrl()) {
            webView.loadUrl(creativeView.getUrl());
        } else {
            // Base64 keeps characters such as # and % in the markup from cutting or decoding the
            // data URL.
            webView.loadData(Base64.encodeToString(creativeView.getAdm().getBytes(Charset.forName("UTF-8")),
                    Base64.NO_WRAP), "text/html", "base64");
        }
        setupCloseAdViewButton(ad);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // countTimeAdViewIsVisible runs first and updates the visible time. The event is
                // sent here only when more than 3000 ms are already counted; otherwise polling
                // starts every 100 ms.
                if (countTimeAdViewIsVisible()&& timeVisible>Constants.TIME_LIMITE_VISIBILITY) {
                    if (ad.getToken() != null) {
                        mHttpRequestManager.sendEventTracking(ad.getToken(), Constants.VISIBLE_EVENT, createEventListener(Constants.VISIBLE_EVENT));
                        visibilityEventTriggered = true;
                    }
                } else {
                    try {
                        if(timer != null) {
                            // A TimerTask can be scheduled only once, and a cancelled Timer
                            // rejects new tasks. Both cases throw IllegalStateException, which is
                            // logged.
                            timer.schedule(doAsynchronousTask, 0, Constants.TIMER_PERIOD);
                        }
                    }
                    catch(IllegalStateException e){
                        SOLROVELUtils.e(TAG, "error : " + e);
                    }
                }

                if (closeButton != null) {
                    closeButton.setVisibility(View.VISIBLE);
                }
                SOLROVELUtils.v(TAG, "Adview finished loading");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String href) {
                // Clearing the component and selector and requiring BROWSABLE keeps the link from
                // targeting a specific app component.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(href));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                try {
                    view.getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    SOLROVELUtils.e(TAG, "error : " + e);
                }
                if (ad.getToken() != null) {

                    mHttpRequestManager.sendEventTracking(ad.getToken(), Constants.CLICK_EVENT, createEventListener(Constants.CLICK_EVENT));
                }
                // Returning true stops the WebView from navigating itself. The click is tracked
                // even when no activity could open the link.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Uses the field token, which keeps the last non-null token. An impression is sent
                // on every page start.
                if (token != null) {

                    mHttpRequestManager.sendEventTracking(token, Constants.IMPRESSION_EVENT, createEventListener(Constants.IMPRESSION_EVENT));
                }
            }
        });
        // The ad's JavaScript calls postMessage through the name "SolrovelSdk". Such calls arrive on
        // a WebView thread, not the UI thread. Below API 17 every public method of the object would
        // be reachable from the script, so the interface is added only from API 17.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.addJavascriptInterface(this, Constants.INTERFACE_TAG);
        }
    }

    /**
     * Called from the javascript of the ad.
     * Handles the destroy, expand and reduce messages.
     */
    @JavascriptInterface
    public void postMessage(String json) {
        // Only exact matches are handled; any other message is ignored.
        if (json.equals(Constants.MESSAGE.EVENT_DESTROY)) {
            // Views may only be removed on the UI thread.
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    closeAd();
                }
            });
        }

        if (json.equals(Constants.MESSAGE.EVENT_EXPAND)) {
            resizeWebView(true);
        }

        if (json.equals(Constants.MESSAGE.EVENT_REDUCE)) {
            resizeWebView(false);
        }
    }

    /**
     * Used to create web view.
     * Sets the user agent, enables JavaScript, disables the scrollBars
     * and sets a chrome client.
     *
     * @return webView
     */
    private WebView getWebView() {
        UserAgent userAgent = new UserAgent();
        WebView webView = new WebView(getContext());
        webView.getSettings().setUserAgentString(userAgent.getUserAgent());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollbarFadingEnabled(false);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // setMediaPlaybackRequiresUserGesture exists from API 17, so older versions skip it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        return webView;
    }


    /**
     * Prepares a new timer and task checking if the ad content is visible or not.
     * The task is scheduled every 0.1 second after the webview loads.
     */
    public void timerIsAdViewVisible() {
        // The Handler binds to the calling thread's looper. The timer thread posts each check to
        // it instead of touching views directly.
        handler = new Handler();
        // The old timer is cancelled before it is replaced, and all visibility counters are reset.
        if(this.timer != null) {
            this.timer.cancel();
        }
        this.timer = new Timer();

        startMillis = 0;
        timeVisible = 0;
        visibilityEventTriggered = false;
        lastDurationVisible = 0;
        doAsynchronousTask  = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        if (countTimeAdViewIsVisible()&& timeVisible>Constants.TIME_LIMITE_VISIBILITY) {
                            // visibilityEventTriggered limits the visible event to one per timer
                            // setup.
                            if(token != null&& !visibilityEventTriggered) {
                                SOLROVELUtils.v(TAG, "Adview is visible");

                                mHttpRequestManager.sendEventTracking(token,
                                        Constants.VISIBLE_EVENT, createEventListener(Constants.VISIBLE_EVENT));
                                visibilityEventTriggered = true;
                            }
                        }
                    }
                });
            }
        };
    }

    /**
     * Displays the Ad
     */

    private void showAd() {
        // A value of 0 marks the start of a visible stretch, so solrovel-visible is posted once per
        // stretch. Setting it to 1 records the post.
        if(lastDurationVisible == 0) {
            if (webView != null) {
                webView.loadUrl(Constants.MESSAGE.JS_POSTMESSAGE_BEGIN + Constants.MESSAGE.EVENT_SHOW
                        + Constants.MESSAGE.JS_POSTMESSAGE_END);
            }
            lastDurationVisible = 1;
            SOLROVELUtils.d(TAG, "show event send");
        }

        closeButton.setVisibility(View.VISIBLE);
    }

    private void hideAd() {
        if (webView != null) {
            webView.loadUrl(Constants.MESSAGE.JS_POSTMESSAGE_BEGIN + Constants.MESSAGE.EVENT_HIDE
                    + Constants.MESSAGE.JS_POSTMESSAGE_END);
        }
        if (closeButton != null) {
            closeButton.setVisibility(View.INVISIBLE);
        }
        SOLROVELUtils.d(TAG, "Hide event send");
    }

    /**
     * Checks if the ad content is visible or not.
     *
     * @return true if visible false otherwise
     */
    public boolean isAdViewVisible() {
        Rect visibleRect = new Rect();
        getHitRect(visibleRect);

        // True when any part of the web view is on screen; the hit rect is overwritten by the
        // global rect.
        if (webView != null && webView.getGlobalVisibleRect(visibleRect)) {
            return true;
        }
        return false;
    }

    /**
     * Counts how long the ad view has been visible, up to 3 seconds,
     * and shows or hides the ad accordingly.
     *
     * @return true if visible false otherwise
     */
    public boolean countTimeAdViewIsVisible() {
        if (isAdViewVisible()) {
            showAd();
            // Counting stops at 3000 ms, but visibility is still reported as true.
            if(timeVisible<Constants.TIME_LIMITE_VISIBILITY) {
                long millis = System.currentTimeMillis();
                // A stretch with no start yet (startMillis 0) starts at this check, so it adds 0.
                if (startMillis == 0) startMillis = millis - lastDurationVisible;
                // Adds the growth since the last check in this stretch. With startMillis at 1000
                // ms, a check at 1100 adds 100 - 1 = 99 after showAd, and a check at 1200 adds 200
                // - 100 = 100.
                timeVisible += (int) (millis - startMillis) - lastDurationVisible;
                lastDurationVisible = (int)(millis - startMillis);
            }
            return true;
        } else {
            if(lastDurationVisible != 0) {
                hideAd();
            }

            // While hidden, startMillis follows the clock, so the next visible stretch is measured
            // from the last hidden check.
            startMillis = System.currentTimeMillis();
            lastDurationVisible = 0;
        }
        return false;
    }

    /**
     * Performs actions in case of a click close
     * Calls the function to close the ad
     * And sends a closing tracker event
     *
     * @param response
     */
    private void onClosingEvent(Ad response) {
        closeAd();
        if (response.getToken() != null) {

            mHttpRequestManager.sendEventTracking(response.getToken(), Constants.CLOSE_EVENT, createEventListener(Constants.CLOSE_EVENT));
        }
    }

    /**
     * Close the ad view
     */
    public void closeAd() {
        // A cancelled timer cannot be reused; timerIsAdViewVisible builds a new one.
        removeAllViews();
        if (timer != null) {
            timer.cancel();
        }
        startMillis = 0;
        webView = null;
        closeButton = null;

    }

    /**
     * Creates a listener logging the result of a tracking event
     *
     * @param message
     */
    public SOLROVELHttpClient.SolrovelGetAdListener createEventListener(final String message) {
        return new SOLROVELHttpClient.SolrovelGetAdListener() {
            @Override
            public void success(JSONObject response) {
                SOLROVELUtils.v(TAG, message +" Event send : " + response);
            }

            @Override
            public void error(SOLROVELHttpClient.SolrovelError error) {
                SOLROVELUtils.v(TAG, "Error : " + message + " Event not send = " + error);
            }
        };
    }

    /**
     * Creates the close button; clicking it closes the ad
     * and sends a close event
     *
     * @param response
     */
    private void setupCloseAdViewButton(final Ad response) {
        closeButton = new ImageButton(getContext());

        // Without a creative URL the button starts hidden. onPageFinished and showAd still make it
        // visible.
        if (response.getCreative()!= null && response.getCreative().getCreativeView() != null
                && response.getCreative().getCreativeView().getUrl() != null) {
        } else {
            closeButton.setVisibility(View.INVISIBLE);
        }

        addView(closeButton);
        // addView must come first so the button already has layout params to copy.
        LayoutParams params = new LayoutParams(closeButton.getLayoutParams());
        params.gravity = Gravity.END;
        if (!mIsTablet) {
            params.height = convertDpToPixels(Constants.CLOSE_BUTTON_SIZE);
            params.width = convertDpToPixels(Constants.CLOSE_BUTTON_SIZE);
            // Padding and margins are raw pixels, not dp.
            closeButton.setPadding(Constants.CLOSE_PADDING, Constants.CLOSE_PADDING,
                    Constants.CLOSE_PADDING, Constants.CLOSE_PADDING);
        } else {
            params.height = convertDpToPixels(Constants.CLOSE_BUTTON_TABLET);
            params.width = convertDpToPixels(Constants.CLOSE_BUTTON_TABLET);
            params.setMargins(Constants.CLOSE_BUTTON_MARGIN, Constants.CLOSE_BUTTON_MARGIN,
                    Constants.CLOSE_BUTTON_MARGIN, Constants.CLOSE_BUTTON_MARGIN);
        }
        closeButton.setLayoutParams(params);
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        closeButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
        closeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_close_cross_solrovel));
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onClosingEvent(response);
            }
        });

    }

    /**
     * Converting device independent pixel in pixel
     *
     * @param dp
     * @return int
     */
    private int convertDpToPixels(int dp) {
        Resources r = getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        // Converts dp at a baseline of 160 dpi. For example, 25 dp at 480 dpi gives 75 px,
        // truncated toward zero.
        float px = dp * (metrics.densityDpi / 160f);
        return (int) px;
    }

    public int getParentWidth() {
        // Requires an attached parent View. Before the parent is measured, this returns 0.
        return ((View) getParent()).getMeasuredWidth();
    }

    public int getParentHeight() {
        return ((View) getParent()).getMeasuredHeight();
    }

    /**
     * Used to change the size of the ad content
     *
     * @param isExpand true for solrovel-expand, false for solrovel-reduce
     */
    public void resizeWebView(Boolean isExpand) {

        if (webView != null) {
            // Copies the current params, then applies them on the UI thread, because this can run
            // from the JavaScript thread. mContext must be an Activity.
            final LayoutParams webViewParams = new LayoutParams(webView.getLayoutParams());

            webViewParams.height = getBannerHeight(isExpand);
            webViewParams.width = FrameLayout.LayoutParams.MATCH_PARENT;

            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.setLayoutParams(webViewParams);
                }
            });
        } else {
            SOLROVELUtils.v(TAG, "WebView value is null");
        }
    }

    /**
     * Used to set the desired size of the ad view in InImage format
     *
     * @param isExpand true for solrovel-expand, false for solrovel-reduce
     * @return int
     */
    private int getBannerHeight(Boolean isExpand) {
        int webviewHeight = 0;

        if (isExpand) {
            webviewHeight = getParentHeight();
        } else {
            // A banner is one fifth of the parent width, capped at one third of its height. At
            // 1080x1920 that gives 216; at 1080x600 the cap gives 200.
            webviewHeight = getParentWidth() / 5;
            if (webviewHeight > getParentHeight() / 3) {
                webviewHeight = getParentHeight() / 3;
            }
        }

        return webviewHeight;
    }

    /**
     * onDetachedFromWindow is a method called when the view is removed from the window
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Dropping the timer lets the next focus gain build a new one.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            // Recreate the timer while keeping the visibility state gathered so far
            boolean wasEventTriggered = visibilityEventTriggered;
            int visibleDuration = timeVisible;

            timerIsAdViewVisible();

            visibilityEventTriggered = wasEventTriggered;
            timeVisible = visibleDuration;

            // Polling restarts only after a focus loss. On the first load it is started by
            // onPageFinished.
            if(timer != null && isOnPause) {
                timer.schedule(doAsynchronousTask, 0, Constants.TIMER_PERIOD);
                isOnPause = false;
            }
            SOLROVELUtils.d(TAG, "onResume");
        } else {
            // Losing focus stops visibility counting until focus returns.
            if(timer != null){
                timer.cancel();
                timer = null;
            }
            isOnPause = true;
            SOLROVELUtils.d(TAG, "onPause");
        }
    }

    /**
     * Check if the response is valid, has a creative, a creative view and content
     *
     * @param response
     */
    public boolean isAdValid(Ad response) {

        // Either a URL or markup is enough; the "no_ad" mode is checked by the caller.
        if (response != null && response.getCreative() != null && response.getCreative().getCreativeView() != null
                && (response.getCreative().getCreativeView().getUrl() != null || response.getCreative().getCreativeView().getAdm() != null)) {
            return true;
        }
        return false;

    }

    public static boolean isTablet(Context context) {
        // Both LARGE and XLARGE screen sizes count as tablets.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
