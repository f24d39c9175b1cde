/*
 * Holds a lookup table from AppEvent ordinals to case numbers, sized to the enum.
 */
package net.alrozo.spacebox.activity;

import net.alrozo.spacebox.event.AppEvent;

/**
 * 消息已读
 */
public final class MessageCheckedSwitch {

    public static final int[] $SwitchMap$net$alrozo$spacebox$event$AppEvent = new int[AppEvent.values().length];

    static {
        // Only MESSAGE_CHEAKED maps to 1; every other event keeps 0.
        $SwitchMap$net$alrozo$spacebox$event$AppEvent[AppEvent.MESSAGE_CHEAKED.ordinal()] = 1;
    }
}
