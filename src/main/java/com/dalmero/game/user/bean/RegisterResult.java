package com.dalmero.game.user.bean;

/**
 * Reply of user/register; "result" has the same keys as the login reply.
 */
public class RegisterResult extends LoginResult {
}
