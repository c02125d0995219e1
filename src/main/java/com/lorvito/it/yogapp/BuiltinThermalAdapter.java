/*
 * Adapts BuiltinThermalPrinter to the PrinterManager interface: connect builds a fresh printer for
 * the given context, and each command is forwarded to it. Before any connect the printer is null
 * and every command silently does nothing. After disconnect the printer object remains, so
 * commands reach it and fail there as not connected.
 */
package com.lorvito.it.yogapp;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Built-in Thermal Printer Adapter
 * Implements PrinterManager interface using BuiltinThermalPrinter
 */
public class BuiltinThermalAdapter implements PrinterManager {
    private BuiltinThermalPrinter printer;
    private boolean connected = false;

    @Override
    public void connect(String target, Context context) throws Exception {
        // Each connect builds a new printer instance and replaces the field.
        printer = new BuiltinThermalPrinter(context);
        // A null target is passed on as an empty string.
        printer.connect(target != null ? target : "");
        // Set only when printer.connect returns without throwing; on failure the exception
        // propagates and the flag keeps its prior value.
        connected = true;
    }

    @Override
    public void disconnect() {
        if (printer != null) {
            printer.disconnect();
        }
        connected = false;
    }

    @Override
    public void init() throws Exception {
        if (printer != null) {
            printer.init();
        }
    }

    @Override
    public void alignLeft() throws Exception {
        if (printer != null) {
            printer.alignLeft();
        }
    }

    @Override
    public void alignCenter() throws Exception {
        if (printer != null) {
            printer.alignCenter();
        }
    }

    @Override
    public void alignRight() throws Exception {
        if (printer != null) {
            printer.alignRight();
        }
    }

    @Override
    public void setTextSize(int widthMultiplier, int heightMultiplier) throws Exception {
        if (printer != null) {
            printer.setTextSize(widthMultiplier, heightMultiplier);
        }
    }

    @Override
    public void resetTextSize() throws Exception {
        if (printer != null) {
            printer.resetTextSize();
        }
    }

    @Override
    public void printText(String text) throws Exception {
        if (printer != null) {
            printer.printText(text);
        }
    }

    @Override
    public void printImage(Bitmap bmp) throws Exception {
        if (printer != null) {
            printer.printImage(bmp);
        }
    }

    @Override
    public void printBarcode(String data, int symbology, int width, int height) throws Exception {
        if (printer != null) {
            printer.printBarcode(data, symbology, width, height);
        }
    }

    @Override
    public void feedLines(int n) throws Exception {
        if (printer != null) {
            printer.feedLines(n);
        }
    }

    @Override
    public void cut() throws Exception {
        if (printer != null) {
            printer.cut();
        }
    }

    @Override
    public boolean isConnected() {
        // All three must hold: this adapter's flag, a printer instance, and that printer's own
        // connected flag, which its disconnect clears.
        return connected && printer != null && printer.isConnected();
    }
}
