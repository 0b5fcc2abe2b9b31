/*
 * Shows groups of selectable chips, one group row per NamedList with a bold title and a
 * four-column grid of chips, and keeps a single selection across all groups. Each bind of a group
 * row creates a ChipAdapter that carries the group label as its prefix. Each chip compares
 * "<prefix> <chip text>" with the outer selectedKey to choose its look. A tap toggles that key in
 * the outer adapter and calls the outer notifyDataSetChanged, which rebinds every group and
 * redraws all chips from the new key.
 */
package com.zoho.livechat.android.ui.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.model.NamedList;
import com.zoho.livechat.android.session.UiUtils;
import com.zoho.livechat.android.utils.ChatUtils;
import com.zoho.livechat.android.utils.ColorUtils;

import java.util.ArrayList;

public class GroupedFilterAdapter extends RecyclerView.Adapter<GroupedFilterAdapter.GridHolder> {

    private ArrayList<NamedList> groups;
    // Selection is stored as "<group label> <chip text>"
    private String selectedKey = "";

    /**
     * Accepts a raw list whose elements are read as NamedList in onBindViewHolder, so any other
     * element type fails there with a ClassCastException.
     */
    public GroupedFilterAdapter(ArrayList groups) {
        this.groups = groups;
    }

    @Override
    public void onBindViewHolder(GridHolder holder, int position) {
        NamedList list = groups.get(position);
        holder.title.setText(list.getLabel());
        // A fresh ChipAdapter is built on every bind and holds only the label and items; the
        // selection lives only in selectedKey.
        ChipAdapter adapter = new ChipAdapter(list.getLabel(), list.getItems());
        // The layout manager was created once per holder, so rebinding reuses it rather than
        // building a new one.
        holder.grid.setLayoutManager(holder.layoutManager);
        holder.grid.setAdapter(adapter);
    }

    @Override
    public GridHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GridHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_slot_group, parent, false));
    }

    @Override
    public int getItemCount() {
        return groups == null ? 0 : groups.size();
    }

    class GridHolder extends RecyclerView.ViewHolder {

        TextView title;
        RecyclerView grid;
        GridLayoutManager layoutManager;

        GridHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.slot_group_title);
            title.setTypeface(UiUtils.getBoldTypeface());
            grid = itemView.findViewById(R.id.slot_group_grid);
            // Four chips per grid row.
            layoutManager = new GridLayoutManager(itemView.getContext(), 4);
        }
    }

    class ChipAdapter extends RecyclerView.Adapter<ChipAdapter.ChipHolder> {

        /**
         * Group label, used as the first part of each chip's key.
         */
        String prefix;
        ArrayList chips;

        ChipAdapter(String prefix, ArrayList chips) {
            this.prefix = prefix;
            this.chips = chips;
        }

        class ChipHolder extends RecyclerView.ViewHolder {

            LinearLayout background;
            RelativeLayout container;
            TextView label;
            ColorStateList labelColors;

            ChipHolder(View itemView) {
                super(itemView);
                background = itemView.findViewById(R.id.slot_chip_background);
                container = itemView.findViewById(R.id.slot_chip_container);
                label = itemView.findViewById(R.id.slot_chip_text);
                label.setTypeface(UiUtils.getTypeface());
                // Saves the layout's original text colors so an unselected chip can get them back
                // after being shown in white.
                labelColors = label.getTextColors();
            }
        }

        @Override
        public void onBindViewHolder(ChipHolder holder, int position) {
            // Chip items may be of any type; toStringValue turns each one into the text that is
            // both shown and used in the key.
            String chip = ChatUtils.toStringValue(chips.get(position));
            holder.label.setText(chip);
            // Example: in group "Morning", chip "10:00" is drawn as selected when selectedKey is
            // "Morning 10:00".
            if (selectedKey.equals(prefix + " " + chip)) {
                ViewCompat.setBackground(holder.background, selectedBackground(holder.itemView.getContext()));
                holder.label.setTextColor(Color.WHITE);
            } else {
                ViewCompat.setBackground(holder.background, unselectedBackground(holder.background.getContext()));
                holder.label.setTextColor(holder.labelColors);
            }

            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the chip that is already selected clears the selection; tapping any
                    // other chip replaces it, which also deselects a chip in any other group.
                    if (selectedKey.equals(prefix + " " + chip)) {
                        selectedKey = "";
                        // Only the background is reset here; the label color comes back when the
                        // rebind below runs onBindViewHolder again.
                        ViewCompat.setBackground(holder.background, unselectedBackground(holder.background.getContext()));
                    } else {
                        selectedKey = prefix + " " + chip;
                        ViewCompat.setBackground(holder.background, selectedBackground(holder.itemView.getContext()));
                        holder.label.setTextColor(Color.WHITE);
                    }
                    // Rebinds every group row, not just this chip, because the previously selected
                    // chip may sit in another group's grid.
                    GroupedFilterAdapter.this.notifyDataSetChanged();
                }
            });

        }

        @Override
        public ChipHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ChipHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_slot_chip, parent, false));
        }

        @Override
        public int getItemCount() {
            return chips == null ? 0 : chips.size();
        }

        /**
         * A transparent chip with 4dp rounded corners and a 1px gray border.
         */
        private GradientDrawable unselectedBackground(Context context) {
            GradientDrawable unselected = new GradientDrawable();
            unselected.setCornerRadius(UiUtils.dpToPx(4.0F));
            unselected.setStroke(1, Color.parseColor("#545454"));
            return unselected;
        }

        /**
         * A filled chip with 4dp rounded corners in the slot_selected_background color.
         */
        private GradientDrawable selectedBackground(Context context) {
            GradientDrawable selected = new GradientDrawable();
            selected.setCornerRadius(UiUtils.dpToPx(4.0F));
            selected.setColor(ColorUtils.getColor(context, R.color.slot_selected_background));
            return selected;
        }
    }

    /**
     * Returns "" when no chip is selected, otherwise "<group label> <chip text>".
     */
    public String getSelectedKey() {
        return selectedKey;
    }
}
