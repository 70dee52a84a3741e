/*
 * Callback that receives the AppSection whose list row was tapped.
 */
package com.norrevex.simplechurch.widget;

import com.norrevex.simplechurch.data.AppSection;

public interface AppSectionTapListener
{
	public void onSectionTapped(AppSection section);
}
