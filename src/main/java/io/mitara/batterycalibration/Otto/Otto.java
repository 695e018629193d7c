/*
 * Holds one process-wide Otto Bus that accepts posts from any thread; the private constructor
 * blocks instances.
 */
package io.mitara.batterycalibration.Otto;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public final class Otto
{
    private static final Bus BUS = new Bus( ThreadEnforcer.ANY );

    public static Bus getInstance()
    {
        return BUS;
    }

    private Otto()
    {
        // No instances.
    }
}
