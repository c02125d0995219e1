/*
 * Shows a member's KOT/BOT entries in a list and, on a tap, offers to reprint the chosen entry or
 * preview it on screen. onCreate starts AsyncCallLoadKot, which fills the list from the web
 * service for Global.Memerno. An item click stores the entry's second '~' field in PrintID, and
 * AsyncCallPrintWS and AsyncCallViewKotWS both send it to the same receipt web service. The print
 * path keeps the reply in the shared PrintValue field and hands it to createReceiptData, which
 * drives the printer from PrinterFactory. The view path renders the same reply as monospace text
 * in a dialog through showKotPreview, and either path shows a reply whose first '#' segment is 18
 * characters or shorter as a plain message.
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
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.text.DecimalFormat;

public class KotReprintActivity extends Activity implements
		ActionBar.TabListener {

	Context context;

	String[] values = { "Android List View   200.00",
			"Adapter implementation   2050.00"};
	/**
	 * Rows from the load call, each shown as one list item; each row must carry the KOT id as its
	 * second '~' field for the click handler.
	 */
	String[] RetValue;
	/**
	 * Set by a list click before the print or view task starts; both tasks read it on their
	 * background thread.
	 */
	String PrintID;
	String Message = "";

	/**
	 * Written by the print task's doInBackground and read afterwards by onPostExecute and
	 * createReceiptData, so printing depends on that order.
	 */
	String PrintValue;

	ListView listView;

	/**
	 * Created in the load task's onPreExecute and dismissed in its onPostExecute.
	 */
	ProgressDialog mProgressDialog;
	
	ProgressDialog mProgressDialog1;

	/**
	 * Used as the printer's context and for the exception dialog in createReceiptData.
	 */
	private Context mContext = null;
	public static ImageView imageView;
	public static final int SIGNATURE_ACTIVITY = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kot_reprint);
		context = this;
		mContext = this;

		listView = (ListView) findViewById(R.id.listbillreprint);

		setTitle("KOT/BOT RePrint");

		AsyncCallLoadKot task = new AsyncCallLoadKot();
		task.execute();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The row needs at least one '~'; for example 'A~42~B' yields PrintID '42'.
				String ivalue = (String) listView.getItemAtPosition(position);

				String[] ivalue2 = ivalue.split("~");

				PrintID = ivalue2[1];

				// Print and View fetch the same data for PrintID; Cancel closes the dialog and
				// starts nothing.
				new AlertDialog.Builder(KotReprintActivity.this)
						.setTitle("KOT Options")
						.setMessage("Select an action for KOT: " + PrintID)
						.setPositiveButton("Print", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								AsyncCallPrintWS task = new AsyncCallPrintWS();
								task.execute();
							}
						})
						.setNeutralButton("View", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								AsyncCallViewKotWS viewTask = new AsyncCallViewKotWS();
								viewTask.execute();
							}
						})
						.setNegativeButton("Cancel", null)
						.show();
			}

		});

	}
	
	/**
	 * Fetches the list rows for Global.Memerno in the background and binds them on the UI thread;
	 * an exception in the call is swallowed, leaving RetValue unchanged.
	 */
	private class AsyncCallLoadKot extends AsyncTask<String, Void, Void> {

		protected Void doInBackground(String... params) {

			try {

				RetValue = WebServiceSave
						.invokeLoadKotDeleteWS(Global.Memerno);

			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {

		}

		@Override
		protected void onPostExecute(Void result) {
			try {

				// A null reply leaves the list without an adapter; the progress dialog is still
				// dismissed on both the normal and the exception path.
				if (RetValue != null) {

					ArrayAdapter<String> adapter = new ArrayAdapter<>(
							KotReprintActivity.this, R.layout.simple_list,
							android.R.id.text1, RetValue);

					listView.setAdapter(adapter);

				}

				mProgressDialog.dismiss();

			} catch (Exception e) {

				mProgressDialog.dismiss();

			}

		}

		@Override
		protected void onPreExecute() {
			// onPreExecute runs on the UI thread before doInBackground, so the dialog exists by
			// the time onPostExecute dismisses it.
			mProgressDialog = new ProgressDialog(KotReprintActivity.this);
			mProgressDialog.setTitle("Loading KOT List..");
			mProgressDialog.setMessage("Loading...");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.show();

		}

	}

	/**
	 * Tab callbacks required by ActionBar.TabListener; none of them does anything.
	 */
	public void onTabSelected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {

	}

	public void onTabUnselected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {

	}

	public void onTabReselected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {

	}

	/**
	 * Shows a non-cancelable dialog whose OK button only closes it; callers wrap it in try because
	 * it declares Exception.
	 */
	public void showMessage(String mesage) throws Exception {
		final AlertDialog.Builder msg = new AlertDialog.Builder(this);
		AlertDialog alert = null;

		msg.setMessage(mesage)
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

					}
				});
		alert = msg.create();
		alert.show();
	}

	private class AsyncCallPrintWS extends AsyncTask<String, Void, Void> {

		/**
		 * Built when the task object is created, which happens on the UI thread inside the Print
		 * button handler.
		 */
		ProgressDialog pd= new ProgressDialog(KotReprintActivity.this);

		protected Void doInBackground(String... params) {

			try {
				PrintValue = WebServiceSave
						.invokeSinglePrintKotReceiptWS(PrintID);

			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPostExecute(Void result) {

			// Dismissed first so the progress dialog closes whatever the outcome below.
			pd.dismiss();

			// A failed call returns null, and there is nothing to print
			if (PrintValue == null) {
				try {
					showMessage("Error In Printing");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}
			// Rows are separated by '#'; a first segment of, say, 12 characters is shown as a
			// message, while one of 19 or more is treated as KOT data and printed.
			String[] Value=PrintValue.split("#");

			// A short first segment is a status message instead of KOT data
			if(Value[0].length()>18){
				// createReceiptData reports its own failure through ShowMsg, so the boolean result
				// is not checked here.
				runPrintReceiptSequence();

			}
			else
			{
				try {
					showMessage(Value[0]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

		@Override
		protected void onPreExecute() {
			pd.setMessage("Printing Please Wait..");
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}

	}

	/**
	 * Returns whatever createReceiptData returns: true once every slip is sent, false after an
	 * exception.
	 */
	private boolean runPrintReceiptSequence() {

		if (!createReceiptData()) {
			return false;
		}

		return true;
	}

	/**
	 * Same service call as the print task, but the reply goes into its own field so PrintValue is
	 * left untouched.
	 */
	private class AsyncCallViewKotWS extends AsyncTask<Void, Void, Void> {

		ProgressDialog pd = new ProgressDialog(KotReprintActivity.this);
		String viewPrintValue;

		@Override
		protected Void doInBackground(Void... params) {
			try {
				viewPrintValue = WebServiceSave
						.invokeSinglePrintKotReceiptWS(PrintID);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			pd.dismiss();
			// A null reply covers both a failed call and an exception, since doInBackground only
			// logs the exception.
			if (viewPrintValue == null || viewPrintValue.isEmpty()) {
				try {
					showMessage("No KOT data found.");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}
			String[] check = viewPrintValue.split("#");
			// Same 18-character rule as the print path: a short first segment is a status message,
			// not KOT data.
			if (check[0].length() <= 18) {
				try {
					showMessage(check[0]);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}
			showKotPreview(viewPrintValue);
		}

		@Override
		protected void onPreExecute() {
			pd.setMessage("Loading KOT...");
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}
	}

	// Data layout: KOTs separated by "$", rows by "#", fields by "~"
	private void showKotPreview(String rawData) {
		try {
			String Splitter = "~";
			DecimalFormat twoDForm = new DecimalFormat("0.00");
			// Each '$' piece is one KOT and becomes one block of text, so two KOTs give two
			// DUPLICATE blocks separated by a blank line.
			String[] KOTValue = rawData.split("\\$");
			StringBuilder sb = new StringBuilder();

			for (int i = 0; i < KOTValue.length; i++) {
				String[] RowValue = KOTValue[i].split("#");
				// A KOT whose first row has fewer than two '~' fields is skipped rather than drawn
				// as an empty block.
				if (RowValue.length == 0) continue;
				String[] ContenValue = RowValue[0].split(Splitter);
				if (ContenValue.length < 2) continue;

				String kotNo = "";
				// kotNo ends up as field 14 of the last row where that field is present and
				// non-empty.
				for (int k = 0; k < RowValue.length; k++) {
					String[] cv = RowValue[k].split(Splitter);
					if (cv.length > 14 && !cv[14].isEmpty()) kotNo = cv[14];
				}

				if (i > 0) sb.append("\n");
				sb.append("================================\n");
				sb.append("          DUPLICATE KOT         \n");
				sb.append("================================\n");
				sb.append("KOT     : ").append(kotNo).append("\n");
				// Each header field is printed only when the row is long enough, so short header
				// rows don't throw.
				if (ContenValue.length > 1)
					sb.append(ContenValue[1]).append(" ").append(ContenValue.length > 2 ? ContenValue[2] : "").append("\n");
				if (ContenValue.length > 4)
					sb.append("Card ID : ").append(ContenValue[4]).append("\n");
				if (ContenValue.length > 5)
					sb.append("Date    : ").append(ContenValue[5]).append("\n");
				if (ContenValue.length > 7)
					sb.append("PayMode : ").append(ContenValue[7]).append("  Bearer : ").append(ContenValue.length > 8 ? ContenValue[8] : "").append("\n");
				if (ContenValue.length > 15 && !ContenValue[15].isEmpty())
					sb.append("Table No: ").append(ContenValue[15]).append("\n");
				sb.append("--------------------------------\n");
				// A 25-character name column, a space and a 6-character quantity column make the
				// 32-character width used by the separators.
				sb.append(String.format("%-25s %6s\n", "Item", "Qty"));
				sb.append("--------------------------------\n");

				double totalQty = 0;
				for (int k = 0; k < RowValue.length; k++) {
					String[] cv = RowValue[k].split(Splitter);
					// Rows with fewer than 14 fields have no item name and quantity and add
					// nothing to the total.
					if (cv.length < 14) continue;
					String productName = cv[12].trim();
					double qty = 0;
					// An unparsable quantity counts as 0 here, so the preview still opens.
					try { qty = Double.parseDouble(cv[13]); } catch (Exception ignored) {}
					totalQty += qty;
					String qtyStr = twoDForm.format(qty);
					int nameWidth = 25;
					boolean firstLine = true;
					// Wrap long item names; quantity only on the first line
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
							sb.append(String.format("%-25s %6s\n", part, qtyStr));
							firstLine = false;
						} else {
							sb.append(part).append("\n");
						}
					}
				}

				sb.append("--------------------------------\n");
				sb.append(String.format("%-25s %6s\n", "Total", twoDForm.format(totalQty)));
				sb.append("================================\n");
			}

			TextView tv = new TextView(this);
			tv.setText(sb.toString());
			// A monospace font keeps the padded item and quantity columns aligned.
			tv.setTypeface(Typeface.MONOSPACE);
			tv.setTextSize(13);
			tv.setPadding(24, 16, 24, 16);
			tv.setTextColor(Color.BLACK);

			ScrollView scrollView = new ScrollView(this);
			scrollView.addView(tv);

			new AlertDialog.Builder(this)
					.setTitle("KOT Preview")
					.setView(scrollView)
					.setPositiveButton("Close", null)
					.setCancelable(true)
					.show();

		} catch (Exception e) {
			// Any failure while building the text ends in a generic message instead of a partial
			// preview.
			e.printStackTrace();
			try {
				showMessage("Error building KOT preview.");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Prints one DUPLICATE KOT slip per '$'-separated KOT in PrintValue on the printer chosen by
	 * Global.PrinterId; any exception is reported through ShowMsg and returns false.
	 */
	private boolean createReceiptData() {
		String method = "";

		// Decoded once and printed at the top of every slip.
		Bitmap logoData = BitmapFactory.decodeResource(
				this.getResources(), R.drawable.reclogo);
		StringBuilder textData = new StringBuilder();

		try {
			DecimalFormat twoDForm = new DecimalFormat("0.00");
			String Splitter = "~";
			String[] KOTValue = PrintValue.split("\\$");

			String Header = "";
			for (int i = 0; i < KOTValue.length; i++) {
				Header = Header + KOTValue[i] + "#";
			}
			String[] HeaderValue = Header.split("#");
			String[] ContenValue = HeaderValue[0].split(Splitter);

			String Kot = "";
			String Kot1 = "";
			for (int i = 0; i < KOTValue.length; i++) {

				String[] RowValue = KOTValue[i].split("#");
				for (int k = 0; k < RowValue.length; k++) {

					if (RowValue[k] != "") {

						ContenValue = RowValue[k].split("~");
						if (ContenValue.length > 14) {
							Kot1 = ContenValue[14];
						}
					}
				}
				Kot = Kot + Kot1 + ",";
			}
			ContenValue = Header.split("#")[0].split(Splitter);

			// One PrinterManager serves all slips; each slip begins with init() below.
			PrinterManager mgr = PrinterFactory.getPrinter(Global.PrinterId, mContext);

			for (int i = 0; i < KOTValue.length; i++) {
				String[] RowValue = KOTValue[i].split("#");

				ContenValue = RowValue[0].split(Splitter);
				// ContenValue ends up holding the fields of the KOT's last row, and the header
				// lines below are printed from it. Kot takes field 14 of the last row that has
				// one.
				for (int y = 0; y < RowValue.length; y++) {

					ContenValue = RowValue[y].split("~");
					if (ContenValue.length > 14) {
						Kot = ContenValue[14];
					}
				}

				// Sum of this KOT's item quantities, printed as its total.
				double q = 0;

				mgr.init();
				mgr.alignCenter();
				mgr.printImage(logoData);
				mgr.feedLines(1);
				mgr.setTextSize(2, 1);
				// The header lines use the fields of the KOT's last row, not its first.
				mgr.printText(ContenValue[0] + "\n");
				mgr.setTextSize(2, 1);
				mgr.printText("KOT: " + Kot + "\n");
				mgr.setTextSize(1, 1);

				// These lines need at least 9 fields in that row; a shorter row throws, and the
				// catch stops all further printing.
				textData.append(ContenValue[1] + " " + ContenValue[2] + "\n");
				textData.append(ContenValue[6] + " Card ID : " + ContenValue[4] + "\n");
				textData.append("Date:" + ContenValue[5] + "\n");
				textData.append("PayMode : " + ContenValue[7] + " Bearer : " + ContenValue[8] + "\n");
				// Field 15 is optional; without it the label is printed with an empty value.
				if (ContenValue.length > 15) {
					textData.append("Table No : " + ContenValue[15] + "\n");
				} else {
					textData.append("Table No : " + "" + "\n");
				}
				mgr.setTextSize(2, 2);
				mgr.printText("DUPLICATE KOT\n");
				mgr.setTextSize(1, 1);
				textData.append("------------------------------\n");
				textData.append("Item                       Qty\n");
				textData.append("------------------------------\n");
				// The header block is sent, then the buffer is cleared so the item lines start
				// fresh.
				mgr.printText(textData.toString());
				textData.delete(0, textData.length());

				for (int k = 0; k < RowValue.length; k++) {
					ContenValue = RowValue[k].split("~");

					// Item rows need fields 12 (name) and 13 (quantity), as in the preview
					if (ContenValue.length >= 14) {
						String productName = ContenValue[12].trim();
						// Unlike the preview, a quantity that fails to parse throws here and ends
						// printing through the catch.
						String qtyStr = twoDForm.format(Double.parseDouble(ContenValue[13]));
						q += Double.parseDouble(ContenValue[13]);
						int nameWidth = 25;
						// Wrap long item names; quantity right-aligned on the first line of a 32-column row
						while (productName.length() > 0) {
							String linePart;
							if (productName.length() > nameWidth) {
								linePart = productName.substring(0, nameWidth);
								productName = productName.substring(nameWidth);
							} else {
								linePart = productName;
								productName = "";
							}
							if (!qtyStr.isEmpty()) {
								// Example: a 12-character name with quantity '2.00' gets 16
								// spaces, filling 32 columns; at least one space is always kept.
								int spaces = 32 - linePart.length() - qtyStr.length();
								if (spaces < 1) spaces = 1;
								textData.append(linePart);
								for (int s = 0; s < spaces; s++) textData.append(" ");
								textData.append(qtyStr).append("\n");
								// Clearing qtyStr makes the remaining wrapped lines print the name
								// alone.
								qtyStr = "";
							} else {
								textData.append(linePart).append("\n");
							}
						}
					}
				}

				textData.append("-------------------------------\n");
				mgr.printText(textData.toString());
				textData.delete(0, textData.length());

				mgr.setTextSize(2, 2);
				// The total uses Double's default text, so a sum of 3 prints as '3.0', not '3.00'.
				mgr.printText("Total    " + q + "\n");
				mgr.setTextSize(1, 1);
				textData.append("--------------------------------\n");

				textData.append("\n\n");
				mgr.printText(textData.toString());
				textData.delete(0, textData.length());
				mgr.feedLines(3);
			}
			return true;
		} catch (Exception e) {
			ShowMsg.showException(e, method, mContext);
			return false;
		}
	}


}
