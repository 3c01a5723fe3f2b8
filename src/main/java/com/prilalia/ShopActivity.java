/*
 * Shows one fixed web page inside the screen and closes itself when the back button is tapped.
 */
package com.prilalia;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.prilalia.zhiyutongxun.R;

public class ShopActivity extends Activity {
	private WebView shop_web;
	private Button back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_layout);
		shop_web = findViewById(R.id.shop_web);
		// A plain WebViewClient keeps followed links loading in this WebView instead of passing
		// them to another app. JavaScript is left at its default setting, which is off.
		shop_web.setWebViewClient(new WebViewClient());
		shop_web.loadUrl("http://faq.example/index-tutorial.html");
		back = findViewById(R.id.back_btn_shop);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
