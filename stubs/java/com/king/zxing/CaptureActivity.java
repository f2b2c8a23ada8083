// Stand-in for zxing-lite's CaptureActivity (the real library's line runs on CameraX, which cannot run on the
// Robolectric host, and there is no camera). It shows the subclass's layout (getLayoutId), sets up the scan through
// initCameraScan / getCameraScan as the library does, and takes the text of a scan from the starting Intent's extra
// "scan_result" (so a start command can simulate one): that text reaches onScanResultCallback as a QR_CODE Result on
// the main looper; a later Intent handed to the running activity (onNewIntent) with that extra is a further scan.
// When onScanResultCallback answers false, the activity returns the text itself, as the library
// does: RESULT_OK with the extra CameraScan.SCAN_RESULT, then finishes.
package com.king.zxing;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

public class CaptureActivity extends AppCompatActivity {

    public static final String EXTRA_SCAN_RESULT = "scan_result";

    private CameraScan cameraScan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            setContentView(layoutId);
        }
        initCameraScan();
        scan(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        scan(intent);
    }

    private void scan(Intent intent) {
        final String text = intent.getStringExtra(EXTRA_SCAN_RESULT);
        if (text != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        handleResult(new Result(text, null, null, BarcodeFormat.QR_CODE));
                    }
                }
            });
        }
    }

    /** The layout to show; the stand-in has none of its own, so 0 shows none. */
    public int getLayoutId() {
        return 0;
    }

    public void initCameraScan() {
        cameraScan = new CameraScan();
    }

    public CameraScan getCameraScan() {
        return cameraScan;
    }

    /** true when the subclass has handled the result itself. */
    public boolean onScanResultCallback(Result result) {
        return false;
    }

    private void handleResult(Result result) {
        if (onScanResultCallback(result)) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra(CameraScan.SCAN_RESULT, result.getText());
        setResult(RESULT_OK, intent);
        finish();
    }
}
