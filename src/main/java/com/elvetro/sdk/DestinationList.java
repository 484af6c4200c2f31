/*
 * Wraps a list of destinations and keeps the reference as passed, without copying.
 */
package com.elvetro.sdk;

import java.util.List;

final class DestinationList {

    final List<Destination> destinations;

    public DestinationList(final List<Destination> destinations) {
        this.destinations = destinations;
    }
}
