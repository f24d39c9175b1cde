// Stands in for MagicIndicator's IPagerIndicator (net.lucode.hackware.magicindicator; not served by any registry).
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.graphics.Rect;

import java.util.List;

/** Drawn over the titles; gets each title's bounds (in navigator coordinates) and the pager's movement. */
public interface IPagerIndicator {

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    /**
     * MagicIndicator passes its PositionData objects here, not Rect bounds.
     */
    void onPositionDataProvide(List<Rect> titleBounds);
}
