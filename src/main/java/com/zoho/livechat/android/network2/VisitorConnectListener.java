/*
 * Sends the visitor-join request for a chat over the push connection and records the result on the
 * message that goes with it. connectVisitor gathers visitor identity, chat and agent fields into a
 * table, adds fixed flags and the message id, and, when the push connection is CONNECTED, sends it
 * as a method request with this object as its callback. onSent and onFailed then set the message
 * status to SENT or FAILURE. When failFast is set, the status is left alone and a failure only
 * clears the pending flag in FormStorage.
 */
package com.zoho.livechat.android.network2;

import com.zoho.livechat.android.ChatManager;
import com.zoho.livechat.android.ChatManager.AgentInfo;
import com.zoho.livechat.android.ChatManager.UserInfo;
import com.zoho.livechat.android.json.JsonConverter;
import com.zoho.livechat.android.model.ChatBlock;
import com.zoho.livechat.android.model.ChatMessage;
import com.zoho.livechat.android.model.MessageMeta;
import com.zoho.livechat.android.network.messaging.protocol.exception.MessageException;
import com.zoho.livechat.android.network.messaging.protocol.request.MethodRequest;
import com.zoho.livechat.android.network.messaging.protocol.request.Request2;
import com.zoho.livechat.android.network.messaging.protocol.request.RequestCallback;
import com.zoho.livechat.android.network.messaging.protocol.request.RequestException;
import com.zoho.livechat.android.json.ActionCode;
import com.zoho.livechat.android.provider.ChatProvider;
import com.zoho.livechat.android.provider.MessageContract;
import com.zoho.livechat.android.session.UiUtils;
import com.zoho.livechat.android.utils.ChatUtils;
import com.zoho.livechat.android.utils.FormStorage;

import java.util.Hashtable;

public class VisitorConnectListener implements RequestCallback {

    private ChatBlock session;
    private ChatMessage message;
    private boolean autoTrigger = false;
    /**
     * When true, callbacks never change the message status.
     */
    private boolean failFast = false;


    public VisitorConnectListener(ChatBlock chat, ChatMessage msg, boolean autoTrigger, boolean failFast) {
        this.session = chat;
        this.message = msg;
        this.autoTrigger = autoTrigger;
        this.failFast = failFast;
    }


    @Override
    public void onSent(Request2 request) {
        if(!failFast) {
            updateStatus(MessageContract.MessageStatus.SENT);
        }
    }

    @Override
    public void onFailed(Request2 request) {
        if (!failFast) {
            updateStatus(MessageContract.MessageStatus.FAILURE);
        }else {
            // With failFast, only failure clears the pending form flag; success leaves it as it
            // was.
            FormStorage.setPending(false);
        }
    }


    /**
     * Records the result on the stored message that goes with the join request.
     */
    private void updateStatus(MessageContract.MessageStatus status) {
        // Saves through ChatProvider, then ChatManager.refresh, so open views reload; message must
        // be non-null.
        message.setStatus(status.getValue());
        ChatProvider.INSTANCE.updateMessage(ChatManager.ensureInitialized().getContext().getContentResolver(), message);
        ChatManager.refresh();
    }

    public void connectVisitor() {

        // Hashtable rejects null values, so values put without a check (name, deptid, ques,
        // annonid, msgid, ack_key) must be non-null or put throws NullPointerException.
        Hashtable data = new Hashtable();
        data.put("name", ChatUtils.getVisitorName());

        if (UserInfo.getEmail() != null)
            data.put("email", UserInfo.getEmail());

        if (UserInfo.getPhone() != null)
            data.put("phone", UserInfo.getPhone());

        data.put("deptid", session.getDepartmentId());
        data.put("ques", session.getQuestion());


        // Meta is sent in its toString form.
        MessageMeta meta = message.getMeta();
        if (meta != null) {
            data.put("meta", meta.toString());
        }

        data.put("annonid", ChatUtils.getAnnonId());

        if (ChatUtils.getUvid() != null) {
            data.put("uvid", ChatUtils.getUvid());
        }
        if (ChatUtils.getEmbedName() != null) {
            data.put("embeduname", ChatUtils.getEmbedName());
        }
        if (ChatUtils.getLsid() != null) {
            data.put("lsid", ChatUtils.getLsid());
        }
        if (session.getVisitorId() != null) {
            data.put("visitorid", session.getVisitorId());
        }

        // Custom info is JSON-encoded and sent only when non-empty; getCustomInfo itself must not
        // return null.
        if (!UserInfo.getCustomInfo().isEmpty()) {
            data.put("cinfo", JsonConverter.toJsonString(UserInfo.getCustomInfo()));
        }

        // The chat's own attender email wins; otherwise the AgentInfo email is used if set.
        if (session.getAttenderEmail() != null) {
            data.put("attenderemail", session.getAttenderEmail());
        } else if (AgentInfo.getEmail() != null) {
            data.put("attenderemail", AgentInfo.getEmail());
        }
        if (session.getAttender() != null) {
            data.put("attender", session.getAttender());
        }

        if (autoTrigger) {
            data.put("autotrigger", "true");
        }

        if (ChatUtils.getAvuid() != null) {
            data.put("avuid", ChatUtils.getAvuid());
        }
        if (ChatUtils.getCvuid() != null) {
            data.put("cvuid", ChatUtils.getCvuid());
        }
        if (ChatUtils.getZldp() != null) {
            data.put("_zldp", ChatUtils.getZldp());
        }
        // The subscribe status is one-shot: it is cleared once read, even when the request below
        // is never sent.
        if (FormStorage.hasSubscribeStatus()) {
            data.put("subscribe", String.valueOf(FormStorage.getSubscribeStatus()));
            FormStorage.clearSubscribeStatus();
        }
        // These flags are always sent as the string "true".
        data.put("includebots", "true");
        data.put("isbotchat", "true");
        data.put("msgid", message.getMsgId());
        data.put("questionasmessage", "true");
        data.put("ack_key", session.getAckKey());
        boolean isPortalAuthEnabled = UserInfo.getSignature() != null;

        if (isPortalAuthEnabled) {
            UserInfo.getSignature();
            Hashtable<String, String> headers = new Hashtable<String, String>();
            throw null;
        } else {
            // When not CONNECTED nothing is sent and neither callback fires, so the message status
            // stays unchanged.
            if (PexConnection.getState() == PexConnection.ConnectionState.CONNECTED) {
                try {
                    // The method path is the screen name plus "/addvist.wms", e.g.
                    // "site/addvist.wms".
                    Request2 req = new MethodRequest(ActionCode.typeLd, ChatUtils.getScreenName() + "/addvist.wms", data);
                    req.addHeader("X-Pex-Agent", UiUtils.getUserAgent());
                    req.addHeader("X-appkey", ChatUtils.getAppKey());
                    req.addHeader("X-accesskey", ChatUtils.getAccessKey());
                    // Registering this object routes the send result to onSent or onFailed.
                    req.setListener(this);
                    // PexConnection.send checks CONNECTED again and logs exceptions from the
                    // client itself, so those do not reach the catch blocks here.
                    PexConnection.send(req);
                } catch (RequestException e) {
                    ChatUtils.log(e.getMessage());
                    return;
                } catch (MessageException e) {
                    ChatUtils.log(e.getMessage());
                    return;
                }
            }
        }
    }
}
