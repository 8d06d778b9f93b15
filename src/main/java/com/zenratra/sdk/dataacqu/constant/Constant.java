/*
 * Holds the fixed endpoint strings the SDK uses for event upload, user upload, login, result
 * codes, app config and geo lookup, plus its own version string. Event and user uploads each have
 * three numbered host variants and one IP-literal variant that share the same path, so a path
 * change must be made in all four.
 */
package com.zenratra.sdk.dataacqu.constant;

public class Constant {
	public static final String URL_EVENT_RELEASE_1 = "https://log1.sdk-vendor.example/track/v1/event/";
	public static final String URL_EVENT_RELEASE_2 = "https://log2.sdk-vendor.example/track/v1/event/";
	public static final String URL_EVENT_RELEASE_3 = "https://log3.sdk-vendor.example/track/v1/event/";
	public static final String URL_EVENT_RELEASE_IP = "http://203.0.113.10/track/v1/event/";

	public static final String URL_USER_RELEASE_1 = "https://log1.sdk-vendor.example/track/v1/user/";
	public static final String URL_USER_RELEASE_2 = "https://log2.sdk-vendor.example/track/v1/user/";
	public static final String URL_USER_RELEASE_3 = "https://log3.sdk-vendor.example/track/v1/user/";
	public static final String URL_USER_RELEASE_IP = "http://203.0.113.10/track/v1/user/";

	public static final String URL_FID_RELEASE = "https://config.sdk-vendor.example/sapi/v1/user/login";
	public static final String URL_RESULT_CODE = "http://203.0.113.20/log?";
	public static final String URL_APP_CONFIG_RELEASE = "https://config.sdk-vendor.example/sapi/v1/config";
	public static final String URL_APP_GEO = "https://geo.sdk-vendor.example/getgeo";

	/**
	 * Sent as-is under __sdk_version by PresetFieldsManager.getPresetFields on every call, so a
	 * change here changes every event payload.
	 */
	public static final String SDKVERSION = "2.3.1";
}
