/*
 * bind refills a recycled row: it formats the message text, shows the display card's image when
 * there is one, and rebuilds the face row only when the message is the last one and has an input
 * card, so earlier ratings show text alone. Each face keeps its 1-based position as its tag and
 * its label as its content description. The one onClick shared by every face reads both back and
 * passes them to the chat screen callback as a happiness-rating form. The row takes the holder's
 * maximum width when faces or the icon show, otherwise it wraps the text.
 */
package com.zoho.livechat.android.ui.viewholders;

import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zoho.livechat.android.R;
import com.zoho.livechat.android.model.BotMessage;
import com.zoho.livechat.android.model.ChatBlock;
import com.zoho.livechat.android.model.ChatMessage;
import com.zoho.livechat.android.session.UiUtils;
import com.zoho.livechat.android.ui.listeners.ChatEventListener;
import com.zoho.livechat.android.ui.listeners.ChatScreenCallback;
import com.zoho.livechat.android.utils.ChatUtils;
import com.zoho.livechat.android.utils.ColorUtils;
import com.zoho.livechat.android.utils.SpannableUtils;

import java.util.Hashtable;

/**
 * Happiness-rating bot message: a row of faces from unhappy to happy, as many as the input card's
 * level (3 or 5). A tap sends the face's label as the text and its 1-based position as the value.
 */
public class SelectionViewHolder extends BaseMessageHolder implements View.OnClickListener {

    /** Five steps from unhappy to happy; three faces take the first, middle and last. */
    private static final int[] FACE_COLORS = {R.color.happiness_1, R.color.happiness_2, R.color.happiness_3, R.color.happiness_4, R.color.happiness_5};
    /**
     * Indexed by the same step as FACE_COLORS, so a face's colour and label always match.
     */
    private static final int[] FACE_LABELS = {R.string.happiness_1, R.string.happiness_2, R.string.happiness_3, R.string.happiness_4, R.string.happiness_5};

    private LinearLayout rootLayout;
    private ImageView iconView;
    private TextView titleView;
    private LinearLayout faceContainer;
    /**
     * The same object handed to the base holder; when it is null, taps on faces do nothing.
     */
    private ChatScreenCallback callback;
    private ChatEventListener actionListener;

    public SelectionViewHolder(View view, boolean incoming, ChatScreenCallback listener, ChatEventListener actionListener) {
        super(view, incoming);
        super.setListener(listener);
        this.callback = listener;
        this.actionListener = actionListener;
        rootLayout = view.findViewById(R.id.happiness_layout);
        iconView = view.findViewById(R.id.happiness_image);
        titleView = view.findViewById(R.id.happiness_title);
        titleView.setTypeface(UiUtils.getTypeface());
        faceContainer = view.findViewById(R.id.happiness_faces);
    }

    @Override
    public void bind(ChatBlock block, final ChatMessage message, boolean last) {
        super.bind(block, message, last);
        int textColor = ColorUtils.getColor(itemView.getContext(), R.color.messageTextColor);
        int noticeColor = ColorUtils.getColor(itemView.getContext(), R.color.messageNoticeTextColor);
        int linkColor = ColorUtils.getColor(itemView.getContext(), R.color.messageLinkColor);
        titleView.setText(SpannableUtils.formatBlanks(SpannableUtils.applyFormatting(itemView.getContext(), new SpannableStringBuilder(ChatUtils.decodeText(message.getText())), textColor, noticeColor, linkColor, false), "__________"));
        // The title is capped 28dp below the holder's maximum width.
        titleView.setMaxWidth(getMaxWidth() - UiUtils.dpToPx(28));
        BotMessage msgMeta = message.getMsgMeta();
        // The icon shows only when the meta, its display card and the card's image are all
        // non-null.
        boolean hasIcon = msgMeta != null && msgMeta.getDisplayCard() != null && msgMeta.getDisplayCard().getImage() != null;
        iconView.setVisibility(hasIcon ? View.VISIBLE : View.GONE);
        if (hasIcon) {
            ImageLoader.getInstance().displayImage(msgMeta.getDisplayCard().getImage(), iconView);
        }
        // The listener is set even when the icon is hidden, and a hidden view gets no taps.
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onInfoIconClick(message);
            }
        });
        // Faces are removed on every bind because the holder is recycled; otherwise faces from an
        // earlier message would remain.
        faceContainer.removeAllViews();
        // Faces appear only when last is true and the meta carries an input card.
        boolean showFaces = last && msgMeta != null && msgMeta.getInputCard() != null;
        faceContainer.setVisibility(showFaces ? View.VISIBLE : View.GONE);
        if (showFaces) {
            // Any level other than 5, including a missing or zero one, gives three faces.
            int level = msgMeta.getInputCard().getLevel() == 5 ? 5 : 3;
            for (int i = 0; i < level; i++) {
                // step spreads the faces over the five colours: with level 3, i = 0, 1, 2 gives
                // 0*4/2 = 0, 4/2 = 2 and 8/2 = 4; with level 5 it is just i.
                int step = i * 4 / (level - 1);
                ImageView face = new ImageView(itemView.getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UiUtils.dpToPx(32), UiUtils.dpToPx(32));
                params.setMargins(UiUtils.dpToPx(6), UiUtils.dpToPx(6), UiUtils.dpToPx(6), UiUtils.dpToPx(6));
                face.setLayoutParams(params);
                face.setImageDrawable(ChatUtils.getTintedDrawable(face.getContext(), R.drawable.livechat_ic_happiness_face, ColorUtils.getColor(face.getContext(), FACE_COLORS[step])));
                face.setContentDescription(face.getContext().getString(FACE_LABELS[step]));
                // The tag runs from 1 to 3 or from 1 to 5 and is sent as the rating's value.
                face.setTag(i + 1);
                face.setOnClickListener(this);
                faceContainer.addView(face);
            }
        }
        // Wrap-content width applies only when there are neither faces nor an icon.
        rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(showFaces || hasIcon ? getMaxWidth() : RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onClick(View v) {
        if (callback != null) {
            Hashtable<String, String> data = new Hashtable<>();
            data.put("type", "happiness-rating");
            // The Integer tag becomes the value string, for example "2" for the middle of three
            // faces, and the face's label becomes the text.
            data.put("value", String.valueOf(v.getTag()));
            callback.onFormReceived(String.valueOf(v.getContentDescription()), data);
        }
    }
}
