/*
 * Row tap and long-press callbacks; onItemLongPress returns whether the press was consumed.
 */
package com.norrevex.simplechurch.widget;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View v, int position);
    boolean onItemLongPress(View v, int position);
}
