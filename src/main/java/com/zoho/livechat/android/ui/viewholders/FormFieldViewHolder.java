/*
 * Renders a chat message that carries a bot form field: styled question text, an optional image
 * icon and, for grouped rows with an input card, a tappable action row showing the submitted
 * value. The constructor looks up and tints the views once, and bind refreshes them for each
 * message and stores it in item, which onClick reads later. Tapping the action row opens a
 * FormFragment over the activity's content view after 200 ms, passing the message meta as its
 * "data" argument and relaying any submitted form to the ChatScreenCallback. Icon taps go to the
 * ChatEventListener instead.
 */
package com.zoho.livechat.android.ui.viewholders;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zoho.livechat.android.R;
import com.zoho.livechat.android.model.BotMessage;
import com.zoho.livechat.android.model.ChatBlock;
import com.zoho.livechat.android.model.ChatMessage;
import com.zoho.livechat.android.session.UiUtils;
import com.zoho.livechat.android.ui.fragments.FormFragment;
import com.zoho.livechat.android.ui.listeners.ChatEventListener;
import com.zoho.livechat.android.ui.listeners.ChatScreenCallback;
import com.zoho.livechat.android.ui.listeners.FormSubmitListener;
import com.zoho.livechat.android.utils.ChatUtils;
import com.zoho.livechat.android.utils.ColorUtils;
import com.zoho.livechat.android.utils.SpannableUtils;

import java.util.Hashtable;

public class FormFieldViewHolder extends BaseMessageHolder implements View.OnClickListener {
    private TextView title, value;
    private LinearLayout container, action;
    private ImageView icon, indicator;
    /**
     * Set by bind and read only when the delayed click task runs, so it is null until the first
     * bind.
     */
    private ChatMessage item;
    /**
     * Receives submitted form data and is null-checked before each use.
     */
    private ChatScreenCallback listener;
    private ChatEventListener actionListener;

    public FormFieldViewHolder(View itemView, boolean isGrouped, ChatScreenCallback listener, int maxWidth, ChatEventListener actionListener) {
        super(itemView, isGrouped);
        setListener(listener);
        this.listener = listener;
        this.actionListener = actionListener;
        container = itemView.findViewById(R.id.form_container);
        icon = itemView.findViewById(R.id.form_icon);
        title = itemView.findViewById(R.id.form_title);
        title.setTypeface(UiUtils.getTypeface());
        action = itemView.findViewById(R.id.form_action);
        // SRC_ATOP keeps the background drawable's shape and alpha but paints the colour over its
        // visible pixels.
        action.getBackground().setColorFilter(ColorUtils.getColor(action.getContext(), R.color.form_action_background), PorterDuff.Mode.SRC_ATOP);
        value = itemView.findViewById(R.id.form_action_value);
        value.setTypeface(UiUtils.getTypeface());
        indicator = itemView.findViewById(R.id.form_action_indicator);
        indicator.setColorFilter(ColorUtils.getColor(itemView.getContext(), R.color.form_action_indicator));
    }

    /**
     * Colours come from three form text resources, and the formatted text is then handed to
     * formatBlanks together with a run of ten underscores.
     */
    private SpannableStringBuilder styleText(Context context, String source) {
        int color1 = ColorUtils.getColor(context, R.color.form_text_color_primary);
        int color2 = ColorUtils.getColor(context, R.color.form_text_color_secondary);
        int color3 = ColorUtils.getColor(context, R.color.form_text_color_tertiary);
        SpannableStringBuilder builder = new SpannableStringBuilder(source);
        builder = SpannableUtils.applyFormatting(context, builder, color1, color2, color3, false);
        return SpannableUtils.formatBlanks(builder, "__________");
    }

    @Override
    public void bind(ChatBlock blockData, ChatMessage chatMessage, boolean isGrouped) {
        super.bind(blockData, chatMessage, isGrouped);
        this.item = chatMessage;
        boolean iconHidden = false;
        boolean wrapWidth = false;
        // Leaves 28 dp for the icon beside the title; on a screen where 28 dp is 56 px, a 600 px
        // maximum width gives the title 544 px.
        title.setMaxWidth(getMaxWidth() - UiUtils.dpToPx(28.0F));
        // The text is decoded before styling, so the formatting rules see decoded characters.
        title.setText(styleText(itemView.getContext(), ChatUtils.decodeText(chatMessage.getText())));
        final BotMessage botMsg = chatMessage.getMsgMeta();
        // The icon is shown only when the whole meta, display card and image chain is non-null; any null
        // along it hides the icon.
        if (botMsg != null && botMsg.getDisplayCard() != null && botMsg.getDisplayCard().getImage() != null) {
            icon.setVisibility(View.VISIBLE);
            iconHidden = false;
            ImageLoader.getInstance().displayImage(botMsg.getDisplayCard().getImage(), icon);
        } else {
            icon.setVisibility(View.GONE);
            iconHidden = true;
        }
        // Re-registered on every bind so that the click reports the message currently bound, even
        // while the icon is hidden.
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionListener.onInfoIconClick(chatMessage);
            }
        });
        // Grouped rows with an input card show the action row with the submitted value, or the
        // default placeholder when nothing has been submitted yet.
        if (isGrouped && botMsg != null && botMsg.getInputCard() != null) {
            String submittedValue = botMsg.getInputCard().getValue();
            if (submittedValue == null) {
                value.setText(R.string.form_action_default_value);
            } else {
                value.setText(submittedValue);
            }
            action.setVisibility(View.VISIBLE);
            // The holder itself handles the click, and onClick tells this row apart by its view
            // id.
            action.setOnClickListener(this);
        } else {
            action.setVisibility(View.GONE);
            // The container wraps its content only when both the action row and the icon are
            // hidden.
            wrapWidth = iconHidden;
        }

        // Only shrink the container when neither the action row nor the icon is shown
        if (wrapWidth) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            container.setLayoutParams(layoutParams);
        } else {
            // Otherwise the container takes the full maximum width, so the icon and action row
            // share a fixed-width row.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getMaxWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
            container.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the action row opens the form; other views routed here are ignored.
        if (view.getId() == action.getId()) {
            Handler handler = new Handler();
            // The handler uses the looper of the current thread, which is the main thread for
            // click callbacks, so the fragment transaction runs there 200 ms later.
            handler.postDelayed(new Runnable() {
                public void run() {
                    // item is read when the task runs, not when the click happens, so a rebind
                    // within those 200 ms opens the newer message's form.
                    String data = item.getMsgMeta().toString();
                    // The cast requires the row to sit in an AppCompatActivity, since the support
                    // fragment manager comes from it.
                    AppCompatActivity activity = (AppCompatActivity) action.getContext();
                    FragmentManager fm = activity.getSupportFragmentManager();
                    FormFragment formFragment = new FormFragment();
                    formFragment.setFormSubmitListener(new FormSubmitListener() {
                        @Override
                        public void onFormSubmit(String formName, Hashtable formData) {
                            // Without a callback the submitted form is dropped.
                            if (listener != null) {
                                listener.onFormReceived(formName, formData);
                            }
                        }
                    });
                    Bundle bundle = new Bundle();
                    bundle.putString("data", data);
                    formFragment.setArguments(bundle);
                    // Adding to android.R.id.content shows the form above the whole screen, and
                    // the back stack entry lets Back remove it.
                    fm.beginTransaction().add(android.R.id.content, formFragment).addToBackStack(null).commit();
                }
            }, 200);
        }
    }
}
