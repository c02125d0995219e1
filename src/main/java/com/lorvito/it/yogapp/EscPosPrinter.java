/*
 * Holds one Bluetooth RFCOMM connection to a receipt printer and turns each formatting action into
 * ESC/POS bytes written to the socket. connect must succeed before any other call, because every
 * send goes through write, which throws while no stream is open. disconnect returns the object to
 * that unconnected state, so it can connect again. Each command is flushed as soon as it is
 * written, so bytes reach the printer in call order.
 */
package com.lorvito.it.yogapp;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * ESC/POS printer on a Bluetooth serial-port (RFCOMM) socket. Each method sends the command
 * bytes for its action.
 */
public class EscPosPrinter {
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final byte ESC = 0x1B, GS = 0x1D;

    private final Context mContext;
    private BluetoothSocket mSocket;
    private OutputStream mOut;

    public EscPosPrinter(Context context) {
        this.mContext = context;
    }

    /** target is the printer's Bluetooth MAC address. */
    public void connect(String target) throws Exception {
        // getAdapter is reached only through the system service; a device with no Bluetooth gives
        // a null adapter and the call fails early.
        BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        if (adapter == null) {
            throw new Exception("Bluetooth is not available on this device");
        }
        // checkBluetoothAddress needs the upper-case colon form. "00:11:22:33:44:55" passes, while
        // lower-case hex such as "aa:bb:…" is rejected here.
        if (target == null || !BluetoothAdapter.checkBluetoothAddress(target)) {
            throw new Exception("Invalid printer address: " + target);
        }
        BluetoothDevice device = adapter.getRemoteDevice(target);
        try {
            mSocket = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
            mSocket.connect();
            mOut = mSocket.getOutputStream();
        } catch (IOException | SecurityException e) {
            // Clears a half-opened socket, so later writes report "Printer not connected" instead
            // of using a broken stream.
            disconnect();
            throw new Exception("Could not connect to printer " + target + ": " + e.getMessage());
        }
    }

    public void disconnect() {
        try {
            // Flushes before closing. IOExceptions are swallowed and the fields are nulled anyway,
            // so disconnect never throws.
            if (mOut != null) mOut.flush();
            if (mSocket != null) mSocket.close();
        } catch (IOException ignored) {
        }
        mOut = null;
        mSocket = null;
    }

    private void write(byte[] data) throws Exception {
        if (mOut == null) {
            throw new Exception("Printer not connected");
        }
        mOut.write(data);
        mOut.flush();
    }

    private void command(int... codes) throws Exception {
        byte[] data = new byte[codes.length];
        // Each int is narrowed to its low byte. command(ESC, 'a', 1) sends the three bytes 0x1B,
        // 0x61, 0x01.
        for (int i = 0; i < codes.length; i++) data[i] = (byte) codes[i];
        write(data);
    }

    public void init() throws Exception {
        command(ESC, '@');
    }

    public void alignLeft() throws Exception {
        command(ESC, 'a', 0);
    }

    public void alignCenter() throws Exception {
        command(ESC, 'a', 1);
    }

    public void alignRight() throws Exception {
        command(ESC, 'a', 2);
    }

    /** Width and height multipliers 1 to 8. */
    public void setTextSize(int width, int height) throws Exception {
        // Values are clamped to 1–8 and stored as 0–7. setTextSize(2, 3) sends (1 << 4) | 2 =
        // 0x12, and setTextSize(0, 12) sends 0x07.
        int w = Math.max(1, Math.min(8, width)) - 1;
        int h = Math.max(1, Math.min(8, height)) - 1;
        command(GS, '!', (w << 4) | h);
    }

    public void resetTextSize() throws Exception {
        command(GS, '!', 0);
    }

    public void printText(String text) throws Exception {
        // The text is sent as UTF-8 bytes with no newline added, so callers append "\n"
        // themselves.
        if (text != null) write(text.getBytes("UTF-8"));
    }

    /** GS v 0: the bitmap as a raster image, one bit a pixel, dark pixels printed. */
    public void printImage(Bitmap bmp) throws Exception {
        if (bmp == null) return;
        // Each row is padded to whole bytes. A width of 100 gives rowBytes 13, of which the last 4
        // bits are unused.
        int width = bmp.getWidth(), height = bmp.getHeight(), rowBytes = (width + 7) / 8;
        byte[] data = new byte[8 + rowBytes * height];
        data[0] = GS; data[1] = 'v'; data[2] = '0'; data[3] = 0;
        // The sizes are written low byte first. rowBytes 300 becomes 44 then 1, and a height of
        // 600 becomes 88 then 2.
        data[4] = (byte) rowBytes; data[5] = (byte) (rowBytes >> 8);
        data[6] = (byte) height; data[7] = (byte) (height >> 8);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = bmp.getPixel(x, y);
                // This is a weighted grey level out of 255. A pixel of (100, 100, 100) gives 100,
                // which is below 128, so it prints. A pixel with alpha 127 or less never prints,
                // whatever its colour.
                int luminance = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
                if (Color.alpha(pixel) > 127 && luminance < 128) {
                    // The leftmost pixel of each byte is its top bit. x = 10 sets bit 0x20 of byte
                    // 1 in that row.
                    data[8 + y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        write(data);
    }

    /** GS h height, GS w module width, GS k m n data (symbology m from 65, e.g. 73 = CODE128). */
    public void printBarcode(String data, int symbology, int width, int height) throws Exception {
        if (data == null || data.isEmpty()) return;
        byte[] content = data.getBytes("US-ASCII");
        // Height and module width must be sent before the GS k command that prints the barcode.
        command(GS, 'h', height);
        command(GS, 'w', width);
        byte[] command = new byte[4 + content.length];
        // The data length goes in a single byte, so the content is limited to what one byte can
        // count.
        command[0] = GS; command[1] = 'k'; command[2] = (byte) symbology; command[3] = (byte) content.length;
        System.arraycopy(content, 0, command, 4, content.length);
        write(command);
    }

    public void feedLines(int lines) throws Exception {
        // A zero or negative count sends nothing.
        if (lines > 0) command(ESC, 'd', lines);
    }

    /** Feeds to the cutter, then a partial cut. */
    public void cut() throws Exception {
        command(GS, 'V', 66, 0);
    }
}
