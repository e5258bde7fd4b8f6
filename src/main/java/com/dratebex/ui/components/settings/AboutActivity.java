/*
 * Shows the about screen with a pulsing image that counts taps and opens the admin console once
 * ten have been counted. The count lives in brainCount for the life of this activity instance, and
 * closing returns as the back button does.
 */
package com.dratebex.ui.components.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.dratebex.dratebex.R;
import com.dratebex.ui.components.adminconsole.AdminConsoleActivity;

public class AboutActivity extends AppCompatActivity {
	
	
	// Constants
	private static final String TAG = "---AboutActivity:";
	
	
	// Attributes
	private int brainCount = 0;
	
	// Lifecycle
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		
		ImageView wildbrains = findViewById(R.id.about_wildbrains);
		// The animation is loaded and started once; whether it repeats is set by the pulse
		// resource.
		final Animation pulse = AnimationUtils.loadAnimation(this, R.anim.pulse);
		wildbrains.startAnimation(pulse);
		wildbrains.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				brainCount++;
				Log.i(TAG, "Brain count:" + brainCount);
				
				// brainCount is not reset, so the tenth tap and every tap after it each start the
				// console.
				if (brainCount >= 10) {
					startAdminConsoleActivity();
				}
			}
		});
	}
	
	public void closeXonClick(View view) {
		onBackPressed();
	}
	
	
	// Private Methods
	private void startAdminConsoleActivity() {
		// The intent is built from the application context, not this activity.
		Intent adminConsoleIntent = new Intent(getApplicationContext(), AdminConsoleActivity.class);
		startActivity(adminConsoleIntent);
	}
}
