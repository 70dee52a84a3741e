/*
 * Shows the current session's recurring gifts in a pull-to-refresh list with an empty-state label,
 * and opens GiveActivity with a gift when it is tapped. Dependencies are injected in the
 * constructor. Once the view exists, setupRecyclerView wires the list and starts the first reload,
 * and each pull repeats it. reloadGifts asks the data service for the gifts and applies either the
 * result or a failure message on the host activity's main thread.
 */
package com.norrevex.giving.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norrevex.giving.models.Gift;
import com.norrevex.giving.service.GivingDataService;
import com.norrevex.giving.service.handler.ResponseListHandler;
import com.norrevex.giving.widget.RecurringGiftAdapter;
import com.norrevex.simplechurch.R;
import com.norrevex.simplechurch.SimpleChurchApplication;
import com.norrevex.simplechurch.ui.BaseActivity;

import java.util.List;

import javax.inject.Inject;

import okhttp3.Call;

/**
 * RecurringGiftsFragment view controller.
 */

public class RecurringGiftsFragment extends Fragment {

    //region Fields

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecurringGiftAdapter mAdapter;
    /**
     * Hidden at the start of each reload and shown again only when a successful result is empty.
     */
    private TextView txtEmpty;

    @Inject
    GivingDataService givingService;

    //endregion

    //region Initialization

    public RecurringGiftsFragment() {
        // Injection runs in the constructor, so givingService is set before any lifecycle
        // callback; SimpleChurchApplication.mComponent must already exist when the fragment is
        // instantiated.
        SimpleChurchApplication.mComponent.inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recurring_gifts, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle state) {
        super.onViewCreated(view, state);

        setupRecyclerView();
    }

    //endregion

    //region RecyclerView

    private void setupRecyclerView() {
        View view = getView();
        // With no view the method returns early, leaving the refresh layout, adapter and empty
        // label unset.
        if (view == null)
            return;

        mSwipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadGifts();
            }
        });

        RecyclerView recyclerView = view.findViewById(R.id.recurringList);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new RecurringGiftAdapter(this);
        recyclerView.setAdapter(mAdapter);

        txtEmpty = view.findViewById(R.id.txtEmpty);

        // The first load starts as soon as the list is wired, without waiting for a pull.
        reloadGifts();
    }

    //endregion

    //region Actions

    private void reloadGifts() {
        txtEmpty.setVisibility(View.GONE);
        mSwipeRefreshLayout.setRefreshing(true);
        // The host must be a BaseActivity, which supplies showMessage; it is captured now and used
        // later from the callbacks.
        final BaseActivity parent = (BaseActivity) getActivity();

        givingService.getRecurringGiftsForCurrentSession(new ResponseListHandler<Gift>() {

            @Override
            public void onSuccess(final List<Gift> gifts) {
                parent.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty result also shows the empty label.
                        mAdapter.setGifts(gifts);
                        if (gifts.size() == 0)
                            txtEmpty.setVisibility(View.VISIBLE);

                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
            }

            @Override
            public void onRequestFailure(Call call, Exception e) {
                // The request is logged before e is checked, so this path relies on call being
                // non-null.
                Log.d("REQUEST FAIL", call.request().toString());

                if (e != null) {
                    Log.d("REQUEST FAIL", String.valueOf(e.getMessage()));
                    // With an exception its message is shown; without one a generic text is used.
                    handleFailure(e.getMessage());
                }
                else
                    handleFailure("Something went wrong ...");
            }

            @Override
            public void onResponseFailure(String errorMessage, Exception e) {
                Log.d("RESPONSE FAIL", String.valueOf(errorMessage));

                if (e != null)
                    Log.d("RESPONSE FAIL", String.valueOf(e.getMessage()));

                // The server's message is what the user sees; the exception, if any, is only
                // logged.
                handleFailure(errorMessage);
            }

            // Both failure paths end here. The spinner stops and the message is shown on the main
            // thread, while the list keeps its previous contents.
            public void handleFailure(final String message) {
                parent.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeRefreshLayout.setRefreshing(false);
                        parent.showMessage(message);
                    }
                });
            }

        });
    }

    //endregion

    //region User Interface

    public void giftTapped(Gift gift) {
        // Opens GiveActivity with the tapped gift as its existing gift.
        GiveActivity.launchWithExisting(getActivity(), gift);
    }

    //endregion

}
