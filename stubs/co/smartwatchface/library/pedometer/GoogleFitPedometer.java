// Stand-in for the co.smartwatchface watch-face library's GoogleFitPedometer, which reads the step
// count from Google Fit. Google Fit is a signed-in Google service that no host here offers, so
// this is a plain stand-in: requestUpdate() reports nothing.
package co.smartwatchface.library.pedometer;

public class GoogleFitPedometer {

    public interface OnGoogleFitStepsReceived {
        void onGoogleFitStepsReceived(int steps);
    }

    private OnGoogleFitStepsReceived mListener;

    public void setListener(OnGoogleFitStepsReceived listener) {
        mListener = listener;
    }

    /**
     * Would ask Google Fit for today's steps and pass them to the listener; without Google Fit
     * nothing is reported.
     */
    public void requestUpdate() {
    }

    /**
     * Would close the Google Fit connection; there is none to close.
     */
    public void disconnect() {
    }
}
