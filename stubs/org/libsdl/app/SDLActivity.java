// Stand-in for SDL2's SDLActivity, which in the game loads and runs the native code:
// a plain Activity that sets up the layout and calls JNIcalls.OnCreate, as the game's activity does.
package org.libsdl.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class SDLActivity extends Activity {
    public static SDLActivity mSingleton;
    protected static ViewGroup mLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mSingleton is set before JNIcalls.OnCreate, since IAPimp builds its billing client from
        // it.
        mSingleton = this;
        mLayout = new RelativeLayout(this);
        setContentView(mLayout);
        JNIcalls.OnCreate();
    }
}
