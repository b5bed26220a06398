package com.dalmero.game;

import android.view.ViewGroup;

import com.dalmero.game.view.GameWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    @Test
    public void startShowsTheGamePageAtTheConfiguredUrl() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();

        ViewGroup content = activity.findViewById(android.R.id.content);
        GameWebView webView = (GameWebView) content.getChildAt(0);
        assertEquals("http://127.0.0.1:18080/game/index.html", webView.getUrl());
    }
}
