/*
 * Builds an ad from a JSON object holding mode, token and creative. Nothing is read unless mode is
 * present and non-null, so an object without mode leaves all three fields null. A JSON error stops
 * parsing and keeps the fields already set.
 */
package io.solrovel.sdk.services.models;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ad model class
 */
public class Ad {

    //Ad attributes
    private String mode = null;
    private String token = null;
    private Creative creative = null;

    public Ad (JSONObject ad, Context ctx){
        init(ad, ctx);
    }

    private void init(JSONObject ad, Context ctx) {
        try {

            if (ad.has("mode") && !ad.isNull("mode")) {
                this.mode = ad.getString("mode");

                if (ad.has("token") && !ad.isNull("token")) {
                    this.token = ad.getString("token");
                }

                if (ad.has("creative") && !ad.isNull("creative")) {
                    // The whole ad object is passed, not just the creative, because Creative and
                    // CreativeView read the creative from it and may use the full ad.
                    this.creative = new Creative(ad, mode, ctx);
                }
            }
        } catch (JSONException e) {
            System.out.println(e);
        }
    }

    public Creative getCreative() {
        return creative;
    }

    public String getMode() {
        return mode;
    }

    public String getToken() {
        return token;
    }
}
