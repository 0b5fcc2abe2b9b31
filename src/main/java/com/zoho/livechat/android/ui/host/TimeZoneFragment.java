/*
 * Lists time zones from TimeZoneUtils, lets the user search and pick one, and returns the chosen
 * zone's map to a DataListener before leaving. The timeZones list is shared: onCreateView loads
 * it, onQueryTextChange replaces it with a filtered list, and the inner adapter reads it by
 * position on every bind. Each row shows a zone's name and "gmt" value and marks the device's
 * default zone. Tapping a row calls the listener, hides the keyboard and goes back, so the
 * listener must be set before then.
 */
package com.zoho.livechat.android.ui.host;

import android.app.Dialog;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.ui.listeners.DataListener;
import com.zoho.livechat.android.session.UiUtils;
import com.zoho.livechat.android.utils.ColorUtils;
import com.zoho.livechat.android.utils.TimeZoneUtils;
import com.zoho.livechat.android.utils.ChatUtils;

import java.util.ArrayList;
import java.util.Map;
import java.util.TimeZone;

/**
 * The type Time zone fragment.
 */
public class TimeZoneFragment extends DialogFragment implements SearchView.OnQueryTextListener {

    /**
     * The Adapter.
     */
    private TimeZoneAdapter adapter;
    /**
     * The Recycler view.
     */
    private RecyclerView recyclerView;
    /**
     * The Listener.
     */
    private DataListener listener;
    /**
     * The Time zones.
     */
    private ArrayList<Map<String, Object>> timeZones = new ArrayList<>();
    /**
     * The Handler.
     */
    private Handler handler = new Handler();

    /**
     * Sets time zone listener.
     *
     * @param listener the listener
     */
    public void setTimeZoneListener(DataListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        // Replaces the menu with the search menu and sets up the search view: expanded instead of
        // iconified, unlimited width, and this fragment as its query listener.
        getActivity().getMenuInflater().inflate(R.menu.chat_search_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(this);
        searchView.setIconifiedByDefault(false);
        searchView.setMaxWidth(Integer.MAX_VALUE);
        ImageView searchIcon = searchView.findViewById(androidx.appcompat.R.id.search_mag_icon);
        // Zero-size layout params keep the magnifier icon in the view tree without taking any
        // space.
        searchIcon.setLayoutParams(new LinearLayout.LayoutParams(0, 0));

        SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        searchAutoComplete.setTypeface(UiUtils.getTypeface());
        searchAutoComplete.setHint(R.string.search_hint);

        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // After collapse, rows are rebound from whatever timeZones holds at that moment.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return true;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chat_fragment_time_zone, container, false);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        // An empty title leaves the toolbar free for the search field.
        toolbar.setTitle("");
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.chat_ic_back);
        }
        if (toolbar.getNavigationIcon() != null) {
            // Tints the back arrow with the toolbar icon colour, using SRC_ATOP so only the
            // arrow's own pixels take the colour.
            toolbar.getNavigationIcon().setColorFilter(ColorUtils.getColor(toolbar.getContext(), R.color.toolbar_icon), PorterDuff.Mode.SRC_ATOP);
        }

        // Loaded with a null query, unlike the trimmed, lower-cased query passed from
        // onQueryTextChange.
        timeZones = TimeZoneUtils.getTimeZones(null);
        recyclerView = view.findViewById(R.id.time_zone_list);
        adapter = new TimeZoneAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        // Scrolls to the position TimeZoneUtils reports for the device's default zone id, so the
        // current zone is visible on open.
        recyclerView.scrollToPosition(TimeZoneUtils.getPosition(timeZones, TimeZone.getDefault().getID()));
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The search field may still have focus, so the keyboard is hidden before going back.
            ChatUtils.hideKeyboard(getView());
            getActivity().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returns false so SearchView keeps its default submit handling, since filtering already
        // happens on every text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(final String newText) {
        // A query such as " Europe " becomes "europe". The whole list is replaced and the adapter
        // is told to redraw, so positions refer to the filtered list.
        timeZones = TimeZoneUtils.getTimeZones(newText.trim().toLowerCase());
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        return false;
    }

    /**
     * The type Time zone adapter.
     */
    class TimeZoneAdapter extends RecyclerView.Adapter<TimeZoneAdapter.TimeZoneViewHolder> {
        /**
         * The Time zone id.
         */
        String timeZoneId = TimeZone.getDefault().getID();

        @Override
        public TimeZoneViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            return new TimeZoneViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_time_zone, parent, false));
        }

        @Override
        public void onBindViewHolder(TimeZoneViewHolder holder, int position) {
            // The list is read when each row is bound, so rows always follow the latest filter.
            final Map<String, Object> timeZone = timeZones.get(position);
            holder.bind(timeZone);
        }

        @Override
        public int getItemCount() {
            return timeZones.size();
        }

        /**
         * The type Time zone view holder.
         */
        class TimeZoneViewHolder extends RecyclerView.ViewHolder {
            /**
             * The Name text.
             */
            private TextView nameText;
            /**
             * The Gmt text.
             */
            private TextView gmtText;

            /**
             * Instantiates a new Time zone view holder.
             *
             * @param itemView the item view
             */
            public TimeZoneViewHolder(View itemView) {
                super(itemView);
                nameText = itemView.findViewById(R.id.title_text);
                nameText.setTypeface(UiUtils.getTypeface());
                gmtText = itemView.findViewById(R.id.gmt_text);
                gmtText.setTypeface(UiUtils.getTypeface());
            }

            /**
             * Bind.
             *
             * @param timeZone the time zone
             */
            public void bind(final Map<String, Object> timeZone) {
                String timeZoneName = ChatUtils.toStringValue(timeZone.get("name"));
                // timeZoneId holds the default zone id from when the adapter was created. The row
                // whose "id" matches it, ignoring case, has its name passed through
                // current_time_zone_format.
                String name = timeZoneId.equalsIgnoreCase(ChatUtils.toStringValue(timeZone.get("id"))) ? getString(R.string.current_time_zone_format, timeZoneName) : timeZoneName;
                nameText.setText(name);
                gmtText.setText(ChatUtils.toStringValue(timeZone.get("gmt")));
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the row's own map, whose "gmt" and "name" values TimeSlotFragment
                        // shows and sends. The keyboard is then hidden and this fragment leaves
                        // through the activity's back handling.
                        listener.onDataReceived(timeZone);
                        ChatUtils.hideKeyboard(itemView);
                        getActivity().onBackPressed();
                    }
                });
            }
        }
    }
}
