/*
 * Adapts EscPosPrinter to the PrinterManager interface by holding one instance, created on each
 * connect, and forwarding every call to it. Unlike the built-in adapter, the command methods do
 * not check for a missing printer, so calling any of them before connect throws a
 * NullPointerException.
 */
package com.lorvito.it.yogapp;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * ESC/POS Printer Adapter
 * Implements PrinterManager interface using EscPosPrinter
 */
public class EscPosManager implements PrinterManager {
    private EscPosPrinter printer;
    private boolean connected = false;

    @Override
    public void connect(String target, Context context) throws Exception {
        printer = new EscPosPrinter(context);
        // The target is passed on as given, including null; connected is set only if this call
        // returns without throwing.
        printer.connect(target);
        connected = true;
    }

    @Override
    public void disconnect() {
        if (printer != null) {
            printer.disconnect();
        }
        // The printer instance is kept after disconnect, so later commands reach it rather than
        // failing on null.
        connected = false;
    }

    @Override
    public void init() throws Exception {
        printer.init();
    }

    @Override
    public void alignLeft() throws Exception {
        printer.alignLeft();
    }

    @Override
    public void alignCenter() throws Exception {
        printer.alignCenter();
    }

    @Override
    public void alignRight() throws Exception {
        printer.alignRight();
    }

    @Override
    public void setTextSize(int widthMultiplier, int heightMultiplier) throws Exception {
        printer.setTextSize(widthMultiplier, heightMultiplier);
    }

    @Override
    public void resetTextSize() throws Exception {
        printer.resetTextSize();
    }

    @Override
    public void printText(String text) throws Exception {
        printer.printText(text);
    }

    @Override
    public void printImage(Bitmap bmp) throws Exception {
        printer.printImage(bmp);
    }

    @Override
    public void printBarcode(String data, int symbology, int width, int height) throws Exception {
        printer.printBarcode(data, symbology, width, height);
    }

    @Override
    public void feedLines(int n) throws Exception {
        printer.feedLines(n);
    }

    @Override
    public void cut() throws Exception {
        printer.cut();
    }

    @Override
    public boolean isConnected() {
        // Uses only this adapter's flag and the presence of an instance; the printer's own state
        // is not consulted.
        return connected && printer != null;
    }
}
