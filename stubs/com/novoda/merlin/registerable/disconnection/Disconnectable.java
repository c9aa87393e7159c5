// Stand-in for Merlin (not served from any registry): told by Merlin when the network changes.
package com.novoda.merlin.registerable.disconnection;

public interface Disconnectable {
    void onDisconnect();
}
