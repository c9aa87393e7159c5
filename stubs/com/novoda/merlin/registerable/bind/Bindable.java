// Stand-in for Merlin (not served from any registry): told by Merlin when the network changes.
package com.novoda.merlin.registerable.bind;

import com.novoda.merlin.NetworkStatus;

public interface Bindable {
    void onBind(NetworkStatus networkStatus);
}
