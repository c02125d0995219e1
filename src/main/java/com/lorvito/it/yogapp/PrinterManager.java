package com.lorvito.it.yogapp;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Interface for printer operations.
 * Provides common methods for different printer types.
 */
public interface PrinterManager {

    /**
     * Connect to printer
     */
    void connect(String target, Context context) throws Exception;

    /**
     * Disconnect from printer
     */
    void disconnect();

    /**
     * Check if printer is connected
     */
    boolean isConnected();

    /**
     * Initialize printer
     */
    void init() throws Exception;

    /**
     * Print text
     */
    void printText(String text) throws Exception;

    /**
     * Print image/bitmap
     */
    void printImage(Bitmap bitmap) throws Exception;

    /**
     * Print barcode
     * @param data Barcode data
     * @param symbology Barcode type (implementation specific)
     * @param width Barcode width
     * @param height Barcode height
     */
    void printBarcode(String data, int symbology, int width, int height) throws Exception;

    /**
     * Cut paper
     */
    void cut() throws Exception;

    /**
     * Feed the given number of lines
     */
    void feedLines(int lines) throws Exception;

    /**
     * Set text alignment - Left
     */
    void alignLeft() throws Exception;

    /**
     * Set text alignment - Center
     */
    void alignCenter() throws Exception;

    /**
     * Set text alignment - Right
     */
    void alignRight() throws Exception;

    /**
     * Set text size
     * @param width Width multiplier
     * @param height Height multiplier
     */
    void setTextSize(int width, int height) throws Exception;

    /**
     * Reset text size to normal
     */
    void resetTextSize() throws Exception;
}
