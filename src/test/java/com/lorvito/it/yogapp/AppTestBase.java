package com.lorvito.it.yogapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import posbilling.BillingService;

/**
 * Starts the billing service stand-in on a free 127.0.0.1 port for each test and points the
 * app's Url and PhotoUrl settings at it. Robolectric keeps the app's statics between tests, so
 * Global is put back to a fresh process's values here.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static final String PRINTER_MAC = "00:11:22:33:44:55";
    protected BillingService service;
    protected String url;
    private PipedInputStream printed;
    private final ByteArrayOutputStream sent = new ByteArrayOutputStream();

    @Before
    public void startService() throws Exception {
        service = new BillingService(Paths.get("stubs/billing/posbilling"));
        String base = "http://127.0.0.1:" + service.start(0);
        url = base + "/posbilling/Service.asmx";
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("Url", url).putString("PhotoUrl", base + "/Photo/").commit();
        Global.Url = url;
        Global.PhotoUrl = base + "/Photo/";
        Global.LoginId = "1";
        Global.UserName = "DemoUser";
        Global.EventBill = "";
        Global.PayMode = "1";
        Global.PayType = "Member";
        Global.PrePaid = "0";
        Global.Memerno = null;
        Global.TagID = null;
        Global.UserId = null;
        Global.Bearerno = null;
        Global.POSName = null;
        Global.POSValue = null;
        Global.TableNo = "";
        Global.BillId = "";
        Global.PrintUserId = "";
        Global.PrinterId = "";
        Global.printerManager = null;
        Global.EventType = "1";
        Global.EventName = "";
        Global.EventDate = "";
        CaptureSignature.mBitmap = null;
    }

    /** Points the app at a closed port, as when the service cannot be reached; false points it back. */
    void serviceDown(boolean down) {
        Global.Url = down ? "http://127.0.0.1:1/posbilling/Service.asmx" : url;
    }

    @After
    public void stopService() {
        service.stop();
    }

    /** Runs the main looper until the condition holds (AsyncTasks run on real threads). */
    static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** The latest message box still showing, or null. */
    static AlertDialog alert() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing()) return (AlertDialog) shown.get(i);
        }
        return null;
    }

    static String alertText() {
        AlertDialog dialog = alert();
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    static String waitForAlert(String contains) {
        waitUntil("a message with " + contains, () -> alertText().contains(contains));
        return alertText();
    }

    /** Whether the latest message box shows this text anywhere, its own views included. */
    static boolean alertShows(String contains) {
        AlertDialog dialog = alert();
        return dialog != null && viewShows(dialog.getWindow().getDecorView(), contains);
    }

    private static boolean viewShows(View view, String contains) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(contains)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (viewShows(((ViewGroup) view).getChildAt(i), contains)) return true;
            }
        }
        return false;
    }

    /** Presses a button of the latest message box. */
    static void answer(int which) {
        alert().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity that the app asked for, with the app's own Intent. */
    static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next == null ? null : next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup();
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Logs in through the launcher screen and opens MainActivity as the app does. */
    static ActivityController<MainActivity> login(String user, String password) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
        ((TextView) login.findViewById(R.id.txtusername)).setText(user);
        ((TextView) login.findViewById(R.id.txtpassword)).setText(password);
        click(login, R.id.btnlogin);
        waitUntil("login", () -> shadowOf(login).peekNextStartedActivity() != null);
        return follow(login, MainActivity.class);
    }

    /** Whether MainActivity shows a member photo (an empty ImageView still holds a drawable). */
    static boolean photoShown(Activity main) {
        Drawable photo = ((ImageView) main.findViewById(R.id.imageView)).getDrawable();
        return photo instanceof BitmapDrawable && ((BitmapDrawable) photo).getBitmap() != null;
    }

    /** An NFC tag Intent as the adapter delivers it; the app reads the id bytes in reverse. */
    static Intent nfcIntent(String tagHex) {
        byte[] id = new byte[tagHex.length() / 2];
        for (int i = 0; i < id.length; i++) {
            id[id.length - 1 - i] = (byte) Integer.parseInt(tagHex.substring(2 * i, 2 * i + 2), 16);
        }
        Tag tag = Tag.createMockTag(id, new int[] {1}, new Bundle[] {new Bundle()}, 0L);
        return new Intent(NfcAdapter.ACTION_TAG_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, tag).putExtra(NfcAdapter.EXTRA_ID, id);
    }

    static void saveKot(String tag, String table) {
        saveKot(tag, table, "1");
    }

    /** Saves a KOT of one Paneer Tikka (189.00) for the card, through the app's own save call. */
    static void saveKot(String tag, String table, String payMode) {
        String[] reply = WebServiceSave.invokePOSKOTSaveWS("", "", "189.0", tag, "Restaurant",
                "101|~Plate|~180.00|~1.0|~9.0|~180.0|~P1|~1||~|", "P1^" + payMode + "^180.0^9.0^189.0^101^^|", "1", "0",
                "Member~1", "", "", "", table);
        assertEquals(2, reply.length);
    }

    /** Pairs a Bluetooth printer and keeps what the app writes to its socket. */
    void pairPrinter() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(PRINTER_MAC);
        shadowOf(device).setName("POS Printer 58");
        shadowOf(device).setBluetoothClass(Shadow.newInstanceOf(BluetoothClass.class));
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        shadowOf(adapter).setEnabled(true);
        newPrinterSocket();
        Global.PrinterId = PRINTER_MAC;
    }

    /** Robolectric hands out one socket, unusable once closed: a fresh one for the next connection. */
    void newPrinterSocket() throws Exception {
        if (printed != null) printed();
        ReflectionHelpers.setStaticField(ShadowBluetoothDevice.class, "bluetoothSocket", null);
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(PRINTER_MAC)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        printed = new PipedInputStream(1 << 20);
        shadowOf(socket).setOutputStream(new PipedOutputStream(printed));
    }

    /** Everything the app has sent to the printer so far, as ISO-8859-1 text. */
    String printed() throws Exception {
        while (printed.available() > 0) sent.write(printed.read());
        return new String(sent.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    /** Waits until the printer has received all these texts. */
    void waitForPrint(String... texts) {
        waitUntil("the print", () -> {
            try {
                String bytes = printed();
                for (String text : texts) if (!bytes.contains(text)) return false;
                return true;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }
}
