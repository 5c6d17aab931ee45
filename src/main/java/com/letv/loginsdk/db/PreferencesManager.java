/*
 * Reads and writes SDK settings as typed key/value pairs in named SharedPreferences files. The
 * token, times, area and SMS id go in the personal_center file, location values in the bd_location
 * file, and the user agent in the settings file. A single instance wraps a static Context taken
 * from LetvLoginSdkManager on first use. Each accessor passes that Context, a file name and a key
 * to SharedPreferenceUtils, or reads the settings file directly. Getters pass an empty string,
 * false or 0 as the default.
 */
package com.letv.loginsdk.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.letv.loginsdk.LetvLoginSdkManager;
import com.letv.loginsdk.utils.LogInfo;
import com.letv.loginsdk.utils.SharedPreferenceUtils;

public class PreferencesManager {

	private static final String SETTINGS = "settings";// 用来存储UA
	/**
	 * Static, so it is shared by every instance; getInstance treats a non-null value as the sign
	 * that the instance already exists.
	 */
	private static Context context;
	private static PreferencesManager instance;

	private static final String PERSONAL_CENTER_SP_NAME = "personal_center";

	private PreferencesManager(Context context) {
		PreferencesManager.context = context;
	}

	public static PreferencesManager getInstance() {
		if (null == context) {
			// Runs only while context is null, so the first call builds the instance and later
			// calls return it; LetvLoginSdkManager's instance is passed where a Context is
			// expected.
			instance = new PreferencesManager(LetvLoginSdkManager.getInstance());
		}
		return instance;
	}

	/********************************* sso ***************************************/

	public String getSso_tk() {
		return (String) SharedPreferenceUtils.get(context,PERSONAL_CENTER_SP_NAME,
				"sso_tk", "");
	}

	public void setSso_tk(String sso_tk) {
		LogInfo.log("token updated");
		SharedPreferenceUtils.put(context,PERSONAL_CENTER_SP_NAME, "sso_tk",
				sso_tk);
	}
	
	public void deleteSso_tk() {
		// Unlike setSso_tk, this passes neither the personal_center file name nor the sso_tk key,
		// only the Context.
		SharedPreferenceUtils.clear(context);
	}

	public String getUA() {
		// The literal matches the SETTINGS constant; MODE_MULTI_PROCESS makes the file be
		// rechecked for changes made by other processes when it is fetched.
		SharedPreferences sp = context.getSharedPreferences("settings",
				Context.MODE_MULTI_PROCESS);
		return sp.getString("User-agent", "");
	}

	public void setUA(String UA) {
		SharedPreferences sp = context.getSharedPreferences("settings",
				Context.MODE_MULTI_PROCESS);
		// commit writes synchronously on the calling thread, and its boolean result is ignored.
		sp.edit().putString("User-agent", UA).commit();
	}

	/**
	 * Location values live in their own file, apart from personal_center, under the keys used by
	 * the accessors below.
	 */
	private static final String BD_LOCATION = "bd_location";

	public String getLocationCity() {
		return (String) SharedPreferenceUtils.get(context, BD_LOCATION,
				"locationCity", "");
	}

	public void setLocationCity(String locationCity) {
		SharedPreferenceUtils.put(context, BD_LOCATION, "locationCity",
				locationCity);
	}

	public String getLocationLongitude() {
		return (String) SharedPreferenceUtils.get(context, BD_LOCATION,
				"mlocationLongitude", "");
	}

	public void setLocationLongitude(String locationLongitude) {
		SharedPreferenceUtils.put(context, BD_LOCATION, "mlocationLongitude",
				locationLongitude);
	}

	public String getLocationLatitude() {
		return (String) SharedPreferenceUtils.get(context, BD_LOCATION,
				"mlocationLatitude", "");
	}

	public void setLocationLatitude(String locationLatitude) {
		SharedPreferenceUtils.put(context, BD_LOCATION, "mlocationLatitude",
				locationLatitude);
	}

	public void setGeoCode(String geoCode) {
		SharedPreferenceUtils.put(context, BD_LOCATION, "geoCode", geoCode);
	}

	public String getGeoCode() {
		return (String) SharedPreferenceUtils.get(context, BD_LOCATION,
				"geoCode", "");
	}

	public boolean getLocationState() {
		// The unboxing cast expects the stored value to be a Boolean, matching the false default
		// passed in.
		return (Boolean) SharedPreferenceUtils.get(context, BD_LOCATION,
				"locationState", false);
	}

	public void setLocationState(boolean state) {
		SharedPreferenceUtils.put(context, BD_LOCATION, "locationState", state);
	}

	public long getSCTime() {

		// The default is written as (long) 0 so it boxes to Long rather than Integer, the type
		// this (Long) cast expects.
		return (Long) SharedPreferenceUtils.get(context,
				PERSONAL_CENTER_SP_NAME, "SCTime", (long) 0);
	}

	public void setSCTime(long SCTime) {
		LogInfo.log("setSCTime == "+SCTime);
		SharedPreferenceUtils.put(context, PERSONAL_CENTER_SP_NAME, "SCTime",
				SCTime);
	}

	public long getClientTime() {

		return (Long) SharedPreferenceUtils.get(context,
				PERSONAL_CENTER_SP_NAME, "ClientTime", (long) 0);
	}

	public void setClientTime(long clientTime) {
		LogInfo.log("ClientTime == " + clientTime);
		SharedPreferenceUtils.put(context, PERSONAL_CENTER_SP_NAME,
				"ClientTime", clientTime);
	}

	public String getCurrentAreaShortName() {
		return (String) SharedPreferenceUtils.get(context,
				PERSONAL_CENTER_SP_NAME, "currentareaShortName", "");
	}

	public void setCurrentAreaShortName(String currentareaShortName) {
		SharedPreferenceUtils.put(context, PERSONAL_CENTER_SP_NAME,
				"currentareaShortName", currentareaShortName);
	}

	public String getCurrentAreaCode() {
		return (String) SharedPreferenceUtils.get(context,
				PERSONAL_CENTER_SP_NAME, "currentareaCode", "");
	}

	public void setCurrentAreaCode(String currentAreaCode) {
		SharedPreferenceUtils.put(context, PERSONAL_CENTER_SP_NAME,
				"currentareaCode", currentAreaCode);
	}

	public String getCurrentAreaImageUrl() {
		return (String) SharedPreferenceUtils.get(context,
				PERSONAL_CENTER_SP_NAME, "currentareaImageUrl", "");
	}

	public void setCurrentAreaImageUrl(String currentAreaImageUrl) {
		SharedPreferenceUtils.put(context, PERSONAL_CENTER_SP_NAME,
				"currentareaImageUrl", currentAreaImageUrl);
	}

	public String getSmsId() {
		return (String) SharedPreferenceUtils.get(context,
				PERSONAL_CENTER_SP_NAME, "SMSId", "");
	}

	public void setSmsId(String smsId) {
		LogInfo.log("smsId == " + smsId);
		SharedPreferenceUtils
				.put(context, PERSONAL_CENTER_SP_NAME, "SMSId", smsId);
	}
}
