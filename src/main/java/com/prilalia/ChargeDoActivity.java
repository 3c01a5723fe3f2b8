/*
 * Screen that recharges an account with a prepaid card. The user enters a card number and card
 * password, plus an optional account that falls back to the phone number saved in shared
 * preferences. Pressing the button checks the three values, disables the button and shows the
 * loading view, then postDataToNet sends a Volley POST. Its reply goes through parserToObject,
 * which writes the shared result field that the response listener then tests for "0". Both
 * listeners restore the button and hide the loading view. The back key needs two presses within
 * two seconds to close every tracked activity and end the process.
 */
package com.prilalia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.prilalia.utils.ActivityManager;
import com.prilalia.zhiyutongxun.R;
import com.umeng.message.PushAgent;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.json.JSONTokener;

public class ChargeDoActivity extends Activity implements View.OnClickListener {
	private String FrpId, cardno, cardpassword;
	/**
	 * result holds "0" after a success reply or the server's exception text otherwise; only
	 * parserToObject sets it and the response listener reads it, and it is not cleared between
	 * requests.
	 */
	private String result, account, savedPhone;
	private EditText accounts;
	private EditText cardNumberText, cardPasswordText;
	/**
	 * Both come from string resources: http is the base prefixed to every request path, and OEMID
	 * is sent as proxyId.
	 */
	private String OEMID, http;
	private LinearLayout loading;
	private TextView tv;
	private SharedPreferences sharedPreferences;
	private Button button;
	private String cardAmt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_charge_do);
		super.onCreate(savedInstanceState);
		Resources res = getResources();
		OEMID = res.getString(R.string.oem);
		http = res.getString(R.string.http);
		PushAgent mPushAgent = PushAgent.getInstance(ChargeDoActivity.this);
		mPushAgent.onAppStart();
		ActivityManager.getInstance().addActivity(this);
		find();
		sharedPreferences = getSharedPreferences("bosideng",
				Context.MODE_PRIVATE);
		// Null when nothing was stored under "Phone"; it is shown as the field's hint and used as
		// the account when the field is left empty.
		savedPhone = sharedPreferences.getString("Phone", null);
		accounts.setHint(savedPhone);
	}

	private void find() {
		tv = findViewById(R.id.cjwt_tv);
		accounts = findViewById(R.id.charge_do_textview);
		cardNumberText = findViewById(R.id.editText1);
		cardPasswordText = findViewById(R.id.EditText02);
		loading = findViewById(R.id.login_task_loading);
		// Underlined so the text reads as a link; tapping it opens WebsiteActivity with the page
		// address and a title passed as extras.
		tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent3 = new Intent(ChargeDoActivity.this,
						WebsiteActivity.class);
				intent3.putExtra("pathweb",
						"http://faq.example/index-common.html");
				intent3.putExtra("title", "常见问题");
				startActivity(intent3);

			}
		});
		button = findViewById(R.id.button1);
		button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button1:
			cardno = cardNumberText.getText().toString();
			cardpassword = cardPasswordText.getText().toString();
			// An empty account field falls back to the saved phone; if that is null too, the
			// isEmpty check below rejects the input and shows an error toast.
			if (accounts.getText().length() == 0) {
				account = savedPhone;
			} else {
				account = accounts.getText().toString();
			}
			if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(cardno)
					&& !TextUtils.isEmpty(cardpassword)) {
				// Disabling the button before posting stops a second tap from sending the same
				// recharge twice; both listeners enable it again.
				button.setEnabled(false);
				loading.setVisibility(View.VISIBLE);
				postDataToNet("/YXBp/dm9zb2Vt/VXNlUHJlcGFpZENhcmQy", account,
						cardno, cardpassword);
			} else {
				Toast.makeText(ChargeDoActivity.this, "输入有误,请重新输入!",
						Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Returns "0" when retCode is 0; otherwise it toasts the exception text with the code, e.g.
	 * retCode 3 and exception "X" shows "X(3)", and returns that text. On a reply that is not a
	 * JSON object or lacks a key, it toasts a server error and returns whatever result already
	 * held.
	 */
	protected String parserToObject(String json) {

		JSONTokener jsonTokener = new JSONTokener(json);
		JSONObject person;
		try {
			person = (JSONObject) jsonTokener.nextValue();
			int i = person.getInt("retCode");
			if (i == 0) {
				result = "0";
			} else {
				result = person.getString("exception");
				Toast.makeText(
						getApplicationContext(),
						result + "("
								+ person.getInt("retCode") + ")",
						Toast.LENGTH_SHORT).show();

			}
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "服务器异常！",
					Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
		return result;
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
		// A first press sets the flag and schedules a Timer to clear it after 2000 ms; a second
		// press while it is still set closes all activities registered with ActivityManager and
		// then calls System.exit.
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

	private void postDataToNet(final String path, final String Phone,
			final String cardNumber, final String cardPassword) {
		// A new queue is built for each call and stopped in whichever listener runs, so it serves
		// only this one request.
		RequestQueue mQueue = Volley.newRequestQueue(this);
		StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST,
				http + path,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						mQueue.stop();
						Log.i("LOL", response);
						parserToObject(response);
						// Reads the field that parserToObject set just above; on failure that
						// method has already shown its own toast, so only success is reported
						// here.
						if ("0".equals(result)) {
							Toast.makeText(getApplicationContext(), "充值成功",
									Toast.LENGTH_SHORT).show();

						}
						button.setEnabled(true);
						loading.setVisibility(View.GONE);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						mQueue.stop();
						Log.i("LOG", "!!!!onErrorResponse：" + arg0.toString());
						Toast.makeText(getApplicationContext(),
								"获取数据失败，请稍后再试", Toast.LENGTH_SHORT).show();
						loading.setVisibility(View.GONE);
						button.setEnabled(true);
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				String u = encryptBASE64(Phone);
				Map<String, String> map = new HashMap<String, String>();
				map.put("dXNlck5hbWUPQ", u);
				map.put("cardNumber", cardNumber);
				map.put("cardPassword", cardPassword);
				map.put("proxyId", OEMID);
				return map;
			}
		};
		mQueue.add(stringRequest);
	}

	/**
	 * Encodes the UTF-8 bytes of key with Base64.DEFAULT, which adds a trailing line break, then
	 * replaces each "=" with "PQ"; "ab" encodes to "YWI=" and comes back as "YWIPQ" plus the line
	 * break. Null or empty input returns null.
	 */
	public String encryptBASE64(String key) {
		String SKey = null;
		if (key != null && key.length() != 0) {
			try {
				byte[] bKey = key.getBytes("UTF-8");
				byte[] byte_str = Base64.encode(bKey, 0, bKey.length,
						Base64.DEFAULT);
				SKey = new String(byte_str, "UTF-8").replaceAll("=", "PQ");
				Log.i("LOL", SKey);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return SKey;
	}

}
