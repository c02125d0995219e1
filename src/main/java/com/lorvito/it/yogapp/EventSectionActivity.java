/*
 * Runs event billing: pick a point of sale, enter an amount, save the bill through a web service,
 * then optionally print its receipt. On start AsyncCallPOSWS fills the spinner, and each selection
 * starts AsyncCallPosidWS, plus AsyncProductCallWS when the POS name changed. Save sends the
 * amount, product name and payer details from Global to the save service, whose reply gives a
 * message and the receipt id PrintID. Confirming print makes AsyncCallPrintWS fetch the receipt
 * text into PrintValue and print it. Worker threads and UI callbacks share these results through
 * fields, so each callback reads what its own task just stored.
 */
package com.lorvito.it.yogapp;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class EventSectionActivity extends AppCompatActivity implements
		ActionBar.TabListener {

	public Button btnSave;
	public Button btnReprint;
	public TextView txtqty;
	ProgressDialog mProgressDialog;
	Spinner spinner;
	ScrollView scrollView;
	/**
	 * One dialog is reused by showMessage, so a newer message replaces one still on screen.
	 */
	private AlertDialog mDialog;
	static String[] letters = {};
	String[] Retpos, RecSave, productname;
	ProgressBar progressBar1;
	ProgressBar progressBar3, progressBarpos;
	String POSID = "", Retval;
	private TextView txtProductName, tvStatus;
	Context context;
	EditText txtAmount;
	String message = "";
	TableLayout tl, theader, tfooter;
	private Fragment nm;
	private static final String cHomeStack = "home";
	String PrintValue;
	Double TaxAmnt = 0.0, TotalAmnt = 0.0, TotalQty = 0.0;
	String PrepaidAmount = "0";
	String PrintID = "";
	private Context mContext = null;
	int count = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event_section);

		btnSave = (Button) findViewById(R.id.btnkotsave);
		btnReprint = (Button) findViewById(R.id.btnreprint);
		spinner = (Spinner) findViewById(R.id.spinnerevepos);
		txtProductName = (TextView) findViewById(R.id.textView);
		txtAmount = (EditText) findViewById(R.id.txtamount);
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		progressBar3 = (ProgressBar) findViewById(R.id.progressBar3);
		progressBarpos = (ProgressBar) findViewById(R.id.progressBarpos);
		context = this;
		mContext = this;
		mDialog = new AlertDialog.Builder(this).create();
		setTitle("Event Bill");
		progressBar1.setVisibility(View.INVISIBLE);
		progressBar3.setVisibility(View.INVISIBLE);
		progressBarpos.setVisibility(View.INVISIBLE);
		// PrepaidAmount is refreshed from Global.PrePaid here and on every spinner selection,
		// while the save call reads Global.PrePaid directly.
		PrepaidAmount = Global.PrePaid;
		txtProductName.setText("");

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int i, long l) {

				// The product name is cleared on every selection, so Save is refused until
				// AsyncProductCallWS fills it again.
				txtProductName.setText("");

				Global.POSValue = (String) spinner.getSelectedItem().toString();

				if (Global.POSValue != "Select POS") {

					// The product is fetched only when the chosen name differs from the stored
					// Global.POSName, while the POS id below is fetched on every non-placeholder
					// selection.
					if (Global.POSName != spinner.getSelectedItem().toString()) {
						Global.POSName = (String) spinner.getSelectedItem()
								.toString();
						AsyncProductCallWS acttask = new AsyncProductCallWS();
						acttask.execute();
					}

					AsyncCallPosidWS posidtask = new AsyncCallPosidWS();
					posidtask.execute();

				} else {
					// The product name was cleared above, so the next POS picked reloads it
					Global.POSName = null;
				}

				PrepaidAmount = Global.PrePaid;
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}

		});
		btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { // Begin onClick()
				// Save acts only while the button text reads "Save".
				if (btnSave.getText().toString().equals("Save")) {
					// No amount, or no product because no POS is chosen
					if (txtAmount.getText().toString().equals("") || txtProductName.getText().toString().equals("")) {
						showMessage("No Product Added !");
					} else {
						// progressBar3 stays visible until onPostExecute of AsyncCallPosSaveWS
						// hides it on success, failure or exception.
						progressBar3.setVisibility(View.VISIBLE);
						AsyncCallPosSaveWS postask = new AsyncCallPosSaveWS();
						postask.execute();
					}
				}
			}
		});
		btnReprint.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { // Begin onClick()
				// Reprint opens EveReprintActivity, where a bill is picked from a list and
				// printed.
				Intent n = new Intent(EventSectionActivity.this,
						EveReprintActivity.class);
				EventSectionActivity.this.startActivity(n);

			}
		});
		AsyncCallPOSWS posask = new AsyncCallPOSWS();
		posask.execute();
	}

	/**
	 * Returns whatever createReceiptData returns, and the caller in AsyncCallPrintWS ignores the
	 * value.
	 */
	private boolean runPrintReceiptSequence() {
		if (!createReceiptData()) {
			return false;
		}

		return true;
	}

	/**
	 * Prints the receipt held in PrintValue.
	 * 
	 * @return True if OK, False on Exception.
	 */
	private boolean createReceiptData() {
		String method = "";
		Bitmap logoData = BitmapFactory.decodeResource(getResources(),
				R.drawable.reclogo);
		StringBuilder textData = new StringBuilder();

		try {
			DecimalFormat twoDForm = new DecimalFormat("0.00");
			// Uses the same positional layout as the reprint screen: field 0 heading, 1 line
			// items, 2 card id, 3 date, 4 total, 5 bill number, 6 and 7 member, 8 bearer.
			// AsyncCallPrintWS calls this only when at least nine fields are present.
			String KOTValue[] = PrintValue.split("~");
			PrinterManager Mgr = PrinterFactory.getPrinter(Global.PrinterId,
					mContext);

			Mgr.alignCenter();
			Mgr.printImage(logoData);
			Mgr.feedLines(1);

			Mgr.setTextSize(2, 1);
			Mgr.printText(KOTValue[0] + "\n");
			Mgr.setTextSize(1, 1);
			Mgr.printText("Bill No : " + KOTValue[5] + " Date : " + KOTValue[3]
					+ "\n");
			Mgr.setTextSize(1, 1);
			Mgr.printText("CardId : " + KOTValue[2] + " Bearer : "
					+ KOTValue[8] + "\n");
			Mgr.setTextSize(1, 2);
			Mgr.printText("Member : " + KOTValue[6] + " " + KOTValue[7] + "\n");

			// Line items
			textData.append("-----------------------------------------\n");
			textData.append(KOTValue[1] + "\n");
			textData.append("-----------------------------------------\n");
			Mgr.printText(textData.toString());
			textData.delete(0, textData.length());
			Mgr.setTextSize(2, 2);
			// The total prints with two decimals, so "99.5" becomes "Total    99.50".
			double TotalVal = Double.parseDouble(KOTValue[4]);
			Mgr.printText("Total    " + twoDForm.format(TotalVal) + "\n");

			Mgr.setTextSize(1, 1);
			textData.append("-----------------------------------------\n");

			Mgr.printText(textData.toString());
			textData.delete(0, textData.length());
			Mgr.cut();
			return true;
		} catch (Exception e) {
			ShowMsg.showException(e, method, mContext);
		}
		return false;
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	private void showMessage(final String title) {
		// Also called from background threads, so the dialog is shown on the UI thread
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mDialog.setTitle("");
				mDialog.setMessage(title);
				mDialog.show();
			}
		});
	}

	/**
	 * Yes starts AsyncCallPrintWS for the PrintID from the last save. PrintID starts as "" and is
	 * replaced by the second element of the save reply.
	 */
	DialogInterface.OnClickListener dialogClickListenerprint = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:

				if (PrintID != null) {
					AsyncCallPrintWS task = new AsyncCallPrintWS();
					task.execute();
				}
				break;

			case DialogInterface.BUTTON_NEGATIVE:
				// No button clicked
				break;
			}
		}
	};

	/**
	 * Builds the spinner list with the placeholder first. For example, a Retpos of three names
	 * gives four entries, and each POS name sits at its Retpos index plus one.
	 */
	public void addItemsOnSpinnerPOS() {

		try {
			List<String> list = new ArrayList<String>();
			list.add("Select POS");

			for (int i = 0; i < Retpos.length; i++) {
				list.add(Retpos[i]);
			}
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
					android.R.layout.select_dialog_singlechoice, list);
			dataAdapter
					.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
			spinner.setAdapter(dataAdapter);
		} catch (Exception e) {
			String Message = String.valueOf(e.getCause());
			showMessage(Message);
		}
	}

	/**
	 * Loads the POS names on create. onPostExecute fills the spinner only when Retpos is non-null,
	 * then hides progressBarpos.
	 */
	private class AsyncCallPOSWS extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				Retpos = WebServicePOS.invokePOSWS();
			} catch (Exception e) {
				String Message = String.valueOf(e.getCause());
				showMessage(Message);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				if (Retpos != null)
					addItemsOnSpinnerPOS();
				progressBarpos.setVisibility(View.INVISIBLE);
			} catch (Exception e) {
				String Message = String.valueOf(e.getCause());
				showMessage(Message);
			}
		}

		@Override
		protected void onProgressUpdate(Void... values) {

		}
	}

	private class AsyncCallPosidWS extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				// Stores in POSID the id returned for the POS named in Global.POSValue.
				POSID = WebServicePOSID.invokePOSIDWS(Global.POSValue);
			} catch (Exception e) {
				String Message = String.valueOf(e.getCause());
				showMessage(Message);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

		}

		@Override
		protected void onProgressUpdate(Void... values) {

		}
	}

	/**
	 * Fetches the product name for the selected POS and shows it. A null reply shows "No Records
	 * Found" and leaves the name empty, so Save stays refused.
	 */
	private class AsyncProductCallWS extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			try {
				String Val = Global.POSValue;

				Retval = WebServicePOSID.invokeProductName(Val);
			} catch (Exception e) {
				String Message = String.valueOf(e.getCause());
				showMessage(Message);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				if (Retval != null) {
					txtProductName.setText(Retval);
				} else {
					showMessage("No Records Found");
				}
			} catch (Exception e) {
				String Message = String.valueOf(e.getCause());
				showMessage(Message);
			}
		}
	}

	/**
	 * Sends the bill to the save service and, when it succeeds, asks whether to print.
	 */
	private class AsyncCallPosSaveWS extends AsyncTask<String, Void, Void> {

		ProgressDialog pd = new ProgressDialog(EventSectionActivity.this);

		@Override
		protected void onPreExecute() {
			pd.setMessage("Saving Please Wait..");
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}

		@Override
		protected Void doInBackground(String... params) {

			try {

				String Bearedid;
				String AffiliateMember = "", RoomNo = "", EmployeeNo = "", memberno = "";

				// message is reset so the result of an earlier save cannot decide this one.
				message = "";
				// Pay type decides which single parameter carries Global.Memerno, and the others
				// stay empty. "Affiliate Member" joins four values with '~', e.g. "M1~7~C2~3", and
				// any other type is sent as an employee number.
				if (Global.PayType.equals("Member")) {
					memberno = Global.Memerno;
				} else if (Global.PayType.equals("Room")) {
					RoomNo = Global.Memerno;
				} else if (Global.PayType.equals("Affiliate Member")) {
					AffiliateMember = Global.Memerno + "~" + Global.Id + "~"
							+ Global.ClubMemerno + "~" + Global.ClubId;
				} else {
					EmployeeNo = Global.Memerno;
				}

				String userid = Global.UserId;
				String netamount = txtAmount.getText().toString();
				String tagid = Global.TagID;
				String posname = Global.POSValue; 
				String  productname = txtProductName.getText().toString();
				Bearedid=Global.Bearerno;
				// PayandID pairs the type with the id, so "Room" and "12" give "Room~12".
				String PayandID = Global.PayType + "~" + Global.Id;
				RecSave = WebServiceSave.invokePOSSaveWS(memberno, userid,
						String.valueOf(netamount), tagid, posname, productname,
						Global.LoginId, Global.PrePaid, PayandID, RoomNo,
						EmployeeNo, AffiliateMember,Bearedid,Global.PayMode);

				// In the reply, element 0 is the message and element 1 the receipt id used for
				// printing. A shorter reply saved nothing and counts as a failure.
				if (RecSave.length > 0)
					message = RecSave[0];

				if (RecSave.length > 1)
					PrintID = RecSave[1];
				else
					message = "Error !";

				return null;
			} catch (Exception e) {
				// Any exception, including one from a null reply, is reported as the same "Error
				// !" message.
				e.printStackTrace();
				message = "Error !";
				return null;
			}

		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				// Success is any message other than the "Error !" set in doInBackground. Both
				// paths dismiss the progress dialog and hide progressBar3.
				if (message != "Error !") {

					txtAmount.setText("");

					progressBar3.setVisibility(View.INVISIBLE);
					pd.dismiss();

					new AlertDialog.Builder(EventSectionActivity.this)
							.setMessage("Do you want Print ?")
							.setPositiveButton("Yes", dialogClickListenerprint)
							.setNegativeButton("No", dialogClickListenerprint)
							.show();
				} else {

					progressBar3.setVisibility(View.INVISIBLE);
					pd.dismiss();
					showMessage("Record Save Failed");
				}
			} catch (Exception e) {
				String Message = String.valueOf(e.getCause());
				showMessage(Message);
				progressBar3.setVisibility(View.INVISIBLE);
				pd.dismiss();
			}
		}

		@Override
		protected void onProgressUpdate(Void... values) {

		}
	}

	private class AsyncCallPrintWS extends AsyncTask<String, Void, Void> {

		ProgressDialog pd = new ProgressDialog(EventSectionActivity.this.context);

		@Override
		protected void onPreExecute() {
			pd.setMessage("Printing Please Wait..");
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			try {

				// On failure PrintValue is not assigned here.
				PrintValue = WebServiceSave.invokePrintEventReceiptWS(PrintID);

			} catch (Exception e) {
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Save is re-enabled after every print attempt, whatever the reply.
			btnSave.setEnabled(true);

			if (PrintValue != null) {
				String Value[] = PrintValue.split("~");
				// A reply with all nine receipt fields is printed. A shorter one is taken as a
				// server message, and its first field is shown.
				if (Value.length > 8) {
					runPrintReceiptSequence();
				} else {
					showMessage(Value[0]);
				}
			}

			// The progress dialog closes only after the printing or the message, so it stays up
			// while the printer is driven on the UI thread.
			pd.dismiss();
		}

		@Override
		protected void onProgressUpdate(Void... values) {

		}

	}
}
