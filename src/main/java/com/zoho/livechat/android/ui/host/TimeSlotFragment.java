/*
 * Shows a full-screen picker for a bot input card's date and time slots, with an optional time
 * zone, and returns the user's choice through a FormSubmitListener. onCreateView inflates the
 * layout and keeps the toolbar, time-zone row and list, and onActivityCreated then fills them from
 * the "data" argument, so it needs those views to exist already. Tapping the time-zone row opens
 * TimeZoneFragment, whose callback replaces selectedTimeZone. Pressing Done reads the adapter's
 * selected key, builds a payload with "type" and a JSON "value" plus a readable message, hands
 * both to the listener and goes back.
 */
package com.zoho.livechat.android.ui.host;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TypefaceSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.json.JsonConverter;
import com.zoho.livechat.android.model.BotMessage;
import com.zoho.livechat.android.model.NamedList;
import com.zoho.livechat.android.session.UiUtils;
import com.zoho.livechat.android.ui.adapters.GroupedFilterAdapter;
import com.zoho.livechat.android.ui.listeners.DataListener;
import com.zoho.livechat.android.ui.listeners.FormSubmitListener;
import com.zoho.livechat.android.utils.ColorUtils;
import com.zoho.livechat.android.utils.TimeZoneUtils;
import com.zoho.livechat.android.utils.ChatUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

/**
 * The type Time slot fragment.
 */
public class TimeSlotFragment extends DialogFragment {
    /**
     * The Slot data.
     */
    BotMessage.InputCard slotData;
    /**
     * The Recycler view.
     */
    private RecyclerView recyclerView;
    /**
     * The Slot adapter.
     */
    private GroupedFilterAdapter slotAdapter;
    /**
     * The Toolbar.
     */
    private Toolbar toolbar;
    /**
     * The Time zone container.
     */
    private RelativeLayout timeZoneContainer;
    /**
     * The Label.
     */
    TextView label;
    /**
     * The Time zone text.
     */
    TextView timeZoneText;
    /**
     * The Date.
     */
    private String date;
    /**
     * The Slot.
     */
    private String slot;
    /**
     * The Slot listener.
     */
    private FormSubmitListener slotListener;
    /**
     * The Selected time zone.
     */
    private Map<String, Object> selectedTimeZone;

    /**
     * Set slot listener void.
     *
     * @param slotListener the slot listener
     */
    public void setSlotListener(FormSubmitListener slotListener) {
        // Must be set before Done is pressed, because onOptionsItemSelected calls it directly.
        this.slotListener = slotListener;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without arguments nothing is filled in: the title, the list and the time-zone row keep
        // their layout state, and slotData stays null.
        Bundle data = getArguments();
        if (data != null) {
            String title;
            // The "data" argument is a JSON bot message, and its input card supplies the title,
            // the slot type, the slots themselves and whether a time zone is asked for.
            slotData = new BotMessage((Hashtable<String, Object>) JsonConverter.parse(data.getString("data"))).getInputCard();
            title = slotData.getLabel();

            if (title == null) {
                toolbar.setTitle(R.string.time_slot_title);
            } else {
                toolbar.setTitle(title);
            }
            // The toolbar's first child is cast to a TextView and treated as the title, so the
            // shared typeface reaches the title set just above.
            TextView textView = (TextView) toolbar.getChildAt(0);
            textView.setTypeface(UiUtils.getTypeface());

            ArrayList<NamedList> slots = new ArrayList<>();
            // A "timeslots" card has one flat slot list, grouped under today's date formatted as
            // dd/MM/yyyy in the default locale, and that string is also kept in date. Any other
            // type gives one group per key of the slots map, in the map's key order.
            if (slotData.getType().equalsIgnoreCase("timeslots")) {
                date = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date());
                slots.add(new NamedList(date, slotData.getSlots()));
            } else {
                Object[] keys = slotData.getSlotsMap().keySet().toArray();
                for (Object day : keys) {
                    slots.add(new NamedList(String.valueOf(day), (ArrayList) slotData.getSlotsMap().get(day)));
                }
            }
            // Every group goes into one adapter, and Done later reads the selection back from its
            // selected key.
            slotAdapter = new GroupedFilterAdapter(slots);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(slotAdapter);

            if(slotData.isTz()) {
                timeZoneContainer.setVisibility(View.VISIBLE);
                label.setText(R.string.time_zone_label);
                // Starts from the device's current zone, and the row shows its "gmt" and "name"
                // values joined by one space.
                selectedTimeZone = TimeZoneUtils.getCurrentTimeZone();
                String timeZone = ChatUtils.toStringValue(selectedTimeZone.get("gmt")) + " " + ChatUtils.toStringValue(selectedTimeZone.get("name"));
                timeZoneText.setText(timeZone);
                timeZoneContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        TimeZoneFragment timeZoneFragment = new TimeZoneFragment();
                        // Replaces selectedTimeZone, so the Done handler sends whichever zone was
                        // picked last.
                        timeZoneFragment.setTimeZoneListener(new DataListener() {
                            @Override
                            public void onDataReceived(Map<String, Object> data) {
                                selectedTimeZone = data;
                                String timeZone = ChatUtils.toStringValue(data.get("gmt")) + " " + ChatUtils.toStringValue(data.get("name"));
                                timeZoneText.setText(timeZone);
                            }
                        });
                        // Goes on top of the activity's content and onto the back stack, so going
                        // back from the zone list returns to this picker.
                        fragmentManager.beginTransaction().add(android.R.id.content, timeZoneFragment).addToBackStack(null).commit();
                    }
                });
            } else {
                timeZoneContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Drops any items already in the menu and inflates only the Done menu, which is taken to
        // have Done as item 0.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.chat_time_slot_menu, menu);
        Typeface typefaceFont = UiUtils.getTypeface();
        TypefaceSpan typefaceSpan = new TypefaceSpan(typefaceFont);
        if (getContext() != null) {
            SpannableString spanString = new SpannableString(getContext().getString(R.string.done));
            // The span covers the whole title, so the entire "Done" label is drawn in the shared
            // typeface.
            spanString.setSpan(typefaceSpan, 0, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            MenuItem doneButton = menu.getItem(0);
            doneButton.setTitle(spanString);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chat_fragment_time_slot, container, false);
        toolbar = view.findViewById(R.id.toolbar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setElevation(UiUtils.dpToPx(7.0F));
        }
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            if ("LIGHT".equalsIgnoreCase(ColorUtils.getThemeName(toolbar.getContext()))) {
                actionBar.setHomeAsUpIndicator(R.drawable.chat_ic_back);
            } else {
                actionBar.setHomeAsUpIndicator(R.drawable.chat_ic_back);
            }
        }

        timeZoneContainer = view.findViewById(R.id.time_zone_layout);
        label = view.findViewById(R.id.title_text);
        label.setTypeface(UiUtils.getMediumFont());
        timeZoneText = view.findViewById(R.id.time_zone_text);
        timeZoneText.setTypeface(UiUtils.getTypeface());

        recyclerView = view.findViewById(R.id.slot_list);
        // Without this call, neither onCreateOptionsMenu nor onOptionsItemSelected is called for
        // this fragment.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_done) {
            // Continues only if a date and slot are already set or the adapter has a non-empty
            // selection. Otherwise the event goes to super and the picker stays open.
            if ((date != null && slot != null) || (slotAdapter != null && slotAdapter.getSelectedKey().length() > 0)) {
                Hashtable<String, Object> payload = new Hashtable<>();
                payload.put("type", slotData.getType());
                String timezone = "";
                Hashtable<String, Object> value = new Hashtable<>();
                if(slotData.isTz()) {
                    value.put("tz", ChatUtils.toStringValue(selectedTimeZone.get("gmt")));
                    // The payload carries the offset ("gmt"); the message suffix names the zone
                    // ("name"), as the zone row does.
                    timezone = ", " + ChatUtils.toStringValue(selectedTimeZone.get("name"));
                }
                if (slotAdapter != null && slotAdapter.getSelectedKey().length() > 0) {
                    // The selection is "date slot", cut at its first space so a slot such as
                    // "10:00 AM" stays whole; for "timeslots" only the slot part is kept.
                    String[] slotList = slotAdapter.getSelectedKey().split(" ", 2);
                    if (slotData.getType().equalsIgnoreCase("timeslots")) {
                        slot = slotList[1];
                    } else {
                        // For example, a key "Monday 10:00 am" gives date "Monday" and slot "10:00
                        // am". For "timeslots", date keeps today's string set in
                        // onActivityCreated.
                        date = slotList[0];
                        slot = slotList[1];
                    }
                }

                String message;
                // For "timeslots", a slot "10:00 am" is sent as "10:00 am" and shown as "10:00
                // AM". Other types send "Monday 10:00 am" and show "Monday 10:00 AM", so only the
                // message is upper-cased.
                if (slotData.getType().equalsIgnoreCase("timeslots")) {
                    value.put("slot", slot);
                    message = slot.toUpperCase();
                } else {
                    value.put("slot", date + " " + slot);
                    message = date + " " + slot.toUpperCase();
                }
                // "value" is stored as a JSON string, not a nested table.
                payload.put("value", JsonConverter.toJsonString(value));
                if(slotData.isTz()) {
                    // The message becomes, for example, "Monday 10:00 AM, " followed by the zone
                    // name.
                    message = message + timezone;
                }
                // The listener gets the result before the picker is closed through the activity's
                // back handling.
                slotListener.onFormSubmit(message, payload);
                getActivity().onBackPressed();
                return true;
            }
        } else if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Removes the dialog's own title bar, since the toolbar shows the title.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }
}
