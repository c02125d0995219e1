/*
 * Runs a point-of-sale order screen: the user picks a POS from a spinner, picks products from an
 * autocomplete box, and builds an order table whose rows hold visible and hidden cells that later
 * feed a save call and a KOT print. Web calls run in AsyncTask subclasses that write shared fields
 * such as Retpos, Retval, POSID, RecSave, PrintID and PrintValue in doInBackground and read them
 * back in onPostExecute. Running totals (TaxAmnt, TotalAmnt, TotalQty) and the prepaid balance
 * string PrepaidAmount change as rows are added, resized or removed, and the footer table is
 * rebuilt from them each time. Saving clears the table on success and offers to print; printing
 * fetches the KOT text and lays it out through the printer manager. Values such as the POS name,
 * pay mode and prepaid amount come from static fields on Global.
 */
package com.lorvito.it.yogapp;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements ActionBar.TabListener with empty callbacks; the screen's work is done by the
 * listeners set up in onCreate and by the inner AsyncTask classes.
 */
public class MainActivityPOS extends AppCompatActivity implements ActionBar.TabListener 
{
	private static final String cHomeStack = "home";
	/**
	 * Static, set in onCreate, and used by onKeyDown to pop the fragment back stack.
	 */
	private static FragmentManager fragMgr;
	Context context;
	private Context mContext = null;
	public Button btnaddpos, btnSave,btnback,btndelete,btnrefresh,btnminus,btnplus;
	public TextView txtqty;
	Spinner spinner;
	static String[] letters = new String[] {};
	/**
	 * Filled by the save task: POSDetail holds one name~qty~rate~tax~line-total# entry per row,
	 * and POSTotal holds the rounded net amount.
	 */
	private static String POSHeader = "",POSDetail = "",POSTotal = "";
	/**
	 * Reply of both the product-rate call and the product-list call; both tasks write this same
	 * field and read it back in their own onPostExecute.
	 */
	String[] Retval;
	/**
	 * Retpos holds the POS names for the spinner; RecSave holds the save reply, with the message
	 * first and the print id second.
	 */
	String[] Retpos,RecSave;
	/**
	 * One dialog is reused by every showMessage call, so a later message replaces the text of one
	 * that is still showing.
	 */
	private  AlertDialog mDialog;
	ProgressBar progressBar1,progressBar2,progressBar3,progressBarpos;
	AutoCompleteTextView txtproductcode;
	ProgressDialog mProgressDialog;
	TableLayout tl,tfooter,theader;
	ScrollView scrollView;
	private Fragment nm;
	/**
	 * POSID comes from the POS-id call and is overwritten by element 7 of each product-rate reply;
	 * message carries the save result from the background step to onPostExecute.
	 */
	String POSID="",message = "";
	/**
	 * Running totals of the order rows, shown in the footer; they are reset to zero each time the
	 * whole table is cleared.
	 */
	Double TaxAmnt=0.0,TotalAmnt=0.0,TotalQty=0.0;
	/**
	 * Remaining prepaid balance as text. It is reset from Global.PrePaid when the table is
	 * cleared, lowered or raised when rows are added or resized in pay mode 2, and raised when a
	 * row is deleted.
	 */
	String PrepaidAmount="0";
	private TextView tvStatus;
	String[] productname;
	/**
	 * PrintID is the id returned by the last save; PrintValue is the raw KOT text fetched for it,
	 * which is split on $, # and ~ when printed.
	 */
	String PrintID="",PrintValue;
	/**
	 * Row counter used for view ids (100+count for rows, 200+count for cells) and for row tags; it
	 * returns to 0 whenever the table empties.
	 */
	int count=0;
	DialogInterface.OnClickListener dialogClickListener;
	DialogInterface.OnClickListener dialogClickListenerprint;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_pos);
		 context = this;
		 mContext = this;
		 txtqty = (TextView)findViewById(R.id.textqty);
		 btnminus = (Button) findViewById(R.id.btndelete);
		 btnplus = (Button) findViewById(R.id.btnadd);
		 btnback = (Button) findViewById(R.id.btnback);
		 btndelete = (Button) findViewById(R.id.btnreverse);
		 btnaddpos = (Button) findViewById(R.id.btnaddgrid);
		 tl = (TableLayout) findViewById(R.id.main_table);
		 theader = (TableLayout) findViewById(R.id.main_header);
		 tfooter = (TableLayout) findViewById(R.id.main_below);
		 // The shared message dialog has only an Ok button, which just closes it.
		 mDialog = new AlertDialog.Builder(this)
							.setNeutralButton("Ok", null).create();
		 btnrefresh = (Button) findViewById(R.id.btnrefreshs);
		 btnSave = (Button) findViewById(R.id.btnkotsave);
		 txtproductcode = (AutoCompleteTextView) findViewById(R.id.txtproductcode);
		 progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		 progressBar2 = (ProgressBar) findViewById(R.id.progressBars2);
		 progressBar3 = (ProgressBar) findViewById(R.id.progressBar3);
		 progressBarpos = (ProgressBar) findViewById(R.id.progressBarpos);
		 tvStatus = (TextView) findViewById(R.id.textView8);
		 spinner = (Spinner)findViewById(R.id.spinnerpos);
		 this.setTitle("KOT/BOT");
		 progressBar1.setVisibility(View.INVISIBLE);
		 progressBar2.setVisibility(View.INVISIBLE);
		 progressBar3.setVisibility(View.INVISIBLE);
		 progressBarpos.setVisibility(View.INVISIBLE);
		 // The prepaid balance starts from the global value for the current card.
		 PrepaidAmount = Global.PrePaid;
		// product table header
		 TableRow tr_head = new TableRow(this);
		 // The header row lives in its own TableLayout, so clearing the order table tl never
		 // removes it.
		 tr_head.setId(R.id.tr_head);
		 tr_head.setBackgroundColor(Color.TRANSPARENT);
		 tr_head.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		 TextView product = new TextView(this);
		 product.setId(R.id.product); 
	     product.setText("Product");
	     product.setMinWidth(300);
	     product.setTextSize(18);
	     product.setTypeface(Typeface.DEFAULT_BOLD);
	     product.setTextColor(Color.WHITE);
	     product.setPadding(10, 5, 5, 0);
	     tr_head.addView(product);
         
	     TextView quantity = new TextView(this);
	     quantity.setId(R.id.quantity);
	     quantity.setText("QTY");
	     quantity.setMaxWidth(100);
	     quantity.setMinWidth(70);
	     quantity.setTextSize(18);
	     quantity.setTypeface(Typeface.DEFAULT_BOLD);
	     quantity.setTextColor(Color.WHITE);
	     quantity.setPadding(5, 5, 5, 0);
	     tr_head.addView(quantity);
         
	     TextView rate = new TextView(this);
	     rate.setId(R.id.rate);
	     rate.setText("Rate");
	     rate.setTextSize(18);
	     rate.setTypeface(Typeface.DEFAULT_BOLD);
	     rate.setMinWidth(120);
	     rate.setMaxWidth(120);
	     rate.setTextColor(Color.WHITE);
	     rate.setPadding(5, 5, 5, 0);
	     tr_head.addView(rate);

	     
	     TextView total = new TextView(this);
	     total.setId(R.id.total);
	     total.setText("Total");
	     total.setTextSize(18);
	     total.setTypeface(Typeface.DEFAULT_BOLD);
	     total.setMinWidth(120);
	     total.setMaxWidth(120);
	     total.setTextColor(Color.WHITE);
	     total.setPadding(5, 5, 5, 0);
	     tr_head.addView(total);
	     
	   // add table row
         theader.addView(tr_head, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
         
     // product table footer
        Createfoter("0.00","0.00");
             
		 btnSave.setText("Save"); 
		 tl.removeAllViews();
		 // The screen starts with an empty order, and progressBarpos stays visible until
		 // AsyncCallPOSWS has filled the spinner.
		 progressBarpos.setVisibility(View.VISIBLE);
		 AsyncCallPOSWS posask = new AsyncCallPOSWS();
	     // Call execute 
		 posask.execute();
		 spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	            @Override
	            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	            	// Every selection, the placeholder included, is stored in Global.POSValue and
	            	// ends by clearing the order, so no rows priced for an earlier POS stay in the
	            	// table.
	            	Global.POSValue=spinner.getSelectedItem().toString();
	            	txtproductcode.setText("");
		    		if(Global.POSValue != "Select POS")
		    		{
		    			// The product list is reloaded only when the chosen item differs from
		    			// Global.POSName; a fresh POS id is fetched for every non-placeholder
		    			// choice.
		    			if(Global.POSName != spinner.getSelectedItem().toString())
		    			{
		    				Global.POSName = spinner.getSelectedItem().toString();
		    				AsyncProductCallWS acttask = new AsyncProductCallWS();
		    			     // Call execute 
		    				acttask.execute();
		    			}
		    			
	    			AsyncCallPosidWS posidtask = new AsyncCallPosidWS();
	    			// Call execute 
	    			posidtask.execute();
		      		}
		    		 // clear table row 
				         tl.removeAllViews();
				         // Resets the whole order: rows, totals, footer, quantity box back to 1,
				         // row counter and prepaid balance.
				         TaxAmnt=0.0;TotalAmnt=0.0;TotalQty=0.0;
					     tfooter.removeAllViews();
					     Createfoter("0.00","0.00");
					     txtproductcode.setText("");
					     txtqty.setText("1");
					     count=0;
					     PrepaidAmount = Global.PrePaid;
		     }
		     
	            @Override
	            public void onNothingSelected(AdapterView<?> arg0) {
	            }
	        });
		 
		 
 	     btnback.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
							// Opens KotReprintActivity on top of this screen without finishing it,
							// so the current order stays in place.
							Intent intent = new Intent(MainActivityPOS.this, KotReprintActivity.class );
		    				startActivity(intent);
						}
			});
 	     
 	    btndelete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
						Intent intent = new Intent(MainActivityPOS.this, KotDeleteActivity.class );
	    				startActivity(intent);
					}
		});

	    btnplus.setOnClickListener(new View.OnClickListener()
	    {
	        
	        public void onClick(View v)
	        {
	    	    // Quantity steps by 0.5, so 1 becomes 1.5; the box must hold a number, or
	    	    // parseDouble throws.
	    	    Double qtyval=Double.parseDouble(txtqty.getText().toString());
	    		qtyval = qtyval + 0.5;
				
	              txtqty.setText(String.valueOf(qtyval));
	        }
	    });
	    btnminus.setOnClickListener(new View.OnClickListener()
	    {
	      
	        public void onClick(View v) 
	        {
	        	Double qtyval=Double.parseDouble(txtqty.getText().toString());
	        	qtyval = qtyval - 0.5;
	        	// The lowest quantity reachable is 0.5: from 0.5 the next value, 0.0, is at or
	        	// below 0.4, so the box is left unchanged.
	        	if(qtyval <= 0.4)
					return;
				
	              txtqty.setText(String.valueOf(qtyval));
	           
	        }
	    });
	    // The refresh button is hidden, but its listener still reprints when PrintID is non-empty.
	    btnrefresh.setVisibility(View.GONE);
	     btnrefresh.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				if(PrintID.equals("")){ showMessage("Nothing to Print !"); }else{
					AsyncCallPrintWS task = new AsyncCallPrintWS();
				    task.execute();
					}
					}
			});
 	     
	    btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The save branch needs at least one row and shows progressBar3 until the save
				// task ends; the other branch reprints the last saved KOT through
				// AsyncCallPrintWS.
				if(btnSave.getText().toString() == "Save"){
				      // check empty value condition
			    if(tl.getChildCount() < 1) 
			       { showMessage("No Product Added !"); 
				     return;
                   }
			    progressBar3.setVisibility(View.VISIBLE);
				AsyncCallPosSaveWS postask = new AsyncCallPosSaveWS();
			    // Call execute 
				postask.execute();
			}
				else
				{
					if(PrintID != null)
					{
						AsyncCallPrintWS task = new AsyncCallPrintWS();
					    task.execute();
					}
				}
				 
			}
			});
	    btnaddpos.setOnClickListener(new View.OnClickListener() {
	    public void onClick(View v) {
	    	  // Adds the typed product only when the text is longer than 3 characters, the
	    	  // quantity is above 0, the product is not already in the table, and the bearer
	    	  // number is non-empty.
	    	  if(txtproductcode.length() > 3)
	    	  {
	    	  Double qtytext = Double.parseDouble(txtqty.getText().toString());
	    	  String bearer =  String.valueOf(Global.Bearerno);
	    	  InputMethodManager inputManager = (InputMethodManager)
		                getSystemService(Context.INPUT_METHOD_SERVICE); 

		        // The soft keyboard is hidden only when some view has focus, because
		        // getCurrentFocus may return null.
		        View currentF = getCurrentFocus();
		        if (currentF != null) {
		            inputManager.hideSoftInputFromWindow(
		                currentF.getWindowToken(),
		                InputMethodManager.HIDE_NOT_ALWAYS);
		        }
	    	  
	    	  if(qtytext > 0)
	    	  {
	    		  if (!returnProduct()) {
	    			  if(txtproductcode.getText().toString() != "" ){	
	    				  if(bearer.equals("")){
	    				  showMessage("Bearer No is Null"); txtproductcode.setFocusable(true); 
	    				  } else{
	    					  // The add button stays disabled until AsyncCallGridWS enables it
	    					  // again, which happens on every path of its onPostExecute, so a
	    					  // second add cannot start while one is in flight.
	    					  btnaddpos.setEnabled(false); 
	    					  progressBar2.setVisibility(View.VISIBLE);
	    					  //Grid Value Call
	    					  AsyncCallGridWS acttask = new AsyncCallGridWS();
	    					  acttask.execute(); 
	    				  }
	    				  
	    			  }
	    			  else{
	    				  showMessage("Select Valid Product");  
	    			  }
	    		  }
	    	  }
	    	  else
	    	  {
	    		  showMessage("Min Quantity Should be 1");
	    	  }
	    	  }
	    	  else
	    	  {
	    		  showMessage("Select Valid Product");
	    	  }
		       }
			});
  
		fragMgr = getSupportFragmentManager();

		// Shared by both buttons of the close-without-saving prompt; only the positive button
		// acts, and it finishes the activity.
		dialogClickListener = new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
		            switch (which){
		            case DialogInterface.BUTTON_POSITIVE: 
		            	finish(); 
		                break;
		            }
		        }
		    };
		    
		    // Used by the print prompt shown after a save: Yes fetches and prints the KOT for
		    // PrintID, and No just closes the dialog.
		    dialogClickListenerprint = new DialogInterface.OnClickListener() {
		    	 
		        @Override
		        public void onClick(DialogInterface dialog, int which) 
		        {
		            switch (which)
		            {
		            case DialogInterface.BUTTON_POSITIVE: 
		            	if(PrintID != null)
	   					{
		            		AsyncCallPrintWS task = new AsyncCallPrintWS();
		   				    task.execute();
	   					}
		                break;
		            }
		        }
		    };
		    
		    txtproductcode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		        @Override
		        public void onItemClick(AdapterView<?> av, View view, int position, long id) {
		            // Keeps only the text before the first #, so a suggestion such as Tea (P01)#12
		            // becomes Tea (P01), the name (code) form that returnProduct parses and the
		            // rate call receives.
		            String productParts[] = txtproductcode.getText().toString().split("\\#");
		            txtproductcode.setText(productParts[0]);
		        }
		    });
		    
		    txtproductcode.setOnTouchListener(new View.OnTouchListener() {
		        @Override
		        public boolean onTouch(View v, MotionEvent event) {
		            // Any touch empties the box; returning false lets the view still process the
		            // touch as usual.
		            txtproductcode.setText("");
		            return false;
		        }
		 });
	}
	
	/**
	 * Returns true when the product in the text box already has a row. It compares each row's cell
	 * 0 text joined with its cell 10 text (the code) against the name and code taken from the box. Any
	 * exception also returns true, so a parse failure blocks the add.
	 */
	private boolean returnProduct() {
		try{
	        // An empty table has nothing to clash with, so the add may go ahead.
	        if (tl.getChildCount() >= 1) 
		          { 
		        	// Example: Tea (P01) splits on ( into Tea and P01), then on ) into P01, giving
		        	// the key TeaP01, which is compared with cell 0 plus cell 10 of each row.
		        	String[] spinnertextsplit = txtproductcode.getText().toString().trim().split("\\(");
		       	    for (int i = 0; i < tl.getChildCount(); i++){
				      TableRow tableRow = (TableRow) tl.getChildAt(i);
			          TextView product = (TextView) tableRow.getChildAt(0);
			          // Cell 10 is the hidden product-code cell that CreateLable adds last.
			          TextView productcode = (TextView) tableRow.getChildAt(10);
			          String compareStringname = spinnertextsplit[0].trim();
			          String[] spinnertextcode = spinnertextsplit[1].toString().split("\\)");
			          String compareStringcode = spinnertextcode[0].trim();
			          String tableString = product.getText().toString()+productcode.getText().toString();
			          String compareString = compareStringname+compareStringcode;
			          String productdesc = tableString.trim();
			             if (productdesc.equals(compareString.trim())){
			            	showMessage("Product Already Added");
				             return true;
			             }
		           }
		    return false;
		  }
	       return false;
		}
		catch (Exception e) {
		      e.printStackTrace();
		      
		  }
		return true;
   }


    @Override 
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		
	}
	/**
	 * Puts the Select POS placeholder at position 0, so that position never names a real POS, then
	 * adds the names from Retpos in reply order.
	 */
	public void addItemsOnSpinnerPOS() {

		try{
	  	List<String> list = new ArrayList<String>();
	  	list.add("Select POS");
	    for(int s=0; s < Retpos.length; s++)
	     {
	        	list.add(Retpos[s]);
	     }
	    
	    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice, list);
	    
	    dataAdapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
	  spinner.setAdapter(dataAdapter);
	  
	 
	 	}
		catch (Exception e) {
				
				 // When the exception has no cause, String.valueOf turns the null into the text
				 // null, and that text is what the dialog shows.
				 String message = String.valueOf(e.getCause());
				 showMessage(message);
			}
	        	
		}	
	
	/**
	 * Clears the title and shows the text in the shared dialog.
	 */
	private void showMessage(String title) {
		
		mDialog.setTitle("");
		mDialog.setMessage(title);
		mDialog.show();
		
	}

/**
 * Appends one order row and updates the running totals and the footer. Each row has eleven cells
 * in a fixed order: 0 name, 1 quantity layout, 2 rate, 3 tax, 4 total, 5 delete button, 6 unit, 7
 * bearer, 8 scheme, 9 occasion, 10 product code. The save task, the duplicate check and the
 * quantity and delete handlers all read cells by these positions; the cells share the id
 * 200+count, so lookups go by index rather than by id.
 */
@SuppressLint("RtlHardcoded")
private void CreateLable(String Product,Double Quantity,Double Rate,Double Tax,Double Total,String UnitName,String BearerId,String SchemeId,String OccastionId,String ProductCode)
    {
             try{           
                   DisplayMetrics displaymetrics = new DisplayMetrics();
                   getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                   // Screen width in pixels selects the min widths below; a width over 900 gives
                   // wider name, rate and total cells.
                   int width = displaymetrics.widthPixels;
                   
                   TableRow tr = new TableRow(this); 
                   // The #.## pattern rounds to at most two decimals and drops trailing zeros, so
                   // 12.5 stays 12.5 and 3.456 becomes 3.46.
                   DecimalFormat twoDForm = new DecimalFormat("#.##");
                   Double taxs = Double.valueOf(twoDForm .format(Tax));
                   Double totals = Double.valueOf(twoDForm .format(Total));
                   Double qtys = Double.valueOf(twoDForm .format(Quantity));
                   // Totals grow by the same rounded values that the row cells show, so the footer
                   // matches the cells.
                   TaxAmnt +=Double.valueOf(twoDForm .format(taxs));
                   TotalAmnt +=Double.valueOf(twoDForm .format(totals));
                   TotalQty +=Double.valueOf(twoDForm .format(qtys));
                   tr.setId(100+count);
                   
                   tr.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
                   TextView product = new TextView(this);
                   product.setId(200+count); product.setText(Product);
                   product.setMaxWidth(480);
                   if (width > 900) product.setMinWidth(480);
                   else product.setMinWidth(420);
                   product.setGravity(Gravity.LEFT);
                   product.setTextSize(18);
                   product.setPadding(8, 5, 5, 5);
                   product.setTextColor(Color.BLACK);
                   // add product text view to table row
                   tr.addView(product);
                   
                   // +/- buttons and qty display in one cell
                   LinearLayout qtyLayout = new LinearLayout(this);
                   qtyLayout.setOrientation(LinearLayout.HORIZONTAL);
                   qtyLayout.setGravity(Gravity.CENTER_VERTICAL);
                   
                   Button btnQtyMinus = new Button(this);
                   btnQtyMinus.setText("-");
                   btnQtyMinus.setTextSize(14);
                   btnQtyMinus.setTextColor(Color.WHITE);
                   btnQtyMinus.setBackgroundColor(Color.parseColor("#1976D2"));
                   btnQtyMinus.setPadding(10, 2, 10, 2);
                   btnQtyMinus.setMinimumWidth(0);
                   btnQtyMinus.setMinWidth(0);
                   
                   TextView qtyDisplay = new TextView(this);
                   qtyDisplay.setText(qtys.toString());
                   qtyDisplay.setTextSize(16);
                   qtyDisplay.setTextColor(Color.BLACK);
                   qtyDisplay.setPadding(10, 4, 10, 4);
                   qtyDisplay.setGravity(Gravity.CENTER);
                   qtyDisplay.setMinWidth(60);
                   
                   Button btnQtyPlus = new Button(this);
                   btnQtyPlus.setText("+");
                   btnQtyPlus.setTextSize(14);
                   btnQtyPlus.setTextColor(Color.WHITE);
                   btnQtyPlus.setBackgroundColor(Color.parseColor("#1976D2"));
                   btnQtyPlus.setPadding(10, 2, 10, 2);
                   btnQtyPlus.setMinimumWidth(0);
                   btnQtyPlus.setMinWidth(0);
                   
                   qtyLayout.addView(btnQtyMinus);
                   qtyLayout.addView(qtyDisplay);
                   qtyLayout.addView(btnQtyPlus);
                   
                   // Store unit tax and unit total for recalculation when qty changes
                   final double unitTaxPerItem = qtys > 0 ? taxs / qtys : 0;
                   final double unitTotalPerItem = qtys > 0 ? totals / qtys : Rate;
                   qtyLayout.setTag(new double[]{unitTaxPerItem, unitTotalPerItem});
                   
                   tr.addView(qtyLayout);
				
				 TextView rate = new TextView(this);
                 rate.setId(200+count); 
                 // Rate is shown with two fixed decimals (0.00), unlike tax and total, which use
                 // the #.## form.
                 rate.setText(new DecimalFormat("0.00").format(Rate));
                 rate.setGravity(Gravity.RIGHT);
	             rate.setTextSize(18);
	             if (width > 900) rate.setMinWidth(180);
	             else rate.setMinWidth(60);
	             rate.setPadding(5, 5, 5, 5);
	             rate.setTextColor(Color.BLACK);
                   // add rate text view to table row
                   tr.addView(rate);
                   
                   // The tax cell is column 3, which is collapsed below, so it holds data without
                   // being shown.
                   TextView tax = new TextView(this);
                   tax.setId(200+count); tax.setText(taxs.toString());
                   tax.setTextSize(18);
                   tax.setPadding(5, 0, 5, 0);
                   tax.setTextColor(Color.BLACK);
                   // add tax text view to table row
                   tr.addView(tax);
                   
                   TextView total = new TextView(this);
                   total.setId(200+count); total.setText(totals.toString());
                   total.setGravity(Gravity.RIGHT);
                   if (width > 900) total.setMinWidth(180);
                   else total.setMinWidth(60);
    	            total.setTextSize(18);
    	            total.setPadding(5, 5, 5, 5);
                   total.setTextColor(Color.BLACK);
               // add total text view to table row
                   tr.addView(total);
                   
                   // The delete button is cell 5; its listener is attached after the row has been
                   // added to the table.
                   Button btndel = new Button(this);
                   btndel.setId(200+count);btndel.setText("X");
                   btndel.setMaxWidth(30);
                   btndel.setTextColor(Color.RED);
                   btndel.setTextSize(24);
                   btndel.setBackgroundColor(Color.TRANSPARENT);
                   btndel.setGravity(Gravity.CENTER);
                   tr.addView(btndel);     
                  
                  // The tag holds the count value at creation.
                  tr.setTag(count);
                  tr.setClickable(true);
               
               // Cells 6 to 10 carry the unit, bearer, scheme, occasion and product code; their
               // columns are collapsed, and the save task reads them by index.
               TextView unit = new TextView(this);
               unit.setId(200+count); unit.setText(UnitName.toString());
               unit.setTextSize(18);
               unit.setTextColor(Color.WHITE);
               tr.addView(unit);
               
	           TextView bearer = new TextView(this);
	           bearer.setId(200+count); bearer.setText(BearerId.toString());
	           bearer.setTextSize(18);
	           bearer.setTextColor(Color.WHITE);
	           tr.addView(bearer);
	           
	           TextView scheme = new TextView(this);
	           scheme.setId(200+count); scheme.setText(SchemeId.toString());
	           scheme.setTextSize(18);
	           scheme.setTextColor(Color.WHITE);
	           tr.addView(scheme);
	           
	           TextView occation = new TextView(this);
	           occation.setId(200+count); occation.setText(OccastionId.toString());
	           occation.setTextSize(18);
	           occation.setTextColor(Color.WHITE);
	           tr.addView(occation);
	           
	           TextView productcode = new TextView(this);
	           productcode.setId(200+count); productcode.setText(ProductCode.toString());
	           productcode.setTextSize(18);
	           productcode.setTextColor(Color.WHITE);
	           tr.addView(productcode);
                   
               // Handles both row buttons: changes the row quantity by 0.5, scales tax and total
               // from the unit values on the tag, and rebuilds the footer from all rows. Example:
               // from qty 2 with unit values 5 and 105, a plus press gives qty 2.5, tax 12.5 and
               // total 262.5.
               View.OnClickListener qtyChangeListener = v -> {
                   try {
                       double currentQty = Double.parseDouble(qtyDisplay.getText().toString().trim());
                       double newQty;
                       if (v == btnQtyMinus) {
                           // A row quantity cannot drop below 0.5; at 0.5 a minus press does
                           // nothing.
                           if (currentQty <= 0.5) return;
                           newQty = currentQty - 0.5;
                       } else {
                           newQty = currentQty + 0.5;
                       }
                       DecimalFormat fmt = new DecimalFormat("#.##");
                       newQty = Double.valueOf(fmt.format(newQty));
                       double[] unitData = (double[]) qtyLayout.getTag();
                       double newTax = Double.valueOf(fmt.format(unitData[0] * newQty));
                       double newTotal = Double.valueOf(fmt.format(unitData[1] * newQty));
                       TableRow parentRow = (TableRow) qtyLayout.getParent();
                       // In pay mode "2" the change in the row total moves the prepaid balance,
                       // and a change that would use it all up is refused, as on add.
                       if ("2".equals(Global.PayMode)) {
                           // Example: prepaid 500, old total 210 and new total 262.5 give 500 -
                           // 52.5 = 447.5; a minus press makes the difference negative and raises
                           // the balance.
                           double oldTotal = Double.valueOf(((TextView) parentRow.getChildAt(4)).getText().toString());
                           double preBal = Double.valueOf(PrepaidAmount) - (newTotal - oldTotal);
                           if (preBal <= 0) { showMessage("Not enough balance in Prepaid Account ! Please Recharge Card "); return; }
                           PrepaidAmount = String.valueOf(preBal);
                       }
                       // The cells change only after the prepaid check passes, so a refused change
                       // leaves the row as it was.
                       qtyDisplay.setText(fmt.format(newQty));
                       ((TextView) parentRow.getChildAt(3)).setText(String.valueOf(newTax));
                       ((TextView) parentRow.getChildAt(4)).setText(String.valueOf(newTotal));
                       recalculateTotals();
                   } catch (Exception e) { }
               };
               btnQtyMinus.setOnClickListener(qtyChangeListener);
               btnQtyPlus.setOnClickListener(qtyChangeListener);

               // add table row
               tl.addView(tr, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
           
               // Rows are restriped after each add: odd indexes gray, even indexes light gray.
               for (int i = 0; i < tl.getChildCount(); i++) 
               {
        	   TableRow tableRow = (TableRow) tl.getChildAt(i); 
        	   if (i % 2 !=0 ) tableRow.setBackgroundColor(Color.GRAY);
        	   else tableRow.setBackgroundColor(Color.LTGRAY);
               }
               // count only grows here and returns to 0 when the table empties, so ids stay unique
               // within one order.
               count +=1;
               // Collapsing hides the tax column and the five data columns while their text stays
               // readable by index.
               tl.setColumnCollapsed(3, true);
               tl.setColumnCollapsed(6, true);
               tl.setColumnCollapsed(7, true);
               tl.setColumnCollapsed(8, true);
               tl.setColumnCollapsed(9, true);
               tl.setColumnCollapsed(10, true);

            // The footer is rebuilt from the updated running totals after the row is added.
            tfooter.removeAllViews();
            Createfoter(TotalQty.toString(),TotalAmnt.toString());
  		 
	     // Button Remove Row Call function
           btndel.setOnClickListener(new View.OnClickListener() {
	     // Removes this row: subtracts its tax, total and quantity from the running totals,
	     // rebuilds the footer, and returns the row total to the prepaid balance whatever the pay
	     // mode.
	     public void onClick(View v) {
	     try{
	          // The X button is a direct child of the TableRow, so its parent is the row itself.
	          TableRow tr = (TableRow) v.getParent();
             LinearLayout qtyLay = (LinearLayout) tr.getChildAt(1);
             TextView qty = (TextView) qtyLay.getChildAt(1);
	         TextView taxtotal = (TextView) tr.getChildAt(3);
	         TextView amnttotal = (TextView) tr.getChildAt(4);
	         String tax = taxtotal.getText().toString();
	         String total = amnttotal.getText().toString();
	         String qtys = qty.getText().toString();
	         TaxAmnt -=Double.valueOf(tax);
	         TotalAmnt -=Double.valueOf(total);
	         TotalQty -=Double.valueOf(qtys);
	         DecimalFormat twoDForm = new DecimalFormat("#.##");
             taxtotal.setText(Double.valueOf(twoDForm .format(TaxAmnt)).toString());
  		     tfooter.removeAllViews();
  		     Createfoter(TotalQty.toString(),TotalAmnt.toString());
  		     
  		   // The deleted row's total goes back to the prepaid balance
  		   double amnt = Double.valueOf(PrepaidAmount) + Double.valueOf(total);
  		   PrepaidAmount = String.valueOf(amnt);
	         
	         // When this is the last row, the whole order is reset, including the prepaid balance
	         // from Global.PrePaid and count; otherwise only this row is removed and the remaining
	         // rows are restriped.
	         if(tl.getChildCount() == 1)
	         {
                tl.removeAllViews();
                TaxAmnt=0.0;TotalAmnt=0.0;
                tfooter.removeAllViews();
                Createfoter("0.00","0.00");
                PrepaidAmount = Global.PrePaid;
                count=0;
	         }
	         else
                tl.removeView(tr); 
                 
	        
		  for (int i = 0; i < tl.getChildCount(); i++) 
	         {
	          TableRow tableRow = (TableRow) tl.getChildAt(i); 
	          
	           if (i % 2 !=0 ) tableRow.setBackgroundColor(Color.GRAY);
	          else tableRow.setBackgroundColor(Color.LTGRAY);
	         }
  	      }
	         catch(Exception e)
	            { e.printStackTrace();tl.removeAllViews();
	              TaxAmnt=0.0;TotalAmnt=0.0;
	              Createfoter("0.00","0.00");
	              count=0;}
	           }
	         });
          }
          catch(Exception e)
          {
              String message = String.valueOf(e.getCause());
              showMessage(message);
              tfooter.removeAllViews();
          }

    }	
	
/**
 * Recomputes the three totals by reading every row's quantity, tax and total cells instead of
 * adjusting by differences; a row whose cells fail to parse is skipped. Each sum is rounded with
 * #.## and the footer is rebuilt.
 */
private void recalculateTotals() {
    DecimalFormat twoDForm = new DecimalFormat("#.##");
    double sumQty = 0, sumTotal = 0, sumTax = 0;
    for (int i = 0; i < tl.getChildCount(); i++) {
        TableRow row = (TableRow) tl.getChildAt(i);
        try {
            LinearLayout qtyLay = (LinearLayout) row.getChildAt(1);
            TextView qtyView = (TextView) qtyLay.getChildAt(1);
            TextView taxView = (TextView) row.getChildAt(3);
            TextView totalView = (TextView) row.getChildAt(4);
            sumQty += Double.parseDouble(qtyView.getText().toString().trim());
            sumTax += Double.parseDouble(taxView.getText().toString().trim());
            sumTotal += Double.parseDouble(totalView.getText().toString().trim());
        } catch (Exception e) { }
    }
    TaxAmnt = Double.valueOf(twoDForm.format(sumTax));
    TotalAmnt = Double.valueOf(twoDForm.format(sumTotal));
    TotalQty = Double.valueOf(twoDForm.format(sumQty));
    tfooter.removeAllViews();
    Createfoter(TotalQty.toString(), TotalAmnt.toString());
}

    /**
     * Builds the single footer row from two numeric strings: a Total label, the quantity, an empty
     * rate cell and the total, each rounded with #.##. Callers clear tfooter first, because this
     * method only adds a row. A string that is not a number ends in the catch, which shows the
     * exception cause.
     */
    private void Createfoter(String qtyhd,String totalhd)
{
	try{
		DecimalFormat twoDForm = new DecimalFormat("#.##");
		Double qtys = Double.valueOf(twoDForm .format(Double.valueOf(qtyhd)));
	    Double tots = Double.valueOf(twoDForm .format(Double.valueOf(totalhd)));
		
		TableRow tr_head = new TableRow(this);
		tr_head.setId(R.id.tr_head);
	    tr_head.setBackgroundColor(Color.TRANSPARENT);
	    tr_head.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
	    TextView product = new TextView(this);
	    product.setId(R.id.product);
	    product.setText("Total");
	    product.setMinWidth(400);
	    product.setTextSize(18);
	    product.setTypeface(Typeface.DEFAULT_BOLD);
	    product.setTextColor(Color.WHITE);
	    product.setPadding(5, 5, 10, 5);
	    tr_head.addView(product);
        
	     TextView quantity = new TextView(this);
	     quantity.setId(R.id.quantity);
	     quantity.setText(qtys.toString());
	     quantity.setMaxWidth(100);
	     quantity.setTextSize(18);
		 quantity.setTypeface(Typeface.DEFAULT_BOLD);
	     quantity.setTextColor(Color.WHITE);
	     quantity.setPadding(5, 5, 5, 5);
	     tr_head.addView(quantity);

	      TextView rate = new TextView(this);
	      rate.setId(R.id.rate);
	      rate.setText("");
	      rate.setTextSize(20);
	      rate.setMaxWidth(100);
	      rate.setTextColor(Color.WHITE);
	      rate.setPadding(5, 5, 5, 5);
	      tr_head.addView(rate);

	     
	     TextView total = new TextView(this);
	     total.setId(R.id.total);
	     total.setText(tots.toString());
	     total.setTextSize(18);
	     total.setMaxWidth(100);
	     total.setTypeface(Typeface.DEFAULT_BOLD);
	     total.setTextColor(Color.WHITE);
	     total.setPadding(5, 5, 5, 5);
	     tr_head.addView(total);
		
		 // add table row
        tfooter.addView(tr_head,new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
}
	catch(Exception e)
    {
		String message = String.valueOf(e.getCause());
		showMessage(message);
    }

}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main_activity_po, menu);
		return true;
	}	

	/**
	 * Prints the KOT from PrintValue and reports whether createReceiptData finished without an
	 * exception.
	 */
	private boolean runPrintReceiptSequence() 
    {
		 if(!createReceiptData())
              return false;
         
        return true;
    }

	/**
	 * Prints a fixed short ticket with the current date and time on the printer chosen by
	 * Global.PrinterId, then feeds one line and cuts; any exception is reported in the dialog.
	 */
	private void printCounterReceipt() {
		try {
			PrinterManager mgr = PrinterFactory.getPrinter(Global.PrinterId, this);
			mgr.init();
			mgr.alignCenter();
			mgr.printText("--- KOT ---\n");
			String dateStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			mgr.printText("Date: " + dateStr + "\n");
			mgr.printText("Counter: 1\n");
			mgr.printText("Thank you!\n");
			mgr.feedLines(1);
			mgr.cut();
			showMessage("KOT sent to kitchen printer.");
		} catch (Exception e) {
			showMessage("Print failed: " + e.getMessage());
		}
	}

	/**
	 * Lays out PrintValue as one printed ticket per group. The text splits on $ into groups, each
	 * group on # into rows, and each row on ~ into fields. The code reads field 0 as the heading,
	 * fields 1 and 2, 4 (card id), 5 (date), 7 (pay mode), 8 (bearer), 12 (item name), 13
	 * (quantity) and 14 (KOT number).
	 */
	private boolean createReceiptData()
	{
		String method = "";
		String[] KOTValue;
		String[] ContenValue;
		String[] ContenValue1;
		String[] RowValue;
		String Header ="";
		String Kot ="";
		String Kot1 ="";
		double q = 0.0;
		
		// The logo bitmap is decoded once and printed at the top of each group.
		Bitmap logoData = BitmapFactory.decodeResource(this.getResources(), R.drawable.reclogo);
		StringBuilder textData = new StringBuilder();

		try
		{
			PrinterManager mgr = PrinterFactory.getPrinter(Global.PrinterId, mContext); 							
			
			DecimalFormat twoDForm = new DecimalFormat("0.00");
			KOTValue = PrintValue.split("\\$");
			for(int i=0; i <KOTValue.length; i++)
			{
				// Header rejoins the groups with #, so splitting it on # below gives the rows of
				// every group in a single list.
				Header +=KOTValue[i]+"#";
			}
			RowValue = Header.split("#");
			ContenValue = RowValue[0].split("~");
			// Collects field 14 of the last row with more than two fields in each group into a
			// comma list; Kot1 carries over to the next group when a group has no such row.
			for(int i=0; i <KOTValue.length; i++)
			{
				RowValue = KOTValue[i].split("#");
				for(int k=0; k <RowValue.length; k++)
				{
					if(RowValue[k] != "")
					{
					  ContenValue1 = RowValue[k].split("~");
					  if(ContenValue1.length > 2)
					  {
						  Kot1 = ContenValue1[14];
					  }
					  
					}
				}
				Kot +=Kot1+",";
			}
			
			ContenValue = Header.split("#")[0].split("~");
			// For each group, Kot and the heading fields come from the last row with at least two
			// fields, which replaces the comma list built above.
			for(int i=0; i <KOTValue.length; i++)
			{
				RowValue = KOTValue[i].split("#");
				ContenValue = RowValue[0].split("~");
				for(int y=0; y <RowValue.length; y++)
				{
					ContenValue = RowValue[y].split("~");
					if(ContenValue.length >= 2)
					{
					  Kot = ContenValue[14];
					}
				}
				
				// q sums the group's quantities for the Total line.
				q = 0;
				mgr.alignCenter();
				mgr.printImage(logoData);
			    mgr.feedLines(1);
			    mgr.setTextSize(2, 1);
		        mgr.printText(ContenValue[0]+"\n");
		        mgr.setTextSize(2, 1);
			    mgr.printText("KOT: "+Kot+"\n");
			    mgr.setTextSize(1, 1);
		        
		        textData.append(ContenValue[1]+" "+ContenValue[2]+"\n");
	 			textData.append(" Card ID : " + ContenValue[4] + "\n" );
	            textData.append("Date:" + ContenValue[5] + "\n" );
	            textData.append("PayMode : " + ContenValue[7]+ " Bearer : " + ContenValue[8] + "\n");
	            // The table number comes from Global, not from the reply.
	            textData.append("Table No : " + Global.TableNo +"\n");
	            textData.append("-------------------------------\n");
	            textData.append("Item                       Qty\n");
	            textData.append("-------------------------------\n");
	            mgr.printText(textData.toString());
			    textData.delete(0, textData.length());
				for(int k=0; k <RowValue.length; k++)
				{
				   ContenValue1 = RowValue[k].split("~");
				   if(ContenValue1.length >= 2)
				   {
					   // Print product name with proper padding for each line
					   String productName = ContenValue1[12].trim();
					   String qtyStr = twoDForm.format(Double.parseDouble(ContenValue1[13]));
					   q += Double.parseDouble(ContenValue1[13]);
					   // Names wrap at 25 characters, and the first line gets the quantity padded
					   // to end at column 32. Example: a 31-character name with qty 2.00 prints
					   // its first 25 characters, 3 spaces and 2.00, then its last 6 characters on
					   // a line of their own.
					   int nameWidth = 25; // Maximum characters for item name
					   while(productName.length() > 0) {
						   String linePart;
						   if(productName.length() > nameWidth) {
							   linePart = productName.substring(0, nameWidth);
							   productName = productName.substring(nameWidth);
						   } else {
							   linePart = productName;
							   productName = "";
						   }
						   if(!qtyStr.isEmpty()) {
							   int spaces = 32 - linePart.length() - qtyStr.length();
							   // At least one space always separates the name from the quantity.
							   if(spaces < 1) spaces = 1;
							   textData.append(linePart);
							   for(int s=0; s<spaces; s++) textData.append(" ");
							   textData.append(qtyStr).append("\n");
							   qtyStr = ""; // Only on first line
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
	            // The Total line prints the summed quantity with two decimals; for example, 2 and
	            // 1.5 give 3.50.
	            mgr.printText("Total    " +twoDForm.format(q)+"\n");
	            mgr.setTextSize(1, 1);
	            textData.append("-------------------------------\n");
	            textData.append("\n\n");
	            textData.append("\n\n");
	            mgr.printText(textData.toString());
	            textData.delete(0, textData.length());
			}
			
		}
		catch (Exception e) 
		{  
			// Any failure is shown through ShowMsg and makes the print sequence return false.
			ShowMsg.showException(e, method, mContext);  
			return false;
		}
		return true;
   }
	
	/**
	 * Binds Global.ProductList to the autocomplete box, with suggestions after one typed
	 * character; a list of two or fewer entries is reported as null.
	 */
	public void addItemsOnSpinner() {

      try{
	    if(Global.ProductList.length > 2) 
	        {	
	        	ArrayAdapter adapter = new ArrayAdapter<String>(this,  
	        	android.R.layout.simple_list_item_1, Global.ProductList);
	        	txtproductcode.setAdapter(adapter);
	        	txtproductcode.setThreshold(1);
	        }
	        else
	        	showMessage("Product List is null");
      }
      catch (Exception e) {
    	  showMessage("Printer Connection error");
		}
      }

      @Override
      public void onBackPressed() {
    	  // With rows in the table the user must confirm leaving: Yes finishes the activity and
    	  // drops the unsaved order, and No keeps it.
    	  if(tl.getChildCount() >= 1)
          {
    	
          new AlertDialog.Builder(this).setMessage("Do you want to Close without Saving ?")
          
          .setPositiveButton("Yes", dialogClickListener)
          .setNegativeButton("No", dialogClickListener).show();  
          }
    	  else
         finish(); 
      }
      
    @Override
  	   public boolean onKeyDown(int keyCode, KeyEvent event) {
    // For the back key, runs the same confirm-or-finish check as onBackPressed, then pops one
    // back-stack entry when there are two or more, and consumes the key by returning true. Any
    // other key returns false.
    if ((keyCode == KeyEvent.KEYCODE_BACK)) {
	   if(tl.getChildCount() >= 1)
       { 
   	   new AlertDialog.Builder(this)
		  .setMessage("Do you want to Close without Saving ?")
          .setPositiveButton("Yes", dialogClickListener)
          .setNegativeButton("No", dialogClickListener).show();  
       }
   	    else
       finish();
   	
    switch (fragMgr.getBackStackEntryCount()) {
   // With 0 or 1 back-stack entries nothing is popped.
   case 0:
    case 1:
     break;
   case 2:
       fragMgr.popBackStack();
       break;
     default:
         fragMgr.popBackStack();
      }

    return true;
  }

    return false;
}
    
    /**
     * Prices the typed product for the chosen POS: the background step sends the POS, product
     * text, quantity, tag id, pay mode and bearer number, and onPostExecute turns the reply into a
     * row.
     */
    private class AsyncCallGridWS extends AsyncTask<String, Void, Void>
    {
        
        @Override
        protected void onPreExecute() 
        {
            
        } 
        
           @Override
           protected Void doInBackground(String... params) 
           {
        	   try
        	   {
        	    String Val =  Global.POSValue;	

   				String tagid = Global.TagID;
   				String spinnertext = txtproductcode.getText().toString().trim();
   				String qtytext = txtqty.getText().toString();
   				String bearerno =  Global.Bearerno;
   				
   				Retval = WebServiceAddGrid.invokeProductRateWS(Val, spinnertext, qtytext, tagid,Global.PayMode,bearerno);
        	   }
        	   catch (Exception e) {
    			String message = String.valueOf(e.getCause());
    				showMessage(message);
    			 btnaddpos.setEnabled(true);
    			    progressBar2.setVisibility(View.INVISIBLE);
    		   }
           return null;
           }
           @Override
           protected void onPostExecute(Void result)
           {
        	 try{
        	   // Reply fields used: 0 code, 1 name, 2 unit, 3 rate, 4 quantity, 5 tax, 6 total, 7
        	   // POS id, 8 bearer, 11 scheme and 12 occasion; a 0 in fields 8, 11 or 12 means
        	   // none.
        	   if (Retval != null) 
			   {
        		   String BearerId;
        		   if("0".equals(Retval[8]))
        			   BearerId = "";
        		   else
        			   BearerId = Retval[8];
        		   // An empty bearer rejects the product, and nothing is added.
        		   if(BearerId.equals(""))
        		   {
        			   showMessage("Invalid Bearer No");
        			   btnaddpos.setEnabled(true);
        		   } 
        		   else
        		   {
        		    String ProductCode = Retval[0];
           	        String ProductName = Retval[1];
   			        String UnitName = Retval[2];
   					Double Rate = Double.parseDouble(Retval[3]);
   					Double Quantity = Double.parseDouble(Retval[4]);
   					Double Tax = Double.parseDouble(Retval[5]);
   			        Double Total = Double.parseDouble(Retval[6]);
					// The POS id from this reply replaces the one fetched on POS selection, and
					// the save task sends it.
					POSID = Retval[7];
					
					String SchemeId;
					if("0".equals(Retval[11]))
		        	   SchemeId = "";
		           else
		        	   SchemeId = Retval[11];	
					
					String OccastionId;
					if("0".equals(Retval[12]))
							OccastionId = "";
					else
							OccastionId = Retval[12];
					
					// In prepaid pay mode 2 the balance must stay above zero after this row.
					// Example: balance 100 and total 100 leave 0, so the row is refused; a total
					// of 60 leaves 40, and the row is added.
					if("2".equals(Global.PayMode)) // Prepaid pay mode
			           {
					
						double PreBal = Double.valueOf(PrepaidAmount) - Total;
						if (Double.valueOf(PreBal) <= 0){ showMessage("Not enough balance in Prepaid Account ! Please Recharge Card "); 
						    progressBar2.setVisibility(View.INVISIBLE);
	    					}
						else{
							PrepaidAmount=String.valueOf(PreBal);
							CreateLable(ProductName,Quantity,Rate,Tax,Total,UnitName,BearerId,SchemeId,OccastionId,ProductCode);
							}}
					else{
					     CreateLable(ProductName,Quantity,Rate,Tax,Total,UnitName,BearerId,SchemeId,OccastionId,ProductCode);
        		       }
					
    			   // Reached on both the added and the refused prepaid path, so the quantity box,
    			   // button and product text reset either way.
    			   txtqty.setText("1");
    			   
    			   btnaddpos.setEnabled(true);
    			   txtproductcode.setText("");
    			  
    		   	  }
			   } 
            else
		   		{
				   showMessage("No Records Found");
				   btnaddpos.setEnabled(true);
 			   	}
        	 progressBar2.setVisibility(View.INVISIBLE);
           }
          catch (Exception e) {    	

    		  String message = String.valueOf(e.getCause());
				showMessage(message);
				
			
			btnaddpos.setEnabled(true);
		    progressBar2.setVisibility(View.INVISIBLE);
		   }
           
        
           }
           
           /**
            * Same as the activity's showMessage: one shared dialog with an empty title.
            */
           private void showMessage(String title) {
				
				mDialog.setTitle("");
				mDialog.setMessage(title);
				mDialog.show();
          }
    	   
    }
    
    /**
     * Fetches the KOT text for PrintID behind a modal progress dialog and prints it, or shows the
     * reply as a message.
     */
    private class AsyncCallPrintWS extends AsyncTask<String, Void, Void>{

        ProgressDialog pd = new ProgressDialog(MainActivityPOS.this.context);
               
        @Override
        protected void onPreExecute() 
        {
                    pd.setMessage("Printing Please Wait..");
                    pd.setCanceledOnTouchOutside(false);
                    pd.show();         
        } 
        
           @Override
           protected Void doInBackground(String... params) 
           {
        	   try { 
        		   // On failure PrintValue is null, and onPostExecute prints nothing.
        		   PrintValue=WebServiceSave.invokePrintKotReceiptWS(PrintID);                    
                } catch (Exception e) {
                           }    
         return null;

          }
           @Override
           protected void onPostExecute(Void result)
           {
        	 // Save is re-enabled on every outcome, before the null check.
        	 btnSave.setEnabled(true);
				
             // A failed call returns null, and there is nothing to print
             if(PrintValue == null)
             {
            	 pd.dismiss();
            	 showMessage("Error In Printing");
            	 return;
             }
             String[] Value = PrintValue.split("#");
		 		  // A first #-field longer than 18 characters is taken as KOT data and printed; a
		 		  // shorter one is shown as a message.
		 		  if(Value[0].length() > 18)
		 		  {
		 			 runPrintReceiptSequence();
	
		 		  }
		 		  else
		 		  {
					
					 showMessage(Value[0]);
					
		 		  }
		 		  
		 		  pd.dismiss(); 
           }
           
           
           @Override
           protected void onProgressUpdate(Void... values) {
        
           }
    }
    
    
    
    /**
     * Saves the order: the background step reads every row into delimited strings plus a header,
     * then sends them with the payer and session values; onPostExecute clears the order on success
     * or keeps it on failure.
     */
    private class AsyncCallPosSaveWS extends AsyncTask<String, Void, Void>{

        ProgressDialog pd = new ProgressDialog(MainActivityPOS.this);
               
        @Override
        protected void onPreExecute() 
        {
                    pd.setMessage("Saving Please Wait..");
                    pd.setCanceledOnTouchOutside(false);
                    pd.show();         
        } 
                 
           @Override
           protected Void doInBackground(String... params) 
           {
        	   try {
        		   message = "";
        		   String RoomNo = "";
        		   String EmployeeNo = "";
        		   String memberno = "";
        		   String AffiliateMember = "";
        		   // PayType selects which one of the member, room, affiliate or employee values
        		   // gets Global.Memerno; an affiliate sends four ~-joined values, and any other
        		   // type counts as employee.
        		   if (Global.PayType.equals("Member"))
        		   {
        		        memberno = Global.Memerno;
        		   }
        		   else if (Global.PayType.equals("Room"))
        		   {
        			    RoomNo = Global.Memerno;
        		   }
        		   else if(Global.PayType.equals("Affiliate Member"))
        		   {
        			   AffiliateMember = Global.Memerno + "~" + Global.Id +  "~" +
        					   Global.ClubMemerno + "~" +  Global.ClubId;
        		   }
        		   else
        		   {
        			    EmployeeNo = Global.Memerno;
        		   }
        		   
        		   String userid = Global.UserId;
        		   String tagid = Global.TagID;
        		   String posname = Global.POSValue;
        		   POSDetail ="";
        		   String productid = "";
        		   String unitmesure = "";
        		   String rate = ""; 
        		   String quantity = "";
        		   String taxamnt = "";
        		   String taxamntheader = "";
        		   String subtotal = "";
        		   String subtotalheader = "";
        		   String posid = "";
        		   String paymodeid = "";
        		   String schmeid = "";
        		   String Bearedid = "";
        		   
        		   DecimalFormat twoDForm = new DecimalFormat("#.##");
      			   String banqresno = "";
        		   String s1 = "^";
        		   
        		   // Each row adds one |-ended entry to each column string, read by cell index: 10
        		   // code, 6 unit, 2 rate, quantity from the layout at 1, 3 tax, 8 scheme, 7
        		   // bearer and 0 name.
        		   for (int i = 0; i < tl.getChildCount(); i++) 
        	         {
                       TableRow pcodetableRow = (TableRow) tl.getChildAt(i);
        	           TextView tvpc = (TextView) pcodetableRow.getChildAt(10);
        	           String productdesc = tvpc.getText().toString();
        	           productid += productdesc+"|";
        	         
        	           TableRow unittableRow = (TableRow) tl.getChildAt(i);
        		       TextView tvum = (TextView) unittableRow.getChildAt(6);
        		       String unitdesc = tvum.getText().toString();
        		       unitmesure += unitdesc+"|";
        		             		     
        		       TableRow ratetableRow = (TableRow) tl.getChildAt(i);
        	           TextView tvrate = (TextView) ratetableRow.getChildAt(2);
        	           String ratedesc = tvrate.getText().toString();
        	           rate += ratedesc+"|";
          		       
        	           TableRow qtytableRow = (TableRow) tl.getChildAt(i);
        	           LinearLayout qtyLay = (LinearLayout) qtytableRow.getChildAt(1);
        	           TextView tvqty = (TextView) qtyLay.getChildAt(1);
        	           String qtydesc = tvqty.getText().toString();
      	               quantity += qtydesc+"|";
      	             
      	             
      	               TableRow taxtableRow = (TableRow) tl.getChildAt(i);
        		       TextView tvtax = (TextView) taxtableRow.getChildAt(3);
        		       String taxdesc = tvtax.getText().toString();
        		       taxamnt += taxdesc+"|";
        		       
        		       taxamntheader +=taxdesc+"~";
        		       
        		       // The subtotal is rate times quantity, each rounded first, and excludes
        		       // tax; for example, rate 105 and qty 2.5 give 262.5.
        		       Double Tot = Double.valueOf(twoDForm.format(Double.valueOf(ratedesc))) * Double.valueOf(twoDForm.format(Double.valueOf(qtydesc)));

          		       String subdesc = Tot.toString();
          		       subtotal += subdesc+"|";
          		       
          		       subtotalheader +=subdesc+"~";
          		       
          		       // The same POSID and pay mode repeat once per row.
          		       posid += POSID+"|";
          		       
          		       paymodeid += Global.PayMode+"|";
          		     
          		       TableRow schmetableRow = (TableRow) tl.getChildAt(i);
        	           TextView tvschme = (TextView) schmetableRow.getChildAt(8);
        	           String schmedesc = tvschme.getText().toString();
        	           schmeid += schmedesc +"|";
        	           
        	           TableRow bearertableRow = (TableRow) tl.getChildAt(i);
       	               TextView tvbear = (TextView) bearertableRow.getChildAt(7);
       	               String beardesc = tvbear.getText().toString();
       	               Bearedid += beardesc +"~";
          		             
        	        	TableRow proddescRow = (TableRow) tl.getChildAt(i);
       	               TextView tvpdesc = (TextView) proddescRow.getChildAt(0);
       	               String pdesc = tvpdesc.getText().toString();
       	               Double Total = Double.valueOf(twoDForm.format(Double.valueOf(ratedesc)))
       	            		  * Double.valueOf(twoDForm.format(Double.valueOf(qtydesc)));
       	               // The line total adds the row tax to the subtotal, so 262.5 + 12.5 gives
       	               // 275.0.
       	               Double Total1 = Total + Double.valueOf(twoDForm.format(Double.valueOf(taxdesc)));
       	               Double LineTot =  Double.valueOf(twoDForm.format(Total1));
       	               POSDetail = POSDetail + pdesc+"~"+qtydesc+"~"+ratedesc+"~"+taxdesc+"~"+LineTot+"#";
  	             }
        		   
        		   // The column strings are joined with ~, and the pay-mode list gets an extra |
        		   // before the scheme list.
        		   String posdetails = productid+"~"+unitmesure+"~"+rate+"~"+quantity+
        				   "~"+taxamnt+"~"+subtotal+"~"+posid+"~"+paymodeid+"|~"+schmeid;

        		     double Totalbillamount = 0.0;
        		     double Totaltaxamount = 0.0;
        		     double Totalnetamount = 0;
        		     String BearerID = banqresno;
        		     String Refno = banqresno;
        		     // Only the first row's bearer goes into the header.
        		     String[] Beare = Bearedid.split("~");
        		     if (Beare.length > 0)
        		     {
        		    	 BearerID = Beare[0];
        		     }
        		     
        		     // The bill total sums the subtotals and the tax total sums the row taxes; the
        		     // net is their sum, taken before rounding. Example: subtotals 210 and 50 with
        		     // taxes 10 and 2.5 give 260, 12.5 and 272.5.
        		     String[] SubTotal = subtotalheader.split("~");
        		     String[] TaxTotal = taxamntheader.split("~");
        		     
        		     for (int i=0;i<SubTotal.length;i++) {
        		         Totalbillamount += Double.valueOf(SubTotal[i]);
        		     }        		     
        		     for (int i=0;i<TaxTotal.length;i++) {
        		         Totaltaxamount += Double.valueOf(TaxTotal[i]);
        		     }
        		     
        		     Totalnetamount = Totalbillamount + Totaltaxamount;
        		     Totalbillamount = Double.valueOf(twoDForm .format(Totalbillamount));
        		     Totaltaxamount = Double.valueOf(twoDForm .format(Totaltaxamount));
        		     Totalnetamount = Double.valueOf(twoDForm .format(Totalnetamount));
        		     POSTotal = String.valueOf(Totalnetamount);
        		     // Header fields are joined with ^ and end with |; Refno and banqresno are
        		     // empty strings here.
        		     String posheader = POSID+s1+Global.PayMode+s1+Totalbillamount+s1+Totaltaxamount+s1+Totalnetamount+s1+BearerID+s1+Refno+s1+banqresno+"|";
        		     
        		    String PayandID = Global.PayType+"~"+Global.Id;
        		     RecSave = WebServiceSave.invokePOSKOTSaveWS(memberno, userid, String.valueOf(Totalnetamount), tagid, posname, posdetails, posheader,Global.LoginId,Global.PrePaid,PayandID,RoomNo,EmployeeNo,AffiliateMember,Global.TableNo);
        		   
                   // The first reply element is the message and the second the print id. A reply
                   // with fewer than two elements saved nothing and counts as a failure.
                   if(RecSave.length > 0) {message = RecSave[0]; }
                   if(RecSave.length > 1) {PrintID = RecSave[1]; } else {message = "Error !"; }
                    } 
                catch (Exception e) {
                	e.printStackTrace();
                    message = "Error !";
                        }    
         return null;

          }
           @Override
           protected void onPostExecute(Void result)
           {
        	   try{
                  		   // Failure is marked by the literal set above. In that case the table is kept
                  		   // so the order can be saved again.
                  		   if (message != "Error !")
        		   {
        			   // Success clears the rows, totals, footer, quantity box and count but keeps
        			   // PrintID, which the print prompt uses; PrepaidAmount is left as it is
        			   // here.
        			   tl.removeAllViews();
       		 	     	TaxAmnt=0.0;TotalAmnt=0.0;TotalQty=0.0;
       				    tfooter.removeAllViews();
       				    Createfoter("0.00","0.00");
       				    txtqty.setText("1");
       				    count=0;
       				   progressBar3.setVisibility(View.INVISIBLE);
       				   pd.dismiss();
       				   // Ask whether to print the saved KOT
       				   
    				   new AlertDialog.Builder(MainActivityPOS.this).setMessage("Do you want Print KOT/BOT ?")
               		 .setPositiveButton("Yes", dialogClickListenerprint)
               		 .setNegativeButton("No", dialogClickListenerprint).show(); 
        		   }
        		   else
        		   {
        			   progressBar3.setVisibility(View.INVISIBLE);
        			   pd.dismiss();
        			   showMessage("Record Save Failed");
        		   }
        	   }
           catch (Exception e) {
        	      String message = String.valueOf(e.getCause());
	              showMessage(message);
	              progressBar3.setVisibility(View.INVISIBLE);
	              pd.dismiss();
                       
                  } 
            
           }
           
           @Override
           protected void onProgressUpdate(Void... values) {
        
           }
    }
    
    /**
     * Loads the product list for Global.POSValue into Global.ProductList and the autocomplete box;
     * a null reply shows No Records Found.
     */
    private class AsyncProductCallWS extends AsyncTask<String, Void, Void>
    {
        
        @Override
        protected void onPreExecute() 
        {
            
        } 
        
           @Override
           protected Void doInBackground(String... params) 
           {
        	   try
        	   {
        	    String Val =  Global.POSValue;
        	    Retval = WebServiceProduct.invokeProductPOSWS(Val);
        	   }
        	   catch (Exception e) {
    			String message = String.valueOf(e.getCause());
    				showMessage(message);
    		   }
           return null;
           }
           @Override
           protected void onPostExecute(Void result)
           {
        	 try{
        	   if (Retval != null) 
			   {
        		   Global.ProductList = Retval;
        		   addItemsOnSpinner();
			   } 
            else
		   		{
				    showMessage("No Records Found");
 			   	}
        	 
           }
          catch (Exception e) {    	

    		  String message = String.valueOf(e.getCause());
				showMessage(message);
		   }
           
        
           }
           
           private void showMessage(String title) {
				
				mDialog.setTitle("");
				mDialog.setMessage(title);
				mDialog.show();
          }
    }
    
    /**
     * Fetches the POS id for Global.POSValue into POSID; onPostExecute does nothing, so no message
     * or progress change follows.
     */
    private class AsyncCallPosidWS extends AsyncTask<String, Void, Void>
    {
        @Override
        protected void onPreExecute() 
        {
            
        } 
        @Override
           protected Void doInBackground(String... params) 
           {
        	   try
        	   {
        		   POSID = WebServicePOSID.invokePOSIDWS(Global.POSValue);
        	   }
        	   catch (Exception e) {
    			String message = String.valueOf(e.getCause());
    				showMessage(message);
    		   }
           return null;
           }
        
        @Override
           protected void onPostExecute(Void result)
           {
        	 
           }
        
        @Override
           protected void onProgressUpdate(Void... values) {
        
           }
           
    }
    
    /**
     * Loads the POS names into Retpos and fills the spinner; progressBarpos is hidden only when
     * onPostExecute completes without an exception.
     */
    private class AsyncCallPOSWS extends AsyncTask<String, Void, Void>
    {
        @Override
        protected void onPreExecute() 
        {
           
        } 
           @Override
           protected Void doInBackground(String... params) 
           {
        	   try
        	   {
        		   Retpos = WebServicePOS.invokePOSWS();
        	   }
        	   catch (Exception e) {
    			String message = String.valueOf(e.getCause());
    				showMessage(message);
    		   }
           return null;
           }
           @Override
           protected void onPostExecute(Void result)
           {
        	 try{
        	   if (Retpos != null) 
			   {
        		   addItemsOnSpinnerPOS();
			   } 
			   progressBarpos.setVisibility(View.INVISIBLE);
           }
          catch (Exception e) {    	

    		  String message = String.valueOf(e.getCause());
				showMessage(message);
		   }
           
        
           }
        @Override
           protected void onProgressUpdate(Void... values) {
        
           }
    }
    /**
     * Shows a non-cancelable Loading Printer dialog in onPreExecute and dismisses it in
     * onPostExecute; the background step returns at once.
     */
    private class AsyncCallPrintConnect extends AsyncTask<String, Void, Void>{

        ProgressDialog pd = new ProgressDialog(MainActivityPOS.this);
               
        @Override
        protected void onPreExecute() 
        {
        	mProgressDialog = new ProgressDialog(MainActivityPOS.this);
        	 mProgressDialog.setTitle("Loading Printer..");
        	mProgressDialog.setMessage("Loading...");
        	mProgressDialog.setIndeterminate(true);
        	 mProgressDialog.setCancelable(false);
        	 mProgressDialog.show();
        } 
                 
           @Override
           protected Void doInBackground(String... params) 
           {
                    return null;
         }
           @Override
           protected void onPostExecute(Void result)
           {
        	 try{
			 mProgressDialog.dismiss();
           }
          
        catch (Exception e) {    	
        	
        	showMessage("Printer Connection Error!");
        	mProgressDialog.dismiss();
		   }
           }
           @Override
           protected void onProgressUpdate(Void... values) {
        
           }
          
    }
    
    /**
     * Suggests addresses: its filter asks Geocoder for up to five places matching the typed text,
     * and each result is shown as one dropdown line.
     */
    private class AutoCompleteAdapter extends ArrayAdapter<Address>
    implements Filterable {
    private LayoutInflater mInflater;
    private Geocoder mGeocoder;
    private StringBuilder mSb = new StringBuilder();

    public AutoCompleteAdapter(Context context) {
      // Resource id -1 is passed because getView inflates its own rows.
      super(context, -1);
      mInflater = (LayoutInflater) context
          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      mGeocoder = new Geocoder(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      TextView tv;
      // Reuses convertView when one is given; otherwise inflates the platform one-line dropdown
      // item.
      if (convertView != null) {
        tv = (TextView) convertView;
      } else {

        tv = (TextView) mInflater.inflate(
            android.R.layout.simple_dropdown_item_1line, parent, false);
      }
      Address address = getItem(position);
      tv.setText(createFormattedAddressFromAddress(address));
      return tv;
    }

    private String createFormattedAddressFromAddress(Address address) {
      mSb.setLength(0);
      int addressLineSize = address.getMaxAddressLineIndex();
      for (int i = 0; i < addressLineSize; i++) {
        mSb.append(address.getAddressLine(i));
        if (i != addressLineSize - 1) {
          mSb.append(", ");
        }
      }
      return mSb.toString();
    }

    @Override
    public Filter getFilter() {
      Filter myFilter = new Filter() {

        @Override
        protected FilterResults performFiltering(CharSequence contraint) {
          // performFiltering runs on a worker thread; a null constraint or an IOException from
          // Geocoder yields an empty list rather than null.
          List<Address> addressList = null;
          if (contraint != null) {
            try {
              addressList = mGeocoder.getFromLocationName((String) contraint,
                  5);
            } catch (IOException e) {
            }
          }
          if (addressList == null) {
            addressList = new ArrayList<Address>();
          }
          FilterResults filterResults = new FilterResults();
          filterResults.values = addressList;
          filterResults.count = addressList.size();

          return filterResults;
        }

        @Override
        protected void publishResults(CharSequence contraint,
            FilterResults results) {
          // Replaces all items with the new results; with zero results notifyDataSetInvalidated is
          // called instead of notifyDataSetChanged.
          clear();
          for (Address address : (List<Address>) results.values) {
            add(address);
          }
          if (results.count > 0) {
            notifyDataSetChanged();
          } else {
            notifyDataSetInvalidated();
          }
        }

        @Override
        public CharSequence convertResultToString(Object resultValue) {
          // A null result converts to an empty string; any other result converts to the same
          // formatted address as its dropdown line.
          return resultValue == null ? "" : createFormattedAddressFromAddress((Address) resultValue);
        }
      };
      return myFilter;
    }
  }

}
