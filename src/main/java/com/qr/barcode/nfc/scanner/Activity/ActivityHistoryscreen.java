/*
 * Lists saved QR and barcode history from two separate databases in two vertical lists, with a
 * banner ad at the bottom. After both lists load, SetNoData shows either the lists or an
 * empty-state image and hides the label of an empty list. A click on an item deletes that record
 * by its id, reloads that list from its database and re-runs SetNoData. Leaving, by the back
 * button or the back key, goes through CloseScreen, which on a coin flip shows an interstitial ad
 * before returning to the main screen.
 */
package com.qr.barcode.nfc.scanner.Activity;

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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.qr.barcode.nfc.scanner.Adeptor.AdeptorBarcodeHistory;
import com.qr.barcode.nfc.scanner.Adeptor.AdeptorQrHistory;
import com.qr.barcode.nfc.scanner.DatabaseBarcode.DbhistoryBarcode;
import com.qr.barcode.nfc.scanner.DatabaseBarcode.HistoryBarcode;
import com.qr.barcode.nfc.scanner.DatabaseQrcode.DbhistoryQrcode;
import com.qr.barcode.nfc.scanner.DatabaseQrcode.HistoryQrcode;
import com.qr.barcode.nfc.scanner.R;
import com.qr.barcode.nfc.scanner.Utils.AdManager;
import com.qr.barcode.nfc.scanner.Utils.CustomTextviewRegular;

import java.util.List;
import java.util.Random;

public class ActivityHistoryscreen extends AppCompatActivity implements View.OnClickListener, AdeptorQrHistory.OnItemClickQrcodeListener,
        AdeptorBarcodeHistory.OnItemClickBarcodeListener {

    DbhistoryQrcode mDbhistoryQrcode = new DbhistoryQrcode();
    DbhistoryBarcode mDbhistoryBarcode = new DbhistoryBarcode();
    CustomTextviewRegular lbl_qrcodedata, lbl_barcodedata;
    ImageView btnbacks;
    RecyclerView recyler_qrcode, recyler_barcode;
    List<HistoryQrcode> mHistoryQrcode;
    List<HistoryBarcode> mHistoryBarcode;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.LayoutManager layoutManager1;
    private AdeptorQrHistory mAdeptorQr;
    private AdeptorBarcodeHistory mAdeptorBarcode;
    ImageView img_nodata;
    AdManager adManager;
    RelativeLayout containerview;
    public static boolean NoDataFound;
    FrameLayout mAdBannerFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historyscreen);
        Initview();
    }

    public void Initview() {

        adManager = new AdManager();
        mAdBannerFrame = findViewById(R.id.mAdBannerFrame);
        // The banner is loaded into mAdBannerFrame as soon as the views are looked up.
        adManager.LoadBannerAds(this, mAdBannerFrame);

        lbl_barcodedata = findViewById(R.id.lbl_barcodedata);
        lbl_qrcodedata = findViewById(R.id.lbl_qrcodedata);
        img_nodata = findViewById(R.id.img_nodata);
        containerview = findViewById(R.id.containerview);
        recyler_qrcode = findViewById(R.id.recyler_qrcode);
        recyler_barcode = findViewById(R.id.recyler_barcode);
        btnbacks = findViewById(R.id.btnbacks);
        btnbacks.setOnClickListener(this);

        // Each list needs its own LayoutManager, since one manager can be attached to only one
        // RecyclerView.
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        layoutManager1 = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyler_qrcode.setLayoutManager(layoutManager);
        recyler_barcode.setLayoutManager(layoutManager1);

        // Both lists must be loaded before SetNoData, which reads the two fields.
        GetQrCodeData();
        GetBarCodeData();
        SetNoData();
    }

    private void GetQrCodeData() {
        // The database result may be null, which SetNoData checks for.
        mHistoryQrcode = mDbhistoryQrcode.getAll(getApplicationContext());
        // A new adapter is built on every load instead of updating the old one, so after a delete
        // the list is replaced from the database.
        mAdeptorQr = new AdeptorQrHistory(mHistoryQrcode);
        mAdeptorQr.setClickListnerForQrcode(this);
        recyler_qrcode.setAdapter(mAdeptorQr);

    }

    private void GetBarCodeData() {
        mHistoryBarcode = mDbhistoryBarcode.getAll(getApplicationContext());
        mAdeptorBarcode = new AdeptorBarcodeHistory(mHistoryBarcode);
        mAdeptorBarcode.setClickListnerForBarcode(this);
        recyler_barcode.setAdapter(mAdeptorBarcode);
    }

    /**
     * Shows the lists when either has entries, otherwise the empty image; each label follows its
     * own list. For example, 0 QR entries and 2 barcode entries leave the container visible, the
     * QR label gone and the barcode label visible.
     */
    public void SetNoData() {
        // If either list is null nothing is changed and the visibility stays as the layout sets
        // it.
        if (mHistoryQrcode != null && mHistoryBarcode != null) {
            if (mHistoryQrcode.size() > 0 || mHistoryBarcode.size() > 0) {
                img_nodata.setVisibility(View.GONE);
                containerview.setVisibility(View.VISIBLE);
            } else {
                img_nodata.setVisibility(View.VISIBLE);
                containerview.setVisibility(View.GONE);
            }
            if (mHistoryQrcode.size() > 0) {
                lbl_qrcodedata.setVisibility(View.VISIBLE);
            } else {
                lbl_qrcodedata.setVisibility(View.GONE);
            }
            if (mHistoryBarcode.size() > 0) {
                lbl_barcodedata.setVisibility(View.VISIBLE);
            } else {
                lbl_barcodedata.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnbacks:
                CloseScreen();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        CloseScreen();
    }

    @Override
    public void onItemQrcodeClick(int position) {
        // The adapter's position is one more than the list index: position 1 deletes element 0.
        // Position must lie between 1 and the list size, or get throws.
        mDbhistoryQrcode.deleterecord(this, mHistoryQrcode.get(position -1).getId());
        GetQrCodeData();
        SetNoData();
    }

    @Override
    public void onItemBarcodeClick(int position) {
        // Same rule as the QR list: position 1 maps to index 0, and the barcode list is then
        // reloaded from its database.
        mDbhistoryBarcode.deleterecord(this, mHistoryBarcode.get(position -1).getId());
        GetBarCodeData();
        SetNoData();
    }

    /**
     * Shows the shared preloaded interstitial after a 1000 ms progress dialog, only if it has
     * loaded and the activity is not finishing. A new ad load starts on each call.
     */
    private void ShowInterstrialAd() {
        try {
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
            adManager.createAd(this);

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * On 1 from nextInt(2) the ad is tried and the main screen starts after 800 ms, before the
     * ad's 1000 ms delay ends; on 0 it starts at once. This screen is not finished either way.
     */
    public void CloseScreen() {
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
                    Intent intent = new Intent(ActivityHistoryscreen.this, ActivityMainScreen.class);
                    startActivity(intent);

                }
            }, 800);
        } else {
            Intent intent = new Intent(ActivityHistoryscreen.this, ActivityMainScreen.class);
            startActivity(intent);

        }
    }
}
