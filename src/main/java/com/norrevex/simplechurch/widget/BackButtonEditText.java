/*
 * EditText that reports a Back key release, seen before the input method handles it, to an
 * optional listener. It then hands the event on to normal key dispatch.
 */
package com.norrevex.simplechurch.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class BackButtonEditText extends EditText
{
	private BackPressedListener mOnImeBack;

	public BackButtonEditText(Context context)
	{
		super(context);
	}

	public BackButtonEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event)
	{
		// Acting only on ACTION_UP fires the listener once per press, even though both the down
		// and up events arrive.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
		{
			if (mOnImeBack != null)
			{
				mOnImeBack.onImeBack(this);
			}
		}

		// The event goes to the view's regular dispatch, and its result is returned.
		return super.dispatchKeyEvent(event);
	}

	public void setBackPressedListener(BackPressedListener listener)
	{
		mOnImeBack = listener;
	}

	public interface BackPressedListener
	{
		void onImeBack(BackButtonEditText editText);
	}
}
