/*
 * Runs one full-screen transition at a time, held entirely in static state. start sets the type,
 * length and colour and marks it running, advance adds elapsed time each frame and returns the
 * state, and paint draws the current frame. The tile fade types refresh a 32x32 ARGB buffer whose
 * alpha follows progress and stamp it across the screen. The fill and shrink types open or close a
 * centred rectangle and cover the area outside it with solid colour or a tiled background. Until
 * start is called, advance and paint do nothing.
 */
import javax.microedition.lcdui.Graphics;

public final class ScreenTransition {
    public static final int TYPE_NONE = 0;
    public static final int TYPE_FILL = 1;
    public static final int TYPE_TILE_FILL_IN = 2;
    public static final int TYPE_TILE_FILL_OUT = 3;
    public static final int TYPE_SHRINK = 4;
    public static final int TYPE_SHRINK_GROW = 5;

    private static final int STATE_IDLE = 0;
    private static final int STATE_RUNNING = 1;
    private static final int STATE_COMPLETE = 2;

    private static final int TILE_SIZE = 32;
    /**
     * Alpha is always 0 to 255, so this marker never matches and the first fillTileBuffer call
     * always fills.
     */
    private static final int NO_ALPHA = -1;

    private static Animation shadow;
    private static TiledBackground clipStore;

    private static int state = STATE_IDLE;
    private static int type;
    private static int elapsed;
    private static int duration;
    private static int fillColor;
    private static int[] tileBuffer;
    private static int lastAlpha = NO_ALPHA;
    private static int lastColor = NO_ALPHA;
    private static boolean tilingEnabled = true;
    /**
     * Set to 1 only when a TYPE_FILL run reaches its duration. It holds a fully filled frame for
     * one more advance before completion.
     */
    private static int finished;

    /**
     * d must be nonzero because advance and paintFrame divide by it. The tile buffer is allocated
     * once and reused, shadow is rebuilt on every call, and clipStore is created only when a
     * shrink type first starts.
     */
    public static final void start(final int t, final int d, final int color) {
        if (tileBuffer == null) {
            tileBuffer = new int[TILE_SIZE * TILE_SIZE];
        }
        type = t;
        shadow = new Animation(ImageUtil.create(-1));
        if (type == TYPE_SHRINK || type == TYPE_SHRINK_GROW) {
            if (clipStore == null) {
                clipStore = new TiledBackground(-1);
            }
        }
        duration = d;
        fillColor = color;
        state = STATE_RUNNING;
        elapsed = 0;
        finished = 0;
    }

    /**
     * Returns 0 idle, 1 running or 2 complete. For TYPE_TILE_FILL_IN with duration 400, a total dt
     * of 100 gives alpha 255*100/400 = 63, and at 400 or more alpha stays at 255.
     */
    public static final int advance(final int dt) {
        if (state == STATE_RUNNING) {
            elapsed += dt;
            switch (type) {
                case TYPE_TILE_FILL_IN:
                    fillTileBuffer(Math.min(255 * elapsed / duration, 255), fillColor);
                    break;
                case TYPE_TILE_FILL_OUT:
                    fillTileBuffer(Math.max(255 - 255 * elapsed / duration, 0), fillColor);
                    break;
            }
            // TYPE_FILL completes one call after reaching its duration, so at least one fully
            // filled frame is shown. Other types complete on the same call.
            if (finished != 1) {
                if (elapsed >= duration) {
                    // Clamping keeps paintFrame's factor at or below 1024.
                    elapsed = duration;
                    if (type == TYPE_FILL) {
                        finished = 1;
                    } else {
                        state = STATE_COMPLETE;
                    }
                }
            } else {
                state = STATE_COMPLETE;
            }
        }
        return state;
    }

    public static final void paint(final Graphics gfx) {
        if (state == STATE_IDLE) {
            return;
        }
        switch (type) {
            case TYPE_NONE:
                // fall through
            case TYPE_FILL:
                paintFrame(gfx, true);
                break;
            case TYPE_TILE_FILL_IN:
                // fall through
            case TYPE_TILE_FILL_OUT:
                // Tiles are alpha-blended from the top-left in 32-pixel steps, so the last row and
                // column may extend past the screen edge.
                if (tilingEnabled) {
                    final int width = Platform.getWidth();
                    final int height = Platform.getHeight();
                    for (int x = 0; x < width; x += TILE_SIZE) {
                        for (int y = 0; y < height; y += TILE_SIZE) {
                            gfx.drawRGB(tileBuffer, 0, TILE_SIZE, x, y, TILE_SIZE, TILE_SIZE, true);
                        }
                    }
                }
                break;
            case TYPE_SHRINK:
                // fall through
            case TYPE_SHRINK_GROW:
                paintFrame(gfx, false);
                break;
            default:
                break;
        }
    }

    private static void paintFrame(final Graphics gfx, final boolean animated) {
        final int width = Platform.getWidth();
        final int height = Platform.getHeight();
        gfx.setColor(fillColor);
        if (finished == 1) {
            fillRegion(gfx, 0, 0, width, height);
            return;
        }
        // Progress in 1/1024 units: elapsed 250 of duration 1000 gives 256. TYPE_FILL and
        // TYPE_SHRINK_GROW invert it so the open rectangle shrinks from full size.
        int factor = (elapsed << 10) / duration;
        if (type == TYPE_FILL || type == TYPE_SHRINK_GROW) {
            factor = 1024 - factor;
        }
        // With the shadow drawn, full progress scales the shadow to three times its own width and
        // height.
        if (animated && shadow != null) {
            factor *= 3;
        }
        final int halfWidth = width >> 1;
        final int halfHeight = height >> 1;
        int sourceWidth = width;
        int sourceHeight = height;
        if (animated && shadow != null) {
            sourceWidth = shadow.getWidth();
            sourceHeight = shadow.getHeight();
        }
        final int scaledWidth = sourceWidth * factor >> 10;
        final int scaledHeight = sourceHeight * factor >> 10;
        final int halfScaledWidth = scaledWidth >> 1;
        final int halfScaledHeight = scaledHeight >> 1;
        // Centres the rectangle: width 240 with scaledWidth 120 gives x = 120 - 60 = 60.
        final int x = halfWidth - halfScaledWidth;
        final int y = halfHeight - halfScaledHeight;
        if (animated && shadow != null) {
            Animation.setTint(-8355712);
            Animation.setRotation(0);
            Animation.setScale(factor << 10 >> 10, factor << 10 >> 10);
            shadow.draw(gfx, x, y);
        }
        // Four bands cover the area above, below, left and right of the rectangle. The side bands
        // span the full height, so the corners are painted twice.
        if (y > 0) {
            fillRegion(gfx, 0, 0, width, y);
        }
        if (y + scaledHeight < height) {
            fillRegion(gfx, 0, y + scaledHeight, width, height - y - scaledHeight);
        }
        if (x > 0) {
            fillRegion(gfx, 0, 0, x, height);
        }
        if (x + scaledWidth < width) {
            fillRegion(gfx, x + scaledWidth, 0, width - x - scaledWidth, height);
        }
    }

    private static void fillRegion(final Graphics gfx, final int x, final int y, final int width, final int height) {
        switch (type) {
            case TYPE_NONE:
                // fall through
            case TYPE_FILL:
                gfx.fillRect(x, y, width, height);
                break;
            case TYPE_SHRINK:
                // fall through
            case TYPE_SHRINK_GROW:
                // Without a tile source, the shrink types fall back to the solid colour set in
                // paintFrame.
                if (clipStore.tileSource != null) {
                    // Save the current clip so it can be restored after painting.
                    clipStore.clipX = gfx.getClipX();
                    clipStore.clipY = gfx.getClipY();
                    clipStore.clipWidth = gfx.getClipWidth();
                    clipStore.clipHeight = gfx.getClipHeight();
                    clipStore.paintTiledRegion(gfx, 0, 0, x, y, width, height);
                    // Puts back the clip saved above, so later drawing uses the clip that was in
                    // place before.
                    gfx.setClip(clipStore.clipX, clipStore.clipY, clipStore.clipWidth, clipStore.clipHeight);
                } else {
                    gfx.fillRect(x, y, width, height);
                }
                return;
            default:
                break;
        }
    }

    private static void fillTileBuffer(final int alpha, final int color) {
        // Skips the 1024-entry refill when neither value changed since the last fill.
        if (lastAlpha == alpha && lastColor == color) {
            return;
        }
        for (int i = 0; i < tileBuffer.length; i++) {
            // Alpha goes into bits 24 to 31: alpha 128 over colour 0x000000 gives 0x80000000.
            tileBuffer[i] = alpha << 24 | color;
        }
        lastAlpha = alpha;
        lastColor = color;
    }
}
