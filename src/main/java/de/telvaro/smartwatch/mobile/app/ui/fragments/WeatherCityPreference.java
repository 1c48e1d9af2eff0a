package de.telvaro.smartwatch.mobile.app.ui.fragments;

import android.content.Context;
import android.preference.EditTextPreference;

/**
 * "Location for weather": keeps the city the user types under its own key in the default shared
 * preferences and shows it as the summary.
 */
public class WeatherCityPreference extends EditTextPreference {
    public static final String KEY_WEATHER_CITY = "weather_city";

    public WeatherCityPreference(Context context) {
        super(context);
        setKey(KEY_WEATHER_CITY);
    }

    @Override
    public void setText(String text) {
        super.setText(text);
        setSummary(text);
    }
}
