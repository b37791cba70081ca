/*
 * The public methods only turn their arguments into a command name and a query suffix; send does
 * the shared work in a fixed order: look up the unit and IMEI, build the URL, cancel the unit's
 * earlier Request, store and announce the new one, then start it. Request threads never touch the
 * map or the store; they post a Delivery to the main-looper handler, and deliver clears the entry
 * and notification before passing the parsed object on. setContext must run before any send, which
 * MainApplication does in onCreate.
 */
package ru.quavenia.uguard.comm.response;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Pair;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import ru.quavenia.uguard.R;
import ru.quavenia.uguard.comm.MessageProcessor;
import ru.quavenia.uguard.comm.RequestAction;
import ru.quavenia.uguard.database.UnitDao;
import ru.quavenia.uguard.model.PartitionState;
import ru.quavenia.uguard.model.UnitInfo;
import ru.quavenia.uguard.model.event.DeliveryType;
import ru.quavenia.uguard.ui.CancelHttpRequestActivity;
import ru.quavenia.uguard.ui.HttpErrorResponseActivity;
import ru.quavenia.uguard.util.Notifications;

/**
 * Sends commands over HTTP: GET base?cmd=Command&imei=IMEI&... with Basic auth, one running request
 * per unit on its own thread. The JSON answer goes through MessageProcessor on the main thread; a
 * failure opens HttpErrorResponseActivity. A progress notification offers to cancel the request.
 */
public enum CommandSender {
    INSTANCE;

    // alarm code of the progress notification (Notifications.makeNotificationId)
    private static final int PROGRESS_CODE = 1026;

    /**
     * Bound to the main looper, so every Delivery runs on the main thread whichever thread started
     * the request.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The latest Request per unit id; send replaces an entry, removeRequest drops it, and worker
     * threads never touch it.
     */
    private final Map<Long, Request> requests = new HashMap<Long, Request>();
    /**
     * Null until setContext; every send and deliver needs it.
     */
    private Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    public void sendUnitCommand(String host, long unitId) {
        send(host, unitId, "GetDeviceInfo", "");
    }

    /**
     * The third argument is ignored; only ATTENDED adds ack=1, while any other action or null
     * sends a plain GetState.
     */
    public void sendUnitAction(String host, long unitId, Object unused, RequestAction action) {
        send(host, unitId, "GetState", action == RequestAction.ATTENDED ? "&ack=1" : "");
    }

    /**
     * number is 1-based within 1..7, e.g. number 3 with on true sends outputs=--1---- and leaves
     * the other slots unset; a number outside that range throws before anything is sent.
     */
    public void sendOutputState(String host, long unitId, int number, boolean on) {
        Boolean[] outputs = new Boolean[7];
        outputs[number - 1] = on;
        sendOutputsState(host, unitId, outputs);
    }

    /**
     * One character per slot in array order, e.g. {true, null, false} gives outputs=1-0.
     */
    public void sendOutputsState(String host, long unitId, Boolean[] outputs) {
        StringBuilder value = new StringBuilder();
        for (Boolean output : outputs) {
            value.append(output == null ? '-' : output ? '1' : '0');
        }
        send(host, unitId, "SetOutputs", "&outputs=" + value);
    }

    public void sendPartitionState(String host, long unitId, PartitionState state) {
        sendPartitionsState(host, unitId, new PartitionState[] { state });
    }

    /**
     * One character per partition, e.g. {null, a state of ordinal 2} gives partitions=-P; an
     * ordinal of 3 or more throws.
     */
    public void sendPartitionsState(String host, long unitId, PartitionState[] states) {
        StringBuilder value = new StringBuilder();
        for (PartitionState state : states) {
            // A, D, P in PartitionState order
            value.append(state == null ? '-' : "ADP".charAt(state.ordinal()));
        }
        send(host, unitId, "SetPartitions", "&partitions=" + value);
    }

    public void applyProfile(String host, long unitId, int number) {
        send(host, unitId, "ApplyProfile", "&number=" + number);
    }

    /**
     * Stops the unit's running request; its answer is dropped.
     */
    public void cancelRequest(long unitId) {
        // The entry stays in the map after cancelling; only removeRequest, or the next send for
        // the same unit, takes it out.
        Request request = requests.get(unitId);
        if (request != null) {
            request.cancel();
        }
    }

    /**
     * Forgets the unit's request and its progress notification without stopping the thread.
     */
    public void removeRequest(long unitId) {
        requests.remove(unitId);
        Notifications.cancelNotification(context, progressId(unitId));
    }

    /**
     * The same unit always maps to the same id, so a new send replaces the previous progress
     * notification.
     */
    private static int progressId(long unitId) {
        return Notifications.makeNotificationId(unitId, PROGRESS_CODE);
    }

    private void send(String host, long unitId, String command, String params) {
        // The DAO is opened only for this lookup and closed before any network work begins.
        UnitDao store = new UnitDao(context).open();
        UnitInfo unit = store.getUnit(unitId);
        String imei = store.getDeviceImei(unitId);
        store.close();

        String base = host != null ? host
                : PreferenceManager.getDefaultSharedPreferences(context).getString("pref_server_url", null);
        if (base != null && !base.contains("://")) {
            base = "http://" + base;
        }
        String url = base + "?cmd=" + command + "&imei=" + imei + params;

        // The old request is cancelled before the new one is stored; otherwise its late answer
        // would reach deliver and remove the new entry and its notification.
        cancelRequest(unitId);
        // The flag records whether the reply is read as device info or as state.
        Request request = new Request(unitId, unit.getName(), url, unit.getUserName(), unit.getUserPassword(),
                command.equals("GetDeviceInfo"));
        requests.put(unitId, request);

        String text = context.getString(R.string.request_type_http) + ": " + command;
        Intent intent = new Intent(context, CancelHttpRequestActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("title", unit.getName());
        intent.putExtra("text", text);
        intent.putExtra("unit_id", unitId);
        // Per-unit progress notification; its intent carries the unit id, title and text for the
        // cancel screen.
        Notifications.showNotification(context, progressId(unitId), unit.getName(), text, intent, false, true);
        // Started last, so the map entry and notification already exist when the thread can
        // finish.
        request.start();
    }

    /**
     * Runs on the main thread through Delivery; a cancelled request does nothing here, not even
     * removal.
     */
    void deliver(Request request, Object result, String error) {
        if (request.cancelled) {
            return;
        }
        removeRequest(request.unitId);
        if (error == null) {
            UnitDao store = new UnitDao(context).open();
            // Receive time stands in as the packet time, and with HTTP as the channel
            // MessageProcessor writes no raw log.
            new MessageProcessor(context, store, request.unitId).process(result, null, System.currentTimeMillis(), DeliveryType.HTTP);
            store.close();
        } else {
            // Failures open an error screen titled with the unit name, showing the error text
            // built in run.
            Intent intent = new Intent(context, HttpErrorResponseActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("title", request.title);
            intent.putExtra("text", error);
            context.startActivity(intent);
        }
    }

    /**
     * One thread per command; cancelled and connection are written and read on different threads,
     * hence volatile.
     */
    private static final class Request extends Thread {
        final long unitId;
        final String title;
        final String url;
        final String userName;
        final String userPassword;
        final boolean deviceInfo;
        volatile boolean cancelled;
        volatile HttpURLConnection connection;

        Request(long unitId, String title, String url, String userName, String userPassword, boolean deviceInfo) {
            this.unitId = unitId;
            this.title = title;
            this.url = url;
            this.userName = userName;
            this.userPassword = userPassword;
            this.deviceInfo = deviceInfo;
        }

        /**
         * The flag is set first so a reply already posted is dropped; disconnect wakes a
         * connection blocked on the network, and any exception that causes still goes through the
         * catch and gets posted, then dropped.
         */
        void cancel() {
            cancelled = true;
            interrupt();
            HttpURLConnection c = connection;
            if (c != null) {
                c.disconnect();
            }
        }

        /**
         * Every path ends in exactly one posted Delivery carrying either a result or an error
         * text.
         */
        @Override
        public void run() {
            Object result = null;
            String error = null;
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                connection = c;
                // Basic credentials are user:password in Base64 without line breaks, e.g. user a
                // with password b gives Basic YTpi.
                String credentials = userName + ":" + userPassword;
                c.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes("UTF-8"), Base64.NO_WRAP));
                int code = c.getResponseCode();
                // A non-200 reply becomes its code and message, e.g. HTTP 404 Not Found, and the
                // body is not read.
                if (code != HttpURLConnection.HTTP_OK) {
                    error = "HTTP " + code + " " + c.getResponseMessage();
                } else {
                    JSONObject json = new JSONObject(read(c.getInputStream()));
                    // The pair is null when the reply has no status, and its first value false
                    // marks a failed status whose second value is shown.
                    Pair<Boolean, JSONObject> status = ResponseParser.parseStatus(json);
                    if (status == null) {
                        error = "No Status in the response";
                    } else if (!status.first) {
                        error = "Status " + status.second;
                    } else {
                        // A parser that returns null turns the whole reply into an error that
                        // quotes the JSON.
                        result = deviceInfo ? ResponseParser.parseDeviceInfo(json) : ResponseParser.parseState(json);
                        if (result == null) {
                            error = "Invalid response: " + json;
                        }
                    }
                }
                c.disconnect();
            } catch (Exception e) {
                // Any failure, including bad JSON or a disconnect from cancel, is reported as the
                // exception's text.
                error = e.toString();
            }
            INSTANCE.handler.post(new Delivery(this, result, error));
        }

        /**
         * Reads to the end in 1024-byte chunks and decodes the whole body at once, so a multi-byte
         * UTF-8 character split across chunks stays intact.
         */
        private static String read(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            in.close();
            return out.toString("UTF-8");
        }
    }

    /**
     * Carries one outcome to the main thread; deliver decides whether it is still wanted.
     */
    private static final class Delivery implements Runnable {
        final Request request;
        final Object result;
        final String error;

        Delivery(Request request, Object result, String error) {
            this.request = request;
            this.result = result;
            this.error = error;
        }

        @Override
        public void run() {
            INSTANCE.deliver(request, result, error);
        }
    }
}
