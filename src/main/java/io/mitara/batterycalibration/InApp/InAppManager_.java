/*
 * Builds the single InAppManager instance on first request from the application context, then
 * assigns the preferences in init_(). Later calls return the cached instance whatever context they
 * pass.
 */
package io.mitara.batterycalibration.InApp;

import android.content.Context;

import io.mitara.batterycalibration.Tools.Prefs_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class InAppManager_
        extends InAppManager {

    private static InAppManager_ instance_;

    private Context context_;

    private InAppManager_(Context context) {
        super(context);
        context_ = context;
    }

    public static InAppManager_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context keeps the long-lived singleton from holding the calling
            // activity.
            instance_ = new InAppManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        prefs = new Prefs_(context_);
    }

}
