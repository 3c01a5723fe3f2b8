/*
 * Holds one installed app's display label, which AppManagerAdapter shows.
 */
package com.prilalia.model;

public class AppInfo {
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
