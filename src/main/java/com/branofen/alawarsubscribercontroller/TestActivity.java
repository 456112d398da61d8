/*
 * An activity that only adds an empty wrap-content FrameLayout to its content view and keeps it in
 * a static field.
 */
package com.branofen.alawarsubscribercontroller;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class TestActivity extends Activity {
	/**
	 * The field is static, so each new instance replaces the reference left by the previous one.
	 */
	private static FrameLayout layout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		layout = new FrameLayout(this);
		addContentView(layout, new RelativeLayout.LayoutParams(
		        RelativeLayout.LayoutParams.WRAP_CONTENT,
		        RelativeLayout.LayoutParams.WRAP_CONTENT));
		
	}
	
 }
