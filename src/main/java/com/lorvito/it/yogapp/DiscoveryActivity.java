/*
 * Builds a single list of candidate printers from three sources in turn: bonded Bluetooth devices
 * passing a name or device-class test, attached USB devices with the printer class or a listed
 * vendor ID, and fixed device file paths that exist. Each row is a map with PrinterName and Target
 * keys, bound by a SimpleAdapter to the list_at layout. Tapping a row finishes the activity with
 * RESULT_OK and the row's Target under the title_target string key. The restart button runs the
 * whole discovery again.
 */
package com.lorvito.it.yogapp;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class DiscoveryActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{
    private Context mContext = null;
    /**
     * Backing data of the SimpleAdapter; each map's keys must match the from array given in
     * onCreate, or the row shows blank fields.
     */
    private ArrayList<HashMap<String, String>> mPrinterList = null;
    private SimpleAdapter mPrinterListAdapter = null;
    /**
     * Null on hardware without Bluetooth, in which case that source is skipped.
     */
    private BluetoothAdapter mBtAdapter = null;
    /**
     * Null when the USB service is unavailable, which likewise skips the USB source.
     */
    private UsbManager mUsbManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discovery);

        mContext = this;

        Button btnRestart = (Button)findViewById(R.id.btnRestart);
        btnRestart.setOnClickListener(this);

        mPrinterList = new ArrayList<HashMap<String, String>>();
        mPrinterListAdapter = new SimpleAdapter(
                this,
                mPrinterList,
                R.layout.list_at,
                new String[]{"PrinterName", "Target"},
                new int[]{R.id.PrinterName, R.id.Target}
        );
        ListView lstPrinters = (ListView)findViewById(R.id.lstReceiveData);
        lstPrinters.setAdapter(mPrinterListAdapter);
        lstPrinters.setOnItemClickListener(this);

        // Initialize adapters
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);

        // Discover printers
        discoverPrinters();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnRestart) {
            // Restart discovery
            restartDiscovery();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        HashMap<String, String> item = mPrinterList.get(position);
        // The stored string is returned unchanged: a Bluetooth address, a USB device name or a
        // file path depending on the row's source, so the caller must tell these apart.
        intent.putExtra(getString(R.string.title_target), item.get("Target"));

        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Discover all available printers (Bluetooth, USB, and inbuilt)
     */
    private void discoverPrinters() {
        // Cleared first so a restart replaces rows instead of appending to them.
        mPrinterList.clear();
        
        // Discover Bluetooth printers
        discoverBluetoothPrinters();
        
        // Discover USB printers
        discoverUSBPrinters();
        
        // Discover inbuilt printers
        discoverBuiltinPrinters();
        
        // If no printers found, show helpful message
        if (mPrinterList.isEmpty()) {
            // Fires for any empty result, including when Bluetooth was disabled or a permission
            // was missing, so it can follow the toast discoverBluetoothPrinters already showed.
            Toast.makeText(this, "No printers found. Please pair Bluetooth printer first.", Toast.LENGTH_LONG).show();
        }
        
        // Needed even when the list is empty, so rows from an earlier run disappear.
        mPrinterListAdapter.notifyDataSetChanged();
    }

    /**
     * Discover Bluetooth paired printers
     */
    private void discoverBluetoothPrinters() {
        if (mBtAdapter == null) {
            return;
        }

        try {
            if (!mBtAdapter.isEnabled()) {
                // A disabled adapter yields no Bluetooth rows; USB and built-in discovery still
                // run afterward.
                Toast.makeText(this, "Please enable Bluetooth to discover printers", Toast.LENGTH_SHORT).show();
                return;
            }

            // Get paired devices
            Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
            if (pairedDevices != null && pairedDevices.size() > 0) {
                for (BluetoothDevice device : pairedDevices) {
                    // Devices without a name are skipped, since both the row label and the name
                    // test need it.
                    if (device != null && device.getName() != null) {
                        // Check if it's a printer by device class or name
                        int deviceClass = device.getBluetoothClass().getDeviceClass();
                        if (isPrinterDevice(device.getName(), deviceClass)) {
                            HashMap<String, String> item = new HashMap<String, String>();
                            // Target holds the device's hardware address.
                            item.put("PrinterName", "" + device.getName());
                            item.put("Target", "" + device.getAddress());
                            mPrinterList.add(item);
                        }
                    }
                }
            }
        } catch (SecurityException e) {
            // Handle permission errors gracefully
            Toast.makeText(this, "Bluetooth permission required. Please grant permission.", Toast.LENGTH_LONG).show();
            // Rows added before the exception stay in the list; the remaining bonded devices are
            // not examined.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Discover USB connected printers
     */
    private void discoverUSBPrinters() {
        if (mUsbManager == null) {
            return;
        }

        try {
            HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
            Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();

            while (deviceIterator.hasNext()) {
                UsbDevice device = deviceIterator.next();
                // Check if it's a printer (device class 7 = Printer)
                if (device.getDeviceClass() == UsbConstants.USB_CLASS_PRINTER || isPrinterVendor(device.getVendorId())) {
                    HashMap<String, String> item = new HashMap<String, String>();
                    String deviceName = device.getDeviceName();
                    // Both the label and the Target use the system device name, each with its own
                    // fallback when that name is null.
                    String displayName = "USB: " + (deviceName != null ? deviceName : "Printer");
                    item.put("PrinterName", displayName);
                    // Use device path or identifier as target
                    item.put("Target", deviceName != null ? deviceName : "/dev/ttyUSB0");
                    // No open or permission request happens here, so a listed device may still
                    // fail to connect later.
                    mPrinterList.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Discover inbuilt thermal printers
     * Checks common device paths for embedded printers
     */
    private void discoverBuiltinPrinters() {
        // Common paths for inbuilt printers
        String[] builtinPaths = {
            "",
            "",
            "",
            ""
        };

        // Each path that exists becomes a row with the path itself as Target; existence is the
        // only test, so the file may still refuse to open.
        for (String path : builtinPaths) {
            File deviceFile = new File(path);
            if (deviceFile.exists()) {
                HashMap<String, String> item = new HashMap<String, String>();
                item.put("PrinterName", "Inbuilt: " + path);
                item.put("Target", path);
                mPrinterList.add(item);
            }
        }
    }

    /**
     * Check if Bluetooth device is likely a printer
     */
    private boolean isPrinterDevice(String name, int deviceClass) {
        if (name == null) return false;
        
        // Matching is by lowercase substring, so it ignores case and a name such as Composer
        // matches through pos.
        String nameLower = name.toLowerCase();
        // Check device name for printer keywords
        boolean nameMatch = nameLower.contains("printer") ||
                           nameLower.contains("print") ||
                           nameLower.contains("thermal") ||
                           nameLower.contains("receipt") ||
                           nameLower.contains("pos") ||
                           nameLower.contains("") ||
                           nameLower.contains("") ||
                           nameLower.contains("") ||
                           nameLower.contains("star") ||
                           nameLower.contains("xprinter") ||
                           nameLower.contains("sunmi") ||
                           nameLower.contains("urovo");
        
        // Check for imaging device class codes
        boolean classMatch = (deviceClass == 0x0600) || 
                            (deviceClass == 0x0680) ||
                            (deviceClass == 0x0640);
        
        // Either test alone is enough; a printer-like name passes whatever the class.
        return nameMatch || classMatch;
    }

    /**
     * Check if USB vendor ID matches known printer vendors
     */
    private boolean isPrinterVendor(int vendorId) {
        // This vendor list is separate from the one in BuiltinThermalPrinter.isPrinterDevice and
        // holds one more ID, so changing one leaves the other as it is.
        return vendorId == 0x0471 || vendorId == 0x067B || 
               vendorId == 0x1A86 || vendorId == 0x10C4 || 
               vendorId == 0x1203;
    }

    /**
     * Restart printer discovery
     */
    private void restartDiscovery() {
        discoverPrinters();
        // Shown after discovery finishes, alongside any message discoverPrinters raised for an
        // empty result.
        Toast.makeText(this, "Discovery restarted", Toast.LENGTH_SHORT).show();
    }

}
