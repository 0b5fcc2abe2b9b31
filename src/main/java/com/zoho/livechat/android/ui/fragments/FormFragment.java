/*
 * onCreateView parses the card from the "data" argument and builds fields for its type, which
 * leaves one of three states: no pickers for a place list, only startPicker for a single date, or
 * both pickers for a range. submit tells these apart only by which pickers are non-null, so that
 * state decides the shape of the answer. One date format, the card's own or dd/MM/yyyy, both
 * parses the from/to limits and writes picked dates, so limits and answers share a pattern. A
 * tapped place is kept until Done.
 */
package com.zoho.livechat.android.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.zoho.livechat.android.R;
import com.zoho.livechat.android.json.JsonConverter;
import com.zoho.livechat.android.model.BotMessage;
import com.zoho.livechat.android.model.ChatSessionInfo;
import com.zoho.livechat.android.ui.adapters.NearbyLocationAdapter;
import com.zoho.livechat.android.ui.listeners.FormSubmitListener;
import com.zoho.livechat.android.utils.ChatUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Locale;

/**
 * The screen a bot input card opens over the chat (argument "data": the message meta as JSON).
 * "calendar" picks a date, "range-calendar" a start and an end date, "location" one of the card's
 * places within its radius. Done hands the answer to the listener as (text, {type, value}) and
 * closes the screen; an invalid answer shows the error and sends nothing.
 */
public class FormFragment extends Fragment {

    /**
     * Must be set before Done is tapped, since submit calls it directly.
     */
    private FormSubmitListener listener;
    private BotMessage.InputCard card;
    /**
     * Reads the card's from/to limits and writes every picked day, so both follow the same
     * pattern.
     */
    private SimpleDateFormat dateFormat;
    /**
     * startPicker null means location mode; endPicker non-null means range mode.
     */
    private DatePicker startPicker, endPicker;
    /**
     * The last place tapped; it stays null until one is, and submit treats null as an invalid
     * answer.
     */
    private ChatSessionInfo place;
    private TextView errorText;

    public void setFormSubmitListener(FormSubmitListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chat_fragment_form, container, false);
        // The "data" argument must hold JSON that parses to a Hashtable of the bot message meta.
        card = new BotMessage((Hashtable) JsonConverter.parse(getArguments().getString("data"))).getInputCard();
        dateFormat = new SimpleDateFormat(card.getFormat() != null ? card.getFormat() : "dd/MM/yyyy", Locale.getDefault());
        ((TextView) view.findViewById(R.id.form_screen_title)).setText(card.getLabel());
        errorText = view.findViewById(R.id.form_screen_error);
        LinearLayout fields = view.findViewById(R.id.form_screen_fields);
        // Any type other than "location" gets a date picker, so a type that is neither listed
        // behaves like "calendar".
        if ("location".equalsIgnoreCase(card.getType())) {
            fields.addView(placeList(fields));
        } else {
            startPicker = datePicker(fields);
            if ("range-calendar".equalsIgnoreCase(card.getType())) {
                endPicker = datePicker(fields);
            }
        }
        view.findViewById(R.id.form_screen_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        return view;
    }

    /**
     * A date picker limited to the card's "from" and "to" dates when they are given.
     */
    private DatePicker datePicker(LinearLayout fields) {
        DatePicker picker = new DatePicker(fields.getContext());
        // Both limits share one try: if "from" fails to parse, "to" is never applied; if only "to"
        // fails, "from" stays set. The error is only logged and the picker stays open-ended on the
        // unset side.
        try {
            if (card.getFrom() != null) {
                picker.setMinDate(dateFormat.parse(card.getFrom()).getTime());
            }
            if (card.getTo() != null) {
                picker.setMaxDate(dateFormat.parse(card.getTo()).getTime());
            }
        } catch (ParseException e) {
            ChatUtils.logException(e);
        }
        fields.addView(picker);
        return picker;
    }

    /**
     * The card's places ("options": name, address, lat, lng) measured from its lat/lng; only those
     * within its radius (metres) can be picked.
     */
    private RecyclerView placeList(LinearLayout fields) {
        ArrayList<ChatSessionInfo> places = new ArrayList<>();
        // submit reads a place's lat and lng back through getSessionId and getChatId and its text
        // through getTitle, so these constructor arguments must stay in this order.
        for (Object option : card.getOptions()) {
            Hashtable item = (Hashtable) option;
            places.add(new ChatSessionInfo(ChatUtils.toStringValue(item.get("lat")), ChatUtils.toStringValue(item.get("lng")),
                    ChatUtils.toStringValue(item.get("address")), null, null, ChatUtils.toStringValue(item.get("name")), null, null));
        }
        // A missing or non-numeric lat, lng or radius on the card throws from parseDouble here,
        // and the view is not built.
        LatLng center = new LatLng(Double.parseDouble(card.getLat()), Double.parseDouble(card.getLng()));
        NearbyLocationAdapter adapter = new NearbyLocationAdapter(places, center, Double.parseDouble(card.getRadius()));
        adapter.setOnLocationClickListener(new NearbyLocationAdapter.OnLocationClickListener() {
            @Override
            public void onLocationClick(ChatSessionInfo session) {
                place = session;
                // Choosing a place hides any error left by an earlier Done with nothing picked.
                errorText.setVisibility(View.GONE);
            }
        });
        RecyclerView list = new RecyclerView(fields.getContext());
        list.setLayoutManager(new LinearLayoutManager(fields.getContext()));
        list.setAdapter(adapter);
        return list;
    }

    private String pickedDate(DatePicker picker) {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time of day, so only year, month and day reach the format.
        calendar.clear();
        calendar.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
        return dateFormat.format(calendar.getTime());
    }

    private void submit() {
        Hashtable<String, Object> payload = new Hashtable<>();
        payload.put("type", card.getType());
        String text;
        if (startPicker == null) {
            if (place == null) {
                showError();
                return;
            }
            Hashtable<String, Object> location = new Hashtable<>();
            // lat and lng go out as a JSON object string nested inside "value".
            location.put("lat", place.getSessionId());
            location.put("lng", place.getChatId());
            payload.put("value", JsonConverter.toJsonString(location));
            text = place.getTitle();
        } else if (endPicker == null) {
            text = pickedDate(startPicker);
            payload.put("value", text);
        } else {
            // Both Calendars hold the picked days, so an end before the start is rejected and the
            // same day on both passes.
            Calendar start = Calendar.getInstance();
            start.set(startPicker.getYear(), startPicker.getMonth(), startPicker.getDayOfMonth());
            Calendar end = Calendar.getInstance();
            end.set(endPicker.getYear(), endPicker.getMonth(), endPicker.getDayOfMonth());
            if (end.before(start)) {
                showError();
                return;
            }
            ArrayList<String> range = new ArrayList<>();
            range.add(pickedDate(startPicker));
            range.add(pickedDate(endPicker));
            payload.put("value", JsonConverter.toJsonString(range));
            // The shown text is "start - end" in the card's format, while "value" holds the same
            // two dates as a JSON array.
            text = range.get(0) + " - " + range.get(1);
        }
        // The listener runs before the screen is popped off the back stack.
        listener.onFormSubmit(text, payload);
        getParentFragmentManager().popBackStack();
    }

    private void showError() {
        errorText.setVisibility(View.VISIBLE);
        // Only the card's first error message is shown; with none, the generic form_error string
        // is used.
        ArrayList errors = card.getErrors();
        if (errors != null && errors.size() > 0) {
            errorText.setText(String.valueOf(errors.get(0)));
        } else {
            errorText.setText(R.string.form_error);
        }
    }
}
