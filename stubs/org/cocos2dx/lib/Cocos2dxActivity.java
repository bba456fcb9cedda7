// Stand-in for the Cocos2d-x engine's activity: the engine is not rebuilt here. It keeps only what
// MainActivity uses; the game's surface is a plain view and the GL thread is one thread of its own.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Cocos2dxActivity extends Activity {

    private static final ExecutorService glThread = Executors.newSingleThreadExecutor();

    protected RelativeLayout mFrameLayout;
    protected Cocos2dxEditBox mEditBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * Empty here, so mFrameLayout stays null unless a subclass sets it; the engine's init builds
     * that layout itself.
     */
    public void init() {
    }

    public View addSurfaceView() {
        View surfaceView = new View(this);
        mFrameLayout.addView(surfaceView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return surfaceView;
    }

    public void addDebugInfo(View surfaceView) {
    }

    public void runOnGLThread(Runnable runnable) {
        glThread.execute(runnable);
    }
}
