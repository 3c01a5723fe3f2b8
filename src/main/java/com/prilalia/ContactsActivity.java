/*
 * Shows the contacts view. It inflates the contact layout into the contact_relatives container,
 * makes the container visible and hands the inflated view to a new Contact object. It registers
 * itself with ActivityManager and has the same two-press back-key exit as the other screens, using
 * a static flag that a two-second timer clears.
 */
package com.prilalia;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prilalia.fragment.Contact;
import com.prilalia.utils.ActivityManager;
import com.prilalia.zhiyutongxun.R;
import com.umeng.message.PushAgent;

import java.util.Timer;
import java.util.TimerTask;

public class ContactsActivity extends BaseActivity {

	private LinearLayout contact1;
	private LinearLayout contact2;
	private View mView;
	private RelativeLayout contact_relative;


	@Override
	int getLayoutId() {
		return 0;
	}

	@Override
	void initTitle(RelativeLayout rl, TextView titleLeft, TextView titleMid,
				   TextView titleRight) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		setContentView(R.layout.contacts);
		ActivityManager.getInstance().addActivity(this);

		mView = LayoutInflater.from(this).inflate(R.layout.contact, null);
		contact_relative = findViewById(R.id.contact_relatives);
		// Removing existing children first leaves the inflated view as the container's only child,
		// filling it in both directions.
		contact_relative.removeAllViews();
		contact_relative.setVisibility(View.VISIBLE);
		contact_relative.addView(mView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// The instance is not kept in a field; it only receives the inflated view when
		// constructed.
		new Contact(mView);

	}


	/**
	 * 使用后退键退出程序
	 */
	private static volatile Boolean isExit = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click(); // 调用双击退出函数
		}
		return false;
	}

	/**
	 * 双击退出函数
	 */
	private void exitBy2Click() {
		Timer tExit = null;
		// A first press sets the flag and starts a Timer that clears it after 2000 ms; a second
		// press within that window closes all activities registered with ActivityManager and ends
		// the process.
		if (isExit == false) {
			isExit = true; // 准备退出
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务
		} else {
			ActivityManager.getInstance().exit();
			System.exit(0); // 真正退出程序
		}
	}

}
