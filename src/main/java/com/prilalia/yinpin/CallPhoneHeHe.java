/*
 * Eagerly created singleton, reached through its static getter. It holds one CallPhoneYinPin,
 * which each call to setCallPhoneYinPin replaces.
 */
package com.prilalia.yinpin;

public class CallPhoneHeHe {
	private static CallPhoneHeHe iXinCallPhoneHeHe = new CallPhoneHeHe();
	private CallPhoneYinPin callPhoneYinPin;

	private CallPhoneHeHe() {
	}

	public static CallPhoneHeHe getIXinCallPhoneHeHe() {
		return iXinCallPhoneHeHe;
	}

	public void setCallPhoneYinPin(CallPhoneYinPin callPhoneYinPin) {
		this.callPhoneYinPin = callPhoneYinPin;
	}
}
