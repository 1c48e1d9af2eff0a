// Stand-in for the Wear OS support library's ProviderInfoRetriever. This is a plain stand-in for
// the watch's complication system, which does not exist on this host: no provider has been chosen
// for any complication, so each requested id is answered with null, once per id, on the main
// thread. Answers still pending when release() is called are dropped.
package android.support.wearable.complications;

import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public class ProviderInfoRetriever {

    public interface OnProviderInfoReceivedCallback {
        void onProviderInfoReceived(int watchFaceComplicationId, ComplicationProviderInfo info);
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /** The executor is not used: with no complication system there is no lookup to run. */
    public ProviderInfoRetriever(Context context, Executor executor) {
    }

    public void init() {
    }

    public void release() {
        mMainHandler.removeCallbacksAndMessages(null);
    }

    public void retrieveProviderInfo(final OnProviderInfoReceivedCallback callback,
                                     ComponentName watchFace, int... watchFaceComplicationIds) {
        for (final int id : watchFaceComplicationIds) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onProviderInfoReceived(id, null);
                }
            });
        }
    }
}
