/*
 * Loads the saved service addresses into Global. On a login tap it sends the trimmed user name and
 * the untrimmed password to the login check on a background task. A reply of at least three "~"
 * fields fills Global's login fields before MainActivity starts. Any other reply leaves Global
 * unchanged and shows a message.
 */
package com.lorvito.it.yogapp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

/**
 * The start: reads the service address settings, checks the user name and password with
 * LoginCheck, and opens MainActivity in the mode the reply gives (POS or Event).
 */
public class LoginActivity extends Activity {
    EditText txtusername, txtpassword;
    Button btnlogin;
    private AlertDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitle("iPOS Login");

        // The service address is a setting; without one the addresses in Global stay.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // Read on every onCreate, so a changed setting takes effect the next time this screen is
        // created.
        Global.Url = settings.getString("Url", Global.Url);
        Global.PhotoUrl = settings.getString("PhotoUrl", Global.PhotoUrl);

        txtusername = findViewById(R.id.txtusername);
        txtpassword = findViewById(R.id.txtpassword);
        btnlogin = findViewById(R.id.btnlogin);
        mDialog = new AlertDialog.Builder(this).setNeutralButton("Ok", null).create();

        btnlogin.setOnClickListener(v -> {
            String username = txtusername.getText().toString().trim();
            // The password is not trimmed, so leading or trailing spaces are part of it.
            String password = txtpassword.getText().toString();
            if (username.isEmpty() || password.isEmpty()) {
                showMessage("Enter User Name and Password");
                return;
            }
            // Re-enabled first thing in onPostExecute, whatever the reply, so only one login call
            // is in flight at a time.
            btnlogin.setEnabled(false);
            new AsyncCallLoginWS().execute(username, password);
        });
    }

    private void showMessage(String message) {
        mDialog.setTitle("");
        mDialog.setMessage(message);
        mDialog.show();
    }

    private class AsyncCallLoginWS extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            return WebserviceImage.invokeLogincheckWS(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            btnlogin.setEnabled(true);
            // null: the call failed; an empty text: no such user name and password.
            if (result == null) {
                showMessage("Login failed: the billing service can't be reached");
                return;
            }
            // "7~name~1" gives LoginId 7, UserName "name" and EventBill 1. An empty reply splits
            // into a single "" element, which fails the length check below.
            String[] login = result.split("~");
            if (login.length < 3) {
                showMessage("Invalid User Name or Password");
                return;
            }
            Global.LoginId = login[0];
            Global.UserName = login[1];
            Global.EventBill = login[2];
            // Clears the password, so coming back to this screen does not leave it filled in.
            txtpassword.setText("");
            startActivity(new Intent(LoginActivity.this, MainActivity.class));
        }
    }
}
