/*
 * A test screen that inflates activity_main and its options menu, then wires button1 to open the
 * subscriber screen with an empty application name.
 */
package com.branofen.alawarsubscribercontroller;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

public class MainActivity extends Activity {

	Button button;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		SetWidgets();
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}
	
	/**
	 * This must run after setContentView, because findViewById looks up button1 in the inflated
	 * layout and returns null before that.
	 */
	private void SetWidgets() {
		button = findViewById(R.id.button1);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
				AlawarSubscriberController.ShowAlawarSubscriber(MainActivity.this, "");
			}
		});
	}

}
