/*
 * Builds a QR code from one line of typed input, as a URL, plain text or phone number, shows it
 * and saves it as a JPEG. The caller sets the static QRTYPE through QrType before starting the
 * screen; onCreate calls Initview, which ends in ChangeEdittext, mapping QRTYPE to mTypes and to
 * the input's hint, prefill and keyboard. Pressing done checks the input, swaps the input panel
 * for the result panel, encodes a square bitmap sized from the screen, may show an interstitial ad
 * and writes the file when storage permission is held. Back first returns from the result panel to
 * the input panel and only then leaves to the type menu.
 */
package com.qr.barcode.nfc.scanner.Activity.CreateQrCode;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidmads.library.qrgenearator.QRGContents;
import androidmads.library.qrgenearator.QRGEncoder;
import androidmads.library.qrgenearator.QRGSaver;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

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

public class ActivitySingleTextQrcode extends AppCompatActivity implements View.OnClickListener {

    ImageView btn_back,btn_done;
    CustomTextviewRegular lbl_texts,lbl_type;
    CustomEdittextview edt_value;

    RelativeLayout edittextview,rel_result;
    ImageView qrImage,iv_icons;
    /**
     * 1 is URL, 2 is TEXT, 3 is PHONE, set from QRTYPE in ChangeEdittext. Any other QRTYPE, or
     * none, leaves it at 0.
     */
    public int mTypes;
    String inputValue;
    private Bitmap bitmap;
    private QRGEncoder qrgEncoder;
    Intent mIntent;

    AdManager adManager;
    FrameLayout mAdBannerFrame;



    /**
     * Static so that ActivitySelectQrCode can set it before this activity exists; it keeps its
     * last value between launches.
     */
    public static String QRTYPE = null;

    public static void QrType(String type) {
        QRTYPE = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_singletextqrcode);
        Initview();
    }

    public void Initview() {
        adManager = new AdManager();
        mAdBannerFrame = findViewById(R.id.mAdBannerFrame);
        adManager.LoadBannerAds(ActivitySingleTextQrcode.this,mAdBannerFrame);
        btn_back = findViewById(R.id.btn_back);
        btn_done = findViewById(R.id.btn_done);
        btn_back.setOnClickListener(this);
        btn_done.setOnClickListener(this);

        lbl_texts = findViewById(R.id.lbl_texts);
        edittextview = findViewById(R.id.edittextview);
        rel_result = findViewById(R.id.rel_result);
        // Starts in input mode: result panel hidden, input field and done button shown.
        ViewVisibleInvisible(1);
        qrImage = findViewById(R.id.qrImage);
        iv_icons = findViewById(R.id.iv_icons);
        lbl_type = findViewById(R.id.lbl_type);
        edt_value = findViewById(R.id.edt_value);



        lbl_texts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // setOnClickListener makes the label clickable, so this guard relies on btn_done
                // setting it false for TEXT and PHONE; after done it is true only for URL.
                if (lbl_texts.isClickable() == true) {

                    String searchclick;

                    // Text matching the web URL pattern opens directly; other text is sent as a
                    // search query, so "hello world" becomes q=hello%20world.
                    boolean matched = Util.WEB_URL.matcher(lbl_texts.getText()).matches();

                    if (matched)
                    {
                        searchclick = String.valueOf(lbl_texts.getText());

                        Uri uri = Uri.parse(searchclick);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                    else
                    {

                        searchclick = String.valueOf(lbl_texts.getText());

                        searchclick = "https://www.google.com/search?q=" + Uri.encode(searchclick);
                        Uri uri = Uri.parse(searchclick);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }


                }
            }
        });

          // Must run after the views above are found, since it writes to edt_value, lbl_type and
          // iv_icons.
          ChangeEdittext();
    }

    public void ChangeEdittext() {

        // Input type, text and label are reset first, so each call starts from the same state
        // before the switch applies the chosen type's settings.
        edt_value.setInputType(InputType.TYPE_CLASS_TEXT);
        edt_value.setText("");
        lbl_type.setText("");
        // String.valueOf turns a null QRTYPE into "null", which matches no case, so the switch
        // does not throw and mTypes keeps its value, 0 on a new screen.
        switch (String.valueOf(QRTYPE)) {
            case "URL":
                mTypes = 1;
                // URL input is prefilled with the scheme; TEXT and PHONE get a hint instead.
                edt_value.setText("http://");
                lbl_type.setText("URL");
                lbl_type.setInputType(InputType.TYPE_CLASS_TEXT);
                iv_icons.setImageResource(R.drawable.ic_url);

                break;

            case "TEXT":
                mTypes = 2;
                iv_icons.setImageResource(R.drawable.ic_text);
                lbl_type.setText("TEXT");
                lbl_type.setInputType(InputType.TYPE_CLASS_TEXT);
                edt_value.setHint("Enter your text!");
                break;



            case "PHONE":
                mTypes = 3;
                iv_icons.setImageResource(R.drawable.ic_phone);
                lbl_type.setText("PHONE");
                lbl_type.setInputType(InputType.TYPE_CLASS_PHONE);
                edt_value.setHint("Enter your phone number");
                // Asks for a numeric keyboard; setRawInputType changes only the type passed to the
                // keyboard, not the field's key listener.
                edt_value.setRawInputType(InputType.TYPE_CLASS_NUMBER);
                break;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                CloseScreen();
                break;

            case R.id.btn_done:

                // Input is trimmed, so a value of only spaces counts as empty and only shows the
                // toast.
                inputValue = edt_value.getText().toString().trim();
                if (inputValue.length() > 0) {

                    ViewVisibleInvisible(2);

                    // An mTypes of 0 matches no case, so the label is left unchanged while the
                    // code is still encoded.
                    switch (mTypes) {
                        case 1:
                            lbl_texts.setText("" + inputValue);
                            lbl_texts.setTextColor(this.getResources().getColor(R.color.toolsbar));
                            lbl_texts.setClickable(true);
                            break;

                        case 2:
                            lbl_texts.setText("Text : " + inputValue);
                            lbl_texts.setTextColor(this.getResources().getColor(R.color.black));
                            lbl_texts.setClickable(false);
                            break;

                        case 3:
                            lbl_texts.setText("Phone : " + inputValue);
                            lbl_texts.setTextColor(this.getResources().getColor(R.color.black));
                            lbl_texts.setClickable(false);
                            break;
                    }

                    WindowManager manager = (WindowManager) getSystemService(Activity.WINDOW_SERVICE);
                    Display display = manager.getDefaultDisplay();
                    Point point = new Point();
                    display.getSize(point);
                    int width = point.x;
                    int height = point.y;
                    // The QR side is three quarters of the smaller screen dimension: on a 1080 by
                    // 1920 screen it is 1080 * 3 / 4 = 810 pixels, and integer division truncates,
                    // so 1081 also gives 810.
                    int smallerDimension = width < height ? width : height;
                    smallerDimension = smallerDimension * 3 / 4;

                    // A phone number is encoded with the tel: scheme, so scanners offer to call it.
                    qrgEncoder = new QRGEncoder(
                            mTypes == 3 ? "tel:" + inputValue : inputValue, null,
                            QRGContents.Type.TEXT,
                            smallerDimension);
                    qrgEncoder.setColorBlack(Color.BLACK);
                    qrgEncoder.setColorWhite(Color.WHITE);
                    try {
                        bitmap = qrgEncoder.getBitmap();
                        qrImage.setImageBitmap(bitmap);
                        // An interstitial is tried on a random half of successful encodes, since
                        // nextInt(2) returns 0 or 1.
                        Random random = new Random();
                        int showadflag = random.nextInt(2);
                        if (showadflag ==1){
                            ShowInterstrialAd();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Each save uses a new name from the current time in milliseconds, so repeated
                    // codes do not overwrite each other unless they are made in the same
                    // millisecond.
                    String path = Util.SaveQrCode;
                    Calendar mCalendar = Calendar.getInstance();
                    if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        try {

                            String message = null;
                            String fileName = "QrCode_" + mCalendar.getTimeInMillis();
                            boolean save = new QRGSaver().save(path, fileName, bitmap, QRGContents.ImageType.IMAGE_JPEG);
                            if (save) {
                                message = "Image Saved";
                            } else {
                                message = "Image Not Saved";
                            }

                            // The media scanner is given the same folder and name with a .jpg
                            // ending, so the new file is added to the media store and can be
                            // listed by gallery apps.
                            MediaScannerConnection.scanFile(ActivitySingleTextQrcode.this,
                                    new String[]{Util.SaveQrCode + fileName + ".jpg"},
                                    new String[]{"image/jpeg"}, null);

                            Util.ShowTostMessage(ActivitySingleTextQrcode.this, message);
                            // Clearing the input after a save means returning to input mode shows
                            // an empty field, without the earlier value or the URL prefill.
                            edt_value.setText(null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Without the permission nothing is saved for this tap; the request uses
                        // code 0 and the generated code stays on screen.
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                    }
                } else {
                    Util.ShowTostMessage(ActivitySingleTextQrcode.this, "Text can not empty!");
                }

                break;
        }
    }

    /**
     * 1 shows input mode and 2 shows result mode; any other value changes nothing.
     */
    public void ViewVisibleInvisible(int n) {
        if (n == 1) {
            rel_result.setVisibility(View.GONE);
            edittextview.setVisibility(View.VISIBLE);
            btn_done.setVisibility(View.VISIBLE);

        } else if (n == 2) {
            rel_result.setVisibility(View.VISIBLE);
            edittextview.setVisibility(View.GONE);
            btn_done.setVisibility(View.GONE);
        }
    }

    /**
     * From result mode, back shows the input panel and done button again without leaving; from
     * input mode it opens the type menu and finishes this screen.
     */
    public void CloseScreen() {
        if (rel_result.getVisibility() == View.VISIBLE) {
            btn_done.setVisibility(View.VISIBLE);
            rel_result.setVisibility(View.GONE);
            edittextview.setVisibility(View.VISIBLE);
        } else {
            mIntent = new Intent(ActivitySingleTextQrcode.this, ActivitySelectQrCode.class);
            startActivity(mIntent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        CloseScreen();
    }


    /**
     * Uses the AdManager created in Initview. A loaded ad is shown one second after a progress
     * dialog appears, only if the screen is not finishing; createAd runs whether or not an ad was
     * loaded, and any exception is printed and dropped, so the save in onClick still runs.
     */
    private void ShowInterstrialAd() {
        try {
            final InterstitialAd ad = adManager.getAd();
            if (ad != null) {
                if (ad.isLoaded()) {
                    final ProgressDialog progressDialog = new ProgressDialog(this);
                    progressDialog.setMessage("Showing Ad..");
                    progressDialog.show();
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            if (!isFinishing()) {
                                ad.show();
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                        }
                    }, 1000);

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
            adManager.createAd(this);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
