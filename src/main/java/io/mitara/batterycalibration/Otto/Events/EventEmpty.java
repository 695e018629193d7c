/*
 * Carries no data; its type alone is the message.
 */
package io.mitara.batterycalibration.Otto.Events;

public class EventEmpty
{
}
