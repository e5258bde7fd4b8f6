/*
 * Collects free-text feedback and either records it as an analytics event or opens an email
 * chooser prefilled with it. Both click handlers read the text field again on each click and store
 * it in the shared fields. trace turns a Source and a message into the feedbackSent event.
 */
package com.dratebex.ui.components.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.common.collect.ImmutableMap;
import com.dratebex.infrastructure.analytics.LibroAnalytics;
import com.dratebex.dratebex.R;

public class FeedbackActivity extends AppCompatActivity {
	
	
	// Constants
	private static final String TAG = "---FeedbackActivity";

	// Attributes
	private EditText userInputEditText;
	private String userInput;
	
	
	// Lifecycle
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
	}
	
	
	// UI Actions
	public void closeXonClick(View view) {
		onBackPressed();
	}
	
	public void emailInsteadOnClick(View view) {
		// The view is looked up on each click rather than once in onCreate.
		userInputEditText = findViewById(R.id.feedback_userInput_EditText);
		userInput = userInputEditText.getText().toString();


		// The toast shows the typed text before the chooser opens, even when nothing was typed.
		Toast.makeText(FeedbackActivity.this, "Send Email" + "\n" + userInput, Toast.LENGTH_SHORT).show();

		// ACTION_SENDTO with a mailto URI limits the chooser to email apps; the subject is fixed.
		Intent myIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "hello@feedback.example", null));
		myIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
		// Empty input falls back to a default greeting as the body.
		if((!userInput.equals(""))&&(!userInput.equals(null)))
			myIntent.putExtra(Intent.EXTRA_TEXT, userInput);
		else
			myIntent.putExtra(Intent.EXTRA_TEXT, "Hello Libro Library!");
		startActivity(Intent.createChooser(myIntent, "Send email..."));

	}
	
	public void sendFeedbackOnClick(View view) {

		userInputEditText = findViewById(R.id.feedback_userInput_EditText);
		userInput = userInputEditText.getText().toString();

		// Empty input keeps the screen open with a prompt; non-empty input is traced with
		// Source.FORM and closes the activity.
		if((!userInput.equals(""))&&(!userInput.equals(null))) {

			Toast.makeText(FeedbackActivity.this, "Feedback sent!", Toast.LENGTH_SHORT).show();
			trace(Source.FORM, userInput);

			finish();
		} else {
			Toast.makeText(FeedbackActivity.this, "Please enter feedback", Toast.LENGTH_SHORT).show();
		}
	}
	

	// Helper Classes
	private enum Source {
		/**
		 * The label given here is what toString returns and what trace sends as the channel value;
		 * the shown handlers pass only FORM.
		 */
		EMAIL("Email"),
		FORM("Form");
		
		private final String action;
		
		Source(String action) {
			this.action = action;
		}
		
		@Override
		public String toString() {
			return action;
		}
	}
	
	
	// Private Helpers
	private void trace(@NonNull Source source, @Nullable String message) {
		// Guava's ImmutableMap rejects null values, which is why msg is added only after the null
		// check.
		ImmutableMap.Builder<String, String> builder = ImmutableMap.builder();
		builder.put("channel", source.toString());
		if (message != null) {
			builder.put("msg", message);
		}
		
		LibroAnalytics.getInstance().traceEvent("feedbackSent", builder.build());
	}
}
