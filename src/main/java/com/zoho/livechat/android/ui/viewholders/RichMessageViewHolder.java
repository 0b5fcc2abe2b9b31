/*
 * Binds a chat message shown as a rich card: styled text, an optional image or video link preview,
 * and a list of action buttons drawn by the inner ActionAdapter. URL buttons open their link.
 * ActionClickListener saves an in-progress ActionState into the shared ActionStore list and then
 * dispatches client buttons to the handler in ClientActionRegistry. Results come back through
 * ClientActionCallback into onActionResult, or from an ActionTimer that marks the state as timed
 * out; each path rewrites the matching stored entry and refreshes the list. Stored entries are
 * keyed by message id and matched on actionName, label and name, and onBindViewHolder reads them
 * to show a spinner, a colored result or the plain label.
 */
package com.zoho.livechat.android.ui.viewholders;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zoho.commons.ActionStore;
import com.zoho.commons.ActionTimer;
import com.zoho.livechat.android.ActionData;
import com.zoho.livechat.android.ActionState;
import com.zoho.livechat.android.R;
import com.zoho.livechat.android.actions.ClientActionRegistry;
import com.zoho.livechat.android.session.SessionManager;
import com.zoho.livechat.android.session.UiUtils;
import com.zoho.livechat.android.listeners.LoaderTimerListener;
import com.zoho.livechat.android.model.BotMessage;
import com.zoho.livechat.android.model.BotMessage.DisplayCard;
import com.zoho.livechat.android.model.ChatBlock;
import com.zoho.livechat.android.model.ChatMessage;
import com.zoho.livechat.android.ui.listeners.ChatEventListener;
import com.zoho.livechat.android.utils.ChatUtils;
import com.zoho.livechat.android.utils.ColorUtils;
import com.zoho.livechat.android.utils.SpannableUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The thumbnail click listener reads messageType and videoUrl at click time, so it acts on
 * whatever message this holder bound last.
 */
public class RichMessageViewHolder extends BaseMessageHolder {

    private final LinearLayout contentLayout;
    private final CardView cardView;
    private final ImageView thumbnailView;
    private final TextView messageTextView;
    private final LinearLayout actionsLayout;
    private final RecyclerView actionsList;
    private final ChatEventListener listener;
    private final LinearLayoutManager layoutManager ;
    private final LinearLayout linkProviderLayout;
    private final LinearLayout providerClickArea;
    private final RelativeLayout titleLayout;
    private final TextView providerText;
    private final TextView titleText;
    private final ImageView faviconView;
    private final RelativeLayout linkPreviewLayout;
    /**
     * The thumbnail click compares this case-insensitively with "images" and "video". The initial
     * value matches neither, so a click does nothing until a card type has been read.
     */
    private String messageType = "type";
    private String videoUrl = null;
    /**
     * Raw link info of a video card; bind reads the keys thumbnail_url, provider_name,
     * provider_url, title and favicon_link from it.
     */
    private Hashtable linkData;

    /**
     * Adapter for the actions of the message bound last. Each bind that has actions replaces it,
     * and result and timer callbacks refresh whichever adapter this field holds at that moment.
     */
    ActionAdapter actionAdapter;

    public RichMessageViewHolder(View rootView, boolean continuity, ChatEventListener listener) {
        super(rootView, continuity);
        this.listener = listener;
        contentLayout = rootView.findViewById(R.id.rich_content_layout);
        // Caps the card width at the base holder's maximum, while the height follows the content.
        RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(getMaxWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLayout.setLayoutParams(contentLayoutParams);
        cardView = rootView.findViewById(R.id.rich_card_view);
        cardView.setCardBackgroundColor(ColorUtils.getColor(cardView.getContext(),R.color.rich_card_background));
        thumbnailView = rootView.findViewById(R.id.rich_thumbnail);
        messageTextView = rootView.findViewById(R.id.rich_message_text);
        messageTextView.setTypeface(UiUtils.getTypeface());
        actionsLayout = rootView.findViewById(R.id.rich_actions_layout);
        // SRC_ATOP tints the existing background drawable with the actions color but keeps the
        // drawable's shape.
        actionsLayout.getBackground().setColorFilter(ColorUtils.getColor(actionsLayout.getContext(), R.color.rich_actions_background), PorterDuff.Mode.SRC_ATOP);
        actionsList = rootView.findViewById(R.id.rich_actions_list);
        actionsList.getBackground().setColorFilter(ColorUtils.getColor(actionsList.getContext(), R.color.rich_actions_background), PorterDuff.Mode.SRC_ATOP);
        // Created once here and reused by every bind.
        layoutManager = new LinearLayoutManager(actionsList.getContext());
        //Link preview
        linkPreviewLayout = rootView.findViewById(R.id.link_preview_layout);
        linkProviderLayout = rootView.findViewById(R.id.link_provider_layout);
        linkProviderLayout.setBackgroundColor(ColorUtils.getColor(linkProviderLayout.getContext(),R.color.link_provider_background));
        providerClickArea = rootView.findViewById(R.id.link_provider_click_area);
        providerText = rootView.findViewById(R.id.link_provider_text);
        providerText.setTypeface(UiUtils.getTypeface());
        providerText.setTextColor(ColorUtils.getColor(providerText.getContext(),R.color.link_provider_text_color));
        titleLayout = rootView.findViewById(R.id.link_title_layout);
        titleText = rootView.findViewById(R.id.link_title_text);
        titleText.setTypeface(UiUtils.getTypeface(), Typeface.BOLD);
        titleText.setTextColor(ColorUtils.getColor(titleText.getContext(),R.color.link_title_text_color));
        faviconView = rootView.findViewById(R.id.link_favicon);
    }

    /**
     * Applies code and link highlighting first, then replaces a fixed run of ten underscores
     * through SpannableUtils.formatBlanks.
     */
    private SpannableStringBuilder styleText(Context context, String messageText) {
        int codeColor = ColorUtils.getColor(context,R.color.message_code_text);
        int codeBackgroundColor = ColorUtils.getColor(context,R.color.message_code_background);
        int linkColor = ColorUtils.getColor(context,R.color.message_link);
        SpannableStringBuilder ssb = new SpannableStringBuilder(messageText);
        ssb = SpannableUtils.applyFormatting(context, ssb, codeColor, codeBackgroundColor, linkColor, false);
        ssb = SpannableUtils.formatBlanks(ssb, "__________");
        return ssb;
    }

    @Override
    public void bind(ChatBlock block, ChatMessage chatMessage, boolean hasHeader) {
        super.bind(block, chatMessage, hasHeader);

        // Every preview part starts hidden because holders are recycled; below, only the parts
        // that have data are shown again.
        linkPreviewLayout.setVisibility(View.GONE);
        titleLayout.setVisibility(View.GONE);
        faviconView.setVisibility(View.GONE);
        linkProviderLayout.setVisibility(View.GONE);
        // The text is decoded before styling, so the formatting and blank markers are matched on
        // the decoded text.
        messageTextView.setText(styleText(itemView.getContext(), ChatUtils.decodeText(chatMessage.getText())));
        final BotMessage botMessage = chatMessage.getMsgMeta();
        if(botMessage != null && botMessage.getDisplayCard() != null){
            messageType = botMessage.getDisplayCard().getType();
        }
        // A card image takes precedence over the video preview, so a video card that also has an
        // image shows no provider, title or favicon row.
        if (botMessage != null && botMessage.getDisplayCard() != null) {
            if (botMessage.getDisplayCard().getImage() != null) {
                thumbnailView.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(botMessage.getDisplayCard().getImage(), thumbnailView);
            } else if (messageType.equalsIgnoreCase("video")) {
                thumbnailView.setVisibility(View.VISIBLE);
                linkPreviewLayout.setVisibility(View.VISIBLE);
                BotMessage.DisplayCard card = botMessage.getDisplayCard();
                videoUrl = card.getUrl();
                linkData = card.getLinkInfo();
                String thumbnail = ChatUtils.toStringValue(linkData.get("thumbnail_url"));
                // An empty string counts as absent here and in the checks below; with no thumbnail
                // URL the view is shown but nothing is loaded into it.
                if (thumbnail.length() > 0) {
                    ImageLoader.getInstance().displayImage(thumbnail, thumbnailView);
                }
                String providerName = ChatUtils.toStringValue(linkData.get("provider_name"));
                if (providerName.length() <= 0) {
                    try {
                        URL videoPreviewUrl = new URL(videoUrl);
                        providerName = videoPreviewUrl.getHost();
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                }
                String providerUrl = ChatUtils.toStringValue(linkData.get("provider_url"));
                if (providerName.length() > 0) {
                    linkProviderLayout.setVisibility(View.VISIBLE);
                    providerText.setText(providerName);
                    // Without a provider URL the listener is set to null, so a recycled row cannot
                    // open the provider of an earlier card.
                    if (providerUrl.length() > 0) {
                        providerClickArea.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ChatUtils.openUrl(providerUrl);
                            }
                        });
                    } else {
                        providerClickArea.setOnClickListener(null);
                    }
                }
                // The title row appears only when the key exists and its value is non-empty; the
                // favicon below follows the same rule.
                if (linkData.containsKey("title")) {
                    String title = ChatUtils.toStringValue(linkData.get("title"));
                    if (title.length() > 0) {
                        titleLayout.setVisibility(View.VISIBLE);
                        titleText.setText(title);
                    }
                }
                if (linkData.containsKey("favicon_link")) {
                    String favicon = ChatUtils.toStringValue(linkData.get("favicon_link"));
                    if (favicon.length() > 0) {
                        faviconView.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(favicon, faviconView);
                    }
                }
            } else {
                thumbnailView.setVisibility(View.GONE);
            }
        } else {
            thumbnailView.setVisibility(View.GONE);
        }
        //Set actions if available
        if (botMessage != null && botMessage.getDisplayCard() != null && botMessage.getDisplayCard().getActions() != null) {
            ArrayList actions = botMessage.getDisplayCard().getActions();
            // Drops every client action that has no registered handler
            for (int i = 0; i < actions.size(); i++) {
                Hashtable action = (Hashtable) actions.get(i);
                if (action != null && "client_action".equalsIgnoreCase(ChatUtils.toStringValue(action.get("type")))) {
                    String actionName = ChatUtils.toStringValue(action.get("clientaction_name"));
                    if(!ClientActionRegistry.getActionNames().contains(actionName)) {
                        actions.remove(i);
                        i--;
                    }
                }
            }
            // If filtering removed every action, the area is hidden rather than shown empty.
            if(actions.size() > 0){
                actionsLayout.setVisibility(View.VISIBLE);
                actionsList.setLayoutManager(layoutManager);
                // A fresh adapter per bind, so its rows and timer belong to this message only.
                actionAdapter = new ActionAdapter(actions, botMessage.getDisplayCard(), chatMessage);
                actionsList.setAdapter(actionAdapter);
            }
            else{
                actionsLayout.setVisibility(View.GONE);
            }
        } else {
            actionsLayout.setVisibility(View.GONE);
        }

        //Set click action on thumbnail
        thumbnailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    if(messageType.equalsIgnoreCase("images")){
                        listener.onInfoIconClick(chatMessage);
                    }
                    else if(messageType.equalsIgnoreCase("video")){
                        ChatUtils.openUrl(videoUrl);
                    }
                }
            }
        });
    }

    /**
     * Removes the drawable now in the thumbnail; bind never clears it, it only hides the view or
     * starts a new load.
     */
    public void clearThumbnail() {
        thumbnailView.setImageDrawable(null);
    }

    /**
     * Draws one row per action Hashtable and receives ActionTimer callbacks for client actions
     * that are still running.
     */
    public class ActionAdapter extends RecyclerView.Adapter<ActionAdapter.ActionViewHolder> implements LoaderTimerListener {

        // Outer view holder, read by the click listeners of this adapter
        final RichMessageViewHolder holder = RichMessageViewHolder.this;

        private ArrayList items;
        ChatMessage message;
        private DisplayCard payload;
        /**
         * The last timer read from or started for a stored state. All rows of this adapter share
         * it, so it tracks whichever matching row was bound most recently.
         */
        private ActionTimer activeTimer;

        ActionAdapter(ArrayList items, DisplayCard payload, ChatMessage message) {
            this.items = items;
            this.payload = payload;
            this.message = message;
        }

        /**
         * Builds a finished state that holds the result and status message under the message id,
         * puts it in place of the stored entry for this button, then refreshes the holder's
         * current adapter so onBindViewHolder colors the label. If no stored entry matches,
         * nothing is saved.
         */
        final void onActionResult(ChatMessage chatMessage, ActionData actionData, String result, String statusMessage){
            final ActionState actionState = new ActionState(chatMessage.getMsgId(), actionData.id, actionData.name, actionData.label, actionData.actionName, false, result, statusMessage, 0,null);
            Hashtable<String, ActionState> newStateTable = new Hashtable<>();
            newStateTable.put(chatMessage.getMsgId(), actionState);
            replaceStoredAction(newStateTable, chatMessage, actionData.name, actionData.label, actionData.actionName, false);
            actionAdapter.notifyDataSetChanged();
        }

        /**
         * Finds the first stored table whose entry under this message id matches actionName, label
         * and actionsName. It removes that table and, unless isOld is true, appends newActionState
         * at the end, then saves. With isOld true the call is a pure delete, and with no match the
         * store is left unsaved.
         */
        private void replaceStoredAction(Hashtable newActionState, ChatMessage chatMessage, String actionsName, String label, String actionName, boolean isOld){
            ArrayList<Hashtable> storedActions = ActionStore.getActions();
            for (int j = 0; j < storedActions.size(); j++) {
                Hashtable<String, ActionState> table = (Hashtable<String, ActionState>) storedActions.get(j);
                if (table != null) {
                    ActionState state = (ActionState) table.get(chatMessage.getMsgId());
                    if (state != null && state.actionName.equals(actionName) && state.label.equals(label) && state.name.equals(actionsName)) {
                        storedActions.remove(j);
                        if(!isOld) {
                            storedActions.add(newActionState);
                        }
                        ActionStore.saveActions(storedActions);
                        break;
                    }
                }
            }
        }

        /**
         * Same matching as replaceStoredAction, but keyed by the state's messageId. It always
         * writes the new entry in place of the old one.
         */
        private void updateStoredAction(Hashtable newActionState, ActionState currentState){
            ArrayList<Hashtable> storedActions = ActionStore.getActions();
            if(storedActions != null){
                for (int j = 0; j < storedActions.size(); j++) {
                    Hashtable<String, ActionState> table = (Hashtable<String, ActionState>) storedActions.get(j);
                    if (table != null) {
                        ActionState state = (ActionState) table.get(currentState.messageId);
                        if (state != null && state.actionName.equals(currentState.actionName) && state.label.equals(currentState.label) && state.name.equals(currentState.name)) {
                            storedActions.remove(j);
                            storedActions.add(newActionState);
                            ActionStore.saveActions(storedActions);
                            break;
                        }
                    }
                }
            }
        }

        /**
         * Returns the whole seconds left of the action timeout. The "timeout" preference is read
         * in milliseconds with a default of 30000, so 30 seconds. Elapsed time uses the same
         * getTimeSinceLastSync clock that the click handler stores as the start. For example, with
         * the default and a start 12,500 ms earlier, 30 - 12 = 18. A start time of zero gives 0,
         * and once the timeout has passed the result is negative.
         */
        public int remainingTimeout(long startTime) {
            SharedPreferences sharedPreferences = UiUtils.getPreferences();
            int timeout = (int) sharedPreferences.getLong("timeout", 30000) / 1000;
            int remainingTime;
            if(startTime > 0){
                long now = SessionManager.getTimeSinceLastSync();
                remainingTime = timeout - (int)((now - startTime)/1000);
            }
            else {
                remainingTime = 0;
            }
            return remainingTime;
        }

        @Override
        public void onBindViewHolder(ActionViewHolder holder, int position) {
            // Any exception while binding, such as a missing type, is logged rather than thrown,
            // and the row keeps what was set before it.
            try {
                Hashtable item = (Hashtable) items.get(position);
                String label = (String) item.get("label");
                final String name = (String) item.get("name");
                String type = (String) item.get("type");
                final ChatMessage chatMessage = message;
                // Rows are recycled, so the label, its color and the hidden spinner are reset
                // before the stored state is applied.
                holder.labelText.setText(label);
                holder.labelText.setVisibility(View.VISIBLE);
                holder.labelText.setTextColor(ColorUtils.getColor(holder.labelText.getContext(),R.color.action_label_text));
                holder.progressBar.setVisibility(View.GONE);

                if (type.equalsIgnoreCase("url")) {
                    final String link = (String) item.get("link");
                    holder.buttonLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ChatUtils.openUrl(link);
                        }
                    });
                } else if (type.equalsIgnoreCase("client_action")) {
                    final String actionName = (String) item.get("clientaction_name");
                    // The first stored state that matches this button by message id plus
                    // actionName, label and name decides what the row shows.
                    ArrayList<Hashtable> storedActions = ActionStore.getActions();

                    if (storedActions != null && storedActions.size() > 0) {
                        for (int j = 0; j < storedActions.size(); j++) {
                            Hashtable<String, ActionState> table = storedActions.get(j);
                            if (table != null) {
                                ActionState state = table.get(chatMessage.getMsgId());
                                if (state != null && state.actionName.equals(actionName) && state.label.equals(label) && state.name.equals(name)) {
                                    boolean startTimer = false;
                                    activeTimer = state.timer;
                                    // A nonzero start time means the action is still waiting for a
                                    // result. A new timer replaces any earlier one and runs for
                                    // the remaining seconds, so the timeout survives a rebind; for
                                    // example, 18 seconds left gives 18000 ms. A remaining time of
                                    // 0 starts no timer.
                                    if (state.startTime != 0) {
                                        final int timeoutSeconds = remainingTimeout(state.startTime);
                                        if(timeoutSeconds != 0) {
                                            if (activeTimer != null) {
                                                activeTimer.cancel();
                                            }
                                            activeTimer = new ActionTimer(timeoutSeconds * 1000, 1000, state);
                                            activeTimer.setListener(this);
                                            activeTimer.start();
                                            // Keeps the timer on the state object so that a later
                                            // bind reading the same object can cancel it above.
                                            state.timer = activeTimer;
                                            startTimer = true;
                                        }
                                    }
                                    // A status means a result arrived from the callback or the
                                    // timer. The label shows the status message, with the literal
                                    // "Timeout" replaced by the localized action_timeout text, in
                                    // green for success and red for failure or timeout; with no
                                    // status message the plain label stays.
                                    if (state.status != null) {
                                        holder.labelText.setVisibility(View.VISIBLE);
                                        if (state.statusMessage != null) {
                                            if (state.statusMessage.equalsIgnoreCase("Timeout")) {
                                                holder.labelText.setText(holder.labelText.getContext().getResources().getString(R.string.action_timeout));
                                            } else {
                                                holder.labelText.setText(state.statusMessage);
                                            }
                                        }

                                        if (state.status.equalsIgnoreCase("success")) {
                                            holder.labelText.setTextColor(Color.GREEN);
                                        } else if (state.status.equalsIgnoreCase("failure") || state.status.equalsIgnoreCase("timeout")) {
                                            holder.labelText.setTextColor(Color.RED);
                                        }

                                        //Result is shown, so the stored entry is removed
                                        ActionState actionState = new ActionState(chatMessage.getMsgId(), chatMessage.getMsgId(), name, label, actionName, false, null, null, 0, startTimer ? activeTimer : null);
                                        Hashtable<String, ActionState> newStateTable = new Hashtable<>();
                                        newStateTable.put(chatMessage.getMsgId(), actionState);
                                        // isOld true deletes the matched entry without storing the
                                        // state built above. The result is therefore shown on this
                                        // bind only, and the click check no longer blocks the
                                        // button afterwards.
                                        replaceStoredAction(newStateTable, chatMessage, name, label, actionName, true);
                                        break;
                                    }
                                    else{
                                        // No status yet means the handler has not answered, so a
                                        // spinner replaces the label.
                                        holder.progressBar.setVisibility(View.VISIBLE);
                                        holder.labelText.setVisibility(View.GONE);
                                        break;
                                    }
                                }
                                else{
                                    holder.progressBar.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                    // Attached whether or not a state was found; the listener runs its own store
                    // check to ignore presses while an entry exists for this button.
                    holder.buttonLayout.setOnClickListener(new ActionClickListener(this, chatMessage, actionName, label, name));
                }
                // The divider is hidden only under the last row: with three actions, only position
                // 2 has none.
                if (position ==  getItemCount() - 1){
                    holder.divider.setVisibility(View.GONE);
                }
                else{
                    holder.divider.setVisibility(View.VISIBLE);
                }
            }
            catch (Exception e) {
                ChatUtils.logException(e);
            }
        }

        @Override
        public ActionViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Inflates against the parent for its layout params but does not attach, because
            // RecyclerView adds the view itself.
            View root = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rich_action_item, viewGroup, false);
            return new ActionViewHolder(root);
        }

        class ActionViewHolder extends RecyclerView.ViewHolder {

            private LinearLayout buttonLayout;
            private TextView labelText;
            private View divider;
            private ProgressBar progressBar;


            ActionViewHolder(View root) {
                super(root);
                buttonLayout = root.findViewById(R.id.action_button_layout);
                labelText = root.findViewById(R.id.action_label);
                labelText.setTypeface(UiUtils.getMediumFont());
                divider  = root.findViewById(R.id.action_divider);
                progressBar  = root.findViewById(R.id.action_progress);
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as no rows.
            if(items == null){
                return 0;
            }
            return items.size();
        }

        @Override
        public void onTick(int timeout) {

        }

        @Override
        public void onFinish(ActionState state) {
            state.inProgress = false;
            state.status = "timeout";
            state.statusMessage = "Timeout";
            state.startTime = 0;
            Hashtable<String, ActionState> hashtable = new Hashtable<>();
            hashtable.put(state.messageId, state);
            updateStoredAction(hashtable, state);
            if(actionAdapter != null) {
                actionAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Carries the identity of one button (its message, actionName, label and name) and the adapter
     * to report results to.
     */
    static class ActionClickListener implements View.OnClickListener{

        final RichMessageViewHolder.ActionAdapter adapter;
        final ChatMessage chatMessage ;
        final String actionName;
        final String label;
        final String name;

        ActionClickListener(RichMessageViewHolder.ActionAdapter adapter, ChatMessage chatMessage, String actionName, String label, String name){
            this.adapter = adapter;
            this.chatMessage = chatMessage;
            this.actionName = actionName;
            this.label = label;
            this.name = name;
        }

        @Override
        public void onClick(View v) {
            // A matching stored entry, whether running or holding an unshown result, makes the
            // press do nothing.
            ArrayList<Hashtable> storedActions = ActionStore.getActions();
            boolean isEnabled = true;
            if (storedActions != null && storedActions.size() > 0) {
                for (int j = 0; j < storedActions.size(); j++) {
                    Hashtable<String, ActionState> table = storedActions.get(j);
                    if (table != null) {
                        ActionState state = table.get(chatMessage.getMsgId());
                        if (state != null && state.actionName.equals(actionName) && state.label.equals(label) && state.name.equals(name)) {
                            isEnabled = false;
                            break;
                        }
                    }
                }
            }

            if(isEnabled) {
                // The press only proceeds when a handler is registered and still lists this action
                // name.
                if(ClientActionRegistry.getActionHandler() != null && ClientActionRegistry.getActionNames().contains(actionName)){
                    long timeSinceLastSync = SessionManager.getTimeSinceLastSync();
                    // The in-progress state is saved before the handler is called, so a rebind
                    // shows the spinner and restarts the timeout from this start time.
                    final ActionState actionState = new ActionState(chatMessage.getMsgId(), chatMessage.getMsgId(), name, label, actionName, true, null, null, timeSinceLastSync,null);
                    // A null store becomes a new list holding just this entry.
                    if(storedActions == null){
                        storedActions = new ArrayList<>();
                    }
                    Hashtable<String, ActionState> stateTable = new Hashtable<>();
                    stateTable.put(adapter.message.getMsgId(), actionState);
                    storedActions.add(stateTable);
                    ActionStore.saveActions(storedActions);
                    final ActionData actionData = new ActionData(null, name, label, actionName);
                    try{
                        // The handler reports back through ClientActionCallback into
                        // adapter.onActionResult. If it throws, the error is logged and the
                        // in-progress entry saved above stays in the store.
                        ClientActionRegistry.getActionHandler().handleCustomAction(actionData,new ClientActionCallback(this, actionData));
                        // Refreshes the holder's current adapter so this row switches to the
                        // spinner.
                        if(adapter.holder.actionAdapter != null) {
                            adapter.holder.actionAdapter.notifyDataSetChanged();
                        }
                    }
                    catch(Exception e){
                        ChatUtils.logException(e);
                    }
                }
            }
        }
    }
}
