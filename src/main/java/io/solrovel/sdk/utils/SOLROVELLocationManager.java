/*
 * Reads the device's last cached GPS position once at construction and stores it as latitude and
 * longitude. Both stay 0.0 when neither location permission is granted or no cached fix exists.
 * getLastKnownLocation can be called again to refresh the stored values; nothing listens for
 * location updates.
 */
package io.solrovel.sdk.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;

import io.solrovel.sdk.services.SOLROVELHttpClient;

public class SOLROVELLocationManager {

    private static final String TAG = SOLROVELHttpClient.class.getName();
    private Context mContext = null;


    private double latitude = 0.0;
    private double longitude = 0.0;

    private LocationManager locationManager = null;

    public SOLROVELLocationManager(Context context) {
        mContext = context;
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        getLastKnownLocation();

    }

    public void getLastKnownLocation() {

        // Gives up only when both fine and coarse permissions are refused, logging each refusal;
        // with either one granted, the lookup goes ahead.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext,Manifest.permission.ACCESS_COARSE_LOCATION ) != PackageManager.PERMISSION_GRANTED) {
            //Accurate permission refused
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                SOLROVELUtils.d(TAG, "Access fine refused");
            }

            //Coarse permission refused
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                SOLROVELUtils.d(TAG, "Access coarse refused");
            }
            return;
        }

        // Only the GPS provider's cached fix is read and no new fix is requested; a null result
        // keeps the previous values, which are 0.0 on the first call.
        Location lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if(lastKnownLocation!=null) {
            latitude = lastKnownLocation.getLatitude();
            longitude = lastKnownLocation.getLongitude();
        }

        SOLROVELUtils.d(TAG, "latitude = " + getLatitude())  ;
        SOLROVELUtils.d(TAG, "longitude = " + getLongitude())  ;
    }

    public double getLatitude(){
        return latitude;
    }

    public double getLongitude(){
        return longitude;
    }

}
