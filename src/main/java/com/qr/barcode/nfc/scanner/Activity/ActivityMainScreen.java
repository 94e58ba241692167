/*
 * Runs the app's home screen, a grid of tiles for scanning or creating QR codes and barcodes,
 * reading NFC, viewing history, sharing and rating. On creation it wires the tiles and may show an
 * interstitial ad when the splash screen's static flag asks for one. It then checks the NFC
 * adapter, stores the result in a static flag, and offers to open NFC settings when the radio is
 * off. Until the rating preference is set, back shows a rating dialog. Scores of 3 or less collect
 * text feedback, which is encrypted and posted asynchronously, while higher scores open the store
 * listing.
 */
package com.qr.barcode.nfc.scanner.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.AttrRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.DataAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.qr.barcode.nfc.scanner.Activity.CreateBarcode.ActivityCreateBarcode;
import com.qr.barcode.nfc.scanner.Activity.CreateQrCode.ActivitySelectQrCode;
import com.qr.barcode.nfc.scanner.Activity.NFC.ActivityNFCReader;
import com.qr.barcode.nfc.scanner.BuildConfig;
import com.qr.barcode.nfc.scanner.R;
import com.qr.barcode.nfc.scanner.Utils.AdManager;
import com.qr.barcode.nfc.scanner.Utils.CryptLib;
import com.qr.barcode.nfc.scanner.Utils.PrefranceManager;
import com.qr.barcode.nfc.scanner.Utils.Util;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity itself is the one click listener for all six tiles, and onClick tells them apart by
 * view id.
 */
public class ActivityMainScreen extends AppCompatActivity implements View.OnClickListener {
    ImageView gifanimation;
    RelativeLayout rel_qrcodescan, rel_barcodescan, rel_nfcreader, rel_shareus, rel_history, rel_rateus;
    private NfcAdapter mNfcAdapter;
    /**
     * Public and static so other classes can read it. initNFC sets it on every creation, so it
     * holds the value from the most recently created instance.
     */
    public static boolean IsNfcSupport;
    /**
     * Replaced with a new builder each time ShowNfcDialog runs.
     */
    AlertDialog.Builder builder;
    /**
     * Assigned only inside ShowInterstrialAd, so it stays null when the splash flag was false at
     * creation.
     */
    public AdManager adManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainscreen);
        // Must follow setContentView, because findViewById returns null before the layout is
        // inflated and the setOnClickListener calls would then throw.
        InitView();
        initNFC();
    }

    public void InitView() {
        // ShowInterstrialAd clears this splash-screen flag after the ad is shown, so later
        // creations of this screen skip the ad.
        if (ActivitySplashscreen.IsAdShow)
            ShowInterstrialAd();
        gifanimation = findViewById(R.id.gifanimation);
        // Glide plays the animated GIF from the raw resource and ties the load to this activity's
        // lifecycle.
        Glide.with(this).asGif().load(R.raw.scangif).into(gifanimation);

        rel_qrcodescan = findViewById(R.id.rel_qrcodescan);
        rel_qrcodescan.setOnClickListener(this);

        rel_barcodescan = findViewById(R.id.rel_barcodescan);
        rel_barcodescan.setOnClickListener(this);

        rel_nfcreader = findViewById(R.id.rel_nfcreader);
        rel_nfcreader.setOnClickListener(this);

        rel_history = findViewById(R.id.rel_history);
        rel_history.setOnClickListener(this);

        rel_shareus = findViewById(R.id.rel_shareus);
        rel_shareus.setOnClickListener(this);

        rel_rateus = findViewById(R.id.rel_rateus);
        rel_rateus.setOnClickListener(this);
    }

    private void initNFC() {
        // getDefaultAdapter returns null when the device has no NFC hardware, so null doubles as
        // the "unsupported" signal.
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (mNfcAdapter != null) {
            IsNfcSupport = true;
        } else {
            IsNfcSupport = false;
        }

        if (!IsNfcSupport)
            Util.ShowTostMessage(this, "Your device does not support NFC!");

        // The settings prompt appears only when the hardware exists but is switched off. Without
        // hardware the user sees only the toast above.
        if (mNfcAdapter != null) {
            if (!mNfcAdapter.isEnabled()) {
                ShowNfcDialog();
            }
        }
    }

    public void ShowNfcDialog() {

        builder = new AlertDialog.Builder(ActivityMainScreen.this);
        // setCancelable(false) means back or an outside touch cannot dismiss the prompt, so the
        // user must pick Yes or No.
        builder.setMessage("You need turn on NFC for scanning.Wish turn on it now?").setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                        // ACTION_NFC_SETTINGS exists only from API 16 (Jelly Bean). Older devices
                        // are sent to the general wireless settings screen instead. Both use
                        // request code 100.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            startActivityForResult(
                                    new Intent(
                                            Settings.ACTION_NFC_SETTINGS),
                                    100);
                        } else {
                            startActivityForResult(
                                    new Intent(
                                            Settings.ACTION_WIRELESS_SETTINGS),
                                    100);
                        }

                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.setTitle("Nfc is turned off.");
        alert.show();
    }

    @Override
    public void onClick(View view) {

        // Ids without a case, such as any view not registered in InitView, fall through and do
        // nothing.
        switch (view.getId()) {

            case R.id.rel_qrcodescan:
                DialogSelection();
                break;
            case R.id.rel_barcodescan:
                DialogBarcodeSelection();
                break;
            case R.id.rel_nfcreader:
                Intent in = new Intent(ActivityMainScreen.this, ActivityNFCReader.class);
                startActivity(in);
                break;
            case R.id.rel_shareus:
                ShareApps();
                break;
            case R.id.rel_history:
                Intent inhistory = new Intent(ActivityMainScreen.this, ActivityHistoryscreen.class);
                startActivity(inhistory);
                break;
            case R.id.rel_rateus:
                RateUs();
                break;

        }
    }

    /**
     * Offers scanning or generating a QR code in a full-screen, title-less dialog. Each option
     * dismisses the dialog before starting its activity, so nothing is left open over this screen
     * on return.
     */
    public void DialogSelection() {
        final Dialog dialog = new Dialog(this, R.style.Theme_AppCompat_Light_NoActionBar_FullScreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ColorDrawable colorDrawable = new ColorDrawable(Color.BLACK);
        // An alpha of 120 out of 255 makes the black backdrop about 47% opaque, which dims the
        // screen behind the options.
        colorDrawable.setAlpha(120);
        dialog.getWindow().setBackgroundDrawable(colorDrawable);
        dialog.setContentView(R.layout.dialog_selectopration);
        dialog.setCancelable(true);
        RelativeLayout lbl_qrcodescan = dialog.findViewById(R.id.lbl_qrcodescan);
        RelativeLayout lbl_qrcodegenerate = dialog.findViewById(R.id.lbl_qrcodegenerate);
        RelativeLayout lbl_cancel = dialog.findViewById(R.id.lbl_cancel);

        lbl_qrcodescan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent inqr = new Intent(ActivityMainScreen.this, ActivityQrCodeReader.class);
                startActivity(inqr);
            }
        });
        lbl_qrcodegenerate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent inscanresult = new Intent(ActivityMainScreen.this, ActivitySelectQrCode.class);

                startActivity(inscanresult);
            }
        });
        lbl_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Works the same way as DialogSelection with the barcode layout. That layout reuses the ids
     * lbl_qrcodescan and lbl_qrcodegenerate, which here route to the barcode reader and the
     * barcode creator.
     */
    public void DialogBarcodeSelection() {
        final Dialog dialog = new Dialog(this, R.style.Theme_AppCompat_Light_NoActionBar_FullScreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ColorDrawable colorDrawable = new ColorDrawable(Color.BLACK);
        colorDrawable.setAlpha(120);
        dialog.getWindow().setBackgroundDrawable(colorDrawable);
        dialog.setContentView(R.layout.dialog_barcodeselection);
        dialog.setCancelable(true);
        RelativeLayout lbl_qrcodescan = dialog.findViewById(R.id.lbl_qrcodescan);
        RelativeLayout lbl_qrcodegenerate = dialog.findViewById(R.id.lbl_qrcodegenerate);
        RelativeLayout lbl_cancel = dialog.findViewById(R.id.lbl_cancel);

        lbl_qrcodescan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent inqr = new Intent(ActivityMainScreen.this, ActivityBarcodeReader.class);
                startActivity(inqr);
            }
        });
        lbl_qrcodegenerate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent inscanresult = new Intent(ActivityMainScreen.this, ActivityCreateBarcode.class);

                startActivity(inscanresult);
            }
        });
        lbl_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Builds a plain-text share message whose store link ends with this build's application id.
     * Any exception, such as no app accepting the chooser, is swallowed, so a failed share has no
     * visible effect.
     */
    public void ShareApps() {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, "QR Barcode NFC Scanner");
            String shareMessage = "\nLet me recommend you this application\n\n";
            shareMessage = shareMessage + "https://play.google.com/store/apps/details?id=" + BuildConfig.APPLICATION_ID + "\n\n";
            intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            startActivity(Intent.createChooser(intent, "choose one"));
        } catch (Exception e) {
        }
    }

    /**
     * Tries the market: scheme first. ActivityNotFoundException is thrown when no installed app
     * handles it, and the same listing then opens as a web URL.
     */
    public void RateUs() {
        String appPackageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    @Override
    public void onBackPressed() {
        // GetRateIt stays false until PutRateIt(true) runs after a high rating or submitted
        // feedback. Until then every back press shows the rating dialog instead of leaving.
        if (!PrefranceManager.GetRateIt())
            ShowRateingDialog();
        else {
            // Instead of calling super.onBackPressed, this sends the user to the launcher with
            // FLAG_ACTIVITY_NEW_TASK and then finishes this activity.
            Intent setIntent = new Intent(Intent.ACTION_MAIN);
            setIntent.addCategory(Intent.CATEGORY_HOME);
            setIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(setIntent);
            finish();
        }
    }

    private void ShowRateingDialog() {
        // A one-element array lets the anonymous listeners both write and read the score, since
        // captured locals must be effectively final. It starts at 0, so pressing rate without
        // touching the stars counts as a low score (0 <= 3).
        final float[] floatrating = {0};
        final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.rating_dialog);
        dialog.getWindow().getAttributes().windowAnimations = R.style.popup_window_animation;
        dialog.getWindow().setBackgroundDrawableResource(R.color.dialog_bg);

        TextView notnow1 = dialog.findViewById(R.id.notNow1);
        notnow1.setVisibility(View.VISIBLE);
        EditText feedback = dialog.findViewById(R.id.feedback);
        // The feedback hint takes its color from the current theme's tertiary text color rather
        // than a fixed value.
        feedback.setHintTextColor(resolveThemeColor(android.R.attr.textColorTertiary));
        final TextView title_txt = dialog.findViewById(R.id.title_txt);
        title_txt.setText("Like Qr Barcode NFC Scanner ?");
        LinearLayout feedback_layout = dialog.findViewById(R.id.feedback_layout);
        LinearLayout feeback_layout_submit = dialog.findViewById(R.id.feeback_layout_submit);
        LinearLayout rate_submit_layout = dialog.findViewById(R.id.rate_submit_layout);
        ImageView emoji = dialog.findViewById(R.id.emoji);

        final com.fuzzproductions.ratingbar.RatingBar ratingBar = dialog.findViewById(R.id.ratingBar);
        ratingBar.setOnRatingBarChangeListener(new com.fuzzproductions.ratingbar.RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(com.fuzzproductions.ratingbar.RatingBar ratingBar, float rating, boolean fromUser) {
                Log.e("TAG", "onRatingChanged: rating" + rating);
                floatrating[0] = rating;
                // Exact float comparisons: a fractional rating such as 2.5 matches no branch, so
                // the emoji shown before stays.
                if (rating == 1) {
                    emoji.setImageResource(R.drawable.emoji_1);
                } else if (rating == 2) {
                    emoji.setImageResource(R.drawable.emoji_2);
                } else if (rating == 3) {
                    emoji.setImageResource(R.drawable.emoji_3);
                } else if (rating == 4) {
                    emoji.setImageResource(R.drawable.emoji_4);
                } else if (rating == 5) {
                    emoji.setImageResource(R.drawable.emoji_5);
                }
                // A score above 3 switches to the rate-and-submit layout. Dropping back to 3 or
                // less afterwards does not undo these visibility changes here.
                if (!(rating <= 3)) {
                    feedback_layout.setVisibility(View.GONE);
                    rate_submit_layout.setVisibility(View.VISIBLE);
                    feeback_layout_submit.setVisibility(View.GONE);
                }
            }
        });

        final TextView rate = dialog.findViewById(R.id.button);
        final TextView msg1 = dialog.findViewById(R.id.msg1);
        final TextView submit = dialog.findViewById(R.id.submit);
        TextView texquote = dialog.findViewById(R.id.text_quote);
        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both outcomes need the network. When offline, only a toast appears and the
                // dialog stays open.
                if (isNetworkAvailable()) {
                    // A score of 3 or less, for example 2, turns the dialog into a feedback form.
                    // The rating bar is locked so the submitted score matches the one shown. A
                    // score of 4 instead opens the store, records the rating and closes the
                    // dialog.
                    if (floatrating[0] <= 3) {
                        msg1.setText(String.format(getResources().getString(R.string.feedback_txt), getResources().getString(R.string.app_name)));
                        title_txt.setText("Your opinion matters to us!");
                        msg1.setGravity(Gravity.CENTER);
                        title_txt.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.tools_theme));
                        submit.setVisibility(View.VISIBLE);
                        rate_submit_layout.setVisibility(View.GONE);
                        ratingBar.setVisibility(View.VISIBLE);
                        ratingBar.setClickable(false);
                        ratingBar.setEnabled(false);
                        feedback_layout.setVisibility(View.VISIBLE);
                        feeback_layout_submit.setVisibility(View.VISIBLE);
                    } else {
                        showRateUsPlayStore();
                        // Storing the flag means later back presses in onBackPressed leave
                        // directly without prompting.
                        PrefranceManager.PutRateIt(true);
                        dialog.dismiss();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Please turn on Internet Connection.", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Not now leaves to the launcher just like a rated back press, but it does not set the
        // rating flag, so the dialog returns on the next back press.
        notnow1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent setIntent = new Intent(Intent.ACTION_MAIN);
                setIntent.addCategory(Intent.CATEGORY_HOME);
                setIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(setIntent);
                finish();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String feedbacktxt = feedback.getText().toString();
                // Empty text is ignored: no request is sent and the dialog stays. The length is
                // checked before trimming, so text made only of spaces passes here and is trimmed
                // to empty inside feedbacksubmit.
                if (feedbacktxt.length() != 0) {
                    feedbacksubmit(floatrating[0], feedbacktxt);
                    // The flag is set as soon as the request is queued, not when the post
                    // succeeds, so a failed post still stops future prompts.
                    PrefranceManager.PutRateIt(true);
                    Handler mHandler = new Handler();
                    // The Handler is created on the UI thread, so after 200 ms the dismiss and the
                    // thank-you toast run there.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            Util.ShowTostMessage(ActivityMainScreen.this, "Thank you for valuable Feedback");
                        }
                    }, 200);

                }
            }
        });
        dialog.show();
    }


    private int resolveThemeColor(@AttrRes int attr) {
        TypedValue typedValue = resolveThemeAttr(attr);
        // resourceId is used if it's a ColorStateList, and data if it's a color reference or a hex color
        int colorRes = typedValue.resourceId != 0 ? typedValue.resourceId : typedValue.data;
        return ContextCompat.getColor(this, colorRes);
    }

    /**
     * resolveAttribute is called with resolveRefs true, so references are followed to their final
     * value. If the theme lacks the attribute, outValue keeps its defaults and resourceId is 0.
     */
    private TypedValue resolveThemeAttr(@AttrRes int attr) {
        TypedValue outValue = new TypedValue();
        Resources.Theme theme = this.getTheme();
        theme.resolveAttribute(attr, outValue, true);
        return outValue;
    }

    /**
     * Returns true as soon as any network interface reports CONNECTED. It returns false when the
     * connectivity service or its info array is null.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo[] netInfo = connectivityManager.getAllNetworkInfo();
        if (netInfo != null) {
            for (int i = 0; i < netInfo.length; i++) {
                if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sends the rating and text as a JSON object with package, star and trimmed text fields. The
     * object is encrypted with the key from string resources and posted as a text/plain body to
     * the feedback URL, with the review-service id in a header. GetFeedbackUrl handles progress
     * and the response.
     */
    private void feedbacksubmit(float rating, String feedbacktxt) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("id", "YOUR_REVIEW_SERVICE_ID");
        RequestParams params = new RequestParams();
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("package", BuildConfig.APPLICATION_ID);
            jsonObject.put("star", rating);
            jsonObject.put("text", feedbacktxt.trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("TAG", "feedbacksubmit: " + jsonObject.toString());
        try {
            CryptLib cryptLib = new CryptLib();
            final String encryptedString = cryptLib.encryptPlainTextWithRandomIV(jsonObject.toString(), getResources().getString(R.string.encryption_key));
            // The encrypted string becomes the request body through String.getBytes with the
            // platform default charset, which is UTF-8 on Android.
            final ByteArrayEntity entity = new ByteArrayEntity(encryptedString.getBytes());
            Log.e("TAG", "feedbacksubmit: rating" + encryptedString);
            // This round trip only feeds the log line below and does not affect what is sent.
            String decryptPlainText = cryptLib.decryptCipherTextWithRandomIV(encryptedString, getResources().getString(R.string.encryption_key));
            Log.e("feedbacksubmit", "feedbacksubmit: rating" + decryptPlainText);
            // The call is asynchronous. The response handler's callbacks are delivered on the
            // thread that created it, here the UI thread, so they may touch views.
            client.post(ActivityMainScreen.this, getResources().getString(R.string.feedback_url), entity, "text/plain", new GetFeedbackUrl(ActivityMainScreen.this));

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An inner class, so it can use the enclosing activity's resources. It shows a progress dialog
     * from the start of the request until its result arrives.
     */
    class GetFeedbackUrl extends DataAsyncHttpResponseHandler {
        ProgressDialog pd;
        Activity activity;

        /**
         * The progress dialog is built up front and bound to the given activity's window, so it
         * can only be shown while that activity is alive.
         */
        public GetFeedbackUrl(ActivityMainScreen activity) {
            pd = new ProgressDialog(activity);
            this.activity = activity;
        }

        @Override
        public void onStart() {
            // onStart runs before the request executes, so the progress dialog appears right away.
            super.onStart();
            pd.setMessage("submiting");
            pd.show();
        }

        @Override
        public void onFinish() {
            // isShowing skips a second dismiss after onSuccess has already closed the dialog.
            // isFinishing avoids dismissing a dialog whose activity window is being torn down.
            if (pd != null && pd.isShowing() && !activity.isFinishing()) {
                pd.dismiss();
            }
        }

        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            Log.e("onSuccess", "onSuccess: responsedata" + new String(bytes) + "code" + i);
            try {
                CryptLib cryptLib = new CryptLib();
                cryptLib.decryptCipherTextWithRandomIV(new String(bytes), getResources().getString(R.string.encryption_key));

            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (pd != null && pd.isShowing() && !activity.isFinishing()) {
                pd.dismiss();
            }
        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            try {
                Log.e("onFailure", "onFailure: responsedata" + throwable.getMessage());
                // pd is dismissed before finish(), since the guards in this class skip the
                // dismiss once the activity is finishing.
                pd.dismiss();
                activity.finish();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Opens the store listing for this build's application id. Any exception from the market:
     * attempt falls back to the http listing URL, which is not guarded.
     */
    private void showRateUsPlayStore() {
        try {
            Uri uri = Uri.parse("market://details?id=" + BuildConfig.APPLICATION_ID);
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(goToMarket);
        } catch (Exception e) {
            Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=" + BuildConfig.APPLICATION_ID);
            Intent goToMarket1 = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(goToMarket1);
        }
    }

    /**
     * Reads the shared interstitial from the AdManager singleton. When it is loaded, a progress
     * dialog is shown, and after 1000 ms the ad appears unless this activity is finishing; the
     * splash flag is then cleared. The listener is attached before that delay ends, so it is in
     * place when the ad shows.
     */
    private void ShowInterstrialAd() {
        try {
            adManager = AdManager.getInstance();
            final InterstitialAd ad = adManager.getAd();
            if (ad != null && ad.isLoaded()) {
                final ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Showing Ad..");
                progressDialog.show();
                Handler handler = new Handler();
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
                ad.setAdListener(new AdListener() {

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        Log.e("TAG", "FAIL AD LOAD : " + loadAdError);
                    }
                });
            }
            // Runs whether or not an ad was shown, asking the manager to prepare the next
            // interstitial. It is skipped only if an earlier step threw.
            adManager.createAd(this);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }
}
