// Stand-in for Merlin (not served from any registry): whether the network can be used.
package com.novoda.merlin;

public final class NetworkStatus {

    private final boolean available;

    NetworkStatus(boolean available) {
        this.available = available;
    }

    public boolean isAvailable() {
        return available;
    }
}
