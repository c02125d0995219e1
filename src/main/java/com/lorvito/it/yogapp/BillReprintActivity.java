/*
 * Fetches the bill list on a background task, shows each returned string as one row, and on a
 * confirmed tap stores the picked row's id and closes. The task writes the shared GetValue array
 * in doInBackground, and onPostExecute then reads it on the UI thread, so the adapter is set only
 * after the call has returned.
 */
package com.lorvito.it.yogapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

/**
 * Lists today's bills of this login. A confirmed pick puts its bill id (the entry's second "~"
 * field) into Global.BillId and returns to BillActivity, whose Print prints that bill.
 */
public class BillReprintActivity extends Activity {
    ListView listView;
    ProgressDialog mProgressDialog;
    String[] GetValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_reprint);
        listView = findViewById(R.id.listbillreprint);
        setTitle("Today's Bill RePrint");

        new AsyncCallLoadBill().execute();
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Rows with fewer than two "~" fields are ignored, so a tap on them does nothing. For
            // a row "B7~42~120.00", bill[1] is "42".
            final String[] bill = ((String) listView.getItemAtPosition(position)).split("~");
            if (bill.length < 2) return;
            new AlertDialog.Builder(BillReprintActivity.this)
                    .setMessage("Are You sure, You want to Print this Bill?")
                    .setPositiveButton("Yes", (dialog, which) -> {
                        Global.BillId = bill[1];
                        finish();
                    })
                    .setNegativeButton("No", null).show();
        });
    }

    private class AsyncCallLoadBill extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            mProgressDialog = new ProgressDialog(BillReprintActivity.this);
            mProgressDialog.setTitle("Loading Bill..");
            mProgressDialog.setMessage("Loading...");
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(String... params) {
            // Runs off the UI thread, so it must not touch views.
            GetValue = WebServiceSave.invokeLoadBillWS();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // A null reply leaves the list empty, but the progress dialog is still dismissed.
            if (GetValue != null) {
                listView.setAdapter(new ArrayAdapter<String>(BillReprintActivity.this, R.layout.simple_list,
                        android.R.id.text1, GetValue));
            }
            mProgressDialog.dismiss();
        }
    }
}
