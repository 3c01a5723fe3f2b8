/*
 * Eagerly created singleton with a private constructor, reachable only through its static getter.
 */
package com.prilalia.yinpin;

public class IXinTempStorage {
	private static IXinTempStorage iXinTempStorage = new IXinTempStorage();

	private IXinTempStorage() {
	}

	public static IXinTempStorage getIXinTempStorage() {
		return iXinTempStorage;
	}
}
