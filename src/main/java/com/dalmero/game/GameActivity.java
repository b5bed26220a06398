package com.dalmero.game;

import android.os.Bundle;

import com.dalmero.comment.GameConfig;
import com.dalmero.game.base.BaseActivity;
import com.dalmero.game.view.GameWebView;

/**
 * H5 游戏页面。
 */
public class GameActivity extends BaseActivity {

    private GameWebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new GameWebView(this);
        setContentView(mWebView);
        mWebView.loadUrl(GameConfig.GAME_URL);
    }

    @Override
    protected void onDestroy() {
        mWebView.destroy();
        super.onDestroy();
    }
}
