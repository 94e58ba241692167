/*
 * Binds a list of scanned barcode history entries to RecyclerView rows. Each row shows the stored
 * text split into lines, plus its date, with buttons to search, copy, share and delete. The
 * constructor keeps the caller's list by reference, so the caller's later changes appear once the
 * adapter is notified. onCreateViewHolder records the parent's Context, which the search, copy and
 * share handlers use to start activities and reach the clipboard. Delete presses are not handled
 * here; they go only to the listener set through setClickListnerForBarcode.
 */
package com.qr.barcode.nfc.scanner.Adeptor;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.qr.barcode.nfc.scanner.DatabaseBarcode.DbhistoryBarcode;
import com.qr.barcode.nfc.scanner.DatabaseBarcode.HistoryBarcode;
import com.qr.barcode.nfc.scanner.R;
import com.qr.barcode.nfc.scanner.Utils.CustomTextviewRegular;
import com.qr.barcode.nfc.scanner.Utils.Util;

import java.util.List;

public class AdeptorBarcodeHistory extends RecyclerView.Adapter<AdeptorBarcodeHistory.ViewHolder> {
    private final List<HistoryBarcode> historyList;
    DbhistoryBarcode mDbhistoryBarcode = new DbhistoryBarcode();

    public AdeptorBarcodeHistory(List<HistoryBarcode> historyList) {
        this.historyList = historyList;
    }
    /**
     * Receives delete presses; while it is null, pressing delete does nothing.
     */
    OnItemClickBarcodeListener listenerbarcode;

    public  interface  OnItemClickBarcodeListener{
        void onItemBarcodeClick(int p);
    }




    public class ViewHolder extends RecyclerView.ViewHolder {
        public CustomTextviewRegular context;
        public CustomTextviewRegular date;
        public ImageView search, copy, delete, share;
        LinearLayout lin_clicks;

        public ViewHolder(View view) {
            super(view);
            lin_clicks= view.findViewById(R.id.lin_clicks);
            context = view.findViewById(R.id.contextTextView);
            date = view.findViewById(R.id.dateTextView);
            search = view.findViewById(R.id.searchImageView);
            copy = view.findViewById(R.id.copyImageView);
            delete = view.findViewById(R.id.deleteImageView);
            share = view.findViewById(R.id.shareImageView);

            // Attached once when the holder is created rather than on every bind, so the row is
            // found through getAdapterPosition at click time instead of through a captured index.
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listenerbarcode != null) {
                        // Reports the adapter position plus one, so the first row reports 1 and
                        // the third reports 3.
                        listenerbarcode.onItemBarcodeClick(getAdapterPosition()+1);

                    }

                }
            });
        }
    }
    /**
     * Assigned in onCreateViewHolder, which RecyclerView calls before it binds any holder, so the
     * handlers set during binding find it assigned.
     */
    private Context context;

    @Override
    public AdeptorBarcodeHistory.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adeptor_qritem, parent, false);
        AdeptorBarcodeHistory.ViewHolder vh = new AdeptorBarcodeHistory.ViewHolder(v);
        context = parent.getContext();
        return vh;
    }

    @Override
    public void onBindViewHolder(final AdeptorBarcodeHistory.ViewHolder holder, final int position) {
       StringData(historyList.get(position).getContext(),holder.context);

        holder.date.setText(historyList.get(position).getDate());



        // Each bind replaces the search, copy and share handlers, and each handler keeps the
        // position passed to this call.
        holder.search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String code = (Util.WEB_URL.matcher(historyList.get(position).getContext()).matches()) ?
                        historyList.get(position).getContext() : "http://www.google.com/#q=" + Uri.encode(historyList.get(position).getContext());
                Intent btnClick = new Intent(Intent.ACTION_VIEW, Uri.parse(code));
                context.startActivity(btnClick);
            }
        });

        holder.copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the raw stored text, with its /-/ separators, not the split display form,
                // under an empty label.
                ClipData clip = ClipData.newPlainText("", historyList.get(position).getContext());
                clipboard.setPrimaryClip(clip);
                Util.ShowTostMessage(context,"Copied to clipboard");
            }

        });

        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, historyList.get(position).getContext());
                sendIntent.setType("text/plain");
                // The chooser lets the user pick which app receives the plain text.
                context.startActivity(Intent.createChooser(sendIntent, "Share "));
            }
        });

    }

    // Shows each "/-/"-separated part of the stored content on its own line
    public void StringData(String qr, CustomTextviewRegular context) {

        // split takes a regex, but /-/ has no special characters, so it matches literally.
        // Trailing empty parts are dropped, and an empty string gives one empty part, shown as a
        // single blank line.
        String [] parts=qr.split("/-/");

        context.setText("");
        for(int j=0;j<parts.length;j++) {
            // Appends to the text already shown, so a/-/b ends as a, newline, b, newline, with a
            // trailing newline after the last part.
            context.setText(context.getText().toString()+(parts[j])+"\n");


        }
    }

    @Override
    public int getItemCount() {
        // Follows the current size of the shared list.
        return historyList.size();
    }

    public void setClickListnerForBarcode(OnItemClickBarcodeListener listener)
    {
        this.listenerbarcode=listener;
    }

}
