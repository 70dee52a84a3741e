/*
 * Shows one list of interactions fetched through DataService, with pull-to-refresh, a scroll
 * listener that asks for the next page, and an empty-state label. The arguments set by forType or
 * forIndividual are read in onViewCreated into type and uid. A non-zero uid selects the per-person
 * request and turns paging off. loadPage, its reply handler and the scroll listener share loaded,
 * total and loading: the rows held, the count the server reports, and whether a request is in
 * flight. Replies are applied on the UI thread through runOnUi, and onResume starts every visit
 * with reload.
 */
package com.norrevex.simplechurch.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norrevex.simplechurch.R;
import com.norrevex.simplechurch.SimpleChurchApplication;
import com.norrevex.simplechurch.data.APIResponse;
import com.norrevex.simplechurch.data.IndividualInteractionsResponse;
import com.norrevex.simplechurch.data.Interaction;
import com.norrevex.simplechurch.data.InteractionsResponse;
import com.norrevex.simplechurch.service.DataService;
import com.norrevex.simplechurch.widget.InteractionsAdapter;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import okhttp3.Call;

/**
 * One list of interactions: a type ("mine", "outstanding", "completed") loaded page by page as
 * the list is scrolled to its end, or all interactions of one person.
 */
public class InteractionsFragment extends Fragment {

    /**
     * Injected in the constructor, so it is set before any lifecycle method reaches loadPage.
     */
    @Inject
    DataService dataService;

    private String type;
    private long uid;
    /**
     * Count reported with the last reply. Paging continues only while loaded is below it, and
     * while it is 0 the scroll listener makes no request.
     */
    private long total;
    /**
     * Rows received so far. It doubles as the offset passed to getInteractions, and 0 marks the
     * next reply as a replacement rather than an append.
     */
    private int loaded;
    /**
     * Set from loadPage until finishLoading, so scrolling cannot start a second page request;
     * reload does not check it.
     */
    private boolean loading;
    private InteractionsAdapter mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView txtEmpty;

    /**
     * The framework recreates fragments through this public no-argument constructor. The arguments
     * Bundle carries type or uid across that.
     */
    public InteractionsFragment() {
        SimpleChurchApplication.mComponent.inject(this);
    }

    public static InteractionsFragment forType(String type) {
        InteractionsFragment fragment = new InteractionsFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    public static InteractionsFragment forIndividual(long uid) {
        InteractionsFragment fragment = new InteractionsFragment();
        Bundle args = new Bundle();
        args.putLong("uid", uid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_interactions, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Missing arguments leave type null and uid 0.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        type = args.getString("type");
        uid = args.getLong("uid", 0);

        txtEmpty = view.findViewById(R.id.txtEmpty);
        mSwipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
            }
        });

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        RecyclerView recyclerView = view.findViewById(R.id.interactionsList);
        recyclerView.setLayoutManager(layoutManager);
        mAdapter = new InteractionsAdapter(getActivity());
        // The adapter type is chosen from uid before the adapter is attached.
        mAdapter.adapterType = uid != 0 ? InteractionsAdapter.AdapterType.INDIVIDUAL : InteractionsAdapter.AdapterType.MANY;
        recyclerView.setAdapter(mAdapter);

        // The next page is asked for when the last row comes into view.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // uid == 0 limits paging to the typed lists. Example: total 45 and loaded 20 with
                // 20 rows shown; once position 19 is visible and no request is running, loadPage
                // asks for offset 20.
                if (uid == 0 && !loading && loaded < total
                        && layoutManager.findLastVisibleItemPosition() >= mAdapter.getItemCount() - 1) {
                    loadPage();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every return, so interactions logged or changed elsewhere show up.
        reload();
    }

    /**
     * Called on resume and on pull-to-refresh, and always requests offset 0.
     */
    private void reload() {
        loaded = 0;
        total = 0;
        loadPage();
    }

    private void loadPage() {
        loading = true;
        // The refresh spinner shows for every page load, not only for pull-to-refresh.
        mSwipeRefreshLayout.setRefreshing(true);
        DataService.ResponseHandler<APIResponse> handler = new DataService.ResponseHandler<APIResponse>() {
            @Override
            public void onSuccess(APIResponse response) {
                final List<Interaction> items;
                final long count;
                // The response class decides the shape. A typed list carries items plus a count,
                // and a null count falls back to the page size. A person list is a bare list whose
                // size is taken as the total.
                if (response instanceof InteractionsResponse) {
                    InteractionsResponse.InteractionsData data = ((InteractionsResponse) response).data;
                    items = data != null && data.items != null ? data.items : new ArrayList<Interaction>();
                    count = data != null && data.count != null ? data.count : items.size();
                } else {
                    List<Interaction> list = ((IndividualInteractionsResponse) response).data;
                    items = list != null ? list : new ArrayList<Interaction>();
                    count = items.size();
                }
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        // loaded is checked on the UI thread, after the reply. populate receives a
                        // copy of the list, while update receives it as delivered.
                        if (loaded == 0) {
                            mAdapter.populate(new ArrayList<>(items));
                        } else {
                            mAdapter.update(items);
                        }
                        // Example: a first page of 20 with count 45 leaves loaded 20 and total 45,
                        // so the scroll listener may then fetch offset 20.
                        loaded += items.size();
                        // An empty page ends the paging even if the count says otherwise.
                        total = items.isEmpty() ? loaded : count;
                        // Depends on the running total, so an empty later page keeps the existing
                        // rows and the label hidden.
                        txtEmpty.setVisibility(loaded == 0 ? View.VISIBLE : View.GONE);
                        finishLoading();
                    }
                });
            }

            @Override
            public void onRequestFailure(Call call, Exception e) {
                failed(null);
            }

            @Override
            public void onResponseFailure(String message, Exception e) {
                failed(message);
            }
        };

        // getInteractionsFor takes no offset. With a non-zero uid the scroll listener never calls
        // loadPage, so only reload makes this request.
        if (uid != 0) {
            dataService.getInteractionsFor(uid, handler);
        } else {
            dataService.getInteractions(type, loaded, handler);
        }
    }

    /**
     * A null message stands for a connection failure.
     */
    private void failed(final String message) {
        // The cast relies on the host being a BaseActivity, as InteractionsActivity is.
        runOnUi(new Runnable() {
            @Override
            public void run() {
                finishLoading();
                String text = message != null ? message : getString(R.string.connection_error_message);
                ((BaseActivity) getActivity()).showMessage(text, Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * Called on both success and failure, so the spinner stops and paging can resume either way.
     */
    private void finishLoading() {
        loading = false;
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Replies arrive off the main thread; a reply for a fragment no longer shown is dropped.
     */
    private void runOnUi(final Runnable runnable) {
        // getActivity returns null once the fragment is detached, so nothing is posted. The
        // isAdded and getView check covers detachment or view teardown between posting and
        // running.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isAdded() && getView() != null) {
                    runnable.run();
                }
            }
        });
    }
}
