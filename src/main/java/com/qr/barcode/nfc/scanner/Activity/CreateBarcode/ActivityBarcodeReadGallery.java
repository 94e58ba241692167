/*
 * Lets the user pick an image from the device and reads any QR code or barcode in it. onCreate
 * opens the system content picker right away, and onActivityResult receives the chosen Uri. A
 * CreateBitmap task then decodes the image off the main thread into mPhotoImage. On the main
 * thread, onPostExecute shows the image, scans it with the Play Services vision detector, writes
 * the decoded text into the header and stores each value in history. mTextvalue holds the decoded
 * text that copy, share and search use. Cancelling the picker, the back button and the system back
 * key all start the reader screen.
 */
package com.qr.barcode.nfc.scanner.Activity.CreateBarcode;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.qr.barcode.nfc.scanner.Activity.ActivityBarcodeReader;
import com.qr.barcode.nfc.scanner.DatabaseBarcode.DbhistoryBarcode;
import com.qr.barcode.nfc.scanner.DatabaseBarcode.HistoryBarcode;
import com.qr.barcode.nfc.scanner.R;
import com.qr.barcode.nfc.scanner.Utils.AdManager;
import com.qr.barcode.nfc.scanner.Utils.Util;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ActivityBarcodeReadGallery extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request code sent with the picker intent. onActivityResult checks it to recognise the
     * picker's answer.
     */
    private static final int SELECT_PICTURE = 1;
    ImageView btn_back;
    LinearLayout lin_copy, lin_search, lin_shares;
    ImageView imgselected;
    TextView scanresult;
    /**
     * Set in onActivityResult and read by the background task. The Uri is the only way the picked
     * image reaches CreateBitmap.
     */
    Uri mSelectedPath;
    /**
     * Written on the worker thread in doInBackground and read on the main thread in onPostExecute.
     * AsyncTask runs these in that order.
     */
    Bitmap mPhotoImage;
    AdManager adManager;
    FrameLayout mAdBannerFrame;
    DbhistoryBarcode dbHistory = new DbhistoryBarcode();
    /**
     * When an image holds several barcodes, each pass of the scan loop overwrites this, so it
     * keeps the last value.
     */
    public String mTextvalue;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcodereadgallery);




        adManager = new AdManager();
        mAdBannerFrame = findViewById(R.id.mAdBannerFrame);
        adManager.LoadBannerAds(this,mAdBannerFrame);

        lin_search = findViewById(R.id.lin_search);
        lin_copy = findViewById(R.id.lin_copy);
        lin_shares = findViewById(R.id.lin_shares);

        lin_shares.setOnClickListener(this);
        lin_copy.setOnClickListener(this);
        lin_search.setOnClickListener(this);
        btn_back = findViewById(R.id.btn_back);
        imgselected = findViewById(R.id.imgselected);
        scanresult = findViewById(R.id.scan_header);

        btn_back.setOnClickListener(this);


        // The picker opens as soon as the screen is created, so the image view and header stay
        // empty until a result comes back.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);

    }


    @Override
    public void onClick(View v) {

        switch (v.getId())
        {
            case R.id.btn_back:
                // Starts a new reader screen without calling finish, so this activity stays on the
                // back stack.
                Intent intnet = new Intent(ActivityBarcodeReadGallery.this, ActivityBarcodeReader.class);
                startActivity(intnet);
                break;

            case R.id.lin_copy:

                // mTextvalue stays null until a barcode has been decoded. Copy and share use it as
                // it is; search does nothing until then.
                setClipboard(ActivityBarcodeReadGallery.this, mTextvalue);

                break;

            case R.id.lin_shares:

                ShareText(mTextvalue);

                break;

            case R.id.lin_search:

                String url = mTextvalue;
                if (url == null) {
                    break;
                }
                // default browser
                if (!Util.WEB_URL.matcher(url).matches()) {
                    url = "https://www.google.com/search?q=" + Uri.encode(url);
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);

                break;
        }

    }

    private void setClipboard(Context context, String str) {
        // Devices below API 11 only have the text-only clipboard class. Newer ones get a
        // plain-text ClipData labelled "Copied Text".
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(str);
            Util.ShowTostMessage(ActivityBarcodeReadGallery.this, "Text Copied!");
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData
                    .newPlainText("Copied Text", str);
            clipboard.setPrimaryClip(clip);
            Util.ShowTostMessage(ActivityBarcodeReadGallery.this, "Text Copied!");
        }
    }

    /**
     * data is passed through unchanged, so it is null when nothing has been decoded yet.
     */
    public void ShareText(String data) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Qr/Barcode Data");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, data);
        startActivity(Intent.createChooser(sharingIntent, "Share with"));
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the default pop of this activity does not happen. Back always
        // starts the reader screen instead.
        Intent intnet = new Intent(ActivityBarcodeReadGallery.this, ActivityBarcodeReader.class);
        startActivity(intnet);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // A RESULT_OK answer only starts a scan when it comes from SELECT_PICTURE. Any result code
        // other than OK or CANCELED does nothing.
        if (resultCode == RESULT_OK)
        {

            if (requestCode == SELECT_PICTURE) {
                mSelectedPath = data.getData();
                if (mSelectedPath != null) {
                    try {

                        // Starts the background decode. Its outcome comes back only through
                        // mPhotoImage, not through the task's return value.
                        new CreateBitmap().execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }
        } else if (resultCode == RESULT_CANCELED) {
            Intent intnet = new Intent(ActivityBarcodeReadGallery.this, ActivityBarcodeReader.class);
            startActivity(intnet);
        }
    }

    /**
     * Reads the whole image at full size. decodeStream returns null for data it cannot decode, and
     * onPostExecute treats that as no code found.
     */
    public Bitmap GetBitmapFromUri(ContentResolver contentResolver, Uri path) throws IOException {

        InputStream in = contentResolver.openInputStream(path);
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        in.close();

        return bitmap;
    }
    public void ShowGeneratedData(String value) {

        // "/-/" has no regex metacharacters, so split matches it literally. The pieces are
        // appended with no separator: "A/-/B" shows as "AB". Trailing empty pieces are dropped.
        String[] str = value.split("/-/");

        for (int i = 0; i < str.length; i++) {

            scanresult.setText(scanresult.getText() + str[i]);

        }

    }


    /**
     * The String parameter and the result are not used. Data passes through the mSelectedPath and
     * mPhotoImage fields of the enclosing activity.
     */
    private class CreateBitmap extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String value) {


            // mPhotoImage is null when opening or decoding the image failed. Nothing is shown or
            // scanned then, and the header says no code was found.
            if (mPhotoImage != null) {


                Glide.with(ActivityBarcodeReadGallery.this).load(mPhotoImage).into(imgselected);

                // A detector is built for each scan and released straight after detect, so no
                // native resources outlive this call.
                BarcodeDetector detector =
                        new BarcodeDetector.Builder(ActivityBarcodeReadGallery.this)
                                .setBarcodeFormats(Barcode.ALL_FORMATS).build();


                // One record object is reused for every barcode found. Its fields are reset before
                // each dbHistory.add.
                final HistoryBarcode historyBarcode = new HistoryBarcode();
                Frame frame = new Frame.Builder().setBitmap(mPhotoImage).build();
                final SparseArray<Barcode> barcodes = detector.detect(frame);
                detector.release();
                // The SparseArray is keyed by the detector's own ids, so the loop walks it by
                // index and looks up each entry through keyAt.
                if (barcodes.size() != 0) {

                    for (int i = 0; i < barcodes.size(); i++) {

                        final int key = barcodes.keyAt(i);

                        final String dDate;

                        Date currentTime = new Date();
                        // Day-month-year with a 12-hour clock and AM/PM marker, formatted in the
                        // default locale.
                        String pattern_date_time = "dd-MM-yyyy hh:mm:ss a";
                        SimpleDateFormat simpleDateFormat_date_time =
                                new SimpleDateFormat(pattern_date_time);
                        dDate = simpleDateFormat_date_time.format(currentTime);


                        Barcode barcode = barcodes.get(key);
                        // Clears the header first. ShowGeneratedData then appends the split
                        // pieces to it.
                        scanresult.setText("");
                        ShowGeneratedData(barcode.displayValue);

                        // After the loop, the header and mTextvalue both reflect only the last
                        // barcode in iteration order.
                        mTextvalue = barcode.displayValue;

                        historyBarcode.setContext(barcode.displayValue);
                        historyBarcode.setDate(dDate);

                        dbHistory.add(getApplicationContext(), historyBarcode);


                    }
                } else {
                    scanresult.setText("No QR/barcode Code found!");


                }


            } else {
                scanresult.setText("No QR/barcode Code found!");
            }
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                // Runs on the worker thread. If the Uri cannot be opened, the IOException is
                // logged and mPhotoImage keeps its earlier value.
                mPhotoImage = GetBitmapFromUri(getContentResolver(), mSelectedPath);
            } catch (IOException e) {
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }


}
