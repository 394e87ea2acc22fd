/*
 * Keeps one string under a fixed key in private preferences of the given name.
 * AppConfig.appContext must be set before construction. read gives an empty string until save
 * stores a value.
 */
package com.prirovio.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.prirovio.config.AppConfig;

/**
 * The registration id, kept in the preferences of the given name.
 */
public class PrefStore {
    private static final String KEY = "registration";
    private final SharedPreferences preferences;

    public PrefStore(String name) {
        preferences = AppConfig.appContext.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void save(String value) {
        preferences.edit().putString(KEY, value).commit();
    }

    public String read() {
        return preferences.getString(KEY, "");
    }
}
