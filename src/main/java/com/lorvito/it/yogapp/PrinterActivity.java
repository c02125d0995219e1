/*
 * Lets the user pick or type a printer target, store it, and send sample receipt and coupon jobs
 * to it. The target sits in the edit field and is copied into the shared Global.PrinterId when it
 * is saved, returned from discovery, used for a test print, or when the screen pauses. Discovery
 * runs as a separate activity launched for a result, and its choice comes back through
 * onActivityResult. Each test print gets a connected PrinterManager from PrinterFactory, then
 * calls init, formatting and text, feed, cut and disconnect in that order.
 */
package com.lorvito.it.yogapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;
import android.widget.ToggleButton;

public class PrinterActivity extends Activity {

    private EditText edtTarget;
    private Spinner spnModel; // kept for UI compatibility but not used
    private Spinner spnLang;  // kept for UI compatibility but not used
    private ToggleButton toggleDrawer; // kept for UI compatibility but not used
    private Button btnDiscovery;
    private Button btnSave;
    private Button btnSampleReceipt;
    private Button btnSampleCoupon;

    /**
     * Links the launch in startDiscovery to its result; results with any other request code are
     * ignored.
     */
    private static final int DISCOVERY_REQUEST_CODE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print);

        edtTarget = findViewById(R.id.edtTarget);
        spnModel = findViewById(R.id.spnModel);
        spnLang = findViewById(R.id.spnLang);
        toggleDrawer = findViewById(R.id.toggleDrawer);
        btnDiscovery = findViewById(R.id.btnDiscovery);
        btnSampleReceipt = findViewById(R.id.btnSampleReceipt);
        btnSampleCoupon = findViewById(R.id.btnSampleCoupon);

        // Load saved printer address - restore from Global.PrinterId if available
        if (edtTarget != null && Global.PrinterId != null) {
            edtTarget.setText(Global.PrinterId);
        }

        if (btnDiscovery != null) {
            btnDiscovery.setOnClickListener(v -> startDiscovery());
        }

        if (btnSampleReceipt != null) {
            btnSampleReceipt.setOnClickListener(v -> testPrintReceipt());
        }

        if (btnSampleCoupon != null) {
            btnSampleCoupon.setOnClickListener(v -> testPrintCoupon());
        }

        try {
            // The save button is looked up on its own. A layout without it leaves btnSave null
            // with no listener, and any exception from the lookup is dropped so onCreate still
            // completes.
            btnSave = findViewById(R.id.btnSave);
            if (btnSave != null) {
                btnSave.setOnClickListener(v -> savePrinterAddress());
            }
        } catch (Exception ignored) {}
    }

    private void startDiscovery() {
        Intent intent = new Intent(this, DiscoveryActivity.class);
        startActivityForResult(intent, DISCOVERY_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled discovery leaves both the field and Global.PrinterId unchanged.
        if (requestCode == DISCOVERY_REQUEST_CODE && resultCode == RESULT_OK) {
            if (data != null) {
                // The discovery screen must return its target under the key from the title_target
                // string resource; a null or empty value is ignored.
                String selectedPrinter = data.getStringExtra(getString(R.string.title_target));
                if (selectedPrinter != null && !selectedPrinter.isEmpty()) {
                    edtTarget.setText(selectedPrinter);
                    Global.PrinterId = selectedPrinter;
                    Toast.makeText(this, "Printer selected: " + selectedPrinter, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void savePrinterAddress() {
        String target = edtTarget.getText().toString().trim();
        // Input made only of spaces is empty after the trim, so "   " shows the prompt, while "
        // P1 " is stored as "P1".
        if (target.isEmpty()) {
            Toast.makeText(this, "Please enter or select a printer address", Toast.LENGTH_SHORT).show();
            return;
        }

        // Save to Global.PrinterId
        Global.PrinterId = target;
        Toast.makeText(this, "Printer address saved: " + target, Toast.LENGTH_SHORT).show();
    }

    private void testPrintReceipt() {
        String target = edtTarget.getText().toString().trim();
        if (target.isEmpty()) {
            Toast.makeText(this, "Please select a printer first using Discovery button",
                    Toast.LENGTH_LONG).show();
            return;
        }

        // Save selected printer to Global
        Global.PrinterId = target;

        // The target was stored just before this block, so it is remembered even if the print
        // below fails.
        try {
            // Use factory to get a manager (builtin thermal first, then ESC/POS)
            PrinterManager mgr = PrinterFactory.getPrinter(target, this);

            // Initialize printer
            mgr.init();

            // Print simple test content
            mgr.alignCenter();
            // Width 2 and height 1 give a double-width heading; resetTextSize right after keeps
            // the item lines at normal size.
            mgr.setTextSize(2, 1);
            mgr.printText("=== TEST RECEIPT ===\n");
            mgr.resetTextSize();

            mgr.alignLeft();
            mgr.printText("Item 1: $10.00\n");
            mgr.printText("Item 2: $15.50\n");
            mgr.printText("Item 3: $5.25\n");

            mgr.alignRight();
            mgr.printText("Total: $30.75\n");

            // Left alignment is restored before the feed and cut, so the printer is not left
            // right-aligned after the total.
            mgr.alignLeft();
            mgr.feedLines(2);
            mgr.cut();

            // getPrinter reuses the stored manager only while it reports itself connected to the
            // same target, so each print goes through that check again.
            mgr.disconnect();

            Toast.makeText(this, "Test receipt printed successfully!", Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            // A print that failed part-way leaves no connection open for the next one
            if (Global.printerManager != null) Global.printerManager.disconnect();
            // The message may come from PrinterFactory's "Could not initialize any printer"
            // exception or from a failed command; a null message shows as "Print failed: null".
            Toast.makeText(this, "Print failed: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Follows the same steps as testPrintReceipt; only the printed content and the feed length
     * differ.
     */
    private void testPrintCoupon() {
        String target = edtTarget.getText().toString().trim();
        if (target.isEmpty()) {
            Toast.makeText(this, "Please select a printer first using Discovery button",
                    Toast.LENGTH_LONG).show();
            return;
        }

        // Save selected printer to Global
        Global.PrinterId = target;

        try {
            // Use factory to get appropriate manager
            PrinterManager mgr = PrinterFactory.getPrinter(target, this);

            // Initialize printer
            mgr.init();

            // Print simple coupon content
            mgr.alignCenter();
            // Double width and height for the headline, then double width only for the discount,
            // with a reset after each so the next line starts at normal size.
            mgr.setTextSize(2, 2);
            mgr.printText("SPECIAL OFFER\n");
            mgr.resetTextSize();

            mgr.setTextSize(2, 1);
            mgr.printText("20% OFF\n");
            mgr.resetTextSize();

            mgr.printText("All Items\n");
            mgr.alignLeft();
            mgr.printText("\nValid until: 2026-12-31\n");
            mgr.printText("Use Code: SAVE20\n");

            mgr.feedLines(3);
            mgr.cut();

            mgr.disconnect();

            Toast.makeText(this, "Test coupon printed successfully!", Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            // A print that failed part-way leaves no connection open for the next one
            if (Global.printerManager != null) Global.printerManager.disconnect();
            Toast.makeText(this, "Print failed: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a non-empty field is written, so pausing with a cleared field keeps the stored
        // Global.PrinterId.
        String target = edtTarget != null ? edtTarget.getText().toString().trim() : "";
        if (!target.isEmpty()) {
            Global.PrinterId = target;
        }
    }
}
