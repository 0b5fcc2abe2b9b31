/*
 * Lists label items in a RecyclerView as rows with a tinted icon and text, and reports taps by
 * adapter position. Items are added one at a time with addItem into a list that starts empty. Each
 * bind loads the icon from the item's URL with the icon_label_row_tint color. The click listener
 * is optional and can be set before or after rows are bound.
 */
package com.zoho.livechat.android.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.model.LabelItem;
import com.zoho.livechat.android.session.UiUtils;
import com.zoho.livechat.android.utils.ChatUtils;
import com.zoho.livechat.android.utils.ColorUtils;

import java.util.ArrayList;

public class ImageTextAdapter extends RecyclerView.Adapter<ImageTextAdapter.ImageTextViewHolder> {

    /**
     * Starts as an empty list rather than null, so addItem can append at once.
     */
    private ArrayList<LabelItem> items=new ArrayList<>();
    private OnItemClickListener listener;

    /**
     * Creates an adapter with no items and no listener.
     */
    public ImageTextAdapter() {

    }


    @Override
    public void onBindViewHolder(ImageTextViewHolder holder, int position) {
        LabelItem item=items.get(position);
        holder.label.setText(item.getLabel());
        // loadIcon gets the row's context, the icon URL and the tint color, and its result
        // replaces the icon on every bind.
        holder.icon.setImageDrawable(ChatUtils.loadIcon(holder.itemView.getContext(),item.getIconUrl(), ColorUtils.getColor(holder.itemView.getContext(), R.color.icon_label_row_tint)));
        // With no listener set, no click handler is attached; a recycled row can still keep a
        // handler from an earlier bind, which does nothing once the listener is cleared.
        if(listener!=null){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the position at click time rather than binding time, so moved rows
                    // report their current index; a removed row (NO_POSITION) reports nothing.
                    int position = holder.getAdapterPosition();
                    if (listener != null && position != RecyclerView.NO_POSITION) {
                        listener.onItemClick(position);
                    }
                }
            });
        }
    }

    @Override
    public ImageTextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageTextViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_icon_label_row, parent, false));
    }

    /**
     * Rows bound while the listener was null get no click handler until they are bound again.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        public void onItemClick(int position);
    }
    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
    /**
     * Appends without notifying the RecyclerView, so the caller must call a notify method for the
     * new row to appear.
     */
    public void addItem(LabelItem item){
        items.add(item);
    }
    /**
     * Throws IndexOutOfBoundsException for a position outside the list, as ArrayList.get does.
     */
    public LabelItem getItem(int position){
        return items.get(position);
    }
    /**
     * Looks up the icon and label once per holder and sets the label typeface there, so each bind
     * only changes the content.
     */
    class ImageTextViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView label;
        public ImageTextViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon_label_row_icon);
            label = itemView.findViewById(R.id.icon_label_row_label);
            label.setTypeface(UiUtils.getTypeface());
        }
    }
}
