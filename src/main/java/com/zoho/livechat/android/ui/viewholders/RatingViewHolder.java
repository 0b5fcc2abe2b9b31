/*
 * Renders a chat message that asks for a star rating: a formatted title, an optional image from
 * the message's display card and, when the bind flag is true, a row of three to ten tappable
 * stars. bind decides what is visible and sizes the stars through showStars and resizeStars.
 * onClick recolours the stars up to the tapped one and, about 100 ms later, reports the rating to
 * the ChatScreenCallback as a form answer. The star arrays are shared between bind and onClick,
 * and onClick relies on the cell tags that showStars sets.
 */
package com.zoho.livechat.android.ui.viewholders;

import android.content.Context;
import android.os.Handler;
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
import com.zoho.livechat.android.ui.listeners.ChatEventListener;
import com.zoho.livechat.android.ui.listeners.ChatScreenCallback;
import com.zoho.livechat.android.session.UiUtils;
import com.zoho.livechat.android.utils.ChatUtils;
import com.zoho.livechat.android.utils.ColorUtils;
import com.zoho.livechat.android.utils.SpannableUtils;

import java.util.Hashtable;

public class RatingViewHolder extends BaseMessageHolder implements View.OnClickListener {

	private LinearLayout rootLayout;
	private ImageView iconView;
	private TextView titleView;
	private LinearLayout starContainer;
	/**
	 * Index i holds the cell for star i + 1; all ten are looked up once in the constructor and
	 * reused across binds, with unused ones hidden by showStars.
	 */
	private RelativeLayout[] starCells = new RelativeLayout[10];
	/**
	 * Parallel to starCells: starIcons[i] is the icon drawn inside starCells[i], and both bind and
	 * onClick recolour it.
	 */
	private ImageView[] starIcons = new ImageView[10];
	private ChatScreenCallback callback;
	private ChatEventListener ratingListener;
	
	public RatingViewHolder(View view, boolean incoming, ChatScreenCallback listener, ChatEventListener ratingListener) {
		super(view, incoming);
		super.setListener(listener);
		this.callback = listener;
		this.ratingListener = ratingListener;
		this.rootLayout = view.findViewById(R.id.star_rating_layout);
		// Starts at the maximum bubble width; bind may later switch the bubble to wrap its
		// content.
		this.rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(getMaxWidth(), RelativeLayout.LayoutParams.WRAP_CONTENT));
		this.iconView = view.findViewById(R.id.cancel_button);
		this.titleView = view.findViewById(R.id.title);
		this.titleView.setTypeface(UiUtils.getTypeface());
		this.starContainer = view.findViewById(R.id.star_container);
		starCells[0] = view.findViewById(R.id.star_1_cell);
		starCells[1] = view.findViewById(R.id.star_2_cell);
		starCells[2] = view.findViewById(R.id.star_3_cell);
		starCells[3] = view.findViewById(R.id.star_4_cell);
		starCells[4] = view.findViewById(R.id.star_5_cell);
		starCells[5] = view.findViewById(R.id.star_6_cell);
		starCells[6] = view.findViewById(R.id.star_7_cell);
		starCells[7] = view.findViewById(R.id.star_8_cell);
		starCells[8] = view.findViewById(R.id.star_9_cell);
		starCells[9] = view.findViewById(R.id.star_10_cell);
		starIcons[0] = view.findViewById(R.id.star_1_icon);
		starIcons[1] = view.findViewById(R.id.star_2_icon);
		starIcons[2] = view.findViewById(R.id.star_3_icon);
		starIcons[3] = view.findViewById(R.id.star_4_icon);
		starIcons[4] = view.findViewById(R.id.star_5_icon);
		starIcons[5] = view.findViewById(R.id.star_6_icon);
		starIcons[6] = view.findViewById(R.id.star_7_icon);
		starIcons[7] = view.findViewById(R.id.star_8_icon);
		starIcons[8] = view.findViewById(R.id.star_9_icon);
		starIcons[9] = view.findViewById(R.id.star_10_icon);
	}

	/**
	 * Colours the title with three theme colours through SpannableUtils.applyFormatting, then
	 * passes the result and a hint string of ten underscores to SpannableUtils.formatBlanks;
	 * SliderViewHolder repeats the same steps.
	 */
	private SpannableStringBuilder buildTitleText(Context context, String title) {
		int mandatoryColor = ColorUtils.getColor(context, R.color.zuia_cd_el_title_text_color);
		int optionalColor = ColorUtils.getColor(context, R.color.zuia_cd_el_title_optional_text_color);
		int hintColor = ColorUtils.getColor(context, R.color.zuia_cd_el_title_hint_text_color);
		SpannableStringBuilder titleText = new SpannableStringBuilder(title);
		titleText = SpannableUtils.applyFormatting(context, titleText, mandatoryColor, optionalColor, hintColor, false);
		String hint = "__________";
		titleText = SpannableUtils.formatBlanks(titleText, hint);
		return titleText;
	}

	/**
	 * Picks one icon size and an equal margin on all sides from the star count, so more stars get
	 * smaller icons: 3 to 5 stars use 27 dp with 9 dp margins, 6 uses 25 and 8, 7 uses 23 and 6, 8
	 * uses 22 and 6, and 9 or more use 18 and 4. Counts below 3 leave the current layout params
	 * untouched, and only the first count icons are changed.
	 */
	private void resizeStars(int count) {
		if (count >= 3 && count <= 5) {
			for (int i = 0; i < count; i++) {
				ImageView starIcon = starIcons[i];
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(UiUtils.dpToPx(27.0f), UiUtils.dpToPx(27.0f));
				int p = UiUtils.dpToPx(9.0f);
				params.setMargins(p, p, p, p);
				starIcon.setLayoutParams(params);
			}
		} else if (count == 6) {
			for (int i = 0; i < count; i++) {
				ImageView starIcon = starIcons[i];
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(UiUtils.dpToPx(25.0f), UiUtils.dpToPx(25.0f));
				int p = UiUtils.dpToPx(8.0f);
				params.setMargins(p, p, p, p);
				starIcon.setLayoutParams(params);
			}
		} else if (count == 7) {
			for (int i = 0; i < count; i++) {
				ImageView starIcon = starIcons[i];
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(UiUtils.dpToPx(23.0f), UiUtils.dpToPx(23.0f));
				int p = UiUtils.dpToPx(6.0f);
				params.setMargins(p, p, p, p);
				starIcon.setLayoutParams(params);
			}
		} else if (count == 8) {
			for (int i = 0; i < count; i++) {
				ImageView starIcon = starIcons[i];
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(UiUtils.dpToPx(22.0f), UiUtils.dpToPx(22.0f));
				int p = UiUtils.dpToPx(6.0f);
				params.setMargins(p, p, p, p);
				starIcon.setLayoutParams(params);
			}
		} else if (count >= 9) {
			for (int i = 0; i < count; i++) {
				ImageView starIcon = starIcons[i];
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(UiUtils.dpToPx(18.0f), UiUtils.dpToPx(18.0f));
				int p = UiUtils.dpToPx(4.0f);
				params.setMargins(p, p, p, p);
				starIcon.setLayoutParams(params);
			}
		}
	}
	
	/**
	 * Every cell is first tagged with its 1-based position and hidden, so a cell left visible by
	 * an earlier bind is reset; onClick later reads that tag as the rating.
	 */
	private void showStars(int count) {
		for (int i = 0; i < 10; i++) {
			starCells[i].setTag(i + 1);
			starCells[i].setVisibility(View.GONE);
		}
		// Falls through so that the first count cells become visible.
		switch(count) {
			case 10: starCells[9].setVisibility(View.VISIBLE);
			case 9: starCells[8].setVisibility(View.VISIBLE);
			case 8: starCells[7].setVisibility(View.VISIBLE);
			case 7: starCells[6].setVisibility(View.VISIBLE);
			case 6: starCells[5].setVisibility(View.VISIBLE);
			case 5: starCells[4].setVisibility(View.VISIBLE);
			case 4: starCells[3].setVisibility(View.VISIBLE);
			// Three is the smallest row; a count outside 3 to 10 matches no case, so every cell
			// stays hidden.
			case 3:
				starCells[2].setVisibility(View.VISIBLE);
				starCells[1].setVisibility(View.VISIBLE);
				starCells[0].setVisibility(View.VISIBLE);
				break;
		}
	}

	@Override
	public void bind(final ChatBlock block, final ChatMessage message, boolean hide) {
		super.bind(block, message, hide);
		// The message text is decoded by ChatUtils.decodeText before formatting, and the title is
		// capped 28 dp short of the bubble width.
		titleView.setText(buildTitleText(itemView.getContext(), ChatUtils.decodeText(message.getText())));
		titleView.setMaxWidth(getMaxWidth() - UiUtils.dpToPx(28.0f));
		boolean hasIcon = false;
		BotMessage msgMeta = message.getMsgMeta();
		if (msgMeta != null && msgMeta.getDisplayCard() != null && msgMeta.getDisplayCard().getImage() != null) {
			iconView.setVisibility(View.VISIBLE);
			hasIcon = true;
			ImageLoader.getInstance().displayImage(msgMeta.getDisplayCard().getImage(), iconView);
		} else {
			iconView.setVisibility(View.GONE);
		}
		// The listener is attached on every bind, so it always refers to the message of the latest
		// bind, even while the icon is hidden.
		iconView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ratingListener.onInfoIconClick(message);
			}
		});
		// A true flag shows the star row, and the input card's level sets how many stars appear;
		// for example, level 5 shows cells 1 to 5 with 27 dp icons.
		if (hide) {
			starContainer.setVisibility(View.VISIBLE);
			int starCount = msgMeta.getInputCard().getLevel();
			showStars(starCount);
			// Each visible star is reset to the unselected colour, clearing any selection an
			// earlier onClick drew on this recycled holder.
			for (int i = 0; i < starCount; i++) {
				starIcons[i].setImageDrawable(ChatUtils.getTintedDrawable(itemView.getContext(), R.drawable.livechat_ic_rating_star_filled, ColorUtils.getColor(itemView.getContext(), R.color.zuia_cd_sr_star_bg)));
			}
			resizeStars(starCount);
			// Only visible cells get this holder as their click listener; hidden cells keep any
			// earlier listener but cannot be tapped while gone.
			for (RelativeLayout cell : starCells) {
				if (cell.getVisibility() == View.VISIBLE) {
					cell.setOnClickListener(this);
				}
			}
		} else {
			starContainer.setVisibility(View.GONE);
		}
		// The bubble only wraps its content when neither the image nor the stars are shown.
		if (!hide && !hasIcon) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rootLayout.setLayoutParams(params);
		} else {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getMaxWidth(), RelativeLayout.LayoutParams.WRAP_CONTENT);
			rootLayout.setLayoutParams(params);
		}
	}

	@Override
	public void onClick(View v) {
		// Views without a tag are ignored; star cells carry one once showStars has run.
		if (v.getTag() == null) {
			return;
		}
		// The tag is the 1-based star position. For example, tapping the fourth cell yields 4:
		// icons 0 to 3 take the selected colour and icons 4 to 9 go back to the base colour.
		final int rating = ChatUtils.getInteger(v.getTag());
		for (int i = 0; i < rating; i++) {
			starIcons[i].setImageDrawable(ChatUtils.getTintedDrawable(itemView.getContext(), R.drawable.livechat_ic_rating_star_filled, ColorUtils.getColor(itemView.getContext(), R.color.zuia_cd_sr_selected_star_bg)));
		}
		// With rating 10 every star is already selected, so the reset loop is skipped.
		if (rating != 10) {
			for (int i = rating; i < 10; i++) {
				starIcons[i].setImageDrawable(ChatUtils.getTintedDrawable(itemView.getContext(), R.drawable.livechat_ic_rating_star_filled, ColorUtils.getColor(itemView.getContext(), R.color.zuia_cd_sr_star_bg)));
			}
		}
		if (callback != null) {
			// The Handler is bound to the thread handling the click. The callback runs about 100
			// ms later, after the recolouring has been set, and sends the rating both as display
			// text and as a table with type star-rating and the value as a string.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Hashtable data = new Hashtable<>();
					data.put("type", "star-rating");
					data.put("value", String.valueOf(rating));
					callback.onFormReceived(String.valueOf(rating), data);
				}
			}, 100);
		}
	}
}
