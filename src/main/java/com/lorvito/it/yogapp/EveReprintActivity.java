/*
 * Lists the bills returned by the bill-loading web service and reprints one on request. Tapping a
 * row stores the row's second "~"-separated field in Global.BillId and asks for confirmation. Yes
 * runs AsyncCallPrintWS, which fetches the receipt text for that id, prints it through the
 * PrinterManager from PrinterFactory, and then reloads the list. The background tasks pass their
 * results to their UI callbacks through the fields GetValue and RetValue.
 */
package com.lorvito.it.yogapp;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.text.DecimalFormat;

public class EveReprintActivity extends Activity implements ActionBar.TabListener {
Context context;
	ListView listView;
	ProgressDialog mProgressDialog,mProgressDialog1;
	public static final int SIGNATURE_ACTIVITY = 1;
	String[] GetValue;
	String RetValue;
	String PrintBill;
	String[] values = new String[] { "Android List View   200.00",
			"Adapter implementation   2050.00"};
	String Message = "";
	private Context mContext = null;

	/**
	 * Only the Yes button starts a print, and it prints whatever bill id the last row tap stored
	 * in Global.BillId.
	 */
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which){
			case DialogInterface.BUTTON_POSITIVE:
				AsyncCallPrintWS task=new AsyncCallPrintWS();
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
		setContentView(R.layout.activity_eve_reprint);
			context=this;
			mContext=this;
			listView=(ListView)findViewById(R.id.listevebillreprint);
			setTitle("Today's Bill RePrint");
			CaptureSignature.mBitmap=null;
            
            // The bill list loads in the background, so rows exist to be tapped only after
            // onPostExecute has set the adapter.
            AsyncCallLoadBill task = new AsyncCallLoadBill();
			task.execute();
			listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
				 @Override
	                public void onItemClick(AdapterView<?> parent, final View view,
	                    int position, long id) {
					// The dialog does not block, so the bill id below is already stored before the
					// user can press Yes.
					new AlertDialog.Builder(EveReprintActivity.this).setMessage("Are You sure, You want to Print this Bill?").setPositiveButton("Yes", dialogClickListener)
				    .setNegativeButton("No", dialogClickListener).show();
					 final String itemValue = (String) listView.getItemAtPosition(position);
				 // Each row must contain at least one '~', and its second field is the bill id:
				 // for a row "A~17~B", Global.BillId becomes "17".
				 String SplitItem[]=itemValue.split("~");
				Global.BillId= SplitItem[1];
				
				Toast.makeText(getApplicationContext(),
		        "Position :" + position + "  ListItem : " + itemValue , Toast.LENGTH_LONG)
		        .show();
				}
			});
		}
	 /**
	  * Fetches the bill rows on a worker thread and binds them to the list. It runs on create and
	  * again after every print attempt.
	  */
	 private class AsyncCallLoadBill extends AsyncTask<String, Void, Void> {
		  
		@Override
		protected void onPreExecute() {
			
			mProgressDialog = new ProgressDialog(EveReprintActivity.this);
	        // Set progressdialog title
	        mProgressDialog.setTitle("Loading Bill..");
	        // Set progressdialog message
	        mProgressDialog.setMessage("Loading...");
	        mProgressDialog.setIndeterminate(false);
	        // Show progressdialog
	        mProgressDialog.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				// A failed call leaves GetValue as it was, so the list keeps what it showed
				// before.
				GetValue = WebServiceSave.invokeLoadEveBillWS();
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			 try{
				 // When no rows are returned the adapter is not replaced. The progress dialog is
				 // dismissed on both paths, including after an exception.
				 if(GetValue!=null)
					 
				 {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(EveReprintActivity.this, R.layout.simple_list, android.R.id.text1, GetValue);
			listView.setAdapter(adapter);
				 }
			mProgressDialog.dismiss();
			 }
			 catch(Exception e)
			 {
				 
				 mProgressDialog.dismiss();
			 }
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		
		}
	}
	@Override
	public void onBackPressed()
	{
		// Back only closes this screen, returning to whichever activity started it.
		this.finish();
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

	/**
	 * Shows a one-button alert whose button only closes it. Callers on worker threads post it
	 * through runOnUiThread.
	 */
	public void showMessage(String mesage) throws Exception {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(mesage).setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Fetches the receipt for Global.BillId on a worker thread and prints it on the UI thread. It
	 * then starts AsyncCallLoadBill to refresh the list whether or not the print worked.
	 */
	private class AsyncCallPrintWS extends AsyncTask<String, Void, Void> {
		 ProgressDialog pd = new ProgressDialog(EveReprintActivity.this);
		@Override
		protected void onPreExecute() {
			pd.setMessage("Printing Please Wait..");
	        pd.setCanceledOnTouchOutside(false);
	     	pd.show();
		}
		@Override
		protected Void doInBackground(String... params) {
			try {

				// On failure RetValue is not assigned here, and the cause is reported through both
				// an alert and a toast.
				RetValue = WebServiceSave.invokePrintEventReceiptWS(Global.BillId);
				
			} catch (Exception e) {
				final String Message = String.valueOf(e.getCause());
				// Dialogs and toasts have to be shown on the UI thread
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							showMessage(Message);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						Toast.makeText(getApplicationContext(),Message, Toast.LENGTH_LONG).show();
					}
				});
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			pd.dismiss();
			// Printing runs only when the service returned text, and the result of
			// runPrintReceiptSequence is not checked.
			if(RetValue!=null)
			{
				runPrintReceiptSequence();
			}
			AsyncCallLoadBill task = new AsyncCallLoadBill();
			task.execute();
		}
		@Override
		protected void onProgressUpdate(Void... values) {
		
		}
	}
	
	private boolean runPrintReceiptSequence() {
       
		if (!createReceiptData()) {
            return false;
        }
		return true;
      
	}

	
	/**
	 * Prints the receipt held in RetValue. The '~'-separated fields are used by position: 0
	 * heading, 1 line items, 2 card id, 3 date, 4 total, 5 bill number, 6 and 7 member, 8 bearer.
	 * With fewer than nine fields it throws into the catch below. It returns true once the paper
	 * is cut and false on any exception.
	 */
	private boolean createReceiptData() {
		try{
		Bitmap logoData = BitmapFactory.decodeResource(getResources(), R.drawable.reclogo);
        StringBuilder textData = new StringBuilder();
      
        double TotalVal=0;
       
			DecimalFormat twoDForm = new DecimalFormat("0.00");
	         String KOTValue[]=RetValue.split("~");
	         PrinterManager Mgr = PrinterFactory.getPrinter(Global.PrinterId, mContext);
	         Mgr.alignCenter();
	         Mgr.printImage(logoData);
	         Mgr.feedLines(1);
             Mgr.setTextSize(2, 1);
             Mgr.printText(KOTValue[0]+"\n");
             Mgr.setTextSize(1, 1);
             Mgr.printText("Bill No : " + KOTValue[5] + " Date : "+KOTValue[3]+"\n");
             Mgr.setTextSize(1, 1);
             Mgr.printText("CardId : " + KOTValue[2] + " Bearer : "+KOTValue[8]+"\n");
             Mgr.setTextSize(1, 2);
             Mgr.printText("Member : " + KOTValue[6] + " " + KOTValue[7]+"\n");
	         //Line items
	         textData.append("-----------------------------------------\n");
	         textData.append(KOTValue[1]+"\n");
	         textData.append("-----------------------------------------\n");
	         Mgr.printText(textData.toString());
	         textData.delete(0, textData.length());
	         Mgr.setTextSize(2, 2);
	         TotalVal=Double.parseDouble(KOTValue[4]);
	         // The total always shows two decimals, so a field of "250" prints as "Total
	         // 250.00".
	         Mgr.printText("Total    "+twoDForm.format(TotalVal)+"\n");
	         Mgr.setTextSize(1, 1);
	         textData.append("-----------------------------------------\n");
	         Mgr.printText(textData.toString());
	         textData.delete(0, textData.length());
	         Mgr.cut();
	         return true;
		} catch (Exception e) {
			// Any error, such as a missing field or an unparsable total, is reported by ShowMsg, a
			// toast and an alert, and the method returns false.
			ShowMsg.showException(e, "", mContext);
			Toast.makeText(getApplicationContext(), "Error In Printing", Toast.LENGTH_LONG).show();
			try {
				showMessage("Error In Printing");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			return false;
		}

	}
}
