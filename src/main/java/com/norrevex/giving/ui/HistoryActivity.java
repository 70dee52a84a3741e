/*
 * Shows the signed-in person's gift history in a list that loads when the screen opens and again
 * on each swipe-to-refresh. reloadHistory asks DataService.getGivingHistory for the gifts. Its
 * callbacks post their work through runOnUiThread before they touch any view. On success the list
 * goes to HistoryAdapter, and the empty-state text shows only when the list is empty. Either
 * failure stops the spinner and leaves the adapter's previous gifts in place.
 */
package com.norrevex.giving.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.norrevex.giving.service.GivingDataService;
import com.norrevex.giving.widget.HistoryAdapter;
import com.norrevex.simplechurch.R;
import com.norrevex.simplechurch.SimpleChurchApplication;
import com.norrevex.simplechurch.data.Gift;
import com.norrevex.simplechurch.service.DataService;
import com.norrevex.simplechurch.ui.BaseActivity;

import java.util.List;

import javax.inject.Inject;

import okhttp3.Call;

/**
 * The signed-in person's full giving history, newest first.
 */
public class HistoryActivity extends BaseActivity {

    @Inject
    GivingDataService givingService;

    @Inject
    DataService dataService;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private HistoryAdapter mAdapter;
    private TextView txtEmpty;

    /**
     * Opens the screen with a slide-in; onBackPressed plays the matching slide-out when it closes.
     */
    public static void launch(Activity parent) {
        Intent intent = new Intent(parent, HistoryActivity.class);
        parent.startActivity(intent);
        parent.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        // Injection must happen before reloadHistory, which calls dataService.
        SimpleChurchApplication.mComponent.inject(this);

        setupToolbar();
        // Views are looked up before the first load because reloadHistory reads
        // mSwipeRefreshLayout and txtEmpty right away.
        setupRecyclerView();
        reloadHistory();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's arrow icon reports as the home item, so it closes the screen just like the
        // back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
        // An enter animation of 0 means the screen underneath appears without one while this
        // screen slides out.
        overridePendingTransition(0, R.anim.slide_out);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.giving_history_title);
        setSupportActionBar(toolbar);

        // Draws the navigation icon as a thin white back arrow; taps on it arrive as
        // android.R.id.home.
        MaterialMenuDrawable materialMenu = new MaterialMenuDrawable(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        toolbar.setNavigationIcon(materialMenu);
    }

    private void setupRecyclerView() {
        mSwipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadHistory();
            }
        });

        RecyclerView recyclerView = findViewById(R.id.historyList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new HistoryAdapter();
        recyclerView.setAdapter(mAdapter);

        txtEmpty = findViewById(R.id.txtEmpty);
    }

    private void reloadHistory() {
        // The empty text is hidden during the load so an earlier empty result does not linger
        // until the new one arrives.
        txtEmpty.setVisibility(View.GONE);
        mSwipeRefreshLayout.setRefreshing(true);

        dataService.getGivingHistory(new DataService.ResponseListHandler<Gift>() {
            @Override
            public void onSuccess(final List<Gift> gifts) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeRefreshLayout.setRefreshing(false);
                        mAdapter.setGifts(gifts);
                        // An empty list leaves the list blank and shows txtEmpty instead.
                        txtEmpty.setVisibility(gifts.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
            }

            @Override
            public void onRequestFailure(Call call, Exception ex) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeRefreshLayout.setRefreshing(false);
                        // A request failure gets an alert with the connection message, while a
                        // failed response below gets only a showMessage.
                        showAlert(getString(R.string.oops), getString(R.string.error_with_connection_message));
                    }
                });
            }

            @Override
            public void onResponseFailure(String response, Exception ex) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeRefreshLayout.setRefreshing(false);
                        showMessage(getString(R.string.unable_to_load_history));
                    }
                });
            }
        });
    }
}
