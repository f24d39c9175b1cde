/*
 * Holds a lookup table from AppEvent ordinals to case numbers, sized to the enum.
 */
package net.alrozo.spacebox.activity;

import net.alrozo.spacebox.event.AppEvent;

/**
 * 优惠券领取成功
 */
public final class CouponTakeSwitch {

    public static final int[] $SwitchMap$net$alrozo$spacebox$event$AppEvent = new int[AppEvent.values().length];

    static {
        // Only COUPON_TAKE_SUCSSES maps to 1; every other event keeps 0.
        $SwitchMap$net$alrozo$spacebox$event$AppEvent[AppEvent.COUPON_TAKE_SUCSSES.ordinal()] = 1;
    }
}
