/*
 * Lists the giving session's payment methods in a pull-to-refresh list and lets the user add one,
 * switch into edit mode to remove one, open one's details, or pick one for a caller. onCreate
 * injects the data service, loads the GivingSession and seeds the adapter from its cached list.
 * Each onResume, pull or finished removal then calls reloadPaymentMethods, which asks the service
 * to refresh the session and copies mSession.paymentMethods back into the adapter on the main
 * thread. The editing flag, the adapter's mode and the toolbar's Edit/Cancel item are kept in step
 * by editPaymentMethodButtonTapped and by a successful reload. When started through
 * launchForSelection, a tap returns the chosen method as JSON instead of opening its details.
 */
package com.norrevex.giving.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.norrevex.giving.models.PaymentMethod;
import com.norrevex.giving.service.GivingDataService;
import com.norrevex.giving.service.GivingSession;
import com.norrevex.giving.service.handler.SimpleResponseHandler;
import com.norrevex.giving.util.RequestCode;
import com.norrevex.giving.widget.PaymentMethodsAdapter;
import com.norrevex.simplechurch.R;
import com.norrevex.simplechurch.SimpleChurchApplication;
import com.norrevex.simplechurch.ui.BaseActivity;

import java.util.Locale;

import javax.inject.Inject;

import okhttp3.Call;

/**
 * PaymentMethodsActivity view controller.
 */

public class PaymentMethodsActivity extends BaseActivity {

    //region Fields

    private GivingSession mSession;
    /**
     * Its spinner is turned on at the start of every reload and turned off by both the success and
     * the failure paths.
     */
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Built with this activity and filled from mSession.paymentMethods, first in setupRecyclerView
     * and again after each successful reload.
     */
    private PaymentMethodsAdapter mAdapter;
    /**
     * Set once in onCreate from whether the launching intent carries the "select" extra;
     * paymentMethodTapped uses it to choose between returning a result and opening details.
     */
    private boolean selectMode;

    /**
     * True while the adapter is in edit mode; onCreateOptionsMenu reads it to offer Cancel instead
     * of Edit, and a successful reload resets it to false.
     */
    private boolean editing;

    /**
     * Assigned by SimpleChurchApplication.mComponent.inject in onCreate, so nothing may call the
     * service before that line runs.
     */
    @Inject
    GivingDataService givingService;

    //endregion

    //region Initialization

    public static void launch(Activity parent) {
        // Without the "select" extra, taps on a method open its details rather than returning it.
        Intent intent = new Intent(parent, PaymentMethodsActivity.class);
        parent.startActivity(intent);
        parent.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    /**
     * Only the presence of the "select" extra is checked, so its value does not matter. The caller
     * receives the result under RequestCode.SELECT_PAYMENT_METHOD.
     */
    public static void launchForSelection(Activity parent) {
        Intent intent = new Intent(parent, PaymentMethodsActivity.class);
        intent.putExtra("select", RequestCode.SELECT_PAYMENT_METHOD);
        parent.startActivityForResult(intent, RequestCode.SELECT_PAYMENT_METHOD);
        parent.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        View contentView = window.getDecorView();
        contentView.setBackgroundResource(android.R.color.transparent);
        setContentView(R.layout.activity_payment_methods);

        //inject dependencies from Dagger2 graph
        SimpleChurchApplication.mComponent.inject(this);

        // The session must be loaded before setupRecyclerView, which reads mSession.paymentMethods
        // so the cached methods show before the reload started in onResume finishes.
        mSession = GivingSession.load(this);
        editing = false;
        selectMode = getIntent().hasExtra("select");
        setupToolbar();
        setupRecyclerView();
    }

    //endregion

    //region Lifecycle

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads whenever the activity returns to the foreground, for example after
        // PaymentMethodDetailsActivity closes, so added or changed methods appear.
        reloadPaymentMethods();
    }

    @Override
    public void onBackPressed() {
        finish();
        // No enter animation for the screen underneath, plus the slide-out exit that mirrors the
        // slide-in used by the launch methods; paymentMethodTapped reuses this path to close.
        overridePendingTransition(0, R.anim.slide_out);
    }

    //endregion

    //region Toolbar

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuItem item;

        // Exactly one action item is added: Cancel while editing, Edit otherwise;
        // invalidateOptionsMenu calls rebuild the menu after editing changes.
        if (editing) {
            item = menu.add(Menu.NONE, R.id.action_cancel, Menu.NONE, R.string.action_cancel);
        }
        else {
            item = menu.add(Menu.NONE, R.id.action_edit, Menu.NONE, R.string.action_edit);
        }

        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The toolbar arrow finishes without the slide-out transition that onBackPressed applies.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        else if (id == R.id.action_edit || id == R.id.action_cancel) {
            // Edit and Cancel both toggle the mode; the event then falls through to super instead
            // of returning true here.
            editPaymentMethodButtonTapped();
        }

        return super.onOptionsItemSelected(item);
    }

    //endregion

    //region RecyclerView

    private void setupRecyclerView() {

        mSwipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadPaymentMethods();
            }
        });

        RecyclerView recyclerView = findViewById(R.id.methodsList);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new PaymentMethodsAdapter(this);
        // Shows the session's cached list at once; reloadPaymentMethods replaces it once the
        // service answers.
        mAdapter.setPaymentMethods(mSession.paymentMethods);
        recyclerView.setAdapter(mAdapter);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        MaterialMenuDrawable materialMenu = new MaterialMenuDrawable(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        toolbar.setNavigationIcon(materialMenu);
    }

    //endregion

    //region Actions

    private void reloadPaymentMethods() {
        // The spinner is switched on here, not only by the pull gesture, so reloads from onResume
        // and after a removal also show it.
        mSwipeRefreshLayout.setRefreshing(true);
        givingService.updatePaymentMethodsForSession(mSession, new SimpleResponseHandler() {
            @Override
            public void onSuccess() {
                // Callbacks are posted to the main thread before they touch views, the editing
                // flag or the adapter.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A successful reload always ends edit mode and restores the Edit item,
                        // even if the user was part way through editing.
                        editing = false;
                        invalidateOptionsMenu();
                        mAdapter.enableViewMode();
                        mAdapter.setPaymentMethods(mSession.paymentMethods);
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
            }

            @Override
            public void onRequestFailure(Call call, Exception e) {
                // A request failure has no server text, so a fixed message is shown instead.
                reloadFailed("Unable to load payment methods.");
            }

            @Override
            public void onResponseFailure(String errorMessage, Exception e) {
                reloadFailed(errorMessage);
            }
        });
    }

    private void reloadFailed(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(false);
                // A null or empty message only stops the spinner; nothing is shown to the user.
                if (!TextUtils.isEmpty(msg))
                    showMessage(msg);
            }
        });
    }

    private void removePaymentMethod(PaymentMethod method) {
        // The overlay stays visible until onComplete runs on the main thread, whichever of the
        // three callbacks fires.
        showLoadingIndicator();

        givingService.removePaymentMethod(method, new SimpleResponseHandler() {
            @Override
            public void onSuccess() {
                onComplete("Payment method removed!");
            }

            @Override
            public void onRequestFailure(Call call, Exception e) {
                if (e != null) {
                    Log.d("FAIL", "----------------");
                    Log.d("FAIL", call.request().toString());
                    Log.d("FAIL", String.valueOf(e.getMessage()));
                    Log.d("FAIL", "----------------");
                }

                // Passing null means a request failure is only logged, with no message to the
                // user; the list is still reloaded.
                onComplete(null);
            }

            @Override
            public void onResponseFailure(String errorMessage, Exception e) {
                if (e != null) {
                    Log.d("FAIL", "----------------");
                    Log.d("FAIL", String.valueOf(e.getMessage()));
                    Log.d("FAIL", "----------------");
                }

                onComplete(errorMessage);
            }

            // Shared end of all three outcomes: hide the overlay, show any non-empty message, then
            // reload so the list matches the server whether or not the removal succeeded.
            public void onComplete(final String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadingIndicator();
                        if (!TextUtils.isEmpty(msg))
                            showMessage(msg);
                        reloadPaymentMethods();
                    }
                });
            }
        });
    }

    //endregion

    //region User Interface

    public void addPaymentMethodButtonTapped() {
        // Shows a type chooser when more than one type is allowed; otherwise it opens the single
        // allowed type, checking card before ACH. If all three checks fail, nothing happens.
        if (mSession.multiplePaymentMethodTypesAllowed())
            showPaymentMethodTypeDialog();
        else if (mSession.organization.allowCard)
            PaymentMethodDetailsActivity.launch(this, PaymentMethod.PaymentType.CARD);
        else if (mSession.organization.allowACH)
            PaymentMethodDetailsActivity.launch(this, PaymentMethod.PaymentType.ACH);
    }

    private void showPaymentMethodTypeDialog() {
        final PaymentMethodsActivity parent = this;
        new MaterialDialog.Builder(parent)
                .title("Add Payment Method")
                .items(new String[]{"Credit Card", "Bank Account"})
                .itemsCallbackSingleChoice(0, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // The chosen position indexes PaymentType.values() directly, so "Credit
                        // Card" at 0 and "Bank Account" at 1 must match that enum's declaration
                        // order.
                        PaymentMethodDetailsActivity.launch(parent, PaymentMethod.PaymentType.values()[which]);
                        return true;
                    }
                })
                .negativeText("Cancel")
                .positiveText("Next")
                .show();
    }

    /**
     * Puts the adapter into the mode opposite to the current flag, then flips the flag and
     * rebuilds the menu so the item label follows the new mode.
     */
    private void editPaymentMethodButtonTapped() {

        if (editing) {
            mAdapter.enableViewMode();
        }
        else {
            mAdapter.enableEditMode();
        }

        editing = !editing;
        invalidateOptionsMenu();
    }

    public void confirmPaymentMethodRemoval(int methodIndex) {
        // methodIndex must be a valid position in mSession.paymentMethods.
        PaymentMethod method = mSession.paymentMethods.get(methodIndex);
        final PaymentMethod finalMethod = method;

        final MaterialDialog.SingleButtonCallback removeCallback = new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                removePaymentMethod(finalMethod);
            }
        };

        final MaterialDialog.SingleButtonCallback cancelCallback = new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // Declining removes nothing and only asks the adapter to rebind every row.
                mAdapter.notifyDataSetChanged();
            }
        };

        // The method is named by its cardNumber field; Locale.US keeps the formatting independent
        // of the device locale.
        String message = String.format(Locale.US, "Are you sure you want to remove %s?", method.cardNumber);

        new MaterialDialog.Builder(this)
                .title("Remove Payment Method")
                .negativeText("No")
                .positiveText("Yes")
                .content(message)
                .onPositive(removeCallback)
                .onNegative(cancelCallback)
                .onNeutral(cancelCallback)
                .show();
    }

    public void paymentMethodTapped(PaymentMethod paymentMethod) {
        if (selectMode) {
            Intent result = new Intent();
            // The caller receives the method as JSON under the "method" extra with RESULT_OK;
            // onBackPressed then finishes with the slide-out transition.
            String json = paymentMethod.toJSONString();
            result.putExtra("method", json);
            setResult(Activity.RESULT_OK, result);
            onBackPressed();
        }
        else
            PaymentMethodDetailsActivity.launch(this, paymentMethod);
    }

    //endregion

    //region Loading

    private void hideLoadingIndicator() {
        // The overlay is looked up on each call rather than kept in a field.
        RelativeLayout progressOverlay = findViewById(R.id.progressOverlay);
        progressOverlay.setVisibility(View.GONE);
    }

    private void showLoadingIndicator() {
        RelativeLayout progressOverlay = findViewById(R.id.progressOverlay);
        progressOverlay.setVisibility(View.VISIBLE);
    }

    //endregion

}
