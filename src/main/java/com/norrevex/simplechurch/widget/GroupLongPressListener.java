/*
 * Callback receiving the group whose row was long-pressed.
 */
package com.norrevex.simplechurch.widget;

import com.norrevex.simplechurch.db.Group;

public interface GroupLongPressListener {
    void onGroupPressed(Group g);
}
