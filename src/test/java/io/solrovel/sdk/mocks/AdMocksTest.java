/*
 * Reads the mock ads in the json assets through AdMocks. File 1 gives a normal ad with a URL, and
 * file 2 gives a test ad with markup. A random ad carries one of five mock tokens, and file 6
 * gives null from both getAd and getJsonString.
 */
package io.solrovel.sdk.mocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import io.solrovel.sdk.services.models.Ad;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Offline mock ads read from the json assets.
 */
@RunWith(RobolectricTestRunner.class)
public class AdMocksTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void getAdBuildsTheAdOfThatFile() {
        // The number picks the asset file; 1 gives the ad with token mock-token-01.
        Ad ad = AdMocks.getAd(context, 1);

        assertEquals("normal", ad.getMode());
        assertEquals("mock-token-01", ad.getToken());
        assertEquals("https://engine.sdk-host.example/creatives/101.html", ad.getCreative().getCreativeView().getUrl());
        assertTrue(AdMocks.getJsonString(context, 2).contains("\"mode\": \"test\""));
        assertNotNull(AdMocks.getAd(context, 2).getCreative().getCreativeView().getAdm());
    }

    @Test
    public void randomAdIsOneOfTheFiveAndAMissingFileGivesNull() {
        Ad ad = AdMocks.getRandomAd(context);
        assertTrue(Arrays.asList("mock-token-01", "mock-token-02", "mock-token-03", "mock-token-04", "mock-token-05")
                .contains(ad.getToken()));

        // When the file is missing, the result is null rather than an exception.
        assertNull(AdMocks.getAd(context, 6));
        assertNull(AdMocks.getJsonString(context, 6));
    }
}
