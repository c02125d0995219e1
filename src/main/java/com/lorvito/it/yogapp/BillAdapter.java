/*
 * Binds parallel arrays of user ids, names and bill amounts to list rows, one row per index below
 * the given length, and lets the user mark one row's bill for printing. getView reuses row views
 * through a holder stored as each view's tag, formats the text with toCamelCase, and sets each
 * button's label from the shared Global.PrintUserId. Clicking a button writes or clears that
 * shared id, so the selection lives outside the adapter and is read again whenever a row is bound.
 */
package com.lorvito.it.yogapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

public class BillAdapter extends BaseAdapter {

    /**
     * Parallel arrays: index i of userid, name and billamount describe the same row, and each must
     * hold at least length entries.
     */
    String[] userid = null;
    String[] name = null;
    String[] billamount = null;
    private AlertDialog mDialog;
    /**
     * Row count reported to the list; it is taken as given rather than read from the arrays.
     */
    int length;
    ProgressDialog mProgressDialog;
    String Userid = "";
    String message = "";
    String BillId = "";
    String[] RecSave;

    Activity context;

    public BillAdapter(Activity context, String[] userid, String[] name,
                       String[] billamount, int length) {
        this.context = context;
        this.userid = userid;
        this.name = name;
        this.billamount = billamount;
        this.length = length;

    }

    /**
     * The list asks for exactly length rows, so a length larger than the arrays makes getView
     * index past their end.
     */
    public int getCount() {
        return this.length;
    }

    /**
     * No item object or stable id is exposed; callers work with positions only.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            LayoutInflater inflater = context.getLayoutInflater();

            final ViewHolder viewHolder;
            // A fresh row is inflated and its child views are looked up once, while a recycled row
            // gets them back from its tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_bill, parent,
                        false);
                viewHolder = new ViewHolder();
                viewHolder.txtViewUserid = (TextView) convertView
                        .findViewById(R.id.txtuserid);
                viewHolder.txtViewName = (TextView) convertView
                        .findViewById(R.id.txtname);
                viewHolder.txtViewBillamount = (TextView) convertView
                        .findViewById(R.id.txtamount);
                viewHolder.btnbutton = (Button) convertView
                        .findViewById(R.id.btnbill);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The user id is shown in upper case, while name and amount go through toCamelCase, so
            // a name of "rAVI kumar" is shown as "Ravi Kumar".
            viewHolder.txtViewUserid.setText(userid[position]
                    .toUpperCase());

            viewHolder.txtViewName.setText(toCamelCase((name[position])));
            viewHolder.txtViewBillamount.setText(toCamelCase(billamount[position]));
            // A recycled row shows its own user's selection, not the one of the row it last held
            boolean selected = userid[position].equals(Global.PrintUserId);
            viewHolder.btnbutton.setText(selected ? "Selected" : "Select Bill");
            viewHolder.btnbutton.setTextColor(selected ? Color.BLACK : Color.WHITE);

            // Toggles the bill selection and remembers the selected user id for printing
            viewHolder.btnbutton
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The toggle reads the button's current label, not Global.PrintUserId,
                            // so the label set during binding decides the branch; position is
                            // captured per binding, so a recycled row's new listener refers to its
                            // new user.
                            Button tv = (Button) v.findViewById(R.id.btnbill);
                            if (tv.getText().toString().equals("Selected")) {
                                tv.setText("Select Bill");
                                tv.setTextColor(Color.WHITE);
                                Global.PrintUserId = "";
                            } else {
                                tv.setText("Selected");
                                tv.setTextColor(Color.BLACK);
                                Global.PrintUserId = userid[position];
                            }

                        }
                    });
        } catch (Exception x) {
            // Any failure while binding, such as a null array entry, is printed and the possibly
            // half-bound view is still returned.
            x.printStackTrace();
        }
        return convertView;
    }

    /**
     * Lowercases everything, then uppercases only the first character, so "hELLO wORLD" becomes
     * "Hello world"; an empty string throws because charAt(0) has no character.
     */
    private static String toTitleCase(String str) {
        str = str.toLowerCase();

        String first = str.charAt(0) + "";
        first = first.toUpperCase();

        return first + str.substring(1);
    }


    private void showMessage(final String messsage) {
        mDialog.setTitle("");
        mDialog.setMessage(messsage);
        mDialog.show();

    }

    /**
     * Builds the result one character at a time: the first character and any character after a
     * space are uppercased, all others lowercased. Empty input returns empty, and only a space
     * counts as a separator, so "anne-MARIE" becomes "Anne-marie" and digits pass through
     * unchanged.
     */
    public static String toCamelCase(String inputString) {
        String result = "";
        if (inputString.length() == 0) {
            return result;
        }
        char firstChar = inputString.charAt(0);
        char firstCharToUpperCase = Character.toUpperCase(firstChar);
        result = result + firstCharToUpperCase;
        for (int i = 1; i < inputString.length(); i++) {
            char currentChar = inputString.charAt(i);
            char previousChar = inputString.charAt(i - 1);
            if (previousChar == ' ') {
                char currentCharToUpperCase = Character.toUpperCase(currentChar);
                result = result + currentCharToUpperCase;
            } else {
                char currentCharToLowerCase = Character.toLowerCase(currentChar);
                result = result + currentCharToLowerCase;
            }
        }
        return result;
    }


    /**
     * Holds a row's child views so that rebinding a recycled row skips the lookups.
     */
    private class ViewHolder {
        TextView txtViewUserid;
        TextView txtViewName;
        TextView txtViewBillamount;
        Button btnbutton;
    }

}
