/*
 * Renders a bot message as a card with a formatted title, an optional image, a list of links and a
 * list of action buttons. bind fills the title, attaches a LinkAdapter for the links and an
 * ActionButtonAdapter for the actions after dropping client actions that have no registered name.
 * Client-action buttons share their state through ActionStore, a saved list of one-entry tables
 * keyed by message id. ActionClickListener adds an in-progress entry and calls the registered
 * handler, CustomActionCallback writes the success or failure back through saveActionResult, and
 * an ActionTimer turns an unanswered entry into a timeout. Each rebind reads the store to show a
 * progress bar, a result or the plain label.
 */
package com.zoho.livechat.android.ui.viewholders;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.zoho.livechat.android.session.SessionManager;
import com.zoho.livechat.android.session.UiUtils;
import com.zoho.livechat.android.listeners.LoaderTimerListener;
import com.zoho.livechat.android.model.BotMessage;
import com.zoho.livechat.android.model.ChatBlock;
import com.zoho.livechat.android.model.ChatMessage;
import com.zoho.livechat.android.ui.listeners.ChatEventListener;
import com.zoho.livechat.android.utils.ChatUtils;
import com.zoho.livechat.android.utils.ColorUtils;
import com.zoho.livechat.android.utils.SpannableUtils;

import java.util.ArrayList;
import java.util.Hashtable;

public class ActionCardHolder extends BaseMessageHolder {

    private LinearLayout cardContainer;
    private RecyclerView linksView;
    private LinearLayout buttonsContainer;
    private LinearLayout footer;
    private RecyclerView buttonsList;
    private LinearLayout bottomBar;
    private TextView title;
    private ImageView image;
    /**
     * The adapter from the latest bind; the store-changing paths call notifyDataSetChanged on it
     * so the rows redraw from ActionStore.
     */
    ActionButtonAdapter buttonAdapter;
    private LinearLayout headerBox;

    /**
     * Created once per holder and set again on every bind, so recycled cards reuse the same
     * managers instead of allocating new ones.
     */
    private LinearLayoutManager linksLayoutManager;
    private LinearLayoutManager buttonsLayoutManager;

    private ChatEventListener listener2;
    public ActionCardHolder(View itemView, boolean isDragEnabled, ChatEventListener listener) {
        super(itemView, isDragEnabled);
        this.listener2=listener;
        cardContainer = itemView.findViewById(R.id.action_card_container);
        // The width is capped at getMaxWidth() and the height is -2, which is WRAP_CONTENT.
        cardContainer.setLayoutParams(new RelativeLayout.LayoutParams(getMaxWidth(), -2));
        headerBox = itemView.findViewById(R.id.action_card_header);
        headerBox.setBackground(headerBox.getContext().getResources().getDrawable(R.drawable.card_background));
        // SRC_ATOP tints only the drawable's opaque pixels, so the card shape is kept while its
        // colour follows the theme resource.
        headerBox.getBackground().setColorFilter(ColorUtils.getColor(headerBox.getContext(), R.color.card_background_color), PorterDuff.Mode.SRC_ATOP);
        image = itemView.findViewById(R.id.action_card_image);
        title = itemView.findViewById(R.id.action_card_title);
        title.setTypeface(UiUtils.getBoldTypeface());

        linksView = itemView.findViewById(R.id.action_card_links);
        linksView.getBackground().setColorFilter(ColorUtils.getColor(linksView.getContext(), R.color.card_list_background_color), PorterDuff.Mode.SRC_ATOP);
        linksLayoutManager = new LinearLayoutManager(linksView.getContext());

        buttonsContainer = itemView.findViewById(R.id.action_card_buttons_container);
        buttonsContainer.setBackground(buttonsContainer.getContext().getResources().getDrawable(R.drawable.card_background));
        buttonsContainer.getBackground().setColorFilter(ColorUtils.getColor(buttonsContainer.getContext(), R.color.card_background_color), PorterDuff.Mode.SRC_ATOP);
        footer = itemView.findViewById(R.id.action_card_footer);
        footer.getBackground().setColorFilter(ColorUtils.getColor(footer.getContext(), R.color.card_background_color), PorterDuff.Mode.SRC_ATOP);

        buttonsList = itemView.findViewById(R.id.action_card_buttons);
        buttonsList.getBackground().setColorFilter(ColorUtils.getColor(buttonsList.getContext(), R.color.card_list_background_color), PorterDuff.Mode.SRC_ATOP);
        buttonsLayoutManager = new LinearLayoutManager(buttonsList.getContext());

        bottomBar = itemView.findViewById(R.id.action_card_bottom_bar);
        bottomBar.setBackground(bottomBar.getContext().getResources().getDrawable(R.drawable.card_background));
        bottomBar.getBackground().setColorFilter(ColorUtils.getColor(bottomBar.getContext(), R.color.card_background_color), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Runs SpannableUtils.applyFormatting with the bold, underline and highlight colours first,
     * then passes the styled text to formatBlanks with the underscore run; both calls replace ss
     * with the builder they return.
     */
    private SpannableStringBuilder formatTitle(Context context,String msg){
        int bColor = ColorUtils.getColor(context, R.color.message_bold_color);
        int uColor = ColorUtils.getColor(context, R.color.message_underline_color);
        int highlightedTextColor = ColorUtils.getColor(context, R.color.message_highlight_color);
        SpannableStringBuilder ss = new SpannableStringBuilder(msg);
        ss = SpannableUtils.applyFormatting(context, ss, bColor, uColor, highlightedTextColor, false);
        ss = SpannableUtils.formatBlanks(ss, "__________");
        return ss;
    }


    /**
     * Reads the card from cm.getMsgMeta(); a null meta or a null display card leaves the links,
     * the buttons and the image all hidden.
     */
    @Override
    public void bind(ChatBlock block, ChatMessage cm, boolean pd){
        super.bind(block,cm, pd);
        // The text is decoded by ChatUtils.decodeText before it is styled.
        title.setText(formatTitle(itemView.getContext(), ChatUtils.decodeText(cm.getText())));
        BotMessage b = cm.getMsgMeta();
        // Reset first because holders are recycled; a previous card's links and buttons must not
        // show on a card without any.
        linksView.setVisibility(View.GONE);
        buttonsContainer.setVisibility(View.GONE);
        if(b != null && b.getDisplayCard() != null) {
            ArrayList<Hashtable<String, String>> links = b.getDisplayCard().getLinks();
            if (links != null && links.size() > 0) {
                linksView.setVisibility(View.VISIBLE);
                linksView.setLayoutManager(linksLayoutManager);
                LinkAdapter linkAdapter = new LinkAdapter(links);
                linksView.setAdapter(linkAdapter);
            }
            if (b.getDisplayCard().getActions() != null) {
                ArrayList<Hashtable<String, String>> actions = b.getDisplayCard().getActions();

                // Drop client actions that have no registered handler
                for(int x=0;x<actions.size();x++){
                    Hashtable<String, String> action = actions.get(x);
                    if(action!=null){
                        if("client_action".equalsIgnoreCase(ChatUtils.toStringValue(action.get("type")))){
                            String action_name = ChatUtils.toStringValue(action.get("clientaction_name"));
                            if(!ClientActionRegistry.getActionNames().contains(action_name)){
                                // Removing at x shifts the next action into slot x, and x-- makes
                                // the loop check that slot again. For example, with [a, b, c]
                                // where a is unregistered, b moves to 0 and is still checked. The
                                // removal edits the display card's own list, so later binds get
                                // the already-filtered list.
                                actions.remove(x);
                                x--;
                            }
                        }
                    }
                }

                // An action list that ends up empty after the filter keeps the whole button area
                // hidden.
                if(actions.size()>0) {
                    buttonsContainer.setVisibility(View.VISIBLE);
                    buttonsList.setLayoutManager(buttonsLayoutManager);
                    buttonAdapter = new ActionButtonAdapter(actions, b.getDisplayCard(), cm);
                    buttonsList.setAdapter(buttonAdapter);
                }else{
                    buttonsContainer.setVisibility(View.GONE);
                }
            }
        }

        // The image is loaded by the shared ImageLoader singleton into the view; with no image URL
        // the view is hidden.
        if(b != null && b.getDisplayCard() != null && b.getDisplayCard().getImage() != null) {
            image.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(b.getDisplayCard().getImage(), image);
        } else {
            image.setVisibility(View.GONE);
        }
        // The click listener is set on every bind, even when the image is hidden, so it always
        // refers to the current message.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener2.onInfoIconClick(cm);
            }
        });
    }

    /**
     * One adapter per card. It shows each action as a row, opens URLs for "url" actions and, for
     * "client_action" rows, draws state kept in ActionStore and restarts any countdown that is
     * still running.
     */
    public class ActionButtonAdapter extends RecyclerView.Adapter<ActionButtonAdapter.ActionButtonViewHolder> implements LoaderTimerListener {

        private ArrayList actions;
        private com.zoho.livechat.android.model.BotMessage.DisplayCard cardData;
        ChatMessage message;
        /**
         * Lets ActionClickListener, a static class, reach the holder's current buttonAdapter so it
         * can refresh after a click.
         */
        final ActionCardHolder cardHolder = ActionCardHolder.this;

        /**
         * Holds the timer last started or found by this adapter; all rows of the card share this
         * one field.
         */
        private ActionTimer activeTimer;

        ActionButtonAdapter(ArrayList<Hashtable<String, String>> actions,com.zoho.livechat.android.model.BotMessage.DisplayCard cardData,ChatMessage message) {
            this.actions = actions;
            this.cardData = cardData;
            this.message = message;
        }

        /**
         * Called by CustomActionCallback when the handler reports a result. It builds a state with
         * the result status and message, a start time of 0 and no timer, then swaps it in for the
         * stored entry of the same name, label and action name. If no such entry exists, nothing
         * is saved.
         */
        final void saveActionResult(ChatMessage message, ActionData actionData, String status, String msg) {
            ActionState state = new ActionState(message.getMsgId(), actionData.id, actionData.name, actionData.label, actionData.actionName, false,
                    status, msg, 0, null);
            Hashtable storeObj = new Hashtable();
            storeObj.put(message.getMsgId(), state);
            updateStoredAction(storeObj,message,actionData.name,actionData.label,actionData.actionName,false);
            if (buttonAdapter != null) {
                buttonAdapter.notifyDataSetChanged();
            }
        }

        /**
         * Scans the stored list for the first table whose state for this message matches
         * actionName, label and name. It removes that table, appends state at the end unless
         * onlyRemove is true, saves the list and stops. The list is assumed to be non-null here.
         */
        private void updateStoredAction(Hashtable state, ChatMessage message,String name,String btnName,String actionName,boolean onlyRemove) {
            ArrayList actionsFromStore = ActionStore.getActions();
            for (int i = 0; i < actionsFromStore.size(); i++) {
                Hashtable ht = (Hashtable) actionsFromStore.get(i);
                if (ht != null) {
                    ActionState as = (ActionState) ht.get(message.getMsgId());
                    if (as != null && as.actionName.equals(actionName) && as.label.equals(btnName) && as.name.equals(name)) {
                        actionsFromStore.remove(i);
                        if(!onlyRemove) {
                            actionsFromStore.add(state);
                        }
                        ActionStore.saveActions(actionsFromStore);
                        break;
                    }
                }
            }
        }

        /**
         * Works like updateStoredAction but takes the ids and names from finalState, checks for a
         * null store, and always appends the replacement.
         */
        private void replaceStoredAction(Hashtable _state, ActionState finalState){
            ArrayList actionsFromStore = ActionStore.getActions();
            if (actionsFromStore != null) {
                for (int i = 0; i < actionsFromStore.size(); i++) {
                    Hashtable ht = (Hashtable) actionsFromStore.get(i);
                    if (ht != null) {
                        ActionState as = (ActionState) ht.get(finalState.messageId);
                        if (as != null && as.actionName.equals(finalState.actionName) && as.label.equals(finalState.label) && as.name.equals(finalState.name)) {
                            actionsFromStore.remove(i);
                            actionsFromStore.add(_state);
                            ActionStore.saveActions(actionsFromStore);
                            break;
                        }
                    }
                }
            }
        }

        /**
         * Gives the seconds left of a countdown that started at start on the sync clock. The
         * timeout preference is read in milliseconds, 30000 by default, and turned into whole
         * seconds. For example, with the default of 30 seconds and 12,500 ms elapsed, 30 - 12 =
         * 18. A start of 0 or below yields 0.
         */
        public int remainingSeconds(long start) {
            int remaining = (int)UiUtils.getPreferences().getLong("timeout", 30000) / 1000;
            if (start > 0) {
                remaining -= (int)((SessionManager.getTimeSinceLastSync() - start) / 1000);
            } else {
                remaining = 0;
            }
            return remaining;
        }

        /**
         * All binding runs inside the try, so a failing row, for example one with no "type" key,
         * is logged and keeps whatever was set up to the point of failure.
         */
        @Override
        public void onBindViewHolder(final ActionButtonViewHolder contactViewHolder, final int position) {
            try {
                // Each action is a string table with the keys "label", "name", "type" and, by
                // type, "link" or "clientaction_name".
                final Hashtable<String,String> action = (Hashtable<String,String>) actions.get(position);
                String btnName = action.get("label");
                final String name = (action.get("name"));
                String type = action.get("type");
                final ChatMessage msg = message;

                // The label, its colour and a hidden progress bar are set first, so a recycled row
                // starts plain before any stored state is applied.
                contactViewHolder.labelView.setText(btnName);
                contactViewHolder.labelView.setVisibility(View.VISIBLE);
                contactViewHolder.labelView.setTextColor(ColorUtils.getColor(contactViewHolder.labelView.getContext(), R.color.action_button_text_color));
                contactViewHolder.progressBar.setVisibility(View.GONE);

                if (type.equalsIgnoreCase("url")) {
                    final String link = action.get("link");
                    contactViewHolder.buttonContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ChatUtils.openUrl(link);
                        }
                    });
                }else if(type.equalsIgnoreCase("client_action")){
                    final String actionName = action.get("clientaction_name");

                    // Looks for a stored state that belongs to this message and to this exact
                    // button; the first match decides how the row looks.
                    ArrayList<Hashtable> actionsFromStore = ActionStore.getActions();
                    if(actionsFromStore!=null && actionsFromStore.size()>0){
                        for(int x=0;x<actionsFromStore.size();x++) {
                            Hashtable h = actionsFromStore.get(x);
                            if (h != null) {
                                ActionState state = (ActionState) h.get(msg.getMsgId());
                                if (state != null && state.actionName.equals(actionName) && state.label.equals(btnName) && state.name.equals(name)) {
                                    // Starts from the state's own timer, so the cancel below stops
                                    // that state's earlier countdown before a new one starts.
                                    activeTimer = state.timer;
                                    long l = state.startTime;

                                    boolean liveTimer = false;
                                    // A start time of 0 means no countdown is pending. Otherwise a
                                    // new ActionTimer counts the remaining seconds in one-second
                                    // steps and calls onFinish on this adapter at the end; it is
                                    // kept in the state so a later bind can cancel it.
                                    if (l != 0) {
                                        int remaining = remainingSeconds(l);
                                        if (remaining != 0) {
                                            liveTimer = true;
                                            if(activeTimer!=null){
                                                activeTimer.cancel();
                                            }
                                            activeTimer = new ActionTimer(remaining * 1000, 1000,state);
                                            activeTimer.setListener(this);
                                            activeTimer.start();
                                            state.timer = activeTimer;
                                        }
                                    }

                                    // A non-null status means the handler answered or the timer
                                    // ran out; a null status means the action is still in
                                    // progress.
                                    if (state.status != null) {
                                        contactViewHolder.labelView.setVisibility(View.VISIBLE);
                                        if (state.statusMessage != null) {
                                            // The stored "Timeout" message is replaced by the
                                            // localized timeout string; any other message is shown
                                            // as stored, and a null message leaves the button
                                            // label in place.
                                            if (state.statusMessage.equalsIgnoreCase("Timeout")) {
                                                contactViewHolder.labelView.setText(contactViewHolder.labelView.getContext().getResources().getString(R.string.action_timeout));
                                            } else
                                                contactViewHolder.labelView.setText(state.statusMessage);
                                        }
                                        // Success and failure or timeout each get a fixed text
                                        // colour; any other status keeps the default button
                                        // colour.
                                        if (state.status.equalsIgnoreCase("success")) {
                                            contactViewHolder.labelView.setTextColor(-16711936);
                                        } else if (state.status.equalsIgnoreCase("failure") || state.status.equalsIgnoreCase("timeout")) {
                                            contactViewHolder.labelView.setTextColor(-65536);
                                        }
                                        // Because updateStoredAction is called with onlyRemove
                                        // true, the matching entry is deleted and this new state
                                        // is not stored. The result is therefore drawn once, and
                                        // the next bind shows the plain button again, which can be
                                        // clicked.
                                        ActionState final_state = new ActionState(msg.getMsgId(), msg.getMsgId(), name, btnName, actionName, false, null,
                                                    null, 0, liveTimer?activeTimer:null);
                                            Hashtable ht = new Hashtable();
                                            ht.put(message.getMsgId(),final_state);
                                            updateStoredAction(ht,message,name,btnName,actionName,true);
                                    } else {
                                        // In progress: the progress bar replaces the label until a
                                        // result or a timeout changes the stored state.
                                        contactViewHolder.progressBar.setVisibility(View.VISIBLE);
                                        contactViewHolder.labelView.setVisibility(View.GONE);
                                    }
                                    break;
                                } else {
                                    // A stored entry for another button does not change this row;
                                    // the search goes on to the next entry.
                                    contactViewHolder.progressBar.setVisibility(View.GONE);
                                }
                            }
                        }
                    }

                    // The click listener is set for every client-action row, whatever its stored
                    // state; ActionClickListener decides whether the click does anything.
                    contactViewHolder.buttonContainer.setOnClickListener(new ActionClickListener(this,msg,actionName,btnName,name));
                }

                // Hides the divider under the last row only.
                if (position == getItemCount() - 1) {
                    contactViewHolder.divider.setVisibility(View.GONE);
                } else
                    contactViewHolder.divider.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                ChatUtils.logException(e);
            }
        }

        @Override
        public ActionButtonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View contactLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rich_action_item, parent, false);
            return new ActionButtonViewHolder(contactLayoutView);
        }

        @Override
        public int getItemCount() {
            return actions == null ? 0 : actions.size();
        }

        @Override
        public void onTick(int seconds) {

        }

        /**
         * Called when a countdown ends with no result: the state becomes a timeout with start time
         * 0, so later binds start no new timer. It then replaces the stored entry and redraws the
         * rows.
         */
        @Override
        public void onFinish(ActionState state) {
            state.inProgress = false;
            state.status = "timeout";
            state.statusMessage = "Timeout";
            state.startTime = 0;
            Hashtable ht = new Hashtable();
            ht.put(state.messageId,state);
            replaceStoredAction(ht,state);
            if(buttonAdapter!=null){
                buttonAdapter.notifyDataSetChanged();
            }
        }

        class ActionButtonViewHolder extends RecyclerView.ViewHolder {

            private LinearLayout buttonContainer;
            private TextView labelView;
            private View divider;
            private ProgressBar progressBar;

            ActionButtonViewHolder(View itemView) {
                super(itemView);
                buttonContainer = itemView.findViewById(R.id.action_button_layout);
                labelView = itemView.findViewById(R.id.action_label);
                labelView.setTypeface(UiUtils.getTypeface());
                divider = itemView.findViewById(R.id.action_divider);
                progressBar = itemView.findViewById(R.id.action_progress);
            }
        }
    }

    /**
     * Shows each link as a row with an icon and a label. Each link is a string table with the keys
     * "text", "url" and "icon".
     */
    public class LinkAdapter extends RecyclerView.Adapter<LinkAdapter.LinkViewHolder> {

        private ArrayList links;

        LinkAdapter(ArrayList links) {
            this.links = links;
        }

        @Override
        public int getItemCount() {
            return links == null ? 0 : links.size();
        }

        @Override
        public void onBindViewHolder(final LinkViewHolder contactViewHolder, final int position) {
            Hashtable<String, String> link = (Hashtable<String, String>) links.get(position);
            final String label = link.get("text");
            final String url = link.get("url");
            String icon_url = link.get("icon");

            // A missing or blank text falls back to the URL as the label, for example a text of "
            // " shows the url instead.
            if(label != null && label.trim().length() > 0) {
                contactViewHolder.label.setText(label);
            } else {
                contactViewHolder.label.setText(url);
            }
            // With no icon URL the bundled link icon is shown with a colour filter; when an icon
            // is loaded, any colour filter set earlier on a recycled row is not cleared.
            if(icon_url != null) {
                ImageLoader.getInstance().displayImage(icon_url, contactViewHolder.icon);
            } else {
                contactViewHolder.icon.setImageDrawable(contactViewHolder.icon.getContext().getResources().getDrawable(R.drawable.link_icon));
                contactViewHolder.icon.setColorFilter(ColorUtils.getColor(contactViewHolder.icon.getContext(), R.color.link_icon_color));
            }
            // Without a URL the row opens nothing, whatever link a recycled row showed before.
            if(url != null) {
                contactViewHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ChatUtils.openUrl(url);
                    }
                });
            } else {
                contactViewHolder.container.setOnClickListener(null);
            }
            if(position == getItemCount() - 1) {
                contactViewHolder.divider.setVisibility(View.GONE);
            } else {
                contactViewHolder.divider.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public LinkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View contactLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_link_item, parent, false);
            return new LinkViewHolder(contactLayoutView);
        }

        class LinkViewHolder extends RecyclerView.ViewHolder {

            private LinearLayout container;
            private ImageView icon;
            private TextView label;
            private View divider;

            LinkViewHolder(View itemView) {
                super(itemView);
                container = itemView.findViewById(R.id.card_link_container);
                icon = itemView.findViewById(R.id.card_link_icon);
                label = itemView.findViewById(R.id.card_link_label);
                label.setTypeface(UiUtils.getTypeface());
                divider = itemView.findViewById(R.id.card_link_divider);
            }
        }
    }

    /**
     * Static so that it keeps only the adapter, message and action keys it needs. It starts a
     * client action when no state is stored for this button.
     */
    static class ActionClickListener implements View.OnClickListener {
        final com.zoho.livechat.android.ui.viewholders.ActionCardHolder.ActionButtonAdapter adapter;
        final ChatMessage message;
        final String actionName;
        final String label;
        final String name;

        ActionClickListener(com.zoho.livechat.android.ui.viewholders.ActionCardHolder.ActionButtonAdapter adapter, ChatMessage message, String actionName, String label, String name) {
            this.adapter = adapter;
            this.message = message;
            this.actionName = actionName;
            this.label = label;
            this.name = name;
        }

        /**
         * Nothing happens when a stored entry already exists for this message and button, when no
         * handler is registered, or when the action name is not registered.
         */
        @Override
        public void onClick(View view) {
            ArrayList<Hashtable> actionsFromStore = ActionStore.getActions();
            // Stays true only when no stored state matches this message, action name, label and
            // name; any match turns it off.
            boolean inTimeoutMode = true;
            if(actionsFromStore!=null && actionsFromStore.size()>0){
                for(int x=0;x<actionsFromStore.size();x++) {
                    Hashtable h = actionsFromStore.get(x);
                    if (h != null) {
                        ActionState state = (ActionState) h.get(message.getMsgId());
                        if (state != null && state.actionName.equals(actionName) && state.label.equals(label) && state.name.equals(name)) {
                            inTimeoutMode = false;
                        }
                    }
                }
            }

            if(inTimeoutMode && ClientActionRegistry.getActionHandler() !=null && ClientActionRegistry.getActionNames().contains(actionName)){
                // The new state is marked in progress, with the current sync time as its start, so
                // the row shows a progress bar and a countdown can be worked out on rebind.
                ActionState state = new ActionState(message.getMsgId(), message.getMsgId(), name, label, actionName, true, null,
                        null, SessionManager.getTimeSinceLastSync(), null);

                if(actionsFromStore == null){
                    actionsFromStore = new ArrayList<>();
                }

                Hashtable storeObj = new Hashtable();
                storeObj.put(adapter.message.getMsgId(), state);

                // The entry is saved before the handler is called, so a result that arrives during
                // handleCustomAction finds an entry for saveActionResult to replace.
                actionsFromStore.add(storeObj);

                ActionStore.saveActions(actionsFromStore);

                // No id is given, so saveActionResult builds its state with a null second
                // argument.
                ActionData actionData = new ActionData(null, name, label, actionName);
                try {
                    // The callback takes this listener, through which it reaches the adapter and
                    // message when the handler reports back.
                    ClientActionRegistry.getActionHandler().handleCustomAction(actionData, new CustomActionCallback(this, actionData));

                    if (adapter.cardHolder.buttonAdapter != null) {
                        adapter.cardHolder.buttonAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    // If the handler throws, the in-progress entry stays in the store and the
                    // exception is only logged.
                    ChatUtils.logException(e);
                }
            }
        }
    }
}
