/*
 * Simulates one game object as a numbered state machine: update runs that state's physics and
 * transitions, move integrates velocity, and draw renders the animation picked for the state.
 * Movement has two models chosen by mode: mode 1 uses gravity along a probe vector from a
 * GravityField, and any other mode uses flat terrain sampled from Terrain. Impulses from
 * addImpulse and addVelocity collect in accelX/accelY until the next move applies and clears them.
 * Actors are built, given frames with setFrames, then reset, and then updated and drawn each step.
 * The player type also shares the static ChargeLimiter counters, and the trigger type drives
 * StoryEvents.
 */
import javax.microedition.lcdui.Graphics;

public final class Actor {

    /**
     * Selects behaviour: 0 is the player, whose death calls playerDied and who is never removed
     * from the world; 6 is the trigger; 8 and 9 run the built-in AI; 10 is the type
     * createChildTemplate builds.
     */
    int type;

    /**
     * A value of 1 makes move use planet gravity along the probe vector; any other value, 2 in
     * practice, takes the flat-terrain branch with downward gravity.
     */
    int mode = 1;

    int[] frameIds;

    /**
     * Kept in the same 1/64 units as the position; draw shifts it right by 6, and the flat-terrain
     * foot probe adds it to posY.
     */
    int radius;

    int halfWidth;

    int height;

    /**
     * Target speed that types 8 and 9 hold in their default AI branch; a child template reuses it
     * as the launch speed.
     */
    int cruiseSpeed;

    int bonus;

    int shield;

    int color;

    /**
     * Size factor copied from the planet for type 5; draw multiplies its scale by modifier/512, so
     * 512 leaves the size unchanged.
     */
    private int modifier;

    boolean collidesWithPlanets;

    boolean collidable;

    boolean underGravity;

    boolean active;

    boolean blocking;

    boolean flying;

    /**
     * Position in 1/64 units; draw shifts it right by 6 before mapping it to the screen.
     */
    int posX;

    int posY;

    /**
     * Velocity per 1024 time units: advancePosition multiplies it by delta and shifts the product
     * right by 10.
     */
    int velX;

    int velY;

    int speed;

    /**
     * Impulse accumulators filled by addImpulse and addVelocity; move adds them to the velocity
     * once and then zeroes them.
     */
    int accelX;

    int accelY;

    /**
     * Gravity direction vector with length about 64, as setHeading builds it. Mode 1 adds probe
     * times gravity, shifted right by 6, to the velocity, so heading points the way the pull acts.
     */
    int probeX;

    int probeY;

    int heading;

    /**
     * Height above the ground; every landing and takeoff test in update treats a value below 50 as
     * standing on it.
     */
    int altitude;

    int boost;

    int variant;

    int pathId;

    int targetX;

    int targetY;

    int delay;

    /**
     * Field whose gravity applies in mode 1; when it is null, getGravity returns 0 in that mode.
     */
    GravityField planet;

    int state;

    private int prevState;

    /**
     * Time since the last setState, advanced by delta in update; every state timeout compares
     * against it.
     */
    int stateTime;

    /**
     * Counts down only while positive and deactivates the actor when it reaches zero; -1 means
     * unlimited.
     */
    int lifeTimer;

    int waitTime;

    /**
     * Time left before types 8 and 9 enter a summon state; any value of 0 or below stops the
     * countdown.
     */
    private int spawnCountdown;

    private int animProgress;

    /**
     * Time left in the post-hit grace period. update lowers it without a floor, a positive value
     * counts as cooling down, and draw blinks during it.
     */
    int turnCooldown;

    private boolean fixedRotation;

    int facing;

    /**
     * Prototype that fireChild copies; createChildTemplate builds it.
     */
    Actor childTemplate;

    private Actor child;

    int spawnTimer;

    int moveTimer;

    int pauseTimer;

    private Animation currentAnim;

    private Animation idleLeftAnim;

    private Animation idleRightAnim;

    private Animation dieLeftAnim;

    private Animation dieRightAnim;

    private Animation moveLeftAnim;

    private Animation moveRightAnim;

    private Animation fastLeftAnim;

    private Animation fastRightAnim;

    private Animation slowLeftAnim;

    private Animation slowRightAnim;

    private Animation jumpLeftAnim;

    private Animation jumpRightAnim;

    private Animation summonLeftAnim;

    private Animation summonRightAnim;

    private Animation summonEndLeftAnim;

    private Animation summonEndRightAnim;

    private Animation flightAnim;

    private Animation flightStartAnim;

    private Animation flightLoopAnim;

    private Animation landingAnim;

    private Animation landedAnim;

    private Animation fallLeftAnim;

    private Animation fallRightAnim;

    private Animation hurtLeftAnim;

    private Animation hurtRightAnim;

    GameWorld world;

    /**
     * Speed at takeoff. Mode 1 landings restore it after redirecting the velocity, so a jump
     * leaves ground speed unchanged.
     */
    private int lastSpeed;

    /**
     * Amount by which draw advances the animation; setState and every draw reset it to zero.
     */
    int rollCooldown;

    /**
     * Toggled on each landed mode-1 move step, so successive steps alternate between moveForward
     * and projecting onto the surface.
     */
    private boolean directionChanged;

    private boolean aiStarted;

    /**
     * When set, the flight states pass the actor to Camera.holdAltitude each update.
     */
    boolean autopilot;

    boolean attached;

    boolean repeatable;

    /**
     * The constructor leaves state 0, which update and draw skip, so reset must run before the
     * actor does anything.
     */
    public Actor(GameWorld world) {
        this.world = world;
    }

    /**
     * Restores every field to its default and then applies type-specific setup. Loading frames
     * first lets the setState calls here pick real animations; without frames, currentAnim stays
     * null.
     */
    public final void reset(int type, boolean faceLeft) {
        this.type = type;
        this.radius = 0;
        this.halfWidth = 0;
        this.height = 0;
        this.cruiseSpeed = 70400;
        this.bonus = 0;
        this.shield = 0;
        this.color = 0xff808080;
        this.modifier = 0;
        this.collidesWithPlanets = true;
        this.collidable = true;
        this.underGravity = true;
        this.active = true;
        this.blocking = false;
        this.flying = false;
        this.posX = 0;
        this.posY = 0;
        this.velX = 0;
        this.velY = 0;
        this.speed = 0;
        this.accelX = 0;
        this.accelY = 0;
        this.probeX = 0;
        this.probeY = 0;
        this.heading = 0;
        this.altitude = 0;
        this.boost = 0;
        this.variant = 0;
        this.pathId = -1;
        this.targetX = -1;
        this.targetY = -1;
        this.delay = 0;
        this.planet = null;
        this.state = 0;
        this.prevState = 0;
        this.stateTime = 0;
        this.lifeTimer = -1;
        this.waitTime = 0;
        this.spawnCountdown = -1;
        this.animProgress = 0;
        this.turnCooldown = 0;
        // These types are drawn unrotated, except in the flight and positional states, where draw
        // sets the rotation itself.
        this.fixedRotation = type == 2 || type == 3 || type == 1 || type == 10;
        // Facing 0 means left and 1 means right throughout; setState(1) or setState(2) also zeroes
        // the velocity.
        if(faceLeft) {
            this.facing = 0;
            this.setState(1);
        } else {
            this.facing = 1;
            this.setState(2);
        }

        // Most cases return here; only 7 and 10 break out to the flight setup below, and case 11
        // falls through into the default return.
        switch(type) {
            case 0:
                // Resetting the player refills the shared energy pool to 5 and clears its usage
                // counters.
                ChargeLimiter.energy = 5;
                ChargeLimiter.lastUse = 0;
                ChargeLimiter.totalUsed = 0;
                return;
            case 1:
            case 2:
            case 3:
            case 4:
                return;
            case 5:
                this.collidesWithPlanets = false;
                this.collidable = false;
                return;
            case 6:
                this.collidesWithPlanets = false;
                // The trigger starts in state 200, where update runs its script event every delay.
                this.setState(200);
                return;
            case 7:
                this.flying = true;
                break;
            case 8:
            case 9:
                this.aiStarted = false;
                return;
            case 10:
                break;
            case 11:
                this.collidesWithPlanets = false;
            default:
                return;
        }

        // types 7 and 10 start in flight with a limited lifetime
        this.setState(17);
        this.waitTime = Integer.MAX_VALUE;
        this.lifeTimer = 20000;
        // With underGravity off, move skips its own gravity term, so the actor keeps its course
        // until its life timer expires.
        this.underGravity = false;
    }

    /**
     * Loads the ids through the shared loader and fills the 25 slots in the order the fields below
     * use. An id of -1, or an index past the array's end, falls back to frameIds[0], so a
     * one-element array fills every slot with the same animation; with null, every slot stays null
     * and draw shows nothing.
     */
    public final void setFrames(int[] frameIds) {
        AnimationLoader loader;
        (loader = AnimationLoader.getInstance()).load(frameIds);
        loader.loadPending(100);
        Animation[] animations = new Animation[25];
        if(frameIds != null) {
            for(int i = 0; i < 25; ++i) {
                if(i < frameIds.length && frameIds[i] != -1) {
                    animations[i] = loader.getAnimation(frameIds[i]);
                } else {
                    animations[i] = loader.getAnimation(frameIds[0]);
                }
            }
        }

        this.frameIds = frameIds;
        this.idleLeftAnim = animations[0];
        this.idleRightAnim = animations[1];
        this.dieLeftAnim = animations[2];
        this.dieRightAnim = animations[3];
        this.moveLeftAnim = animations[4];
        this.moveRightAnim = animations[5];
        this.fastLeftAnim = animations[6];
        this.fastRightAnim = animations[7];
        this.slowLeftAnim = animations[8];
        this.slowRightAnim = animations[9];
        this.jumpLeftAnim = animations[10];
        this.jumpRightAnim = animations[11];
        this.summonLeftAnim = animations[12];
        this.summonRightAnim = animations[13];
        this.summonEndLeftAnim = animations[14];
        this.summonEndRightAnim = animations[15];
        this.flightAnim = animations[16];
        this.flightStartAnim = animations[17];
        this.flightLoopAnim = animations[18];
        this.landingAnim = animations[19];
        this.landedAnim = animations[20];
        this.fallLeftAnim = animations[21];
        this.fallRightAnim = animations[22];
        this.hurtLeftAnim = animations[23];
        this.hurtRightAnim = animations[24];
    }

    /**
     * Enters a state: restarts its animation at frame 0, applies the entry effects and zeroes
     * stateTime. Re-entering the current state therefore also restarts its timers.
     */
    public final void setState(int newState) {
        this.currentAnim = this.getAnimation(newState);
        if(this.currentAnim != null) {
            this.currentAnim.setFrame(0);
            this.animProgress = 0;
            this.rollCooldown = 0;
        }

        switch(newState) {
            case 1:
            case 2:
                this.stop();
                break;
            case 11: {
                // The lift is negative, so the impulse points against the given angle, away from
                // the pull. It grows with gravity: jump power 7000 with gravity 100 gives lift
                // -8000.
                int lift = -(this.getJumpPower() + this.getGravity() * 10);
                if(this.mode == 1) {
                    // The takeoff tilts from the heading by up to 85 degrees as speed rises. With
                    // heading 90 and speed 17500, max(5, 45) gives 45; at speed 35000, max(5, 0)
                    // gives 5.
                    this.addImpulse(Math.max(this.heading - 85, this.heading - 45 * this.speed / 17500), lift);
                } else {
                    this.addVelocity(0, lift);
                }
                // Saved so that landing in state 13 or 14 can restore the ground speed.
                this.lastSpeed = this.speed;
                break;
            }
            case 12: {
                int lift = -(this.getJumpPower() + this.getGravity() * 10);
                if(this.mode == 1) {
                    this.addImpulse(Math.min(this.heading + 85, this.heading + 45 * this.speed / 17500), lift);
                } else {
                    this.addVelocity(0, lift);
                }
                this.lastSpeed = this.speed;
                break;
            }
            case 23:
                this.stop();
                break;
            case 24:
                this.stop();
                break;
            case 25:
                // A dying actor stops colliding at once, while its death animation still plays.
                this.collidable = false;
                this.stop();
                break;
            case 26:
                this.collidable = false;
                this.stop();
                break;
            case 50:
                // launch overwrites this value after calling setState, so the default 750 only
                // applies when state 50 is entered another way.
                this.waitTime = 750;
                break;
            case 54:
                if(this.type == 0) {
                    this.world.sendSpriteEvent(12, this);
                }
                break;
            case 300:
            case 301:
                this.stop();
                // Restarts the countdown so the next summon comes pauseTimer after this one.
                this.spawnCountdown = this.pauseTimer;
                break;
            default:
                break;
        }

        this.prevState = this.state;
        this.state = newState;
        this.stateTime = 0;
    }

    /**
     * Advances the actor by delta: first the AI block for types 8 and 9, then the current state's
     * movement and transitions, then the life timer. Each call handles one state, so a transition
     * takes full effect on the next call.
     */
    public final void update(int delta) {
        if(!this.active) {
            return;
        }
        if(this.state == 0) {
            return;
        }

        // the first update after a reset is skipped for the self-driven types
        if(!this.aiStarted) {
            this.aiStarted = true;
        } else if(this.type == 8 || this.type == 9) {
            // Idle AI actors with a positive cruiseSpeed start moving, summon states fire after
            // their timers, and the default branch pushes while below cruiseSpeed or sets speed to
            // exactly cruiseSpeed otherwise.
            switch(this.state) {
                case 0:
                case 25:
                case 26:
                case 29:
                case 30:
                    break;
                case 1:
                    if(this.cruiseSpeed > 0) {
                        this.setState(7);
                        this.steerAway();
                    }
                    break;
                case 2:
                    if(this.cruiseSpeed > 0) {
                        this.setState(8);
                        this.steerAway();
                    }
                    break;
                case 300:
                    // spawnTimer is measured from entering 300 or 301. The move to 302 or 303
                    // happens before fireChild, so each summon fires only one child.
                    if(this.stateTime >= this.spawnTimer) {
                        this.setState(302);
                        this.fireChild();
                    }
                    break;
                case 301:
                    if(this.stateTime >= this.spawnTimer) {
                        this.setState(303);
                        this.fireChild();
                    }
                    break;
                case 302:
                    if(this.stateTime >= this.moveTimer) {
                        this.setState(1);
                    }
                    break;
                case 303:
                    if(this.stateTime >= this.moveTimer) {
                        this.setState(2);
                    }
                    break;
                default:
                    if(this.speed < this.cruiseSpeed) {
                        this.steerAway();
                    } else {
                        this.limitSpeed(this.cruiseSpeed);
                    }
                    break;
            }

            // The countdown pauses while the actor is dying, spinning or inactive, and summoning
            // faces the same way as the actor.
            if(this.spawnCountdown > 0 && this.state != 25 && this.state != 26 && this.state != 29 && this.state != 30 && this.state != 0) {
                this.spawnCountdown -= delta;
                if(this.spawnCountdown <= 0) {
                    if(this.facing == 0) {
                        this.setState(300);
                    } else {
                        this.setState(301);
                    }
                }
            }
        }

        // turnCooldown keeps falling below zero once the grace period is over; only its sign
        // matters after that.
        this.stateTime += delta;
        this.turnCooldown -= delta;
        // Captured once, so the duration checks below use the animation that was current when this
        // switch began.
        Animation anim = this.currentAnim;
        switch(this.state) {
            // Idle states zero the velocity each step but still run move, so altitude stays
            // current; a player found 50 or more above the ground switches to flight state 19.
            case 1:
                this.stop();
                this.move(delta, true, true);
                if(this.type == 0 && this.altitude >= 50) {
                    this.setState(19);
                }
                break;
            case 2:
                this.stop();
                this.move(delta, true, true);
                if(this.type == 0 && this.altitude >= 50) {
                    this.setState(20);
                }
                break;
            case 3:
                this.move(delta, true, true);
                // Below 2000, a slowing actor settles back into idle.
                if(this.speed < 2000) {
                    this.setState(1);
                }
                break;
            case 4:
                this.move(delta, true, true);
                if(this.speed < 2000) {
                    this.setState(2);
                }
                break;
            case 7:
                this.move(delta, true, true);
                // A speed of 13000 separates the moving states 7/8 from the fast states 9/10; in
                // mode 2, leaving the ground switches to descending.
                if(this.speed >= 13000) {
                    this.setState(9);
                } else if(this.mode == 2 && this.altitude >= 50) {
                    this.setState(13);
                }
                break;
            case 8:
                this.move(delta, true, true);
                if(this.speed >= 13000) {
                    this.setState(10);
                } else if(this.mode == 2 && this.altitude >= 50) {
                    this.setState(14);
                }
                break;
            case 9:
                this.move(delta, true, true);
                if(this.speed < 13000) {
                    this.setState(7);
                } else if(this.altitude >= 50) {
                    // A fast actor that leaves the ground steers in mode 1 and starts descending
                    // in other modes.
                    if(this.mode == 1) {
                        this.steerTurn();
                    } else {
                        this.setState(13);
                    }
                }
                break;
            case 10:
                this.move(delta, true, true);
                if(this.speed < 13000) {
                    this.setState(8);
                } else if(this.altitude >= 50) {
                    if(this.mode == 1) {
                        this.steerTurn();
                    } else {
                        this.setState(14);
                    }
                }
                break;
            case 11: {
                int lastAltitude = this.altitude;
                this.move(delta, true, true);
                // A drop in altitude marks the top of the jump, so the actor switches to the
                // matching descent state.
                if(this.altitude < lastAltitude) {
                    this.setState(13);
                }
                break;
            }
            case 12: {
                int lastAltitude = this.altitude;
                this.move(delta, true, true);
                if(this.altitude < lastAltitude) {
                    this.setState(14);
                }
                break;
            }
            case 13:
                this.move(delta, true, true);
                if(this.altitude < 50) {
                    // On a mode-1 landing the velocity is turned along the surface and then scaled
                    // back to the takeoff speed.
                    if(this.mode == 1) {
                        this.moveForward();
                        this.limitSpeed(this.lastSpeed);
                    }
                    this.notifyLanding();
                    if(this.speed < 2000) {
                        this.setState(1);
                    } else {
                        this.setState(7);
                    }
                } else if(this.mode == 1 && this.stateTime >= 1000) {
                    this.setState(19);
                }
                break;
            case 14:
                this.move(delta, true, true);
                if(this.altitude < 50) {
                    if(this.mode == 1) {
                        this.moveForward();
                        this.limitSpeed(this.lastSpeed);
                    }
                    this.notifyLanding();
                    if(this.speed < 2000) {
                        this.setState(2);
                    } else {
                        this.setState(8);
                    }
                } else if(this.mode == 1 && this.stateTime >= 1000) {
                    this.setState(20);
                }
                break;
            case 15:
                this.move(delta, true, true);
                if(this.altitude < 50) {
                    this.setState(1);
                }
                break;
            case 16:
                this.move(delta, true, true);
                if(this.altitude < 50) {
                    this.setState(2);
                }
                break;
            case 17:
                if(this.autopilot) {
                    Camera.holdAltitude(this, delta);
                }
                this.move(delta, true, true);
                // After 500 in mode 1 the actor moves on to the flight-start state; the mode-2
                // branch makes no change.
                if(this.mode == 1 && this.stateTime > 500) {
                    this.setState(27);
                } else if(this.mode == 2) {
                }
                break;
            case 18:
                if(this.autopilot) {
                    Camera.holdAltitude(this, delta);
                }
                this.move(delta, true, true);
                if(this.mode == 1 && this.stateTime > 500) {
                    this.setState(28);
                } else if(this.mode == 2) {
                }
                break;
            case 19:
                // Autopilot only takes over while the actor is above 7040.
                if(this.autopilot && this.altitude > 7040) {
                    Camera.holdAltitude(this, delta);
                }
                this.steerTurn();
                this.move(delta, true, true);
                if(this.altitude < 50) {
                    // limitSpeed sets the magnitude to exactly 17500, so landing from flight
                    // always comes down fast in state 9 or 10.
                    this.limitSpeed(17500);
                    this.setState(9);
                    this.notifyLanding();
                }
                break;
            case 20:
                if(this.autopilot && this.altitude > 7040) {
                    Camera.holdAltitude(this, delta);
                }
                this.steerTurn();
                this.move(delta, true, true);
                if(this.altitude < 50) {
                    this.limitSpeed(17500);
                    this.setState(10);
                    this.notifyLanding();
                }
                break;
            case 21:
            case 22:
                if(this.autopilot) {
                    Camera.holdAltitude(this, delta);
                }
                this.move(delta, true, true);
                break;
            case 23:
                this.move(delta, true, true);
                // The hurt state lasts exactly as long as its animation.
                if(this.stateTime >= anim.getDuration()) {
                    this.setState(1);
                }
                break;
            case 24:
                this.move(delta, true, true);
                if(this.stateTime >= anim.getDuration()) {
                    this.setState(2);
                }
                break;
            case 25:
            case 26:
                // Once the death animation ends, a player death is reported before the actor
                // deactivates.
                if(this.stateTime >= anim.getDuration()) {
                    if(this.type == 0) {
                        this.world.playerDied();
                    }
                    this.deactivate();
                }
                break;
            case 27:
            case 28:
                if(this.autopilot) {
                    Camera.holdAltitude(this, delta);
                }
                this.move(delta, true, true);
                // This test uses a strict comparison, so the flight-start animation plays through
                // its last instant before the loop begins.
                if(this.stateTime > anim.getDuration()) {
                    if(this.state == 27) {
                        this.setState(21);
                    } else {
                        this.setState(22);
                    }
                }
                break;
            case 29:
                // Spin states turn 10 degrees per update whatever delta is, and they move on a
                // straight line with no gravity or collision.
                this.heading += 10;
                this.advancePosition(delta, this.velX, this.velY);
                break;
            case 30:
                this.heading -= 10;
                this.advancePosition(delta, this.velX, this.velY);
                break;
            case 50:
                // While waiting to launch, move runs with both collision and gravity off.
                this.move(delta, false, false);
                if(this.stateTime >= this.waitTime) {
                    this.setState(51);
                }
                break;
            case 51:
                if(this.altitude > 7040) {
                    Camera.holdAltitude(this, delta);
                }
                this.move(delta, true, true);
                if(this.altitude <= 7040) {
                    // angleDiff compares the heading with the direction of travel. With altitude
                    // 200 and an angle of 70 the actor lands running; 15 leads to the landing
                    // animation, and 40 leaves it in this state.
                    int angle = Geometry.angleDiff(this.heading, Geometry.angleOf(this.velX, this.velY));
                    if(this.altitude < 300 && angle > 60) {
                        this.moveForward();
                        this.notifyLanding();
                        if(this.speed < 13000) {
                            if(this.facing == 0) {
                                this.setState(7);
                            } else {
                                this.setState(8);
                            }
                        } else {
                            this.limitSpeed(17500);
                            if(this.facing == 0) {
                                this.setState(9);
                            } else {
                                this.setState(10);
                            }
                        }
                    } else if(angle < 23) {
                        this.setState(53);
                    } else if(angle > 60) {
                        // The speed is set to 16 times the current gravity; gravity 100 gives
                        // 1600.
                        this.limitSpeed(this.getGravity() << 4);
                        this.setState(52);
                    }
                }
                break;
            case 52:
                this.steerAway();
                if(this.autopilot) {
                    Camera.holdAltitude(this, delta);
                }
                this.move(delta, true, true);
                // For 400 the actor keeps pushing in its facing direction, then it switches to
                // flight state 19 or 20.
                if(this.stateTime >= 400) {
                    if(this.facing == 0) {
                        this.setState(19);
                    } else {
                        this.setState(20);
                    }
                }
                break;
            case 53:
                this.move(delta, true, true);
                // The landing glide ends at ground level in state 54, which holds still until its
                // animation finishes and then goes idle.
                if(this.altitude < 50) {
                    this.setState(54);
                }
                break;
            case 54:
                this.stop();
                this.move(delta, true, true);
                if(this.stateTime >= anim.getDuration()) {
                    this.setState(this.facing == 0 ? 1 : 2);
                }
                break;
            case 101: {
                // move still updates velocity, speed, facing and altitude, but the saved position
                // is put back, so the actor stays in place.
                int lastX = this.posX;
                int lastY = this.posY;
                this.move(delta, false, false);
                this.setPosition(lastX, lastY);
                break;
            }
            case 102:
                // Keeps the actor on the centre of its planet.
                if(this.planet != null) {
                    this.setPosition(this.planet.planetX, this.planet.planetY);
                }
                break;
            case 200:
                // runs the attached script once per interval
                if(this.delay > 0 && this.stateTime >= this.delay) {
                    // The overflow carries into the next interval so the timing does not drift:
                    // with delay 1000 and stateTime 1030, the next interval starts at 30.
                    int overflow = this.stateTime - this.delay;
                    this.setState(200);
                    this.stateTime = overflow;
                    // currentActor is set before the dispatch so the event can reach this actor;
                    // targetX serves as the event id.
                    StoryEvents.currentActor = this;
                    StoryEvents.dispatchEvent(this.targetX);
                }
                break;
            case 302:
            case 303:
                // Either this animation end or the AI's moveTimer returns the actor to idle,
                // whichever comes first.
                if(this.stateTime >= this.currentAnim.getDuration()) {
                    this.setState(this.state == 302 ? 1 : 2);
                }
                break;
            default:
                break;
        }

        // Deactivation happens after the state logic, so an actor whose timer runs out still
        // completes this step.
        if(this.lifeTimer > 0) {
            this.lifeTimer -= delta;
            if(this.lifeTimer <= 0) {
                this.deactivate();
            }
        }
    }

    /**
     * Reports a landing with event 11, but only for the player and only while a planet is set.
     */
    private void notifyLanding() {
        if(this.type == 0 && this.planet != null) {
            this.world.sendSpriteEvent(11, this);
        }
    }

    /**
     * Draws the actor only when its radius-padded bounds overlap the view, advancing and wrapping
     * the animation time along the way. A spin-death actor that is off-screen is deactivated here.
     */
    public final void draw(Graphics graphics, GameCamera view) {
        if(this.state == 0 || !this.active) {
            return;
        }

        // blink while invulnerable
        if(this.isCoolingDown() && this.turnCooldown % 300 < 150) {
            return;
        }

        // Positions are in 1/64 units, so shifting right by 6 gives the coordinates the view maps
        // to the screen.
        int tileX = this.posX >> 6;
        int tileY = this.posY >> 6;
        int screenX = view.toScreenX(tileX, tileY);
        int screenY = view.toScreenY(tileX, tileY);
        int size = view.scaleSize(this.radius >> 6, false);
        // The scaled radius pads each edge, so an actor partly inside the view is still drawn.
        if(screenX + size >= view.getLeft() && screenX - size <= view.getRight() && screenY + size >= view.getTop() && screenY - size <= view.getBottom()) {
            Animation anim;
            if((anim = this.currentAnim) != null) {
                // With duration 1000, progress 950 and an advance of 100, the total 1050 wraps to
                // 50 for a looping animation and clamps to 1000 otherwise.
                anim.setTime(this.animProgress);
                this.animProgress += this.rollCooldown;
                if(this.animProgress > anim.getDuration()) {
                    if(anim.isLooping()) {
                        this.animProgress -= anim.getDuration();
                    } else {
                        this.animProgress = anim.getDuration();
                    }
                }

                // For the player, a negative lastUse, which consumeLife sets, clears totalUsed on
                // the next draw; otherwise lastUse falls by the same advance as the animation.
                if(this.type == 0) {
                    if(ChargeLimiter.lastUse < 0) {
                        ChargeLimiter.totalUsed = 0;
                    } else {
                        ChargeLimiter.lastUse -= this.rollCooldown;
                    }
                }

                this.rollCooldown = 0;
            }

            Animation stateAnim = this.getAnimation(this.state);
            // Sprites are drawn rotated by heading minus 90, so a heading of 90 draws them
            // upright.
            int rotation = this.heading - 90;
            if(this.fixedRotation) {
                rotation = 0;
            }

            switch(this.state) {
                case 17:
                case 18:
                case 19:
                case 20:
                case 21:
                case 22:
                case 27:
                case 28:
                case 50:
                case 51:
                case 52:
                    // In the flight and launch states the sprite points along its velocity, even
                    // for fixedRotation types.
                    rotation = Geometry.angleOf(this.velX, this.velY);
                    break;
                case 100:
                case 102:
                    rotation = 0;
                    break;
                default:
                    break;
            }

            if(stateAnim != null) {
                int drawMode = 0;
                if(this.flying) {
                    drawMode = 3;
                }

                Animation.setBlendMode(drawMode, null);
                Animation.setTint(this.color);
                int scale = view.scaleSize(1024, this.flying);
                if(this.type == 5 && this.modifier != 0) {
                    // A modifier of 1024 doubles the scale and 256 halves it.
                    scale = scale * this.modifier / 512;
                }

                Animation.setScale(scale, scale);
                // The conversion turns degrees into 1/65536 of a turn: 90 becomes 90*256/360 = 64,
                // which shifted left by 8 gives 16384, one quarter.
                Animation.setRotation((rotation - view.getRotation() << 8) / 360 << 8);
                stateAnim.draw(graphics, screenX, screenY);
            }

        } else {
            // Spin-death actors that have left the view are removed.
            if(this.state == 29 || this.state == 30) {
                this.deactivate();
            }

        }
    }

    /**
     * Integrates one step. Mode 1 applies planet gravity and slides along the surface when landed,
     * then caps speed at 120000. Other modes add downward gravity, clamp horizontal speed, and
     * take altitude from three terrain samples. Both branches clear the impulse accumulators and
     * recompute speed.
     */
    public final void move(int delta, boolean collide, boolean gravity) {
        if(this.mode == 1) {
            boolean landed = false;
            // applyGravity reports whether the actor touches the planet; a type-10 actor dies on
            // contact.
            if(this.planet != null && (landed = this.planet.applyGravity(this))) {
                if(this.type == 10) {
                    this.die();
                }
            }

            this.velX += this.accelX;
            this.velY += this.accelY;
            // The pull is skipped while landed. With probe (0, 64) and gravity 100, velY grows by
            // 64*100>>6 = 100.
            if(!landed && gravity && this.underGravity) {
                int pull = this.getGravity();
                this.velX += this.probeX * pull >> 6;
                this.velY += this.probeY * pull >> 6;
            }

            // Facing is updated before the surface handling because moveForward depends on it.
            this.turnTowardHeading();
            if(collide && landed) {
                int moveAngle = Geometry.angleOf(this.velX, this.velY);
                int angle = Geometry.angleDiff(this.heading, moveAngle);
                // Surface handling only applies when the velocity is within 90 degrees of the
                // heading, that is, heading into the ground.
                if(angle < 90) {
                    if(this.directionChanged && this.state != 1) {
                        this.moveForward();
                    } else {
                        // keep only the velocity along the surface
                        int tangentX = this.probeY;
                        int tangentY = -this.probeX;
                        // The tangent has length 64, so this is a projection: with probe (0, 64),
                        // the tangent is (64, 0) and velocity (100, 50) becomes (100, 0).
                        int along = this.velX * tangentX + this.velY * tangentY >> 6;
                        this.velX = along * tangentX / 64;
                        this.velY = along * tangentY / 64;
                    }

                    this.directionChanged = !this.directionChanged;
                }
            }

            this.advancePosition(delta, this.velX, this.velY);
            this.accelX = 0;
            this.accelY = 0;
            this.speed = Geometry.length(this.velX, this.velY);
            // limitSpeed keeps the direction and sets the magnitude to exactly 120000.
            if(this.speed > 120000) {
                this.limitSpeed(120000);
            }
            return;
        }

        this.velX += this.accelX;
        this.velY += this.accelY;
        // The flight states 17 and 18 fly without gravity in this mode.
        if(this.underGravity && this.state != 17 && this.state != 18) {
            this.velY += this.getGravity();
        }

        // Only horizontal speed is clamped; vertical speed is left unbounded here.
        if(this.velX > 30000) {
            this.velX = 30000;
        } else if(this.velX < -30000) {
            this.velX = -30000;
        }

        this.turnTowardHeading();
        int lastX = this.posX;
        int lastY = this.posY;
        this.advancePosition(delta, this.velX, this.velY);
        boolean level = true;
        int width = this.halfWidth << 1;
        int deltaX = this.posX - lastX;
        int deltaY = this.posY - lastY;
        // These statics hold this step's displacement and clear the still flags whenever the actor
        // moves.
        Terrain.deltaX = deltaX;
        Terrain.deltaY = deltaY;
        if(deltaX != 0 || deltaY != 0) {
            Terrain.stillX = false;
            Terrain.stillY = false;
        }

        // sample the ground under the left edge, the middle and the right edge
        int probeLeft = this.posX - this.halfWidth;
        int footY = this.posY + this.radius;
        this.altitude = Terrain.heightAt(probeLeft, footY);
        // The three samples fall at posX - halfWidth, posX and posX + halfWidth; with posX 1000
        // and halfWidth 100, that is 900, 1000 and 1100.
        int probeMiddle = probeLeft + (width >> 1);
        int ground;
        if((ground = Terrain.heightAt(probeMiddle, footY)) != this.altitude) {
            // Altitude becomes the lowest of the three samples, and any mismatch marks the ground
            // as uneven.
            this.altitude = Math.min(this.altitude, ground);
            level = false;
        }

        if((ground = Terrain.heightAt(probeMiddle + (width >> 1), footY)) != this.altitude) {
            this.altitude = Math.min(this.altitude, ground);
            level = false;
        }

        if(!level) {
            // On uneven ground the AI types reverse their velocity and update their facing.
            if(this.type == 8 || this.type == 9) {
                this.velX = -this.velX;
                this.velY = -this.velY;
                this.turnTowardHeading();
            }
        }

        this.accelX = 0;
        this.accelY = 0;
        this.speed = Geometry.length(this.velX, this.velY);
    }

    /**
     * Keeps the speed but points it along the surface, toward the facing side: heading + 90 for
     * facing 0 and heading - 90 for facing 1.
     */
    private void moveForward() {
        this.speed = Geometry.length(this.velX, this.velY);
        int angle = this.heading;
        if(this.facing == 0) {
            angle += 90;
        } else if(this.facing == 1) {
            angle -= 90;
        }

        this.velX = this.speed * Geometry.cos(angle) >> 8;
        this.velY = this.speed * Geometry.sin(angle) >> 8;
    }

    /**
     * Each axis is shifted as a positive magnitude and the sign is put back afterwards, so both
     * directions round toward zero. vx -100 with delta 5 moves 0, where -500>>10 would move -1.
     */
    private void advancePosition(int delta, int vx, int vy) {
        int signX = 1;
        if(vx < 0) {
            vx = -vx;
            signX = -1;
        }

        int signY = 1;
        if(vy < 0) {
            vy = -vy;
            signY = -1;
        }

        this.posX += signX * (vx * delta >> 10);
        this.posY += signY * (vy * delta >> 10);
    }

    /**
     * Derives facing from which side of the heading the velocity lies on, and swaps any
     * directional state to its counterpart for the new facing. Idle states set facing from the
     * state itself.
     */
    private void turnTowardHeading() {
        if(this.state == 1) {
            this.facing = 0;
            return;
        }
        if(this.state == 2) {
            this.facing = 1;
            return;
        }
        // a ground-pound stands still: it keeps the facing of the dive
        if(this.state == 54) {
            return;
        }

        int angle;
        // The difference is wrapped into -180..180: heading 350 against travel at 10 gives 340,
        // which wraps to -20, so the facing is left.
        if((angle = this.heading - Geometry.angleOf(this.velX, this.velY)) > 180) {
            angle -= 360;
        } else if(angle < -180) {
            angle += 360;
        }

        // Only some states have a counterpart listed; any other state keeps its current state and
        // only the facing changes.
        if(angle < 0) {
            this.facing = 0;
            switch(this.state) {
                case 4:
                    this.setState(3);
                    return;
                case 8:
                    this.setState(7);
                    return;
                case 10:
                    this.setState(9);
                    return;
                case 18:
                    this.setState(17);
                    return;
                case 24:
                    this.setState(23);
                    break;
                default:
                    break;
            }
            return;
        }

        this.facing = 1;
        switch(this.state) {
            case 3:
                this.setState(4);
                return;
            case 7:
                this.setState(8);
                return;
            case 9:
                this.setState(10);
                return;
            case 17:
                this.setState(18);
                return;
            case 23:
                this.setState(24);
                break;
            default:
                break;
        }
    }

    public final void stop() {
        this.accelX = 0;
        this.accelY = 0;
        this.velX = 0;
        this.velY = 0;
    }

    /**
     * Sends the death event, event 7 for type 9 and 5 otherwise, before refusing the trigger type.
     * Other types are thrown at angle ±15, stop colliding, and disappear after 3000 or once they
     * leave the view.
     */
    public final void spinDeath(int angle) {
        if(this.type == 9) {
            this.world.sendSpriteEvent(7, this);
        } else {
            this.world.sendSpriteEvent(5, this);
        }

        if(this.type == 6) {
            (new Exception("[ERROR] Trigger cannot use behaviorSpinDeath()")).printStackTrace();
            return;
        }

        this.stop();
        int spinAngle = angle - 15 + Geometry.random(30);
        this.setVelocity(150 * Geometry.cos(spinAngle), 150 * Geometry.sin(spinAngle));
        this.collidable = false;
        this.lifeTimer = 3000;
        if(this.facing == 0) {
            this.setState(29);
        } else {
            this.setState(30);
        }
    }

    /**
     * For the player, one energy point is spent per call: 5 drops to 4 with a hurt animation and
     * 2200 of grace, and 1 drops to 0, which calls die. Other types die at once. This method does
     * not check the grace period itself.
     */
    public final void consumeLife() {
        if(this.type == 0) {
            int livesBefore = ChargeLimiter.energy;
            ChargeLimiter.energy--;
            ChargeLimiter.lastUse = -1;
            FlashEffect.reset();
            boolean gameOver;
            if(ChargeLimiter.energy <= 0) {
                ChargeLimiter.energy = 0;
                // In both branches totalUsed falls by the energy just lost, which is 1 for each
                // hit.
                ChargeLimiter.totalUsed += 0 - livesBefore;
                gameOver = true;
            } else {
                ChargeLimiter.totalUsed += ChargeLimiter.energy - livesBefore;
                gameOver = false;
            }

            if(!gameOver) {
                // A hit in flight keeps the flight state and only starts the grace period.
                if(!this.isInFlight()) {
                    if(this.facing == 0) {
                        this.setState(23);
                    } else {
                        this.setState(24);
                    }
                }

                this.turnCooldown = 2200;
            } else {
                this.die();
            }

            // Event 9 is sent for every player hit, including the fatal one.
            this.world.sendSpriteEvent(9, this);
            return;
        }

        this.die();
    }

    /**
     * Starts the death animation for the current facing and removes any spawned child. The trigger
     * type refuses and prints an error instead.
     */
    public final void die() {
        if(this.type == 6) {
            (new Exception("[ERROR] Trigger cannot use behaviorDie()")).printStackTrace();
            return;
        }

        if(this.facing == 0) {
            this.setState(25);
        } else {
            this.setState(26);
        }

        if(this.child != null) {
            this.child.deactivate();
        }
    }

    public final boolean isInFlight() {
        return this.state == 21 || this.state == 22 || this.state == 27 || this.state == 28 || this.state == 50 || this.state == 51 || this.state == 52 || this.state == 17 || this.state == 18 || this.state == 19 || this.state == 20;
    }

    /**
     * Clears the path and moves to state 0, which update and draw ignore. Only non-player actors
     * are removed from the world.
     */
    public final void deactivate() {
        this.pathId = -1;
        this.setState(0);
        if(this.type != 0) {
            this.world.removeSprite(this);
        }
    }

    public final boolean isDeactivated() {
        return this.state == 0;
    }

    public final boolean isLanded() {
        return this.planet != null && this.altitude < 50;
    }

    public final boolean isCoolingDown() {
        return this.turnCooldown > 0;
    }

    /**
     * Replaces the velocity with a push across the heading, sized from gravity times boost:
     * gravity 100 and boost 400 give sqrt(40000) = 200, which shifted left by 3 is 1600.
     */
    final void enterOrbit(boolean right) {
        int force = Geometry.sqrt(this.getGravity() * this.boost) << 3;
        this.speed = Geometry.length(this.velX, this.velY);
        int angle = this.heading;
        if(right) {
            angle -= 90;
        } else {
            angle += 90;
        }

        this.velX = force * Geometry.cos(angle) >> 8;
        this.velY = force * Geometry.sin(angle) >> 8;
    }

    /**
     * Left input: from idle it starts moving with a push, from right-moving states it switches to
     * slow-left and brakes, and a mode-2 jump gets air control. Cases 8 and 10 fall through into
     * steerTurn, and cases 11 to 14 fall through into the return.
     */
    public final void moveLeft() {
        switch(this.state) {
            case 1:
                this.setState(7);
                break;
            case 2:
                this.setState(1);
                return;
            case 3:
                this.setState(7);
                return;
            case 8:
            case 10:
                this.setState(4);
            case 4:
                this.steerTurn();
                return;
            case 7:
            case 9:
                break;
            case 11:
            case 12:
            case 13:
            case 14:
                if(this.mode == 2) {
                    this.addVelocity(-450, 0);
                }
            default:
                return;
        }

        this.steerAway();
    }

    /**
     * Mirror of moveLeft for the right side, with the same fall-through pattern.
     */
    public final void moveRight() {
        switch(this.state) {
            case 1:
                this.setState(2);
                return;
            case 2:
                this.setState(8);
                break;
            case 7:
            case 9:
                this.setState(3);
            case 3:
                this.steerTurn();
                return;
            case 4:
                this.setState(8);
                return;
            case 8:
            case 10:
                break;
            case 11:
            case 12:
            case 13:
            case 14:
                if(this.mode == 2) {
                    this.addVelocity(450, 0);
                }
            default:
                return;
        }

        this.steerAway();
    }

    /**
     * Pushes toward the facing side along the surface, using the same angles as moveForward; mode
     * 2 uses 650 instead of 220.
     */
    public final void steerAway() {
        int force = 220;
        if(this.mode == 2) {
            force = 650;
        }

        if(this.facing == 0) {
            this.addImpulse(this.heading + 90, force);
        } else {
            this.addImpulse(this.heading - 90, force);
        }
    }

    /**
     * Ground states push against their facing side, which brakes them. Flight states also push
     * along the heading, the direction of the pull.
     */
    private void steerTurn() {
        switch(this.state) {
            case 3:
            case 7:
            case 9:
                this.addImpulse(this.heading - 90, 1300);
                return;
            case 4:
            case 8:
            case 10:
                this.addImpulse(this.heading + 90, 1300);
                return;
            case 17:
            case 19:
            case 21:
            case 27:
                this.addImpulse(this.heading - 90, 1300);
                this.addImpulse(this.heading, 1300);
                return;
            case 18:
            case 20:
            case 22:
            case 28:
                this.addImpulse(this.heading + 90, 1300);
                this.addImpulse(this.heading, 1300);
                break;
            default:
                break;
        }
    }

    /**
     * The negative force pushes away from the pull. waitTime is set after setState, which had set
     * it to 750, so state 50 ends on the first update.
     */
    public final void launch(int power) {
        this.addImpulse(this.heading, -power);
        this.setState(50);
        this.waitTime = 0;
    }

    /**
     * Spawns a copy of the template beside the actor, mirrored by facing, and moves it outward.
     * With the parent's heading at 90 and the child's at 0, the offset is 90, so the child goes
     * out at 180 when facing left and at 0 when facing right.
     */
    private void fireChild() {
        if(this.childTemplate == null) {
            return;
        }

        Actor spawned = this.world.copySprite(this.childTemplate);
        this.child = spawned;
        int offset = spawned.heading + 90;
        int angle;
        if(this.facing == 0) {
            angle = this.heading + offset;
        } else {
            angle = this.heading - offset;
        }

        // the template stores its distance in x and its launch speed in cruiseSpeed
        int distance = spawned.posX;
        int launchSpeed = spawned.cruiseSpeed;
        int cos = Geometry.cos(angle);
        int sin = Geometry.sin(angle);
        spawned.setPosition(this.posX + (cos * distance >> 8), this.posY + (sin * distance >> 8));
        spawned.setVelocity(cos * launchSpeed >> 8, sin * launchSpeed >> 8);
    }

    /**
     * Adds to the impulse accumulators rather than the velocity, so several pushes in one step add
     * up; a negative force reverses the direction.
     */
    public final void addImpulse(int angle, int force) {
        this.accelX += force * Geometry.cos(angle) >> 8;
        this.accelY += force * Geometry.sin(angle) >> 8;
    }

    public final void addVelocity(int dx, int dy) {
        this.accelX += dx;
        this.accelY += dy;
    }

    /**
     * Mode 2 uses fixed gravity: 1000 at ground level, meaning altitude 50 or below, and 1800 in
     * the air. Mode 1 takes the planet's value, or 0 with no planet.
     */
    private int getGravity() {
        if(this.mode == 2) {
            return this.altitude <= 50 ? 1000 : 1800;
        } else {
            return this.planet == null ? 0 : this.planet.gravity;
        }
    }

    final int getJumpPower() {
        return this.mode == 2 ? 35000 : 7000;
    }

    public final void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
    }

    /**
     * Also recomputes speed, which limitSpeed and the speed thresholds depend on.
     */
    public final void setVelocity(int velX, int velY) {
        this.velX = velX;
        this.velY = velY;
        this.speed = Geometry.length(velX, velY);
    }

    public final void setHeadingVector(int probeX, int probeY) {
        this.probeX = probeX;
        this.probeY = probeY;
        this.heading = Geometry.angleOf(probeX, probeY);
    }

    /**
     * cos and sin are shifted right by 8 elsewhere, which treats them as scaled by 256, so this
     * rescales them to the length-64 probe vector that move expects.
     */
    public final void setHeading(int heading) {
        this.heading = heading;
        this.probeX = Geometry.cos(heading) << 6 >> 8;
        this.probeY = Geometry.sin(heading) << 6 >> 8;
    }

    /**
     * Sets the velocity magnitude to exactly target while keeping its direction; a zero velocity
     * stays zero. For velX 40000 and target 17500, the loop halves it to 20000 and then
     * 20000*17500/20000 gives 17500.
     */
    private void limitSpeed(int target) {
        // shrink first so the products below do not overflow
        while(this.velX > 32767 || this.velX < -32767 || this.velY > 32767 || this.velY < -32767) {
            this.velX >>= 1;
            this.velY >>= 1;
            this.speed >>= 1;
        }

        if(this.speed == 0) {
            return;
        }

        int shift = 0;
        // A large target is halved until it fits and shifted back at the end: 120000 becomes 30000
        // with a shift of 2.
        while(target > 32767) {
            target >>= 1;
            shift++;
        }

        this.velX = this.velX * target / this.speed << shift;
        this.velY = this.velY * target / this.speed << shift;
        this.speed = target << shift;
    }

    /**
     * Reactivation restarts stateTime, so the state's timeouts run again from the moment it
     * returns.
     */
    public final void setActive(boolean active) {
        if(!this.active && active) {
            this.stateTime = 0;
        }

        this.active = active;
    }

    /**
     * Leaving a planet in the middle of a jump halves the speed. Arriving ends a launch wait,
     * resizes a state-102 actor to the planet, and gives type 5 the planet's size factor.
     */
    public final void setPlanet(GravityField planet) {
        if(this.planet == planet) {
            return;
        }

        if(this.planet != null && (this.state == 13 || this.state == 14 || this.state == 11 || this.state == 12)) {
            this.limitSpeed(this.speed >> 1);
        }

        this.planet = planet;
        if(planet == null) {
            return;
        }

        if(this.state == 50) {
            this.setState(51);
        } else if(this.state == 102) {
            // The planet radius is shifted left by 6 into the actor's 1/64 units.
            this.radius = planet.radius << 6;
        }

        if(this.type == 5) {
            this.modifier = planet.sizeScale;
        }
    }

    /**
     * Builds the prototype that fireChild copies. Frames load before reset so its flight state
     * picks a real animation, and the fields reset set are then overwritten: posX carries the
     * spawn distance, and lifeTime replaces the default 20000.
     */
    public final void createChildTemplate(int frameId, int radius, int distance, int heading, int cruiseSpeed, int lifeTime, boolean flying) {
        Actor template = new Actor(this.world);
        if(frameId != -1) {
            template.setFrames(new int[]{frameId});
        }

        template.reset(10, true);
        template.radius = radius;
        template.setPosition(distance, 0);
        template.setHeading(heading);
        template.cruiseSpeed = cruiseSpeed;
        template.lifeTimer = lifeTime;
        template.flying = flying;
        this.childTemplate = template;
    }

    /**
     * Arms the first summon, which starts pauseTimer after this call; each summon state then
     * re-arms it with the same value.
     */
    public final void setSpawnTiming(int spawnTimer, int moveTimer, int pauseTimer) {
        this.spawnTimer = spawnTimer;
        this.moveTimer = moveTimer;
        this.pauseTimer = pauseTimer;
        this.spawnCountdown = pauseTimer;
    }

    /**
     * Maps each state to one of the frame slots; several states share a slot, and any unlisted
     * state, such as 0 or 200, gets fastRightAnim.
     */
    private Animation getAnimation(int state) {
        switch(state) {
            case 1:
                return this.idleLeftAnim;
            case 2:
                return this.idleRightAnim;
            case 3:
                return this.slowLeftAnim;
            case 4:
                return this.slowRightAnim;
            case 7:
                return this.moveLeftAnim;
            case 8:
                return this.moveRightAnim;
            case 9:
                return this.fastLeftAnim;
            case 10:
                return this.fastRightAnim;
            case 11:
                return this.jumpLeftAnim;
            case 12:
                return this.jumpRightAnim;
            case 13:
                return this.jumpLeftAnim;
            case 14:
                return this.jumpRightAnim;
            case 15:
                return this.fallLeftAnim;
            case 16:
                return this.fallRightAnim;
            case 17:
                return this.flightAnim;
            case 18:
                return this.flightAnim;
            case 19:
                return this.flightAnim;
            case 20:
                return this.flightAnim;
            case 21:
                return this.flightLoopAnim;
            case 22:
                return this.flightLoopAnim;
            case 23:
                return this.hurtLeftAnim;
            case 24:
                return this.hurtRightAnim;
            case 25:
                return this.dieLeftAnim;
            case 26:
                return this.dieRightAnim;
            case 27:
                return this.flightStartAnim;
            case 28:
                return this.flightStartAnim;
            case 29:
                return this.idleLeftAnim;
            case 30:
                return this.idleRightAnim;
            case 50:
                return this.flightAnim;
            case 51:
                return this.flightAnim;
            case 52:
                return this.flightAnim;
            case 53:
                return this.landingAnim;
            case 54:
                return this.landedAnim;
            case 100:
                return this.idleLeftAnim;
            case 101:
                return this.idleLeftAnim;
            case 102:
                return this.idleLeftAnim;
            case 300:
                return this.summonLeftAnim;
            case 301:
                return this.summonRightAnim;
            case 302:
                return this.summonEndLeftAnim;
            case 303:
                return this.summonEndRightAnim;
            default:
                return this.fastRightAnim;
        }
    }

    /**
     * Restarts playback at the start of the current animation without changing state.
     */
    public final void restart() {
        if(this.currentAnim != null) {
            this.animProgress = 0;
        }
    }

}
