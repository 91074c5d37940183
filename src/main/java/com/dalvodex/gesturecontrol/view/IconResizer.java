/*
 * Turns icons into bitmap thumbnails of one target size: the platform app icon size times a
 * settable multiplier. Icons larger than the target, or any icon when upscaling is on, are scaled
 * to fit while keeping their aspect ratio. Smaller icons are centred without scaling, and the rest
 * are returned unchanged. One Canvas and one bounds Rect are reused for every call, and each
 * icon's own bounds are restored after drawing.
 */
package com.dalvodex.gesturecontrol.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;

public class IconResizer {
    private int mIconWidth = -1;
    private int mIconHeight = -1;

    private final Rect mOldBounds = new Rect();
    private Canvas mCanvas = new Canvas();
    private Context context;
    private float multiplier = 1.0f;
    private boolean upscale = false;

    public IconResizer(Context context) {
        // Only the application context is kept, so the resizer holds no reference to the activity
        // that created it.
        this.context= context.getApplicationContext();
        // The filter clears dithering and turns on bitmap filtering for everything drawn into the
        // shared canvas.
        mCanvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.DITHER_FLAG, Paint.FILTER_BITMAP_FLAG));
        final Resources resources = context.getResources();
        mIconWidth = mIconHeight = (int) resources.getDimension(android.R.dimen.app_icon_size);
    }

    /**
     * Returns null for a null icon. It returns the same drawable when the target size is not
     * positive or when neither branch applies, for example an icon exactly the target size. In
     * every other case it returns a new BitmapDrawable of exactly the target size.
     */
    public Drawable createIconThumbnail(Drawable icon) {

        if (icon == null)
            return null;

        int width = (int) (mIconWidth * multiplier);
        int height = (int) (mIconHeight * multiplier);
        // thumbnail size; width and height may be shrunk below to keep the aspect ratio
        final int thumbWidth = width;
        final int thumbHeight = height;

        final int iconWidth = icon.getIntrinsicWidth();
        final int iconHeight = icon.getIntrinsicHeight();
        // A PaintDrawable gets the target as its intrinsic size, but iconWidth and iconHeight were
        // read before this, so the choice of branch uses its old size.
        if (icon instanceof PaintDrawable) {
            PaintDrawable painter = (PaintDrawable) icon;
            painter.setIntrinsicWidth(width);
            painter.setIntrinsicHeight(height);
        }

        if (width > 0 && height > 0) {
            // Example with a 48 px target and a 96x64 icon: the width is too large, the ratio is
            // 1.5 and the icon is wider, so height becomes 48 / 1.5 = 32. The drawn width stays
            // 48, and the icon is drawn at (0,8)-(48,40) inside a 48x48 bitmap.
            if (upscale || (width < iconWidth || height < iconHeight)) {
                final float ratio = (float) iconWidth / iconHeight;

                if (iconWidth > iconHeight) {
                    height = (int) (width / ratio);
                } else if (iconHeight > iconWidth) {
                    width = (int) (height * ratio);
                }

                // Opaque icons need no alpha channel, so they use the 16-bit RGB_565 format; all
                // others keep ARGB_8888.
                final Bitmap.Config c = icon.getOpacity() != PixelFormat.OPAQUE ?
                        Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
                final Bitmap thumb = Bitmap.createBitmap(thumbWidth, thumbHeight, c);
                final Canvas canvas = mCanvas;
                canvas.setBitmap(thumb);
                // Copy the old bounds to restore them later
                // If we were to do oldBounds = icon.getBounds(),
                // the call to setBounds() that follows would
                // change the same instance and we would lose the
                // old bounds
                mOldBounds.set(icon.getBounds());
                // These offsets centre the fitted rectangle inside the full-size thumbnail,
                // leaving equal margins on the shorter side.
                final int x = (thumbWidth - width) / 2;
                final int y = (thumbHeight - height) / 2;
                icon.setBounds(x, y, x + width, y + height);
                icon.draw(canvas);
                icon.setBounds(mOldBounds);
                icon = new BitmapDrawable(context.getResources(), thumb);
            } else if (iconWidth < width && iconHeight < height) {
                final Bitmap.Config c = Bitmap.Config.ARGB_8888;
                final Bitmap thumb = Bitmap.createBitmap(thumbWidth, thumbHeight, c);
                final Canvas canvas = mCanvas;
                canvas.setBitmap(thumb);
                mOldBounds.set(icon.getBounds());
                final int x = (width - iconWidth) / 2;
                final int y = (height - iconHeight) / 2;
                icon.setBounds(x, y, x + iconWidth, y + iconHeight);
                icon.draw(canvas);
                icon.setBounds(mOldBounds);
                icon = new BitmapDrawable(context.getResources(), thumb);
            }
        }
        return icon;
    }

    public void setMultiplier(float multiplier) {
        this.multiplier = multiplier;
    }

    public void setUpscale(boolean upscale) {
        this.upscale = upscale;
    }
}
