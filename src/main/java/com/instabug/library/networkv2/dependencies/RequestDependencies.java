/*
 * Bundles the network manager, scheduler provider and request callbacks a request works with; all
 * three are fixed at construction and only read afterwards through the getters.
 */
package com.instabug.library.networkv2.dependencies;

import com.instabug.library.networkv2.ReactiveNetworkManager;
import com.instabug.library.networkv2.request.Request;

public class RequestDependencies {

    private final ReactiveNetworkManager networkManager;
    private final SchedulerProvider schedulerProvider;
    private final Request.Callbacks callbacks;

    /**
     * Protected, so it is reached only from subclasses or this package; the arguments are stored
     * as given, without null checks.
     */
    protected RequestDependencies(
            ReactiveNetworkManager networkManager,
            SchedulerProvider schedulerProvider,
            Request.Callbacks callbacks
    ) {

        this.networkManager = networkManager;
        this.schedulerProvider = schedulerProvider;
        this.callbacks = callbacks;
    }

    public Request.Callbacks getCallbacks() {
        return callbacks;
    }

    public ReactiveNetworkManager getNetworkManager() {
        return networkManager;
    }

    public SchedulerProvider getSchedulerProvider() {
        return schedulerProvider;
    }
}
