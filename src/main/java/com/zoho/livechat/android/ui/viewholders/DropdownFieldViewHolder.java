/*
 * Renders a chat question that, when it is the last message and carries an input card, offers a
 * tappable field opening a searchable option dialog. bindView fills the question, the optional
 * image and the field from the message metadata, reorders the card's options, and wires the field
 * to build the dialog on each tap. Inside the dialog, OptionAdapter rows, the chip row, submit and
 * cancel all read and write the shared selectedValues list. Selection changes are reported through
 * OnSelectionChangedListener, which redraws the chips and the submit colour from that list. Submit
 * passes the joined labels and a JSON form entry to the form callback. selectedLabel carries a
 * preselected option label across binds until the user deselects it.
 */
package com.zoho.livechat.android.ui.viewholders;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zoho.livechat.android.R;
import com.zoho.livechat.android.ui.adapters.ChatCursorAdapter;
import com.zoho.livechat.android.ui.customviews.FlowLayout;
import com.zoho.livechat.android.ui.listeners.ChatEventListener;
import com.zoho.livechat.android.ui.listeners.ChatScreenCallback;
import com.zoho.livechat.android.model.BotMessage;
import com.zoho.livechat.android.model.ChatBlock;
import com.zoho.livechat.android.model.ChatMessage;
import com.zoho.livechat.android.session.UiUtils;
import com.zoho.livechat.android.json.JsonConverter;
import com.zoho.livechat.android.utils.ChatUtils;
import com.zoho.livechat.android.utils.ColorUtils;
import com.zoho.livechat.android.utils.SpannableUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds the bound views and the dropdown state; the selection fields live on the holder, so they
 * persist when a recycled holder is bound to another message.
 */
public class DropdownFieldViewHolder extends BaseMessageHolder {
    /**
     * container9 is the outer card whose width bindView switches between the maximum bubble width
     * and wrap-content.
     */
    private LinearLayout container9, dropdownView;
    private ImageView iconView,arrowView;
    private TextView questionView,valueView;
    /**
     * Option tables with label and value entries; after bindView it holds the reordered copy,
     * which the dialog's adapter and the search filter both read.
     */
    private ArrayList<Hashtable> options = new ArrayList<>();
    /**
     * Labels chosen in the open dialog, matched by exact string equality; cleared when the field
     * is tapped, on cancel and after a submit.
     */
    private ArrayList<String> selectedValues = new ArrayList<>();
    /**
     * Select label from the input card; when non-empty it replaces the submit button's text.
     */
    private String headerText;
    private ChatEventListener messageListener;
    private ChatScreenCallback formListener;
    /**
     * Created anew each time the dialog opens; notifyAdapter and the search watcher act on the
     * latest one.
     */
    DropdownFieldViewHolder.OptionAdapter adapter=null;

    /**
     * Looks up the views once and applies the fixed styling; the card starts at the maximum bubble
     * width until bindView decides otherwise.
     */
    public DropdownFieldViewHolder(View itemView, boolean reverseTime, ChatScreenCallback formListener, ChatCursorAdapter chatCursorAdapter, ChatEventListener chatEventListener) {
        super (itemView,reverseTime);

        this.messageListener=chatEventListener;
        this.formListener=formListener;
        container9 = itemView.findViewById(R.id.dropdown_container);
        RelativeLayout.LayoutParams lp9 = new RelativeLayout.LayoutParams(getMaxWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        container9.setLayoutParams(lp9);
        iconView = itemView.findViewById(R.id.dropdown_image);
        questionView = itemView.findViewById(R.id.dropdown_question);
        questionView.setTypeface(UiUtils.getTypeface());
        valueView = itemView.findViewById(R.id.dropdown_value);
        valueView.setBackground(ColorUtils.createBackground(GradientDrawable.RECTANGLE,ColorUtils.getColor(valueView.getContext(),R.color.dropdown_value_background),UiUtils.dpToPx(4f),0,0));
        valueView.setTypeface(UiUtils.getTypeface());
        dropdownView = itemView.findViewById(R.id.dropdown_value_layout);
        arrowView=itemView.findViewById(R.id.dropdown_arrow);
        arrowView.setColorFilter(ColorUtils.getColor(arrowView.getContext(),R.color.dropdown_arrow_color), PorterDuff.Mode.SRC_ATOP);
    }




    /**
     * Selection rules copied from the input card on an interactive bind; a maxSelection of 0 means
     * no upper limit, as the click handlers check.
     */
    boolean multiSelect = true;
    int maxSelection = 0;
    int minSelection = 0;
    /**
     * Label of the option the card marked as selected; set only on an initializing bind and
     * cleared when the user deselects a row or chip with the same label, compared ignoring case.
     */
    String selectedLabel=null;

    /**
     * Only when isLastMessage is true and the metadata has an input card does the field become
     * interactive; otherwise it is hidden. initialize decides whether the card's selected flags
     * are read into selectedLabel; a bind with false keeps whatever selectedLabel the holder
     * already had.
     */
    public void bindView(ChatBlock msg, final ChatMessage message, boolean isLastMessage,boolean initialize) {
        super.bind(msg, message, isLastMessage);
        questionView.setText(buildHintText(itemView.getContext(), ChatUtils.decodeText(message.getText())));
        questionView.setMaxWidth(getMaxWidth()-UiUtils.dpToPx(28f));

        BotMessage botMessage = message.getMsgMeta();
        boolean wrapContent = false;
        boolean hideIcon = false;
        // The image shows only when the metadata, its display card and the image are all non-null;
        // hideIcon records the other case for the width choice at the end.
        if (botMessage != null && botMessage.getDisplayCard() != null && botMessage.getDisplayCard().getImage() != null) {
            iconView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(botMessage.getDisplayCard().getImage(), iconView);
        }
        else {
            hideIcon = true;
            iconView.setVisibility(View.GONE);
        }
        // Set even when the icon is hidden; a GONE view receives no taps.
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageListener.onInfoIconClick(message);
            }
        });

        if (isLastMessage && botMessage != null && botMessage.getInputCard() != null) {
            dropdownView.setVisibility(View.VISIBLE);
            // The field shows the card's placeholder; nothing in this class writes the chosen
            // labels back into it.
            valueView.setText(botMessage.getInputCard().getPlaceholder());
            options = botMessage.getInputCard().getOptions();
            ArrayList<Hashtable> mOptions = new ArrayList<Hashtable>();
            // Each option is placed at the index given by its "value", or appended when that index is out of range
            for (int k = 0; k < options.size(); k++) {
                Hashtable option = options.get(k);
                int num=ChatUtils.getInteger(option.get("value"));
                // An index already in the list is inserted at, moving the option there down; any
                // negative or too-large value appends, so the result keeps every option. Example:
                // values 1, 0 give the second option first, then the first.
                if (num >= 0 && num < mOptions.size()) {
                    mOptions.add(num, option);
                } else {
                    mOptions.add(option);
                }
                // Read only on an initializing bind; when several options are marked selected, the
                // last one in the card's order wins.
                if(option.containsKey("selected") && initialize) {
                    if (ChatUtils.getBoolean(option.get("selected"))){
                        selectedLabel=ChatUtils.toStringValue(option.get("label"));
                    }
                }
            }
            // From here the field refers to the reordered list, so the dialog and the filter see
            // the new order.
            options = mOptions;
            multiSelect = botMessage.getInputCard().isMultiple();
            maxSelection = botMessage.getInputCard().getMaxSelection();
            minSelection = botMessage.getInputCard().getMinSelection();
            headerText = botMessage.getInputCard().getSelectLabel();
            // Captured now for the click listener, which needs an effectively final local; every
            // opening of the dialog starts from this bind-time label even if selectedLabel has
            // since been cleared.
            String selected=selectedLabel;
            dropdownView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    // Each opening starts from an empty selection before the preselected label is
                    // added back below.
                    selectedValues.clear();
                    // The view's context must be an AppCompatActivity, or these casts throw
                    // ClassCastException.
                    final AlertDialog.Builder builder = new AlertDialog.Builder((AppCompatActivity) v.getContext());
                    View titleLayout = ((AppCompatActivity) v.getContext()).getLayoutInflater().inflate(R.layout.chat_dropdown_dialog, null);
                    builder.setView(titleLayout);
                    RelativeLayout container=titleLayout.findViewById(R.id.dropdown_dialog_header);
                    container.getBackground().setColorFilter(ColorUtils.getColor(container.getContext(),R.color.dialog_background), PorterDuff.Mode.SRC_ATOP);
                    final View searchContainer=titleLayout.findViewById(R.id.dropdown_dialog_search_container);
                    final FlowLayout chipContainer = titleLayout.findViewById(R.id.dropdown_dialog_chip_container);
                    final TextView submit = titleLayout.findViewById(R.id.dropdown_dialog_submit);
                    // An empty or missing select label keeps the layout's own submit text.
                    if(headerText!=null && headerText.length()>0)
                        submit.setText(headerText);
                    submit.setTypeface(UiUtils.getMediumFont());
                    // Submit starts in the tertiary colour and turns to the active colour once the
                    // chip redraw finds at least one selected label.
                    submit.setTextColor(ColorUtils.getColor(submit.getContext(),android.R.attr.textColorTertiary));
                    TextView cancel = titleLayout.findViewById(R.id.dropdown_dialog_cancel);
                    cancel.setTypeface(UiUtils.getMediumFont());
                    cancel.setTextColor(ColorUtils.getColor(cancel.getContext(),android.R.attr.textColorTertiary));

                    final EditText searchView = titleLayout.findViewById(R.id.dropdown_dialog_search);
                    searchView.setTypeface(UiUtils.getTypeface());
                    RelativeLayout searchLayout=titleLayout.findViewById(R.id.dropdown_dialog_search_layout);
                    searchLayout.getBackground().setColorFilter(ColorUtils.getColor(searchLayout.getContext(),R.color.dialog_background), PorterDuff.Mode.SRC_ATOP);
                    final TextView emptyView=titleLayout.findViewById(R.id.dropdown_dialog_empty);
                    // The empty-result message stays hidden until a search matches nothing.
                    emptyView.setVisibility(View.GONE);
                    RecyclerView recyclerView = titleLayout.findViewById(R.id.dropdown_dialog_list);
                    // The dialog is created before the adapter so submit and cancel can dismiss
                    // it; the transparent window background lets the inflated layout's own
                    // backgrounds show.
                    final AlertDialog alertDialog = builder.create();
                    if (alertDialog.getWindow() != null) {
                        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    }

                    // Preselects the bind-time label so its row binds checked and, through
                    // onBindViewHolder, gets its chip when the list first draws.
                    if(selected!=null && selected.length()>0 && !selectedValues.contains(selected)) {
                        selectedValues.add(selected);
                    }
                    // Redraws the chip row from scratch on each call; the parameter named options
                    // is the caller's list of selected labels and hides the field of the same
                    // name. With an empty list the search box shows, the chip row is gone and
                    // submit stays tertiary; with labels, each gets a chip and the search box
                    // turns invisible, keeping its space.
                    adapter = new OptionAdapter(options, new OnSelectionChangedListener() {
                        @Override
                        public void onSelectionChanged(ArrayList<String> options,OnSelectionChangedListener listener) {
                            // Read on every call, so a preselected label the user has cleared is
                            // not put back.
                            String selectedOption=selectedLabel;
                            chipContainer.removeAllViews();
                            searchContainer.setVisibility(View.VISIBLE);
                            chipContainer.setVisibility(View.GONE);
                            submit.setTextColor(ColorUtils.getColor(submit.getContext(),android.R.attr.textColorTertiary));
                            // A preselected label missing from the list is added before drawing.
                            // Example: selectedLabel "Red" with the list ["Blue"] becomes ["Blue",
                            // "Red"], and the nested call draws both chips.
                            if(selectedOption!=null && selectedOption.length()>0 && !options.contains(selectedOption)) {
                                options.add(selectedOption);
                                submit.setTextColor(ColorUtils.getColor(submit.getContext(),R.color.dialog_submit_active_color));
                                View chip = LayoutInflater.from(itemView.getContext()).inflate( R.layout.chat_dropdown_chip, null);
                                FrameLayout.LayoutParams cp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                                LinearLayout ll = chip.findViewById(R.id.chip_layout);
                                ll.setLayoutParams(cp);
                                ll.setBackground(ColorUtils.createBackground(GradientDrawable.RECTANGLE,ColorUtils.getColor(ll.getContext(),R.color.dialog_background),UiUtils.dpToPx(20f),UiUtils.dpToPx(1.5f),ColorUtils.getColor(ll.getContext(),R.color.chip_border_color)));
                                final ImageView crossBtn = chip.findViewById(R.id.chip_close);
                                crossBtn.setColorFilter(ColorUtils.getColor(crossBtn.getContext(),R.color.chip_close_color));
                                final TextView textView = chip.findViewById(R.id.chip_text);
                                textView.setTextColor(ColorUtils.getColor(textView.getContext(),android.R.attr.textColorPrimary));
                                textView.setTypeface(UiUtils.getTypeface());
                                textView.setText(selectedOption);
                                searchContainer.setVisibility(View.INVISIBLE);
                                chipContainer.setVisibility(View.VISIBLE);
                                chipContainer.addView(chip);
                                crossBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        notifyAdapter();
                                        if (!options.contains(ChatUtils.toStringValue( textView.getText()))) {
                                            options.add(ChatUtils.toStringValue( textView.getText()));
                                        } else {
                                            options.remove(ChatUtils.toStringValue(textView.getText()));
                                        }
                                    }
                                });
                                listener.onSelectionChanged(options,listener);
                                // The nested call has built the chips of the grown list.
                                return;
                            }
                            // One chip per selected label, in selection order; the colour and
                            // visibility lines repeat per chip but only take effect once the list
                            // is non-empty.
                            for(int i=0;i<options.size();i++){
                                submit.setTextColor(ColorUtils.getColor(submit.getContext(),R.color.dialog_submit_active_color));
                                View chip = LayoutInflater.from(itemView.getContext()).inflate( R.layout.chat_dropdown_chip, null);
                                FrameLayout.LayoutParams cp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                                LinearLayout ll = chip.findViewById(R.id.chip_layout);
                                ll.setLayoutParams(cp);
                                ll.setBackground(ColorUtils.createBackground(GradientDrawable.RECTANGLE,ColorUtils.getColor(ll.getContext(),R.color.dialog_background),UiUtils.dpToPx(20f),UiUtils.dpToPx(1.5f),ColorUtils.getColor(ll.getContext(),R.color.chip_border_color)));
                                final ImageView crossBtn = chip.findViewById(R.id.chip_close);
                                crossBtn.setColorFilter(ColorUtils.getColor(crossBtn.getContext(),R.color.chip_close_color));
                                final TextView textView = chip.findViewById(R.id.chip_text);
                                textView.setTextColor(ColorUtils.getColor(textView.getContext(),android.R.attr.textColorPrimary));
                                textView.setTypeface(UiUtils.getTypeface());
                                textView.setText(options.get(i));
                                searchContainer.setVisibility(View.INVISIBLE);
                                chipContainer.setVisibility(View.VISIBLE);
                                chipContainer.addView(chip);
                                // The chip's label is in the list when it is drawn, so a tap
                                // normally takes the remove branch; the refresh and the recursive
                                // call then uncheck its row and redraw the chips without it.
                                crossBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (!options.contains(ChatUtils.toStringValue( textView.getText()))) {
                                            options.add(ChatUtils.toStringValue( textView.getText()));
                                        } else {
                                            options.remove(ChatUtils.toStringValue(textView.getText()));
                                            // A removed preselected label is not added back by the rebuild.
                                            if (selectedLabel != null && selectedLabel.equalsIgnoreCase(ChatUtils.toStringValue(textView.getText()))) {
                                                selectedLabel = null;
                                            }
                                        }
                                        // Rebinding the rows unchecks the removed label's row,
                                        // since onBindViewHolder derives each check state from the
                                        // list.
                                        notifyAdapter();
                                        listener.onSelectionChanged(options,listener);
                                    }
                                });
                            }
                        }
                    });
                    recyclerView.setAdapter(adapter);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(new LinearLayoutManager(v.getContext()));
                    // Filters on each edit against the full field list, not the adapter's current
                    // items, so deleting characters widens the results again.
                    searchView.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                        }

                        @Override
                        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                            // Whitespace-only input counts as empty, restores the full list and
                            // hides the empty-result message.
                            if(arg0.toString().trim().length()>0) {
                                ArrayList<Hashtable> filtered = filterOptions(arg0, options);
                                if (filtered.size()==0){
                                    emptyView.setVisibility(View.VISIBLE);
                                }else{
                                    emptyView.setVisibility(View.GONE);
                                }
                                adapter.updateItems(filterOptions(arg0, options));
                            }else{
                                emptyView.setVisibility(View.GONE);
                                adapter.updateItems(options);
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });

                    // Does nothing while nothing is selected, even when minSelection is 0.
                    // Otherwise it sends the labels joined by comma and space as the visible
                    // reply, e.g. ["Red", "Blue"] gives "Red, Blue", plus a form entry whose value
                    // is the JSON array of the same labels.
                    submit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (selectedValues.size() > 0) {
                                if (selectedValues.size() < minSelection) {
                                    Toast.makeText(itemView.getContext(), "Min selection is required", Toast.LENGTH_SHORT).show();
                                } else {
                                    alertDialog.dismiss();
                                    Hashtable formData = new Hashtable();
                                    formData.put("type", "drop-down");
                                    formData.put("value", JsonConverter.toJsonString(selectedValues));
                                    formListener.onFormReceived(TextUtils.join(", ", selectedValues), formData);
                                    // Cleared only after the joined text and the JSON have both
                                    // been built and handed to the callback.
                                    selectedValues.clear();
                                }
                            }
                        }
                    });

                    // Drops the dialog's selection; selectedLabel stays as the rows and chips left
                    // it.
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectedValues.clear();
                            alertDialog.dismiss();
                        }
                    });

                    // Sized after show() so the size is not replaced when the dialog sets up its
                    // window; the window takes the screen size less 50dp in each direction.
                    alertDialog.show();
                    if (alertDialog.getWindow() != null) {
                        alertDialog.getWindow().setLayout(UiUtils.getScreenWidth() - UiUtils.dpToPx(50f), UiUtils.getScreenHeight() - UiUtils.dpToPx(50f));
                    }
                }
            });

        } else {
            // Wrap the content only when neither the image nor the dropdown is shown
            wrapContent=hideIcon;
            dropdownView.setVisibility(View.GONE);
        }

        // Both branches set fresh params because the holder is recycled, so a width chosen for an
        // earlier message must be overwritten.
        if (wrapContent) {
            RelativeLayout.LayoutParams lp9 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            container9.setLayoutParams(lp9);
        }else {
            RelativeLayout.LayoutParams lp9 = new RelativeLayout.LayoutParams(getMaxWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
            container9.setLayoutParams(lp9);
        }
    }
    /**
     * Styles the decoded question with the three question colours through SpannableUtils, then
     * passes the result to formatBlanks along with a run of ten underscores.
     */
    private SpannableStringBuilder buildHintText(Context context, String value){
        int primaryColor= ColorUtils.getColor(context, R.color.question_primary_color);
        int secondaryColor= ColorUtils.getColor(context, R.color.question_secondary_color);
        int tertiaryColor= ColorUtils.getColor(context, R.color.question_tertiary_color);
        SpannableStringBuilder ssb=new SpannableStringBuilder(value);
        ssb=SpannableUtils.applyFormatting(context,ssb,primaryColor,secondaryColor,tertiaryColor,false);
        return SpannableUtils.formatBlanks(ssb,"__________");
    }

    /**
     * Redraws every row from selectedValues; called only from chip handlers, which exist only
     * after an adapter has been set.
     */
    private void notifyAdapter() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows option tables as checkbox rows; check state is not stored per row but derived from
     * selectedValues at bind time, and each click reports back through the listener.
     */
    class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.OptionViewHolder> {
        /**
         * Starts as the field list and is swapped for filtered lists by updateItems.
         */
        ArrayList<Hashtable> items;
        OnSelectionChangedListener listener;
        String title;

        OptionAdapter(ArrayList<Hashtable> data, OnSelectionChangedListener listener) {
            this.items = data;
            this.listener = listener;
            this.title = title;
        }

        @Override
        public OptionAdapter.OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate( R.layout.chat_dropdown_option, parent, false);
            return new OptionAdapter.OptionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(OptionAdapter.OptionViewHolder holder, int position) {
            final Hashtable option = items.get(position);
            holder.labelView.setText(ChatUtils.toStringValue(option.get("label")));

            // An exact match of the label against selectedValues decides the checkbox.
            if (!selectedValues.contains(ChatUtils.toStringValue(option.get("label")))) {
                holder.checkBox.setChecked(false);
            } else {
                holder.checkBox.setChecked(true);
                // A checked row triggers a chip redraw on every bind, which is how a preselected
                // label gets its chip when the dialog first lays out its rows.
                listener.onSelectionChanged(selectedValues,listener);
            }

            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (multiSelect) {
                        if (!selectedValues.contains(ChatUtils.toStringValue(option.get("label")))) {
                            // A maxSelection of 0 skips the cap. Example: with a maximum of 2 and
                            // A and B chosen, tapping C shows the toast and leaves the selection
                            // as it is.
                            if (maxSelection != 0 && selectedValues.size() == maxSelection) {
                                Toast.makeText(holder.itemLayout.getContext(), R.string.dropdown_max_selection_reached, Toast.LENGTH_SHORT).show();
                            } else {
                                holder.checkBox.setChecked(true);
                                selectedValues.add(ChatUtils.toStringValue(option.get("label")));
                            }
                        } else {
                            holder.checkBox.setChecked(false);
                            selectedValues.remove(ChatUtils.toStringValue(option.get("label")));
                            // Compared ignoring case, unlike the exact match used for
                            // selectedValues, so a preselected label that differs only in case is
                            // still cleared.
                            if(selectedLabel!=null && selectedLabel.equalsIgnoreCase(ChatUtils.toStringValue(option.get("label")))){
                                selectedLabel=null;
                            }
                        }
                    } else {
                        if (!selectedValues.contains(ChatUtils.toStringValue(option.get("label")))) {
                            // Single choice replaces the whole list, so the previously checked row
                            // must be redrawn by the full refresh below.
                            selectedValues.clear();
                            selectedValues.add(ChatUtils.toStringValue(option.get("label")));
                            holder.checkBox.setChecked(true);
                        } else {
                            selectedValues.clear();
                            holder.checkBox.setChecked(false);
                            if(selectedLabel!=null && selectedLabel.equalsIgnoreCase(ChatUtils.toStringValue(option.get("label")))){
                                selectedLabel=null;
                            }
                        }
                        // Needed in single mode, where another row's checkbox changes; in multi
                        // mode only this row changes and it was set directly.
                        adapter.notifyDataSetChanged();
                    }
                    listener.onSelectionChanged(selectedValues,listener);
                }
            });
            // Mirrors the row click for taps that land on the checkbox itself.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (multiSelect) {
                        if (!selectedValues.contains(ChatUtils.toStringValue(option.get("label")))) {
                            if (maxSelection != 0 && selectedValues.size() == maxSelection) {
                                Toast.makeText(holder.itemLayout.getContext(), R.string.dropdown_max_selection_reached, Toast.LENGTH_SHORT).show();
                                // The checkbox has already toggled itself on by the time onClick
                                // runs, so it is set back off when the cap is reached.
                                holder.checkBox.setChecked(false);
                            } else {
                                holder.checkBox.setChecked(true);
                                selectedValues.add(ChatUtils.toStringValue(option.get("label")));
                            }
                        } else {
                            holder.checkBox.setChecked(false);
                            selectedValues.remove(ChatUtils.toStringValue(option.get("label")));
                            if(selectedLabel!=null && selectedLabel.equalsIgnoreCase(ChatUtils.toStringValue(option.get("label")))){
                                selectedLabel=null;
                            }
                        }
                    } else {
                        if (!selectedValues.contains(ChatUtils.toStringValue(option.get("label")))) {
                            selectedValues.clear();
                            selectedValues.add(ChatUtils.toStringValue(option.get("label")));
                            holder.checkBox.setChecked(true);
                        } else {
                            selectedValues.clear();
                            holder.checkBox.setChecked(false);
                            if(selectedLabel!=null && selectedLabel.equalsIgnoreCase(ChatUtils.toStringValue(option.get("label")))){
                                selectedLabel=null;
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                    listener.onSelectionChanged(selectedValues,listener);
                }
            });
        }

        @Override
        public int getItemCount() {
            // No items counts as an empty list.
            if (items == null) return 0;
            return items.size();
        }

        /**
         * Replaces the shown rows without touching selectedValues, so choices survive a search.
         */
        public void updateItems(ArrayList<Hashtable> filtered) {
            this.items = filtered;
            notifyDataSetChanged();
        }

        /**
         * Caches the row's views and applies the option font and text colour once per created row.
         */
        public class OptionViewHolder extends RecyclerView.ViewHolder {
            TextView labelView;
            RelativeLayout itemLayout;
            AppCompatCheckBox checkBox;

            public OptionViewHolder(View view) {
                super(view);
                this.itemLayout = view.findViewById(R.id.dropdown_option_layout);
                this.checkBox = view.findViewById(R.id.dropdown_option_checkbox);
                this.labelView = view.findViewById(R.id.dropdown_option_label);
                labelView.setTypeface(UiUtils.getTypeface());
                labelView.setTextColor(ColorUtils.getColor(labelView.getContext(), R.color.dropdown_option_text_color));

            }

        }
    }

    /**
     * The callback receives itself so that code inside nested click handlers, where this refers to
     * the handler, can call it again to redraw.
     */
    interface OnSelectionChangedListener {
        void onSelectionChanged(ArrayList<String> options,OnSelectionChangedListener listener);
    }

    /**
     * Keeps, in input order, the options whose label contains the typed text anywhere, ignoring
     * case; Pattern.quote makes characters such as . or ( match literally. Example: "ap" keeps
     * "Apple" and "Grape". Each option needs a non-null label entry, or toString() throws.
     */
    public ArrayList<Hashtable> filterOptions(CharSequence constraint, ArrayList<Hashtable> allOptions) {
        Hashtable hsEntry = new Hashtable();
        ArrayList<Hashtable> tempOptions = new ArrayList<>();
        for (int i = 0; i < allOptions.size(); i++) {
            hsEntry = allOptions.get(i);
            CharSequence value = hsEntry.get("label").toString();
            String pattern = constraint.toString();
            Pattern ps = Pattern.compile(Pattern.quote(pattern), Pattern.CASE_INSENSITIVE);
            Matcher ms = ps.matcher(value);
            boolean matchs = ms.find();
            if (matchs) {
                tempOptions.add(hsEntry);
            }
        }
        return tempOptions;
    }

}
