// Stand-in for Merlin (not served from any registry), with only the members the app calls:
// while bound, it watches the phone's ConnectivityManager and tells the registered callbacks.
package com.novoda.merlin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.novoda.merlin.registerable.bind.Bindable;
import com.novoda.merlin.registerable.connection.Connectable;
import com.novoda.merlin.registerable.disconnection.Disconnectable;

import java.util.ArrayList;
import java.util.List;

public final class Merlin {

    private final Context context;
    private final Builder kinds;
    private final List<Connectable> connectables = new ArrayList<>();
    private final List<Disconnectable> disconnectables = new ArrayList<>();
    private final List<Bindable> bindables = new ArrayList<>();
    private boolean bound;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (currentStatus().isAvailable()) {
                for (Connectable connectable : new ArrayList<>(connectables)) {
                    connectable.onConnect();
                }
            } else {
                for (Disconnectable disconnectable : new ArrayList<>(disconnectables)) {
                    disconnectable.onDisconnect();
                }
            }
        }
    };

    private Merlin(Context context, Builder kinds) {
        this.context = context;
        this.kinds = kinds;
    }

    public void registerConnectable(Connectable connectable) {
        if (kinds.connectable) {
            connectables.add(connectable);
        }
    }

    public void registerDisconnectable(Disconnectable disconnectable) {
        if (kinds.disconnectable) {
            disconnectables.add(disconnectable);
        }
    }

    public void registerBindable(Bindable bindable) {
        if (kinds.bindable) {
            bindables.add(bindable);
        }
    }

    /** Tells the bindables the current state, then listens for changes until unbind(). */
    public void bind() {
        NetworkStatus status = currentStatus();
        for (Bindable bindable : new ArrayList<>(bindables)) {
            bindable.onBind(status);
        }
        if (!bound) {
            context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            bound = true;
        }
    }

    public void unbind() {
        if (bound) {
            context.unregisterReceiver(receiver);
            bound = false;
        }
    }

    private NetworkStatus currentStatus() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return new NetworkStatus(info != null && info.isConnected());
    }

    public static class Builder {
        private boolean connectable;
        private boolean disconnectable;
        private boolean bindable;

        public Builder withConnectableCallbacks() {
            connectable = true;
            return this;
        }

        public Builder withDisconnectableCallbacks() {
            disconnectable = true;
            return this;
        }

        public Builder withBindableCallbacks() {
            bindable = true;
            return this;
        }

        public Merlin build(Context context) {
            return new Merlin(context.getApplicationContext(), this);
        }
    }
}
