package com.lorvito.it.yogapp;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * Shows a failure (printing, mostly) and the method it happened in, in a message the person can
 * read. Called on the UI thread.
 */
public class ShowMsg {

    public static void showException(Exception e, String method, Context context) {
        e.printStackTrace();
        String where = method == null || method.isEmpty() ? "" : " in " + method;
        String reason = e.getMessage() != null ? e.getMessage() : e.toString();
        new AlertDialog.Builder(context)
                .setTitle("Error" + where)
                .setMessage(reason)
                .setPositiveButton("OK", null)
                .show();
    }
}
