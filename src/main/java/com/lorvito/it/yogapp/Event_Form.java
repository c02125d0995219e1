/*
 * Lets the user pick a date, loads the names of events on that date from a web service into a
 * spinner, and stores the chosen date, event name and member or guest type in Global fields. Next
 * then opens Event_Member or Event_Guest. onCreate puts today's date in the text box and starts
 * the first load. Each later change to the box, such as one made by the date picker, starts
 * another AsyncCallWS. Each load writes Retval on a worker thread, and its onPostExecute rebuilds
 * the spinner from it.
 */
package com.lorvito.it.yogapp;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Event_Form extends Activity implements OnClickListener {
    private Spinner spinner;
    private RadioButton rbtmember;
    private RadioButton rbtguest;
    private Button buttonclose;
    private Button buttonnext;
    private AlertDialog mDialog;
    /**
     * Event names from the last service call. It is written in doInBackground on the worker thread
     * and read on the UI thread by onPostExecute and addItemsOnSpinner.
     */
    private String[] Retval;
    private ImageButton ib;
    private EditText et;
    private Calendar cal;
    /**
     * Today's date, taken once in onCreate, with month zero-based as Calendar gives it. These
     * fields only set the date the picker opens on.
     */
    private int day;
    private int month;
    private int year;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event__form);
        spinner = (Spinner) findViewById(R.id.spnevent);
        rbtmember = (RadioButton) findViewById(R.id.rbtmember);
        rbtguest = (RadioButton) findViewById(R.id.rbtnguest);
        buttonclose = (Button) findViewById(R.id.btnclose);
        buttonnext = (Button) findViewById(R.id.btnnext);
        // One dialog reused by showMessage for every notice and error; its Ok button only closes
        // it.
        mDialog = new AlertDialog.Builder(this)
                .setNeutralButton("Ok", null).create();


        ib = (ImageButton) findViewById(R.id.imageButton1);
        cal = Calendar.getInstance();
        day = cal.get(Calendar.DAY_OF_MONTH);
        month = cal.get(Calendar.MONTH);
        year = cal.get(Calendar.YEAR);
        et = (EditText) findViewById(R.id.editText);
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String formated = sdf.format(cal.getTime());
        // The text is set before the text watcher is registered, so it does not start a load; the
        // explicit execute below makes the first one.
        et.setText(formated);
        ib.setOnClickListener(this);
        // Seeds EventDate so it matches the box even if the user never opens the picker.
        Global.EventDate = et.getText().toString();

        buttonclose.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        buttonnext.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Any state other than member checked, including neither button checked, opens the
                // guest screen.
                if (rbtmember.isChecked()) {
                    Intent intent = new Intent(Event_Form.this, Event_Member.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(Event_Form.this, Event_Guest.class);
                    startActivity(intent);
                }

            }
        });


        rbtmember.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The code keeps the two buttons exclusive by hand; each click also sets
                // EventType, "1" for member and "2" for guest.
                rbtguest.setChecked(false);
                Global.EventType = "1";
            }
        });

        rbtguest.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                rbtmember.setChecked(false);
                Global.EventType = "2";

            }
        });

        AsyncCallWS task = new Event_Form.AsyncCallWS();
        task.execute();
        // reload the event list whenever the date changes
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                AsyncCallWS task = new Event_Form.AsyncCallWS();
                task.execute();
            }
        });

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> arg0, View v, int position, long id) {
                spinner.setSelection(position);
                // Position 0 is the "Select Event" placeholder, so choosing it stores that text as
                // the event name.
                Global.EventName = spinner.getSelectedItem().toString();
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

    }




    /**
     * The title is cleared on each call, so only the message shows.
     */
    private void showMessage(String mess) {
        mDialog.setTitle("");
        mDialog.setMessage(mess);
        mDialog.show();

    }
    private class AsyncCallWS extends AsyncTask<String, Void, Void> {
        /**
         * Each task instance gets its own progress dialog, shown in onPreExecute and dismissed in
         * onPostExecute.
         */
        ProgressDialog pd = new ProgressDialog(Event_Form.this);

        @Override
        protected Void doInBackground(String... params) {
            try {

                String EventDate = et.getText().toString().trim();
                Retval = WebserviceEvent.invokeEventName(EventDate);


            } catch (Exception e) {

                // String.valueOf gives "null" when the exception has no cause. The dialog must be
                // shown on the UI thread, hence runOnUiThread.
                final String error = String.valueOf(e.getCause());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showMessage(error);
                    }
                });

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // A null result and a first element of "anyType{}" both count as no events. The
                // spinner then keeps only its placeholder, so no event of another date stays picked.
                if (Retval != null) {
                    // "anyType{}" is the service's empty result
                    if (Retval[0].equals("anyType{}")) {
                        showMessage("No Event for Selected Date");
                        Retval = new String[0];
                    }

                    addItemsOnSpinner();

                } else {
                    showMessage("No Event for Selected Date");
                    Retval = new String[0];
                    addItemsOnSpinner();
                }
                pd.dismiss();


            } catch (Exception e) {
                String error = String.valueOf(e.getCause());
                showMessage(error);
            }
        }

        @Override
        protected void onPreExecute() {
            pd.setMessage("Loading Event Information Please Wait..");
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

    }

    public void addItemsOnSpinner() {
        try {

            List<String> list = new ArrayList<String>();
            // The placeholder takes index 0, so each event sits one place after its index in
            // Retval. With two names in Retval the spinner holds three rows; with an empty Retval
            // only the placeholder remains.
            list.add("Select Event");
            for (int i = 0; i < Retval.length; i++) {
                list.add(Retval[i]);
            }
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
                    this, android.R.layout.select_dialog_singlechoice,list);
            dataAdapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
            spinner.setAdapter(dataAdapter);
        } catch (Exception e) {
            String error = String.valueOf(e.getCause());
            showMessage(error);
        }
    }

    @Override
    public void onClick(View v) {

        // This deprecated managed-dialog call goes to onCreateDialog. The Activity keeps the
        // dialog it builds for id 0 and reuses it on later clicks.
        showDialog(0);
    }

    @Override
    @Deprecated
    protected Dialog onCreateDialog(int id) {

        // The picker opens on the year, month and day fields set in onCreate. onDateSet does not
        // change those fields, because its day and month are locals.
        return new DatePickerDialog(this, datePickerListener, year, month,
                day);
    }

    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {

            String day = String.valueOf(selectedDay);
            // DatePicker months are zero-based, hence the +1. Day 5 with month index 2 becomes
            // "05" and "03", giving "05/03/" followed by the year.
            String month = String.valueOf(selectedMonth + 1);
            if (day.length() <= 1) {
                day = "0" + day;
            }
            if (month.length() <= 1) {
                month = "0" + month;
            }
            // The same dd/MM/yyyy form as the date set in onCreate. This exact text is what the
            // reload sends to the service.
            et.setText(day + "/" + month + "/" + selectedYear);
            // The setText above fires the text watcher, which starts a reload. This line then
            // keeps Global.EventDate equal to the box.
            Global.EventDate = et.getText().toString();
        }
    };
}
