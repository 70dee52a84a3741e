/*
 * Describes one app section by its type, title and drawable icon name, and resolves that name to a
 * drawable at runtime.
 */
package com.norrevex.simplechurch.data;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.norrevex.simplechurch.util.StringUtils;

public class AppSection {
    public enum SectionType { Individuals, Groups, Interactions, Calendar }

    public SectionType sectionType;
    public String iconName;
    public String title;

    public Drawable getIcon(Context context) {
        // A null or empty icon name yields no icon without a resource lookup.
        if (!StringUtils.notNullOrEmpty(iconName)) return null;
        Resources res = context.getResources();
        // getIdentifier returns 0 when no drawable has that name, which becomes a null result.
        int icon = res.getIdentifier(iconName, "drawable", context.getPackageName());
        return icon != 0 ? res.getDrawable(icon) : null;
    }
}
