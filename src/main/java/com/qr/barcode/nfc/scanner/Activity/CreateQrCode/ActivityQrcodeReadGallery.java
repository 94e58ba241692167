/*
 * Lets the user pick an image from the device, looks for QR codes and barcodes in it, and shows
 * what they hold. onCreate opens the picker at once, and onActivityResult stores the chosen Uri in
 * mSelectedPath and starts CreateBitmap. CreateBitmap decodes the image off the main thread into
 * mPhotoImage, then, back on the main thread, runs the detector, fills the header text and saves
 * each result to history. The last decoded value stays in mTextvalue, which the copy, share and
 * search buttons act on. Cancelling the picker, the back button and the back key all open the
 * reader screen.
 */
package com.qr.barcode.nfc.scanner.Activity.CreateQrCode;

import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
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
import com.qr.barcode.nfc.scanner.Activity.ActivityQrCodeReader;
import com.qr.barcode.nfc.scanner.DatabaseQrcode.DbhistoryQrcode;
import com.qr.barcode.nfc.scanner.DatabaseQrcode.HistoryQrcode;
import com.qr.barcode.nfc.scanner.R;
import com.qr.barcode.nfc.scanner.Utils.AdManager;
import com.qr.barcode.nfc.scanner.Utils.Util;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ActivityQrcodeReadGallery extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code that ties the picker launched in onCreate to its result in onActivityResult.
     */
    private static final int SELECT_PICTURE = 1;
    Bitmap mPhotoImage;
    Uri mSelectedPath;

    ImageView imgselected;
    TextView scanresult;
    ImageView  btn_back;

    /**
     * Holds the displayed value of the last barcode handled in onPostExecute; it stays null until
     * a code is decoded.
     */
    public  String mTextvalue;

    LinearLayout lin_shares,lin_copy,lin_search;

    AdManager adManager;
    FrameLayout mAdBannerFrame;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcodereadgallery);

        adManager = new AdManager();
        mAdBannerFrame = findViewById(R.id.mAdBannerFrame);
        adManager.LoadBannerAds(ActivityQrcodeReadGallery.this,mAdBannerFrame);



        lin_search = findViewById(R.id.lin_search);
        lin_copy = findViewById(R.id.lin_copy);
        lin_shares = findViewById(R.id.lin_shares);
        lin_shares.setOnClickListener(this);
        lin_copy .setOnClickListener(this);
        lin_search .setOnClickListener(this);


        btn_back = findViewById(R.id.btn_back);
        imgselected = findViewById(R.id.imgselected);
        scanresult = findViewById(R.id.scan_header);







        btn_back.setOnClickListener(this);
        // The picker opens as soon as the screen is created, and the chosen image comes back
        // through onActivityResult with SELECT_PICTURE.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(
                intent, "Select Picture"), SELECT_PICTURE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_back:
                // Opens the reader screen; this activity is not finished here.
                startActivity(new Intent(ActivityQrcodeReadGallery.this, ActivityQrCodeReader.class));
                break;

            case R.id.lin_copy:

                setClipboard(ActivityQrcodeReadGallery.this, mTextvalue);
                break;

            case R.id.lin_search:

                // Nothing is searched until a code has been decoded.
                if (mTextvalue == null) {
                    break;
                }
                String searchclick;

                // A value that matches the web URL pattern is opened as it is; anything else
                // becomes a search query, so "hello world" is sent as q=hello%20world after
                // Uri.encode.
                boolean matched = Util.WEB_URL.matcher(mTextvalue).matches();

                if (matched)
                {
                    searchclick = mTextvalue;

                    Uri uri = Uri.parse(searchclick);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
                else
                {

                    searchclick = mTextvalue;
                     searchclick = "https://www.google.com/search?q=" + Uri.encode(searchclick);
                     Uri uri = Uri.parse(searchclick);
                     Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                     startActivity(intent);
                }



                break;

            case  R.id.lin_shares :

                ShareText(mTextvalue);
                break;
        }
    }

    private void setClipboard(Context context, String text) {
        // Devices below API 11 only have the older text clipboard, while newer ones take a
        // plain-text ClipData; both paths show the same toast.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
            Util.ShowTostMessage(ActivityQrcodeReadGallery.this,"Text Copied!");
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Copied Text", text);
            clipboard.setPrimaryClip(clip);
            Util.ShowTostMessage(ActivityQrcodeReadGallery.this,"Text Copied!");
        }
    }


    public void ShareText(String value) {
        Intent txtIntent = new Intent(Intent.ACTION_SEND);
        txtIntent.setType("text/plain");
        txtIntent.putExtra(Intent.EXTRA_SUBJECT,"Qr/Barcode Data");
        txtIntent.putExtra(Intent.EXTRA_TEXT,value);
        startActivity(Intent.createChooser(txtIntent ,"Share with"));
    }
    @Override
    public void onBackPressed() {
        startActivity(new Intent(ActivityQrcodeReadGallery.this, ActivityQrCodeReader.class));
}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick for SELECT_PICTURE is decoded; a cancel returns to the reader
        // screen, and any other result code leaves the screen as it is.
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_PICTURE) {

                mSelectedPath = data.getData();

                if (mSelectedPath != null) {
                    try {
                        // The file is read on a worker thread, and AsyncTask then runs
                        // onPostExecute on the main thread, where the views can be touched.
                        new CreateBitmap().execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (resultCode == RESULT_CANCELED) {
            startActivity(new Intent(ActivityQrcodeReadGallery.this, ActivityQrCodeReader.class));
        }
    }

    /**
     * Shares state with the activity instead of passing values: it reads mSelectedPath and writes
     * mPhotoImage, and its String parameter and result carry nothing (doInBackground returns
     * null).
     */
    private class CreateBitmap extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                // If opening or decoding fails, mPhotoImage keeps its earlier value, and a null
                // value makes onPostExecute say that no code was found.
                mPhotoImage = GetBitmapFromUri(getContentResolver(),mSelectedPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(String result) {

            if (mPhotoImage != null){
                // Glide displays the picked bitmap, and detection below reads the same bitmap.
                Glide.with(ActivityQrcodeReadGallery.this).load(mPhotoImage).into(imgselected);

                // Accepts every barcode format; the detector is built anew for each image and
                // released right after its single detect call.
                BarcodeDetector detector = new BarcodeDetector.Builder(ActivityQrcodeReadGallery.this).setBarcodeFormats(Barcode.ALL_FORMATS).build();
                Frame frame = new Frame.Builder().setBitmap(mPhotoImage).build();

                SparseArray<Barcode> barcodes = detector.detect(frame);
                detector.release();

                HistoryQrcode mHistory = new HistoryQrcode();

                // Each found barcode is appended to the header text and saved to history, so with
                // two codes both show and mTextvalue ends as the second one in key order.
                if (barcodes.size()!=0){
                    for (int i=0;i<barcodes.size();i++){

                        int key = barcodes.keyAt(i);
                        Date mDate = new Date();
                        // Timestamp pattern is day-month-year with a 12-hour clock and an AM/PM
                        // marker.
                        SimpleDateFormat curFormater = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss a");
                        String date = curFormater.format(mDate);
                        Barcode barcode = barcodes.get(key);

                        ShowGeneratedData(barcode.displayValue);

                        mTextvalue=barcode.displayValue;

                        // The same HistoryQrcode object is refilled on each pass before being
                        // handed to add.
                        mHistory.setContext(barcode.displayValue);
                        mHistory.setDate(date);
                        dbHistory.add(getApplicationContext(),mHistory);
                    }
                }else{
                    scanresult.setText("No QR/barcode Code found!");
                }

            } else {
                scanresult.setText("No QR/barcode Code found!");
            }
        }

        protected void onProgressUpdate(Void... values) {

        }
    }


    DbhistoryQrcode dbHistory =new DbhistoryQrcode();

    public Bitmap GetBitmapFromUri(ContentResolver mResolver, Uri mSelectedPath) throws IOException {
        // If the Uri cannot be opened, openInputStream throws FileNotFoundException, an
        // IOException that doInBackground catches.
        InputStream input = mResolver.openInputStream(mSelectedPath);
        // decodeStream returns null instead of throwing when the data is not an image it can
        // decode.
        Bitmap mBitmap = BitmapFactory.decodeStream(input);
        input.close();
        return mBitmap;
    }

    public void ShowGeneratedData(String mStrings){
        String contents = null;
        // Each part between "/-/" separators is appended to the current header text followed by a
        // blank line, so "a/-/b" adds "a", a blank line, "b", a blank line; a value without the
        // separator is added once, and earlier text is kept.
        String strings[] = mStrings.split("/-/");
        for (int i=0;i < strings.length;i++){
            contents = strings[i];
            scanresult.setText(scanresult.getText().toString() + contents+"\n\n");
        }
    }
}
