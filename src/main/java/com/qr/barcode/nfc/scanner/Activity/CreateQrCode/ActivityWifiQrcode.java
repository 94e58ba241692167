/*
 * Lets the user enter a Wi-Fi network name and password, pick a security type from a spinner and
 * tick a hidden flag, then joins these four values with "/-/" into one text payload. That text is
 * drawn as a square QR bitmap through Glide and saved as a JPEG when storage-write permission is
 * held. Spinner and checkbox listeners keep the chosen security type in TName and the flag in
 * IsHidden, and CreateQrCode reads both when the done button is tapped. Back first returns from
 * the QR panel to the input form and leaves for ActivitySelectQrCode only on the next press. Each
 * generation has a one-in-two chance of trying to show a loaded interstitial ad.
 */
package com.qr.barcode.nfc.scanner.Activity.CreateQrCode;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.ProgressDialog;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidmads.library.qrgenearator.QRGContents;
import androidmads.library.qrgenearator.QRGEncoder;
import androidmads.library.qrgenearator.QRGSaver;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.qr.barcode.nfc.scanner.R;
import com.qr.barcode.nfc.scanner.Utils.AdManager;
import com.qr.barcode.nfc.scanner.Utils.CustomEdittextview;
import com.qr.barcode.nfc.scanner.Utils.CustomTextviewRegular;
import com.qr.barcode.nfc.scanner.Utils.Util;

import java.util.Calendar;
import java.util.Random;

public class ActivityWifiQrcode extends AppCompatActivity implements View.OnClickListener,
        AdapterView.OnItemSelectedListener {
    ImageView btn_backs, btn_dones, wifiqrimage;
    RelativeLayout rel_viewqrcode;
    CustomEdittextview edt_ssidname, edt_password;
    CustomTextviewRegular lbl_ssidname, lbl_password, lbl_tname, lbl_hidden;
    LinearLayout lincontainerview;
    /**
     * Security choices shown by the spinner; a selected position indexes straight into this array.
     */
    String[] items = {"WPA/WPA2", "WEP", "No password"};
    Spinner spin_list;
    CheckBox chk_hidden;
    AdManager adManager;
    FrameLayout mAdBannerFrame;
    /**
     * Mirrors the hidden checkbox and is written only by its change listener.
     */
    public boolean IsHidden = false;
    /**
     * Chosen security label; it stays "" until the spinner reports a selection.
     */
    public String TName = "";
    /**
     * Last payload built by CreateQrCode: SSID, password, security and "true" or "false", joined
     * by "/-/".
     */
    String inputValue;
    private QRGEncoder qrgEncoder;
    private Bitmap bitmap;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifiqrcode);
        Initview();
    }

    public void Initview() {
        adManager = new AdManager();
        mAdBannerFrame = findViewById(R.id.mAdBannerFrame);
        // Banner ads load into the frame before the rest of the views are looked up.
        adManager.LoadBannerAds(ActivityWifiQrcode.this, mAdBannerFrame);
        lbl_ssidname = findViewById(R.id.lbl_ssidname);
        lbl_password = findViewById(R.id.lbl_password);
        lbl_tname = findViewById(R.id.lbl_tname);
        lbl_hidden = findViewById(R.id.lbl_hidden);
        spin_list = findViewById(R.id.spin_list);
        wifiqrimage = findViewById(R.id.wifiqrimage);
        chk_hidden = findViewById(R.id.chk_hidden);
        btn_backs = findViewById(R.id.btn_backs);
        btn_backs.setOnClickListener(this);
        btn_dones = findViewById(R.id.btn_dones);
        lincontainerview = findViewById(R.id.lincontainerview);
        rel_viewqrcode = findViewById(R.id.rel_viewqrcode);
        // Starts in the input state, the same as ViewVisibleInvisible(1) except that btn_dones
        // keeps its layout visibility.
        lincontainerview.setVisibility(View.VISIBLE);
        rel_viewqrcode.setVisibility(View.GONE);
        btn_dones.setOnClickListener(this);
        edt_ssidname = findViewById(R.id.edt_ssidname);
        edt_password = findViewById(R.id.edt_password);

        // Uses the raw ArrayAdapter over items, so spinner position i matches items[i].
        ArrayAdapter adapter = new ArrayAdapter(this,
                android.R.layout.simple_spinner_dropdown_item, items);
        spin_list.setAdapter(adapter);
        spin_list.setOnItemSelectedListener(this);

        // Keeps IsHidden in step with the checkbox, including the reset done by SetEdtvaluenull.
        chk_hidden.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                IsHidden = isChecked;
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_backs:
                CloseScreen();
                break;
            case R.id.btn_dones:
                CreateQrCode();
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Stores the label text itself, for example "WEP" for position 1, so the payload carries
        // the label rather than an index.
        TName = items[i];
    }

    /**
     * Leaves TName at its previous value.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onBackPressed() {
        CloseScreen();
    }

    public void CreateQrCode() {
        String SSID = edt_ssidname.getText().toString();
        String Password = edt_password.getText().toString();
        // With &&, input is refused only when both fields are empty; a network name with no
        // password, or the reverse, goes through.
        if (SSID.matches("") && Password.matches("")) {
            Util.ShowTostMessage(ActivityWifiQrcode.this, "Please enter all filds!");
        } else {
            // For example SSID "home", password "pw1", WEP and not hidden give
            // "home/-/pw1/-/WEP/-/false".
            String IsHiddenData = IsHidden ? "true" : "false";
            inputValue = SSID + "/-/" + Password + "/-/" + TName + "/-/" + IsHiddenData;
            if (inputValue.length() > 0) {
                ShowGeneratedData(inputValue);
                // The QR side is three quarters of the shorter screen edge; a 1080x2340 display
                // gives 1080 * 3 / 4 = 810 pixels.
                WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
                Display display = manager.getDefaultDisplay();
                Point point = new Point();
                display.getSize(point);
                int width = point.x;
                int height = point.y;
                int smallerDimension = width < height ? width : height;
                smallerDimension = smallerDimension * 3 / 4;

                // Encodes the payload as plain text with no extra bundle data, at the computed
                // square size.
                qrgEncoder = new QRGEncoder(inputValue, null, QRGContents.Type.TEXT, smallerDimension);
                qrgEncoder.setColorBlack(Color.BLACK);
                qrgEncoder.setColorWhite(Color.WHITE);
                try {
                    // The QR panel is shown before the bitmap is built, then Glide loads the
                    // bitmap into the image view.
                    ViewVisibleInvisible(2);
                    bitmap = qrgEncoder.getBitmap();
                    Glide.with(ActivityWifiQrcode.this).load(bitmap).into(wifiqrimage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The current time in milliseconds is used only to give each saved file a distinct
                // name.
                Calendar calen = Calendar.getInstance();
                if (ContextCompat.checkSelfPermission(getApplicationContext(),
                        WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    boolean save;
                    try {
                        // Writes a JPEG named "WIFI_QrCode_" plus the timestamp into the folder
                        // held in Util.SaveQrCode; the boolean result becomes the toast text.
                        save = new QRGSaver().save(Util.SaveQrCode,
                                "WIFI_QrCode_" + calen.getTimeInMillis(), bitmap,
                                QRGContents.ImageType.IMAGE_JPEG);
                        String result = save ? "Image Saved" : "Image Not Saved";
                        Util.ShowTostMessage(ActivityWifiQrcode.this, result);
                        // Runs after any save attempt that did not throw, clearing the inputs even
                        // when QRGSaver reports failure.
                        SetEdtvaluenull();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Without the permission, nothing is saved on this tap; the permission is
                    // requested with request code 0 and the inputs are kept.
                    ActivityCompat.requestPermissions(ActivityWifiQrcode.this,
                            new String[]{WRITE_EXTERNAL_STORAGE}, 0);
                }
            } else {
                Util.ShowTostMessage(ActivityWifiQrcode.this, "Text can not empty!");
            }
        }
    }

    /**
     * Clears both text fields and unticks the checkbox, which resets IsHidden through its
     * listener; the spinner choice is left as it is.
     */
    public void SetEdtvaluenull() {
        edt_ssidname.setText(null);
        edt_password.setText(null);
        chk_hidden.setChecked(false);
    }

    /**
     * Mode 1 shows the input form and the done button, and mode 2 shows only the QR panel; any
     * other value changes nothing.
     */
    public void ViewVisibleInvisible(int mode) {
        if (mode == 1) {
            lincontainerview.setVisibility(View.VISIBLE);
            rel_viewqrcode.setVisibility(View.GONE);
            btn_dones.setVisibility(View.VISIBLE);
        } else if (mode == 2) {
            lincontainerview.setVisibility(View.GONE);
            rel_viewqrcode.setVisibility(View.VISIBLE);
            btn_dones.setVisibility(View.GONE);
        }
    }

    /**
     * Shared by the back button and the system back key: it steps from the QR panel to the form,
     * or else opens the selection screen and finishes this one.
     */
    public void CloseScreen() {
        if (rel_viewqrcode.getVisibility() == View.VISIBLE) {
            btn_dones.setVisibility(View.VISIBLE);
            rel_viewqrcode.setVisibility(View.GONE);
            lincontainerview.setVisibility(View.VISIBLE);
        } else {
            Intent i = new Intent(ActivityWifiQrcode.this,
                    ActivitySelectQrCode.class);
            startActivity(i);
            finish();
        }
    }

    public void ShowGeneratedData(String Data) {
        // nextInt(2) yields 0 or 1, so the ad is tried on about half of the calls.
        int randomInt = new Random().nextInt(2);
        if (randomInt == 1) {
            ShowInterstrialAd();
        }

        // The last part is always "true" or "false" and never empty, so split drops no empty SSID,
        // password or security part and indexes 0 to 3 always exist.
        String[] strDataArr = Data.split("/-/");
        lbl_ssidname.setText("SSID Name : " + strDataArr[0]);
        lbl_password.setText("Password : " + strDataArr[1]);
        lbl_tname.setText("Security : " + strDataArr[2]);
        lbl_hidden.setText("Hidden : " + strDataArr[3]);
    }

    /**
     * Uses the instance from AdManager.getInstance(), not the adManager field set in Initview, and
     * shows its ad only if one has already loaded.
     */
    private void ShowInterstrialAd() {
        try {
            AdManager adManager = AdManager.getInstance();
            final InterstitialAd interstitialAd = adManager.getAd();
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                final ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Showing Ad..");
                progressDialog.show();
                // A progress dialog covers the one-second wait before the ad appears; if the
                // activity is finishing by then, the ad is not shown.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (!ActivityWifiQrcode.this.isFinishing()) {
                            interstitialAd.show();
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    }
                }, 1000);
                // The listener is attached after the delayed show is posted and only logs load
                // failures.
                interstitialAd.setAdListener(new AdListener() {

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
            // Called after the check whether or not an ad was shown.
            adManager.createAd(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
