/*
 * A serializable map from string keys to any values. putValue replaces an earlier value under the
 * same key, and getValue returns null for an unknown key.
 */
package com.pribevan.mars.core.common;

import java.io.Serializable;
import java.util.HashMap;

public class SystemData implements Serializable
{
    private static final long serialVersionUID = 1L;
    private HashMap<String, Object> _values = new HashMap<String, Object>();

    public void putValue(String key, Object value)
    {
        _values.put(key, value);
    }

    public Object getValue(String key)
    {
        return _values.get(key);
    }
}
