/*
 * Binds a bot message's display card into a chat row: title, optional description and image, a
 * list of article links that open an article screen, and a list of actions. URL actions open their
 * link; client actions are kept only if registered, and tapping one records an in-progress state
 * in the shared ActionStore cache before calling the registered handler. The handler's result
 * (through ActionResultListener and saveAction), or a countdown timer's expiry (onFinish),
 * replaces that cache entry and refreshes the list. Cache entries are one-key hashtables keyed by
 * message id, matched on action name, label and name together.
 */
package com.zoho.livechat.android.ui.viewholders;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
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
import com.zoho.livechat.android.listeners.LoaderTimerListener;
import com.zoho.livechat.android.model.BotMessage;
import com.zoho.livechat.android.model.ChatBlock;
import com.zoho.livechat.android.model.ChatMessage;
import com.zoho.livechat.android.session.SessionManager;
import com.zoho.livechat.android.session.UiUtils;
import com.zoho.livechat.android.ui.activities.ArticlesActivity;
import com.zoho.livechat.android.ui.listeners.ChatEventListener;
import com.zoho.livechat.android.utils.ChatUtils;
import com.zoho.livechat.android.utils.ColorUtils;
import com.zoho.livechat.android.utils.SpannableUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import com.zoho.livechat.android.ui.viewholders.ArticleCardHolder.ActionAdapter;

/**
 * Views are looked up once in the constructor and reused; bind fills them for each message and
 * builds fresh adapters each time.
 */
public class ArticleCardHolder extends BaseMessageHolder {
    private LinearLayout container;
    private ImageView icon;
    private TextView titleView;
    private TextView messageView;
    private LinearLayout linksContainer;
    private TextView footerView;
    private RecyclerView linksRecycler;
    private LinearLayoutManager linksLayoutManager;
    private LinearLayout actionsContainer;
    private RecyclerView actionsRecycler;
    private LinearLayoutManager actionsLayoutManager;
    private ChatEventListener listener;
    /**
     * Adapter built by the latest bind; saveAction, onFinish and the click listener refresh the
     * list through this field, and it stays null until a card with actions is bound.
     */
    ActionAdapter actionAdapter;

    public ArticleCardHolder(View itemView, boolean incoming, ChatEventListener listener) {
        super(itemView, incoming);
        this.listener = listener;
        container = itemView.findViewById(R.id.card_layout);
        // Width is capped at the base holder's maximum, and height wraps the content.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getMaxWidth(), RelativeLayout.LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(params);
        icon = itemView.findViewById(R.id.card_image);
        titleView = itemView.findViewById(R.id.card_title);
        titleView.setTypeface(UiUtils.getTypeface());
        messageView = itemView.findViewById(R.id.card_description);
        messageView.setTypeface(UiUtils.getBoldTypeface());
        linksContainer = itemView.findViewById(R.id.articles_layout);
        footerView = itemView.findViewById(R.id.articles_label);
        footerView.setTypeface(UiUtils.getTypeface());
        linksRecycler = itemView.findViewById(R.id.articles_list);
        // Each list gets its own layout manager, made once and reattached on every bind, since a
        // manager serves one RecyclerView at a time.
        linksLayoutManager = new LinearLayoutManager(linksRecycler.getContext());
        actionsContainer = itemView.findViewById(R.id.actions_layout);
        Drawable drawable = actionsContainer.getBackground();
        // SRC_ATOP tints the background shape with the actions colour while keeping its own
        // transparency.
        drawable.setColorFilter(ColorUtils.getColor(actionsContainer.getContext(), R.color.actions_background), PorterDuff.Mode.SRC_ATOP);
        actionsRecycler = itemView.findViewById(R.id.actions_list);
        drawable = actionsRecycler.getBackground();
        drawable.setColorFilter(ColorUtils.getColor(actionsRecycler.getContext(), R.color.actions_background), PorterDuff.Mode.SRC_ATOP);
        actionsLayoutManager = new LinearLayoutManager(actionsRecycler.getContext());
    }

    /**
     * Applies the theme's default, bold and underline colours to the marked-up text, then passes
     * the result through formatBlanks with the fixed marker string.
     */
    private SpannableStringBuilder styleText(Context context, String body) {
        int defaultColor = ColorUtils.getColor(context, R.color.text_default);
        int boldColor = ColorUtils.getColor(context, R.color.text_bold);
        int underlineColor = ColorUtils.getColor(context, R.color.text_underline);
        SpannableStringBuilder sb = new SpannableStringBuilder(body);
        sb = SpannableUtils.applyFormatting(context, sb, defaultColor, boldColor, underlineColor, false);
        sb = SpannableUtils.formatBlanks(sb, "__________");
        return sb;
    }

    @Override
    public void bind(ChatBlock block, final ChatMessage message, boolean isLast) {
        super.bind(block, message, isLast);
        // The title comes from the message text; the description and everything below come from
        // the display card in the bot metadata, which bind expects to be present.
        titleView.setText(styleText(itemView.getContext(), ChatUtils.decodeText(message.getText())));
        final BotMessage botMessage = message.getMsgMeta();
        String decodedMessage = botMessage.getDisplayCard().getDescription();
        if (decodedMessage != null) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(styleText(itemView.getContext(), ChatUtils.decodeText(decodedMessage)));
        } else {
            messageView.setVisibility(View.GONE);
        }
        ArrayList<Hashtable<String, String>> articles = botMessage.getDisplayCard().getArticles();
        // The links section shows only for at least one article; the label line under it follows
        // the card's hide-label flag.
        if (articles != null && articles.size() > 0) {
            linksContainer.setVisibility(View.VISIBLE);
            if (botMessage.getDisplayCard().isHideLabel()) {
                footerView.setVisibility(View.GONE);
            }
            else {
                footerView.setVisibility(View.VISIBLE);
            }
            linksRecycler.setLayoutManager(linksLayoutManager);
            // A new adapter per bind, so a recycled holder never shows the previous message's
            // links.
            linksRecycler.setAdapter(new ArticleLinkAdapter(articles));
        } else {
            linksContainer.setVisibility(View.GONE);
        }
        if (botMessage.getDisplayCard().getImage() != null) {
            icon.setVisibility(View.VISIBLE);
            // The image loader fetches the URL and fills the icon in the background.
            ImageLoader.getInstance().displayImage(botMessage.getDisplayCard().getImage(), icon);
        } else {
            icon.setVisibility(View.GONE);
        }

        if (botMessage.getDisplayCard().getActions() != null) {
            ArrayList<Hashtable<String, String>> actions = botMessage.getDisplayCard().getActions();

            // Removes every client action that has no registered handler
            int i = 0;
            // The index advances only when nothing was removed, because remove shifts the next
            // item into slot i. Example: [url, unregistered A, registered B]: at i=1 A is removed,
            // B moves to slot 1 and is checked next without being skipped. Removal acts on the
            // list getActions returned.
            while (i < actions.size()) {
                Hashtable<String, String> action = actions.get(i);
                if (action != null && "client_action".equalsIgnoreCase(ChatUtils.toStringValue(action.get("type")))) {
                    String actionName = ChatUtils.toStringValue(action.get("clientaction_name"));
                    ArrayList<String> registry = ClientActionRegistry.getActionNames();
                    if (!registry.contains(actionName)) {
                        actions.remove(i);
                        continue;
                    }
                }
                i++;
            }
            // If filtering leaves nothing, the whole actions section is hidden.
            if (actions.size() > 0) {
                actionsContainer.setVisibility(View.VISIBLE);
                actionsRecycler.setLayoutManager(actionsLayoutManager);
                // Stored in the field so result callbacks and timer expiry refresh the list now on
                // screen.
                actionAdapter = new ActionAdapter(actions, botMessage.getDisplayCard(), message);
                actionsRecycler.setAdapter(actionAdapter);
            } else {
                actionsContainer.setVisibility(View.GONE);
            }
        } else {
            actionsContainer.setVisibility(View.GONE);
        }


        // Tapping the image reports the message to the chat event listener as an info-icon click.
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onInfoIconClick(message);
            }
        });
    }

    /**
     * Each link is a hashtable mapping an article id to its title.
     */
    public class ArticleLinkAdapter extends RecyclerView.Adapter<ArticleLinkAdapter.ArticleLinkViewHolder> {
        private ArrayList<Hashtable<String, String>> links;

        ArticleLinkAdapter(ArrayList<Hashtable<String, String>> links) {
            this.links = links;
        }

        @Override
        public int getItemCount() {
            return links == null ? 0 : links.size();
        }

        @Override
        public void onBindViewHolder(ArticleLinkViewHolder holder, int position) {
            Hashtable<String, String> link = this.links.get(position);
            Iterator<String> articleIdIterator = link.keySet().iterator();
            // Only the first key the iterator yields is used; an empty map binds no text or
            // listener.
            if (articleIdIterator.hasNext()) {
                final String articleId = articleIdIterator.next();
                holder.titleView.setText(link.get(articleId));
                holder.rowLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the article screen from the card's context, passing the id as the
                        // "article_id" extra.
                        Intent intent = new Intent(itemView.getContext(), ArticlesActivity.class);
                        intent.putExtra("article_id", articleId);
                        itemView.getContext().startActivity(intent);
                    }
                });
            }
        }

        @Override
        public ArticleLinkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ArticleLinkViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card_article, parent, false));
        }

        class ArticleLinkViewHolder extends RecyclerView.ViewHolder {
            private LinearLayout rowLayout;
            private ImageView iconView;
            private TextView titleView;
            ArticleLinkViewHolder(View v) {
                super(v);
                rowLayout = v.findViewById(R.id.article_layout);
                iconView = v.findViewById(R.id.article_icon);
                iconView.setImageDrawable(iconView.getContext().getResources().getDrawable(R.drawable.ic_article));
                titleView = v.findViewById(R.id.article_title);
                titleView.setTypeface(UiUtils.getBoldTypeface());
                titleView.setTextColor(ColorUtils.getColor(titleView.getContext(), R.color.action_text));
            }
        }
    }

    /**
     * Lists the card's actions and also listens to the countdown timers that limit how long a
     * client action may run.
     */
    public class ActionAdapter extends RecyclerView.Adapter<ActionAdapter.ActionViewHolder> implements LoaderTimerListener {
        private ArrayList<Hashtable<String, String>> items;
        private BotMessage.DisplayCard conversation;
        /**
         * Shared by all rows, so it holds only the timer last read or started during binding.
         */
        private ActionTimer timer;
        ChatMessage message;

        ActionAdapter(ArrayList<Hashtable<String, String>> items, BotMessage.DisplayCard conversation, ChatMessage message) {
            this.items = items;
            this.conversation = conversation;
            this.message = message;
        }

        /**
         * Builds a state carrying the handler's status and text with no start time or timer, keys
         * it by message id, and lets updateActionCache swap it for the matching cached entry
         * before the list redraws. If no entry matches, nothing is added and the cache is saved
         * unchanged.
         */
        final void saveAction(ChatMessage message, ActionData action, String status, String statusText) {
            ActionState state = new ActionState(message.getMsgId(), action.id, action.name, action.label, action.actionName, false, status, statusText, 0L, null);
            Hashtable<String, ActionState> actionStateEntry = new Hashtable<>();
            actionStateEntry.put(message.getMsgId(), state);
            updateActionCache(actionStateEntry, message, action.name, action.label, action.actionName, false);
            actionAdapter.notifyDataSetChanged();
        }

        /**
         * Finds the first cached entry for this message whose actionName, label and name equal the
         * given name, label and id; note id is compared with entry.name and name with
         * entry.actionName. The entry is removed and, unless isCachedUpdate, the new state
         * appended at the end; with isCachedUpdate true it is only removed.
         */
        private void updateActionCache(Hashtable<String, ActionState> actionState, ChatMessage message, String id, String label, String name, boolean isCachedUpdate) {
            SharedPreferences prefs = UiUtils.getPreferences();
            ArrayList<Hashtable<String, ActionState>> cache = ActionStore.getActions();
            for (int i = 0; i < cache.size(); i++) {
                Hashtable<String, ActionState> msg = cache.get(i);
                if (msg != null) {
                    ActionState entry = msg.get(message.getMsgId());
                    if (entry != null && entry.actionName.equals(name) && entry.label.equals(label) && entry.name.equals(id)) {
                        cache.remove(i);
                        if (!isCachedUpdate) {
                            cache.add(actionState);
                        }
                        // Stopping at the first match keeps the removal from disturbing the loop
                        // index.
                        break;
                    }
                }
            }
            ActionStore.saveActions(cache);
        }

        /**
         * Same match as updateActionCache, but the keys come from the state itself and a match is
         * always replaced; a null cache skips the search.
         */
        private void updateCache(Hashtable<String, ActionState> actionState, ActionState state) {
            ArrayList<Hashtable<String, ActionState>> cache = ActionStore.getActions();
            if (cache != null) {
                for (int i = 0; i < cache.size(); i++) {
                    Hashtable<String, ActionState> msg = cache.get(i);
                    if (msg != null) {
                        ActionState entry = msg.get(state.messageId);
                        if (entry != null && entry.actionName.equals(state.actionName) && entry.label.equals(state.label) && entry.name.equals(state.name)) {
                            cache.remove(i);
                            cache.add(actionState);
                            break;
                        }
                    }
                }
            }
            ActionStore.saveActions(cache);
        }

        /**
         * Returns whole seconds left before the stored timeout (default 30000 ms) runs out,
         * measured on the same sync clock the click listener used for startTime. Example: timeout
         * 30000 gives max 30; started at 100000, now 112500, diff is 12, so 18 is returned. Goes
         * negative once more than the timeout has passed, and is 0 when no start time is set.
         */
        public int remainingSeconds(final long startTime) {
            SharedPreferences prefs = UiUtils.getPreferences();
            final long maxTimeoutInMilliSeconds = prefs.getLong("timeout", 30000L);
            int max = (int) maxTimeoutInMilliSeconds / 1000;
            if (startTime > 0) {
                Long timeSinceLastSync = SessionManager.getTimeSinceLastSync();
                int diff = (int) ((timeSinceLastSync - startTime) / 1000);
                return max - diff;
            }
            return 0;
        }

        @Override
        public void onBindViewHolder(final ActionViewHolder holder, int position) {
            // Any exception while binding is logged, leaving the row as far as it was bound.
            try {
                Hashtable<String, String> action = items.get(position);
                // The "label" value is shown as the row text, and the "name" value serves as the
                // action's id in cache matching.
                final String name = action.get("label");
                final String id = action.get("name");
                final String type = action.get("type");
                final ChatMessage msg = message;
                holder.labelView.setText(name);
                holder.labelView.setVisibility(View.VISIBLE);
                holder.labelView.setTextColor(ColorUtils.getColor(holder.labelView.getContext(), R.color.action_text));
                // Reset on every bind because holders are recycled between rows.
                holder.progressBar.setVisibility(View.GONE);
                // A missing type throws here and lands in the catch below.
                if (type.equalsIgnoreCase("url")) {
                    final String link = action.get("link");
                    holder.rowLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ChatUtils.openUrl(link);
                        }
                    });
                } else if (type.equalsIgnoreCase("client_action")) {
                    boolean isLoading = false;
                    String actionName = action.get("clientaction_name");
                    // Scans the cache for this message's entry that matches the row's client
                    // action name, label and id.
                    ArrayList<Hashtable<String, ActionState>> actions = ActionStore.getActions();
                    if (actions != null && actions.size() > 0) {
                        for (int i = 0; i < actions.size(); i++) {
                            Hashtable<String, ActionState> cached = actions.get(i);
                            if (cached != null) {
                                ActionState state = cached.get(msg.getMsgId());
                                // Entries for other messages or actions leave the spinner hidden,
                                // and the scan goes on.
                                if (state == null || !state.actionName.equals(actionName) || !state.label.equals(name) || !state.name.equals(id)) {
                                    holder.progressBar.setVisibility(View.GONE);
                                } else {
                                    timer = state.timer;
                                    long startTime = state.startTime;
                                    int ticks = 0;
                                    // A nonzero start time means the run is still being timed; a
                                    // new timer is started with the seconds left, after cancelling
                                    // the one stored on the state. Example: 18 left gives an 18000
                                    // ms timer ticking each second.
                                    if (startTime != 0) {
                                        ticks = remainingSeconds(startTime);
                                        if (ticks != 0) {
                                            isLoading = true;
                                            if (timer != null) {
                                                timer.cancel();
                                            }
                                            timer = new ActionTimer(ticks * 1000, 1000, state);
                                            timer.setListener(this);
                                            timer.start();
                                            state.timer = timer;
                                        }
                                    }
                                    // A non-null status means the handler or timer has already
                                    // reported a result.
                                    if (state.status != null) {
                                        holder.labelView.setVisibility(View.VISIBLE);
                                        if (state.statusMessage != null) {
                                            // The timeout text is replaced by the localised
                                            // string; other messages show as given, and a null
                                            // message keeps the action label.
                                            if (state.statusMessage.equalsIgnoreCase("Timeout")) {
                                                holder.labelView.setText(holder.labelView.getContext().getResources().getString(R.string.action_timeout));
                                            } else {
                                                holder.labelView.setText(state.statusMessage);
                                            }
                                        }
                                        // Success turns the label green, failure or timeout red;
                                        // any other status keeps the default colour.
                                        if (state.status.equalsIgnoreCase("success")) {
                                            holder.labelView.setTextColor(Color.GREEN);
                                        } else if (state.status.equalsIgnoreCase("failure") || state.status.equalsIgnoreCase("timeout")) {
                                            holder.labelView.setTextColor(Color.RED);
                                        }
                                        ActionState updatedState = new ActionState(msg.getMsgId(), msg.getMsgId(), id, name, actionName, false, null, null, 0, isLoading ? timer : null);
                                        Hashtable<String, ActionState> actionStateEntry = new Hashtable<>();
                                        actionStateEntry.put(msg.getMsgId(), updatedState);
                                        // isCachedUpdate is true, so the matching entry is only
                                        // removed: the result shows on this bind, and a later bind
                                        // finds no entry and shows the plain label. Breaking out
                                        // avoids scanning a list that was just changed.
                                        updateActionCache(actionStateEntry, msg, id, name, actionName, true);
                                        break;
                                    } else {
                                        // No status yet means the action is still running: the
                                        // spinner replaces the label.
                                        holder.progressBar.setVisibility(View.VISIBLE);
                                        holder.labelView.setVisibility(View.GONE);
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    // Every client action row gets a click listener; the listener ignores taps
                    // while a matching entry is still cached.
                    holder.rowLayout.setOnClickListener(new ActionClickListener(this, ArticleCardHolder.this, msg, actionName, name, id));
                }

                // The last row hides its divider so the list ends without a trailing line.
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
        public ActionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ActionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card_action, parent, false));
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        /**
         * Called when a timer runs out: marks the state as timed out and clears its start time, so
         * a rebind shows the red timeout text instead of starting another timer. The matching
         * cached entry is replaced and the list redrawn.
         */
        @Override
        public void onFinish(ActionState state) {
            state.inProgress = false;
            state.status = "timeout";
            state.statusMessage = "Timeout";
            state.startTime = 0;
            Hashtable<String, ActionState> actionStateEntry = new Hashtable<>();
            actionStateEntry.put(state.messageId, state);
            updateCache(actionStateEntry, state);
            if (actionAdapter != null) {
                actionAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onTick(int secondsRemaining) {
            // Nothing to do
        }

        /**
         * Row views looked up once per inflated row.
         */
        class ActionViewHolder extends RecyclerView.ViewHolder {
            private LinearLayout rowLayout;
            private TextView labelView;
            private View divider;
            private ProgressBar progressBar;
            ActionViewHolder(View v) {
                super(v);
                rowLayout = v.findViewById(R.id.action_layout);
                labelView = v.findViewById(R.id.action_label);
                labelView.setTypeface(UiUtils.getTypeface());
                divider = v.findViewById(R.id.action_divider);
                progressBar = v.findViewById(R.id.action_progress);
            }
        }
    }

    /**
     * Static, so the adapter and holder it refreshes are passed in explicitly;
     * ActionResultListener reads the adapter and message from here.
     */
    static class ActionClickListener implements View.OnClickListener {
        final ActionAdapter adapter;
        final ArticleCardHolder holder;
        final ChatMessage message;
        final String actionName;
        final String label;
        final String name;

        ActionClickListener(ActionAdapter adapter, ArticleCardHolder holder, ChatMessage message, String actionName, String label, String name) {
            this.adapter = adapter;
            this.holder = holder;
            this.message = message;
            this.actionName = actionName;
            this.label = label;
            this.name = name;
        }

        @Override
        public void onClick(View v) {
            // isNew turns false when any cached entry for this message matches all three values,
            // whether still running or with a result not yet shown; such a tap does nothing.
            boolean isNew = true;
            ArrayList<Hashtable<String, ActionState>> actions = ActionStore.getActions();
            if (actions != null && actions.size() > 0) {
                for (int i = 0; i < actions.size(); i++) {
                    Hashtable<String, ActionState> msg = actions.get(i);
                    if (msg != null) {
                        ActionState state = msg.get(message.getMsgId());
                        if (state == null || !state.actionName.equals(actionName) || !state.label.equals(label) || !state.name.equals(name)) {

                        } else {
                            isNew = false;
                        }
                    }
                }
            }


            // Runs only when a handler is registered and this action name is among the registered
            // names.
            if (isNew && ClientActionRegistry.getActionHandler() != null && ClientActionRegistry.getActionNames().contains(actionName)) {
                // The start time comes from the sync clock so remainingSeconds can count down; a
                // null status makes bind show the spinner.
                ActionState state = new ActionState(message.getMsgId(), message.getMsgId(), name, label, actionName, true, null, null, SessionManager.getTimeSinceLastSync(), null);
                // A null cache starts a new list, so the first entry can still be saved.
                if (actions == null) {
                    actions = new ArrayList<>();
                }
                Hashtable<String, ActionState> actionStateEntry = new Hashtable<>();
                actionStateEntry.put(adapter.message.getMsgId(), state);
                actions.add(actionStateEntry);
                ActionStore.saveActions(actions);
                // The result callbacks identify the row from this object; saveAction matches on
                // its name, label and action name.
                ActionData action = new ActionData(null, name, label, actionName);
                try {
                    // The refresh after the call shows the spinner, or the result if the handler
                    // has already reported it.
                    ClientActionRegistry.getActionHandler().handleCustomAction(action, new ActionResultListener(this, action));
                    if (holder.actionAdapter != null) {
                        holder.actionAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    // A handler exception is only logged; the in-progress state saved above stays
                    // in the cache.
                    ChatUtils.logException(e);
                }
            }
        }
    }
}
