/*
 * Renders a bot chat message as a card: formatted message text, an optional horizontal carousel of
 * image pages that snaps to one page at a time, a title and subtitle, and a vertical list of
 * buttons. bind fills these views from the message's display card, building a CarouselAdapter for
 * the elements and a ButtonsAdapter for the actions once client actions with unregistered names
 * are dropped. Scrolling the carousel updates selectedPosition, the page index whose element id
 * button binds and clicks report. Client action buttons keep their state in the ActionStore list
 * of one-entry maps keyed by message id. A click stores an in-progress state and calls the
 * registered handler, and then the handler's callback or an ActionTimer's onFinish writes a
 * result. The next bind shows that result once and removes the entry.
 */
package com.zoho.livechat.android.ui.viewholders;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.commons.ActionStore;
import com.zoho.commons.ActionTimer;
import com.zoho.commons.PagerScrollingIndicator;
import com.zoho.livechat.android.ActionData;
import com.zoho.livechat.android.ActionState;
import com.zoho.livechat.android.R;
import com.zoho.livechat.android.listeners.LoaderTimerListener;
import com.zoho.livechat.android.listeners.SalesIQCustomActionListener;
import com.zoho.livechat.android.model.BotMessage;
import com.zoho.livechat.android.model.ChatBlock;
import com.zoho.livechat.android.model.ChatMessage;
import com.zoho.livechat.android.actions.ClientActionRegistry;
import com.zoho.livechat.android.session.SessionManager;
import com.zoho.livechat.android.session.UiUtils;
import com.zoho.livechat.android.ui.listeners.ChatEventListener;
import com.zoho.livechat.android.utils.ChatUtils;
import com.zoho.livechat.android.utils.ColorUtils;
import com.zoho.livechat.android.utils.SpannableUtils;

import java.util.ArrayList;
import java.util.Hashtable;

import com.nostra13.universalimageloader.core.ImageLoader;

public class BotCardViewHolder extends BaseMessageHolder{
	private LinearLayout container4;
	private LinearLayout container5;
	private LinearLayout container2;
	private LinearLayout container3;
	private FrameLayout container8;
	private RecyclerView buttonsView;
	private TextView txt1;
	private TextView txt2;
	private TextView txt3;
	private CarouselAdapter carouselAdapter;
	ButtonsAdapter buttonAdapter;
	private ChatEventListener actionListener;
	private RecyclerView carouselView;
	private LinearLayoutManager carouselLayoutManager;
	private LinearLayoutManager buttonsLayoutManager;
	/**
	 * Index of the carousel page that was first fully visible when scrolling last stopped. bind
	 * resets it to 0, and selectedId reads it to pick the element id.
	 */
	int selectedPosition = 0;
	/**
	 * The one scroll listener this holder keeps on carouselView. Each carousel page bind removes
	 * it before adding a new one, so only the latest stays attached.
	 */
	private RecyclerView.OnScrollListener pageListener;

	/**
	 * Looks up the card views once per holder and gives them rounded 12dp backgrounds. It also
	 * creates the two layout managers that bind attaches later. The PagerSnapHelper makes the
	 * carousel settle on a single page after a fling.
	 */
	public BotCardViewHolder(View itemView, boolean isBotView, ChatEventListener actionListener) {
		super(itemView, isBotView);
		this.actionListener = actionListener;
		container4 = (LinearLayout)itemView.findViewById(R.id.card_parent_layout);
		// The parent layout is given its width here. It is set again a few lines below, and that
		// later width of getMaxWidth() plus 20dp is the one that stays.
		container4.setLayoutParams(new RelativeLayout.LayoutParams(getMaxWidth(), LinearLayout.LayoutParams.WRAP_CONTENT));
		container5 = (LinearLayout)itemView.findViewById(R.id.card_message_layout);
		container5.setBackground(ColorUtils.createBackground(GradientDrawable.RECTANGLE, ColorUtils.getColor(container5.getContext(), R.color.card_background), UiUtils.dpToPx(12), 0, 0));
		container2 = (LinearLayout)itemView.findViewById(R.id.card_content_layout);
		container2.setBackground(ColorUtils.createBackground(GradientDrawable.RECTANGLE, ColorUtils.getColor(container2.getContext(), R.color.card_background), UiUtils.dpToPx(12), 0, 0));
		container4.setLayoutParams(new RelativeLayout.LayoutParams(getMaxWidth()+UiUtils.dpToPx(20), LinearLayout.LayoutParams.WRAP_CONTENT));
		container8 = (FrameLayout)itemView.findViewById(R.id.card_carousel_frame);
		container3 = (LinearLayout)itemView.findViewById(R.id.card_details_layout);
		container3.setBackground(ColorUtils.createBackground(GradientDrawable.RECTANGLE, ColorUtils.getColor(container3.getContext(), R.color.card_details_background), UiUtils.dpToPx(12), 0, 0));
		carouselView = (RecyclerView)itemView.findViewById(R.id.card_carousel_list);
		carouselLayoutManager = new LinearLayoutManager(carouselView.getContext(),LinearLayoutManager.HORIZONTAL,false);
		new PagerSnapHelper().attachToRecyclerView(carouselView);
		txt1 = (TextView)itemView.findViewById(R.id.card_message_text);
		txt1.setTypeface(UiUtils.getMediumFont());
		txt2 = (TextView)itemView.findViewById(R.id.card_title_text);
		txt2.setTypeface(UiUtils.getTypeface());
		txt3 = (TextView)itemView.findViewById(R.id.card_subtitle_text);
		txt3.setTypeface(UiUtils.getMediumFont());
		buttonsView = (RecyclerView)itemView.findViewById(R.id.card_buttons_list);
		// The button list's own background drawable is tinted in place, so the layout must give
		// that view a background.
		buttonsView.getBackground().setColorFilter(ColorUtils.getColor(buttonsView.getContext(), R.color.buttons_background), PorterDuff.Mode.SRC_ATOP);
		buttonsLayoutManager = new LinearLayoutManager(buttonsView.getContext());
	}

	/**
	 * Applies the shared highlight, highlight-text and description colours through
	 * SpannableUtils.applyFormatting. It then hands the result to formatBlanks with a run of ten
	 * underscores.
	 */
	private SpannableStringBuilder formatTitle(Context context, String title) {
		int highlightBackgroundColor = ColorUtils.getColor(context, R.color.highlight_background);
		int highlightTextColor = ColorUtils.getColor(context, R.color.highlight_text);
		int descriptionColor = ColorUtils.getColor(context, R.color.description_text);
		SpannableStringBuilder builder = new SpannableStringBuilder(title);
		builder = SpannableUtils.applyFormatting(context, builder, highlightBackgroundColor, highlightTextColor, descriptionColor, false);
		return SpannableUtils.formatBlanks(builder, "__________");
	}

	@Override
	public void bind(ChatBlock chatBlock, ChatMessage chatMessage, boolean isBotView) {
		super.bind(chatBlock, chatMessage, isBotView);
		txt1.setText(formatTitle(itemView.getContext(), ChatUtils.decodeText(chatMessage.getText())));
		// A recycled holder drops the previous card's pages and buttons; this card's are set below.
		carouselView.setAdapter(null);
		buttonsView.setAdapter(null);
		BotMessage botMessage = chatMessage.getMsgMeta();
		// A message with no meta or no display card returns here with only the message text set.
		if (botMessage == null || botMessage.getDisplayCard() == null) return;
		ArrayList carouselData = botMessage.getDisplayCard().getElements();
		// Reset before the carousel is rebuilt, so a recycled holder starts on the first page.
		// selectedId indexes the card's elements with this value.
		selectedPosition = 0;
		if (carouselData != null && carouselData.size() > 0) {
			// The layout manager, adapter and page indicator are attached only when the card has
			// at least one element.
			carouselView.setLayoutManager(carouselLayoutManager);
			carouselAdapter = new CarouselAdapter(botMessage.getDisplayCard(), chatMessage);
			carouselView.setAdapter(carouselAdapter);
			((PagerScrollingIndicator)itemView.findViewById(R.id.card_page_indicator)).attachToRecyclerView(carouselView);
		}
		String title = botMessage.getDisplayCard().getTitle();
		txt2.setText(title);
		String footer = botMessage.getDisplayCard().getSubtitle();
		txt3.setText(footer);
		ArrayList buttonData = botMessage.getDisplayCard().getActions();
		// When a card has no action list, the button list keeps the null adapter set above.
		if(buttonData != null) {
			// Drops client_action buttons whose action name is not registered.
			for (int cd = 0; cd < buttonData.size(); cd++) {
				Hashtable t = (Hashtable) buttonData.get(cd);
				if (t != null) {
					// The type is compared without regard to case, but the action name must appear
					// exactly in the registry's list.
					if("client_action".equalsIgnoreCase(ChatUtils.toStringValue(t.get("type")))) {
						String clientAction = ChatUtils.toStringValue(t.get("clientaction_name"));
						ArrayList<String> actionNames = ClientActionRegistry.getActionNames();
						if(actionNames.contains(clientAction)){
							continue;
						}else {
							buttonData.remove(cd);
							// Stepping cd back after a removal keeps the next entry, which slid
							// into slot cd, from being skipped. For example, with [A, B] where A
							// is removed, cd goes 0 to -1 and back to 0, and B is checked.
							cd--;
						}
					}

				}
			}
			// Filtering can leave the list empty, and then no buttons adapter is attached.
			if (buttonData.size() > 0) {
				buttonsView.setLayoutManager(buttonsLayoutManager);
				buttonAdapter = new ButtonsAdapter(buttonData, botMessage.getDisplayCard(), chatMessage);
				buttonsView.setAdapter(buttonAdapter);
			}
		}
	}

	/**
	 * Shows one page per display-card element, each element a Hashtable read by key. The image
	 * entry is handed to the image loader. A tap on the image is reported to the chat event
	 * listener with the page's position.
	 */
	public class CarouselAdapter extends RecyclerView.Adapter<CarouselAdapter.CarouselViewHolder> {
		private ArrayList items;
		private BotMessage.DisplayCard data;
		private ChatMessage message;

		CarouselAdapter(BotMessage.DisplayCard botNode, ChatMessage message) {
			this.data = botNode;
			items = botNode.getElements();
			this.message = message;
		}

		@Override
		public int getItemCount() {
			if (items == null) {
				return 0;
			} else {
				return items.size();
			}
		}

		@Override
		public void onBindViewHolder(final CarouselViewHolder holder, int position) {
			try {
				// The element is read by the holder's current adapter position. Any failure here
				// is caught and logged, and the click listener below is still set.
				Hashtable hs = (Hashtable) items.get(holder.getAdapterPosition());
				String imgUrl = (String) hs.get("image");
				holder.image.setVisibility(View.VISIBLE);
				// Without an image entry, no load is started for this page.
				if (imgUrl != null) {
					ImageLoader.getInstance().displayImage(imgUrl, holder.image);
				}
				// Replaces the scroll listener of the previous bind with one that updates
				// selectedPosition when scrolling stops.
				carouselView.removeOnScrollListener(pageListener);
				pageListener = new RecyclerView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
						super.onScrollStateChanged(recyclerView, newState);
						if (newState == RecyclerView.SCROLL_STATE_IDLE) {
							selectedPosition = ((LinearLayoutManager)carouselView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
						}
					}
				};
				carouselView.addOnScrollListener(pageListener);
			} catch (Exception e) {
				ChatUtils.logException(e);
			}

			holder.image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position is read at click time, so it is the page's place when tapped
					// rather than when it was bound.
					actionListener.onCardImageClick(message, holder.getAdapterPosition());
				}
			});
		}

		@Override
		public CarouselViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
			return new CarouselViewHolder(LayoutInflater.from( viewGroup.getContext()) .inflate(R.layout.item_card_carousel, viewGroup, false));
		}

		class CarouselViewHolder extends RecyclerView.ViewHolder {
			private LinearLayout container;
			private CardView card;
			private ImageView image;
			private ProgressBar progress;
			CarouselViewHolder(View itemView) {
				super(itemView);
				container = (LinearLayout)itemView.findViewById(R.id.carousel_item_layout);
				container.setBackgroundColor(ColorUtils.getColor(container.getContext(), R.color.carousel_item_background));
				card = (CardView)itemView.findViewById(R.id.carousel_item_card);
				card.getBackground().setColorFilter(ColorUtils.getColor(card.getContext(), R.color.card_background), PorterDuff.Mode.SRC_ATOP);
				progress = (ProgressBar)itemView.findViewById(R.id.carousel_item_progress);
				image = (ImageView)itemView.findViewById(R.id.carousel_item_image);
			}
		}
	}

	/**
	 * Binds each action map (label, name, type, and a link or client action name) as one button
	 * row. It implements the timer listener so that an expired ActionTimer can mark its stored
	 * state as timed out.
	 */
	public class ButtonsAdapter extends RecyclerView.Adapter<ButtonsAdapter.ButtonViewHolder> implements LoaderTimerListener {
		private ArrayList items;
		BotMessage.DisplayCard data;
		ChatMessage message;
		/**
		 * The timer last taken from, or started for, a stored state while binding rows. All rows
		 * of this adapter share it.
		 */
		private ActionTimer timer;

		ButtonsAdapter(ArrayList items, BotMessage.DisplayCard data, ChatMessage chatMessage) {
			this.items = items;
			this.data = data;
			this.message = chatMessage;
		}

		/**
		 * Swaps the first stored map whose state matches the given message, action name, label and
		 * name for the new map, then saves the list. When the stored list is null, null is passed
		 * to saveActions.
		 */
		private void updateStored(Hashtable<String, ActionState> s, ActionState state){
			//replace the stored map that matches the given state with the new entry
			ArrayList<Hashtable> storedMapsList = ActionStore.getActions();
			if(storedMapsList != null) {
				for (int i = 0; i < storedMapsList.size(); i++) {
					//for each map
					Hashtable stateHashMap = storedMapsList.get(i);
					if(stateHashMap != null) {
						ActionState st = (ActionState) stateHashMap.get(state.messageId);
						if (st != null && st.actionName.equals(state.actionName) && st.label.equals(state.label) && st.name.equals(state.name)) {
							// The replacement is appended to the end of the list, not put back at
							// index i.
							storedMapsList.remove(i);
							storedMapsList.add(s);
							break;
						}
					}
				}
			}
			ActionStore.saveActions(storedMapsList);
		}

		/**
		 * Builds a finished state with no progress flag, a start time of 0, no timer, the given
		 * result and an optional message. saveActionState then swaps it for the in-progress entry
		 * that the click stored, and the next bind shows it.
		 */
		final void recordResult(ChatMessage message, ActionData actionData, String result, String msg) {
			ActionState f = new ActionState(message.getMsgId(), actionData.id, actionData.name, actionData.label, actionData.actionName, false, result, msg,0,null);
			Hashtable<String, ActionState> s = new Hashtable<>();
			s.put(message.getMsgId(), f);
			saveActionState(s, message, actionData.name, actionData.label, actionData.actionName, false);
			buttonAdapter.notifyDataSetChanged();
		}

		/**
		 * Expects ActionStore.getActions to return a list, since there is no null check. Only the
		 * first entry matching message id, action name, label and name is changed. The store is
		 * written only when such a match exists, so a result whose state is no longer stored is
		 * dropped.
		 */
		private void saveActionState(Hashtable<String, ActionState> s, ChatMessage message, String name, String label, String clientActionName, boolean needUpdate){
			//remove the matching stored state, put the new one in its place unless needUpdate is set, & save
			ArrayList<Hashtable> storedMapsList = ActionStore.getActions();

			for (int i = 0; i < storedMapsList.size(); i++) {
				//for each map
				Hashtable stateHashMap = storedMapsList.get(i);
				if(stateHashMap != null) {
					ActionState st = (ActionState) stateHashMap.get(message.getMsgId());
					if (st != null && st.actionName.equals(clientActionName) && st.label.equals(label) && st.name.equals(name)) {
						//remove existing
						storedMapsList.remove(i);
						// With needUpdate set, the match is only removed and s is not stored.
						if(!needUpdate) {
							//replace with the new state
							storedMapsList.add(s);
						}
						ActionStore.saveActions(storedMapsList);
						return;
					}
				}
			}
		}

		/**
		 * The id of the carousel page last settled on, or null for a card without pages.
		 */
		private String selectedId() {
			ArrayList elements = data.getElements();
			return elements == null || elements.isEmpty() ? null : (String) ((Hashtable) elements.get(selectedPosition)).get("id");
		}

		/**
		 * The timeout comes from the preferences in milliseconds, defaulting to 30000, and is used
		 * in whole seconds. For example, startTime 100000 with getTimeSinceLastSync at 112500
		 * gives 12 seconds elapsed and returns 30 - 12 = 18. It returns 0 when startTime is 0 and
		 * goes negative once more time than the timeout has passed.
		 */
		public int remainingSeconds(long startTime) {
			SharedPreferences sharedPreferences = UiUtils.getPreferences();
			long timeoutInMillis = sharedPreferences.getLong("timeout", 30 * 1000);
			int timeout = (int) timeoutInMillis / 1000;
			int rem = 0;
			if(startTime > 0) {
				long timeSinceApplied = (SessionManager.getTimeSinceLastSync() - startTime)/1000;
				rem = timeout - (int) timeSinceApplied;
			}
			return rem;
		}

		@Override
		public void onBindViewHolder(ButtonsAdapter.ButtonViewHolder holder,	final int position) {
			try {
				Hashtable hs = (Hashtable) items.get(position);
				String label = (String) hs.get("label");
				String name = (String) hs.get("name");
				String type = (String) hs.get("type");
				ChatMessage message1 = message;
				String id = selectedId();

				// Label, colour and progress are reset first because rows are recycled, and the
				// client action branch may have hidden the label or shown progress for another
				// button.
				holder.label.setText(label);
				holder.label.setVisibility(View.VISIBLE);
				holder.label.setTextColor(ColorUtils.getColor(holder.label.getContext(), R.color.button_text));
				holder.progress.setVisibility(View.GONE);

				// A map with no type throws here. The exception is logged below, and the row keeps
				// the values just reset.
				if (type.equalsIgnoreCase("url")) {
					String link = (String) hs.get("link");
					holder.buttonContainer.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ChatUtils.openUrl(link);
						}
					});

				}
				else if (type.equalsIgnoreCase("client_action")) {
					String clientActionName = (String) hs.get("clientaction_name");
					// Looks for a stored state for this message with the same action name, label
					// and name as this button.
					ArrayList<Hashtable> storedMapsList = ActionStore.getActions();
					if(storedMapsList != null && storedMapsList.size() > 0) {
						for (int i = 0; i < storedMapsList.size(); i++) {
							//for each map
							Hashtable stateHashMap = storedMapsList.get(i);
							if(stateHashMap != null) {
								ActionState st = (ActionState) stateHashMap.get(message1.getMsgId());
								if (st != null && st.actionName.equals(clientActionName) && st.label.equals(label) && st.name.equals(name)) {
									boolean success = false;
									timer = st.timer;
									// A non-zero start time means the action was started and has
									// no result yet. A new ActionTimer for the remaining seconds
									// replaces the state's old timer, so the countdown continues
									// across rebinds. For example, rem 18 gives an 18000 ms timer
									// ticking every 1000 ms.
									if (st.startTime != 0) {
										int rem = remainingSeconds(st.startTime);
										if (rem != 0) {
											if (timer != null) {
												timer.cancel();
											}
											timer = new ActionTimer(rem * 1000, 1000, st);
											timer.setListener(this);
											timer.start();
											st.timer = timer;
											// success marks that a live timer exists, so the timer
											// is carried into the replacement state built below.
											success = true;
										}
									}
									// The status is set either by recordResult from the handler's
									// callback or by onFinish when the timer expires.
									if (st.status != null) {
										holder.label.setVisibility(View.VISIBLE);
										if (st.statusMessage != null) {
											// "Timeout" is the message onFinish writes, and it is
											// shown with the app's localized string. Any other
											// message is shown as given.
											if (st.statusMessage.equalsIgnoreCase("Timeout")) {
												holder.label.setText(holder.label.getContext().getResources().getString(R.string.action_timeout));
											} else {
												holder.label.setText(st.statusMessage);
											}
										}
										if (st.status.equalsIgnoreCase("success")) {
											holder.label.setTextColor(Color.GREEN);
										} else if (st.status.equalsIgnoreCase("failure") || st.status.equalsIgnoreCase("timeout")) {
											holder.label.setTextColor(Color.RED);
										}
										//the result has been shown, so the stored state is removed
										ActionState f = new ActionState(message1.getMsgId(), id, name, label, clientActionName, false, null, null, 0,success ? timer : null);
										Hashtable<String, ActionState> s = new Hashtable<>();
										s.put(message1.getMsgId(), f);
										// needUpdate is true, so saveActionState only removes the
										// matching entry, and f and s are not stored. A later
										// click can therefore run the action again.
										saveActionState(s, message1, name, label, clientActionName, true);
									} else{
										//no result yet: show progress
										holder.progress.setVisibility(View.VISIBLE);
										holder.label.setVisibility(View.GONE);
									}
									// Only the first matching state is used for this row.
									break;
								}else{
									holder.progress.setVisibility(View.GONE);
								}
							}
						}
					}
					// Every client action row gets a click listener. The listener itself refuses
					// to run while a matching state is still stored.
					holder.buttonContainer.setOnClickListener(new ButtonClickListener(this, message1, clientActionName, label, name));
				}
				// The divider is hidden under the last row only.
				if (position == getItemCount() - 1) {
					holder.divider.setVisibility(View.GONE);
				} else {
					holder.divider.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				ChatUtils.logException(e);
			}
		}

		@Override
		public ButtonsAdapter.ButtonViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
			return new ButtonViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_card_button, viewGroup, false));
		}

		/**
		 * Per-second ticks change nothing. Only onFinish updates the state.
		 */
		@Override
		public void onTick(int s) {

		}

		@Override
		public int getItemCount() {
			if (items == null) {
				return 0;
			} else {
				return items.size();
			}
		}

		class ButtonViewHolder extends RecyclerView.ViewHolder {
			private LinearLayout buttonContainer;
			private View divider;
			private TextView label;
			private ProgressBar progress;

			ButtonViewHolder(View itemView) {
				super(itemView);
				buttonContainer = (LinearLayout)itemView.findViewById(R.id.button_container);
				label = (TextView)itemView.findViewById(R.id.button_label);
				label.setTypeface(UiUtils.getTypeface());
				divider = itemView.findViewById(R.id.button_divider);
				progress = (ProgressBar)itemView.findViewById(R.id.button_progress);
			}
		}

		//click handler that passes a client action to the host app's handler
		class ButtonClickListener implements View.OnClickListener {
			/**
			 * The message and the three strings identify the stored state that this button creates
			 * and checks.
			 */
			private final ChatMessage message;
			private final String clientActionName;
			private final String label;
			private final String name;
			private final ButtonsAdapter adapter;
			ButtonClickListener(ButtonsAdapter adapter, ChatMessage message, String clientActionName, String label, String name) {
				this.adapter = adapter;
				this.message = message;
				this.clientActionName = clientActionName;
				this.label = label;
				this.name = name;
			}

			@Override
			public void onClick(View v) {
				// A matching stored entry, whether in progress or finished but not yet shown,
				// blocks a second run of the same action.
				ArrayList<Hashtable> storedMapsList = ActionStore.getActions();
				boolean canPerform = true;
				if (storedMapsList != null && storedMapsList.size() > 0) {
					for (int i = 0; i < storedMapsList.size(); i++) {
						//for each map
						Hashtable stateHashMap = storedMapsList.get(i);
						if (stateHashMap != null) {
							ActionState st = (ActionState) stateHashMap.get(message.getMsgId());
							if (st != null && st.actionName.equals(clientActionName) && st.label.equals(label) && st.name.equals(name)) {
								//already performed dont do anything
								canPerform = false;
								break;
							}
						}
					}
				}
				//not yet performed and the host app has registered a handler
				if (canPerform && ClientActionRegistry.getActionHandler() != null) {
					String id = selectedId();
					// The in-progress state records the value from getTimeSinceLastSync as its
					// start time, which is the value remainingSeconds measures against. It holds
					// no timer, because the timer is created when a row is bound with this state.
					ActionState f = new ActionState(adapter.message.getMsgId(), id, name, label, clientActionName, true, null, null, SessionManager.getTimeSinceLastSync(),null);
					if(storedMapsList == null){
						storedMapsList = new ArrayList<>();
					}
					Hashtable<String, ActionState> s = new Hashtable<>();
					s.put(adapter.message.getMsgId(), f);
					// The entry is saved before the handler is called, so a callback that
					// completes at once finds it for saveActionState to replace.
					storedMapsList.add(s);
					ActionStore.saveActions(storedMapsList);
					ActionData actionData = new ActionData(id, name, label, clientActionName);
					try {
						// If the handler throws, the error is logged and the in-progress entry
						// stays stored, which keeps blocking further clicks of this button.
						ClientActionRegistry.getActionHandler().handleCustomAction(actionData, new CustomActionCallback(this, actionData));
						// Rebinding makes the row show progress for the state just stored.
						buttonAdapter.notifyDataSetChanged();
					}
					catch (Exception e) {
						ChatUtils.logException(e);
					}
				}
			}

			/**
			 * Passes the handler's outcome to recordResult on the adapter that created the click
			 * listener. "success" or "failure" becomes the status, and the optional tip becomes
			 * the status message.
			 */
			class CustomActionCallback implements SalesIQCustomActionListener {
				private final ActionData actionData;
				private final ButtonClickListener clickListener;
				CustomActionCallback(ButtonClickListener clickListener, ActionData actionData) {
					this.clickListener = clickListener;
					this.actionData = actionData;
				}

				@Override
				public void onFailure() {
					clickListener.adapter.recordResult(clickListener.message, actionData, "failure", null);
					buttonAdapter.notifyDataSetChanged();
				}

				@Override
				public void onSuccess() {
					clickListener.adapter.recordResult(clickListener.message, actionData, "success", null);
					buttonAdapter.notifyDataSetChanged();
				}

				@Override
				public void onFailure(String tip) {
					clickListener.adapter.recordResult(clickListener.message, actionData, "failure", tip);
					buttonAdapter.notifyDataSetChanged();
				}

				@Override
				public void onSuccess(String tip) {
					clickListener.adapter.recordResult(clickListener.message, actionData, "success", tip);
					buttonAdapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		public void onFinish(ActionState state) {
			state.inProgress = false;
			state.status = "timeout";
			state.statusMessage = "Timeout";
			state.startTime = 0;
			Hashtable<String, ActionState> s = new Hashtable<>();
			s.put(state.messageId, state);
			updateStored(s , state);
			buttonAdapter.notifyDataSetChanged();
		}
	}
}
