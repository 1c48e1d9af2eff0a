// Stand-in for the co.smartwatchface watch-face library's WearableUtils: sends a message to every
// connected Wear node through Google Play services' Wearable MessageApi, as an RxJava Observable.
// Where no Play services app is installed (e.g. under Robolectric) the client never connects or
// fails to connect, and the Observable ends with the "No watch connected." error.
package co.smartwatchface.library.utils;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Cancellable;

public final class WearableUtils {

    /** Message of the error the Observable ends with when no watch can be reached. */
    public static final String NO_WATCH_CONNECTED = "No watch connected.";

    /** How long to wait for the connection (and then for each node's result). */
    private static final long TIMEOUT_SECONDS = 3;

    /**
     * Outcome of sending the message to one node.
     */
    public static class MessageStatus {

        private final String mNodeId;
        private final boolean mIsSent;

        public MessageStatus(String nodeId, boolean isSent) {
            mNodeId = nodeId;
            mIsSent = isSent;
        }

        public String getNodeId() {
            return mNodeId;
        }

        public boolean isSent() {
            return mIsSent;
        }
    }

    private WearableUtils() {
    }

    /**
     * On subscribe connects a Play services client (without blocking) and sends the message at
     * path with data (may be null) to every connected node, emitting one MessageStatus per node,
     * then completes. Ends with an error whose message is NO_WATCH_CONNECTED when the connection
     * fails or nothing arrives within 3 s. The client is disconnected when the Observable ends or
     * is unsubscribed.
     */
    public static Observable<MessageStatus> sendBroadcast(final Context context, final String path,
            final byte[] data) {
        Observable<MessageStatus> send = Observable.create(new Action1<Emitter<MessageStatus>>() {
            @Override
            public void call(final Emitter<MessageStatus> emitter) {
                final GoogleApiClient client = new GoogleApiClient.Builder(context)
                        .addApi(Wearable.API)
                        .build();
                client.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                        sendToConnectedNodes(client, path, data, emitter);
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {
                    }
                });
                client.registerConnectionFailedListener(
                        new GoogleApiClient.OnConnectionFailedListener() {
                            @Override
                            public void onConnectionFailed(ConnectionResult result) {
                                emitter.onError(new Exception(NO_WATCH_CONNECTED));
                            }
                        });
                emitter.setCancellation(new Cancellable() {
                    @Override
                    public void cancel() {
                        client.disconnect();
                    }
                });
                client.connect();
            }
        }, Emitter.BackpressureMode.BUFFER);
        return send.timeout(TIMEOUT_SECONDS, TimeUnit.SECONDS,
                Observable.<MessageStatus>error(new Exception(NO_WATCH_CONNECTED)));
    }

    private static void sendToConnectedNodes(final GoogleApiClient client, final String path,
            final byte[] data, final Emitter<MessageStatus> emitter) {
        Wearable.NodeApi.getConnectedNodes(client).setResultCallback(
                new ResultCallback<NodeApi.GetConnectedNodesResult>() {
                    @Override
                    public void onResult(NodeApi.GetConnectedNodesResult result) {
                        final List<Node> nodes = result.getNodes();
                        if (nodes.isEmpty()) {
                            emitter.onCompleted();
                            return;
                        }
                        final int[] remaining = {nodes.size()};
                        for (final Node node : nodes) {
                            Wearable.MessageApi.sendMessage(client, node.getId(), path, data)
                                    .setResultCallback(
                                            new ResultCallback<MessageApi.SendMessageResult>() {
                                                @Override
                                                public void onResult(MessageApi.SendMessageResult sendResult) {
                                                    emitter.onNext(new MessageStatus(node.getId(),
                                                            sendResult.getStatus().isSuccess()));
                                                    remaining[0]--;
                                                    if (remaining[0] == 0) {
                                                        emitter.onCompleted();
                                                    }
                                                }
                                            });
                        }
                    }
                });
    }
}
