/*
 * Shows a church calendar page in a WebView, sending the stored session ID with the page load and
 * with requests to the app's own hosts. Each resume builds the calendar URL from Settings,
 * attaches a fresh CalendarClient and shows a loading indicator. The client fetches GET requests
 * to the configured host and its subdomains, or to dev hosts, through an instrumented
 * URLConnection carrying an X-SessionId header. Once the page finishes, it injects a jQuery header
 * hook and the bundled calendar.js, then hides the indicator.
 */
package com.norrevex.simplechurch.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.norrevex.simplechurch.R;
import com.norrevex.simplechurch.SimpleChurchApplication;
import com.norrevex.simplechurch.service.Analytics;
import com.norrevex.simplechurch.service.Settings;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

public class CalendarActivity extends BaseActivity {
    /**
     * Assigned in onCreate through the application component; it must be set before onResume,
     * which reads it.
     */
    @Inject
    Settings settings;

    /**
     * Assigned in setupCalendarContent and hidden later by the client's delayed runnable.
     */
    private RelativeLayout loadingIndicator;

    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, CalendarActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);
        // Injection runs here so settings is non-null by the time onResume builds the URL.
        SimpleChurchApplication.mComponent.inject(this);
        this.setupToolbar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the screen reloads the page with a new client and
        // current session ID.
        setupCalendarContent();
        Analytics.logView(this, "Calendar");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow enabled in setupToolbar arrives as android.R.id.home and closes the screen.
        if (id == android.R.id.home) {
            this.finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private class CalendarClient extends WebViewClient {
        String calendarJS = "";
        final Settings mSettings;

        public CalendarClient(Context context, Settings settings) {
            mSettings = settings;
            StringBuilder buf = new StringBuilder();
            try {
                // On IOException calendarJS stays empty, and onPageFinished then injects an empty
                // script.
                InputStream scriptStream = context.getAssets().open("calendar.js");

                BufferedReader in =
                        new BufferedReader(new InputStreamReader(scriptStream, "UTF-8"));
                String str;

                // readLine drops line breaks, so the lines are joined with nothing between them
                // into one string for the javascript: URL.
                while ((str = in.readLine()) != null) {
                    buf.append(str);
                }
                in.close();
                calendarJS = buf.toString();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            String host = Uri.parse(url).getHost();
            // Matching requests are fetched here with the session header; returning null on
            // failure lets the WebView load the URL itself.
            if ((isHostOf(host, mSettings.hostname) || isDevHost(host)) && !url.contains("external/form")) {
                try {
                    URL site = new URL(url);
                    URLConnection conn = (URLConnection) FirebasePerfUrlConnection.instrument(site.openConnection());
                    conn.addRequestProperty("X-SessionId", mSettings.sessionID);

                    BufferedInputStream buf = new BufferedInputStream(conn.getInputStream());
                    Log.d("WEB VIEW", String.format(Locale.US, "Loading %s", url));
                    return new WebResourceResponse(conn.getContentType(), conn.getContentEncoding(), buf);
                } catch (Exception ex) {
                    Log.d("WEB VIEW", String.format(Locale.US, "Error loading %s", url));
                    ex.printStackTrace();
                }

                return null;
            } else {
                return super.shouldInterceptRequest(view, url);
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            String host = request.getUrl().getHost();
            // Only GET is proxied, because the URLConnection below makes a plain request and
            // cannot replay a method or body.
            if ((isHostOf(host, mSettings.hostname) || isDevHost(host))
                    && "GET".equalsIgnoreCase(request.getMethod())
                    && !request.getUrl().toString().contains("external/form")) {
                try {
                    URL site = new URL(request.getUrl().toString());
                    URLConnection conn = (URLConnection) FirebasePerfUrlConnection.instrument(site.openConnection());
                    conn.addRequestProperty("X-SessionId", mSettings.sessionID);

                    BufferedInputStream buf = new BufferedInputStream(conn.getInputStream());
                    Log.d("WEB VIEW", String.format(Locale.US, "Loading %s", request.getUrl()));
                    return new WebResourceResponse(conn.getContentType(), conn.getContentEncoding(), buf);

                } catch (Exception ex) {
                    Log.d("WEB VIEW", String.format(Locale.US, "Error loading %s", request.getUrl()));
                    ex.printStackTrace();
                }

                return null;
            } else {
                return super.shouldInterceptRequest(view, request);
            }
        }

        private boolean isHostOf(String host, String domain) {
            if (host == null || domain == null || domain.isEmpty()) {
                return false;
            }
            String h = host.toLowerCase(Locale.US);
            String d = domain.toLowerCase(Locale.US);
            // Matches the domain or any subdomain: "App.Example.org" against "example.org" becomes
            // "app.example.org" and passes, while "badexample.org" fails because the suffix must
            // start with a dot.
            return h.equals(d) || h.endsWith("." + d);
        }

        private boolean isDevHost(String host) {
            // Dev hosts are the ones Settings.getFullDomain builds under sccrmdev.com.
            return isHostOf(host, "sccrmdev.com");
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Makes the page's jQuery AJAX calls send X-SessionId, which shouldInterceptRequest
            // cannot add to non-GET requests.
            view.loadUrl("javascript:(mb_android_bootstrap = function(){ $.ajaxSetup({ beforeSend: function(xhr) {" +
                    String.format(Locale.US, "xhr.setRequestHeader('X-SessionId', '%s');", mSettings.sessionID) +
                    "}});})();");

            view.loadUrl(String.format(Locale.US, "javascript:%s", calendarJS));

            // onPageFinished runs on the UI thread, so this Handler posts to it; the indicator
            // disappears 750 ms after the page loads.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingIndicator.setVisibility(View.GONE);
                }
            }, 750);
        }
    }

    private void setupCalendarContent() {
        String calendarUrl = String.format(Locale.US, "https://%s/api/calendar/agenda_view", this.settings.getFullDomain());

        Map<String, String> headers = new HashMap<>();
        headers.put("X-SessionId", this.settings.sessionID);

        WebView webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setWebViewClient(new CalendarClient(this, this.settings));
        // The header map covers only this top-level load; subresources get the header from
        // CalendarClient.
        webView.loadUrl(calendarUrl, headers);

        loadingIndicator = findViewById(R.id.loadingIndicator);
        loadingIndicator.setVisibility(View.VISIBLE);
    }

    private void setupToolbar() {
        // Add Toolbar to Activity
        Toolbar toolbar = findViewById(R.id.toolbar);
        // An empty title keeps the app name off the toolbar.
        toolbar.setTitle("");

        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true shows the options menu even though no items are inflated.
        return true;
    }
}
