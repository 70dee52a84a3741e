/*
 * Keeps the signed-in giver's account, organization, funds and payment methods in memory and
 * mirrors them to a private SharedPreferences file as JSON strings. load reads each key and parses
 * it into model objects, reading absent funds or methods as an empty JSON array. save goes the
 * other way, re-serializing the objects so the stored JSON follows the public fields. sync and
 * logout both change fields first and then call save, so callers edit the public fields and call
 * save to persist them.
 */
package com.norrevex.giving.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.norrevex.giving.models.Account;
import com.norrevex.giving.models.Organization;
import com.norrevex.giving.models.OrganizationFund;
import com.norrevex.giving.models.PaymentMethod;
import com.norrevex.simplechurch.R;
import com.norrevex.simplechurch.service.SyncService;

import java.util.ArrayList;

public class GivingSession {
    /**
     * Callers change these fields directly; the changes reach storage only when save runs.
     */
    public Organization organization;
    public Account account;
    public ArrayList<OrganizationFund> funds;
    public ArrayList<PaymentMethod> paymentMethods;
    private int resellerID;
    /**
     * JSON copies of the fields as last read or written; save rebuilds them from the objects
     * before writing.
     */
    private String userJSON;
    private String orgJSON;
    private String fundsJSON;
    private String methodsJSON;
    private boolean locked;

    /**
     * Instances come only from load, which sync also uses.
     */
    private GivingSession() {}

    public static GivingSession load(Context context) {
        // A null context yields a blank session without touching storage, and its fund and method
        // lists stay null.
        if (context == null) return new GivingSession();

        String fileKey = context.getString(R.string.preference_file_key);
        SharedPreferences preferences = context.getSharedPreferences(fileKey, Context.MODE_PRIVATE);
        GivingSession profile = new GivingSession();

        profile.resellerID = preferences.getInt("resellerID", 0);
        profile.userJSON = preferences.getString("userJSON", null);
        if (profile.userJSON != null) profile.account = Account.fromJSON(profile.userJSON);

        profile.orgJSON = preferences.getString("orgJSON", null);
        if (profile.orgJSON != null) profile.organization = Organization.fromJSON(profile.orgJSON);

        profile.fundsJSON = preferences.getString("fundsJSON", "[]");
        profile.funds = OrganizationFund.fundsFromJSON(profile.fundsJSON);

        profile.methodsJSON = preferences.getString("methodsJSON", "[]");
        profile.paymentMethods = PaymentMethod.methodsFromJSON(profile.methodsJSON);

        profile.locked = preferences.getBoolean("locked", false);

        return profile;
    }

    public static GivingSession sync(Context context) {
        // Reloads from storage, zeroes resellerID and writes everything back, returning the
        // reloaded session.
        GivingSession profile = GivingSession.load(context);
        profile.resellerID = 0;
        profile.save(context);

        return profile;
    }

    public boolean isLoggedIn() {
        // An account with pid 0 counts as logged out even though the object exists.
        return (this.account != null && this.account.pid != 0);
    }

    public void logout(Context context) {
        this.organization = null;
        this.orgJSON = null;
        this.resellerID = 0;

        this.userJSON = null;
        this.account = null;

        this.fundsJSON = "[]";
        this.funds = new ArrayList<>();

        this.methodsJSON = "[]";
        this.paymentMethods = new ArrayList<>();

        this.locked = false;

        // The cleared state is written to storage before the sync service is stopped.
        this.save(context);
        SyncService.stop(context);
    }

    public boolean save(Context context) {
        String fileKey = context.getString(R.string.preference_file_key);
        SharedPreferences preferences = context.getSharedPreferences(fileKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putInt("resellerID", this.resellerID);

        // Writing a null string removes the key, so load later reads it as absent and leaves the
        // account null.
        this.userJSON = (this.account == null) ? null : this.account.toJSONString();
        editor.putString("userJSON", this.userJSON);

        this.orgJSON = (this.organization == null) ? null : this.organization.toJSONString();
        editor.putString("orgJSON", this.orgJSON);

        this.fundsJSON = OrganizationFund.fundsToJSON(this.funds);
        editor.putString("fundsJSON", this.fundsJSON);

        this.methodsJSON = PaymentMethod.methodsToJSON(this.paymentMethods);
        editor.putString("methodsJSON", this.methodsJSON);

        editor.putBoolean("locked", this.locked);

        // commit writes synchronously and returns whether the write succeeded.
        return editor.commit();
    }

    /**
     * True only when an organization is set and it allows both ACH and card payments.
     */
    public boolean multiplePaymentMethodTypesAllowed() {
        return this.organization != null &&
                this.organization.allowACH &&
                this.organization.allowCard;
    }

}
