/*
 * Hosts the app's four-tab main screen. onCreate sets the host layout, registers the activity with
 * the shared ActivityManager, and adds one tab per screen (dial, contacts, charge, more), each
 * from the same indicator layout. It then looks up the dial-pad views inside the tab content.
 * Tapping the first tab while it is selected toggles DialActivity's static keypad panel; tapping
 * it from another tab switches back to it. Static helpers let other screens show or hide the tab
 * bar or jump to the second tab, so onCreate must run before they are called. Back presses go
 * through a two-press exit guard kept in a static flag that a timer resets.
 */
package com.prilalia;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.Toast;

import com.prilalia.utils.ActivityManager;
import com.prilalia.yinpin.LandedDate;
import com.prilalia.zhiyutongxun.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.Timer;
import java.util.TimerTask;

public class MainTabActivity extends TabActivity implements OnClickListener {

	/**
	 * Static so other activities can reach it through showTabBar and hideTabBar; it is null until
	 * find() runs.
	 */
	private static FrameLayout tabBar;
	public static final String B_ACTION_NEW_OUTGOING_CALL = "android.intent.action.NEW_OUTGOING_CALL";
	private static TabHost mTabHost;
	private ImageView contactbtn, rbtn;
	private EditText mEditText;
	private Button callbtn;
	private int i = 1;
	private LayoutInflater mLayoutInflater;
	private ImageView btn1, btn2, btn3, btn4, num0, num1, num2, num3, num4,
			num5, num6, num7, num8, num9, numX, delete;
	public static final String TAG = "MyBroadcastReceiver";

	/**
	 * Starts true, so the first tap on the already selected dial tab hides the keypad.
	 */
	private Boolean keyboardVisible = true;// 键盘的显示和隐藏监听

	private View dial;

	private String passWord;
	private String phone;

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PushAgent.getInstance(this).onAppStart();

		setContentView(R.layout.activity_main_host);

		ActivityManager.getInstance().addActivity(this);

		getTabHost();

		find();

		initView();

		// Needs mTabHost from find(); initKeyboard searches this content frame for the dial-pad
		// views.
		dial = mTabHost.getTabContentView();

		initKeyboard();


		// Must come after initView has added the tabs, because getChildTabViewAt(0) only returns a
		// view once that tab exists.
		mTabHost.getTabWidget().getChildTabViewAt(0)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mTabHost.getCurrentTab() == 0) {
							// ll_keyborad is a static field of DialActivity. If setVisibility
							// throws, the exception is swallowed and the assignment after it is
							// skipped, so keyboardVisible keeps its old value.
							try {
								if (keyboardVisible == true) {
									DialActivity.ll_keyborad
											.setVisibility(View.GONE);
									keyboardVisible = false;
								} else {
									DialActivity.ll_keyborad
											.setVisibility(View.VISIBLE);
									keyboardVisible = true;
								}
							} catch (Exception e) {
							}

						} else {
							mTabHost.setCurrentTab(0);
						}
					}
				});

		mTabHost.setOnTabChangedListener(new OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				System.out.println("tabId----->" + tabId);
			}
		});


	}

	public static void showTabBar() {
		tabBar.setVisibility(View.VISIBLE);
	}

	public static void hideTabBar() {
		tabBar.setVisibility(View.GONE);
	}

	/**
	 * Index 1 is the contacts tab, given the order in which initView adds the tabs.
	 */
	public static void setCurrent() {
		mTabHost.setCurrentTab(1);
	}

	private void find() {
		mTabHost = this.findViewById(android.R.id.tabhost);
		mLayoutInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		tabBar = this.findViewById(R.id.host_f);

	}

	private void initView() {

		// The order of these calls fixes the tab indexes that the rest of the class relies on.
		// Each tab's tag is its index as text, "0" to "3".
		setIndicator(0, new Intent(this, DialActivity.class),
				R.drawable.main_tab_dial_btn);
		setIndicator(1, new Intent(this, ContactsActivity.class),
				R.drawable.main_tab_contact_btn);
		setIndicator(2, new Intent(this, ChargeDoActivity.class),
				R.drawable.main_tab_charge_btn);
		setIndicator(3, new Intent(this, MoreActivity.class),
				R.drawable.main_tab_more_btn);
	}

	/**
	 * Inflates the shared tab item, sets its icon, attaches the listener only when it is non-null,
	 * then adds a tab that launches the intent. Any exception is swallowed, so a failed tab is
	 * simply left out and the tabs added after it shift down one index.
	 */
	private void setIndicator(int tabId, Intent intent, int image_id,
			OnClickListener onClickListener) throws Exception {
		try {
			View tabItem = mLayoutInflater.inflate(R.layout.item_tab_layout,
					null);

			ImageView img = tabItem.findViewById(R.id.tab_item_img);
			img.setImageResource(image_id);

			String str = String.valueOf(tabId);

			if (onClickListener != null) {
				tabItem.setOnClickListener(onClickListener);
			}

			TabSpec localTabSpec = mTabHost.newTabSpec(str)
					.setIndicator(tabItem).setContent(intent);
			mTabHost.addTab(localTabSpec);

		} catch (Exception e) {
		}
	}

	private void setIndicator(int tabId, Intent intent, int image_id) {
		try {
			setIndicator(tabId, intent, image_id, null);
		} catch (Exception e) {
		}
	}


	/**
	 * 得到用户名 密码
	 * 
	 * @return
	 */
	private boolean isLoggedIn() {
		LandedDate date = new LandedDate(this);
		passWord = date.getCardPassword();
		phone = date.getPhone();
		// Counts as logged in only when both stored values are non-null; empty strings still pass
		// this check.
		return (passWord != null && phone != null);
	}

	/**
	 * 是否连接网络
	 * 
	 * @return
	 */
	private boolean networkStatusOK() {
		boolean netStatus = false;
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) this
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivityManager != null) {
				NetworkInfo info = connectivityManager.getActiveNetworkInfo();
				// Reports a connection only when active network info exists, says it is connected,
				// and has state CONNECTED. A missing service or any exception leaves the result
				// false.
				if (info != null && info.isConnected()) {
					if (info.getState() == NetworkInfo.State.CONNECTED) {
						netStatus = true;
					}
				}
			}
		} catch (Exception e) {
		}
		return netStatus;
	}

	/**
	 * Looks the dial-pad views up in the tab content frame; findViewById gives null for any id
	 * that frame does not contain.
	 */
	private void initKeyboard() {
		num1 = dial.findViewById(R.id.buttonId_num1_main);

		num2 = dial.findViewById(R.id.buttonId_num2_main);

		num3 = dial.findViewById(R.id.buttonId_num3_main);

		num4 = dial.findViewById(R.id.buttonId_num4_main);

		num5 = dial.findViewById(R.id.buttonId_num5_main);

		num6 = dial.findViewById(R.id.buttonId_num6_main);

		num7 = dial.findViewById(R.id.buttonId_num7_main);

		num8 = dial.findViewById(R.id.buttonId_num8_main);

		num9 = dial.findViewById(R.id.buttonId_num9_main);

		num0 = dial.findViewById(R.id.buttonId_num0_main);

		numX = dial.findViewById(R.id.buttonId_numX_main);

		delete = dial.findViewById(R.id.imageButtonId_delete_main);

	}

	public interface OnDailTabClickListener {
		void onDailTabClick();
	}

	/**
	 * Holds a single static listener, and each call to the setter replaces the previous one.
	 */
	private static OnDailTabClickListener mOnDailTabClickListener;

	public static void setOnDailTabClickListener(
			OnDailTabClickListener onDailTabClickListener) {
		mOnDailTabClickListener = onDailTabClickListener;
	}

	@Override
	public void onClick(View v) {
		// 获取输入框的内容
		new StringBuffer(mEditText.getText().toString());
		v.getId();
	}

	/**
	 * Volatile because the Timer thread resets it while the UI thread reads it.
	 */
	private static volatile Boolean isExit = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click();
		}
		// Returns false for every key and never calls the superclass handler.
		return false;
	}

	/**
	 * The first Back press sets the flag, shows a toast and schedules a reset after 2000 ms.
	 * Another press inside that window finishes the activity and ends the process. For example,
	 * presses 1.5 s apart exit, while presses 2.5 s apart only show the toast again.
	 */
	private void exitBy2Click() {
		Timer tExit = null;
		if (isExit == false) {
			isExit = true;
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
				}
			}, 2000);
		} else {
			finish();
			System.exit(0);
		}
	}

}
