// Stand-in for Crashlytics/Fabric Answers (analytics, not served here): each logged event goes to Logcat.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {

    private static final String TAG = "Answers";
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logContentView(ContentViewEvent event) {
        log(event);
    }

    public void logLevelStart(LevelStartEvent event) {
        log(event);
    }

    public void logLevelEnd(LevelEndEvent event) {
        log(event);
    }

    public void logRating(RatingEvent event) {
        log(event);
    }

    private void log(AnswersEvent<?> event) {
        // Real Answers uploads events; this stub only prints class name and attributes.
        Log.d(TAG, event.toString());
    }
}
