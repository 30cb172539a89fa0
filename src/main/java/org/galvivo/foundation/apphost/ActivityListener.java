package org.galvivo.foundation.apphost;

/**
 * <h1>{@link ActivityListener} - Application Host Activity Listener (Marker Interface)</h1>
 *
 * <p>
 * {@link ActivityListener} is a marker interface that indicates that this object wants to receive
 * notification of activity events.
 * </p>
 */

public interface ActivityListener {

    // This is a marker interface.
}
