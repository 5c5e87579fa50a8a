/*
 * Static geometry for fitting comic shots on the screen. Scene bounds are fractions of the page
 * and shot bounds are fractions of their scene. These methods scale them into page pixels at a
 * zoom, and fitScale and computeOffset turn the results into a zoom and a scroll offset for a
 * viewport. computeScale builds the shot's region at zoom 1 and passes it to fitScale. No method
 * keeps any state.
 */
package com.ralvavan.playerscreen.screenview;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.ralvavan.comics.model.Page2;
import com.ralvavan.comics.model.Scene;
import com.ralvavan.comics.model.Shot;

/**
 * Pure-function geometry helpers for the screen view.
 */
public final class ScreenGeometry
{
    public static Point computeOffset(Rect origin, Rect rect, Rect screenRect, double d)
    {
        // Starts by centring rect on origin. For example, origin left 100 and width 200 with rect
        // width 400 gives x = 100 - 100 = 0.
        int x = origin.left - (rect.width() - origin.width()) / 2;
        int y = origin.top - (rect.height() - origin.height()) / 2;

        // When the screen width times d is wider than rect, x is clamped at both edges. Otherwise
        // the content is centred with a negative offset of half the excess. For example, rect
        // width 400, screen width 300 and d 1 give x = -50.
        if (screenRect.width() * d > rect.width())
        {
            if (x < rect.left)
                x = rect.left;
            else
            if (-x + screenRect.width() * d < rect.left + rect.width())
                x = (int)(screenRect.width() * d - rect.width());
        }
        else
            x = (int)(-((rect.width() - screenRect.width() * d) / 2D));

        // Follows the same rule as x, using heights and rect.top.
        if (screenRect.height() * d > rect.height())
        {
            if (y < rect.top)
                y = rect.top;
            else
            if (-y + screenRect.height() * d < rect.top + rect.height())
                y = (int)(screenRect.height() * d - rect.height());
        }
        else
            y = (int)(-((rect.height() - screenRect.height() * d) / 2D));

        return new Point(x, y);
    }
    
    

    /**
     * Absolute page rectangle (in pixels) for the given scene at a given
     * zoom.
     */
    public static Rect toScreenRect(Scene scene, Page2 page, double d)
    {
        Rect result = new Rect();
        RectF sceneBounds = scene.bounds;
        // Fractions become pixels: left 0.25 on a page 800 wide at d 2 gives 400. Each edge is
        // truncated toward zero.
        result.left = (int)(sceneBounds.left * page.width * d);
        result.top = (int)(sceneBounds.top * page.height * d);
        result.right = (int)(sceneBounds.right * page.width * d);
        result.bottom = (int)(sceneBounds.bottom * page.height * d);
        return result;
    }
    
    public static Rect toRegionRect(Shot shot, Scene scene, Page2 page, double d)
    {
        Rect result = new Rect();
        RectF sceneBounds = scene.bounds;
        RectF shotBounds = shot.bounds;
        // The shot's fractions are mapped into the scene first. A scene with left 0.5 and width
        // 0.4, and a shot with left 0.25, give 0.5 + 0.1 = 0.6 of the page width.
        result.left = (int)((sceneBounds.left + shotBounds.left * sceneBounds.width()) * page.width * d);
        result.top = (int)((sceneBounds.top + shotBounds.top * sceneBounds.height()) * page.height * d);
        result.right = (int)((sceneBounds.left + shotBounds.right * sceneBounds.width()) * page.width * d);
        result.bottom = (int)((sceneBounds.top + shotBounds.bottom * sceneBounds.height()) * page.height * d);
        return result;
    }

    /**
     * Largest zoom that fits the shot inside {@code viewport},
     * capped at {@code maxScale}.
     */
    public static float computeScale(Shot shot, Scene scene, Page2 page, Rect viewport, float maxScale)
    {
        Rect region = toRegionRect(shot, scene, page, 1.0);
        return fitScale(region, viewport, maxScale);
    }

    static float fitScale(Rect region, Rect viewport, float maxZoom)
    {
        float s;
        // If the region already fits and maxZoom is at most 1, maxZoom is used directly. Otherwise
        // the smaller of the two ratios is taken so both sides fit. For example, a viewport of
        // 600x400 and a region of 300x400 give sx 2 and sy 1, so the result is 1.
        if (region.width() <= viewport.width()
                && region.height() <= viewport.height()
                && !(maxZoom > 1.0f))
        {
            s = maxZoom;
        }
        else
        {
            float sx = (float) viewport.width() / region.width();
            float sy = (float) viewport.height() / region.height();
            s = (sx > sy) ? sy : sx;
        }

        // The result is capped at maxZoom in both branches.
        if (s > maxZoom)
        {
            s = maxZoom;
        }
        return s;
    }
}
