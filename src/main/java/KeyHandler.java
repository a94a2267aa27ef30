// Player input handling, actor spawning and player collision resolution
public final class KeyHandler {

    // ---- input state ----
    int pressedKeys;    // bits of the keys currently held
    /**
     * Every press in handleKey sets a bit here, but a release clears only pressedKeys, so these
     * bits stay set.
     */
    int heldKeys;       // bits of every key pressed so far
    /**
     * Cleared on release only if it still equals the released key's bit. processHeld reads it so
     * that the newest pressed direction wins over older held ones.
     */
    int lastAction;     // bit of the most recently pressed key
    boolean active;
    /**
     * processHeld also does nothing while this is false.
     */
    boolean enabled = true;  // when false only key releases are handled
    /**
     * Read through the player as a.world.keyHandler.flightAllowed. Without it, a key 5 press in
     * mode 1 from states 11–14 does nothing, and a held up key (2) changes no state at all.
     */
    boolean flightAllowed;

    // ---- game actors & references ----
    protected Actor player;
    /**
     * scroll() calls update(speed) on it after moving the player.
     */
    GameCamera camera;
    /**
     * Receives onCommand 103 from key 0 and 105 from type 11 contacts, plus onMessage 8 for each
     * created actor and the contact codes in checkCollisions.
     */
    GameEngine eventSink;
    /**
     * Passed to spriteList.add for every actor that createSprite builds.
     */
    private GameWorld host;
    protected SpriteList spriteList;

    /**
     * Checked only on presses; a release of these keys changes nothing except the key bookkeeping
     * at the end of handleKey.
     */
    boolean canAct;         // enables the extra keys (*, 0, 1, 3, 7, 9)

    // ---- free movement mode (private) ----
    private boolean toggled;
    private int offsetX;
    private int offsetY;

    public KeyHandler(GameWorld gameWorld) {
        this.host = gameWorld;
        this.spriteList = new SpriteList();
    }

    // resets the dynamic actor list
    protected final void clearSprites() {
        spriteList.clear();
    }

    // While free movement is on: nudges the offset by 140 in the held direction,
    // moves the player by it, decays the offset by 15/16 and advances the camera.
    protected final boolean scroll(int speed) {
        // Returns false while free movement is off. Otherwise it moves the player and advances the
        // camera, then returns true.
        if (!toggled) return false;
        KeyHandler self = this;
        if (self.toggled) {
            int px = self.player.posX;
            int py = self.player.posY;
            // Only the first held direction in the order left, right, up, down is applied, so one
            // axis changes per call.
            if ((self.pressedKeys & 1) != 0) self.offsetX -= 140;
            else if ((self.pressedKeys & 2) != 0) self.offsetX += 140;
            else if ((self.pressedKeys & 4) != 0) self.offsetY -= 140;
            else if ((self.pressedKeys & 8) != 0) self.offsetY += 140;
            int tx = px + self.offsetX;
            int ty = py + self.offsetY;
            // Integer division truncates toward zero: -140 * 15 / 16 = -131, and holding left
            // again gives -271. After release the offset shrinks until 1 * 15 / 16 = 0, so the
            // drift always stops.
            self.offsetX = self.offsetX * 15 / 16;  // decay offset
            self.offsetY = self.offsetY * 15 / 16;
            self.player.setPosition(tx, ty);
            self.camera.update(speed);
        }
        return true;
    }

    // ===========================================================================
    //  handleKey: action 0 is a key press, action 1 a release.
    //
    //  Keys change the player's state directly and then update the key
    //  bitmasks used by processHeld().
    // ===========================================================================

    protected final void handleKey(int action, int keyCode) {
        // Releases still pass, so a key held while input was off can be cleared from pressedKeys.
        if (!enabled && action != 1) return;  // only key-up allowed when disabled
        if (action != 0 && action != 1) return;
        // Stays 0 for keys other than 2, 4, 5, 6 and 8. The bookkeeping below then changes no mask
        // bit, but a press still sets lastAction to 0, which lets processHeld act on any held
        // direction again.
        int bit = 0;
        switch (keyCode) {
            case 42: // * (42) — move the player to the hover position
                if (canAct && action == 0) {
                    // A null result leaves the player where it is.
                    int[] warpXY = ShadowRenderer.getHoverPosition();
                    if (warpXY != null) this.player.setPosition(warpXY[0], warpXY[1]);
                }
                break;
            case 48: // 0 (48)
                if (canAct && action == 0) {
                    completeLevel();
                }
                break;
            case 55: // 7 (55) — toggle free movement
                if (canAct && action == 0) {
                    this.toggled = !this.toggled;
                }
                break;
            case 57: // 9 (57)
                if (canAct && action == 0) {
                    this.player.consumeLife();
                }
                break;
            case 51: // 3 (51) — no effect
                if (canAct && action == 0) {
                }
                break;
            case 49: // 1 (49)
                if (canAct && action == 0) {
                    ChargeLimiter.addEnergy(1);
                }
                break;
            // ---- Actor direct state changes ----
            case 53: // 5 (53)
                // In mode 1 a key 5 press moves states 1/7/9 to 11 and 2/8/10 to 12. With
                // flightAllowed it moves 11/13 to 17 with enterOrbit(false) and 12/14 to 18 with
                // enterOrbit(true); state 50 goes to 51.
                bit = 16;
                if (action == 0) { // key down
                    Actor a = this.player;
                    if (a.mode == 1) {
                        switch (a.state) {
                            case 1:
                            case 7:
                            case 9:
                                a.setState(11); break;
                            case 2:
                            case 8:
                            case 10:
                                a.setState(12); break;
                            case 11:
                            case 13:
                                if (a.world.keyHandler.flightAllowed) { a.setState(17); a.enterOrbit(false); }
                                break;
                            case 12:
                            case 14:
                                if (a.world.keyHandler.flightAllowed) { a.setState(18); a.enterOrbit(true); }
                                break;
                            case 50:
                                a.setState(51);
                                break;
                            default: break;
                        }
                    } else {
                        // Outside mode 1, states 11 or 12 need no flightAllowed. They go to 17 or
                        // 18, the actor is stopped, and minus getJumpPower is added to its
                        // vertical velocity.
                        switch (a.state) {
                            case 1:
                            case 7:
                            case 9:
                                a.setState(11); break;
                            case 2:
                            case 8:
                            case 10:
                                a.setState(12); break;
                            case 11:
                            case 12:
                                a.setState(a.state == 11 ? 17 : 18); a.stop();
                                a.addVelocity(0, -a.getJumpPower()); break;
                            default: break;
                        }
                    }
                } else { // key up
                    // Releasing key 5 in mode 1 moves 17 to 19, 18 to 20, and 21, 22, 27 or 28 to
                    // 50. A key 2 release does the same.
                    Actor a = this.player;
                    if (a.mode == 1) {
                        switch (a.state) {
                            case 17:
                                a.setState(19);
                                break;
                            case 18:
                                a.setState(20);
                                break;
                            case 21:
                            case 22:
                            case 27:
                            case 28:
                                a.setState(50);
                                break;
                            default: break;
                        }
                    }
                }
                break;
            case 50: // 2 (50) — up
                // A key 2 press acts only on state 50. Repeated up behaviour while held comes from
                // processHeld.
                bit = 4;
                if (action == 0) { // key down
                    Actor a = this.player;
                    if (a.mode == 1) {
                        switch (a.state) {
                            case 50:
                                a.setState(51);
                                break;
                            default: break;
                        }
                    }
                } else { // key up
                    Actor a = this.player;
                    if (a.mode == 1) {
                        switch (a.state) {
                            case 17:
                                a.setState(19);
                                break;
                            case 18:
                                a.setState(20);
                                break;
                            case 21:
                            case 22:
                            case 27:
                            case 28:
                                a.setState(50);
                                break;
                            default: break;
                        }
                    }
                }
                break;
            case 52: // 4 (52) — left
                // Only releases change state. State 7 returns to 1 only when speed is below 2000,
                // and state 4 becomes 8; key 6 below mirrors this with 8 to 2 and 3 to 7.
                bit = 1;
                if (action != 0) { // key up
                    Actor a = this.player;
                    switch (a.state) {
                        case 7:
                            if (a.speed < 2000) a.setState(1);
                            break;
                        case 4:
                            a.setState(8);
                            break;
                        default: break;
                    }
                }
                break;
            case 56: // 8 (56) — down
                // Down only sets its bit; checkCollisions reads that bit for type 11 actors.
                bit = 8;
                break;
            case 54: // 6 (54) — right
                bit = 2;
                if (action != 0) { // key up
                    Actor a = this.player;
                    switch (a.state) {
                        case 8:
                            if (a.speed < 2000) a.setState(2);
                            break;
                        case 3:
                            a.setState(7);
                            break;
                        default: break;
                    }
                }
                break;
            default: break;
        }
        // store key in appropriate bitmask
        if (action == 0) {
            this.pressedKeys |= bit;  // turn ON
            this.heldKeys |= bit;
            this.lastAction = bit;
        } else {
            if (this.lastAction == bit) this.lastAction = 0;
            this.pressedKeys &= ~bit;  // turn OFF
        }
    }

    // repeats the action of the held key each frame
    protected final void processHeld() {
        // Checks left, right, up, down, then key 5, and the first that qualifies ends the call. A
        // key qualifies when its bit is held and it is the latest press or lastAction is 0. With
        // left held and up pressed afterwards, lastAction is 4, so left is skipped and up is
        // handled.
        if (!enabled) return;
        if ((pressedKeys & 1) != 0 && (lastAction == 1 || lastAction == 0)) { this.player.moveLeft(); return; }
        if ((pressedKeys & 2) != 0 && (lastAction == 2 || lastAction == 0)) { this.player.moveRight(); return; }
        // The whole up branch needs flightAllowed. In mode 1, states 17/18 steer, 19/20 return to
        // 17/18 and steer, 13/14 enter orbit, and 51/52 pick 17 or 18 by facing. Outside mode 1,
        // 13/14 jump like key 5 does from 11/12.
        if ((pressedKeys & 4) != 0 && (lastAction == 4 || lastAction == 0)) {
            Actor a = this.player;
            if (a.world.keyHandler.flightAllowed) {
                if (a.mode == 1) {
                    switch (a.state) {
                        case 1:
                        case 7:
                        case 9:
                            a.setState(11); break;
                        case 2:
                        case 8:
                        case 10:
                            a.setState(12); break;
                        case 17:
                            a.steerAway();
                            break;
                        case 18:
                            a.steerAway();
                            break;
                        case 19:
                            a.setState(17);
                            a.steerAway();
                            break;
                        case 20:
                            a.setState(18);
                            a.steerAway();
                            break;
                        case 13:
                            a.setState(17); a.enterOrbit(false); break;
                        case 14:
                            a.setState(18); a.enterOrbit(true); break;
                        case 51:
                        case 52:
                            if (a.facing == 0) a.setState(17);
                            else a.setState(18);
                            break;
                        default: break;
                    }
                } else {
                    switch (a.state) {
                        case 1:
                        case 7:
                        case 9:
                            a.setState(11); break;
                        case 2:
                        case 8:
                        case 10:
                            a.setState(12); break;
                        case 13:
                            a.setState(17); a.stop();
                            a.addVelocity(0, -a.getJumpPower()); break;
                        case 14:
                            a.setState(18); a.stop();
                            a.addVelocity(0, -a.getJumpPower()); break;
                        default: break;
                    }
                }
            }
            // Returns even when flightAllowed is false, so a qualifying up key blocks the down and
            // key 5 checks that follow.
            return;
        }
        // A qualifying down key ends the call, so key 5 is not repeated while down is the latest
        // key or lastAction is 0.
        if ((pressedKeys & 8) != 0 && (lastAction == 8 || lastAction == 0)) {
            // holding down has no repeated action
            return;
        }
        // A held key 5 acts only in mode 1 and, unlike up, without a flightAllowed check. It
        // steers or resumes in states 17–20 and lifts off from 51/52 by facing, but has no entry
        // from ground states.
        if ((pressedKeys & 16) != 0 && (lastAction == 16 || lastAction == 0)) {
            Actor a = this.player;
            if (a.mode == 1) {
                switch (a.state) {
                    case 17:
                    case 18:
                        a.steerAway();
                        break;
                    case 19:
                        a.setState(17); a.steerAway(); break;
                    case 20:
                        a.setState(18); a.steerAway(); break;
                    case 51:
                    case 52:
                        if (a.facing == 0) a.setState(17);
                        else a.setState(18); break;
                    default: break;
                }
            }
            return;
        }
    }

    // sends command 103 with the player to the engine
    protected final void completeLevel() {
        // Reached from a key 0 press while canAct is set.
        eventSink.onCommand(103, player);
    }

    // creates an actor from a spawn record, registers it and places it
    public final Actor createSprite(TaggedUnion unit) {
        // Builds the actor by unit.type. Type 0 is the player, 1 uses actor kind 1, 2 or 3, 3 uses
        // kind 8, 4 uses kind 9, and 5 and 6 use kind 6. Type 2 and unknown types return null
        // without adding anything. Each built actor then gets the shared fields, message 8 and its
        // position from pos[0] and pos[1].
        Actor sprite = null;
        int[] pos = null;  // x/y position data
        int size = -1;
        int secondary = -1;
        boolean flag = true;
        int originX = 0;
        int originY = 0;
        if (unit.type == 0) {
            ImageHeader info = (ImageHeader) unit.value;
            pos = info.ranges;
            size = info.size;
            flag = info.compressed;
            originX = info.offsetX;
            originY = info.offsetY;
            int frames = info.frames;
            // Forces the top byte to 0xFF before the value is stored as the actor's color; the
            // same is done for types 1, 3 and 4.
            int id = info.duration | 0xFF000000;
            int[] state = {
                1638408, 1638409, -1, -1, 1638411, 1638412,
                1638418, 1638419, 1638401, 1638402, 1638413,
                1638414, -1, -1, -1, -1,
                1638407, 1638416, 1638415, -1, 1638410, -1,
                -1, 1638403, 1638404
            };
            // Passes true as the second argument only when the header has zero frames.
            sprite = spriteList.add(0, frames == 0, state, this.host);
            sprite.color = id;
            // Each type 0 record replaces the player reference, so input and collisions then
            // follow the newest such actor.
            this.player = sprite;
            this.player = this.player;
        } else if (unit.type == 1) {
            ObjectHeader info = (ObjectHeader) unit.value;
            pos = info.bounds;
            size = info.x;
            secondary = info.y;
            flag = info.enabled;
            int textRef = info.width;
            // Both origins come from width, so the actor's radius and halfWidth end up equal.
            originX = originY = textRef;
            boolean w = info.visible;
            int h = info.speed;
            int alpha = info.height;
            int color = info.delay | 0xFF000000;
            int delay = info.life;
            int flag2 = info.maxHealth;
            int[] id2 = { delay, -1, flag2, flag2 };
            boolean flag3 = info.loop;
            int bits = 1;
            // Chooses the kind from info.speed and info.height: speed > 0 with height 0 gives 2,
            // both 0 gives 3, and anything else stays 1. For example, speed 3 and height 0 give
            // kind 2.
            if (h > 0 && alpha == 0) bits = 2;
            else if (h == 0 && alpha == 0) bits = 3;
            sprite = spriteList.add(bits, true, id2, this.host);
            sprite.underGravity = w;
            sprite.bonus = alpha;
            sprite.shield = h;
            sprite.color = color;
            sprite.flying = flag3;
        } else if (unit.type == 2) {
            return null;
        } else if (unit.type == 3) {
            SpriteDefinition s = (SpriteDefinition) unit.value;
            pos = s.ids;
            size = s.duration;
            secondary = s.speed;
            flag = s.mirrored;
            boolean flag2 = s.looped;
            boolean flag3 = s.visible;
            originX = originY = s.originX;
            int zOrder = s.originY;
            int opacity = s.clipX;
            int red = s.clipY | 0xFF000000;
            int redHex = s.clipW;
            int clipW = s.clipH;
            int green = s.clipH;
            int greenHex = s.alpha;
            int tileW = s.tileW;
            int tileH = s.tileH;
            int rows = s.rows;
            int[] id2 = {
                redHex, clipW, -1, -1, -1, green,
                -1, clipW, -1, -1, -1, -1,
                greenHex, tileW, tileH, rows
            };
            boolean flag4 = s.solid;
            // Passes true as the second argument only when originY is 0; type 4 below does the
            // same.
            sprite = spriteList.add(8, zOrder == 0, id2, this.host);
            sprite.collidable = flag2;
            sprite.underGravity = flag3;
            sprite.shield = opacity;
            sprite.color = red;
            sprite.flying = flag4;
            sprite.cruiseSpeed = s.cols;
            sprite.setSpawnTiming(s.startFrame, s.endFrame, s.hitX);
            // A child template is made only when hitX is positive. Its hitW and hitH are
            // multiplied by 64, like the radius below.
            if (s.hitX > 0) {
                sprite.createChildTemplate(s.hitY, s.hitW << 6, s.hitH << 6, s.pivotX, s.pivotY, s.layer, flag4);
            }
        } else if (unit.type == 4) {
            EnemySpriteData c = (EnemySpriteData) unit.value;
            pos = c.ids;
            size = c.duration;
            secondary = c.speed;
            flag = c.mirrored;
            boolean flag2 = c.looped;
            boolean flag3 = c.visible;
            originX = originY = c.originX;
            int zOrder = c.originY;
            int opacity = c.clipX;
            int red = c.clipY | 0xFF000000;
            int redHex = c.clipW;
            int clipW = c.clipH;
            int greenHex = c.clipH;
            int tileW = c.alpha;
            int tileH = c.tileW;
            int tileH_ = c.tileH;
            int rows = c.rows;
            // Matches the type 3 table except that index 7 stays -1.
            int[] id2 = {
                redHex, clipW, -1, -1, -1, greenHex,
                -1, -1, -1, -1, -1, -1,
                tileW, tileH, tileH_, rows
            };
            boolean flag4 = c.solid;
            sprite = spriteList.add(9, zOrder == 0, id2, this.host);
            sprite.collidable = flag2;
            sprite.underGravity = flag3;
            sprite.shield = opacity;
            sprite.color = red;
            sprite.flying = flag4;
            sprite.cruiseSpeed = c.cols;
            sprite.setSpawnTiming(c.startFrame, c.endFrame, c.hitX);
            if (c.hitX > 0) {
                sprite.createChildTemplate(c.hitY, c.hitW << 6, c.hitH << 6, c.pivotX, c.pivotY, c.layer, flag4);
            }
        } else if (unit.type == 6) {
            Button d = (Button) unit.value;
            pos = d.coords;
            size = d.size;
            secondary = d.targetX;
            flag = d.active;
            boolean flag3 = d.visible;
            originX = originY = d.radius;
            int h = d.delay;
            int alpha = d.heading;
            int zOrder = d.speed;
            int[] id2 = { d.frameId };
            sprite = spriteList.add(6, true, id2, this.host);
            sprite.collidable = flag3;
            sprite.delay = h;
            sprite.setHeading(alpha);
            // Each velocity component is speed times the cosine or sine of the heading, shifted
            // right by 8 (divided by 256, rounding toward negative infinity).
            sprite.setVelocity(zOrder * Geometry.cos(alpha) >> 8, zOrder * Geometry.sin(alpha) >> 8);
        } else if (unit.type == 5) {
            FrameHeader e = (FrameHeader) unit.value;
            // Requests both frame ids from the shared AnimationLoader and calls loadPending(100)
            // before the actor is created.
            int[] frameIds = { 2424832, 2490368 };
            AnimationLoader loader = AnimationLoader.getInstance();
            loader.load(frameIds);
            loader.loadPending(100);
            pos = e.offsets;
            size = e.size;
            secondary = e.width;
            int h = e.height;
            flag = e.flipped;
            originX = originY = e.left;
            int alpha = e.top;
            int opacity = e.right;
            int redHex = e.bottom;
            // This kind 6 actor gets a null table and is never collidable. Its delay comes from
            // top, its velocity from bottom along angle right, and targetY from height.
            sprite = spriteList.add(6, true, null, this.host);
            sprite.collidable = false;
            sprite.delay = alpha;
            sprite.setVelocity(redHex * Geometry.cos(opacity) >> 8, redHex * Geometry.sin(opacity) >> 8);
            sprite.targetY = h;
        }
        // Message 8 is sent before the position is set, so the receiver sees the actor before it
        // is placed.
        if (sprite != null) {
            sprite.pathId = size;
            sprite.targetX = secondary;
            sprite.setActive(flag);
            // Shifting left by 6 multiplies by 64, so an origin of 3 gives radius 192.
            sprite.radius = originX << 6;
            sprite.halfWidth = originY << 6;
            this.eventSink.onMessage(8, sprite);
        }
        // pos is non-null only in branches that also created an actor.
        if (pos != null) {
            sprite.setPosition(pos[0], pos[1]);
        }
        return sprite;
    }

    /**
     * Tests the player against every active, collidable actor that is not deactivated, cooling
     * down or the player itself, and handles each actor it touches in the same pass. The contact
     * distance is the player's radius, doubled in state 53, plus the other actor's radius. For
     * example, radii 640 and 320 in state 53 give 1600. Cheap per-axis checks reject far actors
     * before Geometry.length is computed.
     */
    protected final void checkCollisions() {
        // Player-vs-actor contacts, resolved by the other actor's type
        if (this.player.isDeactivated()) return;
        Actor player = this.player;
        // A non-collidable player skips all contacts, including pickups.
        if (!player.collidable) return;
        int i = 0;
        while (i < this.spriteList.count) {
            Actor other = this.spriteList.items[i];
            if (!other.active) { i++; continue; }
            if (!other.collidable) { i++; continue; }
            if (other.isDeactivated() || other.isCoolingDown()
                || other == this.player) { i++; continue; }
                // the player's radius counts double in state 53
                int eb = this.player.radius
                    *
                    (this.player.state == 53 ? 2 : 1) + other.radius;
                // broadphase on each axis
                int ex = 0 > this.player.posX - other.posX
                    ? other.posX - this.player.posX : this.player.posX - other.posX;
                // The absolute x gap must be under the contact distance; y is checked the same way
                // before the exact length.
                if (ex >= eb) { i++; continue; }
                int ey = 0 > this.player.posY - other.posY
                    ? other.posY - this.player.posY : this.player.posY - other.posY;
                if (ey >= eb) { i++; continue; }
                if (Geometry.length(ex, ey) >= eb) { i++; continue; }
                    Actor src = other;
                // dispatch collision by actor type
                KeyHandler handler = this;
                int playerState = this.player.state;
                switch (src.type) {
                    // Type 8: nothing happens while the player cools down. In states 1 or 2 the
                    // player loses a life, and a blocking actor is otherwise left alone. In states
                    // 53/54 the actor spins away opposite its heading with message 6; in other
                    // states it spins along the player's velocity angle, without message 6.
                    case 8:
                        if (handler.player.isCoolingDown()) break;
                        if (playerState == 1 || playerState == 2) {
                            handler.player.consumeLife();
                            break;
                        }
                        if (src.blocking) break;
                        if (playerState == 53 || playerState == 54) {
                            src.spinDeath(src.heading + 180);
                            handler.eventSink.onMessage(6, src);
                            StoryEvents.setCurrentActor(src);
                            break;
                        }
                        src.spinDeath(Geometry.angleOf(handler.player.velX, handler.player.velY));
                        StoryEvents.setCurrentActor(src);
                        break;
                    // Needs down to be held at the moment of contact; otherwise the actor's
                    // targetX is dispatched as a story event on each contact.
                    case 11: // interact with key 8 held, else fire the actor's event
                        if ((handler.pressedKeys & 8) != 0) {
                            handler.eventSink.onCommand(105, src);
                        } else {
                            StoryEvents.dispatchEvent(src.targetX);
                        }
                        break;
                    // Types 2, 3 and 4 die on touch and send messages 3, 4 and 2.
                    case 2:
                        src.die();
                        handler.eventSink.onMessage(3, src);
                        StoryEvents.setCurrentActor(src);
                        break;
                    case 3:
                        src.die();
                        handler.eventSink.onMessage(4, src);
                        StoryEvents.setCurrentActor(src);
                        break;
                    case 4:
                        src.die();
                        handler.eventSink.onMessage(2, src);
                        StoryEvents.setCurrentActor(src);
                        break;
                    case 6:
                        StoryEvents.setCurrentActor(src);
                        break;
                    // Type 9 costs a life unless the player is in state 53/54. In those states it
                    // spins away with message 6 unless it is blocking; in every case except
                    // cooldown it becomes the current story actor.
                    case 9:
                        if (handler.player.isCoolingDown()) break;
                        if (playerState == 53 || playerState == 54) {
                            if (!src.blocking) {
                                src.spinDeath(src.heading + 180);
                                handler.eventSink.onMessage(6, src);
                            }
                        } else {
                            handler.player.consumeLife();
                        }
                        StoryEvents.setCurrentActor(src);
                        break;
                    // Type 10 costs a life and is destroyed on the same contact.
                    case 10:
                        if (handler.player.isCoolingDown()) break;
                        handler.player.consumeLife();
                        src.die();
                        StoryEvents.setCurrentActor(src);
                        break;
                    // At energy 5 or more the pickup is left in place and can be taken later.
                    case 1: // collected only while energy is below 5
                        if (ChargeLimiter.energy < 5) {
                            src.die();
                            handler.eventSink.onMessage(1, src);
                            StoryEvents.setCurrentActor(src);
                        }
                        break;
                    // A blocking type 7 actor is ignored; others die with message 10.
                    case 7:
                        if (!src.blocking) {
                            src.die();
                            handler.eventSink.onMessage(10, src);
                            StoryEvents.setCurrentActor(src);
                        }
                        break;
                    default: break;
                }
            // The index advances after every dispatch, including breaks, so each actor is visited
            // once per call.
            i++;  // dispatch loop — always advanced
        }
    }
}
