/*
 * Keeps the app's small per-user and screen settings in one private SharedPreferences file named
 * PatrikaPreferences, with the string constants below as keys. Callers build it with the Context
 * constructor, which opens the file and one Editor that the object keeps for its whole life. Every
 * save method puts one or more values and commits at once, and every getter reads straight from
 * the file with a fixed default of null, 0, false or "". Login flag, user token, profile fields,
 * push registration token, region choices, ad height, screen flags, per-region times and a scroll
 * position all share this file, so an instance opened on the same file sees values committed by
 * another.
 */
package com.pridero.epaper.android2.application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class SessionManagement extends Application {
	//Shared pref initialization------------------------------------------------
	SharedPreferences sharedPreferences;	
	/**
	 * Created once in the constructor and reused by every save method; since each save ends in
	 * commit(), no edits are left pending between calls.
	 */
	SharedPreferences.Editor sharedPreferencesEditor;
	Context context;
	
	//userLogin
	public static final String KEY_USER_IMAGE 				= "image";
	public static final String KEY_USER_TOKEN 				= "userToken";
	public static final String KEY_USER_MOBILE 				= "mobile";
	public static final String KEY_USER_GENDER 				= "gender";
	public static final String KEY_USER_FIRST_NAME 			= "firstName";
	public static final String KEY_USER_LAST_NAME 			= "lastName";
	public static final String KEY_RID 						= "rid";
	public static final String KEY_USERNAME 				= "username";
	public static final String KEY_GCM_REGISTRATION_TOKEN 	= "gcmRegistrationToken";
	
	public static final String KEY_LAST_VIEWED_REGION_ID 	= "lastViewedRegionId";
	
	public static final String KEY_LOAD_LATTEST 			= "loadLattest";
	public static final String KEY_DISPLAY_SCREEN 			= "displayScreen";
	public static final String KEY_REGION_ID_Name 			= "regionIdName";
	public static final String KEY_REGION_TIME 				= "regionTime";
	public static final String KEY_AD_HEIGHT 				= "adHeight";
	//preferences name
	private static final String PREFERENCES_NAME			= "PatrikaPreferences";
		
	//constructor
    public SessionManagement() {
		super();
	}

	/**
	 * The save and get methods depend on the two preference fields set here; the no-argument
	 * constructor leaves them null.
	 */
	public SessionManagement(Context context)  {
		this.context = context;
		sharedPreferences = context.getSharedPreferences(SessionManagement.PREFERENCES_NAME,Context.MODE_PRIVATE);
		sharedPreferencesEditor = sharedPreferences.edit();
    }
	

	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	public void saveGcmRegistrationToken(String gcmRegistrationToken) {
		sharedPreferencesEditor.putString(KEY_GCM_REGISTRATION_TOKEN, gcmRegistrationToken);
		// commit() writes to storage before returning, so a getter called right after this sees
		// the new token.
		sharedPreferencesEditor.commit();
	}
	
	public String getGcmRegistrationToken() {		
		// Null until saveGcmRegistrationToken has stored a value.
		return sharedPreferences.getString(KEY_GCM_REGISTRATION_TOKEN, null);
		
	}
	
	//Create login session
		public void initiateLoginSession(String userToken, String rid, String username){
			//save boolean value
			sharedPreferencesEditor.putBoolean(IS_LOGGED_IN, true);
			//pushing user data
			sharedPreferencesEditor.putString(KEY_USER_TOKEN, userToken);
			sharedPreferencesEditor.putString(KEY_RID, rid);
			sharedPreferencesEditor.putString(KEY_USERNAME, username);
			// The login flag and the three strings go out in one commit, so after this returns
			// isLoggedIn() is true and getLoggedInUserDetails() sees the new name and token
			// together.
			sharedPreferencesEditor.commit();
		}
		//Check login method will just check the user is logged in or not
	    private static final String IS_LOGGED_IN = "isLoggedIn";
		/**
		 * False until initiateLoginSession has run; no method in this class sets the flag back to
		 * false.
		 */
		public boolean isLoggedIn() {
			return sharedPreferences.getBoolean(IS_LOGGED_IN, false);			
		}
		
		//gives the logged in user's name and token
		public HashMap<String, String> getLoggedInUserDetails(){
			// The map always holds exactly two keys, username and userToken, with null values when
			// no login was saved; rid is stored but not returned here.
			HashMap<String, String> userDetailsHashMap = new HashMap<String, String>();
			userDetailsHashMap.put(KEY_USERNAME, sharedPreferences.getString(KEY_USERNAME, null));
			userDetailsHashMap.put(KEY_USER_TOKEN, sharedPreferences.getString(KEY_USER_TOKEN, null));
			return userDetailsHashMap;
		}
		
		// Saving User profile data
		public void saveMyProfileData(String firstName, String lastName, String mobile,
				String gender, String image) {
			// Uses the same five keys that getMyProfileData reads, so the fields round-trip; a
			// null argument reads back as null.
			sharedPreferencesEditor.putString(SessionManagement.KEY_USER_FIRST_NAME, firstName);
			sharedPreferencesEditor.putString(SessionManagement.KEY_USER_LAST_NAME, lastName);
			sharedPreferencesEditor.putString(SessionManagement.KEY_USER_MOBILE, mobile);
			sharedPreferencesEditor.putString(SessionManagement.KEY_USER_GENDER, gender);
			sharedPreferencesEditor.putString(SessionManagement.KEY_USER_IMAGE, image);
			sharedPreferencesEditor.commit();
			
		}
		
		// retrieve User profile data
		public HashMap<String, String> getMyProfileData() {
			// All five keys are always present in the map; a field never saved maps to null.
			HashMap<String, String> myProfileHashMap = new HashMap<String, String>();
			myProfileHashMap.put(SessionManagement.KEY_USER_FIRST_NAME, sharedPreferences.getString(SessionManagement.KEY_USER_FIRST_NAME, null));
			myProfileHashMap.put(SessionManagement.KEY_USER_LAST_NAME, sharedPreferences.getString(SessionManagement.KEY_USER_LAST_NAME, null));
			myProfileHashMap.put(SessionManagement.KEY_USER_MOBILE, sharedPreferences.getString(SessionManagement.KEY_USER_MOBILE, null));
			myProfileHashMap.put(SessionManagement.KEY_USER_GENDER, sharedPreferences.getString(SessionManagement.KEY_USER_GENDER, null));
			myProfileHashMap.put(SessionManagement.KEY_USER_IMAGE, sharedPreferences.getString(SessionManagement.KEY_USER_IMAGE, null));
			return myProfileHashMap;
		}
	
		
		public void saveLastViewedRegionId(int lastViewedRegionId) {
			sharedPreferencesEditor.putInt(KEY_LAST_VIEWED_REGION_ID, lastViewedRegionId);
			sharedPreferencesEditor.commit();
		}
		
		public int getLastViewedRegionId() {		
			// 0 when no region id was ever saved.
			return sharedPreferences.getInt(KEY_LAST_VIEWED_REGION_ID, 0);
			
		}
		
		public void saveAdHeight(int adHeight) {
			sharedPreferencesEditor.putInt(KEY_AD_HEIGHT, adHeight);
			sharedPreferencesEditor.commit();
		}
		
		public int getAdHeight() {		
			// 0 when no height was ever saved.
			return sharedPreferences.getInt(KEY_AD_HEIGHT, 0);
			
		}
		
		public void saveLoadLattest(boolean loadLattest) {
			sharedPreferencesEditor.putBoolean(KEY_LOAD_LATTEST, loadLattest);
			sharedPreferencesEditor.commit();
		}
		
		public boolean getLoadLattest() {		
			// False when the flag was never saved.
			return sharedPreferences.getBoolean(KEY_LOAD_LATTEST, false);
			
		}
		
		public void saveDisplayScreen(boolean displayScreen) {
			sharedPreferencesEditor.putBoolean(KEY_DISPLAY_SCREEN, displayScreen);
			sharedPreferencesEditor.commit();
		}
		
		public boolean getDisplayScreen() {		
			// False when the flag was never saved.
			return sharedPreferences.getBoolean(KEY_DISPLAY_SCREEN, false);
			
		}
		
		public void saveRegionTime(String regionTidRetrieve,String minMaxNameValue, String regionTime) {
			// The key is built by plain concatenation, e.g. regionTidRetrieve "12" and
			// minMaxNameValue "min" store under "regionTime12min"; getRegionTime must get the same
			// two strings to find it.
			sharedPreferencesEditor.putString(KEY_REGION_TIME +regionTidRetrieve+minMaxNameValue, regionTime);
			sharedPreferencesEditor.commit();
		}
		
		public String getRegionTime(String regionTidRetrieve,String minMaxNameValue) {	
			// "" rather than null when no time was saved under this key.
			return sharedPreferences.getString(KEY_REGION_TIME +regionTidRetrieve+minMaxNameValue, "");
			
		}
		
		int visiblePositionForScroll=0;
		public void saveVisiblePositionForScroll(int visiblePositionForScroll) {
			// Stored under a literal key rather than one of the constants above;
			// getVisiblePositionForScroll reads the same literal and returns 0 when unset.
			sharedPreferencesEditor.putInt("VisiblePositionForScroll", visiblePositionForScroll);
			sharedPreferencesEditor.commit();
		}
		
		public int getVisiblePositionForScroll() {		
			return sharedPreferences.getInt("VisiblePositionForScroll", 0);
			
		}

}//end of the class
