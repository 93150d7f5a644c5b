/*
 * Stores string and int settings in the default SharedPreferences. It keeps a JSON list of the
 * keys it wrote under Mars_Prefs_Dictionary, so those keys can be removed together. Instance
 * creates the singleton and loads that list, and each SetValue records its key in the list before
 * writing the value. ClearMarsPrefs removes only the listed keys and the list itself, then resets
 * both statics so the next Instance reloads them. ClearPrefs wipes the whole file.
 */
package com.pribevan.mars.core.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Prefs {
    /**
     * These fields are static: each constructor call replaces _pref, and _json caches the key list
     * between calls.
     */
    private static SharedPreferences  _pref;
    private static Prefs              _prefs = null;
    private static JSONObject         _json;

    public static Prefs Instance(){
        if(_prefs == null){
            _prefs = new Prefs(MarsMain.Instance().GetContext());
        }

        // The list is reloaded whenever _json is null, for example after ClearMarsPrefs.
        if(_json == null) {
            try{
                _json = new JSONObject(_pref.getString("Mars_Prefs_Dictionary", new JSONObject().toString()));
            }
            catch (org.json.JSONException j) {
                UjLog.LogErr(j.getMessage());
            }
        }

        return _prefs;
    }

    public Prefs(Context context){
        _pref = PreferenceManager.getDefaultSharedPreferences(context);
    }

    private void AddKey(String key){
        try{
            // Only the key names of this JSON object are used; its values are ignored.
            _json.put(key, "");
        }catch(JSONException e){
            e.printStackTrace();
        }
        // The whole list is rewritten on each SetValue, and a repeated key stays listed once
        // because JSON keys are unique.
        _pref.edit().putString("Mars_Prefs_Dictionary", _json.toString()).apply();
    }

    public void SetValue(String key, String value){
        AddKey(key);
        _pref.edit().putString(key, value).apply();
    }

    public void SetValue(String key, int value){
        AddKey(key);
        _pref.edit().putInt(key, value).apply();
    }

    public String GetValue(String key, String value){
        // Reads through getAll, so a value stored with any type comes back as text; for example,
        // an int 5 gives "5".
        Object stored = _pref.getAll().get(key);
        return stored == null ? value : stored.toString();
    }

    // "Flags" is stored as an int and cleared to "": an empty or non-numeric value gives the default
    public int GetValue(String key, int value){
        // An Integer is returned as it is. A stored string like "12" is parsed to 12, while "abc"
        // falls back to value.
        Object stored = _pref.getAll().get(key);
        if(stored instanceof Integer)
            return (Integer) stored;
        try{
            return stored == null ? value : Integer.parseInt(stored.toString());
        }catch(NumberFormatException e){
            return value;
        }
    }

    public void ClearMarsPrefs() {
        try{
            _json = new JSONObject(_pref.getString("Mars_Prefs_Dictionary", new JSONObject().toString()));
            String del_key = "";
            Iterator<String> keys = _json.keys();
            // Each listed key is removed with its own apply. Removing a key that is not present
            // has no effect.
            while(keys.hasNext()) {
                del_key = keys.next();
                UjLog.LogDebug("[Mars Prefs] Delete data:" + del_key);
                _pref.edit().remove(del_key).apply();
            }
            _pref.edit().remove("Mars_Prefs_Dictionary").apply();
            // Resetting the statics makes the next Instance rebuild the object and reload the now
            // empty list.
            _prefs = null;
            _json = null;
        }catch(JSONException j) {
            UjLog.LogErr(j.getMessage());
        }
    }

    public void ClearPrefs(){
        _pref.edit().clear().apply();
    }
}
