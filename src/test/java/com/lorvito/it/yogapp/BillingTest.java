package com.lorvito.it.yogapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class BillingTest extends AppTestBase {

    static BillActivity openBilling() {
        MainActivity main = login("steward", "steward123").get();
        click(main, R.id.logout);
        return follow(main, BillActivity.class).get();
    }

    /** The screen's own Bill button (each list row has a btnbill too). */
    static void pressBill(BillActivity bill) {
        ((View) bill.findViewById(R.id.btnprint).getParent()).findViewById(R.id.btnbill).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static void waitForRows(ListView list, int rows) {
        waitUntil(rows + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == rows
                && list.getChildCount() == rows);
    }

    static void selectRow(ListView list, int row) {
        list.getChildAt(row).findViewById(R.id.btnbill).performClick();
    }

    static void sign(CaptureSignature pad) {
        View signature = ((ViewGroup) pad.findViewById(R.id.signaturePad)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        signature.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        signature.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 120, 80, 0));
        signature.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 200, 40, 0));
    }

    @Test
    public void billIsGeneratedSignedPrintedAndSettlesTheCard() throws Exception {
        pairPrinter();
        saveKot("04a1b2c3", "2");
        saveKot("04a1b2c3", "2");
        saveKot("05d4e5f6", "4");
        BillActivity bill = openBilling();
        ListView list = bill.findViewById(R.id.listkot);
        waitForRows(list, 2);
        assertEquals("M1001", ((TextView) list.getChildAt(0).findViewById(R.id.txtuserid)).getText().toString());
        assertEquals("378.00", ((TextView) list.getChildAt(0).findViewById(R.id.txtamount)).getText().toString());

        selectRow(list, 1);
        selectRow(list, 1);
        assertEquals("", Global.PrintUserId);
        selectRow(list, 0);
        assertEquals("M1001", Global.PrintUserId);
        // A row view recycled for another member shows that member's own selection.
        View recycled = list.getAdapter().getView(1, list.getChildAt(0), list);
        assertEquals("Select Bill", ((TextView) recycled.findViewById(R.id.btnbill)).getText().toString());
        pressBill(bill);
        waitForAlert("Bill No POS-1001 Saved");
        answer(DialogInterface.BUTTON_POSITIVE);
        waitForRows(list, 1);
        assertEquals("1001", Global.BillId);
        assertEquals("628.00", WebService.invokeCardDetailsWS("04a1b2c3", "")[5]);
        assertEquals("2~N", WebServicePOS.invokeTableWS()[1]);

        click(bill, R.id.btngetsign);
        ShadowActivity.IntentForResult request = shadowOf(bill).getNextStartedActivityForResult();
        CaptureSignature pad = Robolectric.buildActivity(CaptureSignature.class, request.intent).setup().get();
        sign(pad);
        click(pad, R.id.btnsave);
        assertTrue(pad.isFinishing());
        shadowOf(bill).receiveResult(request.intent, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
        assertEquals("Signature capture successful!", ShadowToast.getTextOfLatestToast());

        click(bill, R.id.btnprint);
        waitForPrint("\u001dv0\u0000\u0018\u0000@\u0000", "POS Bill", "Bill No : POS-1001", "Paneer Tikka",
                "Total: 378.00", "Member Sign", "\u001dv0\u0000\u0020\u0000\u0096\u0000");
    }

    @Test
    public void searchSelectsOneMemberAndProvisionalBillIsPreviewedAndPrinted() throws Exception {
        pairPrinter();
        saveKot("04a1b2c3", "2");
        saveKot("05d4e5f6", "4");
        BillActivity bill = openBilling();
        ListView list = bill.findViewById(R.id.listkot);
        waitForRows(list, 2);

        pressBill(bill);
        assertEquals("Select any KOT/BOT to Generate the Bill", alertText());
        ((TextView) bill.findViewById(R.id.txtmemberaccno)).setText("R201");
        click(bill, R.id.btnsearchkot);
        waitForRows(list, 1);
        assertEquals("Room 201 Guest", ((TextView) list.getChildAt(0).findViewById(R.id.txtname)).getText().toString());
        ((TextView) bill.findViewById(R.id.txtmemberaccno)).setText("X99");
        click(bill, R.id.btnsearchkot);
        waitForAlert("No Record Found !");
        answer(DialogInterface.BUTTON_POSITIVE);

        click(bill, R.id.btnshowallkot);
        waitForRows(list, 2);
        selectRow(list, 1);
        click(bill, R.id.btnprovpreview);
        waitUntil("the preview", () -> alertShows("PROVISIONAL BILL") && alertShows("Room 201 Guest")
                && alertShows("189.00"));
        answer(DialogInterface.BUTTON_POSITIVE);
        click(bill, R.id.btnprovprint);
        waitForPrint("PROVISIONAL BILL", "Bill No : Provisional", "R201 Room 201 Guest");
        assertEquals(2, WebServiceSave.invokeLoadKotWS("")[0].split("#").length);
    }

    @Test
    public void emptyPadIsRefusedAndCancelReturnsNothing() {
        CaptureSignature pad = Robolectric.buildActivity(CaptureSignature.class).setup().get();
        click(pad, R.id.btnsave);
        assertEquals("Please sign before saving", ShadowToast.getTextOfLatestToast());
        assertFalse(pad.isFinishing());
        sign(pad);
        click(pad, R.id.btnclear);
        click(pad, R.id.btnsave);
        assertFalse(pad.isFinishing());
        click(pad, R.id.btncancel);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pad).getResultCode());
        assertEquals(null, CaptureSignature.mBitmap);
    }

    @Test
    public void reprintPicksTodaysBillForPrint() throws Exception {
        pairPrinter();
        saveKot("04a1b2c3", "2");
        assertNotNull(WebServiceSave.invokePOSSaveWS("M1001"));
        BillActivity bill = openBilling();
        click(bill, R.id.btnprint);
        assertEquals("No Records to Print", alertText());
        answer(DialogInterface.BUTTON_POSITIVE);

        click(bill, R.id.btnreprint);
        BillReprintActivity reprint = follow(bill, BillReprintActivity.class).get();
        ListView list = reprint.findViewById(R.id.listbillreprint);
        waitUntil("today's bills", () -> list.getAdapter() != null);
        assertEquals("POS-1001~1001~M1001~189.00", list.getItemAtPosition(0));
        list.performItemClick(null, 0, 0);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(reprint.isFinishing());
        assertEquals("1001", Global.BillId);

        click(bill, R.id.btnprint);
        waitForPrint("Bill No : POS-1001", "Total: 189.00");
    }
}
