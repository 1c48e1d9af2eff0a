// Stand-in for the co.smartwatchface watch-face library's ColorListPreference: the phone settings
// list preference for colour values; the caller sets its entries and values.
package co.smartwatchface.library.mobile.ui.preferences;

import android.content.Context;
import android.preference.ListPreference;

public class ColorListPreference extends ListPreference {

    public ColorListPreference(Context context) {
        super(context);
    }
}
