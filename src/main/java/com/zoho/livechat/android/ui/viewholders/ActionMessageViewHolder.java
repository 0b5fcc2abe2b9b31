/*
 * Turns the mode stored in a chat message's meta into a one-line system notice for a RecyclerView
 * row, such as an operator joining, a transfer, or the chat ending. The constructor finds the
 * single text view and sets the shared typeface. bindAction then reads the mode and picks a string
 * resource for it. For modes that name an operator, it reads the display name under "dname",
 * escapes it as HTML, gets a Spannable for it from the CacheManager singleton, and passes that
 * Spannable as the format argument of the resource string.
 */
package com.zoho.livechat.android.ui.viewholders;

import android.text.Spannable;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.cache.CacheManager;
import com.zoho.livechat.android.model.ChatMessage;
import com.zoho.livechat.android.model.MessageMeta;
import com.zoho.livechat.android.session.UiUtils;
import com.zoho.livechat.android.utils.ChatUtils;

import java.util.Hashtable;

public class ActionMessageViewHolder extends RecyclerView.ViewHolder {
    /**
     * Public so the adapter can reach the notice text directly; it is the only view this holder
     * fills.
     */
    public TextView messageText;

    public ActionMessageViewHolder(View pView) {
        super(pView);
        messageText = pView.findViewById(R.id.ACTION_MESSAGE_TEXT);
        messageText.setTypeface(UiUtils.getTypeface());
    }

    public void bindAction(ChatMessage pMessage) {
        // Clears text left over from the row this holder showed before it was recycled, so a null
        // meta, an unmatched mode or a transfer without a target name all leave the row empty
        // rather than stale.
        messageText.setText(null);
        MessageMeta sessionInfo = pMessage.getMeta();
        if (sessionInfo != null) {
            String actionType = sessionInfo.getMode();
            // ADDSUPPORTREP takes the name from the user list, while every other operator mode
            // below takes it from the operator user table.
            if ("ADDSUPPORTREP".equalsIgnoreCase(actionType)) {
                String joinedOpName = ChatUtils.toStringValue(sessionInfo.getUserList().get("dname"));
                Spannable spannable = CacheManager.getInstance().getSpannable(ChatUtils.escapeHtml(joinedOpName));
                messageText.setText(messageText.getContext().getString(R.string.ACTION_JOINED, spannable));
            } else if ("ACCEPT_TRANSFER".equalsIgnoreCase(actionType)) {
                String joinedOpName = ChatUtils.toStringValue(sessionInfo.getOperatorUser().get("dname"));
                Spannable spannable = CacheManager.getInstance().getSpannable(ChatUtils.escapeHtml(joinedOpName));
                messageText.setText(messageText.getContext().getString(R.string.ACTION_ACCEPTED_TRANSFER, spannable));
            } else if ("ACCEPT_FORWARD".equals(actionType)) {
                String joinedOpName = ChatUtils.toStringValue(sessionInfo.getOperatorUser().get("dname"));
                Spannable spannable = CacheManager.getInstance().getSpannable(ChatUtils.escapeHtml(joinedOpName));
                messageText.setText(messageText.getContext().getString(R.string.ACTION_ACCEPTED_FORWARD, spannable));
            } else if ("FORWARD_SUPPORT".equals(actionType)) {
                String joinedOpName = ChatUtils.toStringValue(sessionInfo.getOperatorUser().get("dname"));
                Spannable spannable = CacheManager.getInstance().getSpannable(ChatUtils.escapeHtml(joinedOpName));
                messageText.setText(messageText.getContext().getString(R.string.ACTION_FORWARDED_SUPPORT, spannable));
            } else if ("JOIN_SUPPORT".equalsIgnoreCase(actionType)) {
                String joinedOpName = ChatUtils.toStringValue(sessionInfo.getOperatorUser().get("dname"));
                Spannable spannable = CacheManager.getInstance().getSpannable(ChatUtils.escapeHtml(joinedOpName));
                messageText.setText(messageText.getContext().getString(R.string.ACTION_JOINED, spannable));
            } else if ("REOPEN".equalsIgnoreCase(actionType)) {
                messageText.setText(messageText.getContext().getString(R.string.ACTION_REOPENED));
            } else if ("END_CHAT".equalsIgnoreCase(actionType)) {
                messageText.setText(messageText.getContext().getString(R.string.ACTION_ENDED));
            } else if ("MISSED_CHAT".equalsIgnoreCase(actionType)) {
                messageText.setText(messageText.getContext().getString(R.string.ACTION_MISSED));
            } else if ("CHATMONITOR_JOIN".equalsIgnoreCase(actionType)) {
                String joinedOpName = ChatUtils.toStringValue(sessionInfo.getOperatorUser().get("dname"));
                Spannable spannable = CacheManager.getInstance().getSpannable(ChatUtils.escapeHtml(joinedOpName));
                messageText.setText(messageText.getContext().getString(R.string.ACTION_JOINED, spannable));
            } else if ("TRANSFER".equalsIgnoreCase(actionType)) {
                Hashtable transferDetails = sessionInfo.getTransferDetails();
                Hashtable opDetails = sessionInfo.getOperatorUser();
                // Text is set only when the transfer details hold "transfername"; the resource
                // takes two arguments, the operator name first and the transfer target second.
                if (transferDetails != null && transferDetails.containsKey("transfername")) {
                    String opName = ChatUtils.toStringValue(opDetails.get("dname"));
                    Spannable opSpan = CacheManager.getInstance().getSpannable(ChatUtils.escapeHtml(opName));
                    String transferName = ChatUtils.toStringValue(transferDetails.get("transfername"));
                    Spannable transferSpan = CacheManager.getInstance().getSpannable(ChatUtils.escapeHtml(transferName));
                    messageText.setText(messageText.getContext().getString(R.string.ACTION_TRANSFERRED, opSpan, transferSpan));
                }
            }
        }
    }
}
