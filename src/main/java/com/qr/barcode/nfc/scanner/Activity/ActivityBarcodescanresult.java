/*
 * Shows the result of a barcode scan: the saved image, loaded with Glide, and its text, both read
 * from static fields that a caller fills through SetImgPath before starting the screen. When the
 * text is a valid URL it is coloured, and a dialog offers to open it as soon as the screen is
 * created. Buttons search the text, copy it to the clipboard or share it as plain text. Back,
 * whether the button or the key, starts the reader again instead of finishing this screen.
 */
package com.qr.barcode.nfc.scanner.Activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.qr.barcode.nfc.scanner.R;
import com.qr.barcode.nfc.scanner.Utils.CustomTextviewRegular;
import com.qr.barcode.nfc.scanner.Utils.Util;

public class ActivityBarcodescanresult extends AppCompatActivity implements View.OnClickListener {

    LinearLayout lin_search,lin_shares,lin_copy;
    ImageView btn_back,scanimg;
    CustomTextviewRegular scan_resulttext;
    /**
     * Static, so the values outlive this screen and are shared by every instance; if SetImgPath
     * was never called both are null.
     */
    public static String mImagePath,mDataValue;
    /**
     * Must be called before the screen starts, because Init reads both fields once during
     * onCreate.
     */
    public static void SetImgPath(String BitmapImg,String DataValue)
    {
        mImagePath=BitmapImg;
        mDataValue=DataValue;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrscanresult);
        Init();
    }

    public void Init(){
        btn_back = findViewById(R.id.btn_back);
        scan_resulttext = findViewById(R.id.scan_resulttext);
        scanimg = findViewById(R.id.scanimg);
        // Loaded from the file path; a null path or a missing file leaves the view without an
        // image.
        Glide.with(this).load(mImagePath).into(scanimg);
        // The string concatenation turns a null value into the text "null" instead of throwing.
        scan_resulttext.setText(""+mDataValue);
        lin_search = findViewById(R.id.lin_search);
        lin_copy = findViewById(R.id.lin_copy);
        lin_shares = findViewById(R.id.lin_shares);

        btn_back.setOnClickListener(this);
        lin_search.setOnClickListener(this);
        lin_copy.setOnClickListener(this);
        lin_shares.setOnClickListener(this);
        scan_resulttext.setOnClickListener(this);

        // For a valid URL an open-link dialog appears as soon as the screen is created, and the
        // browser opens only on OK. WEB_URL decides whether it opens as is or as a Google search.
        if (URLUtil.isValidUrl(mDataValue)) {
            scan_resulttext.setTextColor(getResources().getColor(R.color.toolsbar));
            String url=null;
            if (Util.WEB_URL.matcher(mDataValue).matches()) {
                url=mDataValue;
            }else{
                // Uri.encode escapes the text for the query, e.g. "a b&c" becomes "a%20b%26c".
                url="https://www.google.com/search?q="+Uri.encode(mDataValue);
            }

            final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            new AlertDialog.Builder(this)
                    .setTitle("Open link?")
                    .setMessage(url)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(i);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        } else {
            scan_resulttext.setTextColor(getResources().getColor(R.color.black));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
            { startActivity(new Intent(this, ActivityBarcodeReader.class));
                break; }

            case R.id.scan_resulttext:
            {
                // A tap on the text repeats the URL handling without asking; text that is not a
                // valid URL does nothing.
                if (URLUtil.isValidUrl(mDataValue)) {

                    String url=null;
                    if (Util.WEB_URL.matcher(mDataValue).matches()) {
                        url=mDataValue;
                    }else{
                        url="https://www.google.com/search?q="+Uri.encode(mDataValue);
                    }

                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);


                }
                break; }

            case R.id.lin_search:
            {

                // Unlike the text tap this runs for any text. mDataValue must be non-null here,
                // because Pattern.matcher does not accept null.
                String url=null;
                if (Util.WEB_URL.matcher(mDataValue).matches()) {
                    url=mDataValue;
                }else{
                    url="https://www.google.com/search?q="+Uri.encode(mDataValue);
                }

                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);

                break; }
            case R.id.lin_copy:
            {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip gets an empty label; only the text matters to a paste.
                ClipData clip = ClipData.newPlainText("",mDataValue);
                clipboard.setPrimaryClip(clip);

                Util.ShowTostMessage(this,"Copied to clipboard");

                break; }

            case R.id.lin_shares:
            {  Intent shareintent = new Intent(Intent.ACTION_SEND);
                shareintent.setType("text/plain");
                shareintent.putExtra ( android.content.Intent.EXTRA_TEXT,mDataValue);
                // The chooser makes the system list the apps that accept plain text every time.
                startActivity(Intent.createChooser(shareintent, "Share "));
                break; }
        }
    }

    @Override
    public void onBackPressed(){
        // super is not called, so this screen stays on the back stack under the newly started
        // reader.
        startActivity(new Intent(this, ActivityBarcodeReader.class));
    }
}
