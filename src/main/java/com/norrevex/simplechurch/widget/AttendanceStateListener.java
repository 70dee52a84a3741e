/*
 * Notified after attendance records change in AttendanceAdapter.
 */
package com.norrevex.simplechurch.widget;

public interface AttendanceStateListener
{
	public void onStateUpdated();
}
