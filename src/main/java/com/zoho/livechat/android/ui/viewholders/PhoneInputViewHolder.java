/*
 * Shows a bot message with styled text, an optional display-card image and, for an active form
 * with an input card, a phone-number field with a dial-code selector and a submit button. The
 * number and dial code are kept in the adapter's shared metadata under "value" and "ccode", so
 * bind can restore them on a recycled view. For a blank form, bind instead preselects a code from
 * the network or locale country. Tapping the code box opens a searchable country dialog whose
 * selection updates both the label and the metadata. Submit joins the code and the number, checks
 * the result against a phone regex and passes it to the screen callback.
 */
package com.zoho.livechat.android.ui.viewholders;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zoho.livechat.android.R;
import com.zoho.livechat.android.session.UiUtils;
import com.zoho.livechat.android.model.BotMessage;
import com.zoho.livechat.android.model.ChatBlock;
import com.zoho.livechat.android.model.ChatMessage;
import com.zoho.livechat.android.model.SortableEntry;
import com.zoho.livechat.android.ui.adapters.ChatCursorAdapter;
import com.zoho.livechat.android.ui.listeners.ChatEventListener;
import com.zoho.livechat.android.ui.listeners.ChatScreenCallback;
import com.zoho.livechat.android.utils.ChatUtils;
import com.zoho.livechat.android.utils.CountryCodeUtil;
import com.zoho.livechat.android.utils.ColorUtils;
import com.zoho.livechat.android.utils.SpannableUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneInputViewHolder extends BaseMessageHolder implements TextWatcher {
    private LinearLayout inputContainer;
    private ImageView avatarImage;
    /**
     * countryCodeText shows the chosen dial code. onTextChanged copies this text into metadata as
     * "ccode", and submit reads it back from there.
     */
    private TextView titleView, countryCodeText;
    private LinearLayout countryContainer;
    private ImageView flagIcon;
    private EditText phoneInput;
    private LinearLayout inputLayout;
    private RelativeLayout submitButton;
    private ChatScreenCallback contactListener;
    /**
     * Adapter whose metadata table holds both the typed number and the dial code between binds.
     */
    private ChatCursorAdapter formState;
    private ChatEventListener chatListener;
    private TextView hintText;

    public PhoneInputViewHolder(View itemView, boolean showReceiverImage, ChatScreenCallback contactListener, ChatCursorAdapter formState, ChatEventListener chatListener) {
        super(itemView, showReceiverImage);
        this.contactListener = contactListener;
        this.formState = formState;
        this.chatListener = chatListener;
        inputContainer = (LinearLayout) itemView.findViewById(R.id.container_phone_input);
        // Starts at the maximum bubble width; bind may later switch it to wrap-content.
        inputContainer.setLayoutParams(new RelativeLayout.LayoutParams(getMaxWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));

        avatarImage = itemView.findViewById(R.id.avatar_img);

        titleView = (TextView) itemView.findViewById(R.id.text_msg);
        titleView.setTypeface(UiUtils.getTypeface());

        countryContainer = (LinearLayout) itemView.findViewById(R.id.country_codes_container);
        countryCodeText = (TextView) itemView.findViewById(R.id.country_code_text);
        countryCodeText.setTypeface(UiUtils.getTypeface());
        flagIcon = (ImageView) itemView.findViewById(R.id.flag_icon);

        phoneInput = (EditText) itemView.findViewById(R.id.input_phone);
        phoneInput.setBackground(ColorUtils.createBackground(GradientDrawable.RECTANGLE, ColorUtils.getColor(phoneInput.getContext(), R.color.livechat_input_field_background_color), UiUtils.dpToPx(4.0F), 0, 0));
        phoneInput.setTypeface(UiUtils.getTypeface());

        inputLayout = (LinearLayout) itemView.findViewById(R.id.input_field);
        submitButton = (RelativeLayout) itemView.findViewById(R.id.input_submit);
        hintText = (TextView) itemView.findViewById(R.id.form_hint);
        hintText.setTypeface(UiUtils.getTypeface());
    }

    private SpannableStringBuilder buildStyledText(Context context, String message) {
        int textColor = ColorUtils.getColor(context, R.color.livechat_chat_message_text_color);
        int linkColor = ColorUtils.getColor(context, R.color.livechat_chat_message_link_color);
        int selectedColor = ColorUtils.getColor(context, R.color.livechat_chat_message_background_color_2);

        SpannableStringBuilder spannableMessage = new SpannableStringBuilder(message);
        spannableMessage = SpannableUtils.applyFormatting(context, spannableMessage, textColor, linkColor, selectedColor, false);
        return SpannableUtils.formatBlanks(spannableMessage, "__________");
    }

    /**
     * Works like the URL form: the first input-card option replaces the default required-field
     * text. botMsg must have an input card.
     */
    private void updateRequiredHint(boolean showRequired, final BotMessage botMsg) {
        if (showRequired) {
            hintText.setVisibility(View.VISIBLE);
            ArrayList options = botMsg.getInputCard().getOptions();
            if (options != null && options.size() > 0) {
                hintText.setText(String.valueOf(options.get(0)));
            } else {
                hintText.setText(R.string.livechat_form_required_hint);
            }
        } else {
            hintText.setVisibility(View.GONE);
        }
    }

    @Override
    public void bind(ChatBlock block, final ChatMessage message, final boolean isForm) {
        super.bind(block, message, isForm);
        String text = ChatUtils.decodeText(message.getText());
        titleView.setText(buildStyledText(itemView.getContext(), text));
        titleView.setMaxWidth(getMaxWidth() - UiUtils.dpToPx(28.0F));
        // Tints the flag icon with the form line colour on every bind.
        flagIcon.setColorFilter(ColorUtils.getColor(flagIcon.getContext(), R.color.livechat_form_vertical_line_color));
        int InputContainerSize = 0, displayCardSize = 0;
        final BotMessage botMsg = message.getMsgMeta();
        // A null anywhere in the image chain hides the image and sets displayCardSize = 1 for the
        // width rule at the end.
        if (botMsg == null || botMsg.getDisplayCard() == null || botMsg.getDisplayCard().getImage() == null) {
            avatarImage.setVisibility(View.GONE);
            displayCardSize = 1;
        } else {
            avatarImage.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(botMsg.getDisplayCard().getImage(), avatarImage);
        }

        // Rebound each time so the listener holds the message bound now.
        avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chatListener.onInfoIconClick(message);
            }
        });
        if (isForm && botMsg != null && botMsg.getInputCard() != null) {
            this.inputLayout.setVisibility(View.VISIBLE);
            phoneInput.setHint(botMsg.getInputCard().getPlaceholder());

            Hashtable<String, String> metadata = formState.getMetadata();
            String phoneNumber = null;
            String ccode = null;
            if (metadata != null) {
                phoneNumber = metadata.get("value");
                ccode = metadata.get("ccode");
            }
            // The full country list is read once per bind and becomes the starting item list of
            // the dialog adapter.
            final ArrayList<SortableEntry> countries = CountryCodeUtil.getCountries();
            // A stored non-empty number restores both the number and the stored dial code. The
            // code shown is whatever "ccode" holds, which may be null.
            if (phoneNumber != null && phoneNumber.length() > 0) {

                phoneInput.setText(phoneNumber);
                phoneInput.setSelection(phoneInput.getText().toString().length());
                countryCodeText.setText(ccode);
            } else {
                phoneInput.setText(null);
                // Preselect the dialling code from the network country, falling back to the device locale
                String locale = null;
                try {
                    // getSystemService may return null, which is checked before the network
                    // country is read. An empty or null network country falls back to the
                    // configuration locale's country.
                    TelephonyManager telephonyManager = (TelephonyManager) (phoneInput.getContext().getSystemService(Context.TELEPHONY_SERVICE));
                    if (telephonyManager != null) {
                        locale = telephonyManager.getNetworkCountryIso();
                    }
                    if(locale==null || locale.isEmpty()) {
                        locale = phoneInput.getContext().getResources().getConfiguration().locale.getCountry();
                    }
                    ChatUtils.log("Current locale: " + locale);
                } catch (Exception ex) {
                    // An exception is only logged; locale keeps whatever value it had reached,
                    // possibly null, and is still passed to getDialCode.
                    ChatUtils.logException(ex);
                }
                countryCodeText.setText(CountryCodeUtil.getDialCode(locale));
            }
            phoneInput.post(new Runnable() {
                @Override
                public void run() {
                    phoneInput.requestFocus();
                            ChatUtils.showKeyboard(phoneInput.getContext());
                }
            });
            // Only the field text is checked here, without the dial code. An empty field counts as
            // valid, so a fresh form shows no hint.
            String phone = phoneInput.getText().toString().trim();
            // Accepts an optional one-to-three-digit prefix with an optional plus and separators,
            // then either 3-3-4/5 digit groups with optional parenthesis, dash, dot or space
            // separators and an optional "x" extension, or a plain run of 8 to 11 digits.
            // matches() requires the whole string to fit.
            Pattern phonePattern = Pattern.compile("((?:\\+?\\d{1,3}[-. ]*)?(?:[(]?\\d{3}[-. )]*\\d{3}[-. ]*\\d{4,5}(?: *x\\d+)?|\\d{8,11}))");
            boolean isValid = true;
            if (phone.length() > 0) {
                Matcher phoneEmailMatcher = phonePattern.matcher(phone);
                isValid = phoneEmailMatcher.matches();
            }
            updateRequiredHint(!isValid, botMsg);
            GradientDrawable shape = new GradientDrawable();
            float rounded = UiUtils.dpToPx(3.0F);
            // Rounds only the submit button's right corners; radii pairs run top-left, top-right,
            // bottom-right, bottom-left.
            shape.setCornerRadii(new float[] { 0, 0, rounded, rounded, rounded, rounded, 0, 0 });
            shape.setColor(ColorUtils.getColor(phoneInput.getContext(), R.color.livechat_rate_bot));
            ViewCompat.setBackground(submitButton, shape);

            GradientDrawable shape1 = new GradientDrawable();
            float rounded2 = UiUtils.dpToPx(4.0F);
            shape1.setCornerRadii(new float[] { 0, 0, rounded2, rounded2, rounded2, rounded2, 0, 0 });
            shape1.setColor(ColorUtils.getColor(phoneInput.getContext(), R.color.livechat_input_field_background_color));
            // Replaces the constructor's all-round background with one rounded only on the right.
            ViewCompat.setBackground(phoneInput, shape1);

            GradientDrawable shape2 = new GradientDrawable();
            float rounded3 = UiUtils.dpToPx(4.0F);
            // The country box is rounded only on the left, so the box and the input field together
            // form one rounded strip.
            shape2.setCornerRadii(new float[] { rounded3, rounded3, 0, 0, 0, 0, rounded3, rounded3 });
            shape2.setColor(ColorUtils.getColor(phoneInput.getContext(), R.color.livechat_input_field_background_color));
            ViewCompat.setBackground(countryContainer, shape2);
            // Reads the number and dial code from metadata, not from the views, so the number must
            // have passed through onTextChanged. A blank number or a failed match shows the hint;
            // a match is sent tagged "tel" and metadata is cleared.
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Hashtable<String, String> metadata = formState.getMetadata();
                    String phoneNumber = null;
                    String ccode = null;
                    if (metadata != null) {
                        phoneNumber = metadata.get("value");
                        ccode = metadata.get("ccode");
                    }
                    Pattern phonePattern = Pattern.compile("((?:\\+?\\d{1,3}[-. ]*)?(?:[(]?\\d{3}[-. )]*\\d{3}[-. ]*\\d{4,5}(?: *x\\d+)?|\\d{8,11}))");
                    boolean isValid = false;
                    if (phoneNumber != null && phoneNumber.trim().length() > 0) {
                        // The parts are joined with no separator. Example: code "+91" and number
                        // "9876543210" give "+919876543210", which matches with "+91" as the
                        // prefix, then 987, 654 and 3210.
                        String finalPhoneNumber = ccode.trim() + phoneNumber.trim();
                        Matcher phoneEmailMatcher = phonePattern.matcher(finalPhoneNumber);
                        isValid = phoneEmailMatcher.matches();
                        if (isValid) {
                            Hashtable<String, String> emailHash = new Hashtable<>();
                            emailHash.put("type", "tel");
                            emailHash.put("value", finalPhoneNumber);
                            contactListener.onFormReceived(finalPhoneNumber, emailHash);
                            formState.setMetadata(null);
                        }
                    }
                    if (!isValid) {
                        updateRequiredHint(true, botMsg);
                    }
                }
            });
            countryContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Casts the view's context to AppCompatActivity, so the holder must sit inside
                    // such an activity for the dialog to open.
                    final AlertDialog.Builder builder = new AlertDialog.Builder((AppCompatActivity) v.getContext());
                    final View view = ((AppCompatActivity) v.getContext()).getLayoutInflater().inflate(R.layout.salesiq_dialog_country_code_selector, null);
                    builder.setView(view);
                    final EditText searchEditText = (EditText) view.findViewById(R.id.country_search);
                    searchEditText.setTypeface(UiUtils.getTypeface());
                    RecyclerView countryRecyclerView = (RecyclerView) view.findViewById(R.id.country_list);
                    final AlertDialog dialog = builder.create();
                    // The dialog is created before the adapter so that the selection callback can
                    // dismiss it.
                    final CountryCodeAdapter adapter = new CountryCodeAdapter(countries, new OnCountrySelectedListener() {
                        @Override
                        public void onCountrySelected(SortableEntry entry) {
                            // Updates the label, then adds "ccode" to the existing metadata so a
                            // typed number is kept. A table is created when metadata is still
                            // null.
                            countryCodeText.setText(entry.getKey());
                            Hashtable<String, String> metadata = formState.getMetadata();
                            if (metadata == null) {
                                metadata = new Hashtable<>();
                            }
                            metadata.put("ccode", entry.getKey());
                            formState.setMetadata(metadata);
                            dialog.dismiss();
                        }
                    });
                    countryRecyclerView.setAdapter(adapter);
                    // Tells the list that content changes do not change its size, which lets it
                    // skip some layout work.
                    countryRecyclerView.setHasFixedSize(true);
                    countryRecyclerView.setLayoutManager(new LinearLayoutManager(v.getContext()));
                    searchEditText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            // A non-blank trimmed query replaces the list with the search results;
                            // clearing the query restores the full country list.
                            if(charSequence.toString().trim().length() > 0) {
                                adapter.updateItems(CountryCodeUtil.searchCountries(charSequence.toString().trim()));
                            } else {
                                adapter.updateItems(CountryCodeUtil.getCountries());
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });

                    // After the dialog is shown, the soft keyboard is forced open for the search
                    // field.
                    dialog.show();
                    ((InputMethodManager)countryCodeText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
                }
            });
        } else {
            this.inputLayout.setVisibility(View.GONE);
            // Example: no input and no image give 1, so the container wraps its content. With an
            // image it stays 0 and keeps the maximum width.
            InputContainerSize = displayCardSize;
        }
        // Wrap the container only when there is neither an image nor an input field
        if (InputContainerSize != 0) {
            RelativeLayout.LayoutParams inputParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            inputContainer.setLayoutParams(inputParams);
        } else {
            RelativeLayout.LayoutParams inputParams = new RelativeLayout.LayoutParams(getMaxWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
            inputContainer.setLayoutParams(inputParams);
        }
    }

    /**
     * Lists countries in the selector dialog. Tapping a row passes that entry to the listener;
     * search results replace the item list through updateItems.
     */
    class CountryCodeAdapter extends RecyclerView.Adapter<CountryCodeAdapter.CountryViewHolder> {

        ArrayList<SortableEntry> items;
        OnCountrySelectedListener listener;

        CountryCodeAdapter(ArrayList<SortableEntry> items, OnCountrySelectedListener listener) {
            this.items = items;
            this.listener = listener;
        }

        @NonNull
        @Override
        public CountryViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.salesiq_country_code_item, viewGroup, false);
            return new CountryViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // A null item list shows as an empty list.
            if (items == null) {
                return 0;
            }
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull CountryViewHolder viewHolder, final int i) {
            final SortableEntry entry = items.get(i);
            // Rows read as label followed by the key in parentheses, for example "Name(+1)" for an
            // entry whose key is "+1".
            viewHolder.countryNameText.setText(entry.getLabel() + "(" + entry.getKey() + ")");
            // The click listener holds the entry for this position and is replaced each time a
            // recycled row is bound.
            viewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onCountrySelected(entry);
                }
            });
        }

        public class CountryViewHolder extends RecyclerView.ViewHolder {

            TextView countryNameText;
            LinearLayout container;

            public CountryViewHolder(@NonNull View itemView) {
                super(itemView);
                container = (LinearLayout) itemView.findViewById(R.id.country_item_container);

                countryNameText = (TextView) itemView.findViewById(R.id.country_name);
                countryNameText.setTypeface(UiUtils.getTypeface());
                countryNameText.setTextColor(ColorUtils.getColor(countryNameText.getContext(), R.color.livechat_dialog_title_color));
            }
        }

        /**
         * Replaces the list reference and redraws every row, since the search results can differ
         * completely in size and order.
         */
        public void updateItems(ArrayList<SortableEntry> items) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Merges into the existing table instead of replacing it, so a dial code chosen in the
        // dialog is kept.
        Hashtable<String, String> metadata = formState.getMetadata();
        if (metadata == null) {
            metadata = new Hashtable<>();
        }
        metadata.put("value", charSequence.toString());
        // Stores the code currently shown with each edit, so submit always finds a code next to
        // the number.
        metadata.put("ccode", countryCodeText.getText().toString());
        formState.setMetadata(metadata);
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Any edit hides the hint until the next failed check.
        hintText.setVisibility(View.GONE);
    }

    public void removeWatcher() {
        phoneInput.removeTextChangedListener(this);
    }

    public void addWatcher() {
        // bind calls setText, so while this watcher is attached the restored or cleared text,
        // along with the shown code, is written back into metadata.
        phoneInput.addTextChangedListener(this);
    }

    /**
     * Callback from a country row to the holder; the dialog adapter uses it to report the entry
     * that was tapped.
     */
    interface OnCountrySelectedListener {
        void onCountrySelected(SortableEntry entry);
    }
}
