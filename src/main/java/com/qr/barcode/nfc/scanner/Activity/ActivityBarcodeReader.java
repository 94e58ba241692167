/*
 * Scans codes through a camera view placed in content_frame, re-encodes each decoded text as a
 * CODE_128 image, saves it as a JPEG and opens ActivityBarcodescanresult. The path and text reach
 * that screen through its static SetImgPath, which is called just before startActivity. The camera
 * is held only between onResume and onPause, and onResume registers this activity as the scanner's
 * result handler each time. Toolbar taps open the gallery reader or the history screen, toggle the
 * flash, or leave. Leaving and back press both go through CloseScreen, which on a coin flip shows
 * an interstitial ad and delays the main screen. generateQRCode follows the same save-and-open
 * path for a QR image sized to the display.
 */
package com.qr.barcode.nfc.scanner.Activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidmads.library.qrgenearator.QRGContents;
import androidmads.library.qrgenearator.QRGEncoder;
import androidmads.library.qrgenearator.QRGSaver;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.qr.barcode.nfc.scanner.Activity.CreateBarcode.ActivityBarcodeReadGallery;
import com.qr.barcode.nfc.scanner.DatabaseBarcode.DbhistoryBarcode;
import com.qr.barcode.nfc.scanner.R;
import com.qr.barcode.nfc.scanner.Utils.AdManager;
import com.qr.barcode.nfc.scanner.Utils.Util;

import java.util.Calendar;
import java.util.Random;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class ActivityBarcodeReader extends AppCompatActivity implements ZXingScannerView.ResultHandler,  View.OnClickListener {

    /**
     * Created in onCreate; onResume and onPause dereference it, so it must exist before the first
     * resume.
     */
    private ZXingScannerView mScannerView;
    ImageView btnbacks,lightButton;
    ImageView historyButton,gallerybutton;
    AdManager adManager;

    DbhistoryBarcode historyBarcode = new DbhistoryBarcode();
    /**
     * Shared by every navigation in this class; each start overwrites it with a new Intent.
     */
    Intent intent;
    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_barcodereaader);

        adManager=new AdManager();

        lightButton =findViewById(R.id.lightButton);
        btnbacks =findViewById(R.id.btnbacks);
        lightButton.setOnClickListener(this);
        btnbacks.setOnClickListener(this);

        historyButton =findViewById(R.id.historyButton);
        gallerybutton =findViewById(R.id.gallerybutton);
        historyButton.setOnClickListener(this);
        gallerybutton.setOnClickListener(this);

        ViewGroup contentFrame = findViewById(R.id.content_frame);
        mScannerView = new ZXingScannerView(this);
        // The scanner view is built in code and added to the layout's frame, so the layout only
        // supplies the container.
        contentFrame.addView(mScannerView);

    }


    @Override
    public void handleResult(Result rawResult) {
        // The scanned format is not consulted: whatever was read, QR included, is re-encoded as
        // CODE_128.
        CreateBarcode(rawResult.getText());
    }

    /**
     * Renders Value as a 270x150 CODE_128 bitmap, saves it and opens the result screen. Without
     * storage permission it only asks for it: nothing is saved, no screen opens, and the scan is
     * not repeated once permission is granted. A text CODE_128 cannot hold, such as one with
     * non-ASCII characters, gives no image: the result screen then shows the text alone.
     */
    public void CreateBarcode(String Value){

        // Stays null when encoding throws, and that null is what reaches the saver and the result
        // screen.
        Bitmap bitmap = null;
        int h = 150;
        int w = 270;

        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        try {
            // The matrix is requested at w x h, but comes back wider when the text needs it, so the
            // bitmap and the loop take its own size and each cell maps to one pixel.
            BitMatrix bitMatrix = multiFormatWriter.encode(Value, BarcodeFormat.CODE_128, w, h);
            w = bitMatrix.getWidth();
            h = bitMatrix.getHeight();

            // RGB_565 is enough because only black and white are written. It uses 2 bytes per
            // pixel, so 270 * 150 * 2 = 81,000 bytes at the asked size.
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
            for (int x = 0; x < w; x++) {
                for (int y = 0; y < h; y++) {
                    bitmap.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
        } catch (WriterException | IllegalArgumentException e) {
            e.printStackTrace();
        }

        // The file name is "BarCode_" plus the current time in milliseconds, so two saves within
        // one millisecond would share a name.
        Calendar mCalender=Calendar.getInstance();
        // Checked on every scan; request code 0 is not handled in this class.
        int per = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (per == PackageManager.PERMISSION_GRANTED) {

            long Timemill = mCalender.getTimeInMillis();

            String SCBImageName = "BarCode_"+Timemill;

            try {

                QRGSaver mQRGSaver = new QRGSaver();
                mQRGSaver.save(Util.Savescanbarcode, SCBImageName, bitmap, QRGContents.ImageType.IMAGE_JPEG);

                // The path repeats what QRGSaver writes: folder, name, then ".jpg" because
                // IMAGE_JPEG was chosen. It is set before startActivity because the result screen
                // reads the static fields in onCreate.
                ActivityBarcodescanresult.SetImgPath(Util.Savescanbarcode+SCBImageName+".jpg",Value);
                intent = new Intent(this, ActivityBarcodescanresult.class);
                startActivity(intent);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            ActivityCompat.requestPermissions(this, permissions, 0);
        }

    }

    /**
     * Builds a square QR image for message, saves it, asks the media scanner to index it and opens
     * ActivityQrscanresult; without storage permission it only requests it.
     */
    public void generateQRCode(String message) {

        int per = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (per == PackageManager.PERMISSION_GRANTED) {
            Bitmap bitmap = null;
            Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            int width = point.x;
            int height = point.y;
            int smallerDimention = width < height ? width : height;
            // Side is three quarters of the shorter screen side: a 1080 x 1920 display gives 1080
            // * 3 / 4 = 810 pixels.
            smallerDimention = smallerDimention * 3 / 4;

            // Generate QRCode
            QRGEncoder qrgEncoder = new QRGEncoder(
                    message, null,
                    QRGContents.Type.TEXT,
                    smallerDimention);
            qrgEncoder.setColorBlack(Color.BLACK);
            qrgEncoder.setColorWhite(Color.WHITE);
            try {
                // On failure bitmap stays null and the save below still runs with it.
                bitmap = qrgEncoder.getBitmap();
            } catch (Exception e) {
                e.printStackTrace();
            }

            Calendar mCalender = Calendar.getInstance();
            long Timemill = mCalender.getTimeInMillis();
            try {
                String SQRImageName = "Img_"+Timemill;
                QRGSaver mQRGSaver = new QRGSaver();
                mQRGSaver.save(Util.Savescanbarcode, SQRImageName, bitmap, QRGContents.ImageType.IMAGE_JPEG);



                String ImgName = Util.SaveQrCode+SQRImageName+".jpg";
                // Asks the media store to index the path as image/jpeg; the null callback means
                // completion is not awaited.
                MediaScannerConnection.scanFile(this, new String[]{ImgName}, new String[]{"image/jpeg"}, null);


                // Same hand-off as the barcode path: static setter first, then the screen that
                // reads it.
                ActivityQrscanresult.SetImgPath(Util.Savescanbarcode+SQRImageName+".jpg",message);
                intent = new Intent(this, ActivityQrscanresult.class);
                startActivity(intent);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            ActivityCompat.requestPermissions(this, permissions, 0);
        }

    }

    @Override
    public void onBackPressed(){
        CloseScreen();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is set again before each camera start so results keep arriving here after a
        // pause.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the camera whenever the screen is not in front.
        mScannerView.stopCamera();
    }

    /**
     * Mirrors the last setFlash call made from the light button; starts false on each new
     * instance.
     */
    private boolean flashState = false;
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.gallerybutton: {
                intent = new Intent(this, ActivityBarcodeReadGallery.class);
                startActivity(intent);
                break;
            }

            case R.id.btnbacks: {
                CloseScreen();
                break;
            }

            case R.id.historyButton: {
                startActivity(new Intent(this, ActivityHistoryscreen.class));
                break;
            }

            case R.id.lightButton: {

                if (flashState == false) {
                    // The icon shows what the next tap will do: with the flash on, the "off" icon
                    // is displayed.
                    view.setBackgroundResource(R.drawable.icv_flashoff);
                    Util.ShowTostMessage(this, "Flashlight turned on");
                    mScannerView.setFlash(true);
                    flashState = true;
                } else if (flashState == true) {
                    view.setBackgroundResource(R.drawable.icv_flashon);
                    Util.ShowTostMessage(this, "Flashlight turned off");
                    mScannerView.setFlash(false);
                    flashState = false;
                }
                break;

            }
        }
    }

    /**
     * Shows the ad preloaded by the shared AdManager only if it has finished loading: a progress
     * dialog appears, and after 1000 ms the ad is shown unless the activity is finishing. The
     * listener only logs load failures.
     */
    private void ShowInterstrialAd() {
        try {
            // Replaces the AdManager created in onCreate with the shared instance that holds the
            // preloaded ad.
            adManager = AdManager.getInstance();
            final InterstitialAd mInterstitialAd = adManager.getAd();

            if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {

                final ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Showing Ad..");
                progressDialog.show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            mInterstitialAd.show();
                            // Cleared each time an ad is shown from here.
                            ActivitySplashscreen.IsAdShow = false;

                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }

                        }

                    }
                }, 1000);

                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {

                        super.onAdFailedToLoad(error);
                        Log.e("TAG", "FAIL AD LOAD : " + error);

                    }


                });

            }
            // Runs whether or not an ad was shown, so a new load starts on each call.
            adManager.createAd(this);

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * nextInt(2) returns 0 or 1, so about half of the exits try an ad. On 1 the main screen starts
     * after 800 ms and the ad after 1000 ms, so the ad appears over the main screen. This activity
     * is never finished, so it stays on the back stack.
     */
    public void CloseScreen(){
        Random rand = new Random();
        int randomNum = rand.nextInt(2);
        if (randomNum == 1) {

            ShowInterstrialAd();
        }

        if (randomNum == 1) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(ActivityBarcodeReader.this, ActivityMainScreen.class);
                    startActivity(intent);

                }
            }, 800);
        } else {
            Intent intent = new Intent(ActivityBarcodeReader.this, ActivityMainScreen.class);
            startActivity(intent);

        }
    }
}
