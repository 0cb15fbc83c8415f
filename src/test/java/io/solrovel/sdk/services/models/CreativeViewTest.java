/*
 * Builds Ads in rtb mode from JSON together with the application context, and checks where each
 * creative's markup and category come from. Markup comes either from the ad's adm field or from
 * the filled creative.html template.
 */
package io.solrovel.sdk.services.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import io.solrovel.sdk.utils.Constants;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * RTB creatives get their markup from adm or from the creative.html template.
 */
@RunWith(RobolectricTestRunner.class)
public class CreativeViewTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void rtbWithoutAdmFillsTheTemplateWithTheWholeAd() throws Exception {
        // The creative has no adm and no creative_category, and its mediaType is banner.
        JSONObject json = new JSONObject("{\"mode\":\"rtb\",\"token\":\"t\",\"creative\":{\"id\":7,\"mediaType\":\"banner\"}}");

        Ad ad = new Ad(json, context);
        String adm = ad.getCreative().getCreativeView().getAdm();

        // The filled template contains the whole ad JSON and the creative-loader URL, and neither
        // placeholder label remains. The view is not loaded by URL, and banner falls back to the
        // IN_IMAGE category.
        assertTrue(adm.contains(json.toString()));
        assertTrue(adm.contains("https://creative-loader.sdk-host.example"));
        assertFalse(adm.contains(Constants.ADM.LABEL_AD_CONTENT));
        assertFalse(adm.contains(Constants.ADM.LABEL_URL));
        assertFalse(ad.getCreative().getCreativeView().getLoadWithUrl());
        assertEquals(Constants.CREATIVECATEGORIES.IN_IMAGE, ad.getCreative().getCreativeCategory().getId());
    }

    @Test
    public void rtbWithAdmKeepsItAndAVideoWithoutCategoryIsFullImage() throws Exception {
        // A given adm is kept exactly as it is, and a video without a category falls back to
        // FULL_IMAGE.
        Ad ad = new Ad(new JSONObject("{\"mode\":\"rtb\",\"creative\":{\"mediaType\":\"video\",\"adm\":\"<b>ad</b>\"}}"), context);

        assertEquals("<b>ad</b>", ad.getCreative().getCreativeView().getAdm());
        assertEquals(Constants.CREATIVECATEGORIES.FULL_IMAGE, ad.getCreative().getCreativeCategory().getId());
    }
}
