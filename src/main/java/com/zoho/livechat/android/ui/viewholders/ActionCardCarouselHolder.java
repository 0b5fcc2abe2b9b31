/*
 * Shows a bot message as a title above a horizontally scrolling row of cards, each with an
 * optional image, a title, a subtitle and a vertical list of action buttons. bind counts each
 * card's usable actions into the shared maxActionCount before installing a CardsAdapter, and each
 * card's ButtonsAdapter reads that count to pad shorter cards with blank rows at the top. URL
 * actions open their link. Client actions go to the registered handler, and their progress is kept
 * in ActionStore as ActionState entries keyed by message id and matched on card id, action name,
 * label and name. A pending entry shows a spinner and gets an ActionTimer for the time left. A
 * result from the handler or the timer is written back to the store, shown on the next bind in
 * green or red, and then removed.
 */
package com.zoho.livechat.android.ui.viewholders;

import android.content.Context;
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zoho.commons.ActionStore;
import com.zoho.commons.ActionTimer;
import com.zoho.livechat.android.ActionData;
import com.zoho.livechat.android.ActionState;
import com.zoho.livechat.android.R;
import com.zoho.livechat.android.actions.ClientActionRegistry;
import com.zoho.livechat.android.listeners.LoaderTimerListener;
import com.zoho.livechat.android.listeners.SalesIQCustomActionListener;
import com.zoho.livechat.android.model.BotMessage;
import com.zoho.livechat.android.model.ChatBlock;
import com.zoho.livechat.android.model.ChatMessage;
import com.zoho.livechat.android.session.SessionManager;
import com.zoho.livechat.android.session.UiUtils;
import com.zoho.livechat.android.ui.listeners.ChatEventListener;
import com.zoho.livechat.android.utils.ChatUtils;
import com.zoho.livechat.android.utils.ColorUtils;
import com.zoho.livechat.android.utils.SpannableUtils;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Message row for a horizontal list of bot cards, each with an image, a title, a subtitle and its
 * action buttons. Every card gets as many button rows as the card with the most actions.
 */
public class ActionCardCarouselHolder extends BaseMessageHolder {
    private LinearLayout cardLayout, bodyLayout, titleLayout;
    private TextView titleView;
    private LinearLayout footerLayout;
    private RecyclerView cardsRecycler;
    /**
     * Most recently created ButtonsAdapter from any card bind; the result callbacks and saveAction
     * refresh this one.
     */
    ButtonsAdapter buttonsAdapter;
    /**
     * Adapter for the current message's cards, replaced on each bind that has cards and refreshed
     * after clicks, results and timeouts so every card rebinds.
     */
    CardsAdapter cardsAdapter;
    /**
     * Largest count of usable actions on any card of the current message, set in bind before the
     * cards adapter is installed; each ButtonsAdapter uses it as its row count and to place its
     * filler rows.
     */
    private int maxActionCount = 0;
    private LinearLayoutManager cardsLayoutManager;
    /**
     * Overwritten on each card bind with a new manager for that card's actions list.
     */
    private LinearLayoutManager innerLayoutManager;
    private ChatEventListener actionListener;

    /**
     * Looks up the row's views once and fixes their sizes: the outer container fills the width,
     * the title block is getMaxWidth() wide, and the footer gets 4 dp above and 16 dp below. The
     * cards list keeps one horizontal LinearLayoutManager for the holder's lifetime; bind only
     * swaps its adapter.
     */
    public ActionCardCarouselHolder(View itemView, boolean incoming, ChatEventListener listener) {
        super(itemView, incoming);
        this.actionListener = listener;
        cardLayout = itemView.findViewById(R.id.action_card_container);
        RelativeLayout.LayoutParams cardLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cardLayout.setLayoutParams(cardLayoutParams);
        cardLayout.setBackground(ColorUtils.createBackground(GradientDrawable.RECTANGLE, ColorUtils.getColor(cardLayout.getContext(), R.color.card_background), UiUtils.dpToPx(12), 0, 0));

        bodyLayout = itemView.findViewById(R.id.action_card_body);
        FrameLayout.LayoutParams bodyLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bodyLayout.setLayoutParams(bodyLayoutParams);

        titleLayout = itemView.findViewById(R.id.action_card_title_container);
        LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(getMaxWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        titleLayout.setLayoutParams(titleLayoutParams);
        titleLayout.setBackground(ColorUtils.createBackground(GradientDrawable.RECTANGLE, ColorUtils.getColor(titleLayout.getContext(), R.color.card_background), UiUtils.dpToPx(12), 0, 0));

        titleView = itemView.findViewById(R.id.action_card_title);
        titleView.setTypeface(UiUtils.getBoldTypeface());

        footerLayout = itemView.findViewById(R.id.action_card_footer);
        LinearLayout.LayoutParams footerLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        footerLayoutParams.setMargins(0, UiUtils.dpToPx(4), 0, UiUtils.dpToPx(16));
        footerLayout.setLayoutParams(footerLayoutParams);

        cardsRecycler = itemView.findViewById(R.id.action_card_list);
        cardsLayoutManager = new LinearLayoutManager(cardsRecycler.getContext(), RecyclerView.HORIZONTAL, false);
        cardsRecycler.setLayoutManager(cardsLayoutManager);
    }

    /**
     * Formats the text through SpannableUtils with the card text, secondary and background colors,
     * then passes the result to formatBlanks with a run of ten underscores.
     */
    private SpannableStringBuilder buildText(Context context, String text) {
        int textColor = ColorUtils.getColor(context, R.color.card_text_color);
        int secondaryColor = ColorUtils.getColor(context, R.color.card_secondary_text_color);
        int bgColor = ColorUtils.getColor(context, R.color.card_text_background);

        SpannableStringBuilder ssb = new SpannableStringBuilder(text);

        ssb = SpannableUtils.applyFormatting(context, ssb, textColor, secondaryColor, bgColor, false);
        ssb = SpannableUtils.formatBlanks(ssb, "__________");

        return ssb;
    }
    @Override
    public void bind(ChatBlock block, ChatMessage message, boolean showAvatar) {
        super.bind(block, message, showAvatar);
        // The decoded message text becomes the title on every bind, even when the message carries
        // no card data.
        titleView.setText(buildText(itemView.getContext(), ChatUtils.decodeText(message.getText())));
        BotMessage botMessage = message.getMsgMeta();
        if (botMessage != null) {
            if (botMessage.getDisplayCard() != null) {
                // Only a message with bot metadata whose display card holds at least one element
                // gets a new cards adapter; otherwise the recycler keeps the adapter it already
                // had.
                ArrayList cards = botMessage.getDisplayCard().getElements();
                if (cards != null && cards.size() > 0) {
                    // Find the largest number of usable actions on any card
                    maxActionCount = 0;
                    // Every action counts except a client action whose name is not registered. For
                    // example, card A with a url action, a registered client action and an
                    // unregistered one counts 2, and card B with one action counts 1, so
                    // maxActionCount is 2 and card B gets one filler row.
                    for (int i = 0; i < cards.size(); i++) {
                        Hashtable card = (Hashtable) cards.get(i);
                        ArrayList actions = (ArrayList) card.get("actions");
                        // A card with no "actions" list counts as 0 and cannot raise the maximum.
                        if (actions == null) continue;
                        int currentCount = 0;
                        for (int j = 0; j < actions.size(); j++) {
                            Hashtable action = (Hashtable) actions.get(j);
                            if ("client_action".equalsIgnoreCase(ChatUtils.toStringValue(action.get("type")))) {
                                String name = ChatUtils.toStringValue(action.get("clientaction_name"));
                                // This is the same test CardsAdapter applies when it filters a
                                // card's actions, so while the registered names stay the same, no
                                // filtered list is longer than maxActionCount.
                                if (!ClientActionRegistry.getActionNames().contains(name)) {
                                    continue; // skip unregistered custom actions
                                }
                            }
                            currentCount++;
                        }
                        if (maxActionCount < currentCount) {
                            maxActionCount = currentCount;
                        }
                    }
                    // Each pass installs a new CardsAdapter over the display card's element list
                    // and refreshes it; the recycler keeps the last one.
                    for (int i = 0; i < cards.size(); i++) {
                        cardsAdapter = new CardsAdapter(botMessage.getDisplayCard().getElements(), message);
                        cardsRecycler.setAdapter(cardsAdapter);
                        cardsAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }
    /**
     * Binds one card per element of the display card list, each element a Hashtable read by the
     * keys image, title, subtitle, actions and id. The message is handed on to each card's
     * ButtonsAdapter so button states can be looked up by its message id.
     */
    public class CardsAdapter extends RecyclerView.Adapter<CardsAdapter.CardViewHolder> {
        private ArrayList cards;
        private final ChatMessage message;
        CardsAdapter(ArrayList cards, ChatMessage message) {
            this.cards = cards;
            this.message = message;
        }

        @Override
        public CardsAdapter.CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.action_card_item, parent, false));
        }

        @Override
        public void onBindViewHolder(CardsAdapter.CardViewHolder holder, int position) {
            // The icon is shown only for the holder whose adapter position is 0. For other cards its container
            // is GONE.
            if (holder.getAdapterPosition() == 0){
                holder.iconContainer.setVisibility(View.VISIBLE);
            } else {
                holder.iconContainer.setVisibility(View.GONE);
            }
            Hashtable card = (Hashtable) cards.get(position);
            String image = (String) card.get("image");
            if (image != null) {
                // The image is loaded only when the card has an "image" string. Otherwise the image
                // a recycled holder last showed is cleared.
                ImageLoader.getInstance().displayImage(image, holder.cardImage);
            } else {
                ImageLoader.getInstance().cancelDisplayTask(holder.cardImage);
                holder.cardImage.setImageDrawable(null);
            }
            String title = ChatUtils.toStringValue(card.get("title"));
            holder.cardTitleView.setText(title);

            String subTitle = ChatUtils.toStringValue(card.get("subtitle"));
            holder.cardSubtitleView.setText(subTitle);

            ArrayList actions = (ArrayList) card.get("actions");
            // A recycled holder drops the previous card's buttons; this card's are set below.
            holder.cardActionsRecycler.setAdapter(null);
            if (actions != null) {

                // Remove unregistered custom actions BEFORE adding to adapter
                for (int i = 0; i < actions.size(); ) {
                    Hashtable action = (Hashtable) actions.get(i);
                    if (action != null && "client_action".equalsIgnoreCase(ChatUtils.toStringValue(action.get("type")))) {
                        String name = ChatUtils.toStringValue(action.get("clientaction_name"));
                        if (!ClientActionRegistry.getActionNames().contains(name)) {
                            actions.remove(action);
                            continue;
                        }
                    }
                    i++;
                }

                // The actions list gets a layout manager and adapter only when at least one action
                // remains.
                if (actions.size() > 0){
                    innerLayoutManager = new LinearLayoutManager(holder.cardActionsRecycler.getContext());
                    holder.cardActionsRecycler.setLayoutManager(innerLayoutManager);
                    // The card id, as a string, is part of the identity under which button states
                    // are stored and matched.
                    buttonsAdapter = new ButtonsAdapter(ChatUtils.toStringValue(card.get("id")), actions,message);
                    holder.cardActionsRecycler.setAdapter(buttonsAdapter);
                }
            }
            holder.cardImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The image click reports holder.getAdapterPosition() to the chat listener along with the
                    // message.
                    actionListener.onCardImageClick(message, holder.getAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            if (cards == null) {
                return 0;
            }
            return cards.size();
        }

        class CardViewHolder extends RecyclerView.ViewHolder {
            private LinearLayout cardRoot, iconContainer;
            private ImageView cardImage;
            private TextView cardTitleView, cardSubtitleView;
            private RecyclerView cardActionsRecycler;

            CardViewHolder(View itemView) {
                super(itemView);
                cardRoot = itemView.findViewById(R.id.card_item_container);
                // Each card is getMaxWidth() plus 30 dp wide, with an 8 dp gap on its right before
                // the next card.
                LinearLayout.LayoutParams cardLayoutParams = new LinearLayout.LayoutParams(getMaxWidth()+UiUtils.dpToPx(30),ViewGroup.LayoutParams.WRAP_CONTENT);
                cardLayoutParams.setMargins(0, 0, UiUtils.dpToPx(8), 0);
                cardRoot.setLayoutParams(cardLayoutParams);
                cardRoot.setBackground(ColorUtils.createBackground(GradientDrawable.RECTANGLE, ColorUtils.getColor(cardRoot.getContext(), R.color.card_background), UiUtils.dpToPx(12), 0, 0));

                iconContainer = itemView.findViewById(R.id.card_item_icon_container);

                cardImage = itemView.findViewById(R.id.card_item_image);

                cardTitleView = itemView.findViewById(R.id.card_item_title);
                cardTitleView.setTypeface(UiUtils.getTypeface());

                cardSubtitleView = itemView.findViewById(R.id.card_item_subtitle);
                cardSubtitleView.setTypeface(UiUtils.getBoldTypeface());

                cardActionsRecycler = itemView.findViewById(R.id.card_item_actions);
                // Tints the background the layout gives the actions list with SRC_ATOP;
                // getBackground() is used without a check, so the layout must supply one.
                cardActionsRecycler.getBackground().setColorFilter(ColorUtils.getColor(cardActionsRecycler.getContext(), R.color.action_list_background), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    /**
     * Binds one card's action rows and acts as timer listener for the client action timers it
     * restarts. The first maxActionCount minus actions.size() rows are blank fillers and the rest
     * map in order onto the filtered actions list.
     */
    public class ButtonsAdapter extends RecyclerView.Adapter<ButtonsAdapter.ButtonViewHolder> implements LoaderTimerListener {
        private ArrayList actions;
        ChatMessage message;
        /**
         * Last ActionTimer taken from or started for a stored state in this adapter; it is
         * cancelled before a replacement starts.
         */
        private ActionTimer timer;
        private String cardId;

        ButtonsAdapter(String cardId, ArrayList actions, ChatMessage message){
            this.cardId = cardId;
            this.actions = actions;
            this.message = message;
        }

        @Override
        public ButtonsAdapter.ButtonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ButtonViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.rich_action_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ButtonViewHolder holder, int position) {
            try {
                // Cards with fewer actions than the largest card get filler rows first
                if (holder.getAdapterPosition() >= maxActionCount-actions.size()) {
                    // With maxActionCount 3 and two actions, position 0 is a filler, position 1
                    // maps to index 0 and position 2 to index 1.
                    int index = position - (maxActionCount - actions.size());
                    Hashtable actionHash = (Hashtable) actions.get(index);
                    String label = (String) actionHash.get("label");
                    String name = (String) actionHash.get("name");
                    String type = (String) actionHash.get("type");
                    // Local copies captured by the click listeners created below.
                    ChatMessage message = this.message;
                    String cardId = this.cardId;
                    // Label, visibility, color and spinner are reset to the idle look first,
                    // because a recycled row may still show a status message, a green or red color
                    // or a spinner.
                    holder.actionLabel.setText(label);
                    holder.actionLabel.setVisibility(View.VISIBLE);
                    holder.actionLabel.setTextColor(ColorUtils.getColor(holder.actionLabel.getContext(), R.color.action_text_color));
                    holder.progressBar.setVisibility(View.GONE);
                    if (type.equalsIgnoreCase("url")) {
                        // The link is read at bind time and captured by the listener.
                        String link = (String) actionHash.get("link");
                        holder.actionButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ChatUtils.openUrl(link);
                            }
                        });
                    } else if (type.equalsIgnoreCase("client_action")) {
                        String clientActionName = (String) actionHash.get("clientaction_name");
                        // ActionStore keeps a list of one-entry Hashtables, each mapping a message
                        // id to an ActionState; a button matches an entry only when card id,
                        // client action name, label and name all equal its own.
                        ArrayList<Hashtable> actionState = ActionStore.getActions();
                        if (actionState != null && actionState.size()>0){
                            for (int i=0; i<actionState.size(); i++){
                                Hashtable action = actionState.get(i);
                                if (action != null) {
                                    ActionState state = (ActionState) action.get(message.getMsgId());
                                    if (state != null && state.cardId.equals(cardId) && state.actionName.equals(clientActionName) && state.label.equals(label) && state.name.equals(name)) {
                                        // The timer stored on the state is picked up so it can be
                                        // cancelled if a new one starts.
                                        timer = state.timer;
                                        boolean isTimerNeeded = false;
                                        // startTime holds the sync time at which the action
                                        // started, not a duration. It is converted to seconds
                                        // remaining from the stored timeout.
                                        if (state.startTime != 0){
                                            // For example, a 30 s timeout with 12 s elapsed since
                                            // startTime gives 18, so an 18000 ms timer starts; a
                                            // result of 0 starts none and leaves isTimerNeeded
                                            // false.
                                            int remainingSec = remainingSeconds(state.startTime);
                                            if (remainingSec != 0){
                                                isTimerNeeded = true;
                                                if (timer != null){
                                                    timer.cancel();
                                                }
                                                // The new timer ticks each second, carries this same
                                                // state and reports to this adapter, so onFinish
                                                // updates that state when the time runs out.
                                                timer = new ActionTimer(remainingSec*1000, 1000, state);
                                                timer.setListener(ButtonsAdapter.this);
                                                timer.start();
                                                // Stored back on the state so the next bind can find
                                                // and cancel it.
                                                state.timer = timer;
                                            }
                                        }
                                        // A non-null status means the handler or the timer has
                                        // finished this action.
                                        if (state.status != null){
                                            holder.actionLabel.setVisibility(View.VISIBLE);
                                            if (state.statusMessage != null){
                                                // The literal "Timeout" is the statusMessage that
                                                // onFinish writes. It is shown through a localized
                                                // string instead of raw.
                                                if (state.statusMessage.equalsIgnoreCase("Timeout")){
                                                    holder.actionLabel.setText(holder.actionLabel.getContext().getResources().getString(R.string.action_timeout));
                                                }else {
                                                    holder.actionLabel.setText(state.statusMessage);
                                                }
                                            }
                                            // Any other status value keeps the default action text
                                            // color set above.
                                            if (state.status.equalsIgnoreCase("success")){
                                                holder.actionLabel.setTextColor(Color.GREEN);
                                            }else if (state.status.equalsIgnoreCase("failure") || state.status.equalsIgnoreCase("timeout")){
                                                holder.actionLabel.setTextColor(Color.RED);
                                            }
                                            // Because isTimerLoading is true, updateCachedAction
                                            // only removes the matching entry and the ActionState
                                            // built here is not stored. The result is shown for
                                            // this bind, and on the next bind the row is idle and
                                            // its click starts the action again.
                                            state = new ActionState(message.getMsgId(), cardId, name, label, clientActionName, false, null, null, 0, isTimerNeeded ? timer : null);
                                            Hashtable table = new Hashtable();
                                            table.put(message.getMsgId(), state);
                                            updateCachedAction(table, message, cardId, name, label, clientActionName, true);
                                            break;
                                        }else {
                                            // No status yet, so the action is pending and the
                                            // spinner takes the label's place.
                                            holder.progressBar.setVisibility(View.VISIBLE);
                                            holder.actionLabel.setVisibility(View.GONE);
                                        }
                                        // Only the first matching entry is used.
                                        break;
                                    }
                                    // Reached for entries that belong to other buttons; it hides
                                    // the spinner, which was already hidden above.
                                    holder.progressBar.setVisibility(View.GONE);
                                }
                            }
                        }

                        // Every client action row gets a fresh listener whatever its stored state;
                        // the listener itself ignores clicks while a matching entry exists.
                        holder.actionButton.setOnClickListener(new ButtonClickListener(this, message, cardId, clientActionName, label, name));
                    }
                    // Fillers come first, so the last row is an action row and hides its divider.
                    if (position == getItemCount()-1){
                        holder.divider.setVisibility(View.GONE);
                    }else {
                        holder.divider.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Filler row for a card with fewer actions than the largest card; a recycled
                    // row shows no label, spinner or click of the action it held before.
                    holder.actionLabel.setText(null);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.actionButton.setOnClickListener(null);
                    holder.divider.setVisibility(View.GONE);
                    holder.actionButton.setBackgroundColor(ColorUtils.getColor(holder.actionButton.getContext(), R.color.card_background));
                }
            }catch (Exception e){
                // Any exception while binding, such as a failed cast of a card value, is logged,
                // and the row keeps whatever was set before it.
                ChatUtils.logException(e);
            }
        }

        @Override
        public int getItemCount() {
            if (actions == null) {
                return 0;
            }
            // Returns 0 only when actions is null; otherwise the shared maxActionCount, not this
            // card's own count.
            return maxActionCount;
        }

        class ButtonViewHolder extends RecyclerView.ViewHolder {

            private LinearLayout actionButton;
            private TextView actionLabel;
            private View divider;
            private ProgressBar progressBar;

            ButtonViewHolder(View itemView) {
                super(itemView);
                actionButton = itemView.findViewById(R.id.action_button_layout);
                actionLabel = itemView.findViewById(R.id.action_label);
                actionLabel.setTypeface(UiUtils.getTypeface());
                divider = itemView.findViewById(R.id.action_divider);
                progressBar = itemView.findViewById(R.id.action_progress);
            }
        }

        /**
         * Carries the identity of one client action button and starts that action on click, at
         * most once while a matching entry remains in ActionStore.
         */
        class ButtonClickListener implements View.OnClickListener {
            final ButtonsAdapter adapter;
            final ChatMessage message;
            final String cardId;
            final String clientActionName;
            final String label;
            final String name;

            ButtonClickListener(ButtonsAdapter adapter, ChatMessage message, String cardId, String clientActionName,
                                String label, String name
            ) {
                this.adapter = adapter;
                this.message = message;
                this.cardId = cardId;
                this.clientActionName = clientActionName;
                this.label = label;
                this.name = name;
            }

            @Override
            public void onClick(View view) {
                ArrayList<Hashtable> actionState = ActionStore.getActions();
                boolean addNew = true;
                // An existing entry for the same identity, whether pending or holding a result not
                // yet shown, makes the click do nothing.
                if (actionState != null && actionState.size() > 0) {
                    for (int i = 0; i < actionState.size(); i++) {
                        Hashtable action = actionState.get(i);
                        if (action != null) {
                            ActionState state = (ActionState) action.get(message.getMsgId());
                            if (state != null) {
                                if (state.cardId.equals(cardId) && state.actionName.equals(clientActionName) && state.label.equals(label) && state.name.equals(name)) {
                                    addNew = false;
                                    break;
                                }
                            }
                        }
                    }
                }
                // Without a registered handler the click does nothing and nothing is stored.
                if (addNew && ClientActionRegistry.getActionHandler() != null) {
                    // The new entry is in progress with no status and records the current sync
                    // time as startTime, from which remainingSeconds later works out the time
                    // left.
                    ActionState state = new ActionState(adapter.message.getMsgId(), cardId, name, label, clientActionName, true, null, null, SessionManager.getTimeSinceLastSync(), null);
                    if (actionState == null){
                        actionState = new ArrayList<>();
                    }
                    Hashtable table = new Hashtable();
                    table.put(adapter.message.getMsgId(), state);
                    actionState.add(table);
                    // The entry is saved before the handler is called, so the rebind below finds
                    // it and shows the spinner, and a handler that answers at once finds an entry
                    // to replace.
                    ActionStore.saveActions(actionState);
                    ActionData data = new ActionData(cardId, name, label, clientActionName);
                    try {
                        ClientActionRegistry.getActionHandler().handleCustomAction(data, new ActionResultListener(this, data));
                        // Rebinds every card so the pressed row switches to its spinner.
                        cardsAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        // If the handler throws, the pending entry stays stored and the rebind
                        // above is skipped.
                        ChatUtils.logException(e);
                    }
                }
            }
            /**
             * Receives the handler's outcome for one ActionData and stores it as a finished state.
             * The variants without a message store a null status text, so the row later keeps its
             * label text and only changes color.
             */
            class ActionResultListener implements SalesIQCustomActionListener {

                final ButtonClickListener clickListener;
                final ActionData data;

                ActionResultListener(ButtonClickListener clickListener, ActionData data){
                    this.clickListener = clickListener;
                    this.data = data;
                }
                @Override
                public void onFailure() {
                    clickListener.adapter.saveAction(clickListener.message,data,"failure",null);
                    // buttonsAdapter and cardsAdapter are the holder's fields, so this refreshes
                    // the most recently created button list and all cards, not only the adapter
                    // that started the action.
                    buttonsAdapter.notifyDataSetChanged();
                    cardsAdapter.notifyDataSetChanged();
                }

                @Override
                public void onSuccess() {
                    clickListener.adapter.saveAction(clickListener.message,data,"success",null);
                    buttonsAdapter.notifyDataSetChanged();
                    cardsAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(String message) {
                    clickListener.adapter.saveAction(clickListener.message,data,"failure",message);
                    buttonsAdapter.notifyDataSetChanged();
                    cardsAdapter.notifyDataSetChanged();
                }

                @Override
                public void onSuccess(String message) {
                    clickListener.adapter.saveAction(clickListener.message,data,"success",message);
                    buttonsAdapter.notifyDataSetChanged();
                    cardsAdapter.notifyDataSetChanged();
                }
            }
        }

        /**
         * This stores a finished state with startTime 0 and no timer, replacing the cached pending
         * entry for the same identity.
         */
        final void saveAction(ChatMessage message, ActionData data, String actionStatus, String statusText){
            // startTime 0 keeps the next bind from restarting a timer, and a non-null status makes
            // that bind show the result.
            ActionState state = new ActionState(message.getMsgId(), data.id, data.name, data.label, data.actionName, false, actionStatus, statusText, 0, null);
            Hashtable table = new Hashtable();
            table.put(message.getMsgId(), state);
            // isTimerLoading false makes updateCachedAction put this finished state in place of
            // the pending one; if the entry is already gone, for example after a timeout result
            // was shown, nothing is saved.
            updateCachedAction(table, message, data.id, data.name, data.label, data.actionName, false);
            buttonsAdapter.notifyDataSetChanged();
        }
        /**
         * This replaces the first stored entry matching the identity. With isTimerLoading true the
         * entry is only removed. The replacement goes to the end of the list. If nothing matches,
         * nothing is saved. getActions() must not return null here, because this method has no null
         * check.
         */
        private void updateCachedAction(Hashtable action, ChatMessage message, String cardId, String name, String label, String clientActionName, boolean isTimerLoading){
            ArrayList<Hashtable> actionState = ActionStore.getActions();
            for (int i=0; i<actionState.size(); i++){
                Hashtable state = actionState.get(i);
                if (state == null) continue;
                ActionState s = (ActionState) state.get(message.getMsgId());
                if (s != null){
                    if (s.cardId.equals(cardId) && s.actionName.equals(clientActionName) && s.label.equals(label) && s.name.equals(name)){
                        // The loop returns right after the removal, so the index shift that
                        // removal causes never affects it.
                        actionState.remove(i);
                        if (!isTimerLoading) {
                            actionState.add(action);
                        }
                        ActionStore.saveActions(actionState);
                        return;
                    }
                }
            }
        }
        /**
         * Uses the same identity match as updateCachedAction, but takes the identity from the
         * ActionState itself; a match is always replaced with the given table, and a null store or
         * no match saves nothing.
         */
        private void replaceCachedAction(Hashtable table, ActionState action){
            ArrayList<Hashtable> actionState = ActionStore.getActions();
            if (actionState != null){
                for (int i = 0; i<actionState.size(); i++){
                    Hashtable state = actionState.get(i);
                    if (state == null) continue;
                    ActionState s = (ActionState) state.get(action.messageId);
                    if (s != null){
                        if (s.cardId.equals(action.cardId) && s.actionName.equals(action.actionName) && s.label.equals(action.label) && s.name.equals(action.name)){
                            actionState.remove(i);
                            actionState.add(table);
                            ActionStore.saveActions(actionState);
                            return;
                        }
                    }
                }
            }
        }
        /**
         * Returns the seconds left before a client action times out, from the stored "timeout"
         * preference in milliseconds (30000 when unset) and the sync time at which the action
         * started; a start of 0 or less returns 0.
         */
        public int remainingSeconds(long latsSync){
            // The cast applies to the long before the division, so the default 30000 becomes 30
            // seconds.
            int durationSec = (int) UiUtils.getPreferences().getLong("timeout", 30*1000)/1000;
            int elapsedSec = 0;
            if (latsSync > 0) {
                // For example, with a 30 s timeout, a start of 10000 and a current sync time of
                // 22000, elapsed is 12 and 18 seconds remain.
                elapsedSec = (int) ((SessionManager.getTimeSinceLastSync() - latsSync) / 1000);
                return durationSec - elapsedSec;
            }else {
                return 0;
            }
        }

        @Override
        public void onTick(int millisUntilFinished) {}

        @Override
        public void onFinish(ActionState action) {
            action.inProgress = false;
            action.status = "timeout";
            action.statusMessage = "Timeout";
            // startTime 0 keeps the next bind from starting another timer for this state.
            action.startTime = 0;
            Hashtable table = new Hashtable();
            table.put(action.messageId, action);
            // replaceCachedAction is used rather than updateCachedAction, so the timeout state
            // takes the pending entry's place in the store.
            replaceCachedAction(table, action);
            // Rebinds all cards so the row trades its spinner for the timeout label.
            cardsAdapter.notifyDataSetChanged();
        }
    }
}
