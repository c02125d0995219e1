/*
 * Loads pending KOT/BOT orders from a web service into a list, turns the order chosen in
 * Global.PrintUserId into a saved bill, and prints that bill or a provisional version on a receipt
 * printer. Each AsyncTask writes a shared field (KotValue, RecSave, RetValue or ProvRetValue) in
 * doInBackground and reads it back in onPostExecute on the UI thread. Static Global fields carry
 * state between steps: saving stores the new bill ID in Global.BillId and clears the selection,
 * and printing needs that ID. createReceiptData and createProvReceiptData both parse one
 * "#"-separated, "~"-delimited response and send it to a PrinterManager in chunks. A signature
 * captured by CaptureSignature is held in its static mBitmap until the next full bill is printed.
 */
package com.lorvito.it.yogapp;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.text.DecimalFormat;

/**
 * Screen for billing and printing orders; the ActionBar.TabListener methods are implemented with
 * empty bodies.
 */
public class BillActivity extends Activity implements ActionBar.TabListener {
	ListView lview;
	BillAdapter lviewAdapter;
	/**
	 * Response from invokeLoadKotWS. The "#"-separated list in element 0 sets how many rows the
	 * list shows, and other elements hold the column values.
	 */
	String[] KotValue;
	/**
	 * Starts as "" and is not reassigned in this class, so the null check in
	 * dialogClickListenerprint always passes.
	 */
	String PrintID="";
	/**
	 * Result of invokePOSSaveWS. On success element 0 is the message to show and element 1 is the
	 * new bill ID.
	 */
	String[] RecSave; 
	Button getSignature,btnprint;
	Context context;
	/**
	 * Receipt text from invokePrintReceiptWS, which createReceiptData parses.
	 */
	String RetValue,POSID="",message="";
	public Button btnSave;
	EditText txtmemberaccno;
	public static ImageView imageView;
	/**
	 * mProgressDialog belongs to AsyncCallLoadKot and mProgressDialog1 to AsyncCallLoadFullKot.
	 * Each task dismisses its own dialog on both its success and failure paths.
	 */
	ProgressDialog mProgressDialog,mProgressDialog1;
	TableLayout tl;
	/**
	 * Request code passed to startActivityForResult and matched in onActivityResult.
	 */
	public static final int SIGNATURE_ACTIVITY = 1;
	/**
	 * Shared by both provisional tasks, so whichever finishes last leaves its response here.
	 */
	String ProvRetValue;
	// Prints the bill when the positive button is pressed
	DialogInterface.OnClickListener dialogClickListenerprint = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				// PrintID is never null, so a positive click always starts AsyncCallPrintWS for
				// the current Global.BillId.
				if (PrintID != null) {
					AsyncCallPrintWS task = new AsyncCallPrintWS();
					task.execute();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bill);
		context=this;
		mContext = this;
		// With an empty bill ID the print button only reports "No Records to Print" until
		// AsyncCallPosSaveWS stores a new ID.
		Global.BillId="";
		getSignature = (Button) findViewById(R.id.btngetsign);
		Button searchmember = (Button) findViewById(R.id.btnsearchkot);
		Button showallkot = (Button) findViewById(R.id.btnshowallkot);
		Button btnprovpreview = (Button) findViewById(R.id.btnprovpreview);
		Button btnprovprint   = (Button) findViewById(R.id.btnprovprint);
		Button btnbill = (Button) findViewById(R.id.btnbill);
		btnprint = (Button) findViewById(R.id.btnprint);
		Button btnreprint =(Button) findViewById(R.id.btnreprint);
		txtmemberaccno = (EditText) findViewById(R.id.txtmemberaccno);
		btnprint.setEnabled(true);
		btnprint.setTextColor(Color.RED);
		imageView = (ImageView) findViewById(R.id.imageView);
		lview = (ListView) findViewById(R.id.listkot);
		setTitle("KOT/BOT Billing");
		// Drops any signature from an earlier bill so it cannot be printed on this one.
		CaptureSignature.mBitmap = null;
		getSignature.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Clears the previous signature before a new capture, so a cancelled capture
				// leaves no signature for the next print.
				CaptureSignature.mBitmap = null;
				Context context = BillActivity.this.context;
				InputMethodManager imm = (InputMethodManager) getSystemService(context.INPUT_METHOD_SERVICE);
				View view = getCurrentFocus();
				if (view != null) {  
					imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				Global.BillPrint="1";
				Intent intent = new Intent(context,CaptureSignature.class);
				// startActivityForResult returns at once, so the next line sets the preview from
				// the bitmap just cleared. The captured signature only reaches imageView when
				// createReceiptData prints it.
				startActivityForResult(intent, SIGNATURE_ACTIVITY);
				imageView.setImageBitmap(CaptureSignature.mBitmap);
			}
		});
		//Load KOT Using Asyntask
		AsyncCallLoadFullKot task = new AsyncCallLoadFullKot();
		task.execute();    	
		//Show All KOT Button
		showallkot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clears the search box; the reload below asks for all orders with "" regardless
				// of the box.
				txtmemberaccno.setText("");
				Context context = BillActivity.this.context;
				InputMethodManager imm = (InputMethodManager) getSystemService(context.INPUT_METHOD_SERVICE);
				View view = getCurrentFocus();
				if (view != null) {      
					imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				AsyncCallLoadFullKotprint task = new AsyncCallLoadFullKotprint();
				task.execute();    	
			}
		});
		searchmember.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only an exactly empty field is rejected. A field holding spaces is still sent as
				// the search value.
				if(txtmemberaccno.getText().toString().equals("")){
					try {
						showMessage("Fill Membership No / UserId to Search KOT/BOT Bill");
					} catch (Exception e) {
						e.printStackTrace();
					} 
				}else{
					AsyncCallLoadKot task = new AsyncCallLoadKot();
					task.execute();    
				}
			}
		});
		btnprovpreview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Both provisional buttons treat a null or empty Global.PrintUserId as "nothing
				// selected". The value is passed to the task's constructor, so a later change to
				// the selection does not affect a task already running.
				if (Global.PrintUserId == null || Global.PrintUserId.isEmpty()) {
					try {
						showMessage("Please select a KOT/BOT from the Available Orders list first.");
					} catch (Exception e) { e.printStackTrace(); }
				} else {
					new AsyncCallProvBill(Global.PrintUserId).execute();
				}
			}
		});

		btnprovprint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (Global.PrintUserId == null || Global.PrintUserId.isEmpty()) {
					try {
						showMessage("Please select a KOT/BOT from the Available Orders list first.");
					} catch (Exception e) { e.printStackTrace(); }
				} else {
					new AsyncCallProvBillPrint(Global.PrintUserId).execute();
				}
			}
		});

		// Generate the bill
		btnbill.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Context context = BillActivity.this.context;
				InputMethodManager imm = (InputMethodManager) getSystemService(context.INPUT_METHOD_SERVICE);
				View view = getCurrentFocus();
				if (view != null) {      
					imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}

				// Global.PrintUserId must be non-null here; "" means no order is selected.
				if(Global.PrintUserId.equals("")){
					try {
						showMessage("Select any KOT/BOT to Generate the Bill");
					} catch (Exception e) {
						e.printStackTrace();
					} 
				}else{
					AsyncCallPosSaveWS imgask = new AsyncCallPosSaveWS();
					imgask.execute();   
				}
			}
		});
		btnprint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//Print And Reload KOT
				if(Global.BillId.length()>1){
					// The button is disabled while a print runs; AsyncCallPrintWS.onPostExecute
					// enables it again and sets its text white.
					btnprint.setEnabled(false);
					btnprint.setTextColor(Color.RED);
					AsyncCallPrintWS task = new AsyncCallPrintWS();
					task.execute();      
				}else{
					try {
						btnprint.setEnabled(true);
						btnprint.setTextColor(Color.WHITE);
						showMessage("No Records to Print");
					} catch (Exception e) {
						e.printStackTrace();
					}  
				}
			}
		});
		btnreprint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Reprinting earlier bills is handled entirely by BillReprintActivity.
				Intent intent = new Intent(BillActivity.this,BillReprintActivity.class);
				startActivity(intent);
			}
		});
	}
	// back button
	@Override
	public void onBackPressed()
	{
        // Closes only this activity; a task still running will finish against the closed screen.
        finish();
	}
	/**
	 * Loads the orders for the number typed in txtmemberaccno, then builds the list rows from
	 * elements 0, 2 and 5 of the response.
	 */
	private class AsyncCallLoadKot extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			try{  
				// If the call throws, KotValue keeps whatever an earlier load stored.
				KotValue=WebServiceSave.invokeLoadKotWS(txtmemberaccno.getText().toString());
			}
			catch(Exception e){
				String message = String.valueOf(e.getCause());
				try {
					showMessage(message);
				} catch (Exception e1) {
					try {
						showMessage("No Record Found");
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}
			}
			return null;
		}
		@Override
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(BillActivity.this);
			mProgressDialog.setTitle("Loading KOT/BOT..");
			mProgressDialog.setMessage("Loading...");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.show();            
		}
		@Override
		protected void onProgressUpdate(Void... values) {
		}  
		@Override
		protected void onPostExecute(Void result) {
			try{
				// A response with one element or none counts as "no record". A null KotValue
				// throws here, and the catch only dismisses the dialog without showing a message.
				if(KotValue.length>1){
					// Row count comes from element 0. Example: element 0 "A1#A2", element 2
					// "N1#N2", element 5 "120#80" gives two rows (A1,N1,120) and (A2,N2,80). If
					// element 2 or 5 has fewer entries, the index error is caught and no new
					// adapter is set.
					String[] KotLength = KotValue[0].split("#");
					int lenth = KotLength.length;
					String[] userid = new String[lenth];
					String[] username = new String[lenth];
					String[] amount = new String[lenth];
					int j=0;
					// Fields 0, 2 and 5 are "#" lists in the same member order, one entry per row.
					String[] names = KotValue[2].split("#");
					String[] totals = KotValue[5].split("#");
					for(int i=0;i<KotLength.length;i++){
						userid[j] =KotLength[i];
						username[j] =names[i];
						amount[j] = totals[i];
						j++;}
					lviewAdapter = new BillAdapter(BillActivity.this, userid, username,amount,lenth);
					lview.setAdapter(lviewAdapter);
				}else{
					showMessage("No Record Found !");
				}
				Context context = BillActivity.this.context;
				InputMethodManager imm = (InputMethodManager) getSystemService(context.INPUT_METHOD_SERVICE);
				View view = getCurrentFocus();
				if (view != null) {      
					imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				// The dialog is dismissed on both the normal and the exception path, so a
				// malformed response never leaves it showing.
				mProgressDialog.dismiss();  
			}
			catch(Exception e){
				mProgressDialog.dismiss();  
			}
		}
	}
	// Reload all KOT/BOT orders
	private class AsyncCallLoadFullKotprint extends AsyncTask<String, Void, Void> {
		/**
		 * Created when the task object is built on the UI thread, so each reload has its own
		 * dialog.
		 */
		ProgressDialog mProgressDialog = new ProgressDialog(BillActivity.this);
		@Override
		protected Void doInBackground(String... params) {
			try{  
				// An empty search value asks the service for every pending order.
				KotValue=WebServiceSave.invokeLoadKotWS("");
			}
			catch(Exception e){
				try {
					showMessage("No Record Found");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			return null;
		}
		@Override
		protected void onPreExecute() {
			mProgressDialog.setTitle("Loading KOT/BOT..");
			mProgressDialog.setMessage("Loading...");
			mProgressDialog.show();
		}
		@Override
		protected void onProgressUpdate(Void... values) {
		}  
		@Override
		protected void onPostExecute(Void result) {
			try{
				// The list is cleared first with a zero-count adapter. If KotValue is null or
				// parsing throws, the screen shows an empty list instead of stale rows.
				lviewAdapter = new BillAdapter(null, null, null,null,0);
				lview.setAdapter(lviewAdapter);
				if(KotValue!=null){
					// Unlike the member search, the IDs, names and amounts come from elements 3, 4
					// and 5, while element 0 only supplies the row count.
					int lenth = KotValue[0].split("#").length;
					String[] userid = KotValue[3].split("#");
					String[] username = KotValue[4].split("#");
					String[] amount = KotValue[5].split("#");
					lviewAdapter = new BillAdapter(BillActivity.this, userid, username,amount,lenth);
					lview.setAdapter(lviewAdapter);
				}
				mProgressDialog.dismiss();  
			}
			catch(Exception e){
				mProgressDialog.dismiss();
				try {
					showMessage("No Record Found");
				} catch (Exception e1) {
					e1.printStackTrace();
				} 
			}
		}
	}
	// Load all KOT/BOT orders when the activity starts
	private class AsyncCallLoadFullKot extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			try{  
				// Same request as the reload task, but this version runs once from onCreate and
				// does not clear the list before rebuilding it.
				KotValue=WebServiceSave.invokeLoadKotWS("");
			}
			catch(Exception e){
				String message = String.valueOf(e.getCause());
				try {
					showMessage(message);
				} catch (Exception e1) {
					try {
						showMessage("No Record Found");
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}
			}
			return null;
		}
		@Override
		protected void onPreExecute() {
			mProgressDialog1 = new ProgressDialog(BillActivity.this);
			mProgressDialog1.setTitle("Loading KOT/BOT..");
			mProgressDialog1.setMessage("Loading...");
			mProgressDialog1.setIndeterminate(false);
			mProgressDialog1.show();            
		}
		@Override
		protected void onProgressUpdate(Void... values) {
		}  
		@Override
		protected void onPostExecute(Void result) {
			try{
				// A null response leaves the list empty and shows no message; an index or parse
				// failure shows "No Record Found".
				if(KotValue!=null){
					int lenth = KotValue[0].split("#").length;
					String[] userid = KotValue[3].split("#");
					String[] username = KotValue[4].split("#");
					String[] amount = KotValue[5].split("#");
					lviewAdapter = new BillAdapter(BillActivity.this, userid, username,amount,lenth);
					lview.setAdapter(lviewAdapter);
				}
				mProgressDialog1.dismiss();  
			}
			catch(Exception e){
				mProgressDialog1.dismiss();
				try {
					showMessage("No Record Found");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
	}
	// Save the bill for the selected KOT/BOT
	private class AsyncCallPosSaveWS extends AsyncTask<String, Void, Void> {
		/**
		 * Uses the context field, which onCreate sets before any button can be clicked.
		 */
		ProgressDialog pd = new ProgressDialog(BillActivity.this.context);
		@Override
		protected Void doInBackground(String... params) {
			try{
				// Sends the order ID currently selected; btnbill guarantees it is non-empty before
				// this task starts.
				RecSave = WebServiceSave.invokePOSSaveWS(Global.PrintUserId);
			}catch(Exception e){
				try {
					showMessage("No Records to Bill");
				} catch (Exception e1) {
					e1.printStackTrace();  
				}
			}
			return null;
		}
		@Override
		protected void onPreExecute() {
			pd.setMessage("Saving Bill Please Wait..");
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}  
		@Override
		protected void onProgressUpdate(Void... values) {
		}
		@Override
		protected void onPostExecute(Void result) {
			try{
				// Three outcomes. More than one element means success: element 0 is the message
				// and element 1 the bill ID. A single "anyType{}" element gives a generation
				// error, and any other single element is a save failure that disables printing. A
				// null RecSave throws and lands in the catch.
				if(RecSave.length>1){
					Global.BillId = RecSave[1];
					showMessage(RecSave[0]);
					CaptureSignature.mBitmap = null;
					Global.BillPrint="1";
					// Clearing the selection makes btnbill ask for a new selection rather than
					// billing the same order again.
					Global.PrintUserId="";
				}else if(RecSave.length==1){
					if(RecSave[0].equals("anyType{}")){
						showMessage("Error While generating Bill");
					}else{
						btnprint.setEnabled(false);
						btnprint.setTextColor(Color.RED);
						showMessage("Record Save Failed");
					}
				}else{
					showMessage("No Records to Bill");
				}
				// The order list is reloaded after every outcome. Only the exception path skips
				// this reload.
				AsyncCallLoadFullKotprint task = new AsyncCallLoadFullKotprint();
				task.execute();  	
				pd.dismiss();  
			}
			catch(Exception e){
				pd.dismiss();
				String message = String.valueOf(e.getCause());
				try {
					showMessage("No Records to Bill");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				// Shows the exception's cause as text next to the dialog.
				android.widget.Toast.makeText(getApplicationContext(),
						message, android.widget.Toast.LENGTH_LONG).show();
			}
		}
	}
	// Signature capture result
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK reply whose "status" extra equals "done", in any case, produces the
		// toast. The signature itself is not read from the intent; it is taken later from
		// CaptureSignature.mBitmap.
		switch (requestCode) {
		case SIGNATURE_ACTIVITY:
			if (resultCode == Activity.RESULT_OK) {
				Bundle extras = data.getExtras();
				String status = extras.getString("status");
				if (status.equalsIgnoreCase("done")) {
					Toast toast = Toast.makeText(this, "Signature capture successful!", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.TOP, 105, 50);
					toast.show();
				}
			}
			break;
		}
	}
	/**
	 * Required by ActionBar.TabListener; tab events do nothing on this screen.
	 */
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
	// Fetch the saved bill and print it
	private class AsyncCallPrintWS extends AsyncTask<String, Void, Void> {
		ProgressDialog pd = new ProgressDialog(BillActivity.this);
		@Override
		protected Void doInBackground(String... params) {
			try{
				// Fetches the receipt for the bill ID saved by AsyncCallPosSaveWS.
				RetValue= WebServiceSave.invokePrintReceiptWS(Global.BillId);
			}
			catch(Exception e){
				String message = String.valueOf(e.getCause());
				try {
					showMessage(message);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				android.widget.Toast.makeText(getApplicationContext(),
						message, android.widget.Toast.LENGTH_LONG).show();
			}

			return null;
		}
		@Override
		protected void onPreExecute() {
			pd.setMessage("Printing Please Wait..");
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}
		@Override
		protected void onProgressUpdate(Void... values) {
		} 
		@Override
		protected void onPostExecute(Void result) {
			// The dialog closes before printing, so createReceiptData runs on the UI thread with
			// no progress shown.
			pd.dismiss();
			// The print result is not checked. The button is re-enabled and the list reloaded
			// whether or not printing succeeded.
			if(RetValue!=null){
				runPrintReceiptSequence();
			}
			btnprint.setEnabled(true);
			btnprint.setTextColor(Color.WHITE);
			AsyncCallLoadFullKotprint task = new AsyncCallLoadFullKotprint();
			task.execute();  
		}
	}
	/**
	 * Shows a non-cancelable alert whose OK button only closes it. Because it declares Exception,
	 * every caller wraps it in try/catch.
	 */
	public void showMessage(String mesage) throws Exception{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(mesage)
		.setCancelable(false)
		.setPositiveButton("OK",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		AlertDialog alert = builder.create();
		alert.show();	
	}
	/**
	 * Set in onCreate; given to PrinterFactory and ShowMsg as the context.
	 */
	private Context mContext = null;
	/**
	 * Returns whatever createReceiptData returns; true means the whole receipt was sent to the
	 * printer.
	 */
	private boolean runPrintReceiptSequence() {
		if (!createReceiptData()) {
			return false;
		}
		return true;
	}
	// Provisional Print
	private class AsyncCallProvBillPrint extends AsyncTask<Void, Void, Void> {
		ProgressDialog pd = new ProgressDialog(BillActivity.this);
		private final String memberAccno;
		/**
		 * Captures the order ID at construction, so the request matches the selection at the
		 * moment of the click.
		 */
		AsyncCallProvBillPrint(String accno) { this.memberAccno = accno; }
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// A failed call is only logged; onPostExecute then decides from whatever
				// ProvRetValue holds.
				ProvRetValue = WebServiceSave.invokeProvPrintReceiptWS(memberAccno);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPreExecute() {
			pd.setMessage("Printing Provisional Bill...");
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}
		@Override
		protected void onProgressUpdate(Void... values) {}
		@Override
		protected void onPostExecute(Void result) {
			pd.dismiss();
			// A null or empty response skips printing and tells the user that no provisional
			// records exist.
			if (ProvRetValue != null && !ProvRetValue.isEmpty()) {
				runProvPrintReceiptSequence();
			} else {
				try { showMessage("No provisional bill records found for this member."); }
				catch (Exception e) { e.printStackTrace(); }
			}
		}
	}

	// Provisional Preview
	private class AsyncCallProvBill extends AsyncTask<Void, Void, Void> {
		ProgressDialog pd = new ProgressDialog(BillActivity.this);
		private final String memberAccno;
		AsyncCallProvBill(String accno) { this.memberAccno = accno; }
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Same request as the provisional print; only how the result is shown differs.
				ProvRetValue = WebServiceSave.invokeProvPrintReceiptWS(memberAccno);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPreExecute() {
			pd.setMessage("Loading Provisional Bill...");
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}
		@Override
		protected void onProgressUpdate(Void... values) {}
		@Override
		protected void onPostExecute(Void result) {
			pd.dismiss();
			// The same null-or-empty test as the print task, here returning before any parsing.
			if (ProvRetValue == null || ProvRetValue.isEmpty()) {
				try { showMessage("No provisional bill records found for this member."); }
				catch (Exception e) { e.printStackTrace(); }
				return;
			}
			try {
				DecimalFormat fmt = new DecimalFormat("0.00");
				String[] KOTValue = ProvRetValue.split("#");
				String Header = "";
				// Rejoining the pieces with "#" and splitting again gives the same elements as
				// KOTValue. Each element is one item row, and row 0 also carries the bill header.
				for (int i = 0; i < KOTValue.length; i++)
					Header = Header + KOTValue[i] + "#";
				String[] RowValue = Header.split("#");
				// Header fields from row 0 used below: 1–2 name line, 3 bill number, 4 card ID, 5
				// date, 7 pay mode, 8 bearer, 12–27 tax name/value pairs, 34 KOT list, 35 table
				// number.
				String[] ContenValue = RowValue[0].split("~");
				StringBuilder sb = new StringBuilder();
				// Matches the %-18s width, so wrapped name pieces line up under the Item column.
				int nameWidth = 18;
				sb.append("================================\n");
				sb.append("      PROVISIONAL BILL          \n");
				sb.append("================================\n");
				sb.append("Bill No : ").append(ContenValue[3]).append("\n");
				sb.append(ContenValue[1]).append(" ").append(ContenValue[2]).append("\n");
				sb.append("Card ID : ").append(ContenValue[4]).append("\n");
				sb.append("Date    : ").append(ContenValue[5]).append("\n");
				sb.append("PayMode : ").append(ContenValue[7]).append("  Bearer : ").append(ContenValue[8]).append("\n");
				if (ContenValue.length > 35 && !ContenValue[35].isEmpty())
					sb.append("Table No : ").append(ContenValue[35]).append("\n");
				sb.append("--------------------------------\n");
				// 18 + 1 + 5 + 1 + 9 gives 34-character rows, and the totals format below (24 + 1
				// + 9) ends at the same column.
				sb.append(String.format("%-18s %5s %9s\n", "Item", "Qty", "Amount"));
				sb.append("--------------------------------\n");
				double amnt = 0;
				for (int j = 0; j < RowValue.length; j++) {
					String[] cv = RowValue[j].split("~");
					// Rows need fields 9 to 11 (name, quantity, amount); shorter rows are skipped
					// rather than failing the preview.
					if (cv.length < 12) continue;
					String productName = cv[9].trim();
					String qtyStr = fmt.format(Double.parseDouble(cv[10]));
					String amtStr = fmt.format(Double.parseDouble(cv[11]));
					// The amount is added before the name is checked, so an item whose trimmed
					// name is empty still counts in the subtotal but prints no line.
					amnt += Double.parseDouble(cv[11]);
					boolean firstLine = true;
					// Names longer than 18 characters are cut into 18-character pieces. A
					// 40-character name prints 18 characters with the quantity and amount, then 18
					// more, then the last 4, each continuation on its own line.
					while (productName.length() > 0) {
						String part;
						if (productName.length() > nameWidth) {
							part = productName.substring(0, nameWidth);
							productName = productName.substring(nameWidth);
						} else { part = productName; productName = ""; }
						if (firstLine) {
							sb.append(String.format("%-18s %5s %9s\n", part, qtyStr, amtStr));
							firstLine = false;
						} else {
							sb.append(part).append("\n");
						}
					}
				}
				sb.append("--------------------------------\n");
				sb.append(String.format("%-24s %9s\n", "Sub Total", fmt.format(amnt)));
				sb.append("--------------------------------\n");
				double tax = 0;
				// Each of the eight tax slots defaults to "0". An empty or missing value adds
				// nothing and is not printed, and a non-numeric value throws into the catch below.
				String[] taxVal = {"0","0","0","0","0","0","0","0"};
				int[] nameIdx = {12,14,16,18,20,22,24,26};
				int[] valIdx  = {13,15,17,19,21,23,25,27};
				for (int t = 0; t < 8; t++) {
					if (ContenValue.length > valIdx[t] && !ContenValue[valIdx[t]].equals("")) {
						taxVal[t] = ContenValue[valIdx[t]];
						sb.append(String.format("%-24s %9s\n", ContenValue[nameIdx[t]], ContenValue[valIdx[t]]));
					}
					tax += Double.parseDouble(taxVal[t]);
				}
				// Example: items 100.00 and 50.00 with two taxes "7.50" give a subtotal of 150.00
				// and a TOTAL of 165.00.
				double total = amnt + tax;
				sb.append("================================\n");
				sb.append(String.format("%-24s %9s\n", "TOTAL", fmt.format(total)));
				sb.append("================================\n");
				if (ContenValue.length > 34)
					sb.append("Kot/Bot's :").append(ContenValue[34]).append("\n");
				// Build a monospace TextView for proper alignment
				TextView tv = new TextView(BillActivity.this);
				tv.setText(sb.toString());
				tv.setTypeface(Typeface.MONOSPACE);
				tv.setTextSize(13f);
				tv.setPadding(24, 16, 24, 16);
				tv.setTextColor(Color.BLACK);
				ScrollView scrollView = new ScrollView(BillActivity.this);
				scrollView.addView(tv);
				// The dialog only displays the text; Close dismisses it without printing.
				new AlertDialog.Builder(BillActivity.this)
						.setTitle("Provisional Bill Preview")
						.setView(scrollView)
						.setPositiveButton("Close", null)
						.setCancelable(true)
						.show();
			} catch (Exception e) {
				// Covers a header missing fields 1–8 and any number that fails to parse.
				e.printStackTrace();
				try { showMessage("Error building provisional bill preview."); }
				catch (Exception ex) { ex.printStackTrace(); }
			}
		}
	}

	/**
	 * Returns whatever createProvReceiptData returns.
	 */
	private boolean runProvPrintReceiptSequence() {
		if (!createProvReceiptData()) {
			return false;
		}
		return true;
	}

	/**
	 * Prints the provisional bill from ProvRetValue. The layout matches the final receipt, but the
	 * title differs and there is no signature section.
	 */
	private boolean createProvReceiptData() {
		String method = "";
		Bitmap logoData = BitmapFactory.decodeResource(getResources(), R.drawable.reclogo);
		StringBuilder textData = new StringBuilder();
		try {
			DecimalFormat twoDForm = new DecimalFormat("0.00");
			String[] KOTValue = ProvRetValue.split("#");
			String Header = ""; 
			for (int i = 0; i < KOTValue.length; i++) {
				if (KOTValue.length > 0) Header = Header + KOTValue[i] + "#";
			}
			String[] RowValue = Header.split("#");
			String[] ContenValue = RowValue[0].split("~");
			double q = 0, amnt = 0;
			// ShowMsg.showException receives this label; it is still "" if the failure comes
			// before this point.
			method = "printerManager";
			// The printer is chosen by Global.PrinterId, and init is called before any alignment,
			// size or print call.
			final PrinterManager mgr = PrinterFactory.getPrinter(Global.PrinterId, mContext);
			mgr.init();
			mgr.alignCenter();
			mgr.printImage(logoData);
			mgr.setTextSize(1, 2);
			mgr.printText("PROVISIONAL BILL\n");
			mgr.setTextSize(1, 2);
			mgr.printText("Bill No : " + ContenValue[3] + "\n");
			mgr.setTextSize(1, 1);
			textData.append("" + ContenValue[1] + " " + ContenValue[2] + "\n");
			textData.append(" Card ID : " + ContenValue[4] + "\n");
			textData.append("Date:" + ContenValue[5] + "\n");
			textData.append("PayMode : " + ContenValue[7] +" Bearer : "+ ContenValue[8]+"\n");
			if (ContenValue.length > 35 && !ContenValue[35].isEmpty()) {
				textData.append("Table No : " + ContenValue[35] + "\n");
			}
			textData.append("--------------------------------\n");
			textData.append("Item              Qty Amount\n");
			textData.append("--------------------------------\n");
			// Text is sent in blocks. After each printText the builder is emptied with delete and
			// reused for the next block.
			mgr.printText(textData.toString());
			textData.delete(0, textData.length());
			int nameWidth = 18, qtyWidth = 5, amtWidth = 9;
			for (int j = 0; j < RowValue.length; j++) {
				String[] ContenValue1 = RowValue[j].split("~");
				// Rows with fewer than 2 fields are skipped, but any row that is kept must reach
				// field 11. A row with 2 to 11 fields throws and ends the print in the catch.
				if (ContenValue1.length < 2) continue;
				String productName = ContenValue1[9].trim();
				String qtyStr = twoDForm.format(Double.parseDouble(ContenValue1[10]));
				String amtStr = twoDForm.format(Double.parseDouble(ContenValue1[11]));
				q += Double.parseDouble(ContenValue1[10]);
				amnt += Double.parseDouble(ContenValue1[11]);
				boolean firstLine = true;
				while (productName.length() > 0) {
					String part;
					if (productName.length() > nameWidth) { part = productName.substring(0, nameWidth); productName = productName.substring(nameWidth); }
					else { part = productName; productName = ""; }
					if (firstLine) {
						StringBuilder line = new StringBuilder();
						line.append(part);
						// Pads to exactly 18 + 5 + 9 = 32 columns, the width of the dividers.
						// Example: a 12-character name gets 6 spaces, "2.00" gets 1 space and
						// "240.00" gets 3. A quantity longer than 5 characters gets no padding and
						// pushes the line past 32.
						int spaceAfterName = nameWidth - part.length(); if(spaceAfterName < 0) spaceAfterName = 0;
						for (int s = 0; s < spaceAfterName; s++) line.append(" ");
						int qtySpace = qtyWidth - qtyStr.length(); for (int s = 0; s < qtySpace; s++) line.append(" ");
						line.append(qtyStr);
						int amtSpace = amtWidth - amtStr.length(); for (int s = 0; s < amtSpace; s++) line.append(" ");
						line.append(amtStr);
						textData.append(line.toString()).append("\n");
						firstLine = false;
					} else { textData.append(part).append("\n"); }
				}
			}
			textData.append("--------------------------------\n");
			mgr.alignLeft();
			mgr.printText(textData.toString());
			textData.delete(0, textData.length());
			mgr.alignRight();
			mgr.setTextSize(1, 2);
			// The subtotal is printed right-aligned on its own, outside the item block.
			mgr.printText("Sub Total        " + twoDForm.format(amnt) + "\n");
			mgr.setTextSize(1, 1);
			textData.append("--------------------------------\n");
			mgr.printText(textData.toString());
			textData.delete(0, textData.length());
			// Row 0 is split again for the tax pairs at fields 12–27. Each of these indexes must
			// exist, or the print stops in the catch.
			String[] ContenValue1 = RowValue[0].split("~");
			// An empty tax value counts as 0 and is not printed; a non-empty one prints as "name:
			// value".
			String tax1=(ContenValue1[13].equals(""))?"0":ContenValue1[13]; if(!ContenValue1[13].equals("")) textData.append(ContenValue1[12]+": "+ContenValue1[13]+"\n");
			String tax2=(ContenValue1[15].equals(""))?"0":ContenValue1[15]; if(!ContenValue1[15].equals("")) textData.append(ContenValue1[14]+": "+ContenValue1[15]+"\n");
			String tax3=(ContenValue1[17].equals(""))?"0":ContenValue1[17]; if(!ContenValue1[17].equals("")) textData.append(ContenValue1[16]+": "+ContenValue1[17]+"\n");
			String tax4=(ContenValue1[19].equals(""))?"0":ContenValue1[19]; if(!ContenValue1[19].equals("")) textData.append(ContenValue1[18]+": "+ContenValue1[19]+"\n");
			String tax5=(ContenValue1[21].equals(""))?"0":ContenValue1[21]; if(!ContenValue1[21].equals("")) textData.append(ContenValue1[20]+": "+ContenValue1[21]+"\n");
			String tax6=(ContenValue1[23].equals(""))?"0":ContenValue1[23]; if(!ContenValue1[23].equals("")) textData.append(ContenValue1[22]+": "+ContenValue1[23]+"\n");
			String tax7=(ContenValue1[25].equals(""))?"0":ContenValue1[25]; if(!ContenValue1[25].equals("")) textData.append(ContenValue1[24]+": "+ContenValue1[25]+"\n");
			String tax8=(ContenValue1[27].equals(""))?"0":ContenValue1[27]; if(!ContenValue1[27].equals("")) textData.append(ContenValue1[26]+": "+ContenValue1[27]+"\n");
			textData.append("--------------------------------\n");
			mgr.alignRight();
			mgr.printText(textData.toString());
			textData.delete(0, textData.length());
			double tax=Double.parseDouble(tax1)+Double.parseDouble(tax2)+Double.parseDouble(tax3)+Double.parseDouble(tax4)+Double.parseDouble(tax5)+Double.parseDouble(tax6)+Double.parseDouble(tax7)+Double.parseDouble(tax8);				
			double total=amnt+tax;
			mgr.alignRight();
			mgr.setTextSize(2, 2);
			mgr.printText("Total: "+twoDForm.format(total)+ "\n");
			mgr.setTextSize(1, 1);
			textData.append("-------------------------------\n");
			// Fields 31–33 are printed only when longer than 36, 27 and 26 characters; shorter or
			// empty values are skipped.
			if (ContenValue1.length > 31 && ContenValue1[31].length() > 36) textData.append(ContenValue1[31] + "\n");
			if (ContenValue1.length > 32 && ContenValue1[32].length() > 27) textData.append(ContenValue1[32] + "\n");
			if (ContenValue1.length > 33 && ContenValue1[33].length() > 26) textData.append(ContenValue1[33] + "\n");
			if (ContenValue1.length > 34) textData.append("Kot/Bot's :" + ContenValue1[34] + "\n");
			mgr.alignLeft();
			mgr.printText(textData.toString());
			textData.delete(0, textData.length());
			// Advances the paper three lines after the last block.
			mgr.feedLines(3);
			return true;
		} catch (Exception e) {
			// A failure is reported three ways (ShowMsg, a toast and an alert) and returns false.
			// Output already sent to the printer stays printed.
			ShowMsg.showException(e, method, mContext);
			android.widget.Toast.makeText(getApplicationContext(), "Error In Printing", android.widget.Toast.LENGTH_LONG).show();
			try { showMessage("Error In Printing"); } catch (Exception e1) { e1.printStackTrace(); }
			return false;
		}
	}

	/**
	 * Prints the final bill from RetValue with the same parsing and column rules as
	 * createProvReceiptData, titled "POS Bill". It then adds a signature area and clears the
	 * stored signature.
	 */
	private boolean createReceiptData() {
		String method = "";
		//Logo
		Bitmap logoData = BitmapFactory.decodeResource(getResources(), R.drawable.reclogo);
		StringBuilder textData = new StringBuilder();
		try {
			DecimalFormat twoDForm = new DecimalFormat("0.00");

			// RetValue is non-null here because AsyncCallPrintWS only calls this after checking
			// it.
			String[] KOTValue = RetValue.split("#");
			String Header = "";
			for (int i = 0; i < KOTValue.length; i++) {
				if (KOTValue.length > 0) {
					Header = Header + KOTValue[i] + "#";
				}
			}
			String[] RowValue = Header.split("#");
			String[] ContenValue = RowValue[0].split("~");
			double q = 0;
			double amnt = 0;

			method = "printerManager";
			final PrinterManager mgr = PrinterFactory.getPrinter(Global.PrinterId, mContext);
			mgr.init();
			mgr.alignCenter();
			mgr.printImage(logoData);

			mgr.setTextSize(1, 2);
			mgr.printText("POS Bill \n");
			mgr.setTextSize(1, 2);
			mgr.printText("Bill No : "+ ContenValue[3] + "\n");
			mgr.setTextSize(1, 1);
			textData.append( "" + ContenValue[1] + " " + ContenValue[2]+ "\n");
			textData.append(" Card ID : " + ContenValue[4] + "\n");
			textData.append("Date:" + ContenValue[5] + "\n");
			textData.append("PayMode : " + ContenValue[7] +" Bearer : "+ ContenValue[8]+"\n");
			if (ContenValue.length > 35 && !ContenValue[35].isEmpty()) {
				textData.append("Table No : " + ContenValue[35] + "\n");
			}
			textData.append("--------------------------------\n");
			textData.append("Item              Qty Amount\n");
			textData.append("--------------------------------\n");
			mgr.printText(textData.toString());
			textData.delete(0, textData.length());

			int nameWidth = 18, qtyWidth = 5, amtWidth = 9;
			for (int j = 0; j < RowValue.length; j++) {
				String[] ContenValue1 = RowValue[j].split("~");
				// As in the provisional print, a kept row must have at least 12 fields or printing
				// stops in the catch.
				if (ContenValue1.length < 2) continue;

				String productName = ContenValue1[9].trim();
				String qtyStr  = twoDForm.format(Double.parseDouble(ContenValue1[10]));
				String amtStr  = twoDForm.format(Double.parseDouble(ContenValue1[11]));

				// Quantities are totalled into q, while only the amount total reaches the
				// printout.
				q    += Double.parseDouble(ContenValue1[10]);
				amnt += Double.parseDouble(ContenValue1[11]);

				boolean firstLine = true;
				while (productName.length() > 0) {
					String part;
					if (productName.length() > nameWidth) {
						part = productName.substring(0, nameWidth);
						productName = productName.substring(nameWidth);
					} else {
						part = productName;
						productName = "";
					}
					if (firstLine) {
						// column 1: product name — left aligned, qty col, amount col appended
						StringBuilder line = new StringBuilder();
						line.append(part);
						// pad name column to nameWidth
						int spaceAfterName = nameWidth - part.length();
						if (spaceAfterName < 0) spaceAfterName = 0;
						for (int s = 0; s < spaceAfterName; s++) line.append(" ");
						// qty — right aligned in qtyWidth
						int qtySpace = qtyWidth - qtyStr.length();
						for (int s = 0; s < qtySpace; s++) line.append(" ");
						line.append(qtyStr);
						// amount — right aligned in amtWidth
						int amtSpace = amtWidth - amtStr.length();
						for (int s = 0; s < amtSpace; s++) line.append(" ");
						line.append(amtStr);
						textData.append(line.toString()).append("\n");
						firstLine = false;
					} else {
						textData.append(part).append("\n");
					}
				}
			}
			textData.append("--------------------------------\n");
			mgr.alignLeft();
			mgr.printText(textData.toString());
			textData.delete(0, textData.length());


			mgr.alignRight();
			mgr.setTextSize(1, 2);
			// Spaces after the label separate it from the right-aligned subtotal.
			mgr.printText("Sub Total        "+twoDForm.format(amnt)+"\n");
			mgr.setTextSize(1, 1);
			textData.append("--------------------------------\n");

			mgr.printText(textData.toString());
			textData.delete(0, textData.length());


			String[] ContenValue1 = RowValue[0].split("~");
			// The tax slots follow the same rule as the provisional print: empty value means 0 and
			// no line.
			String tax1=(ContenValue1[13].equals(""))?"0":ContenValue1[13];
			if(!ContenValue1[13].equals("")){
				textData.append(ContenValue1[12]+": "+ContenValue1[13]+"\n");
			}				
			String tax2=(ContenValue1[15].equals(""))?"0":ContenValue1[15];
			if(!ContenValue1[15].equals("")){
				textData.append(ContenValue1[14]+": "+ContenValue1[15]+"\n");
			}				
			String tax3=(ContenValue1[17].equals(""))?"0":ContenValue1[17];
			if(!ContenValue1[17].equals("")){
				textData.append(ContenValue1[16]+": "+ContenValue1[17]+"\n");
			}
			String tax4=(ContenValue1[19].equals(""))?"0":ContenValue1[19];
			if(!ContenValue1[19].equals("")){
				textData.append(ContenValue1[18]+": "+ContenValue1[19]+"\n");
			}
			String tax5=(ContenValue1[21].equals(""))?"0":ContenValue1[21];
			if(!ContenValue1[21].equals("")){
				textData.append(ContenValue1[20]+": "+ContenValue1[21]+"\n");
			}
			String tax6=(ContenValue1[23].equals(""))?"0":ContenValue1[23];
			if(!ContenValue1[23].equals("")){
				textData.append(ContenValue1[22]+": "+ContenValue1[23]+"\n");
			}
			String tax7=(ContenValue1[25].equals(""))?"0":ContenValue1[25];
			if(!ContenValue1[25].equals("")){
				textData.append(ContenValue1[24]+": "+ContenValue1[25]+"\n");
			}
			String tax8=(ContenValue1[27].equals(""))?"0":ContenValue1[27];
			if(!ContenValue1[27].equals("")){
				textData.append(ContenValue1[26]+": "+ContenValue1[27]+"\n");
			}

			textData.append("--------------------------------\n");

			mgr.alignRight();
			mgr.printText(textData.toString());
			textData.delete(0, textData.length());

			// Tax values are parsed only after they have been printed, so a non-numeric value
			// prints its line and then stops the receipt before the total.
			double tax=Double.parseDouble(tax1)+Double.parseDouble(tax2)+Double.parseDouble(tax3)
					+Double.parseDouble(tax4)+Double.parseDouble(tax5)+Double.parseDouble(tax6)+
					Double.parseDouble(tax7)+Double.parseDouble(tax8);				
			double total=amnt+tax;

			mgr.alignRight();
			mgr.setTextSize(2, 2);
			mgr.printText("Total: "+twoDForm.format(total)+ "\n");
			mgr.setTextSize(1, 1);
			textData.append("-------------------------------\n");

			if(ContenValue1.length > 31 && ContenValue1[31].length() > 36){
				textData.append(ContenValue1[31] + "\n");
			}
			if(ContenValue1.length > 32 && ContenValue1[32].length() > 27){
				textData.append(ContenValue1[32] + "\n");
			}
			if(ContenValue1.length > 33 && ContenValue1[33].length() > 26){
				textData.append(ContenValue1[33] + "\n");
			}

			if (ContenValue1.length > 34) {
				textData.append("Kot/Bot's :" + ContenValue1[34] + "\n");
			}

			mgr.alignLeft();
			mgr.printText(textData.toString());
			textData.delete(0, textData.length());

			// Signature image is printed PER BILL. 
			// We check if CaptureSignature.mBitmap is not null.
			if (CaptureSignature.mBitmap == null) {
				mgr.feedLines(3);
			} else {
				Bitmap bitmap = CaptureSignature.mBitmap;
				// Scaled to a fixed 250×150 whatever the captured shape, then boosted with
				// contrast factor 4 so it prints as near black and white.
				Bitmap bitmap2 = Bitmap.createScaledBitmap(bitmap, 250, 150,false);
				Bitmap processedImage = adjustedContrast(bitmap2, 100);
				// The processed signature also appears in this screen's preview.
				imageView.setImageBitmap(processedImage);
				// The signature is printed right-aligned, above the "Member Sign" label.
				mgr.alignRight();
				mgr.printImage(processedImage);
			}

			mgr.alignCenter();
			mgr.setTextSize(1, 2);
			// The label prints whether or not a signature exists. Without one, the three fed lines
			// above leave blank space to sign by hand.
			mgr.printText("                Member Sign\n");
			mgr.printText("\n\n\n");
			mgr.feedLines(1);

			// IMPORTANT: Clear the static signature bitmap after printing a bill.
			CaptureSignature.mBitmap = null;

		} catch (Exception e) {
			ShowMsg.showException(e, method, mContext);
			android.widget.Toast.makeText(getApplicationContext(),
					"Error In Printing", android.widget.Toast.LENGTH_LONG).show();
			try {
				showMessage("Error In Printing");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			return false;
		}
		// Reached only when every block, including the signature section, was sent without an
		// exception.
		return true;
	}

	/**
	 * Returns a new bitmap of the same size and config. Each colour channel is stretched around
	 * mid-grey by ((100 + value) / 100)², and alpha is kept as is.
	 */
	private Bitmap adjustedContrast(Bitmap src, double value){
		int width = src.getWidth();
		int height = src.getHeight();
		Bitmap bmOut = Bitmap.createBitmap(width, height, src.getConfig());
		Canvas c = new Canvas();
		c.setBitmap(bmOut);
		// Copies the source first, though the loop below then overwrites every pixel.
		c.drawBitmap(src, 0, 0, new Paint(Color.BLACK));
		// With value 100 this is (200 / 100)² = 4.
		double contrast = Math.pow((100 + value) / 100, 2);  
		for(int x = 0; x < width; x++) {  
			for(int y = 0; y < height; y++) {  

				// get pixel color  
				int pixel = src.getPixel(x, y);  
				int A = Color.alpha(pixel);  
				// apply filter contrast for every channel R, G, B  
				int R = Color.red(pixel);  
				// Example with factor 4: channel 128 gives ((0.502 − 0.5) × 4 + 0.5) × 255 ≈
				// 129.5, truncated to 129. Channel 200 gives about 417, clamped to 255, and
				// channel 50 goes negative and is clamped to 0, so most pixels end up at 0 or 255.
				R = (int)(((((R / 255.0) - 0.5) * contrast) + 0.5) * 255.0);  
				if(R < 0) { R = 0; }  
				else if(R > 255) { R = 255; }  

				int G = Color.green(pixel);  
				G = (int)(((((G / 255.0) - 0.5) * contrast) + 0.5) * 255.0);  
				if(G < 0) { G = 0; }  
				else if(G > 255) { G = 255; }  

				int B = Color.blue(pixel);  
				B = (int)(((((B / 255.0) - 0.5) * contrast) + 0.5) * 255.0);  
				if(B < 0) { B = 0; }  
				else if(B > 255) { B = 255; }  

				// set new pixel color to output image  
				bmOut.setPixel(x, y, Color.argb(A, R, G, B));  
			}  
		}
		// Pixels are read and written one at a time; for the 250×150 signature that is 37,500
		// getPixel/setPixel pairs.
		return bmOut;
	}
}
