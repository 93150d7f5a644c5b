/*
 * Stores string settings in a SystemData object that SystemDataManager saves and loads under one
 * fixed file name. Each key is prefixed with the part of MarsDefine.VERSION before its first dot.
 * The singleton's constructor reads the stored object once, or starts a new one if the read gives
 * null. SetValue writes the whole object back after every change. Both accessors do nothing, or
 * return "", unless external storage was mounted at construction and the version parsed.
 */
package com.pribevan.mars.core.common;

import android.os.Environment;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.common.utils.UjLog;

public class SystemSetting
{
    /**
     * File name passed to SystemDataManager for both ReadData and WriteData.
     */
    static private String SystemSettingFileName = "2bj4yvmp4";
    static private SystemSetting _instance = null;
    static private String _marsVersionName = "";
    /**
     * Both flags are set only in the constructor, and SetValue and GetValue check them before
     * touching _data.
     */
    static private boolean _ready = false;
    static private boolean _externalStorage = false;
    private SystemData _data;

    /**
     * The first call runs the constructor, which reads the stored data from disk.
     */
    static public SystemSetting Instance()
    {
        if (_instance == null)
        {
            _instance = new SystemSetting();
        }
        return _instance;
    }

    public SystemSetting()
    {
        String temp = MarsDefine.VERSION;
        int index = temp.indexOf(".");
        // With no dot, _ready stays false and _data stays null, so the accessors return before
        // using _data.
        if (index == -1)
        {
            _ready = false;
            UjLog.LogErr("MarsDefine.VERSION parse error.", true);
        }
        else
        {
            String state = Environment.getExternalStorageState();
            // Storage state is checked only once, so a later mount or unmount is not noticed.
            if (Environment.MEDIA_MOUNTED.equals(state))
            {
                UjLog.LogInfo("External storage get.");
                _externalStorage = true;
            }

            // For example "1.2.3" gives "1", so the key "volume" is stored as "1_volume".
            _marsVersionName = temp.substring(0, index);
            Object o = SystemDataManager.Instance().ReadData(SystemSettingFileName);
            if (o == null)
            {
                _data = new SystemData();
                UjLog.LogInfo("New StstemData");
            }
            else
            {
                _data = (SystemData) o;
                UjLog.LogInfo("Get StstemData From Serializable Data");
            }

            _ready = true;
            UjLog.LogInfo("SystemSetting Mars Version Name (Non Number) => " + _marsVersionName);
        }
    }

    public void SetValue(String key, String value)
    {
        if (!_externalStorage)
        {
            UjLog.LogWarn("external storage not ready.");
            return;
        }
        if (!_ready)
        {
            UjLog.LogErr("SytemSetting  not ready.");
            return;
        }
        String finalKey = _marsVersionName + "_" + key;
        UjLog.LogInfo("SystemSetting Key => " + finalKey + ", Set Value => " + value);
        _data.putValue(finalKey, value);
        // The whole SystemData is rewritten on each call, not just the changed entry.
        SystemDataManager.Instance().WriteData(SystemSettingFileName, _data);
    }

    public String GetValue(String key)
    {
        if (!_externalStorage)
        {
            UjLog.LogWarn("external storage not ready.");
            return "";
        }
        if (!_ready)
        {
            UjLog.LogErr("SytemSetting not ready.");
            return "";
        }
        String finalKey = _marsVersionName + "_" + key;
        Object getValue = _data.getValue(finalKey);
        // A missing key gives "", and a stored value is cast to String.
        return getValue != null ? (String) getValue : "";
    }
}
