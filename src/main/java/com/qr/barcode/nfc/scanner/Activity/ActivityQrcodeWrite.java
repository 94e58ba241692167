/*
 * Turns typed text into a QR code sized to three quarters of the shorter screen edge, shows it,
 * and saves the last rendered image as a JPEG. The generate button fills the bitmap field and the
 * image view. The save button writes whatever that field holds, so generating has to come first.
 * The back button opens the main screen.
 */
package com.qr.barcode.nfc.scanner.Activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidmads.library.qrgenearator.QRGContents;
import androidmads.library.qrgenearator.QRGEncoder;
import androidmads.library.qrgenearator.QRGSaver;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.qr.barcode.nfc.scanner.R;
import com.qr.barcode.nfc.scanner.Utils.Util;

import java.util.Calendar;

public class ActivityQrcodeWrite extends Activity implements View.OnClickListener {
    private ImageView qrImage;
    private QRGEncoder qrgEncoder;
    /**
     * Holds the last generated image; only generate with non-empty text replaces it, and the save
     * branch reads it.
     */
    private Bitmap bitmap;
    private final String savePath = Environment.getExternalStorageDirectory().getPath() + "/QRCode/";
    private EditText edtValue;
    private Button generate_qrcode;
    private Button save_qrcode;
    private String inputValue;
    ImageView icv_bt_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcodewrite);

        icv_bt_back = findViewById(R.id.icv_bt_back);
        icv_bt_back.setOnClickListener(this);

        qrImage = findViewById(R.id.qr_image);
        edtValue = findViewById(R.id.edt_value);
        generate_qrcode = findViewById(R.id.generate_qrcode);
        generate_qrcode.setOnClickListener(this);
        save_qrcode = findViewById(R.id.save_qrcode);
        save_qrcode.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.generate_qrcode:
                // Trimming makes input of only spaces count as empty, and empty input leaves the
                // previous image and bitmap as they were.
                inputValue = edtValue.getText().toString().trim();
                if (inputValue.length() > 0) {
                    WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
                    Display display = manager.getDefaultDisplay();
                    Point point = new Point();
                    display.getSize(point);
                    int width = point.x;
                    int height = point.y;
                    int smallerDimension = width < height ? width : height;
                    // Example: on a 720 x 1280 display the side is 720 * 3 / 4 = 540 pixels.
                    smallerDimension = smallerDimension * 3 / 4;

                    qrgEncoder = new QRGEncoder(inputValue, null, QRGContents.Type.TEXT, smallerDimension);
                    qrgEncoder.setColorBlack(Color.BLACK);
                    qrgEncoder.setColorWhite(Color.WHITE);
                    try {
                        bitmap = qrgEncoder.getBitmap();
                        qrImage.setImageBitmap(bitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            case R.id.icv_bt_back:
                Intent i = new Intent(this, ActivityMainScreen.class);
                startActivity(i);
                break;

            case R.id.save_qrcode:
                Calendar c = Calendar.getInstance();
                // Without storage permission only the request is made; this class does not
                // override the permission callback, so the user taps save again after granting.
                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    try {
                        QRGSaver qrgSaver = new QRGSaver();
                        // The millisecond timestamp keeps successive saves from replacing each
                        // other; the boolean that save returns picks the toast text.
                        boolean IsImageSave = qrgSaver.save(Util.SaveQrCode, "QrCode_" + c.getTimeInMillis(), bitmap, QRGContents.ImageType.IMAGE_JPEG);
                        String result = IsImageSave ? "Image Saved" :
                                "Image Not Saved";
                        Util.ShowTostMessage(this, result);
                        // Clears only the text field; bitmap keeps the saved image, so another tap
                        // on save writes it again under a new name.
                        edtValue.setText(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                }
                break;
        }
    }
}
