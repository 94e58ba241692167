/*
 * Shows the menu of code types the user can create and opens the matching editor screen for each
 * tile. The URL, TEXT and PHONE tiles share ActivitySingleTextQrcode, so before starting it they
 * set its static QRTYPE, which that screen reads while it is being created. Leaving through the
 * back button or back key goes to CloseScreen, which returns to the main screen and, on a random
 * half of calls, first tries to show an interstitial ad from the shared AdManager.
 */
package com.qr.barcode.nfc.scanner.Activity.CreateQrCode;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.qr.barcode.nfc.scanner.Activity.ActivityMainScreen;
import com.qr.barcode.nfc.scanner.Activity.ActivitySplashscreen;
import com.qr.barcode.nfc.scanner.R;
import com.qr.barcode.nfc.scanner.Utils.AdManager;

import java.util.Random;

public class ActivitySelectQrCode extends AppCompatActivity implements View.OnClickListener {

    Intent mIntent;
    RelativeLayout rel_createurl, rel_createcontact, rel_createemail, rel_createsms,
            rel_createtext, rel_createphone, rel_createwifi, rel_creategeo, rel_createmyqr;
    ImageView btnback;

    /**
     * Holds a new AdManager for the banner; ShowInterstrialAd replaces it with
     * AdManager.getInstance().
     */
    AdManager adManager;
    FrameLayout mAdBannerFrame;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectqrcode);
        Initview();


    }

    /**
     * Loads the banner into mAdBannerFrame, then looks up each tile and the back button and routes
     * all their clicks to onClick.
     */
    public void Initview() {
        adManager = new AdManager();
        mAdBannerFrame = findViewById(R.id.mAdBannerFrame);
        adManager.LoadBannerAds(ActivitySelectQrCode.this,mAdBannerFrame);
        rel_createurl = findViewById(R.id.rel_createurl);
        rel_createtext = findViewById(R.id.rel_createtext);
        rel_createcontact = findViewById(R.id.rel_createcontact);
        rel_createemail = findViewById(R.id.rel_createemail);
        rel_createsms = findViewById(R.id.rel_createsms);
        rel_createphone = findViewById(R.id.rel_createphone);
        rel_creategeo = findViewById(R.id.rel_creategeo);
        rel_createwifi = findViewById(R.id.rel_createwifi);
        rel_createmyqr = findViewById(R.id.rel_createmyqr);

        btnback = findViewById(R.id.btnback);


        btnback.setOnClickListener(this);
        rel_createurl.setOnClickListener(this);
        rel_createtext.setOnClickListener(this);
        rel_createcontact.setOnClickListener(this);
        rel_createemail.setOnClickListener(this);
        rel_createsms.setOnClickListener(this);
        rel_createphone.setOnClickListener(this);
        rel_creategeo.setOnClickListener(this);
        rel_createmyqr.setOnClickListener(this);
        rel_createwifi.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.rel_createurl:
                // QrType must be called before startActivity, since the target screen picks its
                // label, icon and input type from QRTYPE during onCreate.
                ActivitySingleTextQrcode.QrType("URL");
                mIntent = new Intent(ActivitySelectQrCode.this,ActivitySingleTextQrcode.class);
                startActivity(mIntent);
                break;

            case R.id.rel_createtext:
                ActivitySingleTextQrcode.QrType("TEXT");
                mIntent = new Intent(ActivitySelectQrCode.this,ActivitySingleTextQrcode.class);
                startActivity(mIntent);
                break;

            // Contact, email, SMS, geo, own-QR and Wi-Fi each have their own screen and need no
            // type set.
            case R.id.rel_createcontact:
                mIntent = new Intent(ActivitySelectQrCode.this,ActivityContactQrcode.class);
                startActivity(mIntent);
                break;

            case R.id.rel_createemail:
                mIntent = new Intent(ActivitySelectQrCode.this,ActivityEmailQrcode.class);
                startActivity(mIntent);
                break;

            case R.id.rel_createsms:
                mIntent = new Intent(ActivitySelectQrCode.this,ActivitySmsQrcode.class);
                startActivity(mIntent);
                break;

            case R.id.rel_createphone:
                ActivitySingleTextQrcode.QrType("PHONE");
                mIntent = new Intent(ActivitySelectQrCode.this,ActivitySingleTextQrcode.class);
                startActivity(mIntent);
                break;

            case R.id.rel_creategeo:
                mIntent = new Intent(ActivitySelectQrCode.this,ActivityGeoQrcode.class);
                startActivity(mIntent);
                break;

            case R.id.rel_createmyqr:
                mIntent = new Intent(ActivitySelectQrCode.this,ActivityMyQrCode.class);
                startActivity(mIntent);
                break;


            case R.id.rel_createwifi:
                mIntent = new Intent(ActivitySelectQrCode.this,ActivityWifiQrcode.class);
                startActivity(mIntent);
                break;

            case R.id.btnback:
                CloseScreen();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        CloseScreen();
    }

    private void ShowInterstrialAd() {
        try {
            // Any exception in this method is printed and dropped, so CloseScreen still goes on to
            // open the main screen.
            adManager = AdManager.getInstance();
            final InterstitialAd ad = adManager.getAd();
            // Only an ad that has already loaded is shown; otherwise only createAd runs below.
            if (ad != null) {
                if (ad.isLoaded()) {
                    final ProgressDialog progressDialog = new ProgressDialog(this);
                    progressDialog.setMessage("Showing Ad..");
                    progressDialog.show();
                    Handler handler = new Handler();
                    // After a one-second delay the ad is shown if this activity is not finishing,
                    // the splash screen's IsAdShow flag is cleared and the progress dialog is
                    // closed.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            if (!isFinishing()) {
                                ad.show();
                                ActivitySplashscreen.IsAdShow = false;
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                        }
                    }, 1000);

                    // The listener is set right after posting, so it is in place before the
                    // delayed show runs; it passes the close event on and logs load failures.
                    ad.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError e) {
                            super.onAdFailedToLoad(e);
                            Log.e("TAG", "FAIL AD LOAD : "+e);
                        }
                    });
                }
            }
            // Runs whether or not an ad was shown.
            adManager.createAd(this);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows an ad on about half of the calls (nextInt(2) gives 0 or 1). The main screen then opens
     * after 800 ms instead of at once, and this screen finishes as it opens.
     */
    public  void CloseScreen() {
        Random random = new Random();
        int mAdShowFlag = random.nextInt(2);
        if (mAdShowFlag == 1) {
            ShowInterstrialAd();
        }

        // The same random flag chooses the delayed path, so the main screen opens at once only
        // when no ad was tried.
        if (mAdShowFlag == 1) {
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent mIntent = new Intent(ActivitySelectQrCode.this, ActivityMainScreen.class);
                    startActivity(mIntent);
                    finish();
                }
            }, 800);
        } else {
            startActivity(new Intent(ActivitySelectQrCode.this, ActivityMainScreen.class));
            finish();
        }
    }
}
