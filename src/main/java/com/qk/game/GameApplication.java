/*
 * Application class that only passes construction and onCreate on to its com.fgolxiaomi base.
 */
package com.qk.game;

public class GameApplication extends com.fgolxiaomi.GameApplication {

    public GameApplication() {
        super();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
