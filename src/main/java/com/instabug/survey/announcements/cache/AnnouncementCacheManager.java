package com.instabug.survey.announcements.cache;

import com.instabug.survey.common.models.SurveyState;
import com.instabug.survey.model.Announcement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * In-memory cache of announcements by id, in insertion order.
 */
public class AnnouncementCacheManager {
    /**
     * Static, so this is one cache per process, lost when the process ends. Every access goes
     * through the synchronized methods.
     */
    private static final Map<Long, Announcement> announcements = new LinkedHashMap<>();

    public static synchronized List<Announcement> getReadyToBeSend() {
        List<Announcement> ready = new ArrayList<>();
        for (Announcement announcement : announcements.values()) {
            // Returns a new list, so callers can iterate it while the cache changes. The
            // announcements in it are the cached objects themselves.
            if (announcement.getState() == SurveyState.READY_TO_SEND) ready.add(announcement);
        }
        return ready;
    }

    /**
     * Stores the announcement, replacing the cached one with the same id.
     */
    public static synchronized void updateAnnouncement(Announcement announcement) {
        // Replacing an id keeps its original position in the order.
        announcements.put(announcement.getId(), announcement);
    }
}
