package com.dalmero.game;

import com.dalmero.comment.GameConfig;
import com.dalmero.game.basic.cache.DataCacheHelper;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class GameActivityTest extends AppHarness {

    @Test
    public void startLoadsTheGameFromTheServersConfig() {
        GameActivity activity = startGame();

        waitFor("app/config", () -> DataCacheHelper.getInstance().getData("KEY_ENABLE_COUPON_FEATURE", false, Boolean.class));
        assertEquals("http://127.0.0.1:18080/game/index.html", GameConfig.GAME_URL);
        assertEquals(GameConfig.GAME_URL, shadowOf(pageOf(activity)).getLastLoadedUrl());
    }
}
