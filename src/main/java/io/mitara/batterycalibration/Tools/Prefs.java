/*
 * Declares the app's persisted settings for the AndroidAnnotations SharedPref processor. Each
 * method name is a preference key, its return type is the stored type, and its annotation gives
 * the value read back while the key has never been written. Prefs_ implements it against a file
 * named "Prefs" opened with MODE_MULTI_PROCESS.
 */
package io.mitara.batterycalibration.Tools;

import android.content.Context;

import org.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import org.androidannotations.annotations.sharedpreferences.DefaultInt;
import org.androidannotations.annotations.sharedpreferences.DefaultLong;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(value = SharedPref.Scope.UNIQUE,mode = Context.MODE_MULTI_PROCESS)
public interface Prefs {

    //IN APPS
    @DefaultLong(3L)
    long adDaysSinceLastAd();
    @DefaultBoolean(false)
    boolean inAppUnlockedPremium();

    //Calibration
    @DefaultBoolean(false)
    boolean calibrationSuccesfull();
    @DefaultInt(value = 0)
    int calibrationNumber();
    /**
     * Stored as an int, not a boolean, and reads 0 until something writes it.
     */
    @DefaultInt(value = 0)
    int calibrationIsFirst();
    @DefaultLong(0L)
    long calibrationLastSuccessfullOccurence();

    //Rating
    @DefaultBoolean(false)
    boolean ratingPostponed();
    @DefaultBoolean(true)
    boolean ratingEnabled();
    @DefaultBoolean(false)
    boolean ratingLater();
    @DefaultBoolean(false)
    boolean ratingRated();


    //ADS
    @DefaultBoolean(true)
    boolean adDisabled();

    //Settings
    @DefaultBoolean(true)
    boolean settingsNotificationSound();
    @DefaultBoolean(true)
    boolean settingsNotificationCharging();
    @DefaultBoolean(false)
    boolean settingsCalibrationAutomatic();
    @DefaultInt(value = 1)
    int settingsCalibrationPeriod();



}
