/*
 * Binds agents into a RecyclerView, with each row showing a status circle and the agent's name,
 * and reports taps through an optional OnColorClickListener. The view holder looks up the icon and
 * label once when it is created and sets the label typeface there. onBindViewHolder then redraws
 * the circle bitmap and text for whichever agent the row now shows. A null agent list is treated
 * as empty.
 */
package com.zoho.livechat.android.ui.adapters;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.model.Agent;
import com.zoho.livechat.android.session.UiUtils;
import com.zoho.livechat.android.utils.ChatUtils;
import com.zoho.livechat.android.utils.ColorUtils;

import java.util.ArrayList;

public class ColorCircleAdapter extends RecyclerView.Adapter<ColorCircleAdapter.ColorCircleViewHolder> {
    private ArrayList<Agent> agents;
    /**
     * May stay null, and taps are then ignored.
     */
    private OnColorClickListener listener;

    public ColorCircleAdapter(ArrayList<Agent> agents) {
        this.agents = agents;
    }

    /**
     * Can be called at any time, because each click handler reads this field when the tap happens
     * rather than at bind time.
     */
    public void setOnColorClickListener(OnColorClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return agents == null ? 0 : agents.size();
    }

    @Override
    public void onBindViewHolder(ColorCircleViewHolder holder, int position) {
        final Agent agent = agents.get(position);
        // Status dot: one color when free, another otherwise
        final Bitmap bmp = Bitmap.createBitmap(UiUtils.dpToPx(24.0F), UiUtils.dpToPx(24.0F), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bmp);
        final Paint paint = new Paint();
        paint.setStrokeWidth(10);
        paint.setStyle(Paint.Style.FILL);
        if (agent.isFree()) {
            paint.setColor(ColorUtils.getColor(holder.icon.getContext(), R.color.indicator_yellow));
        } else {
            paint.setColor(ColorUtils.getColor(holder.icon.getContext(), R.color.indicator_green));
        }
        // Centered at 12dp with a 10dp radius inside the 24dp bitmap, so 2dp stay transparent at
        // each edge; all sizes go through UiUtils.dpToPx.
        canvas.drawCircle(UiUtils.dpToPx(12.0F), UiUtils.dpToPx(12.0F), UiUtils.dpToPx(10.0F), paint);
        holder.icon.setImageBitmap(bmp);
        // Falls back to the raw agent name when no localized string is returned.
        String name = ChatUtils.getLocalized(agent.getName());
        if (name != null) {
            holder.label.setText(name);
        } else {
            holder.label.setText(agent.getName());
        }

        // The agent is captured at bind time, so a tap reports the agent this row was last bound
        // to; each rebind replaces the handler.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onColorClick(agent);
                }
            }
        });
    }

    @Override
    public ColorCircleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ColorCircleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_icon_label_row, parent, false));
    }

    class ColorCircleViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView label;
        ColorCircleViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon_label_row_icon);
            label = itemView.findViewById(R.id.icon_label_row_label);
            label.setTypeface(UiUtils.getTypeface());
        }
    }

    public interface OnColorClickListener {
        void onColorClick(Agent agent);
    }
}
