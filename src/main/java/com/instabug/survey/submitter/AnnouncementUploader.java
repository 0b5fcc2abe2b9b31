/*
 * Builds a POST request whose path carries the announcement id and whose "items" parameter holds
 * the announcement's items as a JSON array. It then hands the request to SurveySubmitter with the
 * caller's callbacks, so the caller learns of success or failure only through those callbacks.
 */
package com.instabug.survey.submitter;

import android.content.Context;

import com.instabug.library.networkv2.request.Request;
import com.instabug.library.networkv2.request.RequestParameter;
import com.instabug.survey.fetch.submit.SurveySubmitter;
import com.instabug.survey.model.Announcement;
import com.instabug.survey.model.AnnouncementItem;

import org.json.JSONException;

/**
 * Sends an announcement's answered items to the reporting server: POST
 * /announcements/:id/responses.
 */
public class AnnouncementUploader {
    private static AnnouncementUploader instance;

    /**
     * Creates the shared uploader on first use; synchronized so two first calls at once cannot
     * each create one.
     */
    public static synchronized AnnouncementUploader getInstance() {
        if (instance == null) {
            instance = new AnnouncementUploader();
        }
        return instance;
    }

    public void upload(Context context, Announcement announcement, Request.Callbacks<Boolean, Throwable> callbacks) throws JSONException {
        // The id is placed in the path as is, so an announcement with id 12 posts to
        // /announcements/12/responses.
        SurveySubmitter.getInstance().post(new Request.Builder().endpoint("/announcements/" + announcement.getId() + "/responses")
                .method("POST")
                .addParameter(new RequestParameter<>("items", AnnouncementItem.toJsonArray(announcement.getAnnouncementItems())))
                .build(), callbacks);
    }
}
