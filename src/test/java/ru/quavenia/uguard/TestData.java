package ru.quavenia.uguard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;

import ru.quavenia.uguard.comm.MessageProcessor;
import ru.quavenia.uguard.comm.sms.SmsFrame;
import ru.quavenia.uguard.comm.sms.ValidResult;
import ru.quavenia.uguard.comm.sms.parser.PayloadParser;
import ru.quavenia.uguard.database.UnitDao;
import ru.quavenia.uguard.log.PeriodicPurgeLogAction;
import ru.quavenia.uguard.model.event.DeliveryType;
import ru.quavenia.uguard.ui.UnitsActivity;
import ru.quavenia.uguard.util.Md5Util;

/** Payloads and steps the test classes share. */
public class TestData {
    public static final String PHONE = "+79001234567", PASSWORD = "secret12", IMEI = "123456789012345";
    public static final int YES = AlertDialog.BUTTON_POSITIVE;

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // device-info payload (GAPS §4): versions 1.2, 3.4, 5.6, built 2016-01-02, RU, hardware id 00..0E AB, IMEI, version code 1
    public static byte[] deviceInfo(String type, String mod, int inputs, int partitions) {
        ByteBuffer b = ByteBuffer.allocate(104).put(new byte[] {1, 0});
        String[] texts = {type, mod, "1.2", "3.4", "5.6", "2016-01-02", "RU"};
        int[] sizes = {8, 12, 8, 8, 8, 12, 4};
        for (int i = 0; i < texts.length; i++) b.put(Arrays.copyOf(texts[i].getBytes(), sizes[i]));
        for (int i = 0; i < 15; i++) b.put((byte) i);
        return b.put((byte) 0xAB).put(IMEI.getBytes()).put(new byte[] {1, (byte) inputs, (byte) partitions}).array();
    }

    // state payload (GAPS §4): 16-bit inputs, 7 outputs as bits, partition codes, case, power in 0.1 V, battery
    // code (4: OK, 80 %), temperature, balance in cents (< 0: none), then events {type, 16-bit id, fields}
    public static byte[] state(int[] inputs, int outputs, int[] partitions, int caseOpen, int power, int battery,
            int temp, int balance, int[]... events) {
        ByteBuffer b = ByteBuffer.allocate(128).order(ByteOrder.LITTLE_ENDIAN).put(new byte[] {1, 1, (byte) inputs.length});
        for (int input : inputs) b.putShort((short) input);
        b.put((byte) 7).put((byte) outputs).put((byte) partitions.length);
        for (int p : partitions) b.put((byte) p);
        b.put(new byte[] {(byte) caseOpen, (byte) power, (byte) battery, (byte) (battery == 4 ? 80 : 0xff), (byte) temp,
                (byte) (balance < 0 ? 0 : 1)}).putInt(balance).put((byte) events.length);
        for (int[] event : events) {
            b.put((byte) event[0]).putShort((short) event[1]);
            for (int i = 2; i < event.length; i++) b.put((byte) event[i]);
        }
        return Arrays.copyOf(b.array(), b.position());
    }

    // processes a payload as if it came by SMS at that time
    public static void feed(UnitDao dao, long id, byte[] payload, long time) {
        new MessageProcessor(app(), dao, id).process(PayloadParser.parse(payload), payload, time, DeliveryType.SMS);
    }

    // unit "Dacha" (PHONE, PASSWORD, user name and password user) with its device info stored at that time
    public static long addUnit(UnitDao dao, String user, String type, String mod, int inputs, int partitions, long time) {
        long id = dao.addUnit("Dacha", PHONE, PASSWORD, user, user, null);
        feed(dao, id, deviceInfo(type, mod, inputs, partitions), time);
        return id;
    }

    // the payload of the last SMS, which must have gone to PHONE framed with PASSWORD
    public static byte[] sentSms() {
        ShadowSmsManager.TextSmsParams m = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals(PHONE, m.getDestinationAddress());
        byte[] frame = Base64.decode(m.getText(), Base64.NO_WRAP);
        return ((ValidResult) SmsFrame.parseFrame(frame, Md5Util.md5(PASSWORD))).getPayload();
    }

    // a local HTTP server set as pref_server_url; it records each query and answers 500
    public static HttpServer httpServer(final Queue<String> queries) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            queries.add(ex.getRequestURI().getQuery());
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        server.start();
        pref("pref_server_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        return server;
    }

    public static void pref(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString(key, value).commit();
    }

    // the daily purge run keeping that many days
    public static void purge(String keepDays) {
        pref("pref_log_keep_days", keepDays);
        new PeriodicPurgeLogAction().onReceive(app(), new Intent());
        idle();
    }

    public static List<Notification> notifications() {
        return shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications();
    }

    // the units list as the launcher starts it
    public static ActivityController<UnitsActivity> launch() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage("ru.quavenia.uguard");
        return Robolectric.buildActivity(UnitsActivity.class, intent).setup().visible();
    }

    public static Intent intent(Class<?> c, long id) {
        return new Intent(app(), c).putExtra("_id", id);
    }

    public static <T extends Activity> T start(Class<T> c, Intent intent) {
        T activity = Robolectric.buildActivity(c, intent).setup().get();
        idle();
        return activity;
    }

    public static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    // waits (10 s at most) for a request's answer to start an activity
    public static Intent awaitStarted() throws InterruptedException {
        Intent started = null;
        for (int i = 0; i < 200 && started == null; i++) {
            Thread.sleep(50);
            idle();
            started = nextStarted();
        }
        return started;
    }

    public static void clickMenu(Activity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    // the latest dialog, once the main looper is idle
    public static AlertDialog dialog() {
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    // presses a button of the latest dialog, which it returns
    public static AlertDialog press(int which) {
        AlertDialog d = dialog();
        d.getButton(which).performClick();
        idle();
        return d;
    }

    // checks a row of the latest single-choice dialog and presses its positive button
    public static void choose(int item) {
        dialog().getListView().setItemChecked(item, true);
        press(YES);
    }

    // long-presses a row; gives the latest dialog after it (its context menu when one opened)
    public static AlertDialog longPress(ListView l, int pos) {
        idle();
        l.showContextMenuForChild(l.getChildAt(pos - l.getFirstVisiblePosition()));
        return dialog();
    }

    public static CharSequence text(ListView l, int pos, int id) {
        return ((TextView) l.getAdapter().getView(pos, null, l).findViewById(id)).getText();
    }

    // text1|text2 of a row
    public static String row(ListView l, int pos) {
        return text(l, pos, android.R.id.text1) + "|" + text(l, pos, android.R.id.text2);
    }

    // whether the row's text1 is coloured as an active alarm
    public static boolean marked(ListView l, int pos) {
        CharSequence t = text(l, pos, android.R.id.text1);
        return t instanceof Spanned && ((Spanned) t).getSpans(0, t.length(), ForegroundColorSpan.class).length > 0;
    }
}
