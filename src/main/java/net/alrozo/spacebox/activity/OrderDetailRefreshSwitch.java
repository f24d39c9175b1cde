/*
 * Holds a lookup table from AppEvent ordinals to case numbers, sized to the enum.
 */
package net.alrozo.spacebox.activity;

import net.alrozo.spacebox.event.AppEvent;

/**
 * 刷新详情页
 */
public final class OrderDetailRefreshSwitch {

    public static final int[] $SwitchMap$net$alrozo$spacebox$event$AppEvent = new int[AppEvent.values().length];

    static {
        // Only REFRESH_ORDERDETAIL maps to 1; every other event keeps 0.
        $SwitchMap$net$alrozo$spacebox$event$AppEvent[AppEvent.REFRESH_ORDERDETAIL.ordinal()] = 1;
    }
}
