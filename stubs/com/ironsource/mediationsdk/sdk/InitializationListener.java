// Stand-in for ironSource's mediation SDK (com.ironsource.mediationsdk), which this machine lacks: init's callback.
package com.ironsource.mediationsdk.sdk;

public interface InitializationListener {
    void onInitializationComplete();
}
