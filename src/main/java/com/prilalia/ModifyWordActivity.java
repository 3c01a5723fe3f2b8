/*
 * Lets a user set a new password after verifying their phone number. onCreate reads the server
 * base URL and the "zhonghexin" preferences, prefills the phone field from the "phones" extra, and
 * wires four clickable views. Each of the two code triggers sends a GET for a validation code; on
 * success, a 60-second TimeCount counts down on the button and re-enables both triggers when it
 * ends. The submit button checks that the two new-password fields match, then sends phone, code
 * and password to the edit-password endpoint and closes the screen when retCode is 0. Each request
 * builds its own Volley queue, and a loading panel shows while a request is pending.
 */
package com.prilalia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.prilalia.zhiyutongxun.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import org.json.JSONObject;
import org.json.JSONTokener;

public class ModifyWordActivity extends Activity implements OnClickListener {

	private String newpassword, newword, vCode;
	private String userName, userPwd,http;
	private String s, phones;
	private ImageView imageView;
	private SharedPreferences sharedPreferences;
	private Editor edit;
	private EditText newpword, phone, yz, newpword1;
	private Button btnhq, button;
	private TimeCount time;
	private RelativeLayout yy;
	private LinearLayout ll;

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

	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_modify);
		PushAgent.getInstance(this).onAppStart();
		super.onCreate(savedInstanceState);
		http = getResources().getString(R.string.http);
		sharedPreferences = getSharedPreferences("zhonghexin",
				Context.MODE_PRIVATE);
		edit = sharedPreferences.edit();
		phones = getIntent().getStringExtra("phones");
		// Total of 60000 ms with a tick every 1000 ms, so the button counts down for one minute
		// before it can be used again.
		time = new TimeCount(60000, 1000);
		find();
	}

	private void find() {
		yy = findViewById(R.id.login_yy);
		phone = findViewById(R.id.modify_phone);
		if (!TextUtils.isEmpty(phones)) {
			phone.setText(phones);
		}
		ll = findViewById(R.id.login_task_loading);
		newpword = findViewById(R.id.modify_newpassword);
		newpword1 = findViewById(R.id.modify_newpassword1);
		yz = findViewById(R.id.modify_yz);
		imageView = findViewById(R.id.modify_back);
		btnhq = findViewById(R.id.modify_hq);
		button = findViewById(R.id.modify);
		btnhq.setOnClickListener(this);
		button.setOnClickListener(this);
		imageView.setOnClickListener(this);
		yy.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// login_yy disables both code triggers before requesting, while modify_hq below disables
		// only btnhq. Both send the same type 2 request.
		case R.id.login_yy: {
			btnhq.setClickable(false);
			yy.setClickable(false);
			String phoneNumber = phone.getText().toString();
			if (!TextUtils.isEmpty(phoneNumber)) {
				// The replace calls bind to the query-string literal, so only the template is
				// edited and the base URL is never scanned. The phone is URL-encoded, the oem
				// value is inserted as is, and Type is fixed at "2".
				String path = getResources().getString(R.string.http)
						+ "/api/Account/GetValidateCode?SrcPhone=[手机号]&proxyId=[定制]&Type=[类型]"
								.replace("[手机号]", Uri.encode(phoneNumber))
								.replace("[定制]",
										getResources().getString(R.string.oem))
								.replace("[类型]", "2");

				ll.setVisibility(View.VISIBLE);
				request(path, 2);

			} else {
				mToast("请填写注册手机号");
			}
			break;
		}
		case R.id.modify_hq: {
			btnhq.setClickable(false);
			String phoneNumber = phone.getText().toString();
			if (!TextUtils.isEmpty(phoneNumber)) {
				String path = getResources().getString(R.string.http)
						+ "/api/Account/GetValidateCode?SrcPhone=[手机号]&proxyId=[定制]&Type=[类型]"
								.replace("[手机号]", Uri.encode(phoneNumber))
								.replace("[定制]",
										getResources().getString(R.string.oem))
								.replace("[类型]", "2");

				ll.setVisibility(View.VISIBLE);
				request(path, 2);

			} else {
				mToast("请填写注册手机号");
			}
			break;
		}

		case R.id.modify: {

			String Phone = phone.getText().toString();

			vCode = yz.getText().toString();
			newpassword = newpword.getText().toString();
			newword = newpword1.getText().toString();
			// String equality, so two empty fields also pass and the request is sent.
			if (newpassword.equals(newword)) {
				ll.setVisibility(View.VISIBLE);
				// Each user-entered value is URL-encoded before it replaces its placeholder. The 1
				// passed to request() routes the reply to parserToObject.
				String path = http
						+ "/api/vosoem/EditePassword?userName=[手机号]&vCode=[验证码]&newPwd=[密码]&proxyId=[定制]"
								.replace("[手机号]", Uri.encode(Phone))
								.replace("[验证码]", Uri.encode(vCode))
								.replace("[密码]", Uri.encode(newpassword))
								.replace("[定制]",
										getResources().getString(R.string.oem));

				request(path, 1);
			} else {
				Toast.makeText(getApplicationContext(), "新密码不一致！", Toast.LENGTH_SHORT).show();
			}
			break;
		}

		case R.id.modify_back: {

			// Hands the current phone back under the same "phones" extra key that onCreate reads,
			// so the login screen can prefill it.
			String phones = phone.getText().toString();
			Intent intent0 = new Intent(this, OldLoginActivity.class);
			intent0.putExtra("phones", phones);
			startActivity(intent0);
			finish();
			break;
		}
		}

	}

	/**
	 * Sends a GET and passes the body to parserToObjectp. The queue is created per call and
	 * stopped in both the success and the error callback.
	 */
	private void requestp(String path) {
		RequestQueue requestQueue = Volley.newRequestQueue(ModifyWordActivity.this);
		StringRequest stringRequest = new StringRequest(Method.GET, path,
				new Listener<String>() {// 加入定义成功响应和失败响应
					@Override
					public void onResponse(String response) {
						requestQueue.stop();
						parserToObjectp(response);// 解析
						ll.setVisibility(View.GONE);
					}

				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						requestQueue.stop();
						Log.i("log", "!!!!onErrorResponse" + arg0.toString());
						Toast.makeText(getApplicationContext(), "网络错误！", Toast.LENGTH_SHORT).show();
						ll.setVisibility(View.GONE);
					}
				});
		requestQueue.add(stringRequest);
	}

	/**
	 * 网络请求,i为1时修改密码,为2时获取验证码
	 * 
	 * @param path
	 */
	private void request(String path, final int i) {
		// A new queue is created for every call and stopped once either callback fires. The
		// listener captures it as an effectively final local.
		RequestQueue requestQueue = Volley.newRequestQueue(ModifyWordActivity.this);
		StringRequest stringRequest = new StringRequest(Method.GET, path,
				new Listener<String>() {// 加入定义成功响应和失败响应
					@Override
					public void onResponse(String response) {
						requestQueue.stop();
						// 1 routes the body to the edit-password parser and 2 to the
						// validation-code parser. Any other value parses nothing but still hides
						// the loading panel.
						switch (i) {
						case 1:
							parserToObject(response);
							break;
						case 2:
							parseCodeAnswer(response);
							break;
						}
						ll.setVisibility(View.GONE);
					}

				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						requestQueue.stop();
						Log.i("log", "!!!!onErrorResponse" + arg0.toString());
						Toast.makeText(getApplicationContext(), "网络错误！", Toast.LENGTH_SHORT).show();
						ll.setVisibility(View.GONE);
						// After a network failure both code triggers are clickable again, so the
						// user can retry without waiting for a countdown.
						btnhq.setClickable(true);
						yy.setClickable(true);
					}
				});
		requestQueue.add(stringRequest);
	}

	protected void parserToObject(String string) {
		JSONObject person;
		JSONTokener jsonTokener = new JSONTokener(string);
		try {
			// The cast fails with ClassCastException when the top-level JSON is not an object; the
			// catch turns that into the server-error toast.
			person = (JSONObject) jsonTokener.nextValue();
			int i = person.getInt("retCode");
			if (i == 0) {
				Toast.makeText(getApplicationContext(), "密码修改成功", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(getApplicationContext(),
						person.getString("message"), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "服务器异常！", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}

	}

	/**
	 * 获取验证码
	 * 
	 */

	protected void parseCodeAnswer(String string) {
		JSONObject person;
		JSONTokener jsonTokener = new JSONTokener(string);
		boolean i;
		try {
			person = (JSONObject) jsonTokener.nextValue();
			// Unlike the password replies, this one is judged by a boolean "success" field. On
			// success the countdown starts and the triggers stay disabled until onFinish. On
			// failure or a parse error they are re-enabled at once.
			i = person.getBoolean("success");
			if (i) {
				Toast.makeText(getApplicationContext(), "获取验证码成功，请稍后！", Toast.LENGTH_SHORT)
						.show();

				time.start();
			} else {
				Toast.makeText(getApplicationContext(),
						person.getString("message"), Toast.LENGTH_SHORT).show();
				btnhq.setClickable(true);
				yy.setClickable(true);
			}
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "服务器异常！", Toast.LENGTH_SHORT).show();
			btnhq.setClickable(true);
			yy.setClickable(true);
			e.printStackTrace();
		}

	}

	/**
	 * json解析
	 * 
	 * @param response
	 */
	public void parserToObjectp(String response) {
		JSONObject person;
		int retCode;
		JSONTokener jsonTokener = new JSONTokener(response);
		try {
			person = (JSONObject) jsonTokener.nextValue();
			// When retCode is 0, every entry in the "zhonghexin" preferences is cleared and
			// committed synchronously, then this screen closes and OldLoginActivity opens. Any
			// other code shows the "exception" field followed by the code, so retCode 3 shows that
			// text followed by "(3)".
			retCode = person.getInt("retCode");
			if (retCode == 0) {
				try {
					mToast("密码修改成功");
					edit.clear();
					edit.commit();
					finish();
					Intent intent = new Intent(this,
							OldLoginActivity.class);
					startActivity(intent);
				} catch (Exception e) {
				}
				ll.setVisibility(View.GONE);
			} else {
				mToast(person.getString("exception") + "(" + retCode + ")");
				ll.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mToast("数据异常");
			ll.setVisibility(View.GONE);
		}

	}
	/**
	 * Short toast on the application context, so it stays valid after finish().
	 */
	private void mToast(String string) {
		Toast.makeText(getApplicationContext(), string, Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * An inner, non-static class, so its callbacks can reach btnhq and yy directly. The countdown
	 * runs between the code reply and onFinish.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval); // 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() { // 计时完毕时触发
			btnhq.setText("重新获取");
			btnhq.setClickable(true);
			yy.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) { // 计时过程显示

			// Integer division drops the fraction, so 42500 ms left shows as "42秒".
			btnhq.setText(millisUntilFinished / 1000 + "秒");
		}
	}
}
