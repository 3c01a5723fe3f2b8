/*
 * Drives a dial-pad screen. On creation it checks for a stored card number and password; without
 * them it opens LoginActivity and finishes, and with them it posts for announcements, whose reply
 * triggers a version check at most once per stored day string. The custom keypad edits a text
 * field that has the system keyboard turned off. Each text change filters the call-log rows in
 * list, plus the numbers in Contact.allmap, into filteredList and rebinds DialAdapter. The call
 * log is loaded through MyAsyncQueryHandler and collapsed to one row per number with a repeat
 * count. Tapping a row copies its fields into phoneNumber, callLogId, callCount and name, which
 * the popup's SMS, delete and save-contact actions then read.
 */
package com.prilalia;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CallLog;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.prilalia.MainTabActivity.OnDailTabClickListener;
import com.prilalia.adapter.DialAdapter;
import com.prilalia.fragment.Contact;
import com.prilalia.model.MoreBean;
import com.prilalia.utils.ActivityManager;
import com.prilalia.yinpin.LandedDate;
import com.prilalia.zhiyutongxun.R;
import com.google.gson.Gson;
import com.umeng.message.PushAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Acts as the single click handler for every keypad button, and as the dial-tab callback
 * registered with MainTabActivity.
 */
public class DialActivity extends BaseActivity implements OnDailTabClickListener, OnClickListener{
	
	private ListView mListView;
	private AsyncQueryHandler asyncQuery;
	private View mFlipperLayout;
	private EditText mEditText;//显示手机号的EditText
	public static LinearLayout ll_keyborad;//键盘的整体布局
    private LinearLayout ll_keyborad1;
    private RelativeLayout keyboardId0_main;
    /**
     * Tracks whether the toggle button last showed or hid ll_keyborad; onClick flips it on each
     * toggle press.
     */
    private Boolean keyboardVisible = true;
	String[] parsedFields;
	private ImageView keypadToggle;
	/**
	 * phoneNumber, callLogId, callCount and name are filled from the tapped row in onItemClick.
	 * The popup actions read them, so they always refer to the most recently tapped row.
	 */
	private String phoneNumber;
	private int callLogId;
	private int callCount;
	private String name;
	private String passWord;
	private String cardno;
	/**
	 * Day string loaded from LandedDate by isLoggedIn; postDataToNet compares it with today() to
	 * decide whether to check for an update.
	 */
	private String time;
	private int id;
	/**
	 * Collapsed call-log rows, each keyed number, cachedName, id, type, date and count. It is
	 * replaced only when an async query returns at least one row.
	 */
	private List<Map<String, Object>> list=new ArrayList<Map<String,Object>>();
	private DialAdapter adapter;
	private View mFunction_Dial;
	private String slogan;
	/**
	 * Recreated on every row tap; the popup's action handlers dismiss it after running.
	 */
	private PopupWindow popupWindow;
//以下是自动更新
	private String newVersion;
	String urls;
	private Editor edit;
	
	@SuppressLint("WorldReadableFiles")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Sent as the userid parameter of the clientinfo request in postDataToNet.
		OEMID = getResources().getString(R.string.oem);
		
		// When not logged in, the activity finishes but the rest of onCreate still runs, so the
		// views below are still set up.
		if(!isLoggedIn()){
			Intent intent=new Intent(DialActivity.this, LoginActivity.class);
		    startActivity(intent);
		    this.finish();
			}else{
				postDataToNet();  
				System.out.println("监控到了");
				}
		PushAgent.getInstance(this).onAppStart();
		mFunction_Dial = findViewById(R.id.linearId_function_dial);
		MainTabActivity.setOnDailTabClickListener(this);
		// The "bosideng" preferences also hold the "time", "newId" and "xiaomi" keys used
		// elsewhere in this class.
		SharedPreferences sharedPreferences = getSharedPreferences("bosideng", MODE_PRIVATE); 
		edit = sharedPreferences.edit();
		userId = sharedPreferences.getString("userId", null);
		// A stored "ZC" value is reset to "z" on every launch; any other value is left as it is.
		zc=sharedPreferences.getString("ZC", "z");
		if(zc.equals("ZC")){
			edit.putString("ZC","z");
			edit.commit();
		}
		mFunction_Dial = findViewById(R.id.linearId_function_dial);
		ActivityManager.getInstance().addActivity(this);
		MainTabActivity.setOnDailTabClickListener(this);
		// initKeyboard must run before initListView, because the scroll listener and item-click
		// handler use linearLayoutId and mEditText, which initKeyboard assigns.
		initKeyboard();//初始化数字键盘的点击事件
		try {
			initListView();
		} catch (Exception e) {
		}
		// Setting empty text fires afterTextChanged, which shows the tab bar, collapses the
		// dial-state views and binds the current list.
		mEditText.setText("");
		
		System.out.println(Build.BRAND);
		System.out.println(""+keyboardVisible);
		if(isLoggedIn()){
			// The flag defaults to true and is cleared after the first display, so the tutorial
			// prompt appears at most once on devices whose brand is exactly "Xiaomi".
			Boolean a = sharedPreferences.getBoolean("xiaomi", true);
			if (a && Build.BRAND.equals("Xiaomi")) {
				showTutorialDialog();
				edit.putBoolean("xiaomi", false);
				edit.commit();
			}
		}
	}
	@Override
	int getLayoutId() {
		return R.layout.activity_dial;
	}
	@Override
	void initTitle(RelativeLayout rl, TextView titleLeft, TextView titleMid,
			TextView titleRight) {
		rl.setVisibility(android.view.View.GONE);
        titleMid.setText("通话记录");
	}
	/**
	 * Prompts the user about unknown-number blocking. The positive button opens ShopActivity and
	 * the negative button only closes the dialog.
	 */
	protected void showTutorialDialog() {
		AlertDialog dialog;
		try {
			 dialog = new AlertDialog.Builder(DialActivity.this)
	          .setTitle("友情提示")
	          .setMessage("建议您取消未知号码拦截，以便正常使用本应用拨打电话!\n点击确定查看操作教程")
	          .setPositiveButton("确定", new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface arg0, int arg1) {
	            	Intent intent3 = new Intent(DialActivity.this,
							ShopActivity.class);
					startActivity(intent3);
	            }
	          })
	          .setNegativeButton("取消", new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface arg0, int arg1) {
	            	return;
	            }
	          }).create();
	    dialog.show();
		} catch (Exception e) {
			 // If building or showing the dialog with this activity fails, the same dialog is
			 // rebuilt on the parent activity, which is the host when this screen runs inside a
			 // tab container.
			 dialog = new AlertDialog.Builder(getParent())
	          .setTitle("友情提示")
	          .setMessage("建议您取消未知号码拦截，以便正常使用本应用拨打电话!\n点击确定查看操作教程")
	          .setPositiveButton("确定", new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface arg0, int arg1) {
	            	Intent intent3 = new Intent(DialActivity.this,
							ShopActivity.class);
					startActivity(intent3);
	            }
	          })
	          .setNegativeButton("取消", new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface arg0, int arg1) {
	            	return;
	            }
	          }).create();
	    dialog.show();
		}
	  
	}
	/**
	 * Looks up the keypad views and routes all button clicks to onClick. Long press on delete
	 * clears the field, and a text watcher updates the layout and list filtering.
	 */
	private void initKeyboard() {
		mEditText = findViewById(R.id.editTextId_main);
		/**屏蔽系统键盘*/
		mEditText.setInputType(InputType.TYPE_NULL);
		keypadToggle=findViewById(R.id.radioId_bohao3_y_main);
		Button callButton=findViewById(R.id.buttonId_hujiao3_main);
		ImageView contactsButton=findViewById(R.id.buttonId_contact3_main);
		ImageView btn1=findViewById(R.id.buttonId_num1_main);
		ImageView btn2=findViewById(R.id.buttonId_num2_main);
		ImageView btn3=findViewById(R.id.buttonId_num3_main);
		ImageView btn4=findViewById(R.id.buttonId_num4_main);
		ImageView btn5=findViewById(R.id.buttonId_num5_main);
		ImageView btn6=findViewById(R.id.buttonId_num6_main);
		ImageView btn7=findViewById(R.id.buttonId_num7_main);
		ImageView btn8=findViewById(R.id.buttonId_num8_main);
		ImageView btn9=findViewById(R.id.buttonId_num9_main);
		ImageView btn0=findViewById(R.id.buttonId_num0_main);
		ImageView btnX=findViewById(R.id.buttonId_numX_main);
		ImageView delete=findViewById(R.id.imageButtonId_delete_main);
		// The static field lets other classes show or hide the whole keypad.
		ll_keyborad = findViewById(R.id.keyboardId_main);//键盘的整体布局
		ll_keyborad1 = findViewById(R.id.keyboardId1_main);
		keyboardId0_main=findViewById(R.id.keyboardId0_main);
		linearLayoutId=findViewById(R.id.linearLayoutId3_main);
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		btn4.setOnClickListener(this);
		btn5.setOnClickListener(this);
		btn6.setOnClickListener(this);
		btn7.setOnClickListener(this);
		btn8.setOnClickListener(this);
		btn9.setOnClickListener(this);
		btn0.setOnClickListener(this);
		btnX.setOnClickListener(this);
		delete.setOnClickListener(this);
		keypadToggle.setOnClickListener(this);
		callButton.setOnClickListener(this);
		contactsButton.setOnClickListener(this);
		
		//长按删除全部号码
		delete.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Clears the whole number in one step. The text watcher then restores the idle
				// layout and the unfiltered list.
				mEditText.setText("");
				return false;
			}
		});
		
		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// Runs after every edit, including the programmatic setText calls from onClick.
				// The list is therefore refiltered on each key press.
				String temp=mEditText.getText().toString();
				// Rebuilt on every change. It marks call-log numbers that already matched, so
				// contact matches for the same number are not added twice.
				historyNumbers= new HashMap<String,String>();
				// Non-empty text hides the tab bar and shows the dial-state views (linearLayoutId,
				// ll_keyborad1). Empty text reverses this and shows keyboardId0_main.
				if(temp.length()!=0){
					MainTabActivity.hideTabBar();
					linearLayoutId.setVisibility(View.VISIBLE);
					ll_keyborad1.setVisibility(View.VISIBLE);
					keyboardId0_main.setVisibility(View.GONE);
				}else {
					MainTabActivity.showTabBar();
					linearLayoutId.setVisibility(View.GONE);
					ll_keyborad1.setVisibility(View.GONE);
					keyboardId0_main.setVisibility(View.VISIBLE);
				}
				if(temp!=null&&temp.length()!=0){
					filteredList=new ArrayList<Map<String,Object>>();/**搜索匹配过滤*/
					// Plain substring match anywhere in the number. For example, typed "38"
					// matches "13800001111".
					for (int i = 0; i < list.size(); i++) {
						Map<String, Object> maps = list.get(i);
						String key=maps.get("number").toString();
						if (key.length() != 0 && key.contains(temp)) {
							filteredList.add(maps);
							historyNumbers.put(key, "1");
						}
					}
					try {
						// Contact numbers from Contact.allmap are appended as synthetic rows with
						// id 0, count 0 and type 4. A tap on one of them therefore takes the
						// single-row delete branch with id 0.
						for (Entry<String, String> entry :Contact. allmap.entrySet() ) {
							if (entry.getKey().contains(temp)) {
								Map<String, Object> mapse= new HashMap<String, Object>();
								mapse.put("number",entry.getKey());
								mapse.put("cachedName", entry.getValue());
								mapse.put("id", 0);
								mapse.put("count", 0);
								mapse.put("type", 4);
								mapse.put("date", "");
								try {
									// For a number not matched from the call log, get returns null
									// and equals throws; the catch then adds the row. Numbers
									// already marked "1" are skipped, so each number is listed
									// once.
									String pp = historyNumbers.get(entry.getKey().toString());
									if (!pp.equals("1")) {
										filteredList.add(mapse);
									}
									System.out.println(">>>>>>>>>"
											+ entry.getKey().toString());
								} catch (Exception e) {
									filteredList.add(mapse);
								}
								System.out.println("key= " + entry.getKey()
										+ " and value= " + entry.getValue());
							}
						}

					} catch (Exception e) {
					}
					if(filteredList.size()>0){
						SetAdapters(filteredList);/**设置适配器*/
					}else {
						SetAdapters(filteredList);
					}
				}else{
					// Empty text shows the full collapsed call log again.
					SetAdapters(list);
				}
			}
		});
	}
	
	
	@SuppressLint("ClickableViewAccessibility")
	private void initListView() throws Exception{
		// Binds the list view. It deletes call-log rows with unusable numbers, starts the async
		// call-log load and sets up the per-row action popup.
		mListView = findViewById(R.id.listViewId_main);
		mListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					System.out.println("停止...");
					break;
				// A finger drag on the list hides the keypad and dial-state views and brings the
				// tab bar back. keyboardVisible is not changed here.
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL://正在滚动
					System.out.println("正在滑动...");
					ll_keyborad.setVisibility(android.view.View.GONE);//键盘
					MainTabActivity.showTabBar();
					linearLayoutId.setVisibility(View.GONE);
					break;
				case OnScrollListener.SCROLL_STATE_FLING:
					System.out.println("开始滚动...");
					break;
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		}); 
//		删除号码无效的通话记录
		String[] projection = { CallLog.Calls.DATE, CallLog.Calls.NUMBER,CallLog.Calls.TYPE, CallLog.Calls.CACHED_NAME, CallLog.Calls._ID };
		// Call-log rows whose number is "-1", "-2", empty or null are deleted one by one by _id
		// before the list is loaded.
		Cursor cursor = getContentResolver().query(CallLog.Calls.CONTENT_URI,
				projection, null, null, null);
		if (cursor != null) {
			ContentResolver resolver = getContentResolver();
			while (cursor.moveToNext()) {
				String nu = cursor.getString(cursor.getColumnIndex("number"));
				int rowid = cursor.getInt(cursor.getColumnIndex("_id"));
				if( "-1".equals(nu) || "-2".equals(nu)
						|| "".equals(nu) || nu==null){
					resolver.delete(CallLog.Calls.CONTENT_URI, "_id=?", new String[] {rowid + "" });
				}
			}
			cursor.close();
			try {
				// The async load starts only when the synchronous query above returned a cursor.
				asyncQuery = new MyAsyncQueryHandler(this.getContentResolver());
				if (asyncQuery != null) {
					queryCallLog();
				}
			} catch (Exception e) {
			}
			
		}
		mListView.setOnItemClickListener(new OnItemClickListener() {
		// A tap builds a popup with three actions and shows it. It then copies the tapped row's
		// fields, which the action handlers read later when clicked.
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// 弹出框的父布局
			View contentView = View.inflate(DialActivity.this, R.layout.activity_contacts, null);
			// 发送短信
			LinearLayout ll_popup_uninstall = contentView.findViewById(R.id.ll_contacts_f);
			// 删除
			LinearLayout ll_popup_start = contentView.findViewById(R.id.ll_contacts_d);
			// 保存联系人
			LinearLayout ll_popup_share = contentView.findViewById(R.id.ll_contacts_b);
			ll_popup_uninstall.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Intent intent = new Intent(Intent.ACTION_SENDTO,Uri.parse("smsto:"+phoneNumber));
						intent.putExtra("sms_body","下载"+ getResources().getString(R.string.app_name)+ "客户端:"+getResources().getString(R.string.download));
						startActivity(intent);
						popupWindow.dismiss();
					} catch (Exception e) {
					}
				}
			});
//		删除
			ll_popup_start.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// A collapsed row with count above 1 stands for several log entries, so
						// all rows with that number are deleted; otherwise only the row with the
						// stored id is deleted.
						if(callCount>1){
							ContentResolver  resolver = getContentResolver();
							resolver.delete(CallLog.Calls.CONTENT_URI, "number=?" , new String[] { phoneNumber });
							System.out.println(phoneNumber);
						}else{
							 ContentResolver  resolver = getContentResolver(); 
							 resolver.delete(CallLog.Calls.CONTENT_URI, "_id="+callLogId , null); 
						 }
						// Instead of refreshing in place, the tab activity is started again and
						// this one finishes, so the list reloads from the call log.
						Intent intentt = new Intent(DialActivity.this, MainTabActivity.class);
						startActivity(intentt);
						finish();
						popupWindow.dismiss();
					} catch (Exception e) {
					}
				}
			});
//保存联系人
			ll_popup_share.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
						 try {
							 // "未命名" is the placeholder that onQueryComplete puts in for rows with
							 // no cached name. Only such rows open the add-contact screen; named
							 // rows get a toast.
							 if(name.equals("未命名")){
								 addContact();
							 }else{
								 Toast.makeText(getApplicationContext(), "联系人已存在", Toast.LENGTH_SHORT).show();
							 }
							 popupWindow.dismiss();
						} catch (Exception e) {
						}
				}
			});
			// The final true makes the popup focusable, so it takes input until it is dismissed.
			popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			popupWindow.setBackgroundDrawable(new ColorDrawable(android.R.color.transparent));
			// 获取某个控件在手机屏幕中的坐标
			int[] location = new int[2];
			arg1.getLocationInWindow(location);
			// Anchored at the tapped row's window position and shifted 120 pixels down.
			popupWindow.showAtLocation(arg1, Gravity.LEFT + Gravity.TOP,location[0], location[1] + 120);
			try {
				// The adapter shows list when the field is empty and filteredList otherwise, so
				// the position is resolved against the same list that is on screen.
				if(TextUtils.isEmpty(mEditText.getText())){
				callLogId = (Integer) list.get(arg2).get("id");
				phoneNumber =  (String) list.get(arg2).get("number");
				callCount=(Integer) list.get(arg2).get("count");
				name=(String) list.get(arg2).get("cachedName");
				}else{
				callLogId = (Integer) filteredList.get(arg2).get("id");
				phoneNumber =  (String) filteredList.get(arg2).get("number");
				callCount=(Integer) filteredList.get(arg2).get("count");
				name=(String) filteredList.get(arg2).get("cachedName");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	});
	}
	
	/**
	 * Requests all call-log rows newest first. The result arrives in
	 * MyAsyncQueryHandler.onQueryComplete, and token 0 and a null cookie are not used there.
	 */
	private void queryCallLog() {
		// 异步查询类CallLog主要联系人相关信息
		Uri uri = CallLog.Calls.CONTENT_URI;
		String[] projection = { CallLog.Calls.DATE, CallLog.Calls.NUMBER,CallLog.Calls.TYPE, CallLog.Calls.CACHED_NAME, CallLog.Calls._ID };
		if (asyncQuery != null) {
			asyncQuery.startQuery(0, null, uri, projection, null, null,"date DESC");
		}
	}
	
	/**
	 * Returns true only when there is an active network that reports both isConnected and state
	 * CONNECTED. Any exception yields false.
	 */
	private boolean networkStatusOK() {
		boolean netStatus = false;
		try {
			ConnectivityManager connectManager = (ConnectivityManager) DialActivity.this
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (null != connectManager) {
				NetworkInfo activeNetworkInfo = connectManager
						.getActiveNetworkInfo();
				if (activeNetworkInfo != null) {
					if (activeNetworkInfo.isConnected()) {
						if (activeNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
							netStatus = true;
						}
					}
				}
			}
		} catch (Exception e) {
		}
		return netStatus;
	}
	
	
	 /**
	  * Loads the card credentials, day string and id from LandedDate into fields as a side effect.
	  * Only a null password or card number counts as logged out.
	  */
	 private boolean isLoggedIn() {
			LandedDate landedDate = new LandedDate(DialActivity.this);
			passWord = landedDate.getCardPassword();
			cardno = landedDate.getCardNo();
		    time=landedDate.gettime();
		    id=landedDate.getid();
			// 卡号和密码都不为空时为true，否则为false
			boolean change = true;
			if (passWord == null || cardno == null ) {
				change = false;
			}
			return change;
		}
	 
	 
	@Override
	public void onDailTabClick() {
	}
	@Override
	public void onClick(View view) {
		// Starts from the current text, applies the pressed key and writes the result back at the
		// end. A key that does not edit the number rewrites the same text.
		StringBuffer numBuffer=new StringBuffer(mEditText.getText().toString());
		switch(view.getId()){
		case R.id.buttonId_num1_main:numBuffer.append("1");break;
		case R.id.buttonId_num2_main:numBuffer.append("2");break;
		case R.id.buttonId_num3_main:numBuffer.append("3");break;
		case R.id.buttonId_num4_main:numBuffer.append("4");break;
		case R.id.buttonId_num5_main:numBuffer.append("5");break;
		case R.id.buttonId_num6_main:numBuffer.append("6");break;
		case R.id.buttonId_num7_main:numBuffer.append("7");break;
		case R.id.buttonId_num8_main:numBuffer.append("8");break;
		case R.id.buttonId_num9_main:numBuffer.append("9");break;
		case R.id.buttonId_numX_main:numBuffer.append("*");break;
		case R.id.buttonId_num0_main:numBuffer.append("0");break;
		// Removes the last character only when there is one; on empty text the delete key does
		// nothing.
		case R.id.imageButtonId_delete_main:if(mEditText.getText().length()!=0){numBuffer.deleteCharAt(numBuffer.length()-1);}break;
		case R.id.radioId_bohao3_y_main:
			// Toggles ll_keyborad visibility and keeps keyboardVisible in step with it.
			if(keyboardVisible){
				ll_keyborad.setVisibility(View.GONE);
				keyboardVisible = false;
			}else{
				ll_keyborad.setVisibility(android.view.View.VISIBLE);
				keyboardVisible = true;
			}
			break;
		case R.id.buttonId_hujiao3_main:
			//是否有网络
			if (networkStatusOK()) {
				String callNumber=mEditText.getText().toString();
				// Numbers need at least 3 characters: "110" is dialled, while "12" gets the
				// invalid-number toast.
				if (callNumber.length()>2) {
					// Relaunching this activity sends a logged-out user through the login redirect
					// in onCreate.
					if (!isLoggedIn()) {
						Intent intenta = new Intent(DialActivity.this, DialActivity.class);
						startActivity(intenta);
					}
					else{	Intent intentb = new Intent(DialActivity.this, CallPhoneActivity.class);
					intentb.putExtra("CALLNAME","");
					intentb.putExtra("CALLNUMBER", mEditText.getText().toString());
					startActivity(intentb);
				}
				}else{
					Toast.makeText(getApplicationContext(),"请输入正确号码", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getApplicationContext(), "无网络,无法拨号,请检查您的网络", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.buttonId_contact3_main:
			// Clears the number and switches the tab host to its current-page target.
			numBuffer.delete(0, numBuffer.length());
			MainTabActivity.setCurrent();
			break;
		}
		// The text is written back and the cursor moved to the end, so the next digit is appended.
		if(numBuffer.toString()!=null){
			mEditText.setText(numBuffer.toString());
			mEditText.setSelection(numBuffer.length());		
		}
	}

	/**异步操作*/
	 private class MyAsyncQueryHandler extends AsyncQueryHandler {
			public MyAsyncQueryHandler(ContentResolver cr) {
				super(cr);
			}
			/**
			 * Runs on the main thread when the query finishes. It purges invalid numbers again,
			 * collapses rows per number and binds the result.
			 */
			@SuppressLint("SimpleDateFormat")
			@Override
			protected void onQueryComplete(int token, Object cookie, Cursor cursor){
				try {
				super.onQueryComplete(token, cookie, cursor);
				String[] projection = { CallLog.Calls.DATE, CallLog.Calls.NUMBER,CallLog.Calls.TYPE, CallLog.Calls.CACHED_NAME, CallLog.Calls._ID };
				// The same deletion pass as in initListView, repeated here before the list is
				// built.
				Cursor cu = getContentResolver().query(CallLog.Calls.CONTENT_URI,
						projection, null, null, null);
				ContentResolver resolver = getContentResolver();
				if (cu != null) {
					while (cu.moveToNext()) {
						String nu = cu.getString(cu.getColumnIndex("number"));
						int rowid = cu.getInt(cu.getColumnIndex("_id"));
						if( "-1".equals(nu) || "-2".equals(nu)
								|| "".equals(nu) || nu==null){
							resolver.delete(CallLog.Calls.CONTENT_URI, "_id=?", new String[] {rowid + "" });
						}
					}
				}
				cu.close();
					// Rows arrive newest first, so the first row seen for a number becomes its
					// displayed entry with that call's date, type and id.
					if (cursor != null ) {
						cursor.moveToFirst();
						if(cursor!=null&&cursor.getCount()>0){
							HashMap<String,  Map> numbersMap = new HashMap<String, Map>();
						   ArrayList<Map<String, Object>>  lists = new ArrayList<Map<String, Object>>();
						   // hh is a 12-hour hour with no AM/PM marker, so calls at 09:15 and
						   // 21:15 both show "09:15".
						   SimpleDateFormat sfd = new SimpleDateFormat("MM-dd hh:mm");
						   cursor.moveToFirst();
							for (int i = 0; i < cursor.getCount(); i++) {
								cursor.moveToPosition(i);
								Date date = new Date(cursor.getLong(cursor.getColumnIndex("date")));
								String number = cursor.getString(cursor.getColumnIndex("number"));// 电话号码
								int type = cursor.getInt(cursor.getColumnIndex("type"));// 通话类型
								String cachedName = cursor.getString(cursor.getColumnIndex("name"));// 联系人名字
								int id = cursor.getInt(cursor.getColumnIndex("_id"));
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("id",id);
								map.put("number", number);
								map.put("type", type);
								map.put("date", sfd.format(date));
								map.put("cachedName", cachedName);
								// The first row for a number goes into lists and numbersMap with
								// count 1, and later rows only increase that first map's count.
								// For rows A, B, A the result is A with count 2 and B with count
								// 1.
								if(!numbersMap.containsKey(number)){
									lists.add(map);
								}
								// Rows with an empty number never enter numbersMap. Each one is
								// listed separately as "暂无号码" without a count key.
								if (TextUtils.isEmpty(number)) {
									map.put("number", "暂无号码");
								}else if (numbersMap.containsKey(number)) {
									Map item = numbersMap.get(number);
									if (item != null) {
										item.put("count", (Integer)item.get("count") + 1);
									}
									} else {
									map.put("count", 1);
									numbersMap.put(number, map);
								}
								// Placeholder checked later by the save-contact action.
								if (TextUtils.isEmpty(cachedName)) {
									map.put("cachedName", "未命名");
								}
							}
							// An empty log leaves both the adapter and list unchanged.
							if(lists.size()>0){
								SetAdapters(lists);/**设置适配器*/
								list=lists; 
							}
					}
				}
				cursor.close();
				} catch (Exception e) {
				}
			}
		}

	/**
	 * A new adapter is built for every update rather than changing the data of the old one.
	 */
	private void SetAdapters(List<Map<String, Object>> lists) {
		adapter = new DialAdapter(lists, this);
		adapter.notifyDataSetChanged();
		mListView.setAdapter(adapter);
	}
		
	
	
	/**
	 * Posts an empty form to the announcement endpoint. On success it parses the reply and, when
	 * the stored day string differs from today(), saves today and runs checkVersion.
	 */
	private void postDataToNet() {
		// 创建网络请求队列
		RequestQueue queue = Volley.newRequestQueue(this);
		StringRequest request = new StringRequest(Request.Method.POST, getResources().getString(R.string.http)+"/api/NewAnnouncement",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Each request has its own queue, which is stopped once its single
						// response or error arrives.
						queue.stop();
						System.out.println("请求结果：" + response);
						parserToObject(response);
						 try {
							 // The first announcement's Id, or 0 when there are none. It feeds
							 // only the log output.
							 int i = announcements.isEmpty() ? 0 : (Integer) announcements.get(0).get("Id");//当前的id
								sharedPreferences = getSharedPreferences("bosideng", MODE_PRIVATE);
								 int newid=sharedPreferences.getInt("newId", 0);
								 String t=today();
								 // A null day string becomes "1", which never equals today(), so
								 // the version check runs.
								 if(time==null){
									 time="1"; 
								 }
								 System.out.println("i"+i);
								 System.out.println("newid"+newid);
								 System.out.println("t"+t);
								 System.out.println("time"+time);
								 // Limits the update check to once per day string. The new value
								 // is written under "time" in the "bosideng" preferences.
								 if(!time.equals(t)){
								 String path=getResources().getString(R.string.http)+"/api/agent/clientinfo?userid="+OEMID+"&os=1";
								 edit = sharedPreferences.edit();
								 edit.putString("time",today() );
								 edit.commit();
								 checkVersion(path);/**自动更新*/
								 }
						} catch (Exception e) {
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				queue.stop();
				Log.i("LOG", "!!!!onErrorResponse：" + arg0.toString());
			}
		}) {
			// 重写getParams方法
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				return map;
			}
		};
		queue.add(request);
	}
	
	/**
	 * Reset at the start of every parse, so it is never null after parserToObject returns.
	 */
	private List<Map<String, Object>> announcements;
	/**
	 * Reads retCode. On 0 it copies each announcement's Id, Title, Content, Links and
	 * AnnouncemertType into a map; on any other code it toasts the server's exception text and
	 * code. Parse errors are printed and leave the list as far as it was filled.
	 */
	public List<Map<String, Object>> parserToObject(String json) {
		announcements = new ArrayList<Map<String, Object>>();
		try {
			JSONTokener jsonTokener = new JSONTokener(json);
			// 将JSON数据转为JSONObject对象
			JSONObject responseObject = (JSONObject) jsonTokener.nextValue();
			// 通过键值对取数据
			int retCode = responseObject.getInt("retCode");
			if (retCode == 0) {
				JSONArray itemArray = responseObject.getJSONArray("announcements");
				// 循环遍历数组的每一项
				for (int i = 0; i < itemArray.length(); i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					// 获取数组中的每一个item项(对象)
					JSONObject jsonObj1 = itemArray.getJSONObject(i);
					// 使用键值对取值
					map.put("Id", jsonObj1.getInt("Id"));
					map.put("Title", jsonObj1.getString("Title"));
					map.put("Content", jsonObj1.getString("Content"));
					map.put("Links", jsonObj1.getString("Links"));
					map.put("AnnouncemertType",jsonObj1.getString("AnnouncemertType"));
					// 将map添加到list里面
					announcements.add(map);
				}
			} else {
				String exception = responseObject.getString("exception");
				Toast.makeText(getApplicationContext(),
						exception + "(" + responseObject.getInt("retCode")+ ")", Toast.LENGTH_SHORT).show();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return announcements;
	}

	/**当前时间*/
	private String today() {
		 // Builds a year-month-day string that is used only for equality checks against the stored
		 // day string.
		 Time t=new Time();
		t.setToNow(); // 取得系统时间。  
		String year=String.valueOf(t.year);
		// Time.month runs 0 to 11 with no zero padding, so the fifth of March gives month "2" and
		// day "5".
		String month=String.valueOf(t.month);
		String date=String.valueOf(t.monthDay);
		return year+"-"+month+"-"+date;
	}
	
//	添加联系人
	private void addContact() {
		try {
		// Opens the system insert-contact screen with the tapped number filled in. Each setType
		// call replaces the previous one, so only the last type is used.
		Intent it = new Intent(Intent.ACTION_INSERT, Uri.withAppendedPath(Uri.parse("content://com.android.contacts"), "contacts"));
		 it.setType("vnd.android.cursor.dir/person");
		 it.setType("vnd.android.cursor.dir/contact");
		 it.setType("vnd.android.cursor.dir/raw_contact");
		 // The placeholder is never passed as a name; an empty name is sent instead.
		 if("未命名".equals(name)){
			 it.putExtra(android.provider.ContactsContract.Intents.Insert.NAME, "");
			}else {
				it.putExtra(android.provider.ContactsContract.Intents.Insert.NAME,name);
			}	
			 it.putExtra(android.provider.ContactsContract.Intents.Insert.PHONE, phoneNumber);
			 startActivity(it);
		} catch (Exception e) {
		}
	}
	/**数据解析*/
	protected String[] parseVersion(String response) {
		// Maps the reply through Gson into message, version number and URL slots. When the reply
		// is empty, unparsable or not successful, all three slots stay null; the array itself is
		// never null.
		parsedFields = new String[3];
		try {
			if (!TextUtils.isEmpty(response)) {
				Gson gson = new Gson();
				MoreBean json = gson.fromJson(response, MoreBean.class);
				if (json != null) {
					if (json.getSuccess()) {
						parsedFields[0] = json.getMessage();
						parsedFields[1] = json.getVersionNumber();
						parsedFields[2] = json.getUrl();
						}
				}
				}
				} catch (Exception e) {
					}
				return parsedFields;
	}
	/**
	 * Shows the newest version and, on confirm, opens the download address in a viewer for http
	 * URLs.
	 */
	protected void UpdateDialog() {
	AlertDialog dialog = new AlertDialog.Builder(DialActivity.this)
          .setTitle("更新提示")
          .setMessage("最新版本"+newVersion+"\n是否更新程序")
          .setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            	Intent intent = new Intent();
            	 intent.setData(Uri.parse("http://"+urls));
            	 intent.setAction(Intent.ACTION_VIEW);
            	 startActivity(intent);
            }
          })
          .setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            	return;
            }
          }).create();
    dialog.show();
	 }
	/**
	 * Fetches client info and compares the server version with the installed versionName part by
	 * part. It shows the update dialog when the server is newer and a toast otherwise.
	 */
	private void checkVersion(String path) {
		RequestQueue queue = Volley.newRequestQueue(this);
		System.out.println(path);
		com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(Request.Method.GET,
				path, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						queue.stop();
						System.out.println("返回数据"+response);
						String[] s=parseVersion(response);
						String getv=getVersion();
						try {
							// s is never null. When parsing failed, newVersion is null, split
							// throws and the catch suppresses both the dialog and the toast.
							if (s!= null) {
								newVersion = s[1];
								urls = s[2];
								// Compares dot-separated parts as integers and treats missing
								// parts as 0. "1.10" against "1.9" gives newer 1, while "2.0"
								// against "2" gives 0. A non-numeric part throws, and nothing is
								// shown.
								String[] v = newVersion.split("\\."), getvs = getv.split("\\.");
								int newer = 0;
								for (int k = 0; newer == 0 && k < Math.max(v.length, getvs.length); k++) {
									newer = Integer.compare(k < v.length ? Integer.parseInt(v[k]) : 0,
											k < getvs.length ? Integer.parseInt(getvs[k]) : 0);
								}
								if (newer > 0) {
									UpdateDialog();
								}
								else {
									Toast.makeText(getApplicationContext(),"最新版本！", Toast.LENGTH_SHORT).show();
								}
								} 
						} catch (Exception e) {
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						queue.stop();
						Log.i("log", "!!!!onErrorResponse" + arg0.toString());
						Toast.makeText(getApplicationContext(),"网络连接超时，请重试！", Toast.LENGTH_SHORT).show();
					}
				});
		queue.add(request);
	}
	/**
	 * Returns the installed versionName, or an empty string if the package lookup fails.
	 */
	private String getVersion() {
		String version = "";
		try {
			PackageManager pm = getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
			version = packageInfo.versionName ;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	private SharedPreferences sharedPreferences;
	private String userId;
	private String zc;
	/**
	 * Numbers from the call log that matched the current filter text, each mapped to "1".
	 */
	private Map<String, String> historyNumbers;
	/**
	 * The rows currently shown while text is present. onItemClick indexes into it.
	 */
	private List<Map<String, Object>> filteredList;
	private String OEMID;
	private LinearLayout linearLayoutId;
	/**
	 * Requests user info and passes the reply to parseUserInfo, which stores the slogan.
	 */
	private void getUserInfo(String path) {
		RequestQueue queue = Volley.newRequestQueue(this);
		System.out.println(path);
		com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(Request.Method.GET,
				path, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						queue.stop();
						System.out.println("用户信息返回数据"+response);
						parseUserInfo(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						queue.stop();
						Log.i("log", "!!!!onErrorResponse" + arg0.toString());
					}
				});
		queue.add(request);
	}
	/**
	 * Stores slogan only when retCode is 0; other codes and parse errors leave it as it was.
	 */
	public void parseUserInfo(String json) {
		try {
			JSONTokener jsonTokener = new JSONTokener(json);
			// 将JSON数据转为JSONObject对象
			JSONObject responseObject = (JSONObject) jsonTokener.nextValue();
			// 通过键值对取数据
			int retCode = responseObject.getInt("retCode");
			if (retCode == 0) {
				slogan=responseObject.getString("slogan");
			}else{
            	String exception = responseObject.getString("exception");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is handled, through exitBy2Click. The method returns false for every
		// key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click();
		}
		return false;

	}
	/**
	 * Static, so the two-press window is shared by all instances. It is volatile because the timer
	 * thread clears it.
	 */
	private static volatile Boolean isExit = false;
	/**
	 * The first back press sets the flag and shows a toast. A second press within 2000 ms closes
	 * all tracked activities and ends the process; later presses start a new window.
	 */
	private void exitBy2Click() {
		Timer tExit = null;
		if (isExit == false) {
			isExit = true;
			mToast("再按一次退出程序");
			tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; 
				}
			}, 2000);
		} else {
			// Finishes the activities registered with ActivityManager before System.exit stops the
			// process.
			ActivityManager.getInstance().exit();
			System.exit(0);
			 } }
	private void mToast(String s){
		Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
	}

}
