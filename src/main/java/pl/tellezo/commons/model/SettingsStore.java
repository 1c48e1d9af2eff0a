/*
 * Typed accessors over a key-value store kept under the "/settings" path of the DataItemStore base
 * class, each getter and setter pair using one fixed key with its own default when unset. Enum
 * settings are stored as their string keys and turned back with getByKey, so a missing or unknown
 * key yields that setting's default. Hidden complication ids 0 to 3 are packed into one int bit
 * mask, and generic get/set methods let callers use any key directly.
 */
package pl.tellezo.commons.model;

import android.content.Context;
import android.util.Log;

import co.smartwatchface.library.model.datastores.DataItemStore;

import java.util.HashSet;
import java.util.Set;

import pl.tellezo.commons.SettingsEntries;

public class SettingsStore extends DataItemStore {

    /**
     * Passed to the base class as the path under which all these entries live.
     */
    public final static String PATH = "/settings";

    /**
     * These four keys are private, so other classes reach them through the dedicated methods below
     * rather than the public constants.
     */
    private final static String KEY_HIDDEN_COMPL_IDS = "key_hidden_complids";
    private final static String KEY_IS_COMPANIONAPP_INSTALLED = "is_companionapp_installed";
    private final static String KEY_IS_ROUND = "key_is_widget_round";
    private final static String KEY_HAS_LOW_BIT_AMBIENT = "has_low_bit_ambient";

    public final static String KEY_LOGO_NAME = "logo_name";
    public final static String KEY_COLOR = "color";
    public final static String KEY_HAND_TYPE = "hand_type";

    public final static String KEY_DISABLE_LOGO = "disable_logo";
    public final static String KEY_DISABLE_AMBIENT_MODE = "disable_ambient2";

    public final static String KEY_INTERACTIVITY = "interactivity";
    public final static String KEY_INTERACTIVITY_DURATION = "interactivity_duration";
    public final static String KEY_DISCRETE_SECONDS = "discrete_seconds";
    public final static String KEY_AMBIENT_BRIGHTNESS_LEVEL = "ambient_brightness_level";
    public final static String KEY_ACTIVE_BRIGHTNESS = "active_brightness_level";
    public final static String KEY_SHOW_FULL_LOGO = "showFullLOgo";

    public final static String KEY_SECOND_TIME_OFFSET = "second_time_offset";
    public final static String KEY_LEFT_CHRONO = "left_chrono";
    public final static String KEY_RIGHT_CHRONO = "right_chrono";
    public final static String KEY_TOP_CHRONO = "top_chrono";
    public final static String KEY_BOTTOM_CHRONO = "bottom_chrono";


    public final static String KEY_INTERACTIVITY_OPTION = "key_interactiviy_option";

    /**
     * One bit per complication id 0 to 3; setHiddenComplicationIds adds them and
     * getHiddenComplicationIds tests them, so together they round-trip a set such as {0, 2}
     * through the int 5.
     */
    static final int COMPL_0_MASK = 1; /* 0b00000001 */
    static final int COMPL_1_MASK = 2; /* 0b00000010 */
    static final int COMPL_2_MASK = 4; /* 0b00000100 */
    static final int COMPL_3_MASK = 8; /* 0b00001000 */

    public SettingsStore(Context context) {
        super(context, PATH);
    }

    public boolean getIsWidgetRound() {
        return getBoolean(KEY_IS_ROUND, false);
    }

    public void setIsWidgetRound(boolean isRound) {
        putBoolean(KEY_IS_ROUND, isRound);
    }

    public boolean getShowFullLogo() {
        return getBoolean(KEY_SHOW_FULL_LOGO, true);
    }

    public void setShowFullLogo(boolean showFullLogo) {
        putBoolean(KEY_SHOW_FULL_LOGO, showFullLogo);
    }

    public void setColor(String color) {
        putString(KEY_COLOR, color);
    }

    public String getColor() {
        // The default is the first configured color value, so reordering that array changes the
        // color read when none is stored.
        return getString(KEY_COLOR, SettingsEntries.mColorEntryValues[0]);
    }

    public void setLogoName(String logoName) {
        putString(KEY_LOGO_NAME, logoName);
    }

    public String getLogoName() {
        return getString(KEY_LOGO_NAME, "SkyMaster");
    }

    public void setHandType(String handType) { putString(KEY_HAND_TYPE, handType); }

    /**
     * Unlike the other getters, the default here comes from the caller.
     */
    public String getHandType(String defaultValue) {
        return getString(KEY_HAND_TYPE, defaultValue);
    }


    /**
     * Unset means disabled; containsAmbientModeDisabled lets callers tell a stored value apart
     * from this default.
     */
    public boolean isAmbientModeDisabled() {
        return getBoolean(KEY_DISABLE_AMBIENT_MODE, true);
    }

    public void setAmbientModeDisabled(boolean isDisabled) {
        putBoolean(KEY_DISABLE_AMBIENT_MODE, isDisabled);
    }

    public boolean containsAmbientModeDisabled() {
        return containsKey(KEY_DISABLE_AMBIENT_MODE);
    }

    public boolean isLogoDisabled() {
        return getBoolean(KEY_DISABLE_LOGO, false);
    }

    public void setLogoDisabled(boolean isDisabled) {
        putBoolean(KEY_DISABLE_LOGO, isDisabled);
    }

    public boolean isDiscreteSeconds() {
        return getBoolean(KEY_DISCRETE_SECONDS, true);
    }

    public void setDiscreteSeconds(boolean discreteSeconds) {
        putBoolean(KEY_DISCRETE_SECONDS, discreteSeconds);
    }

    public long getSecondTimeOffset() {
        return getLong(KEY_SECOND_TIME_OFFSET, 0);
    }

    public void setSecondTimeOffset(long timeOffset) {
        putLong(KEY_SECOND_TIME_OFFSET, timeOffset);
    }

    /**
     * A null type is stored as NONE's empty key, so the matching getter then returns NONE rather
     * than the slot's default.
     */
    public void setLeftChrono(ChronoType type) {
        putString(KEY_LEFT_CHRONO, type == null ? ChronoType.NONE.getKey() : type.getKey());
    }

    public void setRightChrono(ChronoType type) {
        putString(KEY_RIGHT_CHRONO, type == null ? ChronoType.NONE.getKey() : type.getKey());
    }

    public void setTopChrono(ChronoType type) {
        putString(KEY_TOP_CHRONO, type == null ? ChronoType.NONE.getKey() : type.getKey());
    }

    public void setBottomChrono(ChronoType type) {
        putString(KEY_BOTTOM_CHRONO, type == null ? ChronoType.NONE.getKey() : type.getKey());
    }

    /**
     * Each slot has its own fallback for a missing or unknown key: left DATE, right SECOND_TIME,
     * top NONE, bottom BATTERY.
     */
    public ChronoType getLeftChrono() {
        return ChronoType.getByKey(getString(KEY_LEFT_CHRONO), ChronoType.DATE);
    }

    public ChronoType getRightChrono() {
        return ChronoType.getByKey(getString(KEY_RIGHT_CHRONO), ChronoType.SECOND_TIME);
    }

    public ChronoType getTopChrono() {
        return ChronoType.getByKey(getString(KEY_TOP_CHRONO), ChronoType.NONE);
    }

    public ChronoType getBottomChrono() {
        return ChronoType.getByKey(getString(KEY_BOTTOM_CHRONO), ChronoType.BATTERY);
    }


    public void setHasLowBitAmbient(boolean hasLowBitAmbient) {
        putBoolean(KEY_HAS_LOW_BIT_AMBIENT, hasLowBitAmbient);
    }

    public boolean hasLowBitAmbient() {
        return getBoolean(KEY_HAS_LOW_BIT_AMBIENT, false);
    }

    public void setInteractivityDuration(long duration) {
        putLong(KEY_INTERACTIVITY_DURATION, duration);
    }

    public long getInteractivityDuration() {
        return getLong(KEY_INTERACTIVITY_DURATION, 5000L);
    }

    public void setAmbientBrightness(String brightness) {
        putString(KEY_AMBIENT_BRIGHTNESS_LEVEL, brightness);
    }

    /**
     * Brightness levels are kept as strings, with "6" as the default for both ambient and active.
     */
    public String getAmbientBrightness() {
        return getString(KEY_AMBIENT_BRIGHTNESS_LEVEL, "6");
    }

    public void setActiveBrightness(String brightness) {
        putString(KEY_ACTIVE_BRIGHTNESS, brightness);
    }

    public String getActiveBrightness() {
        return getString(KEY_ACTIVE_BRIGHTNESS, "6");
    }

    public void setInteractivityOption(InteractivityOptions option) {
        // A null option stores null under the key instead of a key string.
        putString(KEY_INTERACTIVITY_OPTION, option == null ? null : option.getKey());
    }

    public InteractivityOptions getInteractivityOption() {
        return InteractivityOptions.getByKey(getString(KEY_INTERACTIVITY_OPTION));
    }


    /**
     * Generic accessors that take any key, including the constants above, with the default
     * supplied by the caller instead of a fixed one.
     */
    public boolean getBooleanSetting(String key, boolean defVal){

        return getBoolean(key,defVal);
    }
    public void setBooleanSetting(String key, boolean val){
        putBoolean(key, val);
    }
    public void setStringSetting(String key, String val){
        // Logs each key and value at info level before storing it.
        Log.i("TAG", "key: "+key+" typeKey: "+val);
        putString(key, val);
    }
    public String getStringSetting(String key, String defVal){
        return getString(key,defVal);
    }

    public void setIntegerSetting(String key, int val){
        putInt(key, val);
    }

    public int getIntegerSetting(String key, int defVal){

        return getInt(key,defVal);
    }

    public void setLongSetting(String key, long val){
        putLong(key,val);
    }
    public long getLongSetting(String key, long defVal){

        return getLong(key,defVal);
    }

    public void setKeyIsCompanionappInstalled(boolean isInstalled) {
        putBoolean(KEY_IS_COMPANIONAPP_INSTALLED, isInstalled);
    }

    public boolean isCompanionappInstalled() {
        return getBoolean(KEY_IS_COMPANIONAPP_INSTALLED, false);
    }

    public Set<Integer> getHiddenComplicationIds() {
        // Unset reads as 0, so no ids are hidden by default. Each mask is tested separately: for
        // example 9 (1 + 8) yields {0, 3}, and bits above the fourth are ignored.
        int ids = getInt(KEY_HIDDEN_COMPL_IDS, 0);
        Set<Integer> hiddenCompl = new HashSet<>();
        if ((ids & COMPL_0_MASK) > 0) {
            hiddenCompl.add(0);
        }
        if ((ids & COMPL_1_MASK) > 0) {
            hiddenCompl.add(1);
        }
        if ((ids & COMPL_2_MASK) > 0) {
            hiddenCompl.add(2);
        }
        if ((ids & COMPL_3_MASK) > 0) {
            hiddenCompl.add(3);
        }
        return hiddenCompl;
    }

    public void setHiddenComplicationIds(Set<Integer> ids) {
        // Each set member adds at most one mask, and a set holds no duplicates, so the sum equals
        // OR-ing the bits, e.g. {1, 3} gives 2 + 8 = 10. Ids other than 0 to 3 add nothing, and
        // the set and its elements must be non-null because the loop unboxes each one.
        int i = 0;
        for (Integer id : ids) {
            if (id == 0  ){
                i += COMPL_0_MASK;
            }
            if (id == 1  ){
                i += COMPL_1_MASK;
            }
            if (id == 2  ){
                i += COMPL_2_MASK;
            }
            if (id == 3  ){
                i += COMPL_3_MASK;
            }
        }

        // Replaces the whole stored mask, so ids left out of the set become visible again.
        putInt(KEY_HIDDEN_COMPL_IDS, i);
    }




}
