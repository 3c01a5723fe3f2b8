/*
 * Places an outgoing call through a server callback. onCreate checks that card credentials are
 * stored, switches audio to in-call mode, plays a ringback sound, reads the number and name from
 * the intent and runs init. init logs the call in the system call log, shows the callee, takes a
 * Wi-Fi lock and sends one Volley GET. parserToObject turns the JSON reply into a success or
 * failure status. Pressing the hang-up button or leaving the screen through onPause ends the
 * activity and restores normal audio mode, and onDestroy releases the Wi-Fi lock.
 */
package com.prilalia;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.prilalia.receiver.PhoneReceiver;
import com.prilalia.view.ScrollPositionDotView;
import com.prilalia.view.ViewFlipperWrapper;
import com.prilalia.yinpin.CallPhoneHeHe;
import com.prilalia.yinpin.CallPhoneYinPin;
import com.prilalia.yinpin.IXinTempStorage;
import com.prilalia.yinpin.LandedDate;
import com.prilalia.zhiyutongxun.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import org.json.JSONObject;
import org.json.JSONTokener;

public class CallPhoneActivity extends Activity implements SensorEventListener,
		ViewFlipperWrapper.OnNextShowListener {
	private IntentFilter intentFilter;
	private ImageView image;
	private TextView mZT;
	private PhoneReceiver phoneReceiver;
	private String phoneName;
	private TextView tvPhoneNum;
	private TextView tvPhoneName;

	private IXinTempStorage iXinTempStorage = IXinTempStorage.getIXinTempStorage();
	public static final String CALL_TO_NAME = "call_to_name";
	public static final String CALL_TO_PHONE = "call_to_phone";
	private ViewFlipperWrapper mCallAdFlipper;
	private ScrollPositionDotView mDotView;
	private CallPhoneYinPin iXinCallPhoneYinPin;
	private MediaPlayer mp;
	
	
	private AudioManager audioManager;
	private WifiManager.WifiLock mWifiLock;
	private WifiManager mWifiManager;
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case 0x45:
				String	result = (String) msg.obj;
				if(result	!=	null){
						char	retCode	=	result.charAt(2);
						String	valueOf	=	String.valueOf(retCode);
						System.out.println(valueOf);
						Toast.makeText(getApplicationContext(), valueOf, Toast.LENGTH_LONG).show();
						if('e'	==	result.charAt(2))	{
							if (mWifiLock.isHeld()) {
						           mWifiLock.acquire();
						       }
						}else{
							if (mWifiLock.isHeld()) {
					            mWifiLock.acquire();
					        }
						}
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		// The activity finishes whenever it leaves the foreground, so a call screen is never
		// resumed. Here the ringback is stopped and the audio mode is set back to normal.
		finish();
		mp.stop();
		audioManager.setMode(AudioManager.MODE_NORMAL);	
		// Wrapped because init registers no receiver on the M040 or Meizu branch, and
		// unregistering a receiver that was never registered throws IllegalArgumentException.
		try {
			unregisterReceiver(phoneReceiver);
		} catch (Exception e) {
		}

		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the acquire in init. The null and held checks cover the not-logged-in path,
		// where init never ran.
		if (mWifiLock != null && mWifiLock.isHeld()) {
			mWifiLock.release();
		}
		super.onDestroy();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float f = event.values[0]; // 获取距离值
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PushAgent.getInstance(this).onAppStart();
		// Without a stored card number and password, the user is sent to DialActivity and this
		// screen closes before any audio or layout is set up.
		if (!isLoggedIn()) {
			Intent intent = new Intent(this, DialActivity.class);
			startActivity(intent);
			Toast.makeText(getApplicationContext(), "请登录后再试！", Toast.LENGTH_SHORT)
					.show();
			finish();
		} else {
			// Must come before setContentView, because the framework only accepts window features
			// requested before content is set.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			iXinCallPhoneYinPin = new CallPhoneYinPin(this);
			mp = iXinCallPhoneYinPin.getMp();
			audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
			// Audio is switched to in-call mode before the ringback starts. It stays in that mode
			// until hang-up or onPause sets MODE_NORMAL.
			if (audioManager != null) {
				audioManager.setMode(AudioManager.MODE_IN_CALL);
				mp.start();
			}

			
			CallPhoneHeHe iXinCallPhoneHeHe = CallPhoneHeHe.getIXinCallPhoneHeHe();
			// Registers this call's sound player on the CallPhoneHeHe singleton, which keeps the
			// reference beyond this method.
			iXinCallPhoneHeHe.setCallPhoneYinPin(iXinCallPhoneYinPin);
			
			setContentView(R.layout.activity_call);
			
			Intent intent = getIntent();
			// The number read here serves as the callee for the call-log entry, the on-screen text
			// and the callback request.
			phoneNum = intent.getStringExtra("CALLNUMBER");
			phoneName = intent.getStringExtra("CALLNAME");

			init();
			image = findViewById(R.id.ImgDance1);
			// The background must be set before it can be cast to AnimationDrawable and started as
			// a frame animation.
			image.setBackgroundResource(R.anim.dance);
			AnimationDrawable anim = (AnimationDrawable) image.getBackground();
			anim.start();
		}

	}
	
	/**
	 * @param paramView
	 *            添加在顶层
	 */
	public void showTopWindow(View paramView) {
		// Adds the view as a full-screen window at the origin, using the priority-phone window
		// type so it sits above ordinary application windows.
		WindowManager wm = (WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		params.x = 0;
		params.y = 0;
		wm.addView(paramView, params);
	}

	/**
	 * Set from the CALLNUMBER extra in onCreate and read by init.
	 */
	private String phoneNum;

	private void init() {
		/**
		 * 插入通话记录
		 */
		ContentResolver resolver = getContentResolver();
		// The entry is written as an outgoing call stamped with the current time. A failed insert,
		// such as one refused for lack of call-log permission, is ignored and the call still goes
		// ahead.
		if (resolver != null) {
			ContentValues values = new ContentValues();
			values.put(CallLog.Calls.NUMBER, phoneNum);
			values.put(CallLog.Calls.CACHED_NAME, phoneName);
			values.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
			values.put(CallLog.Calls.DATE, System.currentTimeMillis());
			try {
				resolver.insert(CallLog.Calls.CONTENT_URI, values);
			} catch (Exception e) {
			}
		}
		// ==========
		System.out.println(phoneName + phoneNum);
		tvPhoneName = findViewById(R.id.textViewId_phoneName_callingPhone1);
		tvPhoneNum = findViewById(R.id.textViewId_phoneNum_callingPhone1);
		tvPhoneName.setText(phoneName);
		tvPhoneNum.setText(phoneNum);
        mZT = findViewById(R.id.textViewId_ZT_CallingPhone1);
		// Shows a waiting status until parserToObject replaces it with the outcome.
		mZT.setText(R.string.call_waitting_info);
		// ==========
		SharedPreferences preferences = getSharedPreferences("bosideng", Context.MODE_PRIVATE);
		String caller = preferences.getString("Phone", null);
		String CardNo = preferences.getString("CardNo", null);
		String CardPassWord = preferences.getString("CardPassWord", null);
		// The replacements apply only to the query template, because replace binds to the literal
		// before it is appended to the http1 base. Each value is percent-encoded, so a callee of
		// +8610 is sent as %2B8610.
		String path = getResources().getString(R.string.http1) + "/vos/api/CallBack?callerE164=[主叫]&calleeE164s=[被叫]&callbackBillingE164=[计费关系账号]&callbackBillingPassword=[计费账号密码]".replace("[主叫]",Uri.encode(caller)).replace("[被叫]",	Uri.encode(phoneNum)).replace("[计费关系账号]", Uri.encode(CardNo)).replace("[计费账号密码]",Uri.encode(CardPassWord));
		mWifiManager = (	WifiManager) getSystemService(Context.WIFI_SERVICE);
		//建立一个wifi管理器对象
		mWifiLock	=	mWifiManager.createWifiLock("Test");//建立一个名字叫Test的管理器锁
		// Keeps Wi-Fi on while the callback request is pending. The lock is held until onDestroy.
		if (mWifiLock != null)	{
			mWifiLock.acquire();//申请锁
		}
		requestCallback(path);
		Button	bt	=	findViewById(R.id.imageButtonId_FHH_CallingPhone1);
		bt.setOnClickListener(new	View.OnClickListener() {
			@Override
			public void onClick(View	arg0)	{	
				// Hang-up finishes the screen, stops the ringback and restores normal audio before
				// cleaning the call log.
				finish();
				MediaPlayer mp = iXinCallPhoneYinPin.getMp();
				if (mp != null) {
					mp.stop();
					audioManager.setMode(AudioManager.MODE_NORMAL);	
				}else{
					
				}
				// Walks every call-log row and deletes, by its _ID value, each row whose number is
				// -1, -2, empty or null. The literal-first equals calls keep a null number from
				// throwing.
				Cursor cursor = getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null,null, null);
				ContentResolver resolver = getContentResolver();
				if (cursor != null&&resolver!=null) {
					while (cursor.moveToNext()) {
						String number = cursor.getString(cursor
								.getColumnIndex(CallLog.Calls.NUMBER));
						int columnIndex = cursor.getInt(cursor
								.getColumnIndex(CallLog.Calls._ID));
						if ("-1".equals(number) || "-2".equals(number) || "".equals(number)
								|| number == null) {
							
							resolver.delete(CallLog.Calls.CONTENT_URI, CallLog.Calls._ID + "=?",
									new String[] { columnIndex + "" });
						}
					}
					cursor.close();
				}
				// Relaunches the app's own launch activity. FLAG_ACTIVITY_CLEAR_TOP drops any
				// activities above it if it is already in the task.
				Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		String MODEL = android.os.Build.MODEL;
		// On model M040 or the Meizu brand, no phone-state receiver is registered and the user is
		// told automatic listening is unsupported. On other devices, PhoneReceiver gets
		// PHONE_STATE broadcasts until onPause unregisters it.
		if (MODEL == null
				|| "M040".equals(MODEL) || Build.BRAND
						.equals("Meizu")) {
			Toast.makeText(this, R.string.call_autolisten_unsupport_toast, Toast.LENGTH_SHORT).show();
		} else {
			phoneReceiver = new PhoneReceiver();
			intentFilter = new IntentFilter("android.intent.action.PHONE_STATE");
			registerReceiver(phoneReceiver, intentFilter);
		}
	}
	
	private	void	requestCallback(String	path)	{
		// Each request gets its own queue, and both callbacks stop that queue, so it serves only
		// this single request.
		RequestQueue	newRequestQueue	=	Volley.newRequestQueue(this);
		StringRequest	request	=	new	StringRequest(Request.Method.GET,	path,	new	Response.Listener<String>() {
			@Override
			public	void	onResponse(String	response)	{
				newRequestQueue.stop();
				System.out.println("返回数据"	+	response);
				parserToObject(response);
			}
		},	new	Response.ErrorListener()	{
			@Override
			public	void	onErrorResponse(VolleyError	arg0)	{
				newRequestQueue.stop();
				Log.i("log", "!!!!onErrorResponse"+arg0.toString());
				// Every Volley error, not only a timeout, produces the same timeout toast and
				// leaves the waiting status in place.
				Toast.makeText(getApplicationContext(), "网络连接超时，请重试！", Toast.LENGTH_SHORT).show();
			}
		});
		newRequestQueue.add(request);	
	}
	/**
	 * Expects a top-level JSON object in which retCode 0 means success. For example, {"retCode":0}
	 * shows success, while {"retCode":5,"exception":"busy"} shows failure and toasts busy(5).
	 */
	public void parserToObject(String response) {
		try {
			JSONTokener	json	=	new JSONTokener(response);
			JSONObject	obj	=	(JSONObject)	json.nextValue();
			int	RetCode	=	obj.getInt("retCode");
			//0则是正常
			if(RetCode	==	0){
				mZT.setText("呼叫成功");
			}else{
				mZT.setText("呼叫失败");
				String string = obj.getString("exception");
				Toast.makeText(getApplicationContext(), string+"("+obj.getInt("retCode")+")", Toast.LENGTH_SHORT).show();
			}
		}catch (Exception	e) {
			mZT.setText("呼叫失败");
			e.printStackTrace();
		}
	}

	private boolean isLoggedIn() {
		LandedDate	ld	=	new LandedDate(this);
		// Counts as logged in only when both values are non-null, so empty strings still pass.
		String	passWord	=	ld.getCardPassword();
		String	cardno	=	ld.getCardNo();
		if	(	passWord	!=	null	&&	cardno	!=	null)	{
			return true;
		}
		return false;
	}

	@Override
	public void onNext() {
		// Keeps the dot indicator in step with the ad flipper as it moves forward, and onPre does
		// the same when it moves back.
		mDotView.selectNext();
	}

	@Override
	public void onPre() {
		mDotView.selectPre();
	}
}
