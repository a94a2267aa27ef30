/*
 * Keeps one static countdown for the HUD. reset() places it at 75% of the screen width and 80% of
 * its height and stops it. setTarget() starts it from an actor's delay minus its stateTime, and
 * tick() subtracts each frame's delta and caches the minute and second strings. draw() paints a
 * black box and the M:SS text with the injected ShadowFont and draws nothing while remaining is
 * negative, so setFont() must run before a running timer is first drawn.
 */
import javax.microedition.lcdui.Graphics;

// HUD timer display — countdown from an Actor delay
public final class GameTimer {
    /**
     * A negative value means stopped; reset(), clear() and setTarget(null) all store -1.
     */
    private static int remaining;
    private static int minutes;
    private static int seconds;
    private static ShadowFont font;
    private static int centerX;
    private static int centerY;
    private static int padding = 2;
    private static int lastMinutes;
    private static int lastSeconds;
    private static String minutesText;
    private static String secondsText;

    // initialize timer display position (lower right area)
    public static final void reset() {
        // For example, a 240-pixel-wide screen gives centerX 180.
        centerX = (Platform.getWidth() * 75) / 100;
        centerY = (Platform.getHeight() * 80) / 100;
        lastMinutes = 0;
        lastSeconds = 0;
        minutesText = "0";
        secondsText = "0";
        remaining = -1;
    }

    // set countdown target from actor's delay and current state
    public static final void setTarget(Actor source) {
        if (source == null) {
            remaining = -1;
            return;
        }
        // For example, delay 30000 and stateTime 5000 leave 25000 to count down.
        remaining = source.delay - source.stateTime;
    }

    // stop timer
    public static final void clear() {
        remaining = -1;
    }

    // advance timer — decrement remaining and update display strings
    public static final void tick(int delta) {
        // The compound assignment updates remaining first. For example, remaining 125500 and delta
        // 500 give 125000, minutes 125000 % 3600000 / 60000 = 2, and seconds 125000 % 60000 / 1000
        // = 5.
        minutes = (remaining -= delta) % 3600000 / 60000;
        seconds = remaining % 60000 / 1000;
        // A string is rebuilt only when its value differs from the cached one, so an unchanged
        // value allocates nothing.
        if (lastMinutes != minutes) {
            minutesText = null;
            minutesText = new StringBuffer().append("").append(minutes).toString();
            lastMinutes = minutes;
        }
        if (lastSeconds != seconds) {
            secondsText = null;
            // Seconds below 10 get a leading zero, so 5 is shown as "05".
            if (seconds < 10) {
                secondsText = new StringBuffer().append("0").append(seconds).toString();
                lastSeconds = seconds;
            } else {
                secondsText = new StringBuffer().append("").append(seconds).toString();
                lastSeconds = seconds;
            }
        }
    }

    // draw timer at current position — blank while stopped
    public static final void draw(Graphics g) {
        if (remaining < 0) {
            return;
        }
        g.setColor(0);
        // The backing rectangle starts padding pixels up and left of the text and is four times
        // the minutes width wide. Anchor 20 is Graphics.TOP | Graphics.LEFT.
        g.fillRect(centerX - padding, centerY - padding, font.stringWidth(minutesText) << 2, font.lineHeight() + padding);
        font.drawText(g, minutesText, centerX, centerY, 20);
        font.drawText(g, ":", centerX + font.stringWidth(minutesText), centerY, 20);
        // The seconds start after the minutes and colon widths, so the layout stays correct as the
        // minutes gain digits.
        int secondsX = centerX + font.stringWidth(minutesText) + font.stringWidth(":");
        font.drawText(g, secondsText, secondsX, centerY, 20);
    }

    // inject the HUD font before first use
    public static void setFont(ShadowFont hudFont) {
        font = hudFont;
    }
}
