/*
 * Locates the phone settings' PreferenceFragment in the activity's content frame and searches its
 * preference tree by title. of goes through fragment to reach the screen. find walks that tree
 * depth-first and returns the first preference whose title matches, or null, cast to whatever type
 * the caller assigns it to.
 */
package de.telvaro.smartwatch.mobile.app;

import android.app.Activity;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;

/**
 * Finds the phone settings screen and its preferences by title.
 */
public final class PhoneScreen {
    private PhoneScreen() {
    }

    public static PreferenceFragment fragment(Activity activity) {
        // Assumes the fragment in the content frame is a PreferenceFragment; any other fragment
        // there throws ClassCastException.
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    public static PreferenceScreen of(Activity activity) {
        return fragment(activity).getPreferenceScreen();
    }

    @SuppressWarnings("unchecked")
    public static <T extends Preference> T find(Activity activity, String title) {
        // The cast is unchecked here, so a wrong type fails with ClassCastException only where the
        // caller stores the result.
        return (T) find(of(activity), title);
    }

    private static Preference find(PreferenceGroup group, String title) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            // contentEquals compares characters whatever CharSequence type the title is; a group
            // whose own title matches is returned before its children are searched.
            if (title.contentEquals(preference.getTitle())) {
                return preference;
            }
            if (preference instanceof PreferenceGroup) {
                Preference found = find((PreferenceGroup) preference, title);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when no preference in this group or any group below it has the title.
        return null;
    }
}
