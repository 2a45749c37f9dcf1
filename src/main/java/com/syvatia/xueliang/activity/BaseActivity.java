/*
 * Wraps each subclass screen in a shared title bar. onCreate inflates a title layout as the real
 * content view, tints the status bar, and wires the back and right-hand areas to overridable
 * hooks. Subclasses must call super.onCreate before their own setContentView, because the
 * overridden setContentView adds their layout into titleLayout, which is only found in onCreate.
 * Touches that reach the activity while a view holds focus hide the soft keyboard.
 */
package com.syvatia.xueliang.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dou361.statusbar.StatusBarUtil;
import com.syvatia.xueliang.R;

public class BaseActivity extends Activity {
	/**
	 * Right-hand title-bar area. It is hidden after onCreate and after every setTitleText call,
	 * and is shown only through setRightVisible(true).
	 */
	private RelativeLayout rightLayout;
	private RelativeLayout titleLayout;
	private TextView titleText;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The superclass version is called here because this class's override would try to nest
		// the layout inside titleLayout, which is still null at this point, so the layout would be
		// dropped.
		super.setContentView(R.layout.activity_title);

		StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.app_bk_style));
		StatusBarUtil.setTranslucent(this);

		titleLayout = findViewById(R.id.custom_title_layout_root);
		titleText = findViewById(R.id.title_name);
		RelativeLayout backLayout = findViewById(R.id.title_back);
		backLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				onBackClick();
			}
		});

		rightLayout = findViewById(R.id.title_right);
		// 默认没有此区域 如果需要显示则调用setRightVisible方法
		rightLayout.setVisibility(View.GONE);
		rightLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				onRightClick();
			}
		});

	}



	// Places the given layout below the title bar
	@Override
	public void setContentView(int layoutResID)
	{
		// Inflated with a null parent, so the layout's own root params are not applied; the
		// match-parent params below, anchored under custom_title_layout, are used instead.
		View view = getLayoutInflater().inflate(layoutResID, null);
		RelativeLayout.LayoutParams params =
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.BELOW, R.id.custom_title_layout);
		// If this is called before onCreate has found titleLayout, the inflated layout is
		// discarded without error.
		if (titleLayout != null)
		{
			titleLayout.addView(view, params);
		}
	}



	public void setTitleText(String text)
	{
		titleText.setText(text);
		// Setting the title also hides the right area, so a subclass that needs it must call
		// setRightVisible(true) after setTitleText.
		rightLayout.setVisibility(View.GONE);
	}

	public void setRightVisible(boolean isVisible)
	{
		if (isVisible)
		{
			rightLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			rightLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Back-area hook. By default it behaves like the system back action, and subclasses may
	 * override it to intercept the tap.
	 */
	protected void onBackClick()
	{
		onBackPressed();
	}

	/**
	 * Right-area hook. It is empty, so the area does nothing unless a subclass overrides this
	 * method.
	 */
	protected void onRightClick()
	{

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (KeyEvent.KEYCODE_BACK == keyCode)
		{
			onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// While a view has focus, the touch is consumed and the result is whether the keyboard was
		// hidden; the superclass never sees that event.
		if (getCurrentFocus() != null)
		{
			InputMethodManager manager =
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
			return manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

		}
		else
		{
			return super.onTouchEvent(event);
		}
	}

}
