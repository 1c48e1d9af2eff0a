/*
 * Supplies label and value arrays for settings choices: position and dial type lists built lazily
 * from the ChronoPosition and ChronoType enums on first request, fixed color, hand type,
 * brightness and interactive-length lists, and interactivity lists built from InteractivityOptions
 * at class load. Each label array is index-aligned with its value array, so label i describes
 * value i. The lazy lists sit in static fields guarded by a flag, so they are built once per
 * process from whichever Context asks first and then reused.
 */
package pl.tellezo.commons;

import android.content.Context;
import android.content.res.Resources;

import java.util.HashMap;

import pl.tellezo.commons.model.ChronoPosition;
import pl.tellezo.commons.model.ChronoType;
import pl.tellezo.commons.model.InteractivityOptions;

public class SettingsEntries {

    private static String[] mPositionEntries;
    private static String[] mPositionEntryValues;
    private static String[] mDialTypeEntries;
    private static String[] mDialTypeValues;

    private static boolean isPositionSet = false;
    private static boolean isDialTypeSet = false;

    /**
     * Both position getters share one flag and one builder, so calling either fills both arrays;
     * the returned array is the cached field itself, so writing into it changes what later callers
     * get.
     */
    public static String[] getPositionEntries(Context con) {
        if (!isPositionSet) {
            setupPositionEntries(con);
        }

        return mPositionEntries;
    }

    public static String[] getPositionEntryValues(Context con) {
        if (!isPositionSet) {
            setupPositionEntries(con);
        }

        return mPositionEntryValues;
    }

    /**
     * Dial type getters mirror the position ones, filling both dial arrays on the first call to
     * either.
     */
    public static String[] getDialTypeEntries(Context con) {
        if (!isDialTypeSet) {
            setupDialEntries(con);
        }

        return mDialTypeEntries;
    }

    public static String[] getDialTypeValues(Context con) {
        if (!isDialTypeSet) {
            setupDialEntries(con);
        }

        return mDialTypeValues;
    }


    // Highlighting colors for chronos
    public static String[] mColorEntries = new String[]{
            "Red", "Green", "Yellow", "Orange", "Army Blue", "Sky blue", "Army Green",
            "Metal", "Camel", "Purple", "Menthol"
    };

    /**
     * Lowercase hex strings, index-aligned with mColorEntries. A new entry must be added to both
     * arrays and to COLOR_MAP.
     */
    public static String[] mColorEntryValues = new String[]{
            "#df0f0f", "#189564", "#f7e019", "#fd8e00", "#1e647e", "#0096d6", "#368984",
            "#979c9e", "#c0b38c", "#8d5185", "#07c9bb"
    };

    /**
     * Keyed by hex value so a stored color can be turned back into its label; HashMap lookup is
     * case-sensitive, so get("#DF0F0F") returns null while get("#df0f0f") returns "Red".
     */
    public static HashMap<String, String> COLOR_MAP = new HashMap<>();

    static {
        // One put per index, 0 to 10; this block can read both arrays because static initializers
        // run in source order, after the array fields above are set.
        COLOR_MAP.put(mColorEntryValues[0], mColorEntries[0]);
        COLOR_MAP.put(mColorEntryValues[1], mColorEntries[1]);
        COLOR_MAP.put(mColorEntryValues[2], mColorEntries[2]);
        COLOR_MAP.put(mColorEntryValues[3], mColorEntries[3]);
        COLOR_MAP.put(mColorEntryValues[4], mColorEntries[4]);
        COLOR_MAP.put(mColorEntryValues[5], mColorEntries[5]);
        COLOR_MAP.put(mColorEntryValues[6], mColorEntries[6]);
        COLOR_MAP.put(mColorEntryValues[7], mColorEntries[7]);
        COLOR_MAP.put(mColorEntryValues[8], mColorEntries[8]);
        COLOR_MAP.put(mColorEntryValues[9], mColorEntries[9]);
        COLOR_MAP.put(mColorEntryValues[10], mColorEntries[10]);
    }

    // Hand types
    public static final String[] mHandTypeEntries = new String[]{
            "Thin", "Medium", "Bold"
    };

    public static final String[] mHandTypeEntryValues = new String[]{
            "Thin", "Medium", "Bold"
    };

    // Brightness values
    public static final String[] mBrightnessEntries = new String[]{
            "6", "5", "4", "3", "2", "1"
    };

    public static final String[] mBrightnessEntryValues = new String[]{
            "6", "5", "4", "3", "2", "1"
    };

    // Interactive mode length values
    public static final String[] INTERACTIVEMODE_LENGTH_ENTRIES = new String[]{
            "5 sec", "10 sec", "15 sec"
    };

    public static final String[] INTERACTIVEMODE_LENGTH_VALUES = new String[]{
            "5000", "10000", "15000"
    };

    /**
     * Same durations as INTERACTIVEMODE_LENGTH_VALUES in numeric form, e.g. index 1 is 10000,
     * shown as "10 sec".
     */
    public static final long[] INTERACTIVEMODE_LENGTH_LONG_VALUES = new long[]{
            5000, 10000, 15000
    };

    // Interactivity
    private static final String[] INTERACTIVITY_ENTRIES;

    static {
        // Labels follow the enum's declaration order, matching INTERACTIVITY_ENTRY_VALUES built
        // the same way below.
        InteractivityOptions[] options = InteractivityOptions.values();
        INTERACTIVITY_ENTRIES = new String[options.length];
        for (int i = 0; i < options.length; i++) {
            INTERACTIVITY_ENTRIES[i] = options[i].getLabel();
        }
    }

    private static final String[] INTERACTIVITY_ENTRY_VALUES;

    static {
        InteractivityOptions[] options = InteractivityOptions.values();
        INTERACTIVITY_ENTRY_VALUES = new String[options.length];
        for (int i = 0; i < options.length; i++) {
            INTERACTIVITY_ENTRY_VALUES[i] = options[i].getKey();
        }
    }

    /**
     * Labels come from string resources via getNameRes, so they follow the locale of the Context
     * used on the first call; they are not rebuilt later because isPositionSet then stays true.
     */
    private static void setupPositionEntries(Context con) {
        ChronoPosition[] positions = ChronoPosition.values();
        int positionsQuantity = positions.length;
        mPositionEntries = new String[positionsQuantity];
        mPositionEntryValues = new String[positionsQuantity];

        Resources res = con.getResources();

        for (int i = 0; i < positionsQuantity; i++) {
            mPositionEntries[i] = res.getString(positions[i].getNameRes());
            mPositionEntryValues[i] = positions[i].getKey();
        }

        // Set last, so if getString throws for a missing resource the flag stays false and the
        // next getter call rebuilds from scratch.
        isPositionSet = true;
    }

    private static void setupDialEntries(Context con) {
        ChronoType[] types = ChronoType.values();
        int typesQuantity = types.length;
        mDialTypeEntries = new String[typesQuantity];
        mDialTypeValues = new String[typesQuantity];

        con.getResources();

        for (int i = 0; i < typesQuantity; i++) {
            // Unlike positions, dial labels come straight from ChronoType.getName rather than from
            // resources.
            mDialTypeEntries[i] = types[i].getName();
            mDialTypeValues[i] = types[i].getKey();
        }

        isDialTypeSet = true;
    }
}
