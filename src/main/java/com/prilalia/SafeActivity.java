/*
 * Displays the device model, the Android version and a list of app entries from AppInfoProvider,
 * shown through AppManagerAdapter. The title button copies the two device lines and every app name
 * to the clipboard, and the back image finishes the screen.
 */
package com.prilalia;

import android.app.Activity;
import android.content.ClipboardManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prilalia.adapter.AppManagerAdapter;
import com.prilalia.model.AppInfo;
import com.prilalia.utils.AppInfoProvider;
import com.prilalia.zhiyutongxun.R;

import java.util.List;

public class SafeActivity extends Activity implements OnClickListener {
	private List<AppInfo> appInfos;
	private AppManagerAdapter adapter;
	private TextView base_title_btn;
	private ListView lv_app_manager;
	private ImageView back;
	private TextView 设备型号;
	private TextView 安卓版本;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_safe);
		lv_app_manager = findViewById(R.id.lv_app_manager);
		back = findViewById(R.id.setting_back);
		设备型号 = findViewById(R.id.android_x);
		安卓版本 = findViewById(R.id.android_v);
		base_title_btn = findViewById(R.id.base_title_btn);
		设备型号.setText("设备型号:  "+Build.MODEL);
		安卓版本.setText("Android 版本:  "+Build.VERSION.RELEASE);
		base_title_btn.setOnClickListener(this);
		back.setOnClickListener(this);
		// Loaded once here. The copy action iterates this same list object that is handed to the
		// adapter.
		appInfos = AppInfoProvider.getAppInfos(SafeActivity.this);
		adapter = new AppManagerAdapter(appInfos, this);
		lv_app_manager.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_back:
			finish();
			break;
		case R.id.base_title_btn:
			StringBuilder sb = new StringBuilder();
			// Reads the labels' current text, so the copied lines carry the same prefixes set
			// above.
			sb.append(设备型号.getText().toString()+"\n"+安卓版本.getText().toString()+"\n");
			// Each name is followed by a tab, the last one included, so apps a, b and c append
			// "a\tb\tc\t".
			for (int i = 0; i < appInfos.size(); i++) {
				sb.append(appInfos.get(i).getName() + "\t");
			}
			ClipboardManager cbm = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
			// the builder already starts with the model and version lines
			cbm.setText(sb.toString());
			Toast.makeText(this, "复制成功", Toast.LENGTH_SHORT).show();
			break;
		}
	}
}
