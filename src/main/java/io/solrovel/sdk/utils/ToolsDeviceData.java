/*
 * Collects device, app, network, location and consent data into a Call object for ad requests.
 * init must run before getSolrovelAdDataCall, which otherwise returns null, and each init replaces
 * the Call with a new one. Most fields are filled synchronously, but the advertising ID arrives
 * later from a background thread, so a Call read right after init may lack it.
 */
package io.solrovel.sdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import io.solrovel.sdk.BuildConfig;
import io.solrovel.sdk.services.models.Call;

public class ToolsDeviceData {

    private Context mContext = null;
    private Call solrovelAdDataCall = null;
    private SOLROVELLocationManager location = null;
    private Boolean authorizeLocation = false;

    public ToolsDeviceData(Context context) {
        mContext = context;
    }

    public void init(boolean authorizeLocation){

        solrovelAdDataCall = new Call();
        this.authorizeLocation = authorizeLocation;
        //Location

        if(this.authorizeLocation) {
            // Location is read only when the caller allows it; otherwise latitude and longitude
            // are never set and getLocation returns null.
            location = new SOLROVELLocationManager(mContext);
            solrovelAdDataCall.setLongitude(location.getLongitude());
            solrovelAdDataCall.setLatitude(location.getLatitude());
        }

        //App name
        solrovelAdDataCall.setAppName(mContext.getApplicationInfo().loadLabel(mContext.getPackageManager()).toString());

        //Package name
        solrovelAdDataCall.setPackageName(mContext.getPackageName());

        //sdk version
        solrovelAdDataCall.setSdkversion(BuildConfig.VERSION_NAME);

        //Internet Connection type
        if (getNetworkInfo() != null) {
            solrovelAdDataCall.setCurrentConnectionType(getNetworkInfo().getTypeName());
        }

        //Idfa
        getCurrentAdvertisingIdClient();

        setIabData();

    }

    @SuppressLint("MissingPermission")
    public NetworkInfo getNetworkInfo() {
        ConnectivityManager cm =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();

    }

    /**
     * Runs on a new thread and writes into whichever Call solrovelAdDataCall points to when the
     * lookup finishes; any exception is printed and the ID is left unset.
     */
    public void getCurrentAdvertisingIdClient(){

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.AdInfo adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
                    solrovelAdDataCall.setIdfa(adInfo.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    private void setIabData(){

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        String consentString = preferences.getString(Constants.IAB.CONSENT_STRING, "");
        Boolean cmpPresent = preferences.getBoolean(Constants.IAB.HAS_CONSENT_STRING, false);

        if(consentString!=null && !consentString.isEmpty()) {
            solrovelAdDataCall.setConsentString(consentString);
        }

        // hasConsent is set only when the CMP flag is false. For example, a missing key reads as
        // false and sets hasConsent to false, while a stored true leaves hasConsent unset.
        if(cmpPresent!=null && !cmpPresent) {
            solrovelAdDataCall.setHasConsent(cmpPresent);
        }
    }


    public Call getSolrovelAdDataCall(){
        return solrovelAdDataCall;
    }
    public SOLROVELLocationManager getLocation(){
        return location;
    }
}
