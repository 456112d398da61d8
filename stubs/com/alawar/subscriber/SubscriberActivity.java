package com.alawar.subscriber;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the Alawar subscriber SDK's sign-up screen (the sign-up service is not rebuilt
 * here): it shows the "Application Name" extra that it was opened with.
 */
public class SubscriberActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView name = new TextView(this);
        name.setText(getIntent().getStringExtra("Application Name"));
        setContentView(name);
    }
}
