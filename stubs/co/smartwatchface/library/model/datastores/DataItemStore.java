// Stand-in for the co.smartwatchface watch-face library's DataItemStore: key/value settings kept on
// the device in SharedPreferences named after the store's path (see getPreferencesName), with
// listeners told on the main thread after each commit or reload.
// The real store also carries its values to the paired phone or watch over the Wear Data Layer;
// no host here offers the Data Layer, so that part is a plain stand-in: the values stay on this
// device and commit(GoogleApiClient, Callback) does the same as commit(Callback).
package co.smartwatchface.library.model.datastores;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class DataItemStore {

    public interface DataItemStoreListener {
        void onDataItemStoreUpdated(boolean isLocalChange);
    }

    public interface Callback {
        void onError(StoreSyncFailedException e);
    }

    private final String mPath;
    private final SharedPreferences mPreferences;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /** Values put since the last commit or reload; the getters read these first. */
    private final Map<String, Object> mPending = new HashMap<>();
    private final Set<DataItemStoreListener> mListeners = new LinkedHashSet<>();

    public DataItemStore(Context context, String path) {
        mPath = path;
        mPreferences = context.getSharedPreferences(getPreferencesName(path), Context.MODE_PRIVATE);
    }

    /**
     * Name of the SharedPreferences holding the store at path, e.g. "/settings" gives
     * "datastore_settings".
     */
    public static String getPreferencesName(String path) {
        return "datastore" + path.replace('/', '_');
    }

    protected boolean getBoolean(String key, boolean defaultValue) {
        if (mPending.containsKey(key)) {
            return (Boolean) mPending.get(key);
        }
        return mPreferences.getBoolean(key, defaultValue);
    }

    protected void putBoolean(String key, boolean value) {
        mPending.put(key, value);
    }

    /**
     * A stored null counts as missing (as SharedPreferences treats it), so the default is
     * returned.
     */
    protected String getString(String key, String defaultValue) {
        if (mPending.containsKey(key)) {
            String value = (String) mPending.get(key);
            return value == null ? defaultValue : value;
        }
        return mPreferences.getString(key, defaultValue);
    }

    protected String getString(String key) {
        return getString(key, null);
    }

    /**
     * A null value removes the key when committed.
     */
    protected void putString(String key, String value) {
        mPending.put(key, value);
    }

    protected long getLong(String key, long defaultValue) {
        if (mPending.containsKey(key)) {
            return (Long) mPending.get(key);
        }
        return mPreferences.getLong(key, defaultValue);
    }

    protected void putLong(String key, long value) {
        mPending.put(key, value);
    }

    protected int getInt(String key, int defaultValue) {
        if (mPending.containsKey(key)) {
            return (Integer) mPending.get(key);
        }
        return mPreferences.getInt(key, defaultValue);
    }

    protected void putInt(String key, int value) {
        mPending.put(key, value);
    }

    protected float getFloat(String key, float defaultValue) {
        if (mPending.containsKey(key)) {
            return (Float) mPending.get(key);
        }
        return mPreferences.getFloat(key, defaultValue);
    }

    protected void putFloat(String key, float value) {
        mPending.put(key, value);
    }

    /**
     * False for a key whose value is a (pending) null.
     */
    protected boolean containsKey(String key) {
        if (mPending.containsKey(key)) {
            return mPending.get(key) != null;
        }
        return mPreferences.contains(key);
    }

    /**
     * Saves the values put since the last commit, then tells every listener on the main thread
     * (isLocalChange true). If saving fails the values stay pending, no listener is told and the
     * callback, when given, gets the error.
     */
    public void commit(Callback callback) {
        SharedPreferences.Editor editor = mPreferences.edit();
        for (Map.Entry<String, Object> entry : mPending.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value == null) {
                editor.remove(key);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else {
                editor.putString(key, (String) value);
            }
        }
        if (!editor.commit()) {
            if (callback != null) {
                callback.onError(new StoreSyncFailedException("Couldn't save the store " + mPath + "."));
            }
            return;
        }
        mPending.clear();
        notifyListeners(true);
    }

    /**
     * The Data Layer is not available here: the values are saved on this device only, as with
     * commit(Callback).
     */
    public void commit(GoogleApiClient googleApiClient, Callback callback) {
        commit(callback);
    }

    /**
     * Drops the values put since the last commit, so the getters read the saved values again, and
     * tells every listener on the main thread (isLocalChange false). Reading the saved values
     * cannot fail here, so the callback is never called.
     */
    public void reload(Callback callback) {
        mPending.clear();
        notifyListeners(false);
    }

    public void registerListener(DataItemStoreListener listener) {
        mListeners.add(listener);
    }

    public void unregisterListener(DataItemStoreListener listener) {
        mListeners.remove(listener);
    }

    private void notifyListeners(final boolean isLocalChange) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DataItemStoreListener listener : new ArrayList<>(mListeners)) {
                    listener.onDataItemStoreUpdated(isLocalChange);
                }
            }
        });
    }
}
