package com.lorvito.it.yogapp;

import android.content.Context;

/**
 * PrinterFactory returns a connected PrinterManager, trying the builtin thermal adapter
 * first and falling back to the ESC/POS manager.
 */
public class PrinterFactory {
    /** The target that Global.printerManager was connected to. */
    private static String connectedTarget;

    /**
     * Returns the manager in Global.printerManager while it reports connected to this target.
     * Otherwise it tries BuiltinThermalAdapter, then EscPosManager, and stores whichever one
     * connects.
     */
    public static PrinterManager getPrinter(String target, Context ctx) throws Exception {
        // If already connected to this target via Global.printerManager, reuse
        if (Global.printerManager != null && Global.printerManager.isConnected() && target.equals(connectedTarget)) {
            return Global.printerManager;
        }

        // Try builtin thermal adapter first
        try {
            PrinterManager mgr = new BuiltinThermalAdapter();
            mgr.connect(target, ctx);
            Global.printerManager = mgr;
            connectedTarget = target;
            return mgr;
        } catch (Exception e) {
            // If builtin adapter failed, fall back to ESC/POS manager
            try {
                PrinterManager bt = new EscPosManager();
                bt.connect(target, ctx);
                Global.printerManager = bt;
                connectedTarget = target;
                return bt;
            } catch (Exception ex) {
                // The builtin adapter's exception is dropped, so this message carries only the
                // ESC/POS failure.
                throw new Exception("Could not initialize any printer: " + ex.getMessage());
            }
        }
    }
}
