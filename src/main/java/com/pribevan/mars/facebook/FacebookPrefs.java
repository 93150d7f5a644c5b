/*
 * Stores Facebook access tokens as Gson JSON in the app's default SharedPreferences, one
 * preference per key. Each key written through SetToken is also recorded in a JSON index stored
 * under "Facebook_Prefs_Dictionary". Instance() creates the singleton and loads that index,
 * SetToken adds to it, and GetToken reads one entry back. ClearFacebookPrefs uses the index to
 * remove those entries and then resets the singleton.
 */
package com.pribevan.mars.facebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.facebook.AccessToken;
import com.google.gson.Gson;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookPrefs {
    /**
     * The field is static but is assigned by the constructor, so each new instance rebinds it for
     * every caller.
     */
    private static SharedPreferences  _pref;
    private static FacebookPrefs      _prefs = null;
    private static JSONObject         _json;

    public static FacebookPrefs Instance(){
        if(_prefs == null){
            _prefs = new FacebookPrefs(MarsMain.Instance().GetContext());
        }

        // The index loads separately from the instance, so if parsing fails _json stays null and
        // the next call tries again.
        if(_json == null) {
            try{
                _json = new JSONObject(_pref.getString("Facebook_Prefs_Dictionary", new JSONObject().toString()));
            }
            catch (org.json.JSONException j) {
                UjLog.LogErr(j.getMessage());
            }
        }

        return _prefs;
    }

    public FacebookPrefs(Context context){
        _pref = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void SetToken(String key, AccessToken token){
        try{
            // Only the key matters in the index, because ClearFacebookPrefs iterates keys alone
            // and the empty value is a placeholder.
            _json.put(key, "");
        }catch(JSONException e){
            e.printStackTrace();
        }
        Gson gson = new Gson();
        String json = gson.toJson(token);
        _pref.edit().putString(key, json).apply();
        // This is a separate apply() edit, and the index is saved after the token entry.
        _pref.edit().putString("Facebook_Prefs_Dictionary", _json.toString()).apply();
    }

    public AccessToken GetToken(String key, String value){
        Gson gson = new Gson();
        String json = _pref.getString(key, "");
        // A missing key gives "", which Gson turns into null rather than an error.
        return gson.fromJson(json, AccessToken.class);
    }

    public void ClearFacebookPrefs() {
        try{
            _json = new JSONObject(_pref.getString("Facebook_Prefs_Dictionary", new JSONObject().toString()));
            String del_key = "";
            Iterator<String> keys = _json.keys();
            while(keys.hasNext()) {
                del_key = keys.next();
                UjLog.LogDebug("[Facebook Prefs] Delete data:" + del_key);
                _pref.edit().remove(del_key).apply();
            }
            _pref.edit().remove("Facebook_Prefs_Dictionary").apply();
            // Clearing both statics makes the next Instance() build a new object and reload the
            // index, which is now empty.
            _prefs = null;
            _json = null;
        }catch(JSONException j) {
            UjLog.LogErr(j.getMessage());
        }
    }

    public void ClearPrefs(){
        // This wipes the whole default preferences file, including entries this class never wrote.
        _pref.edit().clear().apply();
    }
}
