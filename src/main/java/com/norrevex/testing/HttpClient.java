/*
 * Builds OkHttp clients that answer chosen requests from JSON asset files instead of the network.
 * withRoutes turns each route into its own interceptor. An interceptor whose method and URL match
 * returns a canned response, with the asset as body and the route's status code; any other request
 * goes down the chain to later interceptors and then the network. The two preset methods build
 * route tables for an admin and a non-admin login that differ only in the login and user meta
 * files.
 */
package com.norrevex.testing;

import android.content.Context;
import android.util.Log;

import com.norrevex.simplechurch.util.Logging;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

public class HttpClient {

    private final String baseUrl;
    private final Context mContext;

    public HttpClient(Context context, String baseUrl) {
        this.baseUrl = baseUrl;
        mContext = context;
    }

    /**
     * Keys take the form METHOD:url and values the form [code:]file. Interceptors are added in
     * HashMap iteration order, which is unspecified, so when two routes can match one request
     * either may answer it.
     */
    public OkHttpClient withRoutes(HashMap<String, String> routes) {
        OkHttpClient client = new OkHttpClient();
        OkHttpClient.Builder builder = client.newBuilder();

        for (String route : routes.keySet()) {

            String[] components = route.split(":", 2);
            String method = components[0];
            String url = components[1];
            String filename = routes.get(route);
            int httpCode = 200;

            // 404:missing.json gives code 404 and file missing.json; the part before the colon
            // must parse as an integer.
            if (filename.contains(":")) {
                String[] fileComponents = filename.split(":");
                httpCode = Integer.parseInt(fileComponents[0]);
                filename = fileComponents[1];
            }

            // A relative url is joined to baseUrl with a slash, so people/367 becomes
            // baseUrl/people/367; a url starting with http is used as given.
            String routeUrl = !url.startsWith("http")
                    ? String.format(Locale.US, "%s/%s", baseUrl, url)
                    : url;

            // Effectively final copies for the anonymous interceptor, since filename and httpCode
            // are reassigned above and cannot be captured.
            String sampleDataFile = filename;
            int statusCode = httpCode;

            builder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();

                    // match the requested method
                    if (!request.method().equals(method)) {
                        return chain.proceed(request);
                    }

                    // match the url
                    if (routeUrl.endsWith("*")) {
                        String routePrefix = routeUrl.substring(
                                0,
                                routeUrl.lastIndexOf("*")
                        );

                        if (!request.url().toString().startsWith(routePrefix)) {
                            return chain.proceed(request);
                        }
                    } else if (!request.url().toString().equals(routeUrl)) {
                        Logging.d(String.format(Locale.US, "%s DOES NOT MATCH %s", request.url().toString(), routeUrl));
                        return chain.proceed(request);
                    }

                    Logging.d(String.format(Locale.US, "%s match against %s", request.url().toString(), routeUrl));

                    ResponseBody body = new ResponseBody() {
                        @Override
                        public MediaType contentType() {
                            return MediaType.parse("application/json");
                        }

                        @Override
                        public long contentLength() {
                            // -1 tells OkHttp the length is unknown.
                            return -1;
                        }

                        @Override
                        public BufferedSource source() {

                            // Each call reads the whole asset into a new buffer, and the stream
                            // closes once its bytes are copied. A missing asset shows up as an
                            // IllegalStateException when the body is read.
                            try (InputStream sampleDataInputStream = mContext.getAssets().open(sampleDataFile)) {
                                Buffer buffer = new Buffer();
                                return buffer.readFrom(sampleDataInputStream);

                            } catch (IOException e) {
                                e.printStackTrace();
                                throw new IllegalStateException("Unable to read sample data asset " + sampleDataFile, e);
                            }

                        }
                    };

                    try {
                        // Response.Builder needs a request, a protocol, a code and a message; if
                        // building fails, the error is logged and the request continues down the
                        // chain.
                        return new Response.Builder()
                                .protocol(Protocol.HTTP_2)
                                .code(statusCode)
                                .request(chain.request())
                                .body(body)
                                .message("")
                                .build();
                    }catch (Exception ex) {
                        Log.e("error", String.valueOf(ex.getMessage()));
                    }

                    return chain.proceed(request);
                }
            });

        }

        return builder.build();
    }

    /**
     * Route table for the admin login, resolved against baseUrl like any other table.
     */
    public OkHttpClient withRoutesForAdminLogin(){

        HashMap<String, String> routes = new HashMap<>();
        routes.put("POST:user/login?return_perms=true", "sample_login_admin.json");
        routes.put("GET:user/get_meta_data", "sample_user_meta_admin.json");
        routes.put("GET:people/sync*", "sample_people_sync.json");
        routes.put("GET:groups/sync", "sample_groups_sync.json");
        routes.put("GET:people/367", "sample_person.json");

        return withRoutes(routes);
    }

    public OkHttpClient withRoutesForNonAdminLogin(){

        HashMap<String, String> routes = new HashMap<>();
        routes.put("POST:user/login?return_perms=true", "sample_login_non_admin.json");
        routes.put("GET:user/get_meta_data", "sample_user_meta_non_admin.json");
        routes.put("GET:people/sync*", "sample_people_sync.json");
        routes.put("GET:groups/sync", "sample_groups_sync.json");
        routes.put("GET:people/367", "sample_person.json");

        return withRoutes(routes);
    }
}
