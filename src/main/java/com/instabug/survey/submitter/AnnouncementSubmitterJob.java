/*
 * Uploads cached announcements that are ready to send, as a singleton background network job.
 * start queues a runnable under the job name. The runnable needs a non-null application context,
 * which it passes to submitAnnouncements. That method fetches the ready list from the cache
 * manager and uploads each announcement through the uploader singleton. On success an announcement
 * is marked SYNCED, its items are cleared and the cache entry is updated. On failure the error is
 * only logged and the cached entry is left as it was.
 */
package com.instabug.survey.submitter;

import android.content.Context;

import com.instabug.library.Instabug;
import com.instabug.library.InstabugNetworkJob;
import com.instabug.library.networkv2.request.Request;
import com.instabug.library.util.InstabugSDKLogger;
import com.instabug.survey.model.Announcement;
import com.instabug.survey.announcements.cache.AnnouncementCacheManager;
import com.instabug.survey.common.models.SurveyState;

import java.util.List;

import org.json.JSONException;

public class AnnouncementSubmitterJob extends InstabugNetworkJob {

    private static AnnouncementSubmitterJob instance;

    private AnnouncementSubmitterJob() {}

    /**
     * The method is synchronized so that concurrent first calls cannot create two instances.
     */
    public synchronized static AnnouncementSubmitterJob getInstance() {
        if (instance == null) {
            instance = new AnnouncementSubmitterJob();
        }
        return instance;
    }

    private static void submitAnnouncements(Context context) throws JSONException {
        InstabugSDKLogger.d("InstabugAnnouncementSubmitterJob", "submitAnnouncements started");
        final List<Announcement> readyToSendAnnouncements = AnnouncementCacheManager.getReadyToBeSend();

        InstabugSDKLogger.d("InstabugAnnouncementSubmitterJob", "ready to send Announcements size: " + readyToSendAnnouncements.size());

        // Each upload gets its own callback, which captures the final loop variable so that the
        // matching announcement is updated.
        for (final Announcement announcement : readyToSendAnnouncements) {
            AnnouncementUploader.getInstance().upload(context, announcement, new Request.Callbacks<Boolean, Throwable>() {
                @Override
                public void onSucceeded(Boolean success) {
                    // The state is set and the items are cleared before updateAnnouncement, so the
                    // cached copy records SYNCED with no items.
                    announcement.setState(SurveyState.SYNCED);
                    announcement.getAnnouncementItems().clear();
                    AnnouncementCacheManager.updateAnnouncement(announcement);
                }

                @Override
                public void onFailed(Throwable t) {
                    // A failure only logs; the announcement's state and items stay unchanged in
                    // the cache.
                    InstabugSDKLogger.e(this, t.toString(), t);
                }
            });
        }

    }

    @Override
    public void start() {
        enqueueJob("InstabugAnnouncementSubmitterJob", new Runnable() {
            @Override
            public void run() {
                // Without an application context nothing is uploaded, and the run only logs a
                // debug message.
                if (Instabug.getApplicationContext() != null) {
                    try {
                        submitAnnouncements(Instabug.getApplicationContext());
                    } catch (Exception e) {
                        InstabugSDKLogger.e("InstabugAnnouncementSubmitterJob", "Error " + e.getMessage() + " occurred while submitting announcements", e);
                    }
                } else {
                    InstabugSDKLogger.d("InstabugAnnouncementSubmitterJob", "Context was null while trying to submit announcements");
                }
            }
        });
    }
}
