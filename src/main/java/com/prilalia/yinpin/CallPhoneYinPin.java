/*
 * Builds a MediaPlayer for one raw sound clip when the object is created, and hands it out through
 * getMp.
 */
package com.prilalia.yinpin;

import android.content.Context;
import android.media.MediaPlayer;

import com.prilalia.zhiyutongxun.R;

public class CallPhoneYinPin {
	private MediaPlayer mp = null;

	public CallPhoneYinPin(Context context) {
		mp = MediaPlayer.create(context, R.raw.callphoneyinpinii);
	}

	public MediaPlayer getMp() {
		return mp;
	}
}
