package com.lorvito.it.yogapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class PrinterTest extends AppTestBase {

    @Test
    public void discoveredPrinterIsChosenSavedAndPrintsReceiptAndCoupon() throws Exception {
        pairPrinter();
        Global.PrinterId = "";
        MainActivity main = login("steward", "steward123").get();
        shadowOf(main).clickMenuItem(R.id.action_printer);
        PrinterActivity printer = follow(main, PrinterActivity.class).get();

        click(printer, R.id.btnDiscovery);
        ShadowActivity.IntentForResult request = shadowOf(printer).getNextStartedActivityForResult();
        DiscoveryActivity discovery = Robolectric.buildActivity(DiscoveryActivity.class, request.intent).setup().get();
        ListView printers = discovery.findViewById(R.id.lstReceiveData);
        assertEquals(1, printers.getAdapter().getCount());
        assertEquals("POS Printer 58", ((Map<?, ?>) printers.getItemAtPosition(0)).get("PrinterName"));
        printers.performItemClick(null, 0, 0);
        shadowOf(printer).receiveResult(request.intent, shadowOf(discovery).getResultCode(), shadowOf(discovery).getResultIntent());
        assertEquals(PRINTER_MAC, text(printer, R.id.edtTarget));
        assertEquals(PRINTER_MAC, Global.PrinterId);
        click(printer, R.id.btnSave);
        assertEquals("Printer address saved: " + PRINTER_MAC, ShadowToast.getTextOfLatestToast());

        click(printer, R.id.btnSampleReceipt);
        assertEquals("Test receipt printed successfully!", ShadowToast.getTextOfLatestToast());
        waitForPrint("\u001b@\u001ba\u0001\u001d!\u0010=== TEST RECEIPT ===\n\u001d!\u0000\u001ba\u0000Item 1: $10.00\n",
                "\u001ba\u0002Total: $30.75\n\u001ba\u0000\u001bd\u0002\u001dVB\u0000");
        newPrinterSocket();
        click(printer, R.id.btnSampleCoupon);
        assertEquals("Test coupon printed successfully!", ShadowToast.getTextOfLatestToast());
        waitForPrint("\u001d!\u0011SPECIAL OFFER\n", "Use Code: SAVE20\n\u001bd\u0003\u001dVB\u0000");
    }

    @Test
    public void emptyOrInvalidAddressIsRefused() throws Exception {
        PrinterActivity printer = Robolectric.buildActivity(PrinterActivity.class).setup().get();
        click(printer, R.id.btnSave);
        assertEquals("Please enter or select a printer address", ShadowToast.getTextOfLatestToast());
        click(printer, R.id.btnSampleReceipt);
        assertEquals("Please select a printer first using Discovery button", ShadowToast.getTextOfLatestToast());

        // A receipt printed elsewhere left its printer connected; another address is not it.
        pairPrinter();
        PrinterFactory.getPrinter(PRINTER_MAC, printer);
        ((TextView) printer.findViewById(R.id.edtTarget)).setText("printer-1");
        click(printer, R.id.btnSampleCoupon);
        assertEquals("Print failed: Could not initialize any printer: Invalid printer address: printer-1",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void kotPrintWithoutPrinterShowsTheFailure() {
        saveKot("04a1b2c3", "2");
        Global.Memerno = "M1001";
        KotReprintActivity reprint = Robolectric.buildActivity(KotReprintActivity.class).setup().get();
        ListView list = reprint.findViewById(R.id.listbillreprint);
        waitUntil("the KOT list", () -> list.getAdapter() != null);
        list.performItemClick(null, 0, 0);
        answer(android.content.DialogInterface.BUTTON_POSITIVE);
        waitForAlert("Could not initialize any printer");
    }

    @Test
    public void bluetoothPickerListsPairedDevicesAndReturnsAPick() throws Exception {
        pairPrinter();
        BluetoothDiscoveryActivity picker = Robolectric.buildActivity(BluetoothDiscoveryActivity.class).setup().get();
        ListView devices = picker.findViewById(R.id.lstBluetooth);
        // Paired devices are read once the connect permission is granted.
        assertEquals(0, devices.getAdapter().getCount());
        ShadowActivity.PermissionsRequest request = shadowOf(picker).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        picker.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(1, devices.getAdapter().getCount());
        String item = (String) devices.getItemAtPosition(0);
        assertTrue(item.startsWith("POS Printer 58") && item.contains(PRINTER_MAC));
        devices.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertTrue(shadowOf(picker).getResultIntent().hasExtra(picker.getString(R.string.title_target)));
    }
}
