/*
 * Runs a two-step event entry. A card search fills CardDetails and picks the rate; a save then
 * posts the entry and, when the reply carries an entry id, fetches the ticket lines and prints
 * them. The amount shown and saved is Rate times the typed count. It is recomputed on each count
 * edit and after each search. Event_Guest reuses the whole screen through isGuest, which changes
 * the title, shows the guest-name field, picks the guest rate and sends the guest name as details.
 */
package com.lorvito.it.yogapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.text.DecimalFormat;

/**
 * Event entry for a member (Event_Form's Global.EventDate and Global.EventName): looks the card
 * up, takes a count, saves the entry (SaveEventsMember) and prints its ticket.
 */
public class Event_Member extends Activity {
    EditText txtcardid, txtcount, txtguestname;
    TextView txtmemberno, txtmembername, txtamount;
    Button btnsearch, btnsave;
    String[] CardDetails;
    String[] RetSave;
    String[] Ticket;
    /**
     * Stays 0 until a search succeeds. A later failed search nulls CardDetails but leaves the last
     * Rate here.
     */
    double Rate = 0;
    private AlertDialog mDialog;

    /** Event_Guest answers true. */
    protected boolean isGuest() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_member);
        setTitle((isGuest() ? "Guest Entry : " : "Member Entry : ") + Global.EventName);
        txtcardid = findViewById(R.id.txtcardid);
        txtcount = findViewById(R.id.txtcount);
        txtguestname = findViewById(R.id.txtguestname);
        txtmemberno = findViewById(R.id.txtmemberno);
        txtmembername = findViewById(R.id.txtmembername);
        txtamount = findViewById(R.id.txtamount);
        btnsearch = findViewById(R.id.btnsearch);
        btnsave = findViewById(R.id.btnsave);
        txtguestname.setVisibility(isGuest() ? View.VISIBLE : View.GONE);
        // One dialog is reused for every message, and showMessage replaces its text each time.
        mDialog = new AlertDialog.Builder(this).setNeutralButton("Ok", null).create();

        btnsearch.setOnClickListener(v -> {
            if (txtcardid.getText().toString().trim().isEmpty()) {
                showMessage("Enter Card ID");
            } else {
                new AsyncCallCardWS().execute(txtcardid.getText().toString().trim());
            }
        });
        txtcount.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) {
                showAmount();
            }
        });
        btnsave.setOnClickListener(v -> {
            if (txtcardid.getText().toString().trim().isEmpty()) {
                showMessage("Enter Card ID");
            } else if (isGuest() && txtguestname.getText().toString().trim().isEmpty()) {
                showMessage("Enter Guest Name");
            } else if (CardDetails == null) {
                showMessage("Search the Card first");
            } else {
                // Re-enabled only in onPostExecute, so a second tap cannot start a duplicate save
                // while one is running.
                btnsave.setEnabled(false);
                new AsyncCallSaveWS().execute();
            }
        });
    }

    /**
     * A blank or non-numeric count counts as 0, giving an amount of 0.00.
     */
    private int count() {
        try {
            return Integer.parseInt(txtcount.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private String amount() {
        // With Rate 250 and count 3, this gives "750.00"; a product of 0.5 gives "0.50".
        return new DecimalFormat("0.00").format(Rate * count());
    }

    private void showAmount() {
        // The amount is blanked while no card has been found.
        txtamount.setText(CardDetails == null ? "" : "Amount : " + amount());
    }

    private void showMessage(String message) {
        mDialog.setTitle("");
        mDialog.setMessage(message);
        mDialog.show();
    }

    /** One ticket line a printed line, on the printer in Global.PrinterId. */
    private void printTicket() {
        try {
            PrinterManager mgr = PrinterFactory.getPrinter(Global.PrinterId, this);
            mgr.init();
            mgr.alignCenter();
            for (String line : Ticket) {
                mgr.printText(line + "\n");
            }
            // Feeds three blank lines so the last ticket line clears the cutter before the cut.
            mgr.feedLines(3);
            mgr.cut();
        } catch (Exception e) {
            // Print failures are shown in a dialog, not thrown, so the saved entry stands even if
            // the ticket fails to print.
            ShowMsg.showException(e, "printTicket", this);
        }
    }

    /** GetEventCardDetails: MemberNo, Name, UserId, Id, MemberRate, GuestRate, PrepaidBal. */
    private class AsyncCallCardWS extends AsyncTask<String, Void, String[]> {
        @Override
        protected String[] doInBackground(String... params) {
            return WebService.invokeEventUserWS(params[0], Global.PayMode, Global.EventName);
        }

        @Override
        protected void onPostExecute(String[] result) {
            CardDetails = result;
            if (result == null) {
                txtmemberno.setText("Member No :");
                txtmembername.setText("Name :");
                showAmount();
                showMessage("Card not found or not active for this event");
                return;
            }
            txtmemberno.setText("Member No : " + result[0]);
            txtmembername.setText("Name : " + result[1]);
            // Field 5 is the guest rate and field 4 the member rate, as listed above this task.
            Rate = Double.parseDouble(isGuest() ? result[5] : result[4]);
            showAmount();
        }
    }

    private class AsyncCallSaveWS extends AsyncTask<Void, Void, Void> {
        /**
         * Field initializers run on the UI thread when the task is created, so the card, details,
         * count and amount are fixed before the background call starts.
         */
        ProgressDialog pd = new ProgressDialog(Event_Member.this);
        String card = txtcardid.getText().toString().trim();
        /**
         * For a member, the details sent are the name returned by the search.
         */
        String details = isGuest() ? txtguestname.getText().toString().trim() : CardDetails[1];
        String entryCount = String.valueOf(count());
        String entryAmount = amount();

        @Override
        protected void onPreExecute() {
            pd.setMessage("Saving Please Wait..");
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Cleared first, so a ticket from an earlier save is never printed again when this
            // save returns no entry id.
            Ticket = null;
            RetSave = WebServiceSave.invokeEventSaveWS(CardDetails[3], CardDetails[0], CardDetails[2],
                    Global.EventDate, Global.EventName, Global.PayMode, entryAmount, card, details, entryCount);
            // The reply is "Message#EntryId"; the entry id gives the ticket.
            if (RetSave.length > 1) {
                Ticket = WebServiceSave.invokePrintEvemntMemberWS(RetSave[1]);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            pd.dismiss();
            btnsave.setEnabled(true);
            // The first part of the reply is always shown, whether or not an entry id came back.
            showMessage(RetSave[0]);
            if (Ticket != null) {
                printTicket();
            }
        }
    }
}
