/*
 * Lists members with KOTs for the logged-in user in a searchable two-column grid and, once one is
 * picked, loads that member's card details and opens MainActivityPOS. onCreate wires the search
 * box to the adapter's filter and starts AsyncCallKOTList, which turns each '~'-separated entry of
 * KOTList into a Table for TableAdapter. A pick sets Global.Memerno, TagID and PayMode, then
 * either uses the member's stored table number or first asks for one through AsyncCallTableSelect.
 * Both paths set Global.TableNo and end in AsyncCallWS, which fills more Global fields from the
 * card reply before starting the next screen.
 */
package com.lorvito.it.yogapp;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class MemberSelectionActivity extends Activity {
    RecyclerView recyclerView;
    EditText searchEditText;
    ImageView clearSearchBtn;
    TextView resultCountTextView;
    TextView emptyTextView;
    TableAdapter adapter;

    /**
     * Card details reply; onPostExecute reads indexes 0, 2, 4, 6 and 7, plus 8 and 9 when present.
     */
    String[] Retval;
    /**
     * A single dialog reused by every showMessage call, so a newer message replaces the text of an
     * older one.
     */
    private AlertDialog mDialog;

    /**
     * Replaced by the service reply; tables is built from it in the same order.
     */
    String[] KOTList = new String[100];
    String[] TableList = null;
    List<Table> tables = new ArrayList<>();
    Table pendingTable = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_selection);

        mDialog = new AlertDialog.Builder(this).create();

        recyclerView = findViewById(R.id.tableRecyclerView);
        searchEditText = findViewById(R.id.searchEditText);
        clearSearchBtn = findViewById(R.id.clearSearchBtn);
        resultCountTextView = findViewById(R.id.resultCountTextView);
        emptyTextView = findViewById(R.id.emptyTextView);

        // Two columns of member cards.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is visible only while the search box has text.
                clearSearchBtn.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                // adapter stays null until the list loads, so typing before then filters nothing.
                if (adapter != null) {
                    adapter.getFilter().filter(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        clearSearchBtn.setOnClickListener(v -> {
            // Emptying the text fires onTextChanged, which resets the filter to show all members.
            searchEditText.setText("");
            clearSearchBtn.setVisibility(View.GONE);
        });

        AsyncCallKOTList posask = new AsyncCallKOTList();
        posask.execute();
    }

    /**
     * The title is blanked so only the message text shows.
     */
    private void showMessage(String title) {
        mDialog.setTitle("");
        mDialog.setMessage(title);
        mDialog.show();
    }

    private class AsyncCallKOTList extends AsyncTask<String, Void, Void> {

        protected Void doInBackground(String... params) {
            try {
                KOTList = WebService.invokeKOTList(Global.LoginId);
            } catch (Exception e) {
                String TAG_EXCEPTION = String.valueOf(e.getCause());
                showMessage(TAG_EXCEPTION);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // Nothing is bound unless the first entry has at least three '~' fields; later
                // entries are not checked here.
                if (KOTList != null && KOTList[0].split("~").length > 2) {
                    List<String> list = new ArrayList<String>();
                    for (int i = 0; i < KOTList.length; i++) {
                        list.add(KOTList[i]);

                        // Fields: account no ~ ? ~ tag id ~ pay mode ~ name [~ table no]
                        String[] SplitValue = KOTList[i].split("~");
                        String Accno = SplitValue[0];
                        String TagId = SplitValue[2];
                        String name = SplitValue[4];
                        String tableNumber = (SplitValue.length > 5) ? SplitValue[5] : "";
                        tables.add(new Table(Accno, TagId, name, tableNumber));
                    }

                    adapter = new TableAdapter(tables, table -> {
                        Global.Memerno = table.getName();
                        Global.TagID = table.getNumber();
                        // The pay mode is field 3 of the picked member's own entry
                        Global.PayMode = KOTList[tables.indexOf(table)].split("~")[3];

                        // Ask for a table only when the member has none assigned
                        String dbTableNo = table.getTableNumber();
                        if (dbTableNo != null && !dbTableNo.isEmpty()) {
                            Global.TableNo = dbTableNo;
                            AsyncCallWS posask = new AsyncCallWS();
                            posask.execute();
                        } else {
                            pendingTable = table;
                            AsyncCallTableSelect tableTask = new AsyncCallTableSelect();
                            tableTask.execute();
                        }
                    });

                    // Updates the count and swaps in the empty view whenever a search finishes.
                    adapter.setOnFilterResultListener(count -> {
                        resultCountTextView.setText(count + " member(s) found");
                        emptyTextView.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
                        recyclerView.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
                    });
                    // The initial count covers all members, before any filtering.
                    resultCountTextView.setText(tables.size() + " member(s) found");
                    recyclerView.setAdapter(adapter);
                }
            } catch (Exception e) {
                String TAG_EXCEPTION = String.valueOf(e.getCause());
                showMessage(TAG_EXCEPTION);
            }
        }

        @Override
        protected void onPreExecute() {
        }
    }

    private class AsyncCallWS extends AsyncTask<String, Void, Void> {
        protected Void doInBackground(String... params) {
            try {
                // The second argument is passed as an empty string.
                Retval = WebService.invokeCardDetailsWS(Global.TagID, "");
            } catch (Exception e) {
                String TAG_EXCEPTION = String.valueOf(e.getCause());
                showMessage(TAG_EXCEPTION);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // A null reply leaves the user on this screen with no message.
                if (Retval != null) {
                    Global.Memerno = Retval[0];
                    Global.UserId = Retval[2];
                    Global.PrePaid = Retval[4];
                    Global.PayType = Retval[6];
                    Global.Id = Retval[7];
                    // Club fields are read only when the reply has at least 10 entries, indexes 8
                    // and 9.
                    if (Retval.length > 9) {
                        Global.ClubMemerno = Retval[8];
                        Global.ClubId = Retval[9];
                    }
                    Intent i = new Intent(MemberSelectionActivity.this, MainActivityPOS.class);
                    startActivity(i);
                }
            } catch (Exception e) {
                String TAG_EXCEPTION = String.valueOf(e.getCause());
                showMessage(TAG_EXCEPTION);
            }
        }
    }

    private class AsyncCallTableSelect extends AsyncTask<Void, Void, Void> {
        protected Void doInBackground(Void... params) {
            try {
                TableList = WebServicePOS.invokeTableWS();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (TableList == null || TableList.length == 0) {
                showMessage("No tables available. Please try again.");
                return;
            }

            // A copy of the entries is what the picker shows, one row per table.
            String[] displayItems = new String[TableList.length];
            for (int i = 0; i < TableList.length; i++) {
                displayItems[i] = TableList[i];
            }
            new AlertDialog.Builder(MemberSelectionActivity.this)
                    .setTitle("Select Table Number")
                    .setItems(displayItems, (dialog, which) -> {
                        String selected = TableList[which];
                        String tableNo;
                        // Entries may carry extra fields after "~"; the table number comes first
                        if (selected.contains("~")) {
                            String[] parts = selected.split("~");
                            tableNo = parts[0].trim();
                        } else {
                            tableNo = selected.trim();
                        }
                        Global.TableNo = tableNo;
                        // Card details are loaded only after a table is picked; the dialog cannot
                        // be dismissed without a pick.
                        AsyncCallWS posask = new AsyncCallWS();
                        posask.execute();
                    })
                    .setCancelable(false)
                    .show();
        }
    }
}
