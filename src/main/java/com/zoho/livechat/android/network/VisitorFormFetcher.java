/*
 * Fetches the visitor form configuration for one visitor and session on a background thread and
 * stores it in FormStorage. On a 200 response the form is read from objString.form of the first
 * array element. An empty form only sets the empty flag; otherwise messages with blank text get
 * the app's own question text, then either the last message (conversation forms) or the whole
 * FormData is stored. A listener set before start is told once storing finishes; other response
 * codes and exceptions only log.
 */
package com.zoho.livechat.android.network;

import android.content.Context;

import com.zoho.livechat.android.ChatManager;
import com.zoho.livechat.android.R;
import com.zoho.livechat.android.store.ApiConfig;
import com.zoho.livechat.android.json.JsonConverter;
import com.zoho.livechat.android.model.FormData;
import com.zoho.livechat.android.model.FormMessage;
import com.zoho.livechat.android.utils.FormStorage;
import com.zoho.livechat.android.utils.ChatUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;

public class VisitorFormFetcher extends Thread {

    private String visitorId;
    private String sessionId;
    private FormListener formListener;

    public VisitorFormFetcher(String visitorId, String sessionId) {
        this.visitorId = visitorId;
        this.sessionId = sessionId;
    }

    /**
     * Starts only when both ids are non-null, otherwise nothing runs; calling it a second time
     * with both set throws IllegalThreadStateException, as any second Thread.start does.
     */
    public void startIfReady() {
        if(visitorId != null && sessionId != null) {
            start();
        }
    }

    public void setFormListener(FormListener formListener) {
        this.formListener = formListener;
    }

    @Override
    public void run() {
        // The ids are appended as given; with v1 and s1 the query is ?avuid=v1&lsid=s1, and
        // &clear_context=true is added when context is not kept.
        String data_url = ApiConfig.getBaseUrl()+"/"+ChatUtils.getScreenName()+"/fetchvisitorconfigurations.ls"+"?avuid="+visitorId+"&lsid="+sessionId;
        if(!ChatUtils.shouldKeepContext()) {
            data_url += "&clear_context=" + String.valueOf(true);
        }
        ChatUtils.log("Form: API url: "+data_url);
        HttpURLConnection huc = null;
        try {
            URL url = new URL(data_url);
            huc = (HttpURLConnection) (url.openConnection());
            huc = ChatUtils.configureConnection(huc);
            huc.setConnectTimeout(30 * 1000);
            huc.setReadTimeout(30 * 1000);
            huc.setInstanceFollowRedirects(true);
            // No request method is set, so HttpURLConnection's default GET is used.
            int resp_Code = huc.getResponseCode();
            ChatUtils.log("Form: API resp code: " + resp_Code);
            if (resp_Code == 200) {
                String response;
                StringBuilder sb = new StringBuilder();

                InputStream iStream = huc.getInputStream();
                BufferedReader bReader = new BufferedReader(new InputStreamReader(iStream));
                while ((response = bReader.readLine()) != null) {
                    sb.append(response);
                }
                String response_string = sb.toString();
                ChatUtils.log("Form: API resp: "+response_string);
                // The response is expected to be a JSON array whose first element holds
                // objString.form.
                ArrayList arrList = (ArrayList) JsonConverter.parse(response_string);
                Hashtable response_ht = (Hashtable) ((Hashtable) arrList.get(0)).get("objString");
                Hashtable form_ht = ((Hashtable) ((Hashtable) response_ht.get("form")));

                // For an empty form only the empty flag is stored; the listener below still fires.
                if (form_ht != null && form_ht.isEmpty()) {
                    FormStorage.setFormEmpty(true);
                } else {
                    FormStorage.setFormEmpty(false);
                    FormData formData = new FormData(form_ht);
                    ArrayList<FormMessage> msgList = formData.getMessages();
                    for (FormMessage formMessage : msgList) {
                        if (formMessage.getMeta() != null) {
                            // Only messages that have meta and whitespace-only text are filled in;
                            // messages with text or without meta are left unchanged.
                            if (formMessage.getMessage().trim().length() == 0) {
                                Context context = ChatManager.ensureInitialized().getContext();
                                if (formMessage.getMeta().getFieldName() != null) {
                                    String fieldName = formMessage.getMeta().getFieldName();
                                    // Known fields get the app's own question for them.
                                    if (fieldName.equalsIgnoreCase("visitor_name")) {
                                        formMessage.setMessage(context.getString(R.string.form_question_name));
                                        continue;
                                    } else if (fieldName.equalsIgnoreCase("visitor_email")) {
                                        formMessage.setMessage(context.getString(R.string.form_question_email));
                                        continue;
                                    } else if (fieldName.equalsIgnoreCase("visitor_phone")) {
                                        formMessage.setMessage(context.getString(R.string.form_question_phone));
                                        continue;
                                    } else if (fieldName.equalsIgnoreCase("campaign")) {
                                        formMessage.setMessage(context.getString(R.string.form_question_campaign));
                                        continue;
                                    }
                                } else if (formMessage.getMeta().getOptions() != null) {
                                    // An option list is a choice of department.
                                    formMessage.setMessage(context.getString(R.string.form_question_department));
                                    continue;
                                }
                                // Reached for a field name other than the four above, or for meta
                                // with neither field name nor options; whitespace-only text
                                // becomes an empty string.
                                formMessage.setMessage("");
                            }
                        }
                    }
                    if (formData.getFormType().equalsIgnoreCase("conversation")) {
                        // A conversation form stores only its final message; with three messages,
                        // the third is kept.
                        FormStorage.setConversationMessage(msgList.get(msgList.size() - 1));
                    } else {
                        FormStorage.setFormData(formData);
                    }
                }

                // Fires after any 200 response that parsed, including an empty form, but not after
                // other codes or exceptions.
                if (formListener != null) {
                    formListener.onFormStored();
                }
            }
        } catch (Exception e) {
            ChatUtils.logException(e);
        } finally {
            // Closes the connection and its reader on every path.
            if (huc != null) {
                huc.disconnect();
            }
        }
    }

    /**
     * onFormStored is called from run, so it arrives on the fetcher thread rather than the main
     * thread.
     */
    public interface FormListener {
        void onFormStored();
    }
}
