/*
 * Hosts a touch drawing view inside the signaturePad layout and, on Save, renders its strokes onto
 * a white bitmap. The static mBitmap is the hand-off to other screens. It outlives this activity
 * and keeps the last saved signature until the next Save replaces it. Clear resets both the
 * drawing and the signed flag, so Save is refused again until new strokes are made.
 */
package com.lorvito.it.yogapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

/**
 * Signature pad. Save keeps the signed pad in mBitmap, which BillActivity prints under the bill,
 * and returns RESULT_OK with "status" = "done"; Cancel returns RESULT_CANCELED.
 */
public class CaptureSignature extends Activity {
    public static Bitmap mBitmap;
    private Signature mSignature;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_signature);
        setTitle("Signature");

        mSignature = new Signature(this);
        LinearLayout pad = findViewById(R.id.signaturePad);
        pad.addView(mSignature, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        Button btnclear = findViewById(R.id.btnclear);
        Button btnsave = findViewById(R.id.btnsave);
        Button btncancel = findViewById(R.id.btncancel);
        btnclear.setOnClickListener(v -> mSignature.clear());
        btnsave.setOnClickListener(v -> {
            // signed turns true on the first touch event that is not ACTION_DOWN. A plain tap
            // (down, then up) therefore already counts as signed.
            if (!mSignature.signed) {
                Toast.makeText(this, "Please sign before saving", Toast.LENGTH_SHORT).show();
                return;
            }
            mBitmap = mSignature.toBitmap();
            setResult(RESULT_OK, new Intent().putExtra("status", "done"));
            finish();
        });
        btncancel.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
    }

    /** Draws the strokes the finger makes. */
    static class Signature extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        boolean signed;

        Signature(Context context) {
            super(context);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(6f);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Each ACTION_DOWN starts a new subpath, so separate strokes are not joined by a line.
            // Every other action, up included, extends the current stroke to the touch point.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                path.moveTo(event.getX(), event.getY());
            } else {
                path.lineTo(event.getX(), event.getY());
                signed = true;
            }
            invalidate();
            // Returning true claims the gesture, so the view keeps getting the move and up events
            // that follow the down.
            return true;
        }

        void clear() {
            path.reset();
            signed = false;
            invalidate();
        }

        Bitmap toBitmap() {
            // Uses the view's current laid-out size. createBitmap rejects a zero width or height,
            // so the view must have been measured first.
            Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The opaque white fill means that only the black strokes come out as dark pixels when
            // the bitmap is printed as a raster.
            canvas.drawColor(Color.WHITE);
            canvas.drawPath(path, paint);
            return bitmap;
        }
    }
}
