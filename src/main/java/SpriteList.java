import javax.microedition.lcdui.Graphics;

/**
 * Growable pool of Actor objects.
 */
public final class SpriteList {
    /**
     * Number of active sprites in the list.
     */
    int count;

    /**
     * Backing array of sprite references.
     */
    Actor[] items;

    /**
     * Creates an empty sprite list with initial capacity.
     */
    public SpriteList() {
        // Starts with 30 slots; allocate grows the array 10 at a time.
        items = new Actor[30];
        count = 0;
    }

    /**
     * Removes all sprites from the list (nulls references for GC).
     */
    public final void clear() {
        // Only slots below count are nulled. Actors parked past count by remove stay pooled.
        for (int i = 0; i < count; ++i) {
            items[i] = null;
        }
        count = 0;
    }

    /**
     * Allocates a sprite, sets its frames and resets it with the given ID and flag.
     */
    public final Actor add(int id, boolean flag, int[] frames, GameWorld world) {
        Actor sprite;
        (sprite = allocate(world)).setFrames(frames);
        sprite.reset(id, flag);
        return sprite;
    }

    /**
     * Grows the backing array if needed, then allocates or reuses a sprite slot.
     */
    final Actor allocate(GameWorld world) {
        if (count == items.length) {
            Actor[] newItems = new Actor[count + 10];
            for (int i = 0; i < items.length; ++i) {
                newItems[i] = items[i];
            }
            items = newItems;
        }
        // Slots past count may still hold earlier actors, which are reused; add resets them before
        // returning.
        if (items[count] == null) {
            items[count] = new Actor(world);
        }
        ++count;
        return items[count - 1];
    }

    /**
     * Shifts the push timer for all sprites by the given delta.
     */
    public final void shiftAll(int delta) {
        for (int i = 0; i < count; ++i) {
            items[i].rollCooldown += delta;
        }
    }

    /**
     * Removes a sprite from the list by swapping with the last element.
     */
    public final void remove(Actor sprite) {
        for (int i = 0; i < count; ++i) {
            if (sprite != items[i]) {
                continue;
            }

            // The removed actor is parked at the end rather than nulled, so the next allocate
            // reuses it. The order of the remaining actors changes.
            Actor tmp = items[count - 1];
            items[count - 1] = sprite;
            items[i] = tmp;
            --count;
            sprite.setPlanet(null);
            break;
        }
    }

    /**
     * Paints all sprites. If renderTop is true, only sprites in state 100 or on an enabled planet are painted.
     */
    public final void paint(Graphics g, GameCamera cam, boolean renderTop) {
        if (renderTop) {
            for (int i = 0; i < count; ++i) {
                Actor sprite;
                // In top mode, any actor whose state is not 100 must have a non-null planet.
                if ((sprite = items[i]).state == 100 || sprite.planet.enabled) {
                    sprite.draw(g, cam);
                }
            }
        } else {
            for (int i = 0; i < count; ++i) {
                items[i].draw(g, cam);
            }
        }
    }

    /**
     * Finds the first sprite with the given path ID, or null.
     */
    public final Actor findById(int id) {
        for (int i = 0; i < count; ++i) {
            // Returns the first match in the current order, which remove can change.
            if (items[i].pathId == id) {
                return items[i];
            }
        }

        return null;
    }
}
