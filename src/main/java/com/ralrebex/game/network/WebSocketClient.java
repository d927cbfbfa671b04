/*
 * Singleton that holds one OkHttp client and at most one open WebSocket, and forwards every socket
 * event to a Handler as a Message. startRequest opens a socket only when none is held. Close and
 * failure callbacks clear the field only if it still points at the socket that reported, so a late
 * callback from an older socket leaves a newer one alone. The listener calls handler.sendMessage
 * directly, so setHandler has to be called before the first socket event arrives.
 */
package com.ralrebex.game.network;

import android.os.Handler;
import android.os.Message;

import com.ralrebex.game.util.LogUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

/**
 * @ClassName WebSocketClient
 * @Description websocket 请求
 */
public class WebSocketClient {

    private static final String TAG = "WebSocketClient";
    /**
     * Close code used for every close this class sends, both from closeWebSocket and when
     * answering the server in onClosing.
     */
    private static final int NORMAL_CLOSURE_STATUS = 4702;
    private static final WebSocketClient instance = new WebSocketClient();
    /**
     * Built once on first use and reused for later sockets. destroy drops it, and the next
     * startRequest builds a new one.
     */
    private OkHttpClient sClient;
    /**
     * The current socket, or null when none is held. It is read and written under this instance's
     * monitor.
     */
    private WebSocket sWebSocket;
    private Handler handler;

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    private WebSocketClient() {
    }

    public static WebSocketClient getInstance() {
        return instance;
    }

    /**
     * While a socket is held, the call does nothing, so a different wsUrl is ignored until
     * closeWebSocket or a close or failure clears sWebSocket. newWebSocket returns at once, and
     * onOpen reports the connection later.
     */
    public synchronized void startRequest(final String wsUrl) {
        if (sClient == null) {
            sClient = new OkHttpClient.Builder().build();
        }
        if (sWebSocket == null) {
            Request request = new Request.Builder().url(wsUrl).build();
            CustomWebSocketListener listener = new CustomWebSocketListener();
            sWebSocket = sClient.newWebSocket(request, listener);
        }
    }

    private void sendMessage(WebSocket webSocket, String msg) {
        LogUtils.i(TAG, "sendMessage 1 :" + msg);
        webSocket.send(msg);
    }

    public void sendMessage(String msg) {
        LogUtils.i(TAG, "sendMessage :" + msg);
        WebSocket webSocket;
        // Only the read happens under the lock. The send happens outside it.
        synchronized (this) {
            webSocket = sWebSocket;
        }
        // With no socket held, the message is dropped, not queued.
        if (webSocket != null) {
            sendMessage(webSocket, msg);
        }
    }

    public synchronized void closeWebSocket() {
        LogUtils.i(TAG, "closeWebSocket");
        if (sWebSocket != null) {
            sWebSocket.close(NORMAL_CLOSURE_STATUS, "bye");
            // The field is cleared at once, so a startRequest that follows can open a new socket
            // while the old one is still closing. The identity checks filter the old socket's late
            // callbacks.
            sWebSocket = null;
        }
    }

    /**
     * sWebSocket is left as it is, so closing the socket is a separate call.
     */
    public synchronized void destroy() {
        LogUtils.i(TAG, "destroy");
        if (sClient != null) {
            sClient.dispatcher().executorService().shutdown();
            sClient = null;
        }
    }

    private void resetWebSocket(WebSocket webSocket) {
        LogUtils.i(TAG, "resetWebSocket");
        synchronized (this) {
            // A socket closed before a newer one was opened answers late; it must not drop the newer one.
            if (sWebSocket == webSocket) {
                sWebSocket = null;
            }
        }
    }

    /**
     * Message.what codes: 0 open, 1 text in obj, 2 ByteString in obj, 3 closing and 4 closed with
     * the reason in obj and the code in arg1, 5 failure with the throwable text in obj. OkHttp
     * calls these methods on its own threads, and the Handler moves each event onto its looper.
     */
    public class CustomWebSocketListener extends WebSocketListener {

        private static final String TAG = "CustomWebSocketListener";

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            LogUtils.i(TAG, "onOpen: " + response.toString());
            Message message = new Message();
            message.what = 0;
            handler.sendMessage(message);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            LogUtils.i(TAG, "Receiving: " + text);
            // A socket already closed for a newer one may still deliver; its messages are not the newer one's.
            synchronized (WebSocketClient.this) {
                if (webSocket != sWebSocket) {
                    return;
                }
            }
            Message message = new Message();
            message.what = 1;
            message.obj = text;
            handler.sendMessage(message);
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            LogUtils.i(TAG, "Receiving: " + bytes.hex());
            Message message = new Message();
            message.what = 2;
            message.obj = bytes;
            handler.sendMessage(message);
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            // Answers the peer's close frame with this side's close, which completes the closing
            // handshake so onClosed can follow.
            webSocket.close(NORMAL_CLOSURE_STATUS, null);
            LogUtils.i(TAG, "Closing: " + code + " " + reason);
            Message message = new Message();
            message.what = 3;
            message.obj = reason;
            message.arg1 = code;
            handler.sendMessage(message);
            resetWebSocket(webSocket);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            LogUtils.i(TAG, "Closed: " + code + " " + reason);
            Message message = new Message();
            message.what = 4;
            message.obj = reason;
            message.arg1 = code;
            handler.sendMessage(message);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            LogUtils.printStackTrace(TAG, t);
            try {
                // OkHttp passes a null response when the failure happens before any HTTP response,
                // and the catch keeps that case from skipping the notification below.
                LogUtils.i(TAG, "response.toString = " + response.toString());
                LogUtils.i(TAG, "response.request().url() = " + response.request().url().toString());
                LogUtils.i(TAG, "response.request().headers() = " + response.request().headers().toString());
            } catch (Exception e) {
                LogUtils.printStackTrace(TAG, e);
            }
            Message message = new Message();
            message.what = 5;
            message.obj = t.toString();
            handler.sendMessage(message);
            // The socket is cleared after the handler has been told, and only if it is still the
            // current one.
            resetWebSocket(webSocket);
        }
    }

}
