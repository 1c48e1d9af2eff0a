package tordebex;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.ProviderChooserIntent;
import android.util.Log;
import android.view.ViewConfiguration;

/**
 * The abstract class describing a Tap Action Controller.
 */
public abstract class ComplicationTapActionController {
    /**
     * Constants - Messages
     */
    private final static int MSG_CANCEL_COMPLICATION_HIGHLIGHTED = 1;
    private final static int MSG_COMPLICATION_SINGLE_TAP = 2;
    private final static int MSG_COMPLICATION_DOUBLE_TAP = 3;

    /**
     * Time between a highlight and the onComplicationHighlightedCancel call for that id.
     */
    private static final int CANCEL_COMPLICATION_HIGHLIGHTED_DELAY_MS = 300;

    public static final String TAG = "TapActionController";
    /**
     * The fields used for complications tapping
     */
    private Context mContext;
    private long mLastTappedTime;
    private Integer mLastTouchedComplicationId;
    private Integer mLastTappedComplicationId;
    private Handler mHandler = new OnTapHandler();


    public ComplicationTapActionController(Context context) {
        mContext = context;
    }

    /**
     * This is the main method related to the logic tap actions.
     * It is called from an external source. For example, watchface engine
     */
    public void onTapCommand(int tapType, int xPos, int yPos, long eventTime) {
        // Type 0 records the complication under the finger and type 2 completes the tap. Any other
        // type clears the recorded down target, so a following completion does not match.
        switch (tapType) {
            case 0:
                // The user has started touching the screen.
                mLastTouchedComplicationId = getTappedComplicationId(xPos, yPos);
                break;
            case 2:
                // The user has completed the tap gesture.
                Integer tappedId = getTappedComplicationId(xPos, yPos);

                // A completed tap counts only when down and up land on the same complication.
                // Otherwise the double-tap tracking is reset.
                if (tappedId == null || tappedId != mLastTouchedComplicationId) {
                    // We have not found a complication on the down touch or it is different.
                    mLastTappedComplicationId = null;
                    mLastTappedTime = 0;
                } else {
                    // We have tapped some complication, has it been tapped now?
                    long timeDifference = eventTime - mLastTappedTime;

                    // A second tap on the same complication within the double-tap timeout is a
                    // double tap. Tracking is then reset so a third tap starts over as a single
                    // tap.
                    if (tappedId == mLastTappedComplicationId &&
                            timeDifference < (ViewConfiguration.getDoubleTapTimeout())) {
                        onComplicationDoubleTap(tappedId);
                        mLastTappedTime = 0;
                        mLastTappedComplicationId = null;
                    } else {
                        onComplicationSingleTap(tappedId);
                        // Remembers this tap as the possible first half of a double tap.
                        mLastTappedTime = eventTime;
                        mLastTappedComplicationId = tappedId;
                    }
                }
                break;

            default:
                mLastTouchedComplicationId = null;
                break;
        }
    }


    /**
     * Returns the id of the complication at the given point, or null if there is none.
     */
    public abstract Integer getTappedComplicationId(int x, int y);

    /**
     * This is a Callback method, and returns:
     * The types of data which a given complication supports.
     */
    public abstract int[] getComplicationSupportedTypes(int complicationId);

    /**
     * This is a Callback method, and returns:
     * The current complication data
     */
    public abstract ComplicationData getComplicationData(int complicationId);

    /**
     * Called when a tapped complication gets highlighted.
     */
    public abstract void onComplicationHighlighted(int complicationId);

    /**
     * Called when the highlight of a complication is cancelled.
     */
    public abstract void onComplicationHighlightedCancel(int complicationId);

    /**
     * The highlighted complication is reset after a delay
     *
     * @param complicationId the highlighted complication id
     */
    private void highlightComplication(int complicationId) {
        onComplicationHighlighted(complicationId);

        // The id travels in arg1, and every highlight posts its own delayed cancel.
        Message message = Message.obtain(mHandler, MSG_CANCEL_COMPLICATION_HIGHLIGHTED);
        message.arg1 = complicationId;
        mHandler.sendMessageDelayed(message, CANCEL_COMPLICATION_HIGHLIGHTED_DELAY_MS);
    }

    /**
     * Starts the complication provider chooser activity.
     */
    private void triggerProviderChooserActivity(int complicationId) {
        // Starts the Complication Provider Chooser, with the context's own class as the config Activity.
        ProviderChooserIntent.startProviderChooserActivity(mContext, // An Activity context
                new ComponentName(mContext, mContext.getClass()), // The config Activity
                complicationId, //the complication id, from which we TRIGGERED the CHOOSER
                getComplicationSupportedTypes(complicationId)); // The supported types, of the selected complication

        highlightComplication(complicationId);
    }

    /**
     * The new logical tap action related to the complication is executed.
     */
    private void triggerComplicationAction(int complicationId) {
        // getComplicationData must return non-null for a tapped id, because the result is
        // dereferenced at once.
        ComplicationData complicationData = getComplicationData(complicationId);

        PendingIntent pendingIntent = complicationData.getTapAction();
        if (pendingIntent != null) {
            try {
                // A cancelled intent is only logged, and the complication is still highlighted
                // afterwards.
                pendingIntent.send();
            } catch (PendingIntent.CanceledException e) {
                Log.w(TAG, "On complication tap action error " + e);
            }
            // Highlights only valid tapped complications.
            highlightComplication(complicationId);
        }
    }

    /**
     * Handles tap action - double
     */
    private void onComplicationDoubleTap(int complicationId) {
        Message message = Message.obtain(mHandler, MSG_COMPLICATION_DOUBLE_TAP);
        message.arg1 = complicationId;
        // Dropping the pending single tap makes a double tap open only the chooser, not also run
        // the tap action.
        mHandler.removeMessages(MSG_COMPLICATION_SINGLE_TAP);
        mHandler.sendMessage(message);
    }

    /**
     * Handles tap action - single
     */
    private void onComplicationSingleTap(int complicationId) {
        Message message = Message.obtain(mHandler, MSG_COMPLICATION_SINGLE_TAP);
        message.arg1 = complicationId;
        // The single tap waits one double-tap timeout so that a second tap can cancel it, and any
        // earlier pending single tap is dropped.
        mHandler.removeMessages(MSG_COMPLICATION_SINGLE_TAP);
        mHandler.sendMessageDelayed(message, ViewConfiguration.getDoubleTapTimeout());
    }

    /**
     * Created by the no-argument Handler constructor during construction, so messages run on the
     * constructing thread's looper.
     */
    private final class OnTapHandler extends Handler {
        @Override
        public void handleMessage(android.os.Message msg) {
            int complicationId = msg.arg1;

            switch (msg.what) {
                case MSG_COMPLICATION_DOUBLE_TAP:
                    triggerProviderChooserActivity(complicationId);
                    break;

                case MSG_COMPLICATION_SINGLE_TAP:
                    triggerComplicationAction(complicationId);
                    break;

                case MSG_CANCEL_COMPLICATION_HIGHLIGHTED:
                    onComplicationHighlightedCancel(complicationId);
                    break;


            }
        }
    }


}
