package io.solrovel.sdk.services;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.mockwebserver.MockWebServer;

/**
 * Points the SDK's HTTP client at MockWebServers: the collector host's requests go to one, the
 * engine host's to the other.
 */
public class TestServers {

    public static void route(final MockWebServer engine, final MockWebServer collector) {
        SOLROVELHttpClient http = SOLROVELHttpClient.getInstance();
        http.solrovelAdService = null;
        http.solrovelEventService = null;
        http.client = new OkHttpClient.Builder().addInterceptor(chain -> {
            Request request = chain.request();
            MockWebServer server = request.url().host().startsWith("collector") ? collector : engine;
            HttpUrl url = request.url().newBuilder()
                    .scheme("http").host(server.getHostName()).port(server.getPort()).build();
            return chain.proceed(request.newBuilder().url(url).build());
        }).build();
    }
}
