/*
 * Reads the creative part of an ad JSON: its id, media type and optional category. It then builds
 * a CreativeView from the whole ad and the mode. When no category is given, it makes one whose id
 * depends on the mode and media type. A JSON error is printed and leaves later fields unset.
 */
package io.solrovel.sdk.services.models;

import android.content.Context;

import io.solrovel.sdk.utils.Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creative model class
 */
public class Creative {
    //Creative attributes
    private Integer id;
    private CreativeCategory creativeCategory = null;
    private CreativeView creativeView = null;
    private String mediaType = null;


    public Creative (JSONObject ad, String mode, Context ctx) {
        init(ad, mode, ctx);
    }

    private void init(JSONObject ad, String mode, Context ctx) {
        try {
            // getJSONObject throws when the creative is missing. The catch below then leaves every
            // field null, including the view and the default category.
            JSONObject creative = ad.getJSONObject("creative");

            if (creative.has("id") && !creative.isNull("id")) {
                this.id = creative.getInt("id");
            }

            if (creative.has("mediaType") && !creative.isNull("mediaType")) {
                this.mediaType = creative.getString("mediaType");
            }

            if (creative.has("creative_category") && !creative.isNull("creative_category")) {
                this.creativeCategory = new CreativeCategory(creative.getJSONObject("creative_category"));
            }

            // The view is built even when id or mediaType were absent, because it depends only on
            // the ad and the mode.
            this.creativeView = new CreativeView(ad, mode, ctx);

            if (creativeCategory == null) {
                this.creativeCategory = new CreativeCategory();

                // For example, mode RTB with media type VIDEO gets FULL_IMAGE. Every other
                // combination, including a null mode or media type, gets IN_IMAGE.
                if (mode != null && mode.equals(Constants.MODE.RTB) &&
                        mediaType != null && mediaType.equals(Constants.MEDIATYPE.VIDEO)) {
                    this.creativeCategory.setId(Constants.CREATIVECATEGORIES.FULL_IMAGE);
                }
                else {
                    this.creativeCategory.setId(Constants.CREATIVECATEGORIES.IN_IMAGE);
                }
            }

        } catch (JSONException e) {
            System.out.println(e);
        }
    }

    public Integer getId() {
        return id;
    }

    public CreativeView getCreativeView() {
        return creativeView;
    }

    public CreativeCategory getCreativeCategory() {
        return creativeCategory;
    }

    public String getMediaType() {
        return mediaType;
    }
}
