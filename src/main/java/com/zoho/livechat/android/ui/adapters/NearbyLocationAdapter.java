/*
 * Lists chat sessions as nearby places, with a header above the first row, and allows taps only on
 * those within a given radius of the current location. Each session's sessionId is read as a
 * latitude and its chatId as a longitude. onBindViewHolder measures the distance from
 * currentLocation to that point. Out-of-range rows are greyed out and lose their click handler;
 * rows in range are colored normally and pass the session to the optional listener when tapped.
 * The current location and radius are fixed at construction, and updateSessions only replaces the
 * list.
 */
package com.zoho.livechat.android.ui.adapters;

import android.graphics.PorterDuff;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.zoho.livechat.android.R;
import com.zoho.livechat.android.model.ChatSessionInfo;
import com.zoho.livechat.android.session.UiUtils;
import com.zoho.livechat.android.utils.ColorUtils;

import java.util.ArrayList;

public class NearbyLocationAdapter extends RecyclerView.Adapter<NearbyLocationAdapter.LocationViewHolder>  {
    private ArrayList<ChatSessionInfo> sessions;
    private LatLng currentLocation;
    /**
     * Uses the same unit as Location.distanceTo, which returns meters; both values are divided by
     * 1000 before the comparison.
     */
    private double radius;
    private OnLocationClickListener listener;
    public NearbyLocationAdapter(ArrayList<ChatSessionInfo> sessions, LatLng currentLocation, double radius){
        this.sessions=sessions;
        this.currentLocation=currentLocation;
        this.radius=radius;
    }

    /**
     * The listener is read when a tap happens, so setting it after binding still takes effect.
     */
    public void setOnLocationClickListener(OnLocationClickListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the list and rebinds all rows; a null list shows zero rows.
     */
    public void updateSessions(ArrayList<ChatSessionInfo> sessions){
        this.sessions=sessions;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return sessions == null ? 0 : sessions.size();
    }
    @Override
    public LocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LocationViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_nearby_location, parent, false));
    }

    @Override
    public void onBindViewHolder(LocationViewHolder holder, int position) {
        final ChatSessionInfo session=sessions.get(position);
        // Only the first row shows the header; visibility is set both ways because holders are
        // recycled between positions.
        if(position==0){
            holder.headerLayout.setVisibility(View.VISIBLE);
        }else{
            holder.headerLayout.setVisibility(View.GONE);
        }
        // The title uses the first non-empty of department id, title, status and message; if all
        // are empty it is cleared.
        if(session.getDepartmentId()!=null && session.getDepartmentId().length() > 0){
            holder.titleText.setText(session.getDepartmentId());
        }else if(session.getTitle()!=null && session.getTitle().length() > 0){
            holder.titleText.setText(session.getTitle());
        }else if(session.getStatus()!=null && session.getStatus().length() > 0){
            holder.titleText.setText(session.getStatus());
        }else if(session.getMessage()!=null && session.getMessage().length() > 0){
            holder.titleText.setText(session.getMessage());
        }else{
            holder.titleText.setText("");
        }
        // The visitorId is shown as given, and a null value shows as empty text.
        String detail = session.getVisitorId();
        holder.detailText.setText(detail);

        // The provider names given to these Location objects are only labels and play no part in
        // distanceTo.
        Location locationA = new Location("point A");
        locationA.setLatitude(currentLocation.latitude);
        locationA.setLongitude(currentLocation.longitude);

        Location locationB = new Location("point B");
        // Double.parseDouble throws NumberFormatException if sessionId or chatId is not numeric,
        // and NullPointerException if either is null.
        locationB.setLatitude(Double.parseDouble(session.getSessionId()));
        locationB.setLongitude(Double.parseDouble(session.getChatId()));

        // Entries farther than the radius (compared in km) are shown disabled
        float distance = (locationA.distanceTo(locationB))/1000;
        // Example: at 1500 m with a radius of 1000, 1.5 > 1.0 and the row is disabled; at exactly
        // 1000 m the two values are equal and the row stays enabled.
        if(distance > (radius/1000)){
            // Clears any handler from an earlier bind, so a recycled row that is now out of range
            // cannot be tapped.
            holder.itemLayout.setOnClickListener(null);
            holder.titleText.setTextColor(ColorUtils.getColor(holder.titleText.getContext(), R.color.place_disabled_title));
            holder.detailText.setTextColor(ColorUtils.getColor(holder.detailText.getContext(), R.color.place_disabled_detail));
            holder.icon.setColorFilter(ColorUtils.getColor(holder.icon.getContext(), R.color.place_disabled_icon));
        }else{
            // Colors and icon tint are set in both branches so a recycled row never keeps the
            // other branch's look.
            holder.titleText.setTextColor(ColorUtils.getColor(holder.titleText.getContext(), R.color.place_title));
            holder.detailText.setTextColor(ColorUtils.getColor(holder.detailText.getContext(), R.color.place_detail));
            holder.icon.setColorFilter(ColorUtils.getColor(holder.icon.getContext(), R.color.place_icon));
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null){
                        listener.onLocationClick(session);
                    }
                }
            });
        }
    }
    /**
     * Looks up all views once per holder, tints the icon container's background with SRC_ATOP and
     * sets typefaces, so each bind only changes text, colors and the click handler.
     */
    class LocationViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout itemLayout;
        private RelativeLayout headerLayout;
        /**
         * Only its typeface is set here, and binding never changes it.
         */
        private TextView headerText;
        private ImageView icon;
        private RelativeLayout iconContainer;
        private TextView titleText,detailText;

        public LocationViewHolder(View itemView) {
            super(itemView);
            headerLayout=itemView.findViewById(R.id.place_header);
            headerText=itemView.findViewById(R.id.place_header_text);
            headerText.setTypeface(UiUtils.getBoldTypeface());
            itemLayout=itemView.findViewById(R.id.place_item);
            icon=itemView.findViewById(R.id.place_icon);
            iconContainer=itemView.findViewById(R.id.place_icon_container);
            iconContainer.getBackground().setColorFilter(ColorUtils.getColor(iconContainer.getContext(), R.color.place_icon_background),PorterDuff.Mode.SRC_ATOP);
            titleText=itemView.findViewById(R.id.place_title);
            titleText.setTypeface(UiUtils.getTypeface());
            detailText=itemView.findViewById(R.id.place_detail);
            detailText.setTypeface(UiUtils.getTypeface());
        }
    }
    public interface OnLocationClickListener{
        void onLocationClick(ChatSessionInfo session);
    }
}
