/*
 * Opens the page and title given by the starting intent's "pathweb" and "title" extras, with
 * JavaScript on and a MyWebChromeClient attached. The back button finishes the screen. AccountTest
 * shows the FAQ link on the charge screen reaching it this way.
 */
package com.prilalia;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.prilalia.utils.MyWebChromeClient;
import com.prilalia.zhiyutongxun.R;

public class WebsiteActivity extends Activity {
	private WebView web;
	private TextView tvtitle;
	private Button back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_website_layout);
		String pathweb = getIntent().getStringExtra("pathweb");
		tvtitle = findViewById(R.id.tvtitle);
		tvtitle.setText(getIntent().getStringExtra("title"));
		web = findViewById(R.id.web);
		web.setWebChromeClient(new MyWebChromeClient(this));
		// The chrome client and the WebViewClient are set separately. The WebViewClient keeps
		// links that the page follows inside this view.
		web.setWebViewClient(new WebViewClient());
		web.getSettings().setJavaScriptEnabled(true);
		web.loadUrl(pathweb);
		back = findViewById(R.id.back_btn_website);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
