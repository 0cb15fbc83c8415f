/*
 * Checks that SOLROVEL.initialize collects the device data sent with each ad request. The tests
 * seed the shadow application with a location fix, an active network, IAB consent preferences and
 * a binder for the advertising-id bind, then call initialize. The collected data is read back
 * through SOLROVELHttpClient.deviceDataToMap. The id only arrives after the main looper delivers
 * the service connection, so the helper keeps idling and reading the map again.
 */
package io.solrovel.sdk.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.android.gms.ads.identifier.AdvertisingIdServiceStandIn;

import io.solrovel.sdk.services.SOLROVELHttpClient;
import io.solrovel.sdk.utils.Constants;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * Initialising the SDK collects the device data sent with each ad request.
 */
@RunWith(RobolectricTestRunner.class)
public class SOLROVELTest {

    /** Idles the main looper, where the service connection arrives, for up to two seconds. */
    private static HashMap<String, String> deviceDataAfterIdIsRead(boolean idExpected) throws InterruptedException {
        HashMap<String, String> map = SOLROVELHttpClient.getInstance().deviceDataToMap();
        // When idExpected is true, the loop runs up to 200 rounds of 10 ms, about 2 seconds, and
        // stops as soon as idfa is set. When it is false, the condition i < 20 stops it after 20
        // rounds, about 0.2 seconds, which gives the bind attempt time to finish.
        for (int i = 0; i < 200 && (idExpected ? map.get("idfa") == null : i < 20); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            map = SOLROVELHttpClient.getInstance().deviceDataToMap();
        }
        return map;
    }

    @Test
    public void initializeCollectsDeviceDataLocationConsentAndAdvertisingId() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted so that the last known GPS fix can be read.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.5);
        fix.setLongitude(2.25);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The type name is set so that the connection type in the map reads WIFI.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        // With a CMP present and a consent string stored, consentString is sent and hasConsent is
        // left out, as the assertions below expect.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("IABConsent_ConsentString", "BOconsent")
                .putBoolean("IABConsent_CMPPresent", true).commit();
        // Registers a binder for the exact action and package that AdvertisingIdClient binds; that
        // binder answers the id transaction with ad-id-42.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms"),
                new ComponentName("com.google.android.gms", "AdvertisingIdService"),
                new AdvertisingIdServiceStandIn("ad-id-42"));

        // The third argument, 3, ends up in Constants.TIMEOUT, the number of seconds
        // AdvertisingIdClient waits for the binder, as the first assertion shows.
        SOLROVEL.getInstance().initialize(app, true, 3);
        HashMap<String, String> map = deviceDataAfterIdIsRead(true);

        assertEquals(3, Constants.TIMEOUT);
        assertEquals("ad-id-42", map.get("idfa"));
        assertEquals(app.getPackageName(), map.get("buid"));
        assertEquals(app.getApplicationInfo().loadLabel(app.getPackageManager()).toString(), map.get("appname"));
        assertEquals("2.0.0", map.get("sdkVersion"));
        assertEquals("WIFI", map.get("internetConnectionType"));
        // The coordinates reach the map as strings; for example, 48.5 becomes "48.5".
        assertEquals("48.5", map.get("latitude"));
        assertEquals("2.25", map.get("longitude"));
        assertEquals("BOconsent", map.get("consentString"));
        assertFalse(map.containsKey("hasConsent"));
    }

    @Test
    public void withoutLocationOrPlayServicesNoCoordinatesNorIdAreSent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted but no fix is set, so the coordinates stay unknown and are
        // left out of the map.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        // Unregistered, the bind connects with a null binder: the id is left out, nothing throws.
        SOLROVEL.getInstance().initialize(app);
        HashMap<String, String> map = deviceDataAfterIdIsRead(false);

        assertNull(map.get("latitude"));
        assertNull(map.get("longitude"));
        assertNull(map.get("idfa"));
        // With no consent preferences set, hasConsent is sent as "false".
        assertEquals("false", map.get("hasConsent"));
    }
}
