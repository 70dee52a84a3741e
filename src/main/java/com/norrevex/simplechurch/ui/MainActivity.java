package com.norrevex.simplechurch.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.norrevex.giving.service.GivingDataService;
import com.norrevex.giving.service.GivingSession;
import com.norrevex.simplechurch.R;
import com.norrevex.simplechurch.SimpleChurchApplication;
import com.norrevex.simplechurch.service.DataService;
import com.norrevex.simplechurch.service.Settings;

import javax.inject.Inject;

import okhttp3.Call;

/**
 * Launcher: hosts the sign-in screen, or the home screen once a session exists.
 */
public class MainActivity extends BaseActivity {
    @Inject
    DataService dataService;
    @Inject
    GivingDataService givingService;
    @Inject
    Settings settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        SimpleChurchApplication.mComponent.inject(this);

        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            if (settings.isLoggedIn() && settings.isValidSession()) {
                showHomeView(true);
            } else {
                showFragment(new SignInFragment());
            }
        }
    }

    /**
     * needsSync is false right after sign-in, which has just synced.
     */
    public void showHomeView(boolean needsSync) {
        HomeFragment fragment = new HomeFragment();
        fragment.needsSync = needsSync;
        showFragment(fragment);
    }

    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * Ends the session on the server (the request runs in the background like every DataService
     * call), clears the stored session, giving data and local database, and starts over at
     * sign-in. Context may be the application context and the caller any thread.
     */
    public static void logout(Context context, Settings settings) {
        final Context appContext = context.getApplicationContext();

        if (settings.sessionID != null) {
            try {
                DataService.load(appContext).logoutUser(settings.sessionID, new DataService.SimpleResponseHandler() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onResponseFailure(String response, Exception ex) {
                    }

                    @Override
                    public void onRequestFailure(Call call, Exception ex) {
                    }
                });
            } catch (Exception ex) {
                Log.w(MainActivity.class.getSimpleName(), "Server logout failed", ex);
            }
        }

        settings.logout(appContext);
        GivingSession.load(appContext).logout(appContext);

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(appContext, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                appContext.startActivity(intent);
            }
        });
    }
}
