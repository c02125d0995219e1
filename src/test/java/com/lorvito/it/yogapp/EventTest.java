/*
 * Exercises the event screens: event billing from a POS section, and event entry for members and
 * guests through Event_Form. The helpers chain: pick selects a spinner item by its text,
 * openEventBilling logs in, reads a card and follows on to the billing screen, and menuEventEntry
 * with entryScreen lead from the menu through the form to the member or guest screen. The tests
 * share state through Global fields and through the service fixture, whose card balance, bill
 * numbers and printed output the assertions read back. Checks on lists and labels are mostly
 * wrapped in waitUntil conditions rather than read straight after a click.
 */
package com.lorvito.it.yogapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class EventTest extends AppTestBase {

    /**
     * Calls setSelection inside the waitUntil condition, so the condition keeps retrying until the
     * adapter exists and holds an item equal to the text; the first equal item wins. A second wait
     * then requires getSelectedItem to return the same text before the caller goes on.
     */
    static void pick(Spinner spinner, String item) {
        waitUntil(item + " listed", () -> {
            for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
                if (spinner.getAdapter().getItem(i).equals(item)) {
                    spinner.setSelection(i);
                    return true;
                }
            }
            return false;
        });
        waitUntil(item + " selected", () -> item.equals(spinner.getSelectedItem()));
    }

    /**
     * Logs in as the events user and delivers an NFC intent for card 04a1b2c3 to the running
     * MainActivity. It presses next only after the member name appears, then waits until an
     * activity has been started so that follow has an intent to check against
     * EventSectionActivity.
     */
    static EventSectionActivity openEventBilling() {
        ActivityController<MainActivity> controller = login("events", "events123");
        MainActivity main = controller.get();
        controller.newIntent(nfcIntent("04a1b2c3"));
        waitUntil("the card", () -> text(main, R.id.ename).equals("Name : Ravi Kumar"));
        click(main, R.id.next);
        waitUntil("validation", () -> shadowOf(main).peekNextStartedActivity() != null);
        return follow(main, EventSectionActivity.class).get();
    }

    @Test
    public void eventBillIsSavedPrintedAndReprinted() throws Exception {
        pairPrinter();
        EventSectionActivity event = openEventBilling();
        // A save before any POS or product is chosen must be refused with an alert.
        click(event, R.id.btnkotsave);
        waitForAlert("No Product Added !");
        Spinner pos = event.findViewById(R.id.spinnerevepos);
        pick(pos, "Events Desk");
        waitUntil("the product", () -> text(event, R.id.textView).equals("Event Fee"));
        // Picking the placeholder must publish it in Global.POSValue; picking the desk again must
        // load its product a second time.
        pick(pos, "Select POS");
        waitUntil("the placeholder", () -> "Select POS".equals(Global.POSValue));
        pick(pos, "Events Desk");
        waitUntil("the product again", () -> text(event, R.id.textView).equals("Event Fee"));
        ((TextView) event.findViewById(R.id.txtamount)).setText("500");
        click(event, R.id.btnkotsave);
        waitForAlert("Do you want Print ?");
        answer(DialogInterface.BUTTON_POSITIVE);
        waitForPrint("Events Desk", "Bill No : EVT-1001", "Event Fee : 500.00", "Total    500.00");
        // The value at index 5 of the card details ends 500.00 above the 250.00 credit balance
        // this card shows in MemberCardTest.
        assertEquals("750.00", WebService.invokeCardDetailsWS("04a1b2c3", "")[5]);
        // With the service down, a second save of 500 must fail and leave the amount in its field.
        serviceDown(true);
        ((TextView) event.findViewById(R.id.txtamount)).setText("500");
        click(event, R.id.btnkotsave);
        waitForAlert("Record Save Failed");
        assertEquals("500", text(event, R.id.txtamount));
        serviceDown(false);

        click(event, R.id.btnreprint);
        EveReprintActivity reprint = follow(event, EveReprintActivity.class).get();
        ListView list = reprint.findViewById(R.id.listevebillreprint);
        waitUntil("today's event bills", () -> list.getAdapter() != null);
        // Each reprint row is one tilde-joined string; the first field is the printed bill number
        // and the last is the amount.
        assertEquals("EVT-1001~1001~M1001~500.00", list.getItemAtPosition(0));
        list.performItemClick(null, 0, 0);
        answer(DialogInterface.BUTTON_POSITIVE);
        waitUntil("the reprint", () -> {
            try {
                // Splitting the printed output on the bill number gives three parts only if the
                // number appears twice with text after the second one: once from the first print
                // and once from the reprint.
                return printed().split("Bill No : EVT-1001").length == 3;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void eventFormLoadsTodaysEventsReloadsOnADateAndOpensTheGuestScreen() {
        Event_Form form = follow(menuEventEntry(), Event_Form.class).get();
        Spinner events = form.findViewById(R.id.spnevent);
        // Three entries, read as a placeholder plus today's events, with Yoga Workshop at position
        // 1.
        waitUntil("today's events", () -> events.getAdapter() != null && events.getAdapter().getCount() == 3);
        assertEquals("Yoga Workshop", events.getAdapter().getItem(1));
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), Global.EventDate);

        click(form, R.id.imageButton1);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 11 must come back as month 12 in
        // Global.EventDate.
        picker.updateDate(2030, 11, 24);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the day's events", () -> events.getAdapter().getCount() == 2
                && events.getAdapter().getItem(1).equals("Christmas Gala"));
        assertEquals("24/12/2030", Global.EventDate);
        pick(events, "Christmas Gala");
        waitUntil("the event picked", () -> "Christmas Gala".equals(Global.EventName));

        // A date with no events must raise an alert, shrink the list to the single placeholder and
        // reset Global.EventName to it.
        picker.updateDate(2001, 0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForAlert("No Event for Selected Date");
        waitUntil("the day's events gone", () -> events.getAdapter().getCount() == 1
                && "Select Event".equals(Global.EventName));

        // Choosing guest must clear the member radio and set Global.EventType to 2; next must then
        // open Event_Guest.
        click(form, R.id.rbtnguest);
        assertFalse(((RadioButton) form.findViewById(R.id.rbtmember)).isChecked());
        assertEquals("2", Global.EventType);
        click(form, R.id.btnnext);
        follow(form, Event_Guest.class);
    }

    /**
     * Opens event entry through the options menu of a logged-in MainActivity; the caller follows
     * on to Event_Form.
     */
    MainActivity menuEventEntry() {
        MainActivity main = login("events", "events123").get();
        shadowOf(main).clickMenuItem(R.id.action_event_entry);
        return main;
    }

    static Event_Member entryScreen(Event_Form form, String event, int type) {
        pick(form.findViewById(R.id.spnevent), event);
        click(form, type);
        click(form, R.id.btnnext);
        // type is a radio button id: the member radio leads to Event_Member, and any other id
        // leads to Event_Guest, which this declaration requires to be a subclass of Event_Member.
        Class<? extends Event_Member> screen = type == R.id.rbtmember ? Event_Member.class : Event_Guest.class;
        return follow(form, screen).get();
    }

    @Test
    public void memberEntryLooksUpTheCardSavesAndPrintsTheTicket() throws Exception {
        pairPrinter();
        Event_Form form = follow(menuEventEntry(), Event_Form.class).get();
        Event_Member entry = entryScreen(form, "Yoga Workshop", R.id.rbtmember);
        // An empty card id is refused at once, so the alert is read without waiting.
        click(entry, R.id.btnsearch);
        assertEquals("Enter Card ID", alertText());
        ((TextView) entry.findViewById(R.id.txtcardid)).setText("0badcafe");
        click(entry, R.id.btnsearch);
        waitForAlert("Card not found or not active for this event");

        ((TextView) entry.findViewById(R.id.txtcardid)).setText("04a1b2c3");
        click(entry, R.id.btnsearch);
        waitUntil("the member", () -> text(entry, R.id.txtmembername).equals("Name : Ravi Kumar"));
        // The member rate is 300.00 per head; setting the count to 2 must recompute the label to
        // 600.00 without another search.
        assertEquals("Amount : 300.00", text(entry, R.id.txtamount));
        ((TextView) entry.findViewById(R.id.txtcount)).setText("2");
        assertEquals("Amount : 600.00", text(entry, R.id.txtamount));
        click(entry, R.id.btnsave);
        waitForAlert("Entry Saved");
        waitForPrint("EVENT ENTRY", "Yoga Workshop", "Name : Ravi Kumar", "Count : 2", "Amount : 600.00");
        // That is 600.00 above the card's 250.00 starting credit balance.
        assertEquals("850.00", WebService.invokeCardDetailsWS("04a1b2c3", "")[5]);
    }

    @Test
    public void guestEntryNeedsTheGuestsNameAndTakesTheGuestRate() throws Exception {
        pairPrinter();
        Event_Form form = follow(menuEventEntry(), Event_Form.class).get();
        Event_Member entry = entryScreen(form, "Music Night", R.id.rbtnguest);
        ((TextView) entry.findViewById(R.id.txtcardid)).setText("04a1b2c3");
        click(entry, R.id.btnsearch);
        // The guest rate for Music Night is 400.00, shown after the card lookup.
        waitUntil("the member", () -> text(entry, R.id.txtamount).equals("Amount : 400.00"));
        // Saving without a guest name is refused; once it is given, the ticket prints the guest's
        // name rather than the card holder's.
        click(entry, R.id.btnsave);
        assertEquals("Enter Guest Name", alertText());
        ((TextView) entry.findViewById(R.id.txtguestname)).setText("Kavya Menon");
        click(entry, R.id.btnsave);
        waitForAlert("Entry Saved");
        waitForPrint("Music Night", "Name : Kavya Menon", "Count : 1", "Amount : 400.00");
        assertTrue(entry.getTitle().toString().startsWith("Guest Entry"));
    }
}
