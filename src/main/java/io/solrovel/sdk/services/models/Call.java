/*
 * Holds the device data for one ad request as nine private fields, each with a getter and setter
 * pair. The setters store whatever they are given, with no checks, so a null string or a -1
 * coordinate set by a caller is kept as it is.
 */
package io.solrovel.sdk.services.models;

/**
 * Device data sent with each ad request. Latitude and longitude -1 mean unknown and are not sent;
 * hasConsent is sent only when false.
 */
public class Call {
    /**
     * Stays null until the advertising id has been read; the tests expect no idfa value in the
     * request data when no id service answers.
     */
    private String idfa = null;
    private String currentConnectionType = null;
    private String sdkversion = null;
    /**
     * Starts at -1, the unknown value, and keeps it until a location fix is set. The tests show a
     * fix of 48.5 reaching the request data as "48.5".
     */
    private double latitude = -1;
    private double longitude = -1;
    /**
     * Boxed, so a setter can also store null; the default true matches the case where the value is
     * left out of the request.
     */
    private Boolean hasConsent = true;
    private String consentString = null;
    private String appName = null;
    private String packageName = null;

    public String getIdfa() {
        return idfa;
    }

    public void setIdfa(String idfa) {
        this.idfa = idfa;
    }

    public String getCurrentConnectionType() {
        return currentConnectionType;
    }

    public void setCurrentConnectionType(String currentConnectionType) {
        this.currentConnectionType = currentConnectionType;
    }

    public String getSdkversion() {
        return sdkversion;
    }

    public void setSdkversion(String sdkversion) {
        this.sdkversion = sdkversion;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public Boolean getHasConsent() {
        return hasConsent;
    }

    public void setHasConsent(Boolean hasConsent) {
        this.hasConsent = hasConsent;
    }

    public String getConsentString() {
        return consentString;
    }

    public void setConsentString(String consentString) {
        this.consentString = consentString;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
