/*
 * Shows a screen with two text views that act as buttons: one opens QueryActivity and the other
 * opens SafeActivity. The activity is the click listener for both views and tells them apart by
 * view id.
 */
package com.prilalia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.prilalia.zhiyutongxun.R;

public class MoreActivity extends Activity implements OnClickListener {
	private TextView square_query;
	private TextView square_system;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_square);
		square_query = findViewById(R.id.square_query);
		square_system = findViewById(R.id.square_system);
		square_query.setOnClickListener(this);
		square_system.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// An id that matches neither case falls through the switch, so any other view wired to
		// this listener does nothing.
		switch (v.getId()) {
		case R.id.square_query:
			startActivity(new Intent(this, QueryActivity.class));
			break;
		case R.id.square_system:
			startActivity(new Intent(this, SafeActivity.class));
			break;
		}
	}
}
