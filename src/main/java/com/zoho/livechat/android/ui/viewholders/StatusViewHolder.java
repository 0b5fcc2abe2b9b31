/*
 * Shows the rating state of a chat in one of three forms. If a rating exists, it shows the rating
 * text with a matching face drawable. If only a rating message exists, it shows a feedback text.
 * Otherwise it shows a prompt with a tappable icon that calls ChatUtils.openFeedback for the chat
 * block.
 */
package com.zoho.livechat.android.ui.viewholders;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.model.ChatBlock;
import com.zoho.livechat.android.model.ChatMessage;
import com.zoho.livechat.android.model.MessageMeta;
import com.zoho.livechat.android.session.UiUtils;
import com.zoho.livechat.android.utils.ChatUtils;
import com.zoho.livechat.android.utils.ColorUtils;

public class StatusViewHolder extends BaseMessageHolder {

	private LinearLayout rootLayout;
	private LinearLayout iconContainer;
	private TextView titleView;
	private TextView subtitleView;

	public StatusViewHolder(final View view, boolean incoming) {
		super(view, incoming);
		this.rootLayout = view.findViewById(R.id.status_root_layout);
		this.rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		this.iconContainer = view.findViewById(R.id.status_icon_container);
		this.iconContainer.getBackground().setColorFilter(ColorUtils.getColor(iconContainer.getContext(), R.color.color_background), PorterDuff.Mode.SRC_ATOP);
		this.titleView = view.findViewById(R.id.status_title);
		this.titleView.setTypeface(UiUtils.getTypeface());
		this.titleView.setMaxWidth(getMaxWidth() - UiUtils.dpToPx(28.0f));
		this.subtitleView = view.findViewById(R.id.rate_this_chat_now_text);
		this.subtitleView.setTypeface(UiUtils.getTypeface());
	}
	
	@Override
	public void bind(final ChatBlock block, ChatMessage message, boolean isPreview) {
		super.bind(block, message, isPreview);
		// Without meta, the defaults mean unrated with no message; a rating of 0 also counts as
		// unrated.
		int msgRating = 0;
		boolean isRated = false;
		String ratingMsg = null;
		MessageMeta msgMeta = message.getMeta();
		if (msgMeta != null) {
			msgRating = message.getMeta().getRating();
			ratingMsg = message.getMeta().getRatingMessage();
			isRated = msgRating != 0;
		}
		iconContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChatUtils.openFeedback(iconContainer.getContext(), block);
			}
		});
		Drawable d = null;
		// Ratings 1, 2 and 3 map to the happy, normal and sad faces; any other value leaves d
		// null, and for a nonzero rating outside 1 to 3 that null is what setPreviewDrawable
		// receives.
		switch (msgRating) {
			case 1 :
				d = iconContainer.getContext().getResources().getDrawable(R.drawable.livechat_ic_csat_happy);
				break;
			case 2 :
				d = iconContainer.getContext().getResources().getDrawable(R.drawable.livechat_ic_csat_normal);
				break;
			case 3 :
				d = iconContainer.getContext().getResources().getDrawable(R.drawable.livechat_ic_csat_sad);
				break;
		}
		// A rating takes precedence over a rating message. The icon container is visible only in
		// the last case, where there is neither, so the click listener set above only matters
		// then.
		if (isRated) {
			this.titleView.setText(ChatUtils.getRatingText(iconContainer.getContext(), msgRating));
			setPreviewDrawable(d);
			iconContainer.setVisibility(View.GONE);
		} else if (ratingMsg != null && ratingMsg.length() > 0) {
			titleView.setText(ChatUtils.getFeedbackText(block, titleView.getContext()));
			iconContainer.setVisibility(View.GONE);
		} else {
			titleView.setText(ChatUtils.getRatePromptText(block, titleView.getContext()));
			iconContainer.setVisibility(View.VISIBLE);
		}
	}
}
