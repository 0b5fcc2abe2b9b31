/*
 * Draws a chat bubble whose text is formatted for links, mentions and blanks, with an optional
 * display-card image and an optional action button. bind sets up the base holder first, then
 * stores the message, fills the text, and loads or hides the image. It then decides whether the
 * action shows and sizes the bubble container from both results. Clicking the action reads the
 * stored message, so bind must run before any click. The click opens a FormFragment, and its
 * submitted data goes to the ChatScreenCallback given to the constructor.
 */
package com.zoho.livechat.android.ui.viewholders;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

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

/**
 * Chat bubble row for a message that may carry a display-card image and an action button. It keeps
 * its own references to the views it styles, alongside those of BaseMessageHolder.
 */
public class MessageViewHolder extends BaseMessageHolder implements View.OnClickListener {

    private TextView messageText2;
    /**
     * Set by bind and read by onClick to build the form data.
     */
    private ChatMessage message;
    private LinearLayout container2;
    private ImageView avatar;
    /**
     * The same callback given to the base class; here it is used only to forward submitted form
     * results.
     */
    private ChatScreenCallback listener3;
    private ChatEventListener itemListener;

    private LinearLayout actionLayout2;
    private ImageView actionIcon;
    private TextView actionText2;

    public MessageViewHolder(final View itemView, boolean isAttachmentEnabled, ChatScreenCallback listener, int chatType, ChatEventListener itemListener) {
        super(itemView, isAttachmentEnabled);
        super.setListener(listener);
        listener3 = listener;
        this.itemListener=itemListener;
        container2 = itemView.findViewById(R.id.message_container);
        avatar = itemView.findViewById(R.id.message_image);
        messageText2 = itemView.findViewById(R.id.message_text);
        messageText2.setTypeface(UiUtils.getTypeface());
        actionLayout2 = itemView.findViewById(R.id.action_layout);
        // SRC_ATOP keeps the shape of the background drawable and replaces its colour with the
        // link-arrow colour.
        actionLayout2.getBackground().setColorFilter(ColorUtils.getColor(actionLayout2.getContext(),R.color.message_bubble_our_link_display_arrow), PorterDuff.Mode.SRC_ATOP);
        actionText2 = itemView.findViewById(R.id.action_text);
        actionText2.setTypeface(UiUtils.getTypeface());
        actionIcon = itemView.findViewById(R.id.action_icon);
        actionIcon.setColorFilter(ColorUtils.getThemeColor(itemView.getContext()));
    }

    @NonNull
    private SpannableStringBuilder formatText(@NonNull Context context,@NonNull String message) {
        int linkColor=ColorUtils.getColor(context, R.color.message_bubble_our_text_links);
        int mentionColor=ColorUtils.getColor(context, R.color.message_bubble_our_text_mention);

        int underlineColor=ColorUtils.getColor(context, R.color.message_bubble_our_text_links_underline);
        SpannableStringBuilder builder = new SpannableStringBuilder(message);
        builder = SpannableUtils.applyFormatting(context, builder, linkColor, mentionColor, underlineColor,false);
        builder = SpannableUtils.formatBlanks(builder, "__________");
        return builder;
    }

    @Override
    public void bind(ChatBlock chatBlock,ChatMessage message,boolean showAction) {
        super.bind(chatBlock,message,showAction);
        this.message=message;
        messageText2.setText(formatText(itemView.getContext(), ChatUtils.decodeText(message.getText())));

        // The text is kept 28 dp narrower than the bubble's maximum width. For example, with a
        // maximum of 800 px and 28 dp converting to 56 px, the limit is 744 px.
        messageText2.setMaxWidth(getMaxWidth()-UiUtils.dpToPx(28));


        // noAttachment becomes false once an image is shown; wrapContent takes its value only when
        // no action is requested.
        boolean noAttachment=true;
        boolean wrapContent=false;

        BotMessage msgMeta=message.getMsgMeta();
        // Metadata, display card and image must all be non-null. The image is cached in memory and
        // on disk and decoded as RGB_565, which uses two bytes per pixel instead of four for
        // ARGB_8888.
        if(msgMeta!=null && msgMeta.getDisplayCard()!=null && msgMeta.getDisplayCard().getImage()!=null){
            avatar.setVisibility(View.VISIBLE);
            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .build();
            ImageLoader.getInstance().displayImage(msgMeta.getDisplayCard().getImage(), avatar, defaultOptions);
            noAttachment=false;
        }else{
            avatar.setVisibility(View.GONE);
        }
        // The listener is attached even when the image is hidden, and it reports the message bound
        // in this call.
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemListener.onInfoIconClick(message);
            }
        });
        if(showAction){
            actionLayout2.setVisibility(View.VISIBLE);
            // A null label falls back to the default action text.
            String action=msgMeta.getInputCard().getLabel();
            if(action==null){
                actionText2.setText(R.string.action_default_text);
            }else{
                actionText2.setText(action);
            }
            // A missing chat block, or status 3 or 4, hides the action again right after it was
            // made visible; otherwise this holder handles the click.
            if(chatBlock==null || chatBlock.getStatus()==4 || chatBlock.getStatus()==3){
                actionLayout2.setVisibility(View.GONE);
            }else{
                actionLayout2.setOnClickListener(this);
            }
        }else{
            actionLayout2.setVisibility(View.GONE);
            wrapContent=noAttachment;
        }
        // The bubble wraps its content only when it shows neither an image nor an action
        if(wrapContent){
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            container2.setLayoutParams(layoutParams);
        }else{
            // With an image or an action, the container takes the full maximum width instead of
            // wrapping its content.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    getMaxWidth(),
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            container2.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onClick(View view) {
        // Only clicks on the action layout are handled; any other view id is ignored.
        if(view.getId()==actionLayout2.getId()){
            // The message metadata is sent to the form as its string form, under the "data" key.
            String data=message.getMsgMeta().toString();
            // This requires the view's context to be an AppCompatActivity; any other context makes
            // the cast throw ClassCastException.
            AppCompatActivity activity = (AppCompatActivity) actionLayout2.getContext();

            FragmentManager fm = activity.getSupportFragmentManager();
            FormFragment formFragment=new FormFragment();
            Bundle bundle=new Bundle();
            bundle.putString("data",data);
            formFragment.setArguments(bundle);
            // The form is laid over the activity's content view and put on the back stack, so
            // pressing back removes it.
            fm.beginTransaction()
                    .add(android.R.id.content, formFragment)
                    .addToBackStack(FormFragment.class.getName())
                    .commit();
            formFragment.setFormSubmitListener(new FormSubmitListener() {
                @Override
                public void onFormSubmit(String data,Hashtable params) {
                    // Submitted results are passed on only when the callback, data and params are
                    // all non-null; otherwise they are dropped.
                    if(listener3!=null && data!=null && params!=null){
                        listener3.onFormReceived(data,params);
                    }
                }
            });
        }
    }
}
