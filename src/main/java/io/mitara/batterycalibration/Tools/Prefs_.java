/*
 * Implements Prefs over Android SharedPreferences: reads go through the field objects returned by
 * the outer class, and writes go through the editor returned by edit(). Each read method binds a
 * key string to the same default declared in Prefs, so get() yields that default while the key is
 * absent. Each editor method binds only the key and returns a field whose put hands back the
 * editor, so writes can chain before apply(). The key strings are what gets persisted, so outer
 * and editor methods must spell them identically, and renaming one leaves earlier stored values
 * unreachable.
 */
package io.mitara.batterycalibration.Tools;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

public final class Prefs_ extends SharedPreferencesHelper {

    public Prefs_(Context context) {
        // All Prefs_ instances read and write the one file named "Prefs".
        super(context.getSharedPreferences("Prefs", Context.MODE_MULTI_PROCESS));
    }

    public Prefs_.PrefsEditor_ edit() {
        // Each call creates a new editor over the same SharedPreferences; nothing is stored until
        // the chained writes are applied.
        return new Prefs_.PrefsEditor_(this.getSharedPreferences());
    }

    public LongPrefField adDaysSinceLastAd() {
        // Unlike the other keys, this one reads 3 rather than 0 or false before anything is
        // written.
        return this.longField("adDaysSinceLastAd", 3L);
    }

    public BooleanPrefField inAppUnlockedPremium() {
        return this.booleanField("inAppUnlockedPremium", false);
    }

    public BooleanPrefField calibrationSuccesfull() {
        return this.booleanField("calibrationSuccesfull", false);
    }

    public IntPrefField calibrationNumber() {
        return this.intField("calibrationNumber", 0);
    }

    public IntPrefField calibrationIsFirst() {
        return this.intField("calibrationIsFirst", 0);
    }

    public LongPrefField calibrationLastSuccessfullOccurence() {
        return this.longField("calibrationLastSuccessfullOccurence", 0L);
    }

    public BooleanPrefField ratingPostponed() {
        return this.booleanField("ratingPostponed", false);
    }

    public BooleanPrefField ratingEnabled() {
        // ratingEnabled, adDisabled and the two notification settings default to true; every other
        // boolean here defaults to false.
        return this.booleanField("ratingEnabled", true);
    }

    public BooleanPrefField ratingLater() {
        return this.booleanField("ratingLater", false);
    }

    public BooleanPrefField ratingRated() {
        return this.booleanField("ratingRated", false);
    }

    public BooleanPrefField adDisabled() {
        return this.booleanField("adDisabled", true);
    }

    public BooleanPrefField settingsNotificationSound() {
        return this.booleanField("settingsNotificationSound", true);
    }

    public BooleanPrefField settingsNotificationCharging() {
        return this.booleanField("settingsNotificationCharging", true);
    }

    public BooleanPrefField settingsCalibrationAutomatic() {
        return this.booleanField("settingsCalibrationAutomatic", false);
    }

    public IntPrefField settingsCalibrationPeriod() {
        // Defaults to 1, the only int key whose default is not 0.
        return this.intField("settingsCalibrationPeriod", 1);
    }

    /**
     * Write side of the same keys; the type parameter is the editor itself, so every put returns
     * it for the next call in a chain.
     */
    public static final class PrefsEditor_ extends EditorHelper<Prefs_.PrefsEditor_> {

        /**
         * Package-private, so outside this package editors are obtained only through edit().
         */
        PrefsEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public LongPrefEditorField<Prefs_.PrefsEditor_> adDaysSinceLastAd() {
            // Editor fields carry no default; the default applies only when reading.
            return this.longField("adDaysSinceLastAd");
        }

        public BooleanPrefEditorField<Prefs_.PrefsEditor_> inAppUnlockedPremium() {
            return this.booleanField("inAppUnlockedPremium");
        }

        public BooleanPrefEditorField<Prefs_.PrefsEditor_> calibrationSuccesfull() {
            return this.booleanField("calibrationSuccesfull");
        }

        public IntPrefEditorField<Prefs_.PrefsEditor_> calibrationNumber() {
            return this.intField("calibrationNumber");
        }

        public IntPrefEditorField<Prefs_.PrefsEditor_> calibrationIsFirst() {
            return this.intField("calibrationIsFirst");
        }

        public LongPrefEditorField<Prefs_.PrefsEditor_> calibrationLastSuccessfullOccurence() {
            return this.longField("calibrationLastSuccessfullOccurence");
        }

        public BooleanPrefEditorField<Prefs_.PrefsEditor_> ratingPostponed() {
            return this.booleanField("ratingPostponed");
        }

        public BooleanPrefEditorField<Prefs_.PrefsEditor_> ratingEnabled() {
            return this.booleanField("ratingEnabled");
        }

        public BooleanPrefEditorField<Prefs_.PrefsEditor_> ratingLater() {
            return this.booleanField("ratingLater");
        }

        public BooleanPrefEditorField<Prefs_.PrefsEditor_> ratingRated() {
            return this.booleanField("ratingRated");
        }

        public BooleanPrefEditorField<Prefs_.PrefsEditor_> adDisabled() {
            return this.booleanField("adDisabled");
        }

        public BooleanPrefEditorField<Prefs_.PrefsEditor_> settingsNotificationSound() {
            return this.booleanField("settingsNotificationSound");
        }

        public BooleanPrefEditorField<Prefs_.PrefsEditor_> settingsNotificationCharging() {
            return this.booleanField("settingsNotificationCharging");
        }

        public BooleanPrefEditorField<Prefs_.PrefsEditor_> settingsCalibrationAutomatic() {
            return this.booleanField("settingsCalibrationAutomatic");
        }

        public IntPrefEditorField<Prefs_.PrefsEditor_> settingsCalibrationPeriod() {
            return this.intField("settingsCalibrationPeriod");
        }
    }
}
