/*
 * Opens the camera in onResume and releases it in onPause. The preview starts only once both the
 * camera is open and the surface exists; whichever of the two comes second calls startPreview,
 * through the mSurfaceReady flag and the mCamera field. Every preview frame goes to one reused QR
 * reader. The first successful decode sets the result and finishes. A missing or failing camera
 * ends the screen with RESULT_CANCELED and a toast.
 */
package com.lorvito.it.yogapp;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * Shows the back camera's preview and decodes each preview frame until a QR code is read, then
 * returns its text in the extra "SCAN_RESULT".
 */
public class ScannedBarcodeActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private Camera mCamera;
    private SurfaceHolder mHolder;
    private boolean mSurfaceReady;
    private final QRCodeReader mReader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanned_barcode);
        setTitle("Scan QR Code");
        mHolder = ((SurfaceView) findViewById(R.id.surfaceView)).getHolder();
        mHolder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Camera.getNumberOfCameras() == 0) {
            closeWithoutResult("No camera found");
            return;
        }
        try {
            // Camera.open throws a RuntimeException when the camera is in use or cannot be opened,
            // which the catch below turns into a cancelled result.
            mCamera = Camera.open(backCamera());
            mCamera.setPreviewCallback(this);
            // If the surface is not ready yet, surfaceCreated starts the preview later.
            if (mSurfaceReady) startPreview();
        } catch (RuntimeException e) {
            closeWithoutResult("Camera is not available");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mCamera != null) {
            // The callback is removed before the camera is stopped and released, so no frame is
            // delivered to a released camera.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            // Nulled so that a later surfaceCreated does not start a preview on the released
            // camera.
            mCamera = null;
        }
    }

    private void closeWithoutResult(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        setResult(RESULT_CANCELED);
        finish();
    }

    private static int backCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) return i;
        }
        // Falls back to camera 0 when no camera faces back.
        return 0;
    }

    private void startPreview() {
        try {
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
        } catch (IOException e) {
            closeWithoutResult("Camera preview failed");
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        if (mCamera != null) startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceReady = false;
    }

    /** The frame's luminance plane (NV21) is what ZXing reads. */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The crop covers the whole frame, at the preview size read from the camera for this
        // frame.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            Result result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", result.getText()));
            finish();
        } catch (ReaderException e) {
            // no QR code in this frame: wait for the next one
        } finally {
            // Runs whether or not the decode succeeded, so no reader state is carried into the
            // next frame.
            mReader.reset();
        }
    }
}
