// Stand-in for Crashlytics/Fabric Answers (not served here).
package com.crashlytics.android.answers;

public class RatingEvent extends AnswersEvent<RatingEvent> {

    public RatingEvent putContentName(String contentName) {
        return put("contentName", contentName);
    }

    public RatingEvent putRating(int rating) {
        return put("rating", rating);
    }
}
