/*
 * Works out how a creative is shown: as markup in adm or by loading a URL. In NORMAL or TEST mode
 * both values come from the nested creative_view object. In RTB mode, adm comes from the creative
 * itself or is generated from the whole ad JSON by Utils.createAdm. loadWithUrl becomes true only
 * in NORMAL or TEST mode, when creative_view exists and its adm is missing or empty.
 */
package io.solrovel.sdk.services.models;

import android.content.Context;

import io.solrovel.sdk.utils.Constants;
import io.solrovel.sdk.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creative view model class
 */
public class CreativeView {
    //Creative view attributes
    private  String url = null;
    private  String adm = null;
    private  Boolean loadWithUrl = false;

    public CreativeView (JSONObject ad, String mode, Context ctx){
        init(ad, mode, ctx);
    }

    public void init(JSONObject ad, String mode, Context ctx) {
        try {
            JSONObject creative = ad.getJSONObject("creative");
            // Ad builds a creative only when mode is non-null, so mode is never null here on that
            // path. A mode other than NORMAL, TEST or RTB leaves every field at its default.
            if (mode.equals(Constants.MODE.NORMAL) || mode.equals(Constants.MODE.TEST)) {

                if (creative.has("creative_view") && creative.get("creative_view") != null) {
                    JSONObject creativeView = creative.getJSONObject("creative_view");

                    if (creativeView.has("adm") && creativeView.getString("adm") != null) {
                        this.adm = creativeView.getString("adm");
                    }

                    if (creativeView.has("content") && creativeView.getString("content") != null) {
                        this.url = creativeView.getString("content");
                    }

                    // For example, a creative_view with content but no adm keeps the url and sets
                    // loadWithUrl, while a non-empty adm leaves it false.
                    if (this.adm == null || this.adm.isEmpty()) {
                        loadWithUrl = true;
                    }
                }

            } else if (mode.equals(Constants.MODE.RTB)) {
                if (creative.has("adm") && creative.get("adm") != null) {
                    this.adm = creative.getString("adm");

                } else {
                    // When the creative has no adm key, the markup is produced from the serialized
                    // full ad.
                    this.adm = Utils.createAdm(ad.toString(), ctx);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public  String getUrl() {
        return url;
    }

    public  String getAdm() {
        return adm;
    }

    public  Boolean getLoadWithUrl() {
        return loadWithUrl;
    }
}
