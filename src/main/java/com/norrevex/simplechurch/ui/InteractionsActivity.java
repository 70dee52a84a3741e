/*
 * Hosts a ViewPager of InteractionsFragment pages. Normally these are three tabs whose titles show
 * counts taken from settings. When a non-zero "uid" extra arrives, there is instead one untitled
 * page for that person and the tab strip is hidden. The uid read in onCreate drives the tab
 * titles, the pager adapter, and which editor the add button opens. The add button is hidden when
 * settings allows neither logging nor assigning interactions.
 */
package com.norrevex.simplechurch.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.norrevex.simplechurch.R;
import com.norrevex.simplechurch.SimpleChurchApplication;
import com.norrevex.simplechurch.service.Analytics;
import com.norrevex.simplechurch.service.Settings;

import java.util.HashMap;
import java.util.Locale;

import javax.inject.Inject;

/**
 * Interactions as tabs (mine, outstanding, completed), or the interactions of one person when
 * launched with a "uid". The add button opens the log/assign screen.
 */
public class InteractionsActivity extends BaseActivity {

    /**
     * Sets the tab order and is indexed by PagerAdapter.getItem. Each entry is also a key into
     * settings.getInteractionTotals and the type passed to InteractionsFragment.forType.
     */
    private static final String[] TYPES = new String[]{"mine", "outstanding", "completed"};

    @Inject
    Settings settings;

    /**
     * 0 means the tabbed view. launchForIndividual turns a null uid into 0, which also opens the
     * tabbed view.
     */
    private long uid;

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, InteractionsActivity.class));
    }

    public static void launchForIndividual(Context context, Long uid) {
        Intent intent = new Intent(context, InteractionsActivity.class);
        intent.putExtra("uid", uid != null ? uid.longValue() : 0L);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interactions);

        SimpleChurchApplication.mComponent.inject(this);

        uid = getIntent().getLongExtra("uid", 0);

        setupToolbar();
        // setupTabs reads uid and settings, so it has to run after injection and after the extra
        // is read.
        setupTabs();

        if (!settings.canLogInteractions() && !settings.canAssignInteractions()) {
            findViewById(R.id.btnAddInteraction).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.logView(this, "Interactions");
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.interactions);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
    }

    private void setupTabs() {
        String[] titles;
        // One empty title makes getCount return 1 for the person view.
        if (uid != 0) {
            titles = new String[]{""};
        } else {
            HashMap<String, Integer> totals = settings.getInteractionTotals();
            titles = new String[TYPES.length];
            for (int i = 0; i < TYPES.length; i++) {
                // Example: type "outstanding" with a total of 4 gives "OUTSTANDING (4)". A type
                // missing from the map yields null from get, which %d prints as "null".
                titles[i] = String.format(Locale.US, "%s (%d)", TYPES[i].toUpperCase(Locale.US), totals.get(TYPES[i]));
            }
        }

        ViewPager viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(new PagerAdapter(getSupportFragmentManager(), titles, uid));

        TabLayout tabLayout = findViewById(R.id.tabs);
        if (uid != 0) {
            tabLayout.setVisibility(View.GONE);
        } else {
            // Styling and tab binding happen only in the tabbed view. setupWithViewPager builds
            // the tabs from getPageTitle.
            tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#CCCCCC"));
            tabLayout.setTabTextColors(Color.parseColor("#888888"), Color.WHITE);
            tabLayout.setupWithViewPager(viewPager);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * With a person selected, the editor is opened for that uid; otherwise the general editor is
     * launched.
     */
    public void addButtonTapped(View view) {
        Analytics.logAction(this, "interactions", Analytics.BUTTON_TAP, "Add Interaction");
        if (uid != 0) {
            InteractionEditActivity.launchForMember(this, uid);
        } else {
            InteractionEditActivity.launch(this);
        }
    }

    /**
     * One page per title: the interaction types in TYPES order, or the single page of one person.
     */
    public static class PagerAdapter extends FragmentPagerAdapter {

        /**
         * Also fixes the page count, so its length must match what getItem can serve.
         */
        private final String[] mTitles;
        /**
         * When non-zero, every position returns the person's fragment and position is ignored.
         */
        private final long uid;

        public PagerAdapter(FragmentManager fm, String[] titles, long uid) {
            super(fm);
            mTitles = titles;
            this.uid = uid;
        }

        @Override
        public Fragment getItem(int position) {
            // position indexes TYPES directly, so the titles must be built in TYPES order and at
            // TYPES length. The person view has a single title, so only position 0 is requested.
            return uid != 0 ? InteractionsFragment.forIndividual(uid) : InteractionsFragment.forType(TYPES[position]);
        }

        @Override
        public int getCount() {
            return mTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }
    }
}
