/*
 * Shows a list of agents as rows, each with a small filled status circle and the agent's name, for
 * an AdapterView that asks getView for one row per position. getCount and getItem read straight
 * from the agent list passed in, and getItemId is simply the position. Each getView call inflates
 * chat_icon_label_row, paints a 24dp bitmap yellow when the agent is free and green otherwise, and
 * shows the localized name.
 */
package com.zoho.livechat.android.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.model.Agent;
import com.zoho.livechat.android.session.UiUtils;
import com.zoho.livechat.android.utils.ChatUtils;
import com.zoho.livechat.android.utils.ColorUtils;

import java.util.ArrayList;

public class CircleListViewAdapter extends BaseAdapter {

    private ArrayList<Agent> agents;
    private Activity activity;

    public CircleListViewAdapter(Activity activity, ArrayList<Agent> agents) {
        this.agents = agents;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return agents.size();
    }

    @Override
    public Object getItem(int i) {
        return agents.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Converts dp to whole pixels with the system display density, truncating the result; at
     * density 1.5, 24dp gives 36px and 10dp gives 15px.
     */
    private static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }


    @Override
    public View getView(int i, View view, ViewGroup parent) {
        View rowView;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, and the view argument is not used, so every call builds a new
        // row.
        rowView = inflater.inflate(R.layout.chat_icon_label_row, null);
        ImageView icon = rowView.findViewById(R.id.icon_label_row_icon);
        TextView name = rowView.findViewById(R.id.icon_label_row_label);
        name.setTypeface(UiUtils.getTypeface());
        Agent agent = agents.get(i);
        final Bitmap bmp = Bitmap.createBitmap(dpToPx(24), dpToPx(24), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bmp);
        final Paint paint = new Paint();
        paint.setStrokeWidth(10);
        paint.setStyle(Paint.Style.FILL);
        if (agent.isFree()) {
            paint.setColor(ColorUtils.getColor(icon.getContext(), R.color.indicator_yellow));
        } else {
            paint.setColor(ColorUtils.getColor(icon.getContext(), R.color.indicator_green));
        }
        // The circle is centered in the 24dp bitmap with a 10dp radius, leaving a 2dp transparent
        // margin on every side.
        canvas.drawCircle(dpToPx(12), dpToPx(12), dpToPx(10), paint);
        icon.setImageBitmap(bmp);
        // getLocalized may return null, and the raw agent name is shown in that case.
        String namestr = ChatUtils.getLocalized(agent.getName());
        if (namestr != null) {
            name.setText(namestr);
        } else {
            name.setText(agent.getName());
        }
        return rowView;
    }
}
