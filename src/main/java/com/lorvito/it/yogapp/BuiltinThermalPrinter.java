/*
 * Sends raw printer command bytes to a locally attached thermal printer over one of two channels:
 * a USB bulk OUT endpoint or an output stream on a device file. connect tries USB first, then a
 * set of serial device paths, then /dev/ttyUSB0, keeping the first that opens, and throws if none
 * does. The command methods each build a byte array and pass it to write. write requires a
 * successful connect and prefers the USB channel when both are set. disconnect closes whichever
 * channel is open and clears the connected flag.
 */
package com.lorvito.it.yogapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Built-in Thermal Printer Communication
 * Handles communication with inbuilt thermal printers using USB or Serial device files
 */
public class BuiltinThermalPrinter {
    private static final String TAG = "BuiltinThermalPrinter";
    
    private Context mContext;
    /**
     * Set by connect on success and cleared by disconnect; write refuses to send while it is
     * false.
     */
    private boolean connected = false;
    
    // USB connection
    private UsbDeviceConnection mConnection;
    /**
     * OUT endpoint found on the claimed interface; write uses USB only when both it and
     * mConnection are set.
     */
    private UsbEndpoint mEndpoint;
    
    // Output stream (for serial/device file)
    private OutputStream mOut;
    
    public BuiltinThermalPrinter(Context context) {
        this.mContext = context;
    }
    
    /**
     * Connect to inbuilt thermal printer
     * @param target Connection target (e.g., device path or identifier)
     * @throws Exception if connection fails
     */
    public void connect(String target) throws Exception {
        // Try to connect via USB first
        if (connectViaUSB()) {
            connected = true;
            Log.d(TAG, "Connected via USB");
            return;
        }
        
        // Try to connect via Serial/USB-Serial
        if (connectViaSerial()) {
            connected = true;
            Log.d(TAG, "Connected via Serial");
            return;
        }
        
        // Try device file path (common for embedded printers)
        if (connectViaDeviceFile("/dev/ttyUSB0")) {
            connected = true;
            Log.d(TAG, "Connected via /dev/ttyUSB0");
            return;
        }
        
        // Reached only when USB, the serial paths and /dev/ttyUSB0 have all failed; the individual
        // failures are only logged.
        throw new Exception("Could not connect to inbuilt thermal printer");
    }
    
    /**
     * Try to connect via USB
     */
    private boolean connectViaUSB() {
        try {
            UsbManager usbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
            if (usbManager == null) return false;
            
            HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
            Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
            
            while (deviceIterator.hasNext()) {
                UsbDevice device = deviceIterator.next();
                
                Log.d(TAG, "Found USB device: " + String.format("", 
                    device.getVendorId(), device.getProductId()));
                
                // Check if it's likely a printer
                if (isPrinterDevice(device)) {
                    // Stored in the field before setupUSBInterface runs, because that method
                    // claims the interface through mConnection.
                    mConnection = usbManager.openDevice(device);
                    if (mConnection != null) {
                        if (setupUSBInterface(device)) {
                            return true;
                        }
                        // An opened but unusable device is closed and the search continues, so the
                        // first device that both opens and yields an OUT endpoint wins.
                        mConnection.close();
                        mConnection = null;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception ends the search and is reported as a plain false, so connect moves on
            // to the serial attempt.
            Log.e(TAG, "USB connection failed", e);
        }
        return false;
    }
    
    /**
     * Check if device is likely a thermal printer
     */
    private boolean isPrinterDevice(UsbDevice device) {
        int vendorId = device.getVendorId();
        
        // Common printer interface class (7 = Printer)
        if (device.getDeviceClass() == UsbConstants.USB_CLASS_PRINTER) return true;
        
        // Known vendor IDs treated as printers
        if (vendorId == 0x0471 || vendorId == 0x067B || 
            vendorId == 0x1A86 || vendorId == 0x10C4) {
            // Matching a listed vendor is enough whatever the device class; this list is kept
            // apart from the one in DiscoveryActivity.
            return true;
        }
        
        return false;
    }
    
    /**
     * Setup USB interface for communication
     */
    private boolean setupUSBInterface(UsbDevice device) {
        try {
            // Use interface 0
            UsbInterface intf = device.getInterface(0);
            if (intf != null) {
                // The true flag forces the claim, detaching any kernel driver bound to the
                // interface.
                if (mConnection.claimInterface(intf, true)) {
                    // Find OUT endpoint
                    for (int i = 0; i < intf.getEndpointCount(); i++) {
                        UsbEndpoint ep = intf.getEndpoint(i);
                        if (ep.getDirection() == UsbConstants.USB_DIR_OUT) {
                            // The first OUT endpoint is taken; if the interface has none or the
                            // claim fails, the method returns false and the caller closes the
                            // connection.
                            mEndpoint = ep;
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "USB interface setup failed", e);
        }
        return false;
    }
    
    /**
     * Try to connect via Serial (common for embedded printers)
     */
    private boolean connectViaSerial() {
        try {
            String[] devicePaths = {"", "", "", ""};
            
            for (String path : devicePaths) {
                // The first path that exists and opens ends the loop; later paths are not tried.
                if (connectViaDeviceFile(path)) {
                    return true;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Serial connection failed", e);
        }
        return false;
    }
    
    /**
     * Connect via device file path
     */
    private boolean connectViaDeviceFile(String path) {
        try {
            File deviceFile = new File(path);
            // A missing file returns false without touching mOut; an existing file that cannot be
            // opened, for example for lack of permission, throws and is caught below.
            if (deviceFile.exists()) {
                mOut = new FileOutputStream(deviceFile);
                return true;
            }
        } catch (Exception e) {
            Log.d(TAG, "Device file " + path + " not available");
        }
        return false;
    }
    
    /**
     * Disconnect from printer
     */
    public void disconnect() {
        try {
            if (mOut != null) {
                // Flushed before closing so buffered bytes reach the device; failures here are
                // swallowed so the USB close below still runs.
                mOut.flush();
                mOut.close();
                mOut = null;
            }
        } catch (Exception e) {
            // Ignore
        }
        
        try {
            if (mConnection != null) {
                mConnection.close();
                mConnection = null;
            }
        } catch (Exception e) {
            // Ignore
        }
        
        connected = false;
    }
    
    /**
     * Write data to printer
     */
    public synchronized void write(byte[] data) throws Exception {
        // The method is synchronized, so concurrent callers send their arrays one call at a time.
        if (!connected) {
            throw new Exception("Printer not connected");
        }
        
        if (mConnection != null && mEndpoint != null) {
            // USB write
            int result = mConnection.bulkTransfer(mEndpoint, data, data.length, 1000);
            if (result < 0) {
                throw new Exception("USB write failed");
            }
        } else if (mOut != null) {
            // Serial write
            mOut.write(data);
            // Flushed after each write so every command leaves the stream at once.
            mOut.flush();
        } else {
            // Reached when connected is true but neither channel is set.
            throw new Exception("No output stream available");
        }
    }
    
    // -------- Printer Commands --------
    
    public void init() throws Exception {
        // Each command method hands its byte array to write, so every one of them throws when the
        // printer is not connected.
        write(new byte[]{});
    }
    
    public void alignLeft() throws Exception {
        write(new byte[]{});
    }
    
    public void alignCenter() throws Exception {
        write(new byte[]{});
    }
    
    public void alignRight() throws Exception {
        write(new byte[]{});
    }
    
    public void printText(String text) throws Exception {
        if (text == null) return;
        // The text is sent as UTF-8 bytes with nothing appended; callers supply any line breaks.
        byte[] data = text.getBytes("UTF-8");
        write(data);
    }
    
    public void setTextSize(int widthMultiplier, int heightMultiplier) throws Exception {
        // Multipliers are clamped to 1..8 and stored zero-based: width 2 and height 3 give w 1, h
        // 2 and n 0x12, while a width of 10 clamps to 8 and puts 7 in the high four bits.
        int w = Math.max(1, Math.min(8, widthMultiplier)) - 1;
        int h = Math.max(1, Math.min(8, heightMultiplier)) - 1;
        int n = (w << 4) | h;
        write(new byte[]{0x1D, 0x21, (byte)n}); // GS ! n
    }
    
    public void resetTextSize() throws Exception {
        write(new byte[]{});
    }
    
    public void feedLines(int n) throws Exception {
        // Zero or negative counts send nothing.
        if (n <= 0) return;
        write(new byte[]{});
    }
    
    public void cut() throws Exception {
        write(new byte[]{});
    }
    
    /**
     * Image printing is not implemented; only logs the request
     */
    public void printImage(Bitmap bmp) throws Exception {
        if (bmp == null) return;
        Log.d(TAG, "Image printing not yet implemented");
    }
    
    /**
     * Print barcode using ESC/POS commands
     */
    public void printBarcode(String data, int symbology, int width, int height) throws Exception {
        if (data == null || data.isEmpty()) return;
        
        // ESC/POS barcode command: GS k m n d1...dn
        // m = symbology, n = data length
        byte[] barcodeData = new byte[data.length() + 4];
        // Four header bytes precede the data: for "12345" with symbology 4 the array is 9 bytes,
        // 0x1D 0x6B 0x04 0x05 and then the five digit bytes.
        barcodeData[0] = 0x1D; // GS
        barcodeData[1] = 0x6B; // k
        barcodeData[2] = (byte)symbology;
        barcodeData[3] = (byte)data.length();
        System.arraycopy(data.getBytes(), 0, barcodeData, 4, data.length());
        
        write(barcodeData);
    }
    
    public boolean isConnected() {
        // Reports the flag only; the device is not probed.
        return connected;
    }
}
