/*
 * Adapts a list of QR code history entries to RecyclerView rows that show the stored text line by
 * line with its date. Each row offers search, copy, share and delete buttons. The constructor
 * keeps the caller's list itself, so edits to it appear after the adapter is notified. The Context
 * captured in onCreateViewHolder is what the search, copy and share handlers use to launch
 * activities and reach the clipboard. Delete presses go only to the listener registered with
 * setClickListnerForQrcode.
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

import com.qr.barcode.nfc.scanner.DatabaseQrcode.DbhistoryQrcode;
import com.qr.barcode.nfc.scanner.DatabaseQrcode.HistoryQrcode;
import com.qr.barcode.nfc.scanner.R;
import com.qr.barcode.nfc.scanner.Utils.CustomTextviewRegular;
import com.qr.barcode.nfc.scanner.Utils.Util;

import java.util.List;

public class AdeptorQrHistory extends RecyclerView.Adapter<AdeptorQrHistory.ViewHolder> {
    private final List<HistoryQrcode> historyList;

    public AdeptorQrHistory(List<HistoryQrcode> historyList) {
        this.historyList = historyList;
    }
    /**
     * Target for delete presses; if none has been set, those presses are ignored.
     */
    OnItemClickQrcodeListener listenerqrcode;

    public  interface  OnItemClickQrcodeListener{
        void onItemQrcodeClick(int p);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public CustomTextviewRegular context;
        public CustomTextviewRegular date;
        public ImageView search, copy, delete, share;
         LinearLayout lin_clicks;

        public ViewHolder(View view) {
            super(view);
            context = view.findViewById(R.id.contextTextView);
            date = view.findViewById(R.id.dateTextView);
            lin_clicks= view.findViewById(R.id.lin_clicks);
            search = view.findViewById(R.id.searchImageView);
            copy = view.findViewById(R.id.copyImageView);
            delete = view.findViewById(R.id.deleteImageView);
            share = view.findViewById(R.id.shareImageView);
            // Registered once per holder, so the position is looked up with getAdapterPosition at
            // click time rather than fixed at bind time.
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listenerqrcode != null) {
                        // Passes the adapter position plus one: the top row reports 1, the second
                        // reports 2.
                        listenerqrcode.onItemQrcodeClick(getAdapterPosition()+1);

                    }

                }
            });
        }
    }
    DbhistoryQrcode mDbhistoryQrcode = new DbhistoryQrcode();
    /**
     * Set in onCreateViewHolder, which RecyclerView runs before binding any holder, so the click
     * handlers below can rely on it.
     */
    private Context context;

    @Override
    public AdeptorQrHistory.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adeptor_qritem, parent, false);
        AdeptorQrHistory.ViewHolder vh = new AdeptorQrHistory.ViewHolder(v);
        context = parent.getContext();
        return vh;
    }

    @Override
    public void onBindViewHolder(final AdeptorQrHistory.ViewHolder holder, final int position) {
        StringData(historyList.get(position).getContext(),holder.context);

        holder.date.setText(historyList.get(position).getDate());



        // Rebinding swaps in new search, copy and share handlers, each holding the position given
        // to this call.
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
                // The clip holds the raw stored string, separators intact, under an empty label.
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
                // Sends the raw text as text/plain through a chooser so the user selects the
                // target app.
                context.startActivity(Intent.createChooser(sendIntent, "Share "));
            }
        });

    }

    // Shows each "/-/"-separated part of the stored content on its own line
    public void StringData(String qr, CustomTextviewRegular context) {

        // The separator has no regex metacharacters, so it splits literally. split drops trailing
        // empty parts, and an empty input gives a single empty part.
        String [] parts=qr.split("/-/");

        context.setText("");
        for(int j=0;j<parts.length;j++) {
            // Rebuilds the text by appending each part and a newline, so x/-/y/-/z shows three
            // lines followed by a trailing newline.
            context.setText(context.getText().toString()+(parts[j])+"\n");


        }
    }

    @Override
    public int getItemCount() {
        // Row count is the shared list's current size.
        return historyList.size();
    }

    public void setClickListnerForQrcode(OnItemClickQrcodeListener listener)
    {
        this.listenerqrcode=listener;
    }


}
