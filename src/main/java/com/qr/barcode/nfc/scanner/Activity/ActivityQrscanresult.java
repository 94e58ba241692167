/*
 * Shows a scanned value with its saved QR image and offers copy, share and open-in-browser
 * actions. The value and image path arrive through static fields that the scanner sets with
 * SetImgPath before starting this screen, and they keep their values until the next scan replaces
 * them. Init loads the image with Glide and prints the text. When the text is a valid URL, Init
 * also asks at once whether to open it. The back button and system back both start the scanner
 * screen again.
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
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.qr.barcode.nfc.scanner.R;
import com.qr.barcode.nfc.scanner.Utils.CustomTextviewRegular;
import com.qr.barcode.nfc.scanner.Utils.Util;

public class ActivityQrscanresult extends AppCompatActivity implements View.OnClickListener {
    ImageView scanimg, btn_back;
    CustomTextviewRegular scan_resulttext;
    /**
     * Static so the scanner can fill them before this activity exists; every method here reads
     * them instead of intent extras.
     */
    public static String mImagePath;
    public static String mDataValue;
    LinearLayout lin_search, lin_copy, lin_shares;
    TextView scan_resulttexts;


    public static void SetImgPath(String mImgPath, String mDataValues) {
        mImagePath = mImgPath;
        mDataValue = mDataValues;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrscanresult);
        Init();
    }


    public void Init() {

        btn_back = findViewById(R.id.btn_back);


        scan_resulttext = findViewById(R.id.scan_resulttext);

        scanimg = findViewById(R.id.scanimg);

        Glide.with(this)
                .load(mImagePath)
                .into(scanimg);


        // Concatenating an empty string turns a null value into the text "null" instead of passing
        // null to setText.
        scan_resulttext.setText(mDataValue + "");

        lin_search = findViewById(R.id.lin_search);
        lin_copy = findViewById(R.id.lin_copy);
        lin_shares = findViewById(R.id.lin_shares);


        btn_back.setOnClickListener(this);
        lin_search.setOnClickListener(this);
        lin_copy.setOnClickListener(this);
        lin_shares.setOnClickListener(this);
        scan_resulttext.setOnClickListener(this);

        // A value that passes the URL check is tinted and opens a confirmation dialog as soon as
        // the screen appears; other text stays black and nothing opens.
        if (URLUtil.isValidUrl(mDataValue)) {
            scan_resulttext.setTextColor(getResources().getColor(R.color.toolsbar));
            final String url = Util.WEB_URL.matcher(mDataValue).matches() ? mDataValue : "https://www.google.com/search?q=" + Uri.encode(mDataValue);
            new AlertDialog.Builder(this)
                    .setTitle("Open link?")
                    .setMessage(url)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(url));
                            startActivity(browserIntent);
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
                startActivity(new Intent(this, ActivityQrCodeReader.class));
                break;

            case R.id.lin_copy:
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Puts the raw value on the clipboard as plain text, replacing what was there.
                ClipData clip = ClipData.newPlainText("", mDataValue);
                clipboard.setPrimaryClip(clip);
                Util.ShowTostMessage(this, "Copied to clipboard");
                break;

            case R.id.lin_search:
                Intent browserIntent;
                // Unlike tapping the text, this opens a browser for any value, sending
                // non-matching text to a search URL built the same way as in Init.
                String url = Util.WEB_URL.matcher(mDataValue).matches() ? mDataValue : "https://www.google.com/search?q=" + Uri.encode(mDataValue);
                browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url));
                startActivity(browserIntent);
                break;

            case R.id.lin_shares:
                // ACTION_SEND with text/plain, wrapped in a chooser, lets the user pick any app
                // that accepts shared text.
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, mDataValue);
                startActivity(Intent.createChooser(share, "Share "));
                break;

            case R.id.scan_resulttext:
                // The text opens a browser only when it passes the same URL check used in Init.
                if (URLUtil.isValidUrl(mDataValue)) {
                    String urls = Util.WEB_URL.matcher(mDataValue).matches() ? mDataValue : "https://www.google.com/search?q=" + Uri.encode(mDataValue);
                    Intent browserIntents = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(urls));
                    startActivity(browserIntents);
                }
                break;
        }
    }


    @Override
    public void onBackPressed() {
        // Does not call super, so this screen is not finished here; a new scanner screen is
        // started on top of it.
        startActivity(new Intent(this, ActivityQrCodeReader.class));
    }

}
