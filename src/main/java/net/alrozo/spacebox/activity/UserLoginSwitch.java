/*
 * Holds a lookup table from AppEvent ordinals to case numbers, sized to the enum.
 */
package net.alrozo.spacebox.activity;

import net.alrozo.spacebox.event.AppEvent;

/**
 * 用户登录
 */
public final class UserLoginSwitch {

    public static final int[] $SwitchMap$net$alrozo$spacebox$event$AppEvent = new int[AppEvent.values().length];

    static {
        // Only USER_LOGIN maps to 1; every other event keeps 0.
        $SwitchMap$net$alrozo$spacebox$event$AppEvent[AppEvent.USER_LOGIN.ordinal()] = 1;
    }
}
