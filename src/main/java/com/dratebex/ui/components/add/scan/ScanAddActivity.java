/*
 * Scans ISBN barcodes with the camera through the base scanner activity and saves the scanned
 * book. Each detected barcode, or a tap on the debug-only simulate button, goes to handleScan,
 * which starts a BookInfoFetchTask for the value. The task's handler converts the fetched BookInfo
 * into a document and saves it. It finishes the screen on success and traces a scanner import of
 * one book either way.
 */
package com.dratebex.ui.components.add.scan;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.vision.barcode.Barcode;
import com.dratebex.api.BookInfo;
import com.dratebex.api.bookinfofetcher.BookInfoFetchTask;
import com.dratebex.api.bookinfofetcher.BookResponseHandler;
import com.dratebex.helpers.Barcodes;
import com.dratebex.infrastructure.Builds;
import com.dratebex.infrastructure.LibroErrors;
import com.dratebex.dratebex.R;
import com.dratebex.ui.components.add.BookAddAnalytics;
import com.dratebex.ui.components.camera.AbstractBarcodeScannerActivity;

public class ScanAddActivity extends AbstractBarcodeScannerActivity {
    private Button mSimulateScanActionBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // These ivars must be set before super.onCreate is called.
        setContentView(R.layout.activity_scan_add);
        mPreview = findViewById(R.id.scanAddSurfaceView);
        mGraphicOverlay = findViewById(R.id.scanAddGraphicOverlay);

        super.onCreate(savedInstanceState);

        initViews();
    }

    private void initViews() {

        // The simulate button feeds a fixed ISBN through the same path as a real scan, so the save
        // flow can be tried without a camera.
        this.mSimulateScanActionBtn = findViewById(R.id.scanAddSimultaeScanButton);
        this.mSimulateScanActionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Good for test
                handleScan("9788445071168");
            }
        });

        // Outside debug builds the button is removed from its parent view, so release users never
        // see it.
        if(! Builds.isDebug()){
            ViewGroup parent = (ViewGroup) this.mSimulateScanActionBtn.getParent();
            parent.removeView(this.mSimulateScanActionBtn);
        }
    }

    @Override
    public void onBarcodeDetected(Barcode barcode) {
        // Hands the barcode's raw value to the same path the simulate button uses.
        handleScan(barcode.rawValue);
    }

    @Override
    protected int getBarcodeFormat() {
        // Tells the base scanner which formats to look for, here the ISBN formats from Barcodes.
        return Barcodes.isbnBarcodeFormats();
    }

    private void handleScan(String val){
        // Callback handler for third party book info fetch task
        BookResponseHandler responseHandler = new BookResponseHandler() {
            @Override
            public void handleResponse(@Nullable BookInfo bookInfo) {
                // bookInfo may be null; it is passed to BookInfo.getBookDocument as is.
                BookInfo.getBookDocument(bookInfo).save(new OnSuccessListener() {
                    @Override
                    public void onSuccess(Object o) {
                        // finish() does not stop this method, so the analytics call after it still
                        // runs.
                        ScanAddActivity.this.finish();
                        BookAddAnalytics.traceBookImport(BookAddAnalytics.Source.SCANNER, 1, true);
                    }
                }, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        LibroErrors.logAndShow(ScanAddActivity.this, e, "Could not save book: "+e.getLocalizedMessage());
                        BookAddAnalytics.traceBookImport(BookAddAnalytics.Source.SCANNER, 1, false);
                    }
                });
            }
        };

        // Fetch book data using ISBN
        BookInfoFetchTask bookInfoFetchTask = new BookInfoFetchTask(responseHandler);
        bookInfoFetchTask.execute(val);
    }
}
