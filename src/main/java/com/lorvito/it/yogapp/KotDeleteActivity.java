/*
 * Shows the KOTs a web service returns for Global.Memerno and deletes one after the user confirms.
 * Tapping a row opens a Yes/No dialog and stores that row's header id in HeaderId. Yes runs
 * AsyncCallKotDelete, which sends the id, shows the reply and then runs AsyncCallLoadKotDelete
 * again so the list reflects the deletion. Each task builds its own progress dialog in
 * onPreExecute and dismisses it in onPostExecute.
 */
package com.lorvito.it.yogapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

public class KotDeleteActivity extends Activity {

    String[] values = new String[]{"Android List View   200.00", "Adapter implementation   2050.00"};
    /**
     * Rows from the last load that did not throw; a load that throws leaves them unchanged.
     */
    String[] RetValue;
    ListView listView;
    ProgressDialog mProgressDialog;
    ProgressDialog mProgressDialog1;
    /**
     * Set on each row tap and read by the delete task, so a confirm acts on the row tapped most
     * recently.
     */
    String HeaderId;
    /**
     * Starts empty; a delete whose call throws leaves the previous reply here.
     */
    String Message = "";
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only Yes starts a delete; No only closes the dialog.
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    //Yes button clicked
                    AsyncCallKotDelete task=new AsyncCallKotDelete();
                    task.execute();
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    //No button clicked
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kot_delete);
        listView = (ListView) findViewById(R.id.listkotnumber);
        setTitle("KOT Delete");
        AsyncCallLoadKotDelete task = new AsyncCallLoadKotDelete();
        task.execute();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                AlertDialog.Builder builder = new AlertDialog.Builder(KotDeleteActivity.this);
                // show() does not block, so the lines below set HeaderId before the user can press
                // Yes.
                builder.setMessage("Are You sure You want to delete this KOT?").setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener).show();



                int itemPosition = position;
                String itemValue = (String) listView.getItemAtPosition(position);
                // list items carry the KOT header id after a "~"
                String[] ivalue = itemValue.split("~");
                // For example, a row "KOT 7~15" gives HeaderId "15".
                HeaderId=ivalue[1];

                // The toast shows the raw row text, id part included, with its position.
                Toast.makeText(getApplicationContext(),
                        "Position :" + itemPosition + "  ListItem : " + itemValue, Toast.LENGTH_LONG)
                        .show();

            }
        });
    }

    /**
     * An overload taking text, separate from Activity.showDialog(int). setCancelable(false) means
     * back and outside taps do not close it, only OK.
     */
    public void showDialog(String mesage) throws Exception {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(mesage)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private class AsyncCallLoadKotDelete extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            try {

                // Exceptions are swallowed, so RetValue keeps its old array and onPostExecute sets
                // that list again.
                RetValue = WebServiceSave.invokeLoadKotDeleteWS(Global.Memerno);
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // With null the adapter is not replaced, and the list on screen stays.
                if (RetValue != null) {
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                            KotDeleteActivity.this, R.layout.simple_list, android.R.id.text1, RetValue);
                    listView.setAdapter(adapter);
                }

                // Dismissed in both the normal and the catch path, so a failing adapter step does
                // not leave the dialog up.
                mProgressDialog.dismiss();

            } catch (Exception e) {
                mProgressDialog.dismiss();
            }

        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPreExecute() {
            mProgressDialog = new ProgressDialog(KotDeleteActivity.this);
            mProgressDialog.setTitle("Reloading KOT List..");
            mProgressDialog.setMessage("Loading...");
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.show();
        }
    }


    private class AsyncCallKotDelete extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            try {

                // A failed call returns null, shown below as a failed delete.
                Message= WebServiceSave.invokeLoadDeleteWS(HeaderId);
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // A null reply is shown as a failed delete, and any other reply is shown as the
                // service returned it.
                showDialog(Message != null ? Message : "KOT Delete Failed");
                mProgressDialog1.dismiss();
                // The list is fetched again after the reply so the deleted KOT no longer appears.
                // This runs only if showing the dialog did not throw.
                AsyncCallLoadKotDelete task = new AsyncCallLoadKotDelete();
                task.execute();

            } catch (Exception e) {
                mProgressDialog1.dismiss();
            }

        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPreExecute() {
            mProgressDialog1 = new ProgressDialog(KotDeleteActivity.this);
            mProgressDialog1.setTitle("Deleting KOT..");
            mProgressDialog1.setMessage("Loading...");
            mProgressDialog1.setIndeterminate(false);
            mProgressDialog1.show();
        }
    }
}
