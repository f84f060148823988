/*
 * Holds the caller's auth token, channel and API version, plus a fixed-formatting flag. The one-
 * and two-argument constructors leave channel null, and the one-argument constructor also leaves
 * apiVersion null.
 */
package com.galtaren.user;

public class UserInfo {
    String authToken;
    String channel;
    String apiVersion;
    /**
     * The flag defaults to true; only the four-argument constructor or the setter can change it.
     */
    boolean fixedFormatting = true;

    public UserInfo(String authToken) {
        this.authToken = authToken;
    }
    public UserInfo(String authToken, String apiVersion) {
        this.authToken = authToken;
        this.apiVersion = apiVersion;
    }

	public UserInfo(String authToken, String channel, String apiVersion, boolean fixedFormatting) {
		super();
		this.authToken = authToken;
		this.channel = channel;
		this.apiVersion = apiVersion;
		this.fixedFormatting = fixedFormatting;
	}

	public String getAuthToken() {
        return authToken;
    }
	public String getChannel() {return channel;}
	public String getApiVersion() { return apiVersion;}

	/**
	 * @return whether fixed response formatting is used
	 */
	public boolean isFixedFormatting() {return fixedFormatting;}
	public void setFixedFormatting(boolean fixedFormatting) {
		this.fixedFormatting = fixedFormatting;
	}
}
