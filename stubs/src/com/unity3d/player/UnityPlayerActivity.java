package com.unity3d.player;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * Stand-in for the Unity engine's host activity (com.unity3d.player): the game itself is not
 * rebuilt, its view is a plain content view.
 */
public class UnityPlayerActivity extends Activity {

    protected FrameLayout mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new FrameLayout(this);
        mUnityPlayer.setBackgroundColor(Color.rgb(16, 40, 64));
        setContentView(mUnityPlayer);
    }
}
