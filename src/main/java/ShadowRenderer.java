/**
 * Blinks the colors of highlighted actors or gravity fields and tracks the one nearest to a reference actor.
 */
public final class ShadowRenderer {
    /**
     * Current active sprite array (null when in state mode).
     */
    private static Actor[] sprites;

    /**
     * Current active sprite-state array (null when in sprite mode).
     */
    private static GravityField[] spriteStates;

    /**
     * Original colors before shading.
     */
    private static int[] baseColors;

    /**
     * Per-sprite shade color table used for oscillation.
     */
    private static int[][] shadeTable;

    /**
     * Shade colors used when the sprite color is mid gray.
     */
    private static final int[] shadeColors = {0xff808080, 0xffbfbfbf};

    /**
     * Global tick accumulator for oscillation timing.
     */
    private static int tick;

    /**
     * The current hover target sprite.
     */
    private static Actor hoveredSprite;

    /**
     * The current hover target sprite-state.
     */
    private static GravityField hoveredState;

    /**
     * Calling reset first restores the colors of whatever set was active before, and clears
     * spriteStates, so only one of the two modes is active at a time. Null entries get no base
     * color and no computed shades.
     */
    public static void setSprites(Actor[] actors) {
        reset();
        sprites = actors;
        baseColors = new int[actors.length];
        shadeTable = new int[sprites.length][shadeColors.length];
        for (int i = 0; i < sprites.length; ++i) {
            if (sprites[i] == null) {
                continue;
            }

            baseColors[i] = sprites[i].color;
            // Only the exact opaque mid gray takes the shared two-color pair; every other color
            // gets five shades computed by buildShades.
            if (sprites[i].color == 0xff808080) {
                shadeTable[i] = shadeColors;
                continue;
            }

            buildShades(i);
        }

        // Restarting tick makes the blink begin in its first phase.
        tick = 0;
    }

    /**
     * Mirrors setSprites for gravity fields; its reset call clears sprites, so update takes the
     * spriteStates branch.
     */
    public static void setSpriteStates(GravityField[] fields) {
        reset();
        spriteStates = fields;
        baseColors = new int[fields.length];
        shadeTable = new int[spriteStates.length][shadeColors.length];
        for (int i = 0; i < spriteStates.length; ++i) {
            if (spriteStates[i] == null) {
                continue;
            }

            baseColors[i] = spriteStates[i].color;
            if (spriteStates[i].color == 0xff808080) {
                shadeTable[i] = shadeColors;
                continue;
            }

            buildShades(i);
        }

        tick = 0;
    }

    /**
     * Builds 5 oscillation shade colors for the given sprite base color.
     */
    private static void buildShades(int index) {
        // Each channel moves toward 0xbf in steps of a quarter of the gap, so i = 4 lands close to
        // 0xbf. For r = 0x40 the gap is 127 and the step 31, giving 64, 95, 126, 157, 188. For r =
        // 0xff the gap is -64 and the step -16, giving 255 down to 191. The shifted step is never
        // larger than a quarter of the gap, so no channel passes 0xbf or leaves 0..255 and the
        // additions never carry into the next channel.
        shadeTable[index] = new int[5];
        int r = (baseColors[index] >> 16) & 0xff;
        int g = (baseColors[index] >> 8) & 0xff;
        int b = baseColors[index] & 0xff;
        int colorR = 0xbf - r;
        int colorG = 0xbf - g;
        int colorB = 0xbf - b;
        int stepR = colorR >> 2;
        int stepG = colorG >> 2;
        int stepB = colorB >> 2;
        for (int i = 0; i < 5; ++i) {
            // The alpha of the base color is dropped; every shade is fully opaque.
            shadeTable[index][i] = (0xff << 24) + ((r + stepR * i) << 16) + ((g + stepG * i) << 8) + (b + stepB * i);
        }
    }

    /**
     * Restores all original sprite colors and clears references.
     */
    public static void reset() {
        // The base color is written back to every entry that is still present. An entry that
        // update has already nulled is skipped because its color was restored when it was dropped.
        if (sprites != null) {
            for (int i = 0; i < sprites.length; ++i) {
                if (sprites[i] == null) {
                    continue;
                }

                int color = baseColors[i];
                sprites[i].color = color;
                shadeTable[i] = null;
            }

            sprites = null;
        }

        if (spriteStates != null) {
            for (int i = 0; i < spriteStates.length; ++i) {
                if (spriteStates[i] == null) {
                    continue;
                }

                int color = baseColors[i];
                spriteStates[i].color = color;
                shadeTable[i] = null;
            }

            spriteStates = null;
        }

        // After this, update does nothing until setSprites or setSpriteStates is called again.
        baseColors = null;
        shadeTable = null;
        tick = 0;
    }

    /**
     * Cycles through shade colors per frame, drops inactive sprites and finds the nearest active one.
     */
    public static void update(int delta, Actor sprite) {
        tick += delta;
        // shadeIndex is 0 while tick mod 1000 is below 500 and 1 above it, so only the first two
        // shades are used. For example, tick = 1730 gives 730 / 500 = 1.
        int shadeIndex = tick % 1000 / 500;
        Actor nearestSprite = null;
        GravityField nearestSpriteState = null;
        // Integer.MAX_VALUE is the "no candidate" value. In sprite mode minStateDist keeps this
        // value, so any actor that is found beats it in the final comparison.
        int minDist = Integer.MAX_VALUE;
        int minStateDist = Integer.MAX_VALUE;
        if (sprites != null) {
            for (int i = 0; i < sprites.length; ++i) {
                int dist;
                Actor sp;
                if ((sp = sprites[i]) != null) {
                    // An actor in state 0 or with pathId -1 is taken out for good: its color is
                    // restored, its shades are cleared and its slot is nulled, so later frames and
                    // reset skip it.
                    if (sp.state == 0 || sp.pathId == -1) {
                        if (sprites == null || sp == null) {
                            continue;
                        }

                        for (int j = 0; j < sprites.length; ++j) {
                            if (sprites[j] == sp) {
                                int color = baseColors[j];
                                sp.color = color;
                                shadeTable[j] = null;
                                sprites[j] = null;
                                break;
                            }
                        }
                        continue;
                    }

                    // The strict < keeps the first actor found when two are at equal distance.
                    if ((dist = Geometry.distance(sp.posX, sp.posY, sprite.posX, sprite.posY)) < minDist) {
                        minDist = dist;
                        nearestSprite = sp;
                    }

                    // Only actors still in the array get a blink color; a slot's shade row is null
                    // only after that slot has been dropped.
                    if (shadeTable[i] != null) {
                        int shade = shadeTable[i][shadeIndex];
                        sp.color = shade;
                    }
                    continue;
                }
            }
        } else if (spriteStates != null) {
            for (int i = 0; i < spriteStates.length; ++i) {
                int dist;
                GravityField s;
                if ((s = spriteStates[i]) != null) {
                    // Disabled fields and fields with id -1 are skipped for this frame but kept in
                    // the array, so they take part again once the check passes.
                    if (!s.enabled || s.id == -1) {
                        continue;
                    }

                    // radius << 6 is radius * 64, subtracted so a larger field counts as nearer;
                    // with radius 3, 192 is taken off. The result can be negative.
                    if ((dist = Geometry.distance(s.planetX, s.planetY, sprite.posX, sprite.posY) - (s.radius << 6)) < minStateDist) {
                        minStateDist = dist;
                        nearestSpriteState = s;
                    }

                    if (shadeTable[i] != null) {
                        int shade = shadeTable[i][shadeIndex];
                        s.color = shade;
                    }
                    continue;
                }
            }
        }

        // Both targets are cleared each frame, so at most one is set afterwards, and neither is
        // set when no candidate was found.
        hoveredSprite = null;
        hoveredState = null;
        if (nearestSprite != null && minDist < minStateDist) {
            hoveredSprite = nearestSprite;
        } else if (nearestSpriteState != null) {
            hoveredState = nearestSpriteState;
        }
    }

    /**
     * Returns the current hover target position (or null).
     */
    public static final int[] getHoverPosition() {
        // A new array is built on each call; the actor position wins whenever both targets could
        // be present.
        if (hoveredSprite != null) {
            return new int[]{hoveredSprite.posX, hoveredSprite.posY};
        }
        if (hoveredState != null) {
            return new int[]{hoveredState.planetX, hoveredState.planetY};
        }
        return null;
    }
}
