/*
 * Sends ad requests and tracking events over HTTP with Retrofit and hands the parsed JSON results
 * to listeners. A lazily created singleton holds two Retrofit services, one per base URL. Each
 * service is built on first use, either with the shared client field or with a new OkHttp client
 * that has timeouts and a User-Agent interceptor. getAdContent sends the caller's options together
 * with device data read from the SOLROVEL instance. Both calls run asynchronously and report
 * through SolrovelCallback, which turns responses into JSONObject success calls or SolrovelError
 * error calls.
 */
package io.solrovel.sdk.services;

import android.support.annotation.NonNull;

import io.solrovel.sdk.components.SOLROVEL;
import io.solrovel.sdk.utils.SOLROVELUtils;
import io.solrovel.sdk.utils.Constants;
import io.solrovel.sdk.utils.UserAgent;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SOLROVELHttpClient {
    private final static String TAG = SOLROVELHttpClient.class.getName();

    protected SOLROVELHttpService solrovelAdService = null;
    protected SOLROVELHttpService solrovelEventService = null;
    protected OkHttpClient client;
    private OkHttpClient.Builder httpClient = null;
    private Retrofit.Builder builder = null;

    /**
     * Instance
     */
    private static SOLROVELHttpClient instance;

    /**
     * The method is synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized SOLROVELHttpClient getInstance() {
        if (instance == null) {
            instance = new SOLROVELHttpClient();
        }
        return instance;
    }

    /**
     * requestAd function that will make the ad call
     */
    public void getAdContent(HashMap<String, String> options, int tagId, final SolrovelGetAdListener listener) {

        //Create the request map
        HashMap<String,String> deviceData = deviceDataToMap();

        //Set it up on retrofit
        Call call = getSolrovelAdService().getAdCall(tagId, options, deviceData);
        // The call is queued asynchronously. The operation constant becomes the prefix of the
        // exception message when the server answers with a non-2xx status.
        call.enqueue(new SolrovelCallback<ResponseBody, ResponseBody>(Constants.GET_AD_CONTENT, listener));
    }

    /**
     * Sends a tracking event with the given token and event name
     */
    public void sendEventTracking(String token, String name, final SolrovelGetAdListener listener) {
        //Set it up on retrofit
        Call call = getSolrovelEventService().sendEventTracking(token, name);
        // The event goes through the collector service with the same callback handling as ad
        // requests.
        call.enqueue(new SolrovelCallback<ResponseBody, ResponseBody>(Constants.SEND_EVENT_TRACKING,listener));
    }

    /**
     * DeviceData to map method that will transform the ToolsDeviceData into a query map
     */
    public HashMap<String,String> deviceDataToMap() {
        // If the device data or its call object is missing, the map stays empty and the request
        // carries only the caller's options.
        HashMap<String,String> map = new HashMap<>();
        if (SOLROVEL.getInstance().getToolsDeviceData() != null) {
            io.solrovel.sdk.services.models.Call solrovelAdDataCall = SOLROVEL.getInstance().getToolsDeviceData().getSolrovelAdDataCall();
            if (solrovelAdDataCall != null){
                //QUERY
                if (solrovelAdDataCall.getIdfa() != null){
                    map.put(Constants.CALL.IDFA_KEY, solrovelAdDataCall.getIdfa());
                }
                if (solrovelAdDataCall.getCurrentConnectionType() != null){
                    map.put(Constants.CALL.CONNECTION_TYPE_KEY, solrovelAdDataCall.getCurrentConnectionType());
                }
                if (solrovelAdDataCall.getSdkversion() != null){
                    map.put(Constants.CALL.SDK_VERSION_KEY, solrovelAdDataCall.getSdkversion());
                }
                // A coordinate equal to -1 is left out of the map. Any other value, such as 40.4,
                // is sent as the string "40.4".
                if (solrovelAdDataCall.getLatitude() != -1){
                    map.put(Constants.CALL.LATITUDE_KEY, Double.toString(solrovelAdDataCall.getLatitude()));
                }
                if (solrovelAdDataCall.getLongitude() != -1){
                    map.put(Constants.CALL.LONGITUDE_KEY, Double.toString(solrovelAdDataCall.getLongitude()));
                }
                // The consent flag is added only when it is false, so a request with consent
                // granted carries no consent flag at all.
                if (!solrovelAdDataCall.getHasConsent()){
                    map.put(Constants.CALL.HAS_CONSENT, String.valueOf(solrovelAdDataCall.getHasConsent()));
                }
                if (solrovelAdDataCall.getConsentString() != null){
                    map.put(Constants.CALL.CONSENT_STRING, solrovelAdDataCall.getConsentString());
                }
                if (solrovelAdDataCall.getAppName() != null){
                    map.put(Constants.CALL.APP_NAME, solrovelAdDataCall.getAppName());
                }
                if (solrovelAdDataCall.getPackageName() != null){
                    map.put(Constants.CALL.PACKAGE_NAME, solrovelAdDataCall.getPackageName());
                }
            }
        }

        return map;
    }

    /**
     * Private methods
     */
    private SOLROVELHttpService getSolrovelAdService() {
        // The service is built once and cached, so setting client after the first ad request has
        // no effect on it.
        if (solrovelAdService == null) {

            builder = new Retrofit.Builder()
                    .baseUrl("https://engine.solrovel.io")
                    .addConverterFactory(GsonConverterFactory.create());

            // A client set beforehand is used as it is, without the timeouts or the User-Agent
            // interceptor added below.
            if (client!=null)
            {
                builder.client(client);
            }
            else
            {
                httpClient = new OkHttpClient.Builder();
                httpClient.connectTimeout(Constants.TIMEOUT, TimeUnit.SECONDS);
                httpClient.readTimeout(Constants.TIMEOUT, TimeUnit.SECONDS);
                httpClient.writeTimeout(Constants.TIMEOUT, TimeUnit.SECONDS);

                UserAgent userAgent = new UserAgent();
                // Because it is a network interceptor, it runs on every request that actually goes
                // to the network.
                httpClient.networkInterceptors().add(new UserAgentInterceptor(userAgent.getUserAgent()));

                builder.client(httpClient.build());
            }

            Retrofit retrofit = builder.build();

            solrovelAdService = retrofit.create(SOLROVELHttpService.class);
        }
        return solrovelAdService;
    }

    private SOLROVELHttpService getSolrovelEventService() {
        // This mirrors the ad service with its own cached instance, but the builders here are
        // local variables rather than the fields.
        if (solrovelEventService == null) {

            Retrofit.Builder builder = new Retrofit.Builder()
                    .baseUrl("https://collector.solrovel.io")
                    .addConverterFactory(GsonConverterFactory.create());

            if (client!=null)
            {
                builder.client(client);
            }
            else
            {
                OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
                httpClient.connectTimeout(Constants.TIMEOUT, TimeUnit.SECONDS);
                httpClient.readTimeout(Constants.TIMEOUT, TimeUnit.SECONDS);
                httpClient.writeTimeout(Constants.TIMEOUT, TimeUnit.SECONDS);

                UserAgent userAgent = new UserAgent();
                httpClient.networkInterceptors().add(new UserAgentInterceptor(userAgent.getUserAgent()));


                builder.client(httpClient.build());
            }

            Retrofit retrofit = builder.build();

            solrovelEventService = retrofit.create(SOLROVELHttpService.class);
        }
        return solrovelEventService;
    }

    public class UserAgentInterceptor implements Interceptor {

        private final String mUserAgent;

        public UserAgentInterceptor(String userAgent) {
            mUserAgent = userAgent;
        }

        @Override
        public Response intercept(@NonNull Interceptor.Chain chain) throws IOException {
            Request originalRequest = chain.request();
            // header() replaces any User-Agent already set on the request instead of adding a
            // second one.
            Request requestWithUserAgent = originalRequest.newBuilder()
                    .header("User-Agent", mUserAgent)
                    .build();
            return chain.proceed(requestWithUserAgent);
        }
    }

    public static class SolrovelError {
        int statusCode;
        String reason;
        Exception exception;

        public SolrovelError(int statusCode, String reason, Exception exception) {
            this.statusCode = statusCode;
            this.reason = reason;
            this.exception = exception;
        }

        /**
         * Only the reason is set here, so statusCode stays 0 and exception stays null for
         * transport failures.
         */
        public SolrovelError(Throwable t) {
            reason = t.getMessage();
        }

        public int getStatusCode(){
            return statusCode;
        }


        public Exception getException(){
            return exception;
        }


        public String getReason(){
            return reason;
        }

    }

    /**
     * Only T is used, as the Retrofit body type; R merely types the listener.
     */
    public static class SolrovelCallback<T, R> implements Callback<T> {
        SolrovelCallbackListener<R> listener;
        String operation;

        public SolrovelCallback(String operation, SolrovelCallbackListener<R> listener)
        {
            this.operation = operation; this.listener = listener;
        }

        public void onResponse(@NonNull Call<T> call, @NonNull retrofit2.Response<T> response) {
            // With no listener, the response is ignored and its body is never read.
            if (listener==null) {
                return;
            }
            // success gets the body parsed as a JSON object, or an empty one when there is no body.
            // A body that cannot be read or parsed calls error.
            if (response.isSuccessful()) {
                // The cast relies on T being ResponseBody, which holds for both service calls.
                ResponseBody responseBody = (ResponseBody) response.body();

                // Responses without content (e.g. 204) have no body
                if (responseBody != null) {
                    try {
                        // string() reads the whole body and closes it.
                        String stringJson = responseBody.string();
                        JSONObject contentObject = new JSONObject(stringJson);
                        if (contentObject != null) {
                            SOLROVELUtils.v(TAG,"Callback response is " + contentObject.getClass());
                            listener.success(contentObject);
                        } else {
                            SOLROVELUtils.v(TAG,"Callback response is Void");
                        }
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                        // The error keeps the status code and message of the successful response,
                        // plus the read or parse exception.
                        listener.error(new SolrovelError(response.code(), response.message(), e));
                    }
                } else {
                    listener.success(new JSONObject());
                }
            } else {
                int statusCode = response.code();
                String statusMessage = response.message();
                ResponseBody responseBody = response.errorBody();
                if (responseBody != null) {
                    // For example, operation GET_AD_CONTENT with error body "bad tag" gives the
                    // message "<operation value> failed: bad tag". If the body cannot be read, the
                    // message ends in "null".
                    listener.error(new SolrovelError(statusCode, statusMessage, new Exception(operation+" failed: " + parseErrorBody(responseBody))));
                } else {
                    listener.error(new SolrovelError(statusCode, statusMessage, new Exception(operation+" failed: "+"")));
                }
            }
        }

        public void onFailure(@NonNull Call call, Throwable t) {
            if (listener!=null) {
                // Network or conversion failures reach this path with no HTTP status.
                listener.error(new SolrovelError(t));
            }
        }
    }

    private static String parseErrorBody(ResponseBody responseBody)
    {
        // The method returns null when the error body cannot be read.
        String error = null;
        try {
            error = responseBody.string();
        } catch (IOException e) {
        }
        return error;
    }

    /**
     * Interfaces
     */
    public interface SolrovelCallbackListener<T> {
        /**
         * success always receives a JSONObject, whatever the listener's type parameter is.
         */
        public void success(JSONObject response);
        public void error(SolrovelError solrovelError);
    }

    public interface SolrovelGetAdListener extends SolrovelCallbackListener<ResponseBody> {
    }
}
