/*
 * Bus event posted when billing setup fails or buy() finds billing unavailable.
 */
package io.mitara.batterycalibration.Otto.Events.InApp;

public class EventInAppBillingUnaviliable
{
}
