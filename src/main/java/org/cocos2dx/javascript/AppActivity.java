package org.cocos2dx.javascript;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity on the engine's; MainActivity adds the game's own setup.
 */
public class AppActivity extends Cocos2dxActivity {
}
