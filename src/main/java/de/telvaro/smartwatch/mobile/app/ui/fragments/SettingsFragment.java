/*
 * Builds the watch face's settings screen from values in a shared SettingsStore, and writes each
 * change the user makes back to that store with a commit. onActivityCreated gets the store from
 * the application, registers a listener, starts a reload and then builds the screen. Every store
 * update calls initScreen again, which empties and refills a single reused PreferenceScreen, so
 * the screen always shows the store's current values. Temperature unit and weather interval are
 * read from and written to WeatherCheckingService instead of the store. onDestroy unregisters the
 * listener that was added in onActivityCreated.
 */
package de.telvaro.smartwatch.mobile.app.ui.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import co.smartwatchface.library.mobile.ui.preferences.ColorListPreference;
import co.smartwatchface.library.mobile.weather.WeatherCheckingService;
import co.smartwatchface.library.model.TemperatureFormat;
import co.smartwatchface.library.model.datastores.DataItemStore;
import co.smartwatchface.library.model.datastores.StoreSyncFailedException;
import co.smartwatchface.library.utils.WearableUtils;

import de.telvaro.smartwatch.mobile.app.WatchApplication;

import java.util.concurrent.TimeUnit;

import pl.tellezo.commons.HandTypes;
import pl.tellezo.commons.SettingsEntries;
import pl.tellezo.commons.model.ChronoType;
import pl.tellezo.commons.model.InteractivityOptions;
import pl.tellezo.commons.model.SettingsStore;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Actions;

import watch.face.free.aviator.R;

/**
 * Each preference gets its values on every rebuild, with an anonymous change listener. Each
 * listener sets the summary first and then writes and commits the new value, so the summary shows
 * the choice even when the commit fails.
 */
public class SettingsFragment extends PreferenceFragment {


    /**
     * These parallel arrays are filled in the static block from InteractivityOptions. Index i
     * holds the label shown in the dialog and the key that is stored.
     */
    private static final String[] INTERACTIVITY_ENTRIES;
    private static final String[] INTERACTIVITY_ENTRY_VALUES;

    /**
     * The entries and values are the same strings, so the chosen value can be shown directly as
     * the summary. The change listener treats only index 0 ("Circular") as a round widget.
     */
    private static final String[] WIDGET_SHAPE_ENTRIES = {"Circular", "Rectangular"};
    private static final String[] WIDGET_SHAPE_VALUES = {"Circular", "Rectangular"};

    static {
        // This runs once when the class loads. The dialog order follows the enum's declaration
        // order, and label and key for one option always share an index.
        InteractivityOptions[] options = InteractivityOptions.values();
        INTERACTIVITY_ENTRIES = new String[options.length];
        INTERACTIVITY_ENTRY_VALUES = new String[options.length];
        for (int i = 0; i < options.length; i++) {
            InteractivityOptions option = options[i];
            INTERACTIVITY_ENTRIES[i] = option.getLabel();
            INTERACTIVITY_ENTRY_VALUES[i] = option.getKey();
        }
    }

    /**
     * This is created on the first initScreen call that has an activity. Later calls reuse it and
     * call removeAll() on it, so the same screen object is passed to setPreferenceScreen each
     * time.
     */
    private PreferenceScreen mPreferenceScreen;

    /**
     * This stays null until onActivityCreated runs, which is why onDestroy checks it before
     * unregistering.
     */
    private SettingsStore mSettingsStore;

    /* watch color */
    private ColorListPreference mWatchColorPreference;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_settings, container, false);
        v.setBackgroundColor(Color.BLACK);
        return v;
    }

    private String[] mTemperatureFormatEntries = {
            "Fahrenheit", "Celsius"
    };
    /**
     * This is parallel to mTemperatureFormatEntries: index 0 is the Fahrenheit key and index 1 is
     * the Celsius key.
     */
    private String[] mTemperatureFormatEntryValues =
            {TemperatureFormat.FAHRENHEIT.getKey(), TemperatureFormat.CELSIUS.getKey()};

    // chronometer hands type
    private String[] mHandTypeEntries = {"Thin", "Medium", "Bold"};
    /**
     * Stored hand types must be one of these strings, or setSummary() finds no label and the
     * summary is cleared. They are the values the watch compares with (HandTypes).
     */
    private String[] mHandTypeEntryValues = {"Thin", "Medium", "Bold"};
    /**
     * These are kept as fields so their change listeners can reach them. Each rebuild replaces
     * them with new instances.
     */
    private ListPreference mHandTypePreference;
    private ListPreference mTemperatureFormatPreference;

    // brightness
    private String[] mBrightnessEntries = {"6", "5", "4", "3", "2", "1"};
    /**
     * The values are stored as the digit strings themselves. The brightness summaries are built as
     * "level: " + value (for example "level: 4") without looking up the entry.
     */
    private String[] mBrightnessEntryValues = {"6", "5", "4", "3", "2", "1"};

    private String[] mInteractivityDurationEntries = {"5 sec", "10 sec", "15 sec"};
    /**
     * Values are milliseconds, parsed with Long.parseLong when chosen. For example, "10000" maps
     * to "10 sec". A stored duration that is not one of these three values gets no summary.
     */
    private String[] mInteractivityDurationEntryValues = {"5000", "10000", "15000"};

    private String[] mWeatherIntervalEntries = {"20 min", "45 min", "2 hrs", "12 hrs"};
    /**
     * TimeUnit gives "1200000", "2700000", "7200000" and "43200000". An interval from
     * WeatherCheckingService must match one of these strings exactly, or setSummary finds no entry
     * and clears the summary.
     */
    private String[] mWeatherIntervalEntryValues = {
            Long.toString(TimeUnit.MINUTES.toMillis(20)),
            Long.toString(TimeUnit.MINUTES.toMillis(45)),
            Long.toString(TimeUnit.HOURS.toMillis(2)),
            Long.toString(TimeUnit.HOURS.toMillis(12)),
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The listener is registered before reload() so that any update the store reports from
        // this reload reaches initScreen. The initScreen call after that builds the screen right
        // away from the values the store holds now.
        mSettingsStore = WatchApplication.getInstance().getSettingsStore();
        mSettingsStore.registerListener(mSettingsStoreListener);
        mSettingsStore.reload(mReloadErrorCallback);
        initScreen();
    }

    /**
     * These are filled once by setupTypesEntries; the null check in initScreen guards it.
     */
    private String[] mDialEntries;
    private String[] mDialEntryValues;

    /**
     * This builds parallel name/key arrays from ChronoType.values() in declaration order. Index i
     * of mDialEntries is the display name for the key at index i of mDialEntryValues.
     */
    private void setupTypesEntries() {
        ChronoType[] types = ChronoType.values();
        int typesQuantity = types.length;
        mDialEntries = new String[typesQuantity];
        mDialEntryValues = new String[typesQuantity];
        for (int i = 0; i < typesQuantity; i++) {
            mDialEntries[i] = types[i].getName();
            mDialEntryValues[i] = types[i].getKey();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // If onActivityCreated never ran, there is no store and no listener to remove.
        if (mSettingsStore != null) {
            mSettingsStore.unregisterListener(mSettingsStoreListener);
        }
    }

    /**
     * This rebuilds the whole screen on every update and ignores localChange. Local and remote
     * changes are therefore handled the same way.
     */
    private DataItemStore.DataItemStoreListener mSettingsStoreListener =
            new DataItemStore.DataItemStoreListener() {
                @Override
                public void onDataItemStoreUpdated(boolean localChange) {
                    initScreen();
                }
            };

    /**
     * This is a field, so every listener created by each rebuild shares this one instance.
     */
    private DataItemStore.Callback mCommitErrorCallback = new DataItemStore.Callback() {
        @Override
        public void onError(StoreSyncFailedException e) {
            // Shown for any commit failure from the preferences that pass this callback, while
            // the screen is still attached. The summary already displays the new value by then.
            if (getActivity() != null) {
                Toast.makeText(getActivity(), "Couldn't communicate with watch.", Toast.LENGTH_LONG)
                        .show();
            }
        }
    };

    /**
     * If a reload fails, the screen keeps showing whatever values the store held when initScreen
     * last ran.
     */
    private DataItemStore.Callback mReloadErrorCallback = new DataItemStore.Callback() {
        @Override
        public void onError(StoreSyncFailedException e) {
            // The callback can arrive after the fragment is detached, when there is no activity to
            // show a Toast with.
            if (getActivity() != null) {
                Toast.makeText(getActivity(), "Couldn't load settings.", Toast.LENGTH_LONG)
                        .show();
            }
        }
    };

    /**
     * This does nothing unless both the activity and the PreferenceManager exist. That covers a
     * store update arriving before attach or after detach. Otherwise it rebuilds every category
     * and preference in a fixed order and installs the screen at the end.
     */
    private void initScreen() {
        final Activity activity = getActivity();
        PreferenceManager preferenceManager = getPreferenceManager();
        if (preferenceManager != null && activity != null) {

            if (mPreferenceScreen != null) {
                // initScreen() may be called multiple times, make sure we don't add duplicate
                // preferences
                mPreferenceScreen.removeAll();
            } else {
                mPreferenceScreen = preferenceManager.createPreferenceScreen(getActivity());
            }

            // The dial arrays depend only on ChronoType, so they are built once and kept across
            // rebuilds.
            if (mDialEntries == null) {
                setupTypesEntries();
            }

            /* color settings */

            PreferenceCategory colorCategory = new PreferenceCategory(activity);
            colorCategory.setLayoutResource(R.layout.preference_category);
            colorCategory.setTitle("COLOR CUSTOMIZATION");
            mPreferenceScreen.addPreference(colorCategory);

            // The color is read once, so the default value and the summary come from the same
            // value.
            String color = mSettingsStore.getColor();

            mWatchColorPreference = new ColorListPreference(activity);
            mWatchColorPreference.setTitle("Choose color");
            mWatchColorPreference.setEntries(SettingsEntries.mColorEntries);
            mWatchColorPreference.setEntryValues(SettingsEntries.mColorEntryValues);
            // The default value marks the stored color as the selected item when the list opens.
            mWatchColorPreference.setDefaultValue(color);
            setSummary(mWatchColorPreference, color);
            mWatchColorPreference.setOnPreferenceChangeListener(
                    new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(
                                Preference preference, Object newValue) {
                            String newColor = (String) newValue;

                            // The summary is updated before the commit, so it shows newColor even
                            // if the commit later fails.
                            setSummary(mWatchColorPreference, newColor);

                            mSettingsStore.setColor(newColor);
                            mSettingsStore.commit(mCommitErrorCallback);

                            // Returning true lets the preference accept the new value.
                            return true;
                        }
                    });
            colorCategory.addPreference(mWatchColorPreference);

            /* dial selection settings */

            PreferenceCategory dialSelectionCategory = new PreferenceCategory(activity);
            dialSelectionCategory.setLayoutResource(R.layout.preference_category);
            dialSelectionCategory.setTitle("Complications");
            mPreferenceScreen.addPreference(dialSelectionCategory);

            // This only shows text. It has no key and no listener.
            Preference openOnWatchPref = new Preference(activity);
            openOnWatchPref.setTitle("To configure complications use watch");
            dialSelectionCategory.addPreference(openOnWatchPref);


            /* weather options */

            PreferenceCategory weatherCategory = new PreferenceCategory(activity);
            weatherCategory.setLayoutResource(R.layout.preference_category);
            weatherCategory.setTitle("WEATHER OPTIONS");
            mPreferenceScreen.addPreference(weatherCategory);
            // The temperature format comes from WeatherCheckingService, not from mSettingsStore,
            // and its changes are never committed to the store.
            final TemperatureFormat temperatureFormat = WeatherCheckingService.getTemperatureFormat();

            mTemperatureFormatPreference = new ListPreference(getActivity());
            mTemperatureFormatPreference.setTitle("Temperature unit");
            mTemperatureFormatPreference.setEntries(mTemperatureFormatEntries);
            mTemperatureFormatPreference.setEntryValues(mTemperatureFormatEntryValues);
            mTemperatureFormatPreference.setDefaultValue(temperatureFormat.getKey());
            setSummary(mTemperatureFormatPreference, temperatureFormat.getKey());
            mTemperatureFormatPreference.setOnPreferenceChangeListener(
                    new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(
                                Preference preference, Object newValue) {
                            // newValue is one of mTemperatureFormatEntryValues, so setSummary's
                            // String cast holds.
                            setSummary(mTemperatureFormatPreference, newValue);
                            // getByKey receives one of the two keys from
                            // mTemperatureFormatEntryValues.
                            TemperatureFormat newFormat = TemperatureFormat.getByKey((String) newValue);
                            // observeOn(mainThread) makes onError run on the UI thread, where the
                            // Toast must be created. onNext and onCompleted do nothing. The Toast
                            // uses the activity captured when the screen was built.
                            WeatherCheckingService.setTemperatureFormat(activity, newFormat)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Observer<WearableUtils.MessageStatus>() {
                                        @Override
                                        public void onCompleted() {

                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
                                        }

                                        @Override
                                        public void onNext(WearableUtils.MessageStatus messageStatus) {

                                        }
                                    });
                            return true;
                        }
                    });
            weatherCategory.addPreference(mTemperatureFormatPreference);


            final ListPreference weatherIntervalPreference = new ListPreference(getActivity());
            weatherIntervalPreference.setTitle("Weather update interval");
            weatherIntervalPreference.setEntries(mWeatherIntervalEntries);
            weatherIntervalPreference.setEntryValues(mWeatherIntervalEntryValues);
            // Appending "" turns the long interval into its decimal string, for example 7200000
            // becomes "7200000", which matches the entry values.
            weatherIntervalPreference.setDefaultValue(WeatherCheckingService.getUpdateInterval(getActivity()) + "");
            setSummary(weatherIntervalPreference, WeatherCheckingService.getUpdateInterval(getActivity()) + "");
            weatherIntervalPreference.setOnPreferenceChangeListener(
                    new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(
                                Preference preference, Object newValue) {
                            setSummary(weatherIntervalPreference, newValue + "");
                            // For example, "7200000" parses to 7200000 ms, which is 2 hours. The
                            // value goes to WeatherCheckingService directly, with no store commit.
                            WeatherCheckingService.setUpdateInterval(getActivity(), Long.parseLong((String) newValue));
                            return true;
                        }
                    });
            weatherCategory.addPreference(weatherIntervalPreference);


            // No store value or change listener is attached here; it is only added to the weather
            // category.
            WeatherCityPreference weatherCityPreference = new WeatherCityPreference(getActivity());
            weatherCityPreference.setTitle("Location for weather");
            weatherCategory.addPreference(weatherCityPreference);


            /* extra settings */

            PreferenceCategory settingsCategory = new PreferenceCategory(activity);
            settingsCategory.setLayoutResource(R.layout.preference_category);
            settingsCategory.setTitle("Other Design Elements");
            mPreferenceScreen.addPreference(settingsCategory);

            // Hand Type Option
            String handType = mSettingsStore.getHandType(HandTypes.HAND_TYPE_THIN);
            mHandTypePreference = new ListPreference(getActivity());
            mHandTypePreference.setTitle("Thickness of hands");
            mHandTypePreference.setEntries(mHandTypeEntries);
            mHandTypePreference.setEntryValues(mHandTypeEntryValues);
            mHandTypePreference.setDefaultValue(handType);
            setSummary(mHandTypePreference, handType);
            mHandTypePreference.setOnPreferenceChangeListener(
                    new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(
                                Preference preference, Object newValue) {
                            // For example, "Medium" is at index 1 of mHandTypeEntryValues, so the
                            // summary becomes "Medium".
                            setSummary(mHandTypePreference, newValue);
                            mSettingsStore.setHandType((String) newValue);
                            mSettingsStore.commit(mCommitErrorCallback);
                            return true;
                        }
                    });
            settingsCategory.addPreference(mHandTypePreference);



            // Logo Text Option
            final EditTextPreference logoTextPreference = new EditTextPreference(getActivity());
            logoTextPreference.setTitle("Logo text");
            // The stored logo name is read twice: once to prefill the edit dialog and once for the
            // summary.
            logoTextPreference.setDefaultValue(mSettingsStore.getLogoName());
            logoTextPreference.setSummary(mSettingsStore.getLogoName());
            logoTextPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    String val = (String) newValue;
                    // The summary shows the raw text as typed. An empty string gives an empty
                    // summary.
                    logoTextPreference.setSummary(val);
                    mSettingsStore.setLogoName(val);
                    mSettingsStore.commit(mCommitErrorCallback);
                    return true;
                }
            });
            settingsCategory.addPreference(logoTextPreference);


            // Disable Logo Option
            CheckBoxPreference disableLogoPref = new CheckBoxPreference(getActivity());
            disableLogoPref.setTitle("Disable logo");
            // A CheckBoxPreference switches between summaryOn and summaryOff by its checked state,
            // so the listener never sets a summary.
            disableLogoPref.setDefaultValue(mSettingsStore.isLogoDisabled());
            disableLogoPref.setSummaryOn("Logo is invisible");
            disableLogoPref.setSummaryOff("Logo is visible");
            disableLogoPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // newValue arrives as a Boolean and is unboxed by the cast.
                    boolean isChecked = (boolean) newValue;
                    mSettingsStore.setLogoDisabled(isChecked);
                    mSettingsStore.commit(mCommitErrorCallback);
                    return true;
                }
            });
            settingsCategory.addPreference(disableLogoPref);

            boolean isWidgetRound = mSettingsStore.getIsWidgetRound();
            final ListPreference widgetShapeSettings = new ListPreference(getActivity());
            widgetShapeSettings.setTitle("Widget shape");
            widgetShapeSettings.setEntries(WIDGET_SHAPE_ENTRIES);
            widgetShapeSettings.setEntryValues(WIDGET_SHAPE_VALUES);
            // true maps to "Circular" and false maps to "Rectangular". That string serves both as
            // the selected value and as the summary.
            widgetShapeSettings.setDefaultValue(isWidgetRound ? WIDGET_SHAPE_ENTRIES[0] : WIDGET_SHAPE_ENTRIES[1]);
            widgetShapeSettings.setSummary(isWidgetRound ? WIDGET_SHAPE_ENTRIES[0] : WIDGET_SHAPE_ENTRIES[1]);
            widgetShapeSettings.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    String newVal = (String) newValue;
                    widgetShapeSettings.setSummary(newVal);
                    // Only an exact match of "Circular" counts as round. "Rectangular" gives
                    // false.
                    boolean roundWidget = (newVal.equals(WIDGET_SHAPE_VALUES[0]));
                    mSettingsStore.setIsWidgetRound(roundWidget);
                    // This passes null in place of mCommitErrorCallback, so a failure of this
                    // commit never reaches the shared Toast.
                    mSettingsStore.commit(null);
                    return true;
                }
            });
            settingsCategory.addPreference(widgetShapeSettings);

            // Discrete Seconds Option
            CheckBoxPreference discreteSecondsPref = new CheckBoxPreference(getActivity());
            discreteSecondsPref.setTitle("Enable discrete seconds");
            // This follows the same pattern as the logo checkbox: the stored flag sets the initial
            // check state, and the summary text follows that state.
            discreteSecondsPref.setDefaultValue(mSettingsStore.isDiscreteSeconds());
            discreteSecondsPref.setSummaryOn("Discrete seconds are enabled");
            discreteSecondsPref.setSummaryOff("Discrete seconds are disabled");
            discreteSecondsPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean isChecked = (boolean) newValue;
                    mSettingsStore.setDiscreteSeconds(isChecked);
                    mSettingsStore.commit(mCommitErrorCallback);
                    return true;
                }
            });
            settingsCategory.addPreference(discreteSecondsPref);


            /* general settings */

            PreferenceCategory generalSettingsCategory = new PreferenceCategory(activity);
            generalSettingsCategory.setLayoutResource(R.layout.preference_category);
            generalSettingsCategory.setTitle("Screen Options");
            mPreferenceScreen.addPreference(generalSettingsCategory);


            // Disable dim mode
            CheckBoxPreference disableAmbientModePref = new CheckBoxPreference(getActivity());
            disableAmbientModePref.setTitle("Disable minimal ambient mode");
            // When checked, this means minimal ambient mode is disabled, so the stored flag and
            // the checkbox state have the same meaning.
            disableAmbientModePref.setDefaultValue(mSettingsStore.isAmbientModeDisabled());
            disableAmbientModePref.setSummaryOn("Minimal ambient mode is disabled");
            disableAmbientModePref.setSummaryOff("Minimal ambient mode is enabled");
            disableAmbientModePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean isChecked = (boolean) newValue;
                    mSettingsStore.setAmbientModeDisabled(isChecked);
                    mSettingsStore.commit(mCommitErrorCallback);
                    return true;
                }
            });
            generalSettingsCategory.addPreference(disableAmbientModePref);


            // This summary shows the option's label directly instead of going through setSummary,
            // so a key always has a label.
            InteractivityOptions interactivityOption = mSettingsStore.getInteractivityOption();
            final ListPreference interactivityOptionSettings = new ListPreference(getActivity());
            interactivityOptionSettings.setTitle("Interactivity options");
            interactivityOptionSettings.setEntries(INTERACTIVITY_ENTRIES);
            interactivityOptionSettings.setEntryValues(INTERACTIVITY_ENTRY_VALUES);
            interactivityOptionSettings.setDefaultValue(interactivityOption.getKey());
            interactivityOptionSettings.setSummary(interactivityOption.getLabel());
            interactivityOptionSettings.setOnPreferenceChangeListener(
                    new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(
                                Preference preference, Object newValue) {
                            // newValue comes from INTERACTIVITY_ENTRY_VALUES, so getByKey receives
                            // an enum key.
                            InteractivityOptions newOption = InteractivityOptions.getByKey((String) newValue);
                            interactivityOptionSettings.setSummary(newOption.getLabel());

                            // Only OPEN_APP also asks the watch to list apps. The option is stored
                            // after that request in every case.
                            if (newOption == InteractivityOptions.OPEN_APP) {
                                // Subscribing triggers the send. Its result is not observed,
                                // and a failed send is ignored.
                                WearableUtils.sendBroadcast(getActivity(), "/open_app_list", null)
                                        .subscribe(Actions.empty(), Actions.empty());
                                // This Toast shows right away, whatever the outcome of the
                                // broadcast.
                                Toast.makeText(getActivity(), "Select favorite app on watch", Toast.LENGTH_LONG).show();
                            }

                            mSettingsStore.setInteractivityOption(newOption);
                            mSettingsStore.commit(mCommitErrorCallback);
                            return true;
                        }
                    });
            generalSettingsCategory.addPreference(interactivityOptionSettings);

            // Length of interactivity mode
            final ListPreference interactivityDurationPref = new ListPreference(getActivity());
            interactivityDurationPref.setTitle("Length of interactive mode");
            interactivityDurationPref.setEntries(mInteractivityDurationEntries);
            interactivityDurationPref.setEntryValues(mInteractivityDurationEntryValues);
            // For example, a stored duration of 10000 becomes "10000", which matches index 1 and
            // gives the summary "10 sec".
            interactivityDurationPref.setDefaultValue(mSettingsStore.getInteractivityDuration() + "");
            setSummary(interactivityDurationPref, mSettingsStore.getInteractivityDuration() + "");
            interactivityDurationPref.setOnPreferenceChangeListener(
                    new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(
                                Preference preference, Object newValue) {
                            setSummary(interactivityDurationPref, newValue + "");
                            // For example, "15000" is stored as 15000 ms.
                            mSettingsStore.setInteractivityDuration(Long.parseLong((String) newValue));
                            mSettingsStore.commit(mCommitErrorCallback);
                            return true;
                        }
                    });
            generalSettingsCategory.addPreference(interactivityDurationPref);


            // Brightness Option View
            String ambientBrightness = mSettingsStore.getAmbientBrightness();
            // The stored string is used as given. If it is not one of "1" to "6", the summary
            // still reads "level: " + value.
            final ListPreference ambientBrightnessSettings = new ListPreference(getActivity());
            ambientBrightnessSettings.setTitle("Brightness level of ambient mode");
            ambientBrightnessSettings.setEntries(mBrightnessEntries);
            ambientBrightnessSettings.setEntryValues(mBrightnessEntryValues);
            ambientBrightnessSettings.setDefaultValue(ambientBrightness);
            ambientBrightnessSettings.setSummary("level: " + ambientBrightness);
            ambientBrightnessSettings.setOnPreferenceChangeListener(
                    new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(
                                Preference preference, Object newValue) {
                            // The summary is built from the raw value, for example "level: 3". It
                            // does not go through setSummary.
                            ambientBrightnessSettings.setSummary("level: " + newValue);
                            mSettingsStore.setAmbientBrightness((String) newValue);
                            mSettingsStore.commit(mCommitErrorCallback);
                            return true;
                        }
                    });
            generalSettingsCategory.addPreference(ambientBrightnessSettings);


            // Interactive mode Brightness Option View
            String activeBrightness = mSettingsStore.getActiveBrightness();
            // This uses the same entry arrays as ambient brightness but a separate stored value
            // with its own getter and setter.
            final ListPreference activeBrightnessSettings = new ListPreference(getActivity());
            activeBrightnessSettings.setTitle("Brightness level of interactive mode");
            activeBrightnessSettings.setEntries(mBrightnessEntries);
            activeBrightnessSettings.setEntryValues(mBrightnessEntryValues);
            activeBrightnessSettings.setDefaultValue(activeBrightness);
            activeBrightnessSettings.setSummary("level: " + activeBrightness);
            activeBrightnessSettings.setOnPreferenceChangeListener(
                    new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(
                                Preference preference, Object newValue) {
                            activeBrightnessSettings.setSummary("level: " + newValue);
                            mSettingsStore.setActiveBrightness((String) newValue);
                            mSettingsStore.commit(mCommitErrorCallback);
                            return true;
                        }
                    });
            generalSettingsCategory.addPreference(activeBrightnessSettings);

            // The screen is installed only after every category is filled. On rebuilds, the same
            // emptied and refilled object is passed again.
            setPreferenceScreen(mPreferenceScreen);
        }
    }

    /**
     * A null type or ChronoType.NONE clears both the default value and the summary. Any other type
     * uses its key as the default and its name as the summary.
     */
    private void setDialType(ListPreference pref, ChronoType type) {
        if (type == null || type == ChronoType.NONE) {
            pref.setDefaultValue(null);
            pref.setSummary(null);
        } else {
            pref.setDefaultValue(type.getKey());
            pref.setSummary(type.getName());
        }
    }

    /**
     * This finds the position of the value in the preference's entry values and shows the entry at
     * that index. For example, "7200000" is at index 2 of the interval values, so the summary is
     * "2 hrs". A value not in the list gives index -1, and the summary is cleared to null.
     */
    private void setSummary(ListPreference pref, Object entryValue) {
        int index = pref.findIndexOfValue((String) entryValue);
        String summary = null;
        if (index >= 0) {
            // getEntries() returns CharSequence[]. Every list built here receives a String[], so
            // this cast holds.
            summary = (String) pref.getEntries()[index];
        }
        pref.setSummary(summary);
    }
}
