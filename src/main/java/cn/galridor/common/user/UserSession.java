package cn.galridor.common.user;

import cn.galridor.model.User;

/**
 * The user every server call signs with. BaseApplication sets it at login and when the saved user
 * is restored; the API threads read it.
 */
public class UserSession {
    public static volatile User currentUser;
}
