/*
 * Receives the finished Task of a review request, or an exception.
 */
package com.instabug.survey;

import com.google.android.gms.tasks.Task;

public interface ReviewRequestCallback {
    void onComplete(Task<Void> task);

    void onFailure(Exception e);
}
