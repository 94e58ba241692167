/*
 * Lets the user build a personal contact QR code from name, organization, address, phone, email
 * and notes, and keeps it across launches. The six fields are joined with "/-/" into a text
 * payload and encoded as a QR bitmap. When write-storage permission is held, the bitmap is written
 * as a JPEG under two folders, and the payload and image name go to PrefranceManager. On the next
 * launch Initview reads the stored payload: if it is empty the input form appears, otherwise the
 * saved image from the SavemyQrCode folder and the parsed labels are shown. The delete button
 * removes that copy and clears the payload so the form returns.
 */
package com.qr.barcode.nfc.scanner.Activity.CreateQrCode;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidmads.library.qrgenearator.QRGContents;
import androidmads.library.qrgenearator.QRGEncoder;
import androidmads.library.qrgenearator.QRGSaver;

import androidx.annotation.NonNull;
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
import com.qr.barcode.nfc.scanner.Utils.CustomTextViewMedium;
import com.qr.barcode.nfc.scanner.Utils.CustomTextviewRegular;
import com.qr.barcode.nfc.scanner.Utils.PrefranceManager;
import com.qr.barcode.nfc.scanner.Utils.Util;

import java.io.File;
import java.util.Calendar;
import java.util.Random;

public class ActivityMyQrCode extends AppCompatActivity implements View.OnClickListener {

    // ===================================Activity Initilise===================

    ImageView btn_back, btn_done ,btn_deletes;

    // Layout View
    RelativeLayout rel_viewcontactdetails,rel_viewqrcode;
    /**
     * Wraps the input form; the visibility code in this class toggles this scroll view and never
     * rel_viewcontactdetails.
     */
    ScrollView rel_viewscroolcontact;
    CustomTextviewRegular lbl_fullname, lbl_organization,lbl_address,lbl_phone,lbl_email,lbl_notes,lbl_type;
    CustomEdittextview edt_fullname, edt_organization, edt_address, edt_phone,edt_email,edt_notes;
    CustomTextViewMedium lbl_mainlebel;
    /**
     * qrImage shows both a freshly generated code and one restored from disk at launch.
     */
    ImageView iv_icons,qrImage;

    // QR CODE InFORMATION
    String inputValue;
    private QRGEncoder qrgEncoder;
    /**
     * Latest encoder output; both save calls write this same bitmap.
     */
    private Bitmap bitmap;

    AdManager adManager;
    FrameLayout mAdBannerFrame;
    /**
     * Holds the intent for the back button only; onBackPressed builds its own.
     */
    Intent mIntent;

    // ===================================Activity Life Cycle===================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myqrcode);
        Initview();
    }
    public void Initview() {
        // set admanager Class
        adManager = new AdManager();
        mAdBannerFrame = findViewById(R.id.mAdBannerFrame);
        adManager.LoadBannerAds(ActivityMyQrCode.this,mAdBannerFrame);

        btn_back = findViewById(R.id.btn_backs);
        btn_deletes = findViewById(R.id.btn_deletes);
        rel_viewscroolcontact =findViewById(R.id.rel_viewscroolcontact);

        btn_back.setOnClickListener(this);
        btn_deletes.setOnClickListener(this);

        btn_done = findViewById(R.id.btn_dones);
        btn_done.setOnClickListener(this);

        lbl_fullname = findViewById(R.id.lbl_fullname);
        lbl_organization = findViewById(R.id.lbl_organization);
        lbl_address = findViewById(R.id.lbl_address);
        lbl_phone = findViewById(R.id.lbl_phone);
        lbl_email= findViewById(R.id.lbl_email);
        lbl_notes = findViewById(R.id.lbl_notes);

        lbl_mainlebel = findViewById(R.id.lbl_mainlebel);

        // Layout View
        rel_viewcontactdetails = findViewById(R.id.rel_viewcontactdetails);
        rel_viewqrcode = findViewById(R.id.rel_viewqrcode);
        // Needs rel_viewscroolcontact, rel_viewqrcode and btn_done bound first; the stored-payload
        // check below may override this form state.
        ViewVisibleInvisible(1);
        qrImage = findViewById(R.id.qrImages);
        edt_fullname = findViewById(R.id.edt_fullname);
        edt_organization = findViewById(R.id.edt_organization);
        edt_address = findViewById(R.id.edt_address);
        edt_phone = findViewById(R.id.edt_phone);
        edt_email = findViewById(R.id.edt_email);
        edt_notes= findViewById(R.id.edt_notes);

        iv_icons = findViewById(R.id.iv_icons);
        lbl_type = findViewById(R.id.lbl_type);

        // An empty stored payload means no personal code exists, so the form is shown, matching
        // ViewVisibleInvisible(1). Otherwise the QR panel is shown before the image file is
        // checked.
        if(PrefranceManager.GetMyQr().matches("")){
            rel_viewscroolcontact.setVisibility(View.VISIBLE);
            rel_viewqrcode.setVisibility(View.GONE);
            btn_done.setVisibility(View.VISIBLE);
        }else{
            rel_viewscroolcontact.setVisibility(View.GONE);
            rel_viewqrcode.setVisibility(View.VISIBLE);
            btn_done.setVisibility(View.GONE);
            // The path is the SavemyQrCode folder, the stored image name and ".jpg", the same path
            // that CreateQrCode writes its second copy to and that the delete button removes.
            File imgFile = new File(Util.SavemyQrCode+PrefranceManager.GetImageName()+".jpg");
            if (imgFile.exists()) {
                // The labels are filled only when the file is found; the file is decoded to a
                // Bitmap first, and Glide then loads that into the view.
                Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                Glide.with(ActivityMyQrCode.this).load(myBitmap).into(qrImage);
                ShowGeneratedData(PrefranceManager.GetMyQr());
            }

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btn_backs:
                mIntent = new Intent(ActivityMyQrCode.this, ActivitySelectQrCode.class);
                startActivity(mIntent);
                // finish removes this screen, so back from the selection screen does not return
                // here.
                finish();
                break;

            case R.id.btn_deletes:
                // The copy under SavemyQrCode is removed and the stored code cleared, so reopening
                // shows the form. The copy under SaveQrCode and the image name are left as they are.
                File imgFile = new File(Util.SavemyQrCode+PrefranceManager.GetImageName()+".jpg");
                if (imgFile.exists()) {
                    boolean deleted = imgFile.delete();
                    // When delete returns false nothing changes: no toast, the payload stays
                    // stored and the QR panel remains.
                    if (deleted) {
                        Util.ShowTostMessage(ActivityMyQrCode.this,"MY QrCode Delete.");
                        PrefranceManager.PutMyQr("");
                        rel_viewscroolcontact.setVisibility(View.VISIBLE);
                        rel_viewqrcode.setVisibility(View.GONE);
                        btn_done.setVisibility(View.VISIBLE);
                    }

                }

                break;

            case R.id.btn_dones:
                CreateQrCode();
                break;
        }
    }

    public void CreateQrCode() {
        String fullname = "" + edt_fullname.getText().toString();
        String organization = "" + edt_organization.getText();
        String address = "" + edt_address.getText();
        String phone = "" + edt_phone.getText();
        String email = "" + edt_email.getText();
        String notes = "" + edt_notes.getText();

        // Each check stops at the first empty field with the same toast; matches("") is true only
        // for a zero-length string, so a field of spaces passes.
        if(fullname.matches("")){
            Util.ShowTostMessage(ActivityMyQrCode.this,"Please enter all value.");
        } else if(organization.matches("")){
            Util.ShowTostMessage(ActivityMyQrCode.this,"Please enter all value.");
        } else if(organization.matches("")){
            Util.ShowTostMessage(ActivityMyQrCode.this,"Please enter all value.");
        }else if(address.matches("")){
            Util.ShowTostMessage(ActivityMyQrCode.this,"Please enter all value.");
        }else if(phone.matches("")){
            Util.ShowTostMessage(ActivityMyQrCode.this,"Please enter all value.");
        }else if(email.matches("")){
            Util.ShowTostMessage(ActivityMyQrCode.this,"Please enter all value.");
        }else if(notes.matches("")){
            Util.ShowTostMessage(ActivityMyQrCode.this,"Please enter all value.");
        }else {
            // Six values joined by "/-/": e.g. Ann, Acme, Town, 555, mail and hi give
            // "Ann/-/Acme/-/Town/-/555/-/mail/-/hi", which ShowGeneratedData splits back into
            // indexes 0 to 5.
            inputValue = fullname+ "/-/" + organization+ "/-/" + address+"/-/"+phone+"/-/"+email+"/-/"+notes;
            ShowGeneratedData(inputValue);

            if (inputValue.length() > 0) {
                WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                Display display = manager.getDefaultDisplay();
                Point point = new Point();
                display.getSize(point);
                int width = point.x;
                int height = point.y;
                // Three quarters of the shorter screen side: a 720x1280 display gives 720*3/4 =
                // 540 pixels per side.
                int smallerDimension = width < height ? width : height;
                smallerDimension = smallerDimension * 3 / 4;

                qrgEncoder = new QRGEncoder(inputValue, null, QRGContents.Type.TEXT, smallerDimension);

                qrgEncoder.setColorBlack(Color.BLACK);
                qrgEncoder.setColorWhite(Color.WHITE);

                try {
                    // The QR panel is shown before encoding; a failure in getBitmap is only
                    // printed.
                    ViewVisibleInvisible(2);
                    bitmap = qrgEncoder.getBitmap();
                    qrImage.setImageBitmap(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Calendar cal = Calendar.getInstance();

                int REQ_CODE = 0;
                // Without the permission, the request is raised with code 0 and nothing is saved
                // or stored; the code stays on screen and the fields keep their text.
                int permissionCheck = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                    try {
                        // One epoch-millisecond name is stored before either save, so Initview and
                        // the delete button later build the same file path from it.
                        String imagename ="MyQrCode"+cal.getTimeInMillis();
                        PrefranceManager.PutImageName(imagename);
                        boolean save = new QRGSaver().save(Util.SaveQrCode, imagename, bitmap, QRGContents.ImageType.IMAGE_JPEG);
                        // The payload is kept only once an image is written, so the next launch
                        // opens on the QR panel only when there is a code to show and delete.
                        if (save) {
                            PrefranceManager.PutMyQr(inputValue);
                        }
                        // This second copy under SavemyQrCode is the one Initview loads and the
                        // delete button removes; its result is not checked, and the toast reflects
                        // only the first save.
                        new QRGSaver().save(Util.SavemyQrCode, imagename, bitmap, QRGContents.ImageType.IMAGE_JPEG);
                        String result = save ? "Image Saved" : "Image Not Saved";
                        Util.ShowTostMessage(ActivityMyQrCode.this,result);
                        // Only the SaveQrCode copy is passed to the media scanner, so only that
                        // file is added to the media store; the null callback means no completion
                        // is awaited.
                        MediaScannerConnection.scanFile(ActivityMyQrCode.this,
                                new String[]{Util.SaveQrCode+imagename+".jpg"},
                                new String[]{"image/jpeg"}, null);
                        // Inputs are cleared after any save attempt made with the permission,
                        // whether or not the files were written.
                        SetEdtvaluenull();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else
                    ActivityCompat.requestPermissions(ActivityMyQrCode.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQ_CODE);
            } else {
                Util.ShowTostMessage(ActivityMyQrCode.this,"Text can not empty!");
            }
        }

    }

    /**
     * setText(null) leaves each of the six fields empty.
     */
    public void SetEdtvaluenull(){
        edt_fullname.setText(null);
        edt_notes.setText(null);
        edt_email.setText(null);
        edt_phone.setText(null);
        edt_address.setText(null);
        edt_organization.setText(null);

    }

    /**
     * nextInt(2) returns 0 or 1, so an ad is attempted about half the time, including when
     * Initview restores a stored code. The payload must split into at least six parts for indexes
     * 0 to 5.
     */
    public void ShowGeneratedData(String Qurdetails) {
        Random r = new Random();
        int rand = r.nextInt(2);
        if(rand==1) {
            ShowInterstrialAd();
        }
        String contactdetails[]=Qurdetails.split("/-/");

        lbl_fullname.setText("Name : "+contactdetails[0]);
        lbl_organization.setText("Organization : "+contactdetails[1]);
        lbl_address.setText("Address : "+contactdetails[2]);
        lbl_phone.setText("Phone : "+contactdetails[3]);
        lbl_email.setText("Email : "+contactdetails[4]);
        lbl_notes.setText("Notes : "+contactdetails[5]);


    }
    /**
     * Value 1 shows the scrolling form with done, value 2 shows the QR panel without done; other
     * values change nothing.
     */
    public void ViewVisibleInvisible(int value) {

        if (value == 1) {
            // layout visible
            rel_viewscroolcontact.setVisibility(View.VISIBLE);
            rel_viewqrcode.setVisibility(View.GONE);
            btn_done.setVisibility(View.VISIBLE);

        } else if (value == 2) {
            // layout visible
            rel_viewscroolcontact.setVisibility(View.GONE);
            rel_viewqrcode.setVisibility(View.VISIBLE);
            btn_done.setVisibility(View.GONE);


        }
    }

    /**
     * Skips super and always goes to the selection screen, finishing this one just as the back
     * button does.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(ActivityMyQrCode.this,ActivitySelectQrCode.class);
        startActivity(intent);
        finish();
    }

    /**
     * Takes the shared AdManager instance. If its ad is loaded, a progress dialog shows for one
     * second before the ad, and the show is skipped if the activity is finishing. createAd runs in
     * every case, so another ad starts loading.
     */
    private void ShowInterstrialAd() {//show and load Interstatial Ad
        try {
            AdManager adManager = AdManager.getInstance();
            final InterstitialAd ad = adManager.getAd();
            if (ad != null && ad.isLoaded()) {
                final ProgressDialog progressDialog = new ProgressDialog(ActivityMyQrCode.this);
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
                // Registered after the delayed show is posted; closing does nothing extra, and a
                // load failure is only logged.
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
            adManager.createAd(ActivityMyQrCode.this);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}
