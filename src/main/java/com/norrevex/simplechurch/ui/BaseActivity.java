/*
 * Gives each screen that extends it shared helpers: short or long toasts, a one-button alert, a
 * confirmation dialog with OK and cancel, and hiding the soft keyboard. Each helper builds and
 * shows its UI right away, which is why subclasses post to the UI thread before calling them from
 * background callbacks.
 */
package com.norrevex.simplechurch.ui;

import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.norrevex.simplechurch.R;
import com.norrevex.simplechurch.util.KeyboardUtil;

/**
 * Common base of the app's screens: transient messages, alerts, confirmations and the keyboard.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Defaults to Toast.LENGTH_SHORT; pass Toast.LENGTH_LONG to the two-argument form for longer
     * text.
     */
    public void showMessage(String message) {
        showMessage(message, Toast.LENGTH_SHORT);
    }

    public void showMessage(String message, int duration) {
        Toast.makeText(this, message, duration).show();
    }

    /**
     * Only an OK button and no callback, so tapping it just closes the alert.
     */
    public void showAlert(String title, String message) {
        new MaterialDialog.Builder(this)
                .title(title)
                .content(message)
                .positiveText(R.string.ok)
                .show();
    }

    /**
     * Passes a null cancel handler, so no code of the caller runs when cancel is tapped.
     */
    public void showDialog(String title, String message, MaterialDialog.SingleButtonCallback onPositive) {
        showDialog(title, message, onPositive, null);
    }

    public void showDialog(String title, String message, MaterialDialog.SingleButtonCallback onPositive,
                           MaterialDialog.SingleButtonCallback onNegative) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                .title(title)
                .content(message)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .onPositive(onPositive);
        // The cancel button is always added; only its handler is optional.
        if (onNegative != null) {
            builder.onNegative(onNegative);
        }
        builder.show();
    }

    public void hideKeyboard() {
        KeyboardUtil.hideKeyboard(this);
    }
}
