// Stand-in for the Cocos2d-x engine's edit box: a hidden text field in the game's layout.
package org.cocos2dx.lib;

import android.widget.EditText;
import android.widget.RelativeLayout;

public class Cocos2dxEditBox extends EditText {

    public Cocos2dxEditBox(Cocos2dxActivity context, RelativeLayout frameLayout) {
        super(context);
        setVisibility(GONE);
        frameLayout.addView(this);
    }
}
