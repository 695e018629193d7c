// Stand-in for Crashlytics/Fabric Answers (not served here).
package com.crashlytics.android.answers;

public class LevelEndEvent extends AnswersEvent<LevelEndEvent> {

    public LevelEndEvent putLevelName(String levelName) {
        return put("levelName", levelName);
    }

    public LevelEndEvent putSuccess(boolean success) {
        return put("success", success);
    }
}
