// Stand-in for Crashlytics/Fabric Answers (not served here).
package com.crashlytics.android.answers;

public class ContentViewEvent extends AnswersEvent<ContentViewEvent> {

    public ContentViewEvent putContentName(String contentName) {
        return put("contentName", contentName);
    }
}
