/*
 * Exposes a success flag, message, version number and URL through getters only. It has no setters
 * and no constructor arguments.
 */
package com.prilalia.model;

public class MoreBean {
	private boolean success;
	private String message;
	private String versionNumber;
	private String url;

	public boolean getSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}

	public String getVersionNumber() {
		return versionNumber;
	}

	public String getUrl() {
		return url;
	}
}
