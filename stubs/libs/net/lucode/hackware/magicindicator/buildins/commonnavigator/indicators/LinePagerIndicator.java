// Stands in for MagicIndicator's LinePagerIndicator (net.lucode.hackware.magicindicator; not served by any registry).
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

import java.util.List;

/**
 * A line under the selected title that follows the pager's scroll. Modes: MATCH_EDGE spans the
 * title, EXACTLY draws lineWidth centred on it. Sizes are pixels.
 */
public class LinePagerIndicator extends View implements IPagerIndicator {

    public static final int MODE_MATCH_EDGE = 0;
    /**
     * This stub draws this mode like MODE_MATCH_EDGE, spanning the whole title bounds, whereas
     * MagicIndicator fits the line to the title's content width.
     */
    public static final int MODE_WRAP_CONTENT = 1;
    public static final int MODE_EXACTLY = 2;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<Rect> mTitles;
    private int mMode = MODE_MATCH_EDGE;
    /**
     * These are whole pixels in this stub, while MagicIndicator keeps line height, width and y
     * offset as floats and its setters take float.
     */
    private int mLineHeight;
    private int mLineWidth;
    private int mYOffset;
    private int mPosition;
    private float mOffset;

    public LinePagerIndicator(Context context) {
        super(context);
        mLineHeight = (int) (3 * context.getResources().getDisplayMetrics().density + 0.5f);
        mLineWidth = (int) (10 * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public int getMode() { return mMode; }

    public void setMode(int mode) { mMode = mode; invalidate(); }

    public int getLineHeight() { return mLineHeight; }

    public void setLineHeight(int lineHeight) { mLineHeight = lineHeight; invalidate(); }

    public int getLineWidth() { return mLineWidth; }

    public void setLineWidth(int lineWidth) { mLineWidth = lineWidth; invalidate(); }

    public int getYOffset() { return mYOffset; }

    public void setYOffset(int yOffset) { mYOffset = yOffset; invalidate(); }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mPosition = position;
        mOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        // MagicIndicator leaves this callback empty and moves the line only from onPageScrolled.
        if (mOffset == 0f) {
            mPosition = position;
            invalidate();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPositionDataProvide(List<Rect> titleBounds) {
        mTitles = titleBounds;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mTitles == null || mTitles.isEmpty()) return;
        Rect current = mTitles.get(Math.min(mPosition, mTitles.size() - 1));
        Rect next = mTitles.get(Math.min(mPosition + 1, mTitles.size() - 1));
        float left = lineLeft(current) + (lineLeft(next) - lineLeft(current)) * mOffset;
        float right = lineRight(current) + (lineRight(next) - lineRight(current)) * mOffset;
        float bottom = getHeight() - mYOffset;
        canvas.drawRect(left, bottom - mLineHeight, right, bottom, mPaint);
    }

    private float lineLeft(Rect title) {
        return mMode == MODE_EXACTLY ? title.centerX() - mLineWidth / 2f : title.left;
    }

    private float lineRight(Rect title) {
        return mMode == MODE_EXACTLY ? title.centerX() + mLineWidth / 2f : title.right;
    }
}
