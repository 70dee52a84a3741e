/*
 * Builds a giving summary screen from parallel network fetches: campaigns, giving history and
 * pledges always, plus payment methods and recurring gifts when giving is set up. updateData
 * resets the lists and a counter, then starts each fetch. When a fetch's finished() runs, it bumps
 * the counter through checkUpdateProgress, and once the counter reaches the expected total the
 * summary layout is rebuilt on the UI thread from the loaded lists. activeCalls, guarded by the
 * fragment's monitor, tracks each pending request by key, so that cancelPendingCalls in onStop and
 * onDestroy makes late callbacks return early. setup must run in onActivityCreated before onResume
 * calls updateData, because it creates that map and finds the refresh and loading views.
 */
package com.norrevex.giving.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.NetworkOnMainThreadException;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.norrevex.giving.models.PaymentMethod;
import com.norrevex.giving.service.GivingDataService;
import com.norrevex.giving.service.GivingSession;
import com.norrevex.giving.service.handler.ResponseListHandler;
import com.norrevex.giving.service.handler.SimpleResponseHandler;
import com.norrevex.simplechurch.R;
import com.norrevex.simplechurch.SimpleChurchApplication;
import com.norrevex.simplechurch.data.Campaign;
import com.norrevex.simplechurch.data.Gift;
import com.norrevex.simplechurch.data.Pledge;
import com.norrevex.simplechurch.service.DataService;
import com.norrevex.simplechurch.service.Settings;
import com.norrevex.simplechurch.ui.BaseActivity;
import com.norrevex.simplechurch.ui.PledgeDetailActivity;
import com.norrevex.simplechurch.ui.PledgeEditActivity;
import com.norrevex.simplechurch.util.DisplayUtils;
import com.norrevex.simplechurch.util.Logging;
import com.norrevex.simplechurch.widget.CircleProgressBar;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

import me.grantland.widget.AutofitHelper;

import okhttp3.Call;

/**
 * Rows and buttons built here use this fragment as their click listener, so onClick dispatches on
 * the view id each builder gave them.
 */
public class SummaryFragment extends Fragment implements View.OnClickListener {

    //region Instance Variables

    @Inject
    DataService dataService;

    /**
     * Serves the payment-method and recurring-gift requests, which are made only when giving is
     * set up.
     */
    @Inject
    GivingDataService givingService;

    /**
     * Read at the start of each updateData to decide whether the giving sections are fetched and
     * shown.
     */
    @Inject
    Settings settings;

    /**
     * Reloaded from the activity on every updateData. Its paymentMethods list is indexed both by
     * the payment rows and by their click handler, so both read the same session.
     */
    private GivingSession session;

    /**
     * Found in the fragment's own view during setup. It is shown at the start of updateData and
     * hidden only after reloadSummaryView has rebuilt the sections.
     */
    private RelativeLayout loadingIndicator;
    /**
     * Decides whether the create-pledge button appears, and is passed to the pledge edit and
     * detail screens.
     */
    private ArrayList<Campaign> campaigns;
    private ArrayList<Gift> gifts;
    private ArrayList<Pledge> pledges;
    /**
     * Pull-to-refresh control, looked up on the host activity rather than on this fragment's view.
     */
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Keys into activeCalls, one per fetch; each fetch's callbacks check their own key to detect
     * cancellation.
     */
    private static final String PLEDGES = "pledges";
    private static final String CAMPAIGNS = "campaigns";
    private static final String HISTORY = "history";
    private static final String RECURRING_GIFTS = "recurring_gifts";
    private static final String PAYMENT_METHODS = "payment_methods";
    /**
     * Pending requests by key. A null value is a placeholder for a fetch that has started but
     * whose Call is not stored. A missing key means the fetch finished or was cancelled. All
     * access is synchronized on this fragment.
     */
    private HashMap<String, Call> activeCalls;
    /**
     * Recurring gifts use the giving models Gift class, a different type from the history Gift
     * imported above.
     */
    private ArrayList<com.norrevex.giving.models.Gift> recurringGifts;
    /**
     * Number of fetches that reached finished() in the current round; updateData resets it to 0.
     */
    private int dataServiceUpdated;
    /**
     * Expected fetch count for the round: 5 with giving set up, 3 without.
     */
    private int totalDataServices;
    /**
     * Copy of settings.givingIsSetup() taken in updateData. reloadSummaryView reuses it, so
     * rendering matches what was fetched even if the setting changes mid-round.
     */
    private boolean givingEnabled;

    //endregion

    public SummaryFragment() {
        // Field injection happens at construction, so the services and settings are ready before
        // any lifecycle callback uses them.
        SimpleChurchApplication.mComponent.inject(this);
    }

    //region Lifecycle

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_summary, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs once the host activity exists, because setup looks up views on the activity as well
        // as on this fragment.
        setup();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume starts a fresh round of fetches, which also reloads data after returning
        // from the detail and edit screens this fragment launches.
        updateData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels whatever is still pending; if onStop already did so, the map is empty and this
        // does nothing.
        cancelPendingCalls();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen cancels pending fetches. Their callbacks then find their keys gone
        // and skip counting, and onResume starts a new round.
        cancelPendingCalls();
    }

    //endregion

    //region Setup

    private void setup() {
        Activity activity = getActivity();
        // Without a host activity no views can be found, so setup leaves every view field and the
        // call map unset.
        if (null == activity) {
            return;
        }

        ProgressBar progressBar = (ProgressBar) activity.findViewById(R.id.progressCircle);
        int color = getResources().getColor(R.color.secondaryColor);
        // Tints the activity's indeterminate spinner with the secondary color; SRC_IN keeps the
        // drawable's shape and replaces its color.
        progressBar.getIndeterminateDrawable().setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_IN);

        View v = getView();
        if (null != v) {
            loadingIndicator = (RelativeLayout) v.findViewById(R.id.summaryLoadingIndicator);
        }
        mSwipeRefreshLayout = (SwipeRefreshLayout) activity.findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh reruns the whole round of fetches.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                updateData();
            }
        });

        // Created here rather than at declaration, so updateData and every fetch depend on setup
        // having run first.
        activeCalls = new HashMap<>();
    }

    /**
     * Returns false for a null placeholder, because that fetch is still pending. Otherwise the
     * stored Call's own cancel flag decides.
     */
    private synchronized boolean callIsCancelled(String key) {
        if (activeCalls.containsKey(key)) {
            Call c = activeCalls.get(key);
            if (c == null) {
                return false;
            }
            return c.isCanceled();
        }
        // A missing key means cancelPendingCalls or finished() already removed it, so it is
        // reported as cancelled and late callbacks do nothing.
        return true;
    }

    private synchronized void cancelPendingCalls() {
        // Walks with an explicit iterator so each entry can be removed during the loop.
        Iterator<Map.Entry<String, Call>> it = activeCalls.entrySet().iterator();
        while(it.hasNext()) {
            Map.Entry<String, Call> e = it.next();
            Call call = e.getValue();
            if (call != null && !call.isCanceled()) {
                try {
                    // If cancel() throws NetworkOnMainThreadException, the exception is printed
                    // and the entry is still removed below.
                    call.cancel();
                }
                catch (NetworkOnMainThreadException ex) {
                    ex.printStackTrace();
                }
            }
            // Every entry is removed, including null placeholders and calls already cancelled,
            // which makes callIsCancelled report each key as cancelled.
            it.remove();
        }
    }

    //endregion

    //region Data Loading

    private synchronized void checkUpdateProgress() {
        // Synchronized so callbacks on different threads cannot lose an increment. Example: with
        // giving set up the total is 5, so the rebuild runs when the fifth fetch finishes; without
        // it, after the third.
        dataServiceUpdated++;
        String log = String.format(Locale.US, "%d services updates", dataServiceUpdated);
        Logging.d(log);
        if (dataServiceUpdated == totalDataServices) {
            BaseActivity activity = getBaseActivity();
            if (activity != null) {
                // Callbacks may arrive off the main thread, so the view rebuild is posted to the
                // UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        reloadSummaryView();
                    }
                });
            }
        }
    }

    private void updateData() {
        // Hides the swipe spinner at once; the full-screen loading indicator shows progress
        // instead.
        mSwipeRefreshLayout.setRefreshing(false);
        showLoadingIndicator();
        givingEnabled = settings.givingIsSetup();
        // Lists start empty each round, so a fetch that fails leaves its section rendered as the
        // empty-state row.
        gifts = new ArrayList<>();
        pledges = new ArrayList<>();
        recurringGifts = new ArrayList<>();
        session = GivingSession.load(getActivity());
        // Counter and total are set before any fetch starts, since a callback could reach
        // checkUpdateProgress right away.
        dataServiceUpdated = 0;
        // Must match the number of update methods called below: three always, two more when giving
        // is enabled.
        totalDataServices = givingEnabled ? 5 : 3;
        updateCampaigns();
        updateHistory();
        updatePledges();
        if (givingEnabled) {
            // Both giving fetches are skipped when giving is not set up, matching the total of 3.
            updatePaymentMethods();
            updateRecurringGifts();
        }
    }

    private void updateCampaigns() {
        final BaseActivity activity = getBaseActivity();
        campaigns = new ArrayList<>();
        // The null placeholder is put before the request, so a callback arriving before the Call
        // is stored is not taken as cancelled.
        synchronized (this) { activeCalls.put(CAMPAIGNS, null); }
        Call c = dataService.getCampaigns(new DataService.ResponseListHandler<Campaign>() {
            // Replaces the field with a new list holding the results; the list passed in is not
            // kept.
            public void onSuccess(List<Campaign> results) {
                campaigns = new ArrayList<>(results);
                finished();
            }
            public void onRequestFailure(Call call, Exception error) {
                // A failure after cancellation is expected and stays silent.
                if (callIsCancelled(CAMPAIGNS)) {
                    return;
                }
                // Request failures raise the connection alert but still count toward progress, so
                // the summary is rebuilt from whatever data did load.
                SummaryFragment.this.onFailure(error);
                finished();
            }
            public void onResponseFailure(String message, Exception exception) {
                if (callIsCancelled(CAMPAIGNS)) {
                    return;
                }
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Response failures only show a short message, then still count toward
                            // progress.
                            activity.showMessage(getString(R.string.unable_to_load_pledges), Toast.LENGTH_SHORT);
                        }
                    });
                }
                finished();
            }
            private void finished() {
                // Returns early once cancelled, so a cancelled fetch never increments the counter.
                if (callIsCancelled(CAMPAIGNS)) {
                    return;
                }
                // Removing the key makes callIsCancelled true for it, so a repeated finished() for
                // this fetch returns before counting twice.
                synchronized (SummaryFragment.this) { activeCalls.remove(CAMPAIGNS); }
                String log = String.format(Locale.US, "%d campaigns loaded", campaigns.size());
                Logging.d(log);
                checkUpdateProgress();
            }
        });
        // The Call replaces the placeholder only if it has not yet been executed or cancelled.
        // Otherwise the null placeholder stays until finished() removes it.
        if (c != null && !c.isExecuted() && !c.isCanceled()) {
            synchronized (this) { activeCalls.put(CAMPAIGNS, c); }
        }
    }

    private void onFailure(final Exception error) {
        // Posts an alert about the connection error to the UI thread. With no host activity
        // nothing is shown, though the caller still counts the fetch.
        if (getBaseActivity() != null) {
            getBaseActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    error.printStackTrace();
                    String message = getString(R.string.error_with_connection_message);
                    getBaseActivity().showAlert(getString(R.string.oops), message);
                }
            });
        }
    }

    private BaseActivity getBaseActivity() {
        // Assumes the host is a BaseActivity; yields null when the fragment is not attached.
        return (BaseActivity) getActivity();
    }

    private void updateHistory() {
        final BaseActivity activity = getBaseActivity();
        gifts = new ArrayList<>();
        synchronized (this) { activeCalls.put(HISTORY, null); }
        // Same placeholder, callback and registration steps as updateCampaigns, keyed by HISTORY.
        Call c = dataService.getGivingHistory(new DataService.ResponseListHandler<Gift>() {
            public void onSuccess(List<Gift> results) {
                gifts = new ArrayList<>(results);
                finished();
            }
            public void onRequestFailure(Call call, Exception error) {
                if (callIsCancelled(HISTORY)) {
                    return;
                }
                // Unlike the other fetches, a request failure here shows no alert; it only counts
                // toward progress.
                finished();
            }
            public void onResponseFailure(String message, Exception exception) {
                if (callIsCancelled(HISTORY)) {
                    return;
                }
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.showMessage(getString(R.string.unable_to_load_history), Toast.LENGTH_SHORT);
                        }
                    });
                }
                finished();
            }
            private void finished() {
                if (callIsCancelled(HISTORY)) {
                    return;
                }
                synchronized (SummaryFragment.this) { activeCalls.remove(HISTORY); }
                String log = String.format(Locale.US, "%d gifts loaded", gifts.size());
                Logging.d(log);
                checkUpdateProgress();
            }
        });
        if (c != null && !c.isExecuted() && !c.isCanceled()) {
            synchronized (this) { activeCalls.put(HISTORY, c); }
        }
    }

    private void updatePaymentMethods() {
        final BaseActivity activity = getBaseActivity();
        synchronized (this) { activeCalls.put(PAYMENT_METHODS, null); }
        // The handler receives no data, so the payment rows later read session.paymentMethods
        // directly.
        Call c = givingService.updatePaymentMethodsForSession(session, new SimpleResponseHandler() {
            public void onSuccess() {
                finished();
            }
            public void onRequestFailure(Call call, Exception error) {
                if (callIsCancelled(PAYMENT_METHODS)) {
                    return;
                }
                SummaryFragment.this.onFailure(error);
                finished();
            }
            public void onResponseFailure(String message, Exception exception) {
                if (callIsCancelled(PAYMENT_METHODS)) {
                    return;
                }
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.showMessage(getString(R.string.unable_to_update_payment_methods), Toast.LENGTH_SHORT);
                        }
                    });
                }
                finished();
            }
            private void finished() {
                if (callIsCancelled(PAYMENT_METHODS)) {
                    return;
                }
                synchronized (SummaryFragment.this) { activeCalls.remove(PAYMENT_METHODS); }
                // No count is logged here, since this fetch fills no list field of its own.
                checkUpdateProgress();
            }
        });
        if (c != null && !c.isExecuted() && !c.isCanceled()) {
            synchronized (this) { activeCalls.put(PAYMENT_METHODS, c); }
        }
    }

    private void updatePledges() {
        final BaseActivity activity = getBaseActivity();
        pledges = new ArrayList<>();
        synchronized (this) { activeCalls.put(PLEDGES, null); }
        // Same steps as updateCampaigns, keyed by PLEDGES. The loaded list drives the pledge rows
        // and the tag lookups in pledgeDetailsButtonTapped.
        Call c = dataService.getPledges(new DataService.ResponseListHandler<Pledge>() {
            public void onSuccess(List<Pledge> results) {
                pledges = new ArrayList<>(results);
                finished();
            }
            public void onRequestFailure(Call call, Exception error) {
                if (callIsCancelled(PLEDGES)) {
                    return;
                }
                SummaryFragment.this.onFailure(error);
                finished();
            }
            public void onResponseFailure(String message, Exception exception) {
                if (callIsCancelled(PLEDGES)) {
                    return;
                }
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.showMessage(getString(R.string.unable_to_load_pledges), Toast.LENGTH_SHORT);
                        }
                    });
                }
                finished();
            }
            private void finished() {
                if (callIsCancelled(PLEDGES)) {
                    return;
                }
                synchronized (SummaryFragment.this) { activeCalls.remove(PLEDGES); }
                String log = String.format(Locale.US, "%d pledges loaded", pledges.size());
                Logging.d(log);
                checkUpdateProgress();
            }
        });
        if (c != null && !c.isExecuted() && !c.isCanceled()) {
            synchronized (this) { activeCalls.put(PLEDGES, c); }
        }
    }

    private void updateRecurringGifts() {
        final BaseActivity activity = getBaseActivity();
        recurringGifts = new ArrayList<>();
        // With no host activity the fetch is neither started nor registered, so it never reaches
        // checkUpdateProgress. reloadSummaryView is called directly instead, and it returns at
        // once without an activity.
        if (activity == null) {
            reloadSummaryView();
            return;
        }
        synchronized (this) { activeCalls.put(RECURRING_GIFTS, null); }
        Call c = givingService.getRecurringGiftsForCurrentSession(new ResponseListHandler<com.norrevex.giving.models.Gift>() {
            public void onSuccess(List<com.norrevex.giving.models.Gift> results) {
                recurringGifts = new ArrayList<>(results);
                finished();
            }
            public void onRequestFailure(Call call, Exception error) {
                if (callIsCancelled(RECURRING_GIFTS)) {
                    return;
                }
                SummaryFragment.this.onFailure(error);
                finished();
            }
            public void onResponseFailure(String message, Exception exception) {
                if (callIsCancelled(RECURRING_GIFTS)) {
                    return;
                }
                // No null check on activity here, because the method already returned when it was
                // null.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.showMessage(getString(R.string.unable_to_load_gifts), Toast.LENGTH_SHORT);
                    }
                });
                finished();
            }
            private void finished() {
                if (callIsCancelled(RECURRING_GIFTS)) {
                    return;
                }
                synchronized (SummaryFragment.this) { activeCalls.remove(RECURRING_GIFTS); }
                String log = String.format(Locale.US, "%d recurring gifts loaded",
                        recurringGifts.size());
                Logging.d(log);
                checkUpdateProgress();
            }
        });
        if (c != null && !c.isExecuted() && !c.isCanceled()) {
            synchronized (this) { activeCalls.put(RECURRING_GIFTS, c); }
        }
    }
    //endregion

    //region User Actions

    @Override
    public void onClick(View view) {
        // Row and button ids are set by the builder methods below, which all register this
        // fragment as the listener.
        switch (view.getId()) {
            case R.id.rowPledge:
                pledgeDetailsButtonTapped(view);
                break;
            case R.id.rowRecurringGift:
                recurringGiftButtonTapped(view);
                break;
            case R.id.rowPaymentMethod:
                paymentMethodDetailsButtonTapped(view);
                break;
            case R.id.btnAddPaymentMethod:
                paymentMethodsButtonTapped();
                break;
            case R.id.btnAddPledge:
                addNewPledgeButtonTapped();
                break;
            case R.id.btnAddRecurringGift:
                addRecurringGiftButtonTapped();
                break;
            case R.id.btnFullHistory:
                fullHistoryButtonTapped();
                break;
        }
    }

    private void addNewPledgeButtonTapped() {
        // Passes the loaded campaigns so the edit screen can offer them.
        PledgeEditActivity.launch(getActivity(), campaigns);
    }

    private void addRecurringGiftButtonTapped() {
        GiveActivity.launch(getActivity());
    }

    private void fullHistoryButtonTapped() {
        HistoryActivity.launch(getActivity());
    }

    private void paymentMethodsButtonTapped() {
        if (null == getActivity()) {
            return;
        }
        new MaterialDialog.Builder(getActivity())
                .title(getString(R.string.add_payment_title))
                .items(new String[]{getString(R.string.credit_card), getString(R.string.ach)})
                .itemsCallbackSingleChoice(0, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        // which is the chosen item's index: 0 is the credit card entry, and any
                        // other value the bank (ACH) entry, following the order of the items
                        // array.
                        PaymentMethod.PaymentType paymentType = which == 0 ? PaymentMethod.PaymentType.CARD : PaymentMethod.PaymentType.ACH;
                        PaymentMethodDetailsActivity.launch(getActivity(), paymentType);
                        return true;
                    }
                })
                .negativeText(getString(R.string.cancel))
                .positiveText(getString(R.string.next))
                .show();
    }

    private void paymentMethodDetailsButtonTapped(View view) {
        // The tag is the row position set in getPaymentMethodRow; since rows are built from index
        // 0, it is also the index into session.paymentMethods.
        int tag = (int) view.getTag();
        PaymentMethod paymentMethod = session.paymentMethods.get(tag);
        PaymentMethodDetailsActivity.launch(getActivity(), paymentMethod);
    }

    private void pledgeDetailsButtonTapped(View view) {
        int tag = (int) view.getTag();
        // A pledge row is built for each pledge in order, so the tag equals the pledge's list
        // index.
        Pledge pledge = pledges.get(tag);
        PledgeDetailActivity.launch(getActivity(), pledge, campaigns);
    }

    private void recurringGiftButtonTapped(View view) {
        int tag = (int)view.getTag();
        // Tag set in getRecurringGiftRow; only the first three gifts get rows, so tags run from 0
        // to 2.
        com.norrevex.giving.models.Gift gift = recurringGifts.get(tag);
        GiveActivity.launchWithExisting(getActivity(), gift);
    }

    //endregion

    //region Builder

    private Button getButton(String title, int id) {
        FragmentActivity activity = getActivity();
        // Pixels, height
        float height = DisplayUtils.convertToDevicePixels(44, activity);
        // Pixels, margin
        int margin = (int) DisplayUtils.convertToDevicePixels(16, activity);
        // Converts 44 for the height and 16 for the margins and padding into device pixels;
        // padding is horizontal only.
        int hPadding = (int) DisplayUtils.convertToDevicePixels(16, activity);  // Padding
        // Button parameters
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                (int)height);
        // Top, bottom and right margins only, with END gravity, so the button sits at the end side
        // of its section.
        params.topMargin = margin;
        params.bottomMargin = margin;
        params.rightMargin = margin;
        params.gravity = Gravity.END;
        Button button = new Button(activity);
        button.setLayoutParams(params);
        // Keeps the title's own casing instead of the platform's all-caps button style.
        button.setAllCaps(false);
        button.setBackgroundResource(R.drawable.btn_giving_summary);
        button.setPadding(hPadding, 0, hPadding, 0);
        button.setText(title);
        button.setTextSize(14);
        // The id is what onClick switches on, so it must be one of the button ids handled there.
        button.setId(id);
        button.setOnClickListener(this);
        return button;
    }

    private View getEmptyRow(String title, ViewGroup parent) {
        Activity activity = getActivity();
        // Returns null when the fragment has no activity.
        if (activity == null) {
            return null;
        }
        // Inflated against the parent for its layout params but not attached; the caller adds it.
        LinearLayout row = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.row_giving_empty, parent, false);
        TextView text = (TextView) row.findViewById(R.id.txtMessage);
        text.setText(title);
        return row;
    }

    private TextView getHeaderView(String title) {
        FragmentActivity activity = getActivity();
        // Pixels, height
        float height = DisplayUtils.convertToDevicePixels(54, activity);
        // Layout parameters
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int)height);
        // Pixels, margins
        int margin = (int) DisplayUtils.convertToDevicePixels(16, activity);
        // Margins below and at both sides; the header fills the width.
        params.bottomMargin = margin;
        params.leftMargin = margin;
        params.rightMargin = margin;
        TextView row = new TextView(activity);
        row.setText(title);
        row.setTextSize(22);
        row.setTypeface(Typeface.DEFAULT_BOLD);
        // The header is 54 tall with its text at the bottom, so the extra height becomes space
        // above the title.
        row.setGravity(Gravity.BOTTOM);
        row.setLayoutParams(params);
        return row;
    }

    private View getGiftRow(int position, ViewGroup parent) {
        Activity activity = getActivity();
        if (activity == null) {
            return null;
        }
        LinearLayout row = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.row_giving_history, parent, false);
        row.setId(R.id.rowGift);
        // The tag holds the list position, for use by click handlers.
        row.setTag(position);
        row.setOnClickListener(this);
        TextView textAmount = (TextView) row.findViewById(R.id.txtAmount);
        TextView textCategory = (TextView) row.findViewById(R.id.txtBudget);
        TextView textDate = (TextView) row.findViewById(R.id.txtDate);
        Gift gift = gifts.get(position);
        textAmount.setText(gift.amount);
        textDate.setText(gift.getCreatedAtString());
        // A gift without a category shows an empty budget field.
        textCategory.setText(gift.category == null ? "" : gift.category.name);
        // Even positions (0, 2, ...) get the off-white background, striping alternate rows.
        if (position % 2 == 0) {
            row.setBackgroundResource(R.drawable.rect_off_white);
        }
        return row;
    }

    private View getPaymentMethodRow(int position, ViewGroup parent) {
        Activity activity = getActivity();
        if (activity == null) {
            return null;
        }
        LinearLayout row = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.row_payment_method, parent, false);
        row.setId(R.id.rowPaymentMethod);
        // The position tag is read back by paymentMethodDetailsButtonTapped.
        row.setTag(position);
        row.setOnClickListener(this);
        TextView textAccountNumber = (TextView) row.findViewById(R.id.txtAccountNumber);
        TextView textDetails = (TextView) row.findViewById(R.id.txtDetails);
        PaymentMethod paymentMethod = session.paymentMethods.get(position);
        textAccountNumber.setText(paymentMethod.cardNumber);
        // Cards show their expiry string; other methods show the bank account label.
        if (paymentMethod.isCard()) {
            textDetails.setText(paymentMethod.getExpirationDateString());
        }
        else {
            textDetails.setText(R.string.bank_account);
        }
        if (position % 2 == 0) {
            row.setBackgroundResource(R.drawable.rect_off_white);
        }
        return row;
    }

    private View getPledgeRow(int position, ViewGroup parent) {
        Activity activity = getActivity();
        if (activity == null) {
            return null;
        }
        LinearLayout row = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.row_pledge, parent, false);
        row.setId(R.id.rowPledge);
        row.setTag(position);
        row.setOnClickListener(this);
        TextView textDates = (TextView) row.findViewById(R.id.txtDates);
        TextView textTitle = (TextView) row.findViewById(R.id.txtCampaignName);
        TextView textSummary = (TextView) row.findViewById(R.id.txtSummary);
        TextView textPercent = (TextView) row.findViewById(R.id.txtPercentGiven);
        CircleProgressBar circle = (CircleProgressBar) row.findViewById(R.id.progressCircle);
        Pledge pledge = pledges.get(position);
        textDates.setText(pledge.getDateRange());
        textTitle.setText(pledge.campaignName);
        textSummary.setText(pledge.getSummary());
        Float percent = pledge.getPercentOfTotalGiven();
        // Rounds to a whole percent: 42.6 becomes "43%". Locale.US keeps the digits and format
        // fixed.
        textPercent.setText(String.format(Locale.US, "%.0f%%", percent));
        // The same value drives the ring, so text and circle agree.
        circle.setProgress(percent);
        if (position % 2 == 0) {
            row.setBackgroundResource(R.drawable.rect_off_white);
        }
        return row;
    }

    private View getRecurringGiftRow(int position, ViewGroup parent) {
        Activity activity = getActivity();
        if (activity == null) {
            return null;
        }
        LinearLayout row = (LinearLayout)activity.getLayoutInflater()
                .inflate(R.layout.row_payment_method, parent, false);
        row.setId(R.id.rowRecurringGift);
        row.setTag(position);
        row.setOnClickListener(this);
        TextView textAccountNumber = (TextView) row.findViewById(R.id.txtAccountNumber);
        TextView textDetails = (TextView) row.findViewById(R.id.txtDetails);
        com.norrevex.giving.models.Gift gift = recurringGifts.get(position);
        String amount = NumberFormat.getCurrencyInstance().format(gift.amount);
        String description = gift.getDescription().toLowerCase(Locale.US);
        String template = "%s - %s";
        // Example: an amount formatted as "$25.00" under a US default locale, with description
        // "Monthly", gives "$25.00 - monthly".
        String summary = String.format(Locale.US, template, amount, description);
        textAccountNumber.setText(summary);
        // Lets the summary text shrink so that a long amount and description fit on its line.
        AutofitHelper.create(textAccountNumber);
        textDetails.setText(gift.comment);
        // Even positions get a light background color, striping rows like the other sections.
        if (position % 2 == 0) {
            row.setBackgroundColor(Color.parseColor("#FAFAFA"));
        }
        return row;
    }
    //endregion

    //region Load Views

    private void loadPaymentMethods(LinearLayout layout) {
        // Header
        String title = getString(R.string.payment_methods_header);
        TextView row = getHeaderView(title);
        layout.addView(row);
        // Payment methods
        int loadCount = session.paymentMethods.size() > 3 ? 3 : session.paymentMethods.size();
        if (loadCount == 0) {
            View empty = getEmptyRow(getString(R.string.no_pay_method_found), layout);
            layout.addView(empty);
        }
        else {
            for (int i = 0; i < loadCount; i++) {
                View view = getPaymentMethodRow(i, layout);
                layout.addView(view);
            }
        }
        // Button
        Button button = getButton(getString(R.string.add_pay_method), R.id.btnAddPaymentMethod);
        // The add button appears whether or not any methods exist.
        layout.addView(button);
    }

    private void loadPledges(LinearLayout layout) {
        // Header
        String title = getString(R.string.pledges_title);
        TextView row = getHeaderView(title);
        layout.addView(row);
        // Pledges
        int loadCount = pledges.size();
        if (loadCount == 0) {
            View empty = getEmptyRow(getString(R.string.no_pledges_found), layout);
            layout.addView(empty);
        }
        else {
            for (int i = 0; i < loadCount; i++) {
                View view = getPledgeRow(i, layout);
                layout.addView(view);
            }
        }
        // Button
        if (hasValidCampaigns()) {
            String actionTitle = getString(R.string.create_pledge_text);
            Button button = getButton(actionTitle, R.id.btnAddPledge);
            layout.addView(button);
        }
    }

    /**
     * True if at least one campaign is both active and allows self pledging; false for an empty
     * list.
     */
    private boolean hasValidCampaigns() {
        for (Campaign c : campaigns) {
            if (c.active && c.allowSelfPledge) { return true; }
        }
        return false;
    }

    private void loadRecentGiving(LinearLayout layout) {
        // Header
        String recentGiving = getString(R.string.recent_giving_header);
        TextView giving = getHeaderView(recentGiving);
        layout.addView(giving);
        // Gifts
        int loadCount = gifts.size() > 3 ? 3 : gifts.size();
        if (loadCount == 0) {
            String message = getString(R.string.no_giving_history_found);
            View empty = getEmptyRow(message, layout);
            layout.addView(empty);
        }
        else {
            for (int i = 0; i < loadCount; i++) {
                View view = getGiftRow(i, layout);
                layout.addView(view);
            }
            // Button
            String title = getString(R.string.full_giving_history);
            Button button = getButton(title, R.id.btnFullHistory);
            layout.addView(button);
        }
    }

    private void loadRecurringGifts(LinearLayout layout) {
        // Header
        String title = getString(R.string.recurring_gifts_header);
        TextView row = getHeaderView(title);
        layout.addView(row);
        // Gifts
        int loadCount = recurringGifts.size() > 3 ? 3 : recurringGifts.size();
        if (loadCount == 0) {
            String message = getString(R.string.no_recurring_gifts_found);
            View empty = getEmptyRow(message, layout);
            layout.addView(empty);
        }
        else {
            for (int i = 0; i < loadCount; i++) {
                View view = getRecurringGiftRow(i, layout);
                layout.addView(view);
            }
        }
        // Button
        String buttonTitle = getString(R.string.add_recurring_gift);
        // The add button appears even when no recurring gifts exist.
        Button button = getButton(buttonTitle, R.id.btnAddRecurringGift);
        layout.addView(button);
    }

    private void reloadSummaryView() {
        Activity activity = getActivity();
        if (null == activity) {
            return;
        }
        LinearLayout summaryLayout = (LinearLayout)activity.findViewById(R.id.summary);
        // Clears the previous round's rows so that repeated refreshes do not stack sections.
        summaryLayout.removeAllViews();
        // Section order: recent giving, pledges, then the two giving sections when enabled.
        loadRecentGiving(summaryLayout);
        loadPledges(summaryLayout);
        if (givingEnabled) {
            loadPaymentMethods(summaryLayout);
            loadRecurringGifts(summaryLayout);
        }
        // Hiding happens only here, so the loading indicator stays up until a round has fully
        // finished.
        hideLoadingIndicator();
    }

    private void hideLoadingIndicator() {
        loadingIndicator.setVisibility(View.GONE);
    }

    private void showLoadingIndicator() {
        loadingIndicator.setVisibility(View.VISIBLE);
    }

    //endregion
}
