package com.lorvito.it.yogapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

public class StartTest extends AppTestBase {

    @Test
    public void loginOpensMainActivityInTheModeOfTheReply() {
        // The steward's reply puts the display name in the title, the login id in Global.LoginId
        // and POS mode in Global.EventBill, which labels the next button "KOT".
        MainActivity main = login("steward", "steward123").get();
        assertTrue(main.getTitle().toString().endsWith("(Welcome : Arjun Steward)"));
        assertEquals("1", Global.LoginId);
        assertEquals("POS", Global.EventBill);
        assertEquals("KOT", text(main, R.id.next));

        // A login whose reply carries Event mode labels the same button "Event".
        assertEquals("Event", text(login("events", "events123").get(), R.id.next));
    }

    @Test
    public void wrongPasswordOrEmptyFieldIsRefusedAndStays() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Empty fields are refused before any service call, so the alert can be read at once,
        // while the wrong password below needs a wait for the reply.
        click(login, R.id.btnlogin);
        assertEquals("Enter User Name and Password", alertText());

        ((TextView) login.findViewById(R.id.txtusername)).setText("steward");
        ((TextView) login.findViewById(R.id.txtpassword)).setText("wrong");
        click(login, R.id.btnlogin);
        waitForAlert("Invalid User Name or Password");
        // A refused login starts no activity, so the user stays on the login screen.
        assertEquals(null, shadowOf(login).getNextStartedActivity());

        // With the server stopped, the same login ends in an alert saying the service can't be
        // reached.
        service.stop();
        click(login, R.id.btnlogin);
        waitForAlert("can't be reached");
        service.start(0);
    }

    @Test
    public void menuOpensPrinterAndEventScreens() {
        MainActivity main = login("steward", "steward123").get();
        shadowOf(main).clickMenuItem(R.id.action_printer);
        // Each menu item starts its screen, shown by the class name of the next started intent.
        assertEquals(PrinterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.action_event_entry);
        assertEquals(Event_Form.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
