package com.dalmero.game.user.bean;

import com.dalmero.comment.bean.BaseResult;

/**
 * Reply of user/guest/create. No caller reads its result, so only the envelope is declared.
 */
public class GuestCodeResult extends BaseResult {
}
