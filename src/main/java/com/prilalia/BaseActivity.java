/*
 * Builds a shared screen frame for subclasses. onCreate reports app start to the Umeng push agent
 * and sets a base layout that has a title bar and a content container. It then passes the title
 * views to the subclass's initTitle and inflates the subclass's getLayoutId layout into the
 * container. Any exception during that setup is swallowed, so a failure leaves the screen partly
 * built instead of crashing it.
 */
package com.prilalia;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilalia.zhiyutongxun.R;
import com.umeng.message.PushAgent;

public abstract class BaseActivity extends Activity{

	private RelativeLayout mContent ;
	private RelativeLayout base_title_RL;
	
	private LayoutInflater mLayoutInflater;
	private TextView mTitleLeft ,mTitleMid,mTitleRight;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//实现友盟的推送消息
		PushAgent.getInstance(this).onAppStart();
		setContentView(R.layout.activity_base_layout);
		try {
			initView();
		} catch (Exception e) {
		}
	}

	private void initView() throws Exception {
		base_title_RL = findViewById(R.id.base_title_RL);
		mTitleLeft = findViewById(R.id.base_title_left);
		mTitleMid = findViewById(R.id.base_title_mid);
		mTitleRight = findViewById(R.id.base_title_right);
			initTitle(base_title_RL,mTitleLeft, mTitleMid, mTitleRight);
		mContent = findViewById(R.id.base_content);
		mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = null;
		// A layout id of 0 means the subclass has no content, and the container stays empty.
		if(getLayoutId() != 0){
			view = mLayoutInflater.inflate(getLayoutId(), null);
		}
		if(view != null){
			mContent.addView(view);
		}
	}
	
	/**
	 * Called before the content layout is inflated, so an implementation cannot look up views from
	 * getLayoutId here.
	 */
	abstract void initTitle(RelativeLayout titleLayout,TextView leftTv,TextView midTv,TextView rightTv);
	
	abstract int getLayoutId();
	
}
