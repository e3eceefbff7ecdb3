/*
 * Pairs a package name with a game name as a small mutable value object.
 */
package com.priravan.usercenter.single.sdk.item;

public class ShortCutInfo {
	
	private String packageName;
	private String gameName;
	
	/**
	 * Leaves both fields null until the setters are called.
	 */
	public ShortCutInfo(){};

	public ShortCutInfo(String packageName, String gameName) {
		super();
		this.packageName = packageName;
		this.gameName = gameName;
	}

	public String getPackageName() {
		return packageName;
	}
	
	public String getGameName() {
		return gameName;
	}
	
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	/**
	 * Prints both fields for logging; a null field appears as the text null.
	 */
	@Override
	public String toString() {
		return "ShortCutInfo [packageName=" + packageName + ", gameName="
				+ gameName + "]";
	}
	
}
