package io.solrovel.sdk.utils;

/**
 * The User-Agent of the ad WebView and of the HTTP client: the system's HTTP agent followed by
 * the SDK's label.
 */
public class UserAgent {

    public String getUserAgent() {
        return (System.getProperty("http.agent", "") + Constants.USER_AGENT_LABEL).trim();
    }
}
