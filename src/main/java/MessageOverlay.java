import javax.microedition.lcdui.Graphics;

/**
 * Shows a timed, blinking text message on a banner in the upper part of the screen.
 */
public final class MessageOverlay {

	private static boolean enabled = true;
	private static MapState banner;
	private static ShadowFont font;
	private static String message;
	private static int messageTime, timer;

	private static boolean showing;

	/**
	 * Null or empty text is ignored, and any message already showing stays.
	 */
	public static final void show(String text, int time) {
		if (text == null || text.length() == 0) {
			return;
		}
		message = text;
		messageTime = time;
		timer = 0;
		MessageBox.scroll = 0;
		showing = true;
	}

	public static final void tick(int dt) {
		if (!enabled) {
			return;
		}

		if (showing) {
			timer -= dt;
			// A time of 0 or less keeps the message up until hide is called.
			if (messageTime > 0 && (messageTime -= dt) <= 0) {
				showing = false;
			}
		}

		if (message != null) {
			banner.update(dt);
			MessageBox.update(dt);
		}
	}

	public static void init(Animation animation, ShadowFont shadowFont) {
		banner = new MapState(animation);
		font = shadowFont;
	}

	public static final void paint(Graphics graphics) {
		if (!enabled) {
			return;
		}

		if (!showing) {
			return;
		}

		// Blink: skip drawing during half of each 200 ms period
		if (timer % 200 > 100) {
			return;
		}

		int screenWidth = Platform.getWidth();
		Platform.getHeight();
		int midX = screenWidth >> 1;
		// The margin is 1/16 of the width on each side. For example, a 240 px screen gets 15 px
		// margins and a 210 px banner.
		int margin = midX >> 3;
		if (banner != null) {
			int bannerY = Platform.getHeight() * 20 / 100;
			int bannerWidth = screenWidth - (margin << 1);
			int lineHeight = font.lineHeight();
			banner.draw(graphics, midX, bannerY, bannerWidth, 10, 3);
			MessageBox.draw(graphics, font, message, midX - (bannerWidth >> 1), bannerY - (lineHeight >> 1), bannerWidth);
		}
	}

	/**
	 * Only this makes timer positive. The text is hidden while timer % 200 is 101 to 199, so it
	 * blinks for about 600 ms. After show, timer counts down from 0 and never hides the text.
	 */
	public static final void resetTimer() {
		timer = 600;
	}

	public static final void hide() {
		showing = false;
	}

	/**
	 * Returns true if messages are enabled, false if they aren't.
	 */
	public static final boolean isEnabled() {
		return enabled;
	}

	/**
	 * Enables or disables messages.
	 */
	public static final void setEnabled(boolean enabled) {
		MessageOverlay.enabled = enabled;
	}

	/**
	 * Enables messages.
	 */
	public static final void enable() {
		enabled = true;
	}
}
