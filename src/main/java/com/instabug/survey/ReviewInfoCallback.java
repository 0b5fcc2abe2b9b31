/*
 * Receives the fetched ReviewInfo on success, or the exception on failure.
 */
package com.instabug.survey;

import com.google.android.play.core.review.ReviewInfo;

public interface ReviewInfoCallback {
    void onSuccess(ReviewInfo reviewInfo);

    void onFailure(Exception e);
}
