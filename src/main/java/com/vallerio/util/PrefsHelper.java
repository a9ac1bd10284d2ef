/*
 * Thin wrappers that each read or write one long, string or boolean value by key. Getters return
 * the caller's default when the key is absent. Writers use commit, which writes synchronously and
 * blocks the caller until the value is on disk.
 */
package com.vallerio.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Every value lives in the private "VALLERIO_LAUNCHER" preferences file. Each method reopens it by
 * name, so that name must stay identical everywhere.
 */
public class PrefsHelper {
	public void putLongPref(Context ctx, String key, long value){
		SharedPreferences settings = ctx.getSharedPreferences("VALLERIO_LAUNCHER", Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putLong(key, value);
	    editor.commit();
	}

	public void putStringPref(Context ctx, String key, String value){
		SharedPreferences settings = ctx.getSharedPreferences("VALLERIO_LAUNCHER", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	public boolean getBooleanPref(Context ctx, String key, boolean def){
		SharedPreferences settings = ctx.getSharedPreferences("VALLERIO_LAUNCHER", Context.MODE_PRIVATE);
    	// SharedPreferences throws ClassCastException when a key holds a different type. For
    	// example, a key written with putLongPref and read here fails rather than returning def.
    	return settings.getBoolean(key, def);
	}
	
	public long getLongPref(Context ctx, String key, long def){
		SharedPreferences settings = ctx.getSharedPreferences("VALLERIO_LAUNCHER", Context.MODE_PRIVATE);
    	return settings.getLong(key, def);
	}

    public String getStringPref(Context ctx, String key, String def){
        SharedPreferences settings = ctx.getSharedPreferences("VALLERIO_LAUNCHER", Context.MODE_PRIVATE);
        // def is returned unchanged when the key is missing, including when it is null.
        return settings.getString(key,def);
    }
	
	public void putBooleanPref(Context ctx, String key, boolean value){
		SharedPreferences settings = ctx.getSharedPreferences("VALLERIO_LAUNCHER", Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putBoolean(key, value);
	    editor.commit();
	}
	
}
