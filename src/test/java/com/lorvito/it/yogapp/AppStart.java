/*
 * Walks the app end to end under Robolectric against the stub service from AppTestBase: login,
 * member lookup by NFC tag, a KOT save, a bill that must reach the fake printer, then the event
 * and printer menu screens. Each screen is drawn to a PNG whose number prefix matches the visit
 * order. The printer is paired before anything else, because the billing step prints to
 * Global.PrinterId and the test reads back the bytes sent to it.
 */
package com.lorvito.it.yogapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app started the way its host does: `mvn -B test -Dtest=AppStart` starts the billing
 * service stand-in, opens the launcher screen, logs in with a seed user and walks through the
 * main screens, writing a screenshot of each under target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w600dp-h960dp-mdpi")
public class AppStart extends AppTestBase {
    /**
     * Counts screenshots for the file prefix, so the first two are "01-login.png" and
     * "02-main.png".
     */
    private int shot;

    void screenshot(Activity activity, String name) throws Exception {
        // The condition is true at once, so this just idles the main looper one time, letting
        // pending layout and posted work finish before drawing.
        waitUntil("the screen", () -> true);
        View screen = activity.getWindow().getDecorView();
        // The decor view's size follows the w600dp-h960dp-mdpi qualifiers; at mdpi one dp is one
        // pixel, so the image is 600 by 960.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/screens", String.format("%02d-%s.png", ++shot, name));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot " + file);
    }

    @Test
    public void start() throws Exception {
        pairPrinter();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.txtusername)).setText("steward");
        screenshot(login, "login");
        ActivityController<MainActivity> controller = login("steward", "steward123");
        MainActivity main = controller.get();
        assertTrue(main.getTitle().toString().contains("Arjun Steward"));
        PosTest.tile(main, "1");
        screenshot(main, "main");

        // Delivers the tag to the running MainActivity as a new Intent, as the system does for an
        // activity that is already open.
        controller.newIntent(nfcIntent("04a1b2c3"));
        waitUntil("the member", () -> photoShown(main) && text(main, R.id.ename).equals("Name : Ravi Kumar"));
        screenshot(main, "member");

        MainActivityPOS kot = PosTest.openPos("Restaurant");
        PosTest.addLine(kot, "Paneer Tikka (101)");
        screenshot(kot, "kot");
        click(kot, R.id.btnkotsave);
        waitForAlert("Do you want Print KOT/BOT ?");
        // The negative button declines printing the KOT, so no KOT bytes are sent to the printer
        // before the bill.
        answer(DialogInterface.BUTTON_NEGATIVE);

        click(main, R.id.logout);
        // follow asserts that the logout click started BillActivity, and then starts it with that
        // Intent.
        BillActivity bill = follow(main, BillActivity.class).get();
        ListView list = bill.findViewById(R.id.listkot);
        BillingTest.waitForRows(list, 1);
        BillingTest.selectRow(list, 0);
        BillingTest.pressBill(bill);
        answer(DialogInterface.BUTTON_POSITIVE);
        click(bill, R.id.btnprint);
        waitForPrint("Bill No : POS-1001");
        // Waits for the Print button to be enabled again, so the screenshot shows the screen after
        // printing.
        waitUntil("Print ready", () -> bill.findViewById(R.id.btnprint).isEnabled());
        screenshot(bill, "billing");

        shadowOf(main).clickMenuItem(R.id.action_event_entry);
        screenshot(follow(main, Event_Form.class).get(), "event-entry");
        shadowOf(main).clickMenuItem(R.id.action_printer);
        screenshot(follow(main, PrinterActivity.class).get(), "printer");
    }
}
