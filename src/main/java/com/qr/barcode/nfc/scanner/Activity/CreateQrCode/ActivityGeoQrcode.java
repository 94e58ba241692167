/*
 * Collects a latitude, longitude and query, joins them with "/-/" into one text payload, and
 * encodes it as a square black-on-white QR bitmap that replaces the form on screen. Initview binds
 * the views and starts in the form state. The done button runs CreateQrCode, which checks the
 * inputs, fills the summary labels through ShowGeneratedData and draws the code. When
 * write-storage permission is held, it also saves the code as a JPEG and clears the inputs.
 * ViewVisibleInvisible switches between the form panel and the QR panel. ShowGeneratedData may
 * show an interstitial ad, and each ad attempt asks the shared AdManager to load the next one.
 */
package com.qr.barcode.nfc.scanner.Activity.CreateQrCode;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidmads.library.qrgenearator.QRGContents;
import androidmads.library.qrgenearator.QRGEncoder;
import androidmads.library.qrgenearator.QRGSaver;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.qr.barcode.nfc.scanner.R;
import com.qr.barcode.nfc.scanner.Utils.AdManager;
import com.qr.barcode.nfc.scanner.Utils.CustomTextviewRegular;
import com.qr.barcode.nfc.scanner.Utils.Util;

import java.util.Calendar;
import java.util.Random;

public class ActivityGeoQrcode extends AppCompatActivity implements View.OnClickListener {

    // ===================================Activity Initilise===================

    ImageView btn_backs, btn_dones ;

    // Layout View
    RelativeLayout rel_viewcontactdetails,rel_viewqrcode;
    CustomTextviewRegular lbl_geolatitude, lbl_longitude,lbl_query;
    EditText edt_latitude, edt_longitude,edt_query;
    ImageView geo_qrimage;

    // QR CODE InFORMATION
    String inputValue;
    /**
     * Built fresh on each accepted submit; bitmap keeps its output so the save step writes the
     * same image that is on screen.
     */
    private QRGEncoder qrgEncoder;
    private Bitmap bitmap;

    AdManager adManager;
    FrameLayout mAdBannerFrame;

    // ===================================Activity Life Cycle===================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_geoqrcode);
        Initview();
    }
    public void Initview() {
        // set admanager Class
        adManager = new AdManager();
        mAdBannerFrame = findViewById(R.id.mAdBannerFrame);
        adManager.LoadBannerAds(ActivityGeoQrcode.this,mAdBannerFrame);

        geo_qrimage = findViewById(R.id.geo_qrimage);

        // Layout View
        rel_viewcontactdetails = findViewById(R.id.rel_viewcontactdetails);
        rel_viewqrcode = findViewById(R.id.rel_viewqrcode);

        btn_backs = findViewById(R.id.btn_backs);
        btn_dones = findViewById(R.id.btn_dones);

        btn_backs.setOnClickListener(this);
        btn_dones.setOnClickListener(this);

        // Must run after both panels and btn_dones are bound above, since it sets their
        // visibility; value 1 opens on the input form.
        ViewVisibleInvisible(1);
        edt_latitude = findViewById(R.id.edt_latitude);
        edt_longitude = findViewById(R.id.edt_longitude);
        edt_query = findViewById(R.id.edt_query);

        lbl_geolatitude= findViewById(R.id.lbl_geolatitude);
        lbl_longitude = findViewById(R.id.lbl_longitude);
        lbl_query= findViewById(R.id.lbl_query);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btn_backs:
                Intent intent1 = new Intent(ActivityGeoQrcode.this,ActivitySelectQrCode.class);
                startActivity(intent1);
                break;

            case R.id.btn_dones:
                CreateQrCode();
                break;
        }
    }
    /**
     * Does not call super, so back always opens the selection screen as a new activity; this
     * activity is not finished here.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(ActivityGeoQrcode.this,ActivitySelectQrCode.class);
        startActivity(intent);
    }

    /**
     * Value 1 shows the form and the done button, value 2 shows the QR panel and hides done; any
     * other value leaves visibility unchanged.
     */
    public void ViewVisibleInvisible(int value) {

        if (value == 1) {
            // layout visible
            rel_viewcontactdetails.setVisibility(View.VISIBLE);
            rel_viewqrcode.setVisibility(View.GONE);
            btn_dones.setVisibility(View.VISIBLE);

        } else if (value == 2) {
            // layout visible
            rel_viewcontactdetails.setVisibility(View.GONE);
            rel_viewqrcode.setVisibility(View.VISIBLE);
            btn_dones.setVisibility(View.GONE);
        }
    }

    public void CreateQrCode() {

        // Prefixing "" turns each Editable into a String; matches("") is true only for a
        // zero-length value, so a field holding only spaces passes the check.
        String latitude = "" + edt_latitude.getText().toString();
        String longitude = "" + edt_longitude.getText();
        String query = "" + edt_query.getText();


        if (latitude.matches("")) {
            Util.ShowTostMessage(ActivityGeoQrcode.this,"Please enter all value.");
        } else if (longitude.matches("")) {
            Util.ShowTostMessage(ActivityGeoQrcode.this,"Please enter all value.");
        }else if (query.matches("")){
            Util.ShowTostMessage(ActivityGeoQrcode.this,"Please enter all value.");
        }else {
            // Example: 12.97, 77.59 and park give "12.97/-/77.59/-/park", which ShowGeneratedData
            // splits back into the three label values.
            inputValue = latitude+ "/-/" + longitude+ "/-/" + query;

            ShowGeneratedData(inputValue);

            if (inputValue.length() > 0) {
                WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                Display display = manager.getDefaultDisplay();
                Point point = new Point();
                display.getSize(point);
                int width = point.x;
                int height = point.y;
                // The side is three quarters of the shorter screen side, e.g. a 1080x1920 display
                // gives min 1080, then 1080*3/4 = 810 pixels.
                int smallerDimension = width < height ? width : height;
                smallerDimension = smallerDimension * 3 / 4;

                qrgEncoder = new QRGEncoder(inputValue, null, QRGContents.Type.TEXT, smallerDimension);

                qrgEncoder.setColorBlack(Color.BLACK);
                qrgEncoder.setColorWhite(Color.WHITE);

                try {
                    // The QR panel is shown before encoding; an exception from getBitmap is only
                    // printed.
                    ViewVisibleInvisible(2);
                    bitmap = qrgEncoder.getBitmap();
                    geo_qrimage.setImageBitmap(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Calendar cal = Calendar.getInstance();

                int REQ_CODE = 0;
                // Without the permission, the request is raised with code 0 and this call ends
                // without saving or clearing the fields, while the code stays on screen.
                int permissionCheck = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                    try {
                        // The name ends in the current epoch milliseconds, so each save gets its
                        // own file; the toast reports QRGSaver's boolean result.
                        boolean save = new QRGSaver().save(Util.SaveQrCode, "Geo_QrCode_" + cal.getTimeInMillis(), bitmap, QRGContents.ImageType.IMAGE_JPEG);
                        String result = save ? "Image Saved" : "Image Not Saved";
                        Util.ShowTostMessage(ActivityGeoQrcode.this,result);
                        // Clears the inputs even when save returned false; the labels and the QR
                        // panel keep the last values.
                        SetEdtvaluenull();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else
                    ActivityCompat.requestPermissions(ActivityGeoQrcode.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQ_CODE);
            } else {
                Util.ShowTostMessage(ActivityGeoQrcode.this,"Text can not empty!");
            }
        }

    }

    /**
     * nextInt(2) yields 0 or 1, so the ad path runs on about half of the calls. The split relies
     * on the three-part format built in CreateQrCode, with indexes 0 to 2 mapping to latitude,
     * longitude and query.
     */
    public void ShowGeneratedData(String Qurdetails) {
        Random r = new Random();
        int rand = r.nextInt(2);
        if(rand==1) {
            ShowInterstrialAd();
        }
        String geodetails[]=Qurdetails.split("/-/");
        lbl_geolatitude.setText("Latitude : "+geodetails[0]);
        lbl_longitude.setText("Longitude : "+geodetails[1]);
        lbl_query.setText("Query : "+geodetails[2]);

    }

    /**
     * setText(null) leaves each field empty; this runs only after a save attempt made with the
     * permission granted.
     */
    public void SetEdtvaluenull(){
        edt_latitude.setText(null);
        edt_longitude.setText(null);
        edt_query.setText(null);
    }

    /**
     * Uses the shared AdManager instance, not the banner one created in Initview. A loaded ad is
     * shown after a one-second progress dialog, and only if the activity is not finishing by then.
     * createAd runs whether or not an ad was shown, so the next one starts loading.
     */
    private void ShowInterstrialAd() {//show and load Interstatial Ad
        try {
            AdManager adManager = AdManager.getInstance();
            final InterstitialAd ad = adManager.getAd();
            if (ad != null && ad.isLoaded()) {
                final ProgressDialog progressDialog = new ProgressDialog(ActivityGeoQrcode.this);
                progressDialog.setMessage("Showing Ad..");
                progressDialog.show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            ad.show();
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    }
                }, 1000);
                // Set after the delayed show is posted but before it runs; the close handler adds
                // nothing, and load failures are only logged.
                ad.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();

                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError error) {
                        super.onAdFailedToLoad(error);
                        Log.e("TAG", "FAIL AD LOAD : " + error);
                    }
                });
            }
            adManager.createAd(ActivityGeoQrcode.this);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}
