/*
 * Drives a SOLROVELInImageView inside a real Activity against two MockWebServers.
 * TestServers.route sends engine-host requests to engine and collector-host requests to collector.
 * Each test first calls layOut, then queues an engine body and calls loadAd. It idles the main
 * looper until the listener fills loaded or failure, and then checks the view's children and the
 * collector's event paths in order. tearDown calls closeAd on adView, so every test must call
 * layOut first.
 */
package io.solrovel.sdk.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import io.solrovel.sdk.services.TestServers;
import io.solrovel.sdk.services.models.Ad;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/**
 * An in-image view in an Activity loads an ad from the engine, shows it, tracks
 * its events on the collector and talks with its JavaScript.
 */
@RunWith(RobolectricTestRunner.class)
public class SOLROVELAdViewTest {
    /**
     * A normal ad with token tok-1, category 1 and a content URL. In the tests, a 400-wide parent
     * shows it 80 high, and a 1000-by-300 parent shows it 100 high.
     */
    private static final String NORMAL_AD = "{\"mode\":\"normal\",\"token\":\"tok-1\",\"creative\":{\"id\":5,"
            + "\"creative_category\":{\"id\":1},\"creative_view\":{\"content\":\"https://cdn.example/ad.html\"}}}";
    /**
     * SHOW and HIDE are the javascript URLs the view loads into its WebView to tell the ad it
     * became visible or hidden. The tests compare the WebView's last loaded URL against them.
     */
    private static final String SHOW = "javascript:postMessage('solrovel-visible', '*')";
    private static final String HIDE = "javascript:postMessage('solrovel-hide', '*')";

    private final MockWebServer engine = new MockWebServer();
    private final MockWebServer collector = new MockWebServer();
    private Activity activity;
    private SOLROVELInImageView adView;
    private Ad loaded;
    /**
     * The listener sets these two fields, and idleUntil polls them to know when loading has ended.
     */
    private String failure;

    private final SOLROVELAdView.AdResponseHandler listener = new SOLROVELAdView.AdResponseHandler() {
        @Override
        public void adLoadingCompleted(Ad response) {
            loaded = response;
        }

        @Override
        public void adLoadingFailed(String reason) {
            failure = reason;
        }
    };

    @Before
    public void setUp() throws Exception {
        // A dispatcher rather than queued responses, so the collector answers any number of events
        // with {} and never runs out.
        collector.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody("{}");
            }
        });
        engine.start();
        collector.start();
        // The servers are started before routing so their host and port are valid when requests
        // are rewritten.
        TestServers.route(engine, collector);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The SDK is initialized with the Activity before any test calls loadAd.
        SOLROVEL.getInstance().initialize(activity);
    }

    @After
    public void tearDown() throws Exception {
        adView.closeAd();
        engine.shutdown();
        collector.shutdown();
    }

    /** Puts the view in a parent of the given size, in the Activity's layout. */
    private void layOut(int width, int height) {
        FrameLayout parent = new FrameLayout(activity);
        // Created with no attributes; the parent's size is all that sizes the ad.
        adView = new SOLROVELInImageView(activity, null);
        parent.addView(adView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        FrameLayout content = new FrameLayout(activity);
        // The parent's width and height feed the ad's height; for example, a 600-high parent gives
        // a full-image ad a height of 600.
        content.addView(parent, new FrameLayout.LayoutParams(width, height));
        activity.setContentView(content);
        // Runs the pending layout passes so the view has its size before loadAd is called.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles the main looper every 10 ms until done is true or millis run out, and returns quietly
     * on timeout, so callers assert afterwards. Passing () -> false turns it into a plain wait
     * that still runs posted tasks.
     */
    private static void idleUntil(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep gives the HTTP threads time to answer between passes.
            Thread.sleep(10);
        }
    }

    /**
     * Assumes that a loaded ad puts its WebView as child 0; waits up to 5 seconds for either
     * callback.
     */
    private WebView load(String adJson) throws Exception {
        engine.enqueue(new MockResponse().setBody(adJson));
        adView.loadAd(42, new HashMap<>(), listener);
        idleUntil(() -> loaded != null || failure != null, 5000);
        return (WebView) adView.getChildAt(0);
    }

    /** Robolectric's WebView takes no frame from layout: give it one, as a shown ad has. */
    private static void setFrame(WebView webView, int width, int height) {
        // The frame edges are set directly; setFrame(webView, 400, 0) gives a zero-height frame,
        // which the visibility test treats as hidden.
        ReflectionHelpers.setField(webView, "mRight", width);
        ReflectionHelpers.setField(webView, "mBottom", height);
    }

    /** Loads the normal ad on screen and finishes its page, which starts the visibility count. */
    private WebView showOnScreen() throws Exception {
        layOut(400, 600);
        WebView webView = load(NORMAL_AD);
        setFrame(webView, 400, 80);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://cdn.example/ad.html");
        return webView;
    }

    private String lastEvent() throws InterruptedException {
        // Returns null when no event arrives within 5 seconds, and otherwise the path of the
        // oldest request not yet taken.
        RecordedRequest request = collector.takeRequest(5, TimeUnit.SECONDS);
        return request == null ? null : request.getPath();
    }

    @Test
    public void loadAdRequestsTheEngineAndShowsANormalAdFromItsUrl() throws Exception {
        layOut(400, 600);
        engine.enqueue(new MockResponse().setBody(NORMAL_AD));
        HashMap<String, String> options = new HashMap<>();
        options.put("category", "news");
        adView.loadAd(42, options, listener);
        idleUntil(() -> loaded != null, 5000);

        // The request has already been recorded by the time loaded is set, so taking it without a
        // timeout does not block.
        RecordedRequest request = engine.takeRequest();
        assertEquals("/delivery/42", request.getRequestUrl().encodedPath());
        assertEquals("news", request.getRequestUrl().queryParameter("category"));
        assertEquals("2.0.0", request.getRequestUrl().queryParameter("sdkVersion"));
        // The package name is sent as buid, and the test compares it with the Activity's package.
        assertEquals(activity.getPackageName(), request.getRequestUrl().queryParameter("buid"));
        assertEquals("tok-1", loaded.getToken());
        WebView webView = (WebView) adView.getChildAt(0);
        assertEquals("https://cdn.example/ad.html", shadowOf(webView).getLastLoadedUrl());
        assertEquals(80, webView.getLayoutParams().height);
        // Child 1 is the close button; it has a drawable once the ad is shown.
        ImageButton close = (ImageButton) adView.getChildAt(1);
        assertNotNull(close.getDrawable());
    }

    @Test
    public void aTestAdLoadsItsMarkupAndAFullImageTakesTheParentHeight() throws Exception {
        layOut(400, 600);
        WebView webView = load("{\"mode\":\"test\",\"creative\":{\"creative_category\":{\"id\":2},"
                + "\"creative_view\":{\"adm\":\"<p style='color:#f00'>100% hello</p>\"}}}");

        ShadowWebView.LoadData data = shadowOf(webView).getLastLoadData();
        // The markup, which contains # and %, reaches the WebView base64-encoded and decodes back
        // to exactly the adm string.
        assertEquals("base64", data.encoding);
        assertEquals("<p style='color:#f00'>100% hello</p>", new String(Base64.decode(data.data, Base64.DEFAULT)));
        // Category 2 takes the whole parent height of 600, whereas NORMAL_AD is shown 80 high in
        // the same parent.
        assertEquals(600, webView.getLayoutParams().height);
    }

    @Test
    public void failuresReachTheListenerAndANullListenerSendsNothing() throws Exception {
        layOut(400, 600);
        // Mode no_ad fails with adErrorNoAd even though the creative carries a content URL.
        load("{\"mode\":\"no_ad\",\"creative\":{\"creative_view\":{\"content\":\"https://cdn.example/ad.html\"}}}");
        assertEquals("adErrorNoAd", failure);
        assertNull(loaded);

        failure = null;
        // Both an HTTP 500 and a body that is not JSON end in adErrorUnexpected!.
        engine.enqueue(new MockResponse().setResponseCode(500).setBody("boom"));
        adView.loadAd(42, new HashMap<>(), listener);
        idleUntil(() -> failure != null, 5000);
        assertEquals("adErrorUnexpected!", failure);

        failure = null;
        engine.enqueue(new MockResponse().setBody("not json"));
        adView.loadAd(42, new HashMap<>(), listener);
        idleUntil(() -> failure != null, 5000);
        assertEquals("adErrorUnexpected!", failure);

        // With a null listener this fourth loadAd makes no request, so the count stays at 3, and
        // none of the failures left any child views.
        adView.loadAd(42, new HashMap<>(), null);
        idleUntil(() -> false, 200);
        assertEquals(3, engine.getRequestCount());
        assertEquals(0, adView.getChildCount());
    }

    @Test
    public void impressionClickAndCloseGoToTheCollector() throws Exception {
        layOut(400, 600);
        WebView webView = load(NORMAL_AD);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // Page start sends the impression event.
        client.onPageStarted(webView, "https://cdn.example/ad.html", null);
        assertEquals("/e?token=tok-1&name=impression", lastEvent());

        // Returning true keeps the WebView on the ad and opens the link in a browsable VIEW
        // intent. The click event follows, and child 0 is still the same WebView.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://shop.example/item"));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://shop.example/item"), opened.getData());
        assertTrue(opened.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals("/e?token=tok-1&name=click", lastEvent());
        assertEquals(webView, adView.getChildAt(0));

        // Clicking the close button sends close and removes both children.
        adView.getChildAt(1).performClick();
        assertEquals("/e?token=tok-1&name=close", lastEvent());
        assertEquals(0, adView.getChildCount());
    }

    @Test
    public void visibleIsSentOnceAfterMoreThanThreeSecondsOnScreen() throws Exception {
        showOnScreen();
        // At 2.5 seconds nothing has been sent yet; the event arrives within the next 2 seconds.
        // The extra half second shows that no second visible event follows.
        idleUntil(() -> false, 2500);
        assertEquals(0, collector.getRequestCount());

        idleUntil(() -> collector.getRequestCount() > 0, 2000);
        idleUntil(() -> false, 500);
        assertEquals("/e?token=tok-1&name=visible", lastEvent());
        assertEquals(1, collector.getRequestCount());
    }

    @Test
    public void postMessageExpandsReducesAndDestroysTheAd() throws Exception {
        layOut(1000, 300);
        WebView webView = load(NORMAL_AD);
        assertEquals(100, webView.getLayoutParams().height);

        // Expand grows the WebView from 100 to the parent's 300 and reduce brings it back to 100,
        // while an unknown message changes nothing.
        adView.postMessage("solrovel-expand");
        assertEquals(300, webView.getLayoutParams().height);
        adView.postMessage("solrovel-reduce");
        assertEquals(100, webView.getLayoutParams().height);
        adView.postMessage("hello");
        assertEquals(100, webView.getLayoutParams().height);
        assertEquals(2, adView.getChildCount());

        // The ad's script calls the bridge on a WebView thread, not the UI thread.
        Throwable[] thrown = new Throwable[1];
        Thread bridge = new Thread(() -> {
            try {
                adView.postMessage("solrovel-destroy");
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        bridge.start();
        bridge.join();
        // The removal is checked only after the main looper has been idled, once the bridge thread
        // has returned without throwing.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(thrown[0]);
        assertEquals(0, adView.getChildCount());
    }

    @Test
    public void visibilityIsPostedToTheAdAndFocusPausesTheCount() throws Exception {
        WebView webView = showOnScreen();
        assertEquals(SHOW, shadowOf(webView).getLastLoadedUrl());

        // A zero-height frame makes the view post HIDE and set the close button to INVISIBLE.
        setFrame(webView, 400, 0);
        idleUntil(() -> HIDE.equals(shadowOf(webView).getLastLoadedUrl()), 1000);
        assertEquals(HIDE, shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.INVISIBLE, adView.getChildAt(1).getVisibility());

        // While focus is lost, restoring the frame does not post SHOW within 300 ms; once focus is
        // regained, SHOW comes within 1 second.
        adView.onWindowFocusChanged(false);
        setFrame(webView, 400, 80);
        idleUntil(() -> false, 300);
        assertEquals(HIDE, shadowOf(webView).getLastLoadedUrl());

        adView.onWindowFocusChanged(true);
        idleUntil(() -> SHOW.equals(shadowOf(webView).getLastLoadedUrl()), 1000);
        assertEquals(SHOW, shadowOf(webView).getLastLoadedUrl());
    }
}
