// Stand-in for the co.smartwatchface watch-face library's DefaultSettingsStore: the library's own
// settings (steps source and count, the app opened on tap).
// On a real watch it is synced with the phone through the Data Layer; here it is a DataItemStore
// kept on this device only (see DataItemStore).
package co.smartwatchface.library.model.datastores;

import android.content.Context;

import co.smartwatchface.library.model.StepsSource;

public class DefaultSettingsStore extends DataItemStore {

    public static final String PATH = "/default_settings";

    /** StepsSource.getKey() of the chosen source. */
    public static final String KEY_STEPS_SOURCE = "steps_source";
    public static final String KEY_STEPS_COUNT = "steps_count";
    public static final String KEY_SELECTED_APP_PACKAGE_NAME = "selected_app_package_name";
    public static final String KEY_SELECTED_APP_CLASS_NAME = "selected_app_class_name";

    public DefaultSettingsStore(Context context) {
        super(context, PATH);
    }

    /**
     * DEVICE when unset.
     */
    public StepsSource getStepsSource() {
        return StepsSource.getByKey(getString(KEY_STEPS_SOURCE));
    }

    public void setStepsSource(StepsSource stepsSource) {
        putString(KEY_STEPS_SOURCE, stepsSource.getKey());
    }

    public void setStepsCount(int stepsCount) {
        putInt(KEY_STEPS_COUNT, stepsCount);
    }

    public String getSelectedAppPackageName() {
        return getString(KEY_SELECTED_APP_PACKAGE_NAME);
    }

    public String getSelectedAppClassName() {
        return getString(KEY_SELECTED_APP_CLASS_NAME);
    }

    public void setSelectedApp(String packageName, String className) {
        putString(KEY_SELECTED_APP_PACKAGE_NAME, packageName);
        putString(KEY_SELECTED_APP_CLASS_NAME, className);
    }
}
