/*
 * Renders a chat message that asks the user to pick a value on a slider: a formatted title, an
 * optional display-card image and, when the bind flag is true, a RangeSeekBar labelled with the
 * input card's options. The sliderMode given to the constructor chooses between a single-value
 * slider (20) and a range slider (any other value). That choice drives the seek bar mode, the text
 * shown above the bar and the payload sent on submit. bind wires the seek bar so each change
 * refreshes the selected text, and a tap on the submit area reports the current values to the
 * ChatScreenCallback.
 */
package com.zoho.livechat.android.ui.viewholders;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zoho.livechat.android.R;
import com.zoho.livechat.android.model.BotMessage;
import com.zoho.livechat.android.model.ChatBlock;
import com.zoho.livechat.android.model.ChatMessage;
import com.zoho.livechat.android.ui.customviews.slider.RangeSeekBar;
import com.zoho.livechat.android.ui.listeners.ChatEventListener;
import com.zoho.livechat.android.ui.listeners.ChatScreenCallback;
import com.zoho.livechat.android.json.JsonConverter;
import com.zoho.livechat.android.session.UiUtils;
import com.zoho.livechat.android.utils.ChatUtils;
import com.zoho.livechat.android.utils.ColorUtils;
import com.zoho.livechat.android.utils.SpannableUtils;

import java.util.ArrayList;
import java.util.Hashtable;

public class SliderViewHolder extends BaseMessageHolder {

	/**
	 * Fixed for the life of the holder: 20 means a single value, anything else means a range.
	 */
	private int sliderMode;
	private LinearLayout rootLayout;
	private ImageView iconView;
	private TextView titleView;
	private LinearLayout sliderContainer;
	private RelativeLayout seekBarBackground;
	private RangeSeekBar seekBar;
	private TextView selectedText;
	private TextView minLabel;
	private TextView maxLabel;
	private LinearLayout submitArea;
	private TextView hintView;
	private ChatScreenCallback callback;
	private ChatEventListener actionListener;
	
	public SliderViewHolder(View view, boolean incoming, ChatScreenCallback listener, int sliderMode, ChatEventListener actionListener) {
		super(view, incoming);
		super.setListener(listener);
		this.callback = listener;
		this.sliderMode = sliderMode;
		this.actionListener = actionListener;
		this.rootLayout = view.findViewById(R.id.bot_msg_layout);
		this.rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(getMaxWidth(), RelativeLayout.LayoutParams.WRAP_CONTENT));
		// Clears any click listener on the bubble itself; submitting happens only through
		// submitArea.
		this.rootLayout.setOnClickListener(null);
		this.iconView = view.findViewById(R.id.cancel_button);
		this.titleView = view.findViewById(R.id.title);
		this.titleView.setTypeface(UiUtils.getTypeface());
		this.sliderContainer = view.findViewById(R.id.slider_container);
		this.submitArea = view.findViewById(R.id.slider_submit_area);
		this.hintView = view.findViewById(R.id.slider_submit_hint);
		// The submit area's existing background is tinted with the layer colour rather than
		// replaced.
		this.submitArea.getBackground().setColorFilter(ColorUtils.getColor(submitArea.getContext(), R.color.color_layer_2), PorterDuff.Mode.SRC_ATOP);
		this.hintView.setTypeface(UiUtils.getTypeface());
		this.hintView.setText(R.string.chat_slider_submit_hint);
		this.hintView.setTextColor(ColorUtils.getDefaultTextColor(hintView.getContext()));
		this.seekBar = view.findViewById(R.id.slider_seekbar);
		this.seekBarBackground = view.findViewById(R.id.slider_track_bg);
		ViewCompat.setBackground(seekBarBackground, createSliderBackground());
		this.selectedText = view.findViewById(R.id.slider_selected_text);
		this.selectedText.setTypeface(UiUtils.getTypeface());
		this.minLabel = view.findViewById(R.id.slider_min_label);
		this.minLabel.setTypeface(UiUtils.getTypeface());
		this.maxLabel = view.findViewById(R.id.slider_max_label);
		this.maxLabel.setTypeface(UiUtils.getTypeface());
	}

	/**
	 * Single mode shows only the first value; range mode joins all values with a spaced dash, so
	 * ["2", "5"] becomes "2 - 5".
	 */
	private void updateSelectedText(ArrayList<String> values) {
		if (sliderMode == 20) {
			selectedText.setText(values.get(0));
		} else {
			String rangeText = android.text.TextUtils.join(" - ", values);
			selectedText.setText(rangeText);
		}
	}

	/**
	 * Same formatting steps as in RatingViewHolder: three theme colours, then a ten-underscore
	 * hint passed to formatBlanks.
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
	 * Builds the track background in code as a rectangle with 4 dp rounded corners, filled with
	 * the slider background colour.
	 */
	private GradientDrawable createSliderBackground() {
		GradientDrawable background = new GradientDrawable();
		background.setCornerRadius(UiUtils.dpToPx(4.0f));
		background.setColor(ColorUtils.getColor(itemView.getContext(), R.color.zuia_cd_sl_slider_bg_color));
		return background;
	}

	@Override
	public void bind(final ChatBlock block, final ChatMessage message, boolean hide) {
		super.bind(block, message, hide);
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
		iconView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionListener.onInfoIconClick(message);
			}
		});
		if (hide) {
			sliderContainer.setVisibility(View.VISIBLE);
			// All seek bar colours derive from the accent colour: the track and base dot colours
			// are alpha-adjusted copies of it, and the light dot colour is an alpha-adjusted
			// white.
			int highlightColor = ColorUtils.getColor(itemView.getContext(), R.color.zuia_cd_ta_accent_color);
			int trackColor = ColorUtils.applyAlpha(highlightColor, 14);
			int baseDotColor = ColorUtils.applyAlpha(highlightColor, 54);
			int lightDotColor = ColorUtils.applyAlpha(0xffffffff, 54);
			// The options become the tick labels, and the first and last also fill the min and max
			// labels below, so the list needs at least one entry.
			ArrayList<String> sliderLabels = msgMeta.getInputCard().getOptions();
			// The holder's sliderMode maps to seek bar mode 1 for a single value and 2 for a
			// range; only range mode also sets a range interval of 1.
			if (sliderMode == 20) {
				seekBar.setSeekBarMode(1);
				seekBar.setTickMarkTextArray(sliderLabels.toArray(new String[sliderLabels.size()]));
			} else {
				seekBar.setSeekBarMode(2);
				seekBar.setTickMarkTextArray(sliderLabels.toArray(new String[sliderLabels.size()]));
				seekBar.setRangeInterval(1f);
			}
			seekBar.setIndicatorShowMode(1);
			seekBar.setIndicatorBackgroundColor(highlightColor);
			seekBar.setProgressColors(trackColor, highlightColor);
			seekBar.setDotColor(baseDotColor);
			seekBar.setDotColorLight(lightDotColor);
			seekBar.setProgressHeight(UiUtils.dpToPx(4f));
			seekBar.setThumbDrawable(ChatUtils.getTintedDrawable(seekBar.getContext(), R.drawable.livechat_ic_ta_slider_dot, highlightColor));
			// The listener is replaced on every bind and reads the seek bar at tap time, so it
			// sends whatever is selected when the user taps, not what was selected at bind time.
			submitArea.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ArrayList<String> values = seekBar.getValues();
					String selectedValue = "";
					// Nothing is sent when no value is selected or no callback was given.
					if (values.size() > 0 && callback != null) {
						Hashtable data = new Hashtable<>();
						// Single mode sends the value as is. Range mode shows the values joined
						// with " - " but sends the list encoded by JsonConverter.toJsonString; for
						// example, values 2 and 5 show as "2 - 5" while the table holds the
						// encoded list.
						if (sliderMode == 20) {
							data.put("type", "slider");
							selectedValue = values.get(0);
							data.put("value", selectedValue);
						} else {
							data.put("type", "range-slider");
							selectedValue = android.text.TextUtils.join(" - ", values);
							data.put("value", JsonConverter.toJsonString(values));
						}
						callback.onFormReceived(selectedValue, data);
					}
				}
			});
			minLabel.setText(sliderLabels.get(0));
			maxLabel.setText(sliderLabels.get(sliderLabels.size() - 1));
			// Shows the initial selection before any drag; after that, the listener keeps the text
			// in step with each change.
			updateSelectedText(seekBar.getValues());
			seekBar.setOnRangeChangeListener(new RangeSeekBar.OnRangeChangeListener() {
				@Override
				public void onRangeChanged(ArrayList<String> values) {
					updateSelectedText(values);
				}
			});
		} else {
			sliderContainer.setVisibility(View.GONE);
		}
		// The bubble only wraps its content when neither the image nor the slider is shown.
		if (!hide && !hasIcon) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rootLayout.setLayoutParams(params);
		} else {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getMaxWidth(), RelativeLayout.LayoutParams.WRAP_CONTENT);
			rootLayout.setLayoutParams(params);
		}
	}
}
