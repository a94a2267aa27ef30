/*
 * Drives each screen of a menu-based mobile game, keyed by integer screen ids. changeScreen
 * records the new screen and picks its music. updateScreen advances the screen by an elapsed time
 * and returns a result code. paintScreen and paintForm draw the screen, while handleInputEvent and
 * handleCommand react to keys and menu commands. Screens hand their work to the GameEngine in
 * stateMachine, the TrialController in storeState, SubScreen, or the static link-menu state in
 * MenuBuilder. Resources load in numbered steps through the getGroupSteps/loadGroupStep and
 * getScreenSteps/loadScreenStep pairs. Progress persists in the "gamedata" record and flags in a
 * six-byte "settings" record.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Most per-screen state is held in instance fields, but the link menu keeps its state in
 * MenuBuilder statics and elapsedTicks is static, so both outlive and are shared beyond a single
 * instance.
 */
public final class GameController {
    /**
     * Engine whose state value selects what screens 27 and 40 paint and how they take input; its
     * updateFrame result is turned into a screen id by updateScreen.
     */
    private GameEngine stateMachine = new GameEngine();
    /**
     * Created in group 4 step 0 and released with group 4; screen 19 plays it and returns -2 once
     * it reports finished.
     */
    private Animation mainMenu;
    private Animation secondMenu;
    private Form currentForm;
    /**
     * Lines of text 48 wrapped to the screen width minus 12 in group 4 step 3; paintLoading draws
     * them on most loading screens, so they must be built before those screens load.
     */
    private String[] textLines;
    /**
     * Id passed to the last changeScreen; paintLoading uses it to choose the loading background
     * and applyFormState uses it to preselect an item on screen 0.
     */
    private int screenId;
    private boolean resumePending;
    /**
     * -1 means no known track is playing, which makes the next playTrack start music even if it
     * picks a track that was playing before.
     */
    private int lastTrack = -1;
    /**
     * Set when the link menu ended by handing a URL to the platform; while set, music changes into
     * or out of screen 23 are suppressed.
     */
    private boolean linkOpened;
    /**
     * Persisted as settings byte 4; decides whether screen 0 shows item 1 or item 8 when links
     * exist.
     */
    private boolean linksVisited;
    /**
     * The key argument of the last changeScreen, read by playTrack to detect leaving screen 23.
     */
    private int previousScreen;
    // key codes that have to be typed in a row on the main screen to unlock the bonus
    private static final int[] cheatSequence = {55, 56, 54, 51, 50, 50, 52, 51, 50, 56};
    /**
     * Once true, saveGame writes nothing and key 49 on screen 17 unlocks every level.
     */
    private boolean cheatUnlocked;
    /**
     * Ring buffer of the last key codes pressed on screen 0, allocated on first use with the
     * sequence's length; historyIndex counts every key and is reduced modulo that length.
     */
    private int[] keyHistory;
    private int historyIndex;
    /**
     * Popup announcing the unlock on screen 0; timeLeft is its remaining time and is lowered by
     * updateScreen until it closes.
     */
    private Form messageForm;
    private int timeLeft;
    /**
     * True when platform property 23 exists; shows item 11 on screen 0 and lets getLabel format
     * text 41 with the language.
     */
    private boolean linkEnabled;
    private boolean hasLinks;
    /**
     * True when the trial controller reports menu code 4; refreshed when a trial screen finishes
     * in updateScreen.
     */
    private boolean isTrial = false;
    private TrialController storeState;
    /**
     * True only while screen 27 is current; while false, every updateScreen sets
     * GameMidlet.skipNextUpdate.
     */
    private boolean inSubScreen;
    /**
     * Result of storeState.handleInput(2) in group 3 step 0; gates building the trial menus and
     * answers flag 42.
     */
    private boolean hasRecord;
    /**
     * One-shot flag set by skipNextKey; the next updateScreen clears it and returns 0 without
     * doing anything else.
     */
    private boolean skipNext;
    private ShadowFont smallFont;
    private ShadowFont menuFont;
    private ShadowFont bigFont;
    private ShadowFont displayFont;
    /**
     * While false, group 0 reports one load step; releasing group 0 clears it again so the step
     * repeats.
     */
    private boolean introShown;
    /**
     * Static counter raised on screen 39 toward 600 and reset whenever screen 36 or 39 is entered.
     */
    private static int elapsedTicks;

    /**
     * Reads platform properties and the trial controller first, then restores saved progress and
     * settings, and finally initialises Geometry.
     */
    public GameController(DCSuper host, ShadowFont mf, ShadowFont bf, ShadowFont dp) {
        menuFont = mf;
        bigFont = bf;
        displayFont = dp;
        hasLinks = Platform.getProperty(5) != null;
        linkEnabled = Platform.getProperty(23) != null;
        storeState = Platform.getTrialController();
        isTrial = storeState.getMenuCode() == 4;

        smallFont = new ShadowFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL), 0, -1);

        // PlayerState is read first, then one extra byte, matching the zero byte saveGame appends;
        // a read error is swallowed, leaving whatever PlayerState had loaded.
        byte[] data = Platform.loadRecord("gamedata");
        if (data != null) {
            try {
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
                PlayerState.load(dis);
                dis.read();
            } catch (IOException ioe) {}
        }
        // Forces the first playTrack to start music.
        lastTrack = -1;

        // Only bytes 3, 4 and 5 of the settings record are used: sound, links visited and the
        // message overlay, each stored as 1 for true.
        data = Platform.loadRecord("settings");
        if (data != null) {
            GameCamera.soundEnabled = data[3] == 1;
            linksVisited = data[4] == 1;
            MessageOverlay.setEnabled(data[5] == 1);
        }

        Geometry.init();
    }

    /**
     * Defers the resume handling to the next updateScreen and forgets the current track, so music
     * is restarted there.
     */
    public final void onResume() {
        resumePending = true;
        lastTrack = -1;
    }

    /**
     * key is the current screen id and wheelDelta is used as elapsed time. It returns 0 when
     * skipped, -1 when the screen stays, -2 when an animation or trial screen ends, and -3 when
     * the link menu closes or trial screen 26 ends. It returns 37, 39 or 40 when the engine result
     * asks for those screens.
     */
    public final int updateScreen(int key, int wheelDelta) {
        if (!inSubScreen) {
            GameMidlet.skipNextUpdate = true;
        }

        // Checked before the resume flag, so a pending resume waits one more call.
        if (skipNext) {
            skipNext = false;
            return 0;
        }

        // On screen 27 a resume leaves for screen 37 unless the engine is in state 5, where the
        // engine resumes instead; screen 38 advances its state; any other screen just restarts its
        // music.
        if (resumePending) {
            resumePending = false;
            if (key == 27) {
                if (stateMachine.state != 5) {
                    return 37;
                }
                stateMachine.resume();
                playTrack(key);
            } else if (key == 38) {
                StateAdvancer.advanceState();
            } else {
                playTrack(key);
            }
        }

        switch (key) {
            case 19:
                if (mainMenu.isFinished()) {
                    return -2;
                }
                mainMenu.update(wheelDelta);
                break;
            case 20:
                if (secondMenu.isFinished()) {
                    return -2;
                }
                secondMenu.update(wheelDelta);
                break;
            // Link menu screens. pageIndex chooses the page to show: 0 and above is a link page,
            // -1 the link page, -2 the no-link page. A page that is not yet active is opened this
            // call and only ticked from the next call on. A non-null tick result means the user
            // acted. Result 1 means a URL went to the platform and 2 means the menu was left; both
            // clear the menu and return -3.
            case 21:
            case 22:
            case 23:
            case 28:
            case 31: {
                GameMidlet.skipNextUpdate = true;
                int result = 0;
                MenuBuilder.elapsed += wheelDelta;
                // With no link entries the menu closes at once.
                if (MenuBuilder.links.length == 0) {
                    result = 2;
                } else {
                    Form page = null;
                    if (MenuBuilder.pageIndex >= 0) {
                        page = MenuBuilder.pages[MenuBuilder.pageIndex];
                    } else if (MenuBuilder.pageIndex == -1) {
                        page = MenuBuilder.linkPage;
                    } else if (MenuBuilder.pageIndex == -2) {
                        page = MenuBuilder.noLinkPage;
                    }
                    if (MenuBuilder.activePage != null && MenuBuilder.activePage == page) {
                        int[] selection;
                        if ((selection = MenuBuilder.activePage.tick(wheelDelta)) != null) {
                            // A negative selectedPage means a message page is showing: leaving the
                            // -2 page goes back to the page saved before it, leaving the -1 page
                            // closes the menu.
                            if (MenuBuilder.selectedPage < 0) {
                                if (MenuBuilder.selectedPage == -2) {
                                    MenuBuilder.pageIndex = MenuBuilder.savedPage;
                                } else {
                                    result = 2;
                                }
                            } else if (selection[1] == MenuBuilder.openLinkCommand) {
                                // Example: on page 2 the user opens an entry stored as "nolink";
                                // savedPage becomes 2 and pageIndex -2, the next call opens the
                                // no-link page, and dismissing it sets pageIndex back to 2 so page
                                // 2 reopens. A URL the platform refuses shows the -1 page instead.
                                if ((MenuBuilder.currentLink = MenuBuilder.links[MenuBuilder.selectedPage]).equals("nolink")) {
                                    MenuBuilder.savedPage = MenuBuilder.selectedPage;
                                    MenuBuilder.pageIndex = -2;
                                } else if (GameMidlet.requestPlatform(MenuBuilder.currentLink)) {
                                    result = 1;
                                } else {
                                    MenuBuilder.pageIndex = -1;
                                }
                            } else {
                                result = 2;
                            }
                        }
                    } else {
                        // Reached when pageIndex was changed by paging keys or by a link choice;
                        // selectedPage records which page is now showing.
                        MenuBuilder.selectedPage = MenuBuilder.pageIndex;
                        MenuBuilder.activePage = page;
                        page.open();
                    }
                    // Drops every reference the built menu held, so loadScreenStep must build the
                    // menu again before the screen is reused.
                    if (result != 0) {
                        MenuBuilder.selectedPage = 0;
                        MenuBuilder.pageIndex = 0;
                        Platform.clearSoftKeys();
                        MenuBuilder.activePage = null;
                        MenuBuilder.pages = null;
                        MenuBuilder.linkPage = null;
                        MenuBuilder.noLinkPage = null;
                        MenuBuilder.leftArrow = null;
                        MenuBuilder.rightArrow = null;
                    }
                }
                if (result != 0) {
                    // Remembered so music stays off while the platform handles the opened link.
                    linkOpened = result == 1;
                    return -3;
                }
                break;
            }
            // Trial screens; a non-zero trial result means the flow ended, and result 4 marks the
            // game as a trial.
            case 24:
            case 25:
            case 26:
            case 29:
            case 30: {
                int act = storeState.updateTrial(wheelDelta);
                if (act != 0) {
                    isTrial = act == 4;
                    if (key == 26) {
                        return -3;
                    }
                    return -2;
                }
                break;
            }
            // Engine result 1 leads to screen 37, 3 to screen 39 and 2 to screen 40; other results
            // keep the game running.
            case 27: {
                int res = stateMachine.updateFrame(wheelDelta);
                if (res == 1) {
                    return 37;
                } else if (res == 3) {
                    return 39;
                } else if (res == 2) {
                    return 40;
                }
                break;
            }
            case 35:
                return SubScreen.update(wheelDelta);
            case 36:
                return -1;
            case 37:
                return -1;
            case 38:
                return -1;
            // The counter can pass 600 by up to one delta, for example 590 plus 50 gives 640;
            // paintScreen then clamps it to 600.
            case 39:
                if (elapsedTicks < 600) {
                    elapsedTicks += wheelDelta;
                }
                return -1;
            // Only engine result 1 leaves screen 40.
            case 40:
                if (stateMachine.updateFrame(wheelDelta) == 1) {
                    return 37;
                }
                break;
            default:
                break;
        }

        // Runs only for screens that reach the end of the switch. Example: the popup starts at
        // 2000, so with a delta of 50 it closes after 40 such calls.
        if (timeLeft > 0) {
            timeLeft -= wheelDelta;
            if (timeLeft <= 0 && messageForm != null) {
                messageForm.close();
                messageForm = null;
            }
        }
        return -1;
    }

    /**
     * state is the screen id, the same one updateScreen receives.
     */
    public final void paintScreen(Graphics g, int state) {
        switch (state) {
            // Screens 19 and 20 draw their animation centred on a white background.
            case 19:
                g.setColor(0xFFFFFF);
                g.fillRect(0, 0, Platform.getWidth(), Platform.getHeight());
                mainMenu.draw(g, Platform.getWidth() >> 1, Platform.getHeight() >> 1);
                return;
            case 20:
                g.setColor(0xFFFFFF);
                g.fillRect(0, 0, Platform.getWidth(), Platform.getHeight());
                secondMenu.draw(g, Platform.getWidth() >> 1, Platform.getHeight() >> 1);
                return;
            case 21:
            case 22:
            case 23:
            case 28:
            case 31: {
                // Message pages are drawn at the origin. With more than one page, the active page
                // shifts right by the arrow width plus 5 to leave room for the arrows.
                fillBackground(g, state);
                if (MenuBuilder.selectedPage < 0) {
                    if (MenuBuilder.selectedPage == -1) {
                        MenuBuilder.linkPage.paintAt(g, 0, 0);
                    }
                    if (MenuBuilder.selectedPage == -2) {
                        MenuBuilder.noLinkPage.paintAt(g, 0, 0);
                    }
                    return;
                }
                if (MenuBuilder.activePage != null) {
                    int offsetX = 0;
                    if (MenuBuilder.pageCount > 1) {
                        offsetX = MenuBuilder.rightArrow.getWidth() + 5;
                    }
                    MenuBuilder.activePage.paintAt(g, offsetX, 0);
                    if (MenuBuilder.selectedPage > -1 && MenuBuilder.pageCount > 1) {
                        // arrows bounce sideways while more than one page is available
                        int shift = MenuBuilder.elapsed / 120 % 5;
                        g.drawImage(MenuBuilder.leftArrow, 5 - shift, Platform.getHeight() / 2, 6);
                        g.drawImage(MenuBuilder.rightArrow, Platform.getWidth() - 5 + shift, Platform.getHeight() / 2, 10);
                    }
                }
                break;
            }
            case 24:
            case 25:
            case 26:
            case 29:
            case 30: {
                fillBackground(g, state);
                // Trial screens draw only the controller's current menu, and only when it has a
                // link.
                TrialController lb = storeState;
                if (lb.hasLink && lb.currentMenu != null) {
                    lb.currentMenu.paintAt(g, 0, 0);
                }
                return;
            }
            case 27:
            case 40: {
                // What is drawn follows the engine state: the panel and its effects in states 1,
                // 2, 3, 11, 12 and 13, plus a transition in 1, 12 and 13, the HUD in 3, and the
                // score screen in 5.
                GameEngine p = stateMachine;
                int w = Platform.getWidth();
                int h = Platform.getHeight();
                switch (p.state) {
                    case 1:
                    case 12:
                    case 13:
                        p.currentPanel.paint(g);
                        EffectRenderer.renderEffects(g, p.currentPanel.map);
                        ScreenTransition.paint(g);
                        break;
                    case 2:
                    case 11:
                        p.currentPanel.paint(g);
                        EffectRenderer.renderEffects(g, p.currentPanel.map);
                        break;
                    case 3:
                        p.currentPanel.paint(g);
                        EffectRenderer.renderEffects(g, p.currentPanel.map);
                        MessageOverlay.paint(g);
                        // Example on a 240-pixel-wide screen: the bar is 72 wide and halfMaxWidth
                        // is 35. Energy 3 gives width 71*3/5 = 42, which is at least 35, so it
                        // blends yellow toward green by 255*7/35 = 51. Energy 1 gives width 14,
                        // which blends red toward yellow by 14*255/35 = 102.
                        int pb_width = w * 30 / 100;
                        int pb_height = (h * 4) / 100;
                        int halfMaxWidth = (pb_width - 1) >> 1;

                        int width = (pb_width - 1) * ChargeLimiter.energy / 5;

                        int colorValue = 0;
                        g.setColor(0, 0, 0);
                        g.drawRect(5, 5, pb_width, pb_height);
                        g.setColor(0xFFFFFF);
                        g.fillRect(6, 6, pb_width - 1, pb_height - 1);
                        // energy bar fades from red over yellow to green
                        if (width >= halfMaxWidth) {
                            colorValue = Geometry.blendColor(0xFFFF00, 0xFF00, Math.min(255, (255 * (width - halfMaxWidth)) / halfMaxWidth));
                        } else {
                            colorValue = Geometry.blendColor(0xFF0000, 0xFFFF00, (width * 255) / halfMaxWidth);
                        }
                        g.setColor(colorValue);
                        g.fillRect(6, 6, width, pb_height - 1);

                        Timer.paint(g);
                        FlashEffect.render(g);
                        break;
                    case 5:
                        if (ScoreScreen.isPlaying()) {
                            p.currentPanel.paint(g);
                        }
                        ScoreScreen.paint(g);
                        break;
                    default:
                        break;
                }
                // Resets the shared Animation drawing state to no blend, no rotation and scale
                // 1024 on both axes, so later drawing does not inherit game transforms.
                Animation.setBlendMode(0, null);
                Animation.setRotation(0);
                Animation.setScale(1024, 1024);
                return;
            }
            case 35:
                SubScreen.paint(g);
                return;
            case 36:
            // Keeps the counter at most 600 for these screens.
            case 39:
                if (elapsedTicks > 0) {
                    Platform.getWidth();
                    Platform.getHeight();
                    if (elapsedTicks > 600) {
                        elapsedTicks = 600;
                    }
                    if (state != 36 && state == 39) {
                        return;
                    }
                }
                break;
            case 37:
                return;
            case 38:
                return;
            default:
                break;
        }
    }

    /**
     * key is the screen being left and id the one being entered. Per-screen setup runs first, and
     * settings are saved when leaving the option screens 4 or 10. The music for id starts before
     * the form and id are stored.
     */
    public final void changeScreen(int key, int id, Form f) {
        inSubScreen = false;
        switch (id) {
            case 27:
                inSubScreen = true;
                break;
            case 35:
                SubScreen.init();
                break;
            case 36:
            case 39:
                // Restarts the counter that screen 39 advances in updateScreen.
                elapsedTicks = 0;
                break;
            default:
                break;
        }
        if (key == 4 || key == 10) {
            saveSettings();
        }
        previousScreen = key;

        // Coming back from screen 23 after a link was opened keeps the music untouched.
        if (!(linkOpened && key == 23)) {
            playTrack(id);
        }

        currentForm = f;
        screenId = id;
    }

    /**
     * type 0 is a key press with k as its key code, and type 3 is a command. b marks a confirm
     * action: key 53 pressed, or a command whose type is 0.
     */
    public final void handleInputEvent(int screen, int code, int type) {
        int k = Platform.getKeyCode(code);
        boolean b = (type == 0 && k == 53) || (type == 3 && Platform.getCommandType(code) == 0);

        switch (screen) {
            case 0:
                if (type != 0) {
                    return;
                }
                // Key history is recorded only on screen 0 and only when platform property 16
                // exists.
                if (Platform.getProperty(16) == null) {
                    return;
                }

                if (keyHistory == null) {
                    keyHistory = new int[cheatSequence.length];
                }
                // The newest key is written at historyIndex % 10, so the oldest sits one slot
                // after it. Example: historyIndex 13 writes slot 3, and the loop compares slots 4
                // through 3 in that order against the sequence. Until ten keys are pressed, the
                // empty slots hold 0, which matches no sequence entry.
                keyHistory[historyIndex % cheatSequence.length] = k;
                boolean mismatch = false;
                for (int i = 0; i < cheatSequence.length && !mismatch; i++) {
                    mismatch = keyHistory[(historyIndex + i + 1) % cheatSequence.length] != cheatSequence[i];
                }

                // Example on a 240x320 screen with a 40-pixel command bar: the popup area is 180
                // by 320-80-40 = 200, placed at x 30 and y (320-200)/2 = 60.
                if (!mismatch) {
                    cheatUnlocked = true;
                    stateMachine.showBonus = true;
                    PlayerState.unlockBonus();

                    int textAreaWidth = Platform.getWidth() - (Platform.getWidth() >> 2);
                    int textAreaHeight = Platform.getHeight() - (Platform.getHeight() >> 2) - Platform.getCommandBarHeight();
                    int xPos = (Platform.getWidth() - textAreaWidth) >> 1;
                    int yPos = (Platform.getHeight() - textAreaHeight) >> 1;

                    timeLeft = 2000;
                    messageForm = new Form();
                    messageForm.configure(1, 1, 3);
                    messageForm.addItem(0, 1, Platform.getText(20), null, -1);
                    messageForm.itemStyles[0] = 1;
                    messageForm.setMode(4);
                    messageForm.setArea(xPos, yPos, textAreaWidth, textAreaHeight);
                }
                historyIndex++;
                return;
            case 8:
            case 24:
            case 25:
            case 26:
            case 29:
            case 30: {
                // Keys go to the trial menu only while it has a link and the trial is not over.
                TrialController lb = storeState;
                if (lb.hasLink && !lb.trialOver) {
                    if (lb.currentMenu != null) {
                        lb.currentMenu.handleKey(code, type);
                    }
                }
                return;
            }
            case 17:
                if (cheatUnlocked && k == 49) {
                    System.out.println("Unlocking all Levels");
                    for (int i = 0; i < PlayerState.unlockedLevels.length; i++) {
                        PlayerState.unlockedLevels[i] = true;
                    }
                }
                break;
            case 19:
                // Confirm jumps the animation to its final frame.
                if (b) {
                    mainMenu.setFrame(mainMenu.getFrameCount() - 1);
                }
                break;
            case 20:
                if (screen == 20 && b) {
                    secondMenu.setFrame(secondMenu.getFrameCount() - 1);
                    return;
                }
                break;
            case 21:
            case 22:
            case 23:
            case 28:
            case 31:
                // Paging keys work only while a regular page is showing. The new pageIndex is
                // opened by the next updateScreen, and the key is still passed to the current
                // page. Example: with 3 pages on page 0, key 52 gives -1, which wraps to 2.
                if (MenuBuilder.activePage != null) {
                    if (MenuBuilder.pages != null) {
                        int pressed = 0;
                        if (type == 0) {
                            pressed = Platform.getKeyCode(code);
                        }
                        // keys 4 and 6 page backwards and forwards with wrap-around
                        if (MenuBuilder.selectedPage >= 0) {
                            if (pressed == 52) {
                                if (--MenuBuilder.pageIndex < 0) {
                                    MenuBuilder.pageIndex = MenuBuilder.pages.length - 1;
                                }
                            } else if (pressed == 54 && ++MenuBuilder.pageIndex > MenuBuilder.pages.length - 1) {
                                MenuBuilder.pageIndex = 0;
                            }
                        }
                    }
                    MenuBuilder.activePage.handleKey(code, type);
                }
                return;
            case 27:
            case 40: {
                // Game input depends on the engine state: state 2 ignores input, state 3 turns
                // command code 9 into next state 4, state 5 goes to the score screen, and states 3
                // and 11 pass input to the panel.
                GameEngine p = stateMachine;

                switch (p.state) {
                    case 2:
                        return;
                    case 3:
                        if (code == 9 && type == 3) {
                            p.nextState = 4;
                            return;
                        }
                        p.currentPanel.handleInput(type, k);
                        return;
                    case 5:
                        ScoreScreen.handleKey(code, type, k);
                        return;
                    case 11:
                        p.currentPanel.handleInput(type, k);
                        break;
                    default:
                        break;
                }
                return;
            }
            case 32:
            case 33:
            case 34:
            case 35:
                SubScreen.handleKey(code, type, k);
                return;
            case 36:
            case 39:
                return;
            case 37:
                return;
            case 38:
                return;
            default:
                break;
        }
    }

    /**
     * Flag 50 is true when the player has finished while on the last stage. Flag 42 reports a
     * stored trial record, 45 and 46 ask the trial controller, and 43 is always true. Every other
     * id is false.
     */
    public final boolean queryFlag(int id) {
        switch (id) {
            case 50:
                return PlayerState.hasFinished() && PlayerState.getCurrentLevel() == Stages.count() - 1;
            case 41:
                return false;
            case 42:
                return hasRecord;
            case 43:
                return true;
            case 44:
                return false;
            case 45:
                return storeState.handleInput(3);
            case 46:
                return storeState.handleInput(5);
            case 47:
                return false;
            case 48:
                return false;
            case 49:
                return false;
            case 51:
                return false;
            case 52:
                return false;
            case 53:
                return false;
            default:
                break;
        }
        return false;
    }

    /**
     * Form types 4 and 5 get a plain white background and every other form gets the screen's
     * background. The unlock popup is drawn over screen 0 only.
     */
    public final void paintForm(int id, Graphics g, Form form) {
        if (isSmallForm(form)) {
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, Platform.getWidth(), Platform.getHeight());
        } else {
            fillBackground(g, id);
        }
        form.paint(g);
        if (id == 0 && messageForm != null) {
            messageForm.paint(g);
        }
    }

    /**
     * Screens 7, 8, 24 and 28 are white; all others use the dark blue menu colour.
     */
    private static void fillBackground(Graphics g, int screen) {
        if (screen == 7
                || screen == 8
                || screen == 24
                || screen == 28) {
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, Platform.getWidth(), Platform.getHeight());
        } else {
            g.setColor(0x0E328D);
            g.fillRect(0, 0, Platform.getWidth(), Platform.getHeight());
        }
    }

    /**
     * Commands 7 through 36 pick a level: they store the form's selected entry and its stage id,
     * then fall through to 48, which resets the engine.
     */
    public final void handleCommand(int cmd) {
        switch (cmd) {
            case 2:
                // Only kept in memory here; it is written out with the next saveSettings.
                linksVisited = true;
                break;
            case 4:
                stateMachine.reset();
                break;
            case 6:
            case 57:
            case 61:
                // Marks the midlet for shutdown.
                GameMidlet.instance.destroyed = true;
                break;
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
                PlayerState.selectedLevel = currentForm.selected;
                GameEngine.stageId = Stages.idAt(PlayerState.selectedLevel);
            case 48:
                stateMachine.reset();
                break;
            case 41:
                stateMachine.resume();
                break;
            case 42:
            case 52:
                // Command 52 reads option slot 0 as laid out for screen 4 and command 42 reads
                // slot 1 as on screen 10, matching what applyFormState fills in; a sound is then
                // played as feedback.
                setSoundMode(currentForm.optionValues[cmd == 52 ? 0 : 1] != 0);
                Platform.playSound(196608, 1);
                break;
            case 43:
            case 45:
            case 53:
            case 54:
            case 55:
                // Overlay option in slot 3, the screen 4 layout; command 46 reads slot 6, the
                // screen 10 layout. Both save settings at once.
                boolean value = currentForm.optionValues[3] != 0;
                MessageOverlay.setEnabled(value);
                saveSettings();
                break;
            case 44:
            case 56:
            case 58:
                // Wipes player and progress data and writes an empty gamedata record, leaving the
                // overlay enabled.
                MessageOverlay.enable();
                PlayerState.clear();
                Progress.clear();
                Platform.saveRecord("gamedata", null, 1);
                MessageOverlay.setEnabled(true);
                break;
            case 46:
                value = currentForm.optionValues[6] != 0;
                MessageOverlay.setEnabled(value);
                saveSettings();
                break;
            case 49:
                stateMachine.reset();
                break;
            case 59:
                setSoundMode(true);
                break;
            case 60:
                setSoundMode(false);
                break;
            default:
                break;
        }
    }

    /**
     * id is the screen, field the text id and pos the item position. Screen 3 shows text 19 in its
     * first item during a trial, and screen 0's first item is the trial link URL. On other
     * screens, text 41 is formatted with the platform language when linkEnabled is set. The field
     * != -2 clause is always true when field is 41.
     */
    public final String getLabel(int id, int field, int pos) {
        if (id == 3) {
            if (pos == 0 && isTrial) {
                field = 19;
            }
        } else if (id == 0) {
            if (pos == 0) {
                return storeState.getLinkUrl();
            }
        } else if ((field != -2 || (id != 4 || pos != 4) && (id != 10 || pos != 3)) && field == 41 && linkEnabled) {
            return Platform.formatText(Platform.getText(field), new String[]{Platform.getLanguage()});
        }
        return Platform.getText(field);
    }

    /**
     * key picks the phase: 0 does nothing, 1 sets the small font on screens 7 and 8, and 2 fills
     * the form from current state. Option screens show sound as on for any non-zero level, and the
     * level list preselects the current level.
     */
    public final void applyFormState(int id, Form form, int key) {
        if (key == 0) {
            return;
        }
        if (key == 1) {
            switch (id) {
                case 7:
                case 8:
                    form.setFonts(null, smallFont, smallFont);
                    break;
                default:
                    break;
            }
            return;
        }
        if (key != 2) {
            return;
        }

        int b = Platform.getSoundLevel() == 0 ? 0 : 1;
        switch (id) {
            case 0:
                // Returning to screen 0 while screenId is still 23 preselects item 8.
                if (screenId == 23) {
                    form.setSelected(8);
                }
                break;
            case 4:
                form.optionValues[0] = b;
                form.optionValues[3] = MessageOverlay.isEnabled() ? 1
                        : 0;
                break;
            case 10:
                form.optionValues[1] = b;
                form.optionValues[6] = MessageOverlay.isEnabled() ? 1
                        : 0;
                break;
            case 17:
                form.setSelected(PlayerState.getCurrentLevel());
                break;
            default:
                break;
        }
    }

    /**
     * False only for key codes 8 and 9.
     */
    public static boolean isNotNavKey(int k) {
        return k != 8 && k != 9;
    }

    /**
     * Command 1 is allowed on screens 0 and 2, command 5 only on screen 2; everything else is
     * refused.
     */
    public static boolean isAllowed(int screen, int cmd) {
        if (cmd == 1) {
            if (screen == 0 || screen == 2) {
                return true;
            }
            return false;
        } else if (cmd == 5) {
            if (screen == 2) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Number of load steps per resource group; group 0 needs one step until the intro is shown,
     * and unlisted groups need none.
     */
    public final int getGroupSteps(int group) {
        int v = 0;
        switch (group) {
            case 5:
                v = 1;
                break;
            case 4:
                v = 20;
                break;
            case 3:
                v = 6;
                break;
            case 0:
                v = introShown ? 0 : 1;
                break;
            case 2:
                v = 1;
                break;
        }
        return v;
    }

    public final void loadGroupStep(int group, int id) {
        switch (group) {
            // Group 5 initialises player state and then falls through to the HUD setup shared with
            // group 2.
            case 5:
                PlayerState.init();
            case 2:
                initHud(id);
                break;
            case 0:
                if (!introShown) {
                    introShown = true;
                }
                break;
            case 3:
                // Step 0 asks whether a trial record exists and step 1 builds the trial menus only
                // if it does, so the steps must run in order.
                if (id == 0) {
                    hasRecord = storeState.handleInput(2);
                } else if (id == 1) {
                    if (hasRecord) {
                        storeState.buildMenus();
                    }
                }
                break;
            case 4:
                // Group 4 reports 20 steps, but only steps 0, 1 and 3 load anything: the two
                // animations and the wrapped loading text.
                if (id == 0) {
                    mainMenu = new Animation(ImageUtil.load(196613),
                            false);
                } else if (id == 1) {
                    secondMenu = new Animation(ImageUtil.load(196618, false),
                            false);
                } else if (id == 3) {
                    String text = Platform.getText(48);
                    Form.wrapFont = menuFont;
                    textLines = Form.wrapText(text, Platform.getWidth() - 12, 0, 0);
                }
                break;
        }
    }

    /**
     * One sprite animation is shared by the score screen and the message overlay, and the display
     * font goes to every timer and score display.
     */
    private void initHud(int id) {
        Animation sprites = new Animation(ImageUtil.load(2555905, true));
        ScoreScreen.init(sprites, menuFont, displayFont);
        MessageOverlay.init(sprites, bigFont);
        Timer.setFont(displayFont);
        ScoreDisplay.font = displayFont;
        GameTimer.setFont(displayFont);
    }

    /**
     * Releasing group 4 expects mainMenu to be loaded, while secondMenu is optional.
     */
    public final void releaseResources(int id) {
        switch (id) {
            case 0:
                introShown = false;
                break;
            case 4:
                mainMenu.release();
                mainMenu = null;
                if (secondMenu != null) {
                    secondMenu.release();
                    secondMenu = null;
                }
                break;
        }
    }

    /**
     * Load step counts per screen: 100 for the link and trial screens, 30 for the game screens, 6
     * for screen 35, and 0 otherwise.
     */
    public final int getScreenSteps(int id) {
        switch (id) {
            case 34:
            case 21:
            case 22:
            case 26:
            case 23:
                return 100;
            case 27:
            case 40:
                return 30;
            case 35:
                return 6;
            case 38:
                return 0;
            case 36:
            case 39:
                return 0;
            case 37:
                return 0;
            default:
                break;
        }
        return 0;
    }

    /**
     * Pausing stops sound and forgets the track so it restarts later; unpausing resets the midlet
     * timing.
     */
    public final void setPaused(boolean p) {
        if (p) {
            Platform.stopSound();
            lastTrack = -1;
        } else {
            GameMidlet.instance.initTiming();
        }
    }

    public final void loadScreenStep(int screen, int id) {
        switch (screen) {
            case 21:
            case 26:
                // Step 1 refreshes the trial controller and rebuilds its menus.
                if (id == 1) {
                    storeState.handleInput(4);
                    storeState.buildMenus();
                }
                break;
            case 22:
            case 23:
                if (id == 1) {
                    // Resource layout: one signed byte gives the row count, then four ints per
                    // row. The value j of row i goes to rowIconIds[j][i]. Example: a count of 2
                    // reads 8 ints, with the first four going to column 0 of each of the four
                    // arrays.
                    byte[] data = Platform.loadResource(196611);
                    ByteArrayInputStream bis = new ByteArrayInputStream(data);
                    DataInputStream dis = new DataInputStream(bis);
                    try {
                        int count = dis.readByte();
                        MenuBuilder.rowIconIds = new int[4][count];
                        for (int i = 0; i < count; i++) {
                            for (int j = 0; j < 4; j++) {
                                MenuBuilder.rowIconIds[j][i] = dis.readInt();
                            }
                        }
                        dis.close();
                        bis.close();
                    } catch (IOException ex) {
                    }
                    // Adds command 34 labelled with text 143 to the link menu screen.
                    Platform.addCommand(34, 143, null, 0);
                    String links;
                    String[] linkArray;
                    // links are separated by "!.!"; missing tracking parameters are appended
                    if ((links = Platform.getProperty(5)) != null) {
                        int count = 0;
                        int index;
                        // The first pass counts segments. "a!.!b" gives 2 and "a!.!" gives 1,
                        // because a trailing separator ends the loop. "a!.!!.!b" gives 3, and its
                        // empty middle segment becomes "nolink" below.
                        for (int offset = 0; offset < links.length(); offset = index + "!.!".length()) {
                            count++;
                            if ((index = links.indexOf("!.!", offset)) == -1) {
                                break;
                            }
                        }
                        linkArray = new String[count];
                        int offset = 0;
                        String lang = Platform.getText(144);
                        for (int i = 0; i < count; i++) {
                            int end;
                            if ((end = links.indexOf("!.!", offset)) == -1) {
                                end = links.length();
                            }
                            if (offset < end) {
                                String url = links.substring(offset, end);
                                // "none" leaves a null entry, while "nolink" stays a marker that
                                // updateScreen turns into the no-link page.
                                if ("none".equals(url)) {
                                    linkArray[i] = null;
                                } else if ("nolink".equals(url)) {
                                    linkArray[i] = "nolink";
                                } else {
                                    // Each tracking parameter is appended only when absent. The
                                    // lng check has no "=", so any occurrence of "lng" counts as
                                    // present.
                                    if (url.indexOf("aid=") == -1) {
                                        url = url + "&aid=YOUR_APP_ID";
                                    }
                                    if (url.indexOf("clk=") == -1) {
                                        url = url + "&clk=0";
                                    }
                                    if (url.indexOf("car=") == -1) {
                                        url = url + "&car=" + Platform.getProperty(2);
                                    }
                                    if (url.indexOf("lng") == -1) {
                                        url = url + "&lng=" + lang;
                                    }
                                    linkArray[i] = url;
                                }
                            } else {
                                linkArray[i] = "nolink";
                            }
                            offset = end + "!.!".length();
                        }
                    } else {
                        // Without property 5 the menu gets a single "none" entry.
                        linkArray = new String[]{"none"};
                    }
                    // The icon columns are passed in the order 1, 3, 0, 2, followed by the links
                    // and the command id 34 added above.
                    MenuBuilder.buildMenu(MenuBuilder.rowIconIds[1], MenuBuilder.rowIconIds[3], MenuBuilder.rowIconIds[0], MenuBuilder.rowIconIds[2],
                            linkArray, 34, 5);
                } else if (id == 2) {
                    // Step 2 persists settings, including the links-visited flag.
                    saveSettings();
                }
                break;
            case 27:
            case 34:
                // Progress is saved before the stage starts. Screen 40 also sets the stage id to
                // -1 first.
                saveGame();
                stateMachine.startStage(id);
                break;
            case 35:
                SubScreen.handleEvent(id);
                break;
            case 38:
                break;
            case 40:
                saveGame();
                GameEngine.stageId = -1;
                stateMachine.startStage(id);
                break;
            default:
                break;
        }
    }

    /**
     * Leaving screen 11 or 27 for anything other than screen 10 frees the engine cells and the
     * flagged animation cache entries. Progress is saved for those screens and for 35, 36, 38 and
     * 39.
     */
    public final void leaveScreen(int screen, int next) {
        switch (screen) {
            case 11:
            case 27:
                if (next != 10) {
                    GameEngine engine = stateMachine;
                    if (engine.cells != null) {
                        for (int i = 0; i < engine.cells.length; i++) {
                            if (engine.cells[i] != null) {
                                engine.cells[i].clearAll();
                            }
                        }
                        engine.cells = null;
                    }
                    AnimationLoader cache = AnimationLoader.getInstance();
                    IntObjectMap store = cache.cache;
                    // Only cache slots whose flag is true are released and emptied, and their flag
                    // stays true; unflagged slots keep their animations.
                    for (int i = 0; i < store.keys.length; i++) {
                        if (store.values[i] != null) {
                            for (int j = 0; j < store.values[i].length; j++) {
                                if (store.flags[i][j]) {
                                    if (store.values[i][j] != null) {
                                        ((Animation) store.values[i][j]).release();
                                    }
                                    store.values[i][j] = null;
                                    store.keys[i][j] = 0;
                                    store.flags[i][j] = true;
                                }
                            }
                        }
                    }
                    cache.pending = null;
                }
                saveGame();
                break;
            case 35:
            case 36:
            case 38:
            case 39:
                saveGame();
                return;
            default:
                break;
        }
    }

    /**
     * Level 3 means sound on and 0 means off.
     */
    private static void setSoundMode(boolean on) {
        int level;
        if (on) {
            level = 3;
        } else {
            level = 0;
        }
        Platform.setSoundLevel(level);
    }

    /**
     * Screens 0-3, 5, 16, 18, 35-37 and 39 share track 131072, so moving between them keeps it
     * playing. Screen 27 lets the engine choose its sound and leaves lastTrack unchanged. Any
     * other screen stops sound.
     */
    private void playTrack(int id) {
        if (linkOpened && (id == 23 || previousScreen == 23)) {
            return;
        }
        int track = -1;
        switch (id) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 5:
            case 16:
            case 18:
            case 36:
            case 37:
            case 39:
                track = 131072;
                break;
            case 27:
                stateMachine.updateSound();
                return;
            case 35:
                track = 131072;
                break;
            default:
                break;
        }
        if (track == -1) {
            Platform.stopSound();
        } else if (track != lastTrack) {
            Platform.playSound(track, -1);
        }
        lastTrack = track;
    }

    private void saveSettings() {
        // Bytes 0 to 2 are always written as zero; only 3 to 5 carry flags.
        byte[] data = new byte[6];
        data[3] = GameCamera.soundEnabled ? (byte) 1 : (byte) 0;
        data[4] = linksVisited ? (byte) 1 : (byte) 0;
        data[5] = MessageOverlay.isEnabled() ? (byte) 1 : (byte) 0;
        Platform.saveRecord("settings", data, 1);
    }

    private void saveGame() {
        // nothing is stored in trial mode or once the cheat was used
        if (Platform.getTrialController().getMenuCode() == 4) {
            return;
        }
        if (cheatUnlocked) {
            return;
        }
        // Writes player state plus a trailing zero byte, the same layout the constructor reads
        // back.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try {
            PlayerState.save(dos);
            dos.write(0);
            dos.close();
            Platform.saveRecord("gamedata", bos.toByteArray(), 0);
        } catch (IOException ex) {
        }
    }

    /**
     * Makes the next updateScreen return 0 immediately.
     */
    public final void skipNextKey() {
        skipNext = true;
    }

    /**
     * Form types 4 and 5 are laid out as centred boxes rather than full screen.
     */
    private static boolean isSmallForm(Form f) {
        return f.formType == 4 || f.formType == 5;
    }

    /**
     * Decides which items each screen shows; anything not listed is shown. On screen 0 with links,
     * item 1 appears before links are visited and item 8 after. Item 0 needs a trial link URL, and
     * item 11 needs linkEnabled. Screen 17 hides items 10 to 29.
     */
    private boolean isItemShown(int screen, int id) {
        switch (screen) {
            case 0:
                if (id == 4) {
                    return false;
                }
                if (id == 9) {
                    return false;
                }
                if (id == 1) {
                    if (hasLinks && !linksVisited) {
                        return true;
                    } else {
                        return false;
                    }
                }
                if (id == 8) {
                    if (hasLinks && linksVisited) {
                        return true;
                    } else {
                        return false;
                    }
                }
                if (id == 5) {
                    return false;
                }
                if (id == 0) {
                    return storeState.getLinkUrl() != null;
                }
                if (id == 13) {
                    return false;
                }
                if (id == 6) {
                    return false;
                }
                if (id == 11) {
                    return linkEnabled;
                }
                if (id == 3) {
                    return false;
                }
                break;
            case 2:
                if (id == 2) {
                    return false;
                }
                break;
            case 4:
                if (id == 0) {
                    return true;
                }
                if (id == 1) {
                    return false;
                }
                if (id == 2) {
                    return false;
                }
                if (id == 5) {
                    return false;
                }
                if (id == 4) {
                    return false;
                }
                break;
            case 10:
                if (id == 1) {
                    return true;
                }
                if (id == 2) {
                    return false;
                }
                if (id == 4) {
                    return false;
                }
                if (id == 3) {
                    return false;
                }
                break;
            case 17:
                if (id >= 10 && id <= 29) {
                    return false;
                }
                break;
        }

        return true;
    }

    public static void configureForm(Form target, int cols, int count, int flags) {
        target.configure(cols, count, flags);
    }

    /**
     * When an image is given, the title text is dropped.
     */
    public static void setTitle(Form target, String title,
            Image image, int align) {
        target.setTitle(image == null ? title : null, image, align);
    }

    public final void setItemStyle(Form f, int value, int row) {
        f.itemStyles[row] = value;
    }

    /**
     * On the level screen 17, a locked level is marked and labelled with text 50. Screen 0's item
     * 1 gets a six-entry timing table, and the table array is created on first use with one slot
     * per item.
     */
    public final void setItem(int id, Form f, int cmd, int style, String text,
            Image[] image, int align) {
        if (isItemShown(id, cmd)) {
            if (id == 17) {
                if (!PlayerState.unlockedLevels[cmd]) {
                    f.lockedItems[cmd] = 1;
                    text = Platform.getText(50);
                }
            }
            f.addItem(cmd, style, text, image, align);
            if (id == 0) {
                if (cmd == 1) {
                    int[] indexes = new int[]{300, 300, 300, 300, 1000, 300};
                    if (f.itemTimings == null) {
                        f.itemTimings = new int[f.itemCount][];
                    }
                    f.itemTimings[cmd] = indexes;
                }
            }
        }
    }

    /**
     * Items with options use style 5. Their per-item arrays are created on first use and sized by
     * itemCount, so cmd must be below it. options must not be null, and the option count is the
     * larger of the text and image counts.
     */
    public final void setItemWithOptions(int id, Form f, int cmd, String text,
            Image[] image, String[] options, Image[] optionImage, int align) {
        if (isItemShown(id, cmd)) {
            f.addItem(cmd, 5, text, image, align);
            if (f.optionValues == null) {
                f.optionValues = new int[f.itemCount];
                f.optionCounts = new int[f.itemCount];
            }
            f.optionValues[cmd] = 0;
            f.optionCounts[cmd] = options.length;
            if (f.optionTexts == null) {
                f.optionTexts = new String[f.itemCount][];
            }
            f.optionTexts[cmd] = options;
            f.optionCounts[cmd] = Math.max(f.optionCounts[cmd], optionImage != null ? optionImage.length : 0);
            if (f.optionImages == null) {
                f.optionImages = new Image[f.itemCount][];
            }
            f.optionImages[cmd] = optionImage;
        }
    }

    public static void setFormType(Form f, int type) {
        f.setMode(type);
    }

    /**
     * Any form other than types 4 and 5 fills the screen at the origin.
     */
    public final void layoutForm(Form form) {
        int width = Platform.getWidth();
        int height = Platform.getHeight();

        int x = 0;
        int y = 0;

        if (isSmallForm(form)) {
            int maxWidth = Platform.getWidth();
            int maxHeight = Platform.getHeight() - Platform.getCommandBarHeight();

            // A first measure with unlimited height finds the largest item x offset (itemBounds
            // holds four values per item, index 2 being read). The width becomes the content width
            // minus the unused inner space, but no less than the title width.
            form.measure(maxWidth, Integer.MAX_VALUE, true);

            int titleWidth = 0;
            if (!form.hideTitle) {
                titleWidth = Math.max(0, form.titleWidth + form.titlePadding);
            }

            int startX = 0;
            for (int i = 0; i < form.itemCount; i++) {
                startX = Math.max(startX, form.itemBounds[(i << 2) + 2]);
            }
            width = Math.max(titleWidth, form.contentWidth - (form.innerWidth - startX));

            // A second measure at that width, bounded by the screen height minus the command bar,
            // gives the visible height.
            form.measure(width, maxHeight, true);
            height = Math.min(form.contentHeight, form.viewHeight);
            if (form.scrollMode == 1) {
                boolean hasPseudoLines = false;
                int i = form.itemCount;
                while (--i >= 0) {
                    hasPseudoLines = hasPseudoLines || form.wrappedLines[i] != null;
                }
                if (hasPseudoLines) {
                    // round the visible height up to whole rows
                    int step = form.rowSpacing + 1;
                    int rounded = height / step * step;
                    if (rounded < height) {
                        rounded += step;
                    }
                    height = rounded;
                }
            } else if (form.scrollMode == 0) {
                // Example: lineHeight 12 and height 50 give 48.
                int sh = form.lineHeight;
                height = (height / sh) * sh;
            }
            // Adds back the space outside the content. Example: totalHeight 60, contentHeight 50
            // and visible 48 give 58.
            height = form.totalHeight - (form.contentHeight - height);
            x = (maxWidth - width) >> 1;
            y = (maxHeight - height) >> 1;
        }
        form.setArea(x, y, width, height);
    }

    /**
     * Screens 7, 8, 19 and 20 report false and every other screen true.
     */
    public static boolean isPaintable(int screen) {
        return !(screen == 7 || screen == 8 || screen == 19 || screen == 20);
    }

    /**
     * Example on a 240x320 screen: the bar is 192 by 10 at x 24 and y 320-35 = 285. At 50 percent
     * the fill is 190*50/100 = 95 wide.
     */
    public final void paintLoading(Graphics g, int percent) {
        int width = Platform.getWidth();
        int height = Platform.getHeight();
        int barWidth = (width * 80) / 100;
        int barHeight = Math.max(height >> 5, 7);
        int barX = (width - barWidth) >> 1;
        int barY = height - (((height >> 2) - barHeight) >> 1);
        int filledBarWidth = (barWidth - 2) * percent / 100;
        // The game and bonus screens load on black. Screens 48 and 8 load on plain white, and the
        // rest on blue with the wrapped text centred.
        if (screenId == 27 || screenId == 35 || screenId == 36
                || screenId == 50 || screenId == 52) {
            g.setColor(0x000000);
            g.fillRect(0, 0, width, height);
        } else {
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, width, height);
            if (screenId != 48 && screenId != 8) {
                g.setColor(0x0E328D);
                g.fillRect(0, 0, width, height);

                g.setColor(0xFFFFFF);
                int lineHeight = menuFont.lineHeight();
                for (int i = 0; i < textLines.length; i++) {
                    menuFont.drawText(g, textLines[i], Platform.getWidth() >> 1,
                            ((Platform.getHeight() - (textLines.length * lineHeight))
                            >> 1) + (i * (lineHeight + 1)), 17);
                }
            }
        }
        g.setColor(0x000000);
        g.fillRect(barX, barY, barWidth, barHeight);
        g.setColor(0x949494);
        g.drawRect(barX, barY + 1, barWidth - 1, barHeight - 1);
        g.setColor(0xFFFFFF);
        g.drawRect(barX, barY, barWidth - 1, barHeight - 1);
        // The clip limits the orange gradient to the filled width and is reset to the full screen
        // afterwards.
        g.setClip(barX + 1, barY, filledBarWidth, barHeight);
        RectPainter.fillRect(g, barX + 1, barY + 2, barWidth - 2, barHeight - 3, 0xFB5B00);
        g.setColor(0x5D1414);
        g.drawLine(barX, barY + 1, barX + (barWidth - 2), barY + 1);
        g.setClip(0, 0, width, height);
    }
}
