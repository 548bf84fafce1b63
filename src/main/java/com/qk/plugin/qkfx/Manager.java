/*
 * Plugin initializer whose registerPlugins logs and then adds one new SetGameRolePlugin under
 * PluginNode.SET_GAME_ROLE in the given manager.
 */
package com.qk.plugin.qkfx;

import android.util.Log;

import com.fgolxiaomi.plugin.IPluginInit;
import com.fgolxiaomi.plugin.PluginManager;
import com.fgolxiaomi.plugin.PluginNode;

public class Manager implements IPluginInit {

    public static final String TAG = "plugin.qkfx";

    public Manager() {
        super();
    }

    @Override
    public void registerPlugins(PluginManager manager) {
        Log.d(TAG, "registerPlugins");

        manager.registerPlugin(PluginNode.SET_GAME_ROLE, new SetGameRolePlugin());

    }
}
