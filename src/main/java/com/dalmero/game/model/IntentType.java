/*
 * Holds string keys for Intent extras used by web and auto-login screens.
 */
package com.dalmero.game.model;

public interface IntentType {

    // 跳到Web之类的Activity
    String webIntentName = "webIntent";

    String webTitleName ="webTitleName";

    String autoLogin = "autoLoginIntent";
}
