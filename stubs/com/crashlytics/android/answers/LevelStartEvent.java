// Stand-in for Crashlytics/Fabric Answers (not served here).
package com.crashlytics.android.answers;

public class LevelStartEvent extends AnswersEvent<LevelStartEvent> {

    public LevelStartEvent putLevelName(String levelName) {
        return put("levelName", levelName);
    }
}
