/*
 * Builds a barcode detector for every format and a camera source that feeds it, and ties the
 * camera to the preview surface: the camera starts when the surface is created and stops when it
 * is destroyed. Without camera permission, startCamera asks for it and returns. A grant brings
 * control back through onRequestPermissionsResult to startCamera, while a denial leaves the screen
 * open with no preview. The detector's processor ends the activity on the first batch that holds
 * any barcode, and a failed start ends it with CommonStatusCodes.ERROR.
 */
package com.quaverix.rcog.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.quaverix.rcog.R;

import java.io.IOException;

/**
 * Shows the camera and returns the first barcode it reads, as the Parcelable extra "barcode"
 * with the result code CommonStatusCodes.SUCCESS.
 */
public class ScanBarCodeActivity extends Activity {

    /**
     * Request code that onRequestPermissionsResult matches to recognise its own camera request.
     */
    static final int cameraPermissionRequest = 1;

    SurfaceView cameraView;
    CameraSource cameraSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_barcode_activity);
        cameraView = (SurfaceView) findViewById(R.id.scan_barcode_camera_view);

        BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(this)
                .setBarcodeFormats(Barcode.ALL_FORMATS)
                .build();
        cameraSource = new CameraSource.Builder(this, barcodeDetector)
                .setAutoFocusEnabled(true)
                .build();

        // The camera needs a surface to draw on, so starting waits for surfaceCreated rather than
        // running in onCreate.
        cameraView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                startCamera();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // The source is only stopped here, so the same source can start again when the
                // surface comes back.
                cameraSource.stop();
            }
        });

        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {
            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                SparseArray<Barcode> barcodes = detections.getDetectedItems();
                if (barcodes.size() > 0) {
                    Intent data = new Intent();
                    // SparseArray.valueAt(0) is the barcode with the smallest key in this batch.
                    data.putExtra("barcode", barcodes.valueAt(0));
                    setResult(CommonStatusCodes.SUCCESS, data);
                    finish();
                }
            }
        });
    }

    private void startCamera() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, cameraPermissionRequest);
            return;
        }
        // Any exception from start ends the screen with ERROR and no data Intent.
        try {
            cameraSource.start(cameraView.getHolder());
        } catch (Exception e) {
            e.printStackTrace();
            setResult(CommonStatusCodes.ERROR);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults is empty when the request was cancelled, which is why the length is checked
        // before index 0 is read.
        if (requestCode == cameraPermissionRequest && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // release frees what stop keeps, so it waits until the activity itself ends.
        cameraSource.release();
    }
}
