// Stand-in for the Cocos2d-x engine's JS bridge: there is no JS engine here, so the script that
// would be run is logged, where what reaches the game's script can be read.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {

    public static void evalString(String value) {
        Log.i("Cocos2dxJavascriptJavaBridge", value);
    }
}
