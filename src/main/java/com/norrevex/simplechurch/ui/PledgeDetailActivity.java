/*
 * Shows one pledge: its campaign name, date range, summary, amount given against the total, a
 * rounded percentage with a progress ring, the campaign goal when it is known, and the list of
 * gifts. launch turns the pledge and campaigns into JSON extras. onCreate parses them back,
 * dropping any campaign that fails to parse, and draws the views once. Each onResume then fetches
 * the pledge by id through DataService. On success the result replaces mPledge, the views are
 * redrawn and the menu is rebuilt. getCampaign matches the pledge to a campaign by campaignId, and
 * both the goal line and the Edit item depend on that match.
 */
package com.norrevex.simplechurch.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norrevex.giving.widget.HistoryAdapter;
import com.norrevex.simplechurch.R;
import com.norrevex.simplechurch.SimpleChurchApplication;
import com.norrevex.simplechurch.data.Campaign;
import com.norrevex.simplechurch.data.Gift;
import com.norrevex.simplechurch.data.Pledge;
import com.norrevex.simplechurch.service.DataService;
import com.norrevex.simplechurch.widget.CircleProgressBar;

import java.util.ArrayList;
import java.util.Locale;

import javax.inject.Inject;

import okhttp3.Call;

/**
 * One pledge with its campaign, progress and gifts. The pledge arrives as JSON in "pledge" and the
 * campaigns as JSON strings in "campaigns", as PledgeEditActivity takes them; the pledge is
 * reloaded from the server on every resume.
 */
public class PledgeDetailActivity extends BaseActivity {

    /**
     * Set by the inject call in onCreate and null before it, so it may only be used after that
     * call; loadPledge first runs from onResume, which comes later.
     */
    @Inject DataService dataService;

    private Pledge mPledge;
    /**
     * The campaign JSON exactly as received, kept so the edit screen gets the same strings without
     * turning the parsed campaigns back into JSON.
     */
    private ArrayList<String> campaignJson;
    /**
     * Only the campaigns that parsed, so it can be shorter than campaignJson.
     */
    private ArrayList<Campaign> campaigns;
    private HistoryAdapter mAdapter;

    /**
     * pledge must not be null, since toJSONString is called on it; a null campaigns list is sent
     * as an empty list, so the extra is always present.
     */
    public static void launch(Activity activity, Pledge pledge, ArrayList<Campaign> campaigns) {
        Intent intent = new Intent(activity, PledgeDetailActivity.class);
        intent.putExtra("pledge", pledge.toJSONString());
        ArrayList<String> json = new ArrayList<>();
        if (campaigns != null) {
            for (Campaign campaign : campaigns) {
                json.add(campaign.toJSONString());
            }
        }
        intent.putStringArrayListExtra("campaigns", json);
        activity.startActivity(intent);
        // Slide-in entry; onBackPressed plays the matching slide-out on exit.
        activity.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pledge_detail);

        // Must run before anything touches dataService.
        SimpleChurchApplication.mComponent.inject(this);

        mPledge = Pledge.fromJSON(getIntent().getStringExtra("pledge"));
        // A missing or unparseable pledge ends the screen. When finish is called in onCreate,
        // Android skips onStart and onResume, so loadPledge never sees a null mPledge.
        if (mPledge == null) {
            finish();
            return;
        }
        campaignJson = getIntent().getStringArrayListExtra("campaigns");
        // With no campaigns, getCampaign returns null, so the goal line and the Edit item stay
        // hidden.
        if (campaignJson == null) {
            campaignJson = new ArrayList<>();
        }
        campaigns = new ArrayList<>();
        for (String s : campaignJson) {
            Campaign campaign = Campaign.fromJSON(s);
            if (campaign != null) {
                campaigns.add(campaign);
            }
        }

        setupToolbar();

        RecyclerView giftsList = findViewById(R.id.giftsList);
        giftsList.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new HistoryAdapter();
        giftsList.setAdapter(mAdapter);

        // Draws the data passed in right away; the copy fetched in onResume replaces it when it
        // arrives.
        updatePledgeDetails();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also picks up the changes after an edit.
        loadPledge();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The edit screen only takes campaigns that allow self pledges.
        Campaign campaign = getCampaign();
        // Boolean.TRUE.equals treats a null allowSelfPledge as false. The method returns true even
        // when no item is added.
        if (campaign != null && Boolean.TRUE.equals(campaign.allowSelfPledge)) {
            menu.add(Menu.NONE, R.id.action_edit, Menu.NONE, R.string.action_edit)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.action_edit) {
            // Passes the raw JSON strings rather than the parsed list; when the user comes back,
            // onResume reloads the pledge.
            PledgeEditActivity.launch(this, mPledge, campaignJson);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Finishes directly instead of calling super. The 0 enter animation with slide_out
        // reverses the transition that launch started.
        finish();
        overridePendingTransition(0, R.anim.slide_out);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.pledge_detail_title);
        setSupportActionBar(toolbar);

        ActionBar supportBar = getSupportActionBar();
        if (supportBar != null) {
            supportBar.setDisplayHomeAsUpEnabled(true);
            supportBar.setDisplayShowHomeEnabled(true);
        }
    }

    private Campaign getCampaign() {
        for (Campaign campaign : campaigns) {
            // Linear scan where the first match wins. A campaign with a null id never matches, and
            // a pledge with a null campaignId matches nothing because equals(null) is false.
            if (campaign.campaignId != null && campaign.campaignId.equals(mPledge.campaignId)) {
                return campaign;
            }
        }
        return null;
    }

    private void loadPledge() {
        // Stays visible until one of the three callbacks below hides it.
        showLoadingIndicator();

        dataService.getPledgeDetails(mPledge.pledgeId, new DataService.ResponseHandler<Pledge>() {
            @Override
            public void onSuccess(final Pledge pledge) {
                // Each callback posts its work to the UI thread before it touches views or
                // mPledge.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadingIndicator();
                        // A null result keeps the current data on screen and only hides the
                        // indicator.
                        if (pledge != null) {
                            mPledge = pledge;
                            updatePledgeDetails();
                            // The Edit item depends on the reloaded pledge's campaignId, so the
                            // menu is rebuilt.
                            invalidateOptionsMenu();
                        }
                    }
                });
            }

            @Override
            public void onRequestFailure(Call call, Exception ex) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadingIndicator();
                        // A failed request, such as no connection, shows a blocking alert; a bad
                        // response from the server shows the lighter message below.
                        showAlert(getString(R.string.oops), getString(R.string.error_with_connection_message));
                    }
                });
            }

            @Override
            public void onResponseFailure(String response, Exception ex) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadingIndicator();
                        showMessage(getString(R.string.unable_to_load_pledge));
                    }
                });
            }
        });
    }

    private void updatePledgeDetails() {
        TextView txtCampaignName = findViewById(R.id.txtCampaignName);
        txtCampaignName.setText(mPledge.campaignName);

        TextView txtDates = findViewById(R.id.txtDates);
        txtDates.setText(mPledge.getDateRange());

        TextView txtSummary = findViewById(R.id.txtSummary);
        txtSummary.setText(mPledge.getSummary());

        TextView txtGiven = findViewById(R.id.txtGiven);
        txtGiven.setText(getString(R.string.pledge_given, mPledge.totalGivenDisplay, mPledge.totalAmountDisplay));

        // Example: 37.6 is shown as "38%", and the ring gets the unrounded 37.6. A value of 120 is
        // shown as "120%", but CircleProgressBar clamps it to a full ring.
        Float percent = mPledge.getPercentOfTotalGiven();
        TextView txtPercentGiven = findViewById(R.id.txtPercentGiven);
        // Locale.US keeps the digits Western whatever the device locale is.
        txtPercentGiven.setText(String.format(Locale.US, "%.0f%%", percent));
        CircleProgressBar circle = findViewById(R.id.progressCircle);
        circle.setProgress(percent);

        TextView txtCampaignGoal = findViewById(R.id.txtCampaignGoal);
        Campaign campaign = getCampaign();
        // The goal line is shown only when the campaign is found and has goal text; GONE also
        // removes the space it takes up.
        if (campaign != null && campaign.goalTotalDisplay != null) {
            txtCampaignGoal.setText(getString(R.string.campaign_goal, campaign.amountCollectedDisplay, campaign.goalTotalDisplay));
            txtCampaignGoal.setVisibility(View.VISIBLE);
        } else {
            txtCampaignGoal.setVisibility(View.GONE);
        }

        // A null gifts list becomes an empty list, so the adapter clears the rows of the previous
        // pledge.
        mAdapter.setGifts(mPledge.gifts == null ? new ArrayList<Gift>() : mPledge.gifts);
    }

    private void hideLoadingIndicator() {
        // The same view toggled by showLoadingIndicator below.
        RelativeLayout layout = findViewById(R.id.loadingIndicator);
        layout.setVisibility(View.GONE);
    }

    private void showLoadingIndicator() {
        RelativeLayout layout = findViewById(R.id.loadingIndicator);
        layout.setVisibility(View.VISIBLE);
    }
}
