/*
 * Tests the steward's order flow: the table grid on MainActivity, the checks made before an order
 * starts, KOT entry on MainActivityPOS with quantities, prices and prepaid balance, saving and
 * printing, picking members with open KOTs, and KOT reprint and delete. The helpers chain: process
 * reads a card and presses next, openPos follows that to MainActivityPOS and calls pickPos,
 * addLine adds one product line, and the no-argument saveKot builds on openPos to leave one saved
 * KOT with its print question still open. Tests also set Global fields such as Bearerno, PayMode
 * and Memerno directly to steer the screen, and call serviceDown to make the service fail between
 * steps.
 */
package com.lorvito.it.yogapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class PosTest extends AppTestBase {

    /** The table tile with this number on MainActivity's grid. */
    static Button tile(MainActivity main, String tableNo) {
        // Walks the grid's rows and each row's buttons and returns the first tile whose text
        // equals tableNo; a missing tile fails the test instead of returning null.
        LinearLayout grid = main.findViewById(R.id.tableGridContainer);
        waitUntil("the table grid", () -> grid.getChildCount() > 0);
        for (int r = 0; r < grid.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) grid.getChildAt(r);
            for (int i = 0; i < row.getChildCount(); i++) {
                Button tile = (Button) row.getChildAt(i);
                if (tile.getText().toString().equals(tableNo)) return tile;
            }
        }
        throw new AssertionError("no tile " + tableNo);
    }

    static int colour(Button tile) {
        // Tiles use a GradientDrawable background, and its default colour is the state colour that
        // tableGridShowsOccupiedAndFreeTables compares.
        return ((GradientDrawable) tile.getBackground()).getColor().getDefaultColor();
    }

    /** Logs in, reads the card, takes the bearer and a free table, and presses KOT. */
    static MainActivity process(String tag, String bearer, String table, boolean debit) {
        ActivityController<MainActivity> controller = login("steward", "steward123");
        MainActivity main = controller.get();
        controller.newIntent(nfcIntent(tag));
        // The name label is longer than the seven-character "Name : " prefix only once a card has
        // been read.
        waitUntil("the card", () -> text(main, R.id.ename).length() > 7);
        ((TextView) main.findViewById(R.id.txtbearerno)).setText(bearer);
        tile(main, table).performClick();
        // debit selects the debit-card radio before next; otherwise the radio left as it is.
        if (debit) click(main, R.id.rbtdrcard);
        click(main, R.id.next);
        return main;
    }

    /** Opens MainActivityPOS as the POS process does and picks the POS. */
    static MainActivityPOS openPos(String pos) {
        MainActivity main = process("04a1b2c3", "101", "3", false);
        // Waits until next has started an activity, since the card is validated before the KOT
        // screen opens.
        waitUntil("validation", () -> shadowOf(main).peekNextStartedActivity() != null);
        return pickPos(follow(main, MainActivityPOS.class).get(), pos);
    }

    /** Picks the POS on the KOT screen and waits for its products. */
    static MainActivityPOS pickPos(MainActivityPOS kot, String pos) {
        Spinner spinner = kot.findViewById(R.id.spinnerpos);
        // Three POS entries are expected; every matching entry is selected in turn, so the last
        // match wins if names repeat.
        waitUntil("the POS list", () -> spinner.getAdapter() != null && spinner.getAdapter().getCount() == 3);
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (spinner.getAdapter().getItem(i).equals(pos)) spinner.setSelection(i);
        }
        // The products count as loaded once the product field is empty and its autocomplete
        // adapter exists.
        waitUntil("the products", () -> ((TextView) kot.findViewById(R.id.txtproductcode)).length() == 0
                && ((android.widget.AutoCompleteTextView) kot.findViewById(R.id.txtproductcode)).getAdapter() != null);
        return kot;
    }

    static void addLine(MainActivityPOS kot, String product) {
        TableLayout lines = kot.findViewById(R.id.main_table);
        int before = lines.getChildCount();
        ((TextView) kot.findViewById(R.id.txtproductcode)).setText(product);
        click(kot, R.id.btnaddgrid);
        // The add button is enabled again once the line is handled; only then is the row count
        // compared with the count taken before.
        waitUntil("the line", () -> kot.findViewById(R.id.btnaddgrid).isEnabled());
        assertEquals(before + 1, lines.getChildCount());
    }

    static String footer(MainActivityPOS kot) {
        // The first row of main_below holds the totals: child 1 is the total quantity and child 3
        // the total amount, joined as "quantity / amount".
        TableRow row = (TableRow) ((TableLayout) kot.findViewById(R.id.main_below)).getChildAt(0);
        return ((TextView) row.getChildAt(1)).getText() + " / " + ((TextView) row.getChildAt(3)).getText();
    }

    /** Saves one KOT through MainActivityPOS: Paneer Tikka x 2 on table 3 for M1001. */
    static MainActivityPOS saveKot() {
        MainActivityPOS kot = openPos("Restaurant");
        click(kot, R.id.btnadd);
        click(kot, R.id.btnadd);
        addLine(kot, "Paneer Tikka (101)");
        // The print question stays open for the caller to answer.
        click(kot, R.id.btnkotsave);
        waitForAlert("Do you want Print KOT/BOT ?");
        return kot;
    }

    @Test
    public void tableGridShowsOccupiedAndFreeTables() {
        // The saved KOT puts table 3 in use for the later login while table 4 stays free, and the
        // two tiles must differ in colour.
        saveKot();
        MainActivity main = login("steward", "steward123").get();
        Button occupied = tile(main, "3"), free = tile(main, "4");
        assertEquals(0xFFC62828, colour(occupied));
        assertEquals(0xFF388E3C, colour(free));

        // Selecting a free table sets Global.TableNo and the badge and gives the tile a third
        // colour.
        free.performClick();
        assertEquals("4", Global.TableNo);
        assertEquals("4", text(main, R.id.selectedTableBadge));
        assertEquals(0xFFE65100, colour(free));

        // An occupied table goes straight on to the process: no card, so the member list.
        ((TextView) main.findViewById(R.id.txtbearerno)).setText("101");
        occupied.performClick();
        assertEquals("3", Global.TableNo);
        follow(main, MemberSelectionActivity.class);
    }

    @Test
    public void processRefusesRoomAndAffiliateCreditAndAnEmptyPrepaid() {
        // Each process call logs in afresh. A room card and an affiliate card in credit mode are
        // refused, the affiliate card in debit mode is refused for an empty prepaid balance and
        // starts no activity, and bearer 1 is refused.
        process("05d4e5f6", "101", "1", false);
        assertEquals("Room Card Can use Only Debit Mode", alertText());
        process("06a7b8c9", "101", "1", false);
        assertEquals("Affiliate Member Can use Only Debit Mode", alertText());
        MainActivity main = process("06a7b8c9", "101", "1", true);
        waitForAlert("No prepaid balance on the card");
        assertNull(shadowOf(main).getNextStartedActivity());
        process("04a1b2c3", "1", "1", false);
        assertEquals("Enter Valid Bearer No", alertText());
    }

    @Test
    public void kotEntryAddsChangesAndDeletesLinesThenSavesAndPrints() throws Exception {
        pairPrinter();
        MainActivityPOS kot = openPos("Restaurant");
        // The quantity starts at 1 or below and never drops under 0.5: both presses of delete
        // leave 0.5, and each add raises it by 0.5, so two presses give 1.5.
        click(kot, R.id.btndelete);
        assertEquals("0.5", text(kot, R.id.textqty));
        click(kot, R.id.btndelete);
        assertEquals("0.5", text(kot, R.id.textqty));
        click(kot, R.id.btnadd);
        click(kot, R.id.btnadd);
        assertEquals("1.5", text(kot, R.id.textqty));
        addLine(kot, "Paneer Tikka (101)");
        // 1.5 Paneer Tikka at 189.00 each gives 283.5.
        assertEquals("1.5 / 283.5", footer(kot));
        addLine(kot, "Veg Biryani (102)");
        // Veg Biryani goes in at quantity 1.0 for 231.0, since 1.5 + 1.0 = 2.5 and 283.5 + 231.0 =
        // 514.5.
        assertEquals("2.5 / 514.5", footer(kot));

        ((TextView) kot.findViewById(R.id.txtproductcode)).setText("Veg Biryani (102)");
        click(kot, R.id.btnaddgrid);
        assertEquals("Product Already Added", alertText());

        TableLayout lines = kot.findViewById(R.id.main_table);
        // In each row, child 1 is the quantity group (child 1 the value, child 2 the plus button)
        // and child 5 is delete. Plus on the Paneer Tikka row raises 1.5 to 2, so 2 × 189 + 231 =
        // 609.0.
        LinearLayout quantity = (LinearLayout) ((TableRow) lines.getChildAt(0)).getChildAt(1);
        quantity.getChildAt(2).performClick();
        assertEquals("2", ((TextView) quantity.getChildAt(1)).getText().toString());
        assertEquals("3.0 / 609.0", footer(kot));
        ((TableRow) lines.getChildAt(1)).getChildAt(5).performClick();
        assertEquals(1, lines.getChildCount());
        assertEquals("2.0 / 378.0", footer(kot));

        click(kot, R.id.btnkotsave);
        waitForAlert("Do you want Print KOT/BOT ?");
        answer(DialogInterface.BUTTON_POSITIVE);
        waitForPrint("KOT: 1", "Paneer Tikka                2.00", "Table No : 3", "Total    2.00");
        // After the print the entry table is empty, ready for the next order.
        assertEquals(0, lines.getChildCount());
    }

    @Test
    public void addLineRefusesAnUnknownBearerAndAnEmptyPrepaid() {
        MainActivityPOS kot = openPos("Restaurant");
        // An unknown bearer is refused, and the add button must be usable again afterwards.
        Global.Bearerno = "555";
        ((TextView) kot.findViewById(R.id.txtproductcode)).setText("Paneer Tikka (101)");
        click(kot, R.id.btnaddgrid);
        waitForAlert("Invalid Bearer No");
        assertTrue(kot.findViewById(R.id.btnaddgrid).isEnabled());

        Global.Bearerno = "101";
        // PayMode 2 turns on the prepaid check: 10 × 189.00 = 1890.00 is more than the card's
        // 1500.00 debit balance, so no line is added.
        Global.PayMode = "2";
        ((TextView) kot.findViewById(R.id.textqty)).setText("10");
        click(kot, R.id.btnaddgrid);
        waitForAlert("Not enough balance in Prepaid Account");
        assertEquals(0, ((TableLayout) kot.findViewById(R.id.main_table)).getChildCount());
    }

    @Test
    public void prepaidBalanceFollowsDeletedAndChangedLines() {
        MainActivityPOS kot = openPos("Restaurant");
        Global.PayMode = "2";
        TableLayout lines = kot.findViewById(R.id.main_table);
        ((TextView) kot.findViewById(R.id.textqty)).setText("4");
        addLine(kot, "Paneer Tikka (101)"); // 756.00 of 1500.00
        ((TextView) kot.findViewById(R.id.textqty)).setText("3");
        addLine(kot, "Veg Biryani (102)"); // 693.00, 51.00 left
        ((TableRow) lines.getChildAt(0)).getChildAt(5).performClick(); // 807.00 left
        ((TextView) kot.findViewById(R.id.textqty)).setText("4");
        addLine(kot, "Paneer Tikka (101)"); // 51.00 left

        // Row 0 is now the Veg Biryani line at 3.0, because the first Paneer Tikka row was deleted
        // and the new one was appended after it.
        LinearLayout quantity = (LinearLayout) ((TableRow) lines.getChildAt(0)).getChildAt(1);
        quantity.getChildAt(2).performClick(); // 3.5 Veg Biryani needs 115.50 more
        assertEquals("Not enough balance in Prepaid Account ! Please Recharge Card ", alertText());
        assertEquals("3.0", ((TextView) quantity.getChildAt(1)).getText().toString());
    }

    @Test
    public void kotSaveOrPrintWithoutTheServiceKeepsTheOrderAndSaysSo() throws Exception {
        pairPrinter();
        MainActivityPOS kot = openPos("Restaurant");
        addLine(kot, "Paneer Tikka (101)");
        // A save with the service down fails and keeps the line; after a good save, stopping the
        // service before the print answer makes the print fail instead.
        serviceDown(true);
        click(kot, R.id.btnkotsave);
        waitForAlert("Record Save Failed");
        assertEquals(1, ((TableLayout) kot.findViewById(R.id.main_table)).getChildCount());

        serviceDown(false);
        click(kot, R.id.btnkotsave);
        waitForAlert("Do you want Print KOT/BOT ?");
        serviceDown(true);
        answer(DialogInterface.BUTTON_POSITIVE);
        waitForAlert("Error In Printing");
    }

    @Test
    public void membersWithOpenKotsArePickedSearchedAndGivenATable() throws Exception {
        pairPrinter();
        // Card 04a1b2c3's KOT has no table and card 05d4e5f6's stands on table 6, which the later
        // search and the Global.TableNo check rely on.
        saveKot("04a1b2c3", "");
        saveKot("05d4e5f6", "6", "2");
        MainActivity main = login("steward", "steward123").get();
        ((TextView) main.findViewById(R.id.txtbearerno)).setText("101");
        // With a bearer but no card read, next opens the member list.
        click(main, R.id.next);
        MemberSelectionActivity members = follow(main, MemberSelectionActivity.class).get();
        RecyclerView list = members.findViewById(R.id.tableRecyclerView);
        waitUntil("the members", () -> list.getAdapter() != null && list.getChildCount() == 2);
        assertEquals("2 member(s) found", text(members, R.id.resultCountTextView));

        ((TextView) members.findViewById(R.id.searchEditText)).setText("nobody");
        waitUntil("the search", () -> members.findViewById(R.id.emptyTextView).getVisibility() == View.VISIBLE);
        ((TextView) members.findViewById(R.id.searchEditText)).setText("6");
        waitUntil("the search", () -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 1);

        // A member whose KOT stands on a table goes straight on, with that table.
        list.getChildAt(0).performClick();
        waitUntil("the card", () -> shadowOf(members).peekNextStartedActivity() != null);
        follow(members, MainActivityPOS.class);
        assertEquals("6", Global.TableNo);
        assertEquals("R201", Global.Memerno);

        ((TextView) members.findViewById(R.id.searchEditText)).setText("ravi");
        waitUntil("the search", () -> list.getChildCount() == 1
                && ((TextView) list.getChildAt(0).findViewById(R.id.tableNameTextView)).getText().toString().equals("Ravi Kumar"));
        list.getChildAt(0).performClick();
        waitUntil("the table picker", () -> alert() != null && alert().getListView() != null);
        // Ravi Kumar's KOT has no table, so a table list opens; position 4 in it is table 5.
        alert().getListView().performItemClick(null, 4, 4);
        assertEquals("5", Global.TableNo);
        waitUntil("the card", () -> shadowOf(members).peekNextStartedActivity() != null);
        MainActivityPOS kot = pickPos(follow(members, MainActivityPOS.class).get(), "Restaurant");
        assertEquals("M1001", Global.Memerno);

        // The credit member listed before a debit one keeps its own pay mode.
        addLine(kot, "Paneer Tikka (101)");
        click(kot, R.id.btnkotsave);
        waitForAlert("Do you want Print KOT/BOT ?");
        answer(DialogInterface.BUTTON_POSITIVE);
        waitForPrint("PayMode : Credit", "Table No : 5");
    }

    @Test
    public void kotReprintPrintsAndViewsAndKotDeleteRemovesIt() throws Exception {
        pairPrinter();
        MainActivityPOS kot = saveKot();
        // Declines printing at save time; Global.Memerno is then set to M1001 before the reprint
        // list opens.
        answer(DialogInterface.BUTTON_NEGATIVE);
        Global.Memerno = "M1001";

        click(kot, R.id.btnback);
        KotReprintActivity reprint = follow(kot, KotReprintActivity.class).get();
        ListView list = reprint.findViewById(R.id.listbillreprint);
        waitUntil("the KOT list", () -> list.getAdapter() != null);
        assertTrue(((String) list.getItemAtPosition(0)).startsWith("1~501~"));
        list.performItemClick(null, 0, 0);
        // Neutral opens a DUPLICATE KOT preview, positive prints it, and with the service down the
        // same print fails.
        answer(DialogInterface.BUTTON_NEUTRAL);
        waitUntil("the preview", () -> alertShows("DUPLICATE KOT") && alertShows("Paneer Tikka"));
        answer(DialogInterface.BUTTON_POSITIVE);
        list.performItemClick(null, 0, 0);
        answer(DialogInterface.BUTTON_POSITIVE);
        waitForPrint("DUPLICATE KOT", "KOT: 1");
        serviceDown(true);
        list.performItemClick(null, 0, 0);
        answer(DialogInterface.BUTTON_POSITIVE);
        waitForAlert("Error In Printing");
        serviceDown(false);

        click(kot, R.id.btnreverse);
        KotDeleteActivity delete = follow(kot, KotDeleteActivity.class).get();
        ListView kots = delete.findViewById(R.id.listkotnumber);
        waitUntil("the KOT list", () -> kots.getAdapter() != null);
        // Delete fails while the service is down and works once it is back. The reloaded list must
        // then no longer start with KOT 1, and the table entry at index 2 must no longer end in Y.
        serviceDown(true);
        kots.performItemClick(null, 0, 0);
        answer(DialogInterface.BUTTON_POSITIVE);
        waitForAlert("KOT Delete Failed");
        serviceDown(false);
        kots.performItemClick(null, 0, 0);
        answer(DialogInterface.BUTTON_POSITIVE);
        waitForAlert("KOT No 1 Deleted");
        waitUntil("the list reloaded", () -> !((String) kots.getItemAtPosition(0)).startsWith("1~501~"));
        assertFalse(WebServicePOS.invokeTableWS()[2].endsWith("Y"));
    }
}
