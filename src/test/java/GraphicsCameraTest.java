/*
 * Puts the camera on a player standing on a GravityField and checks the projection. It then locks
 * onto a distant marker, settles with 100 updates of 20 ms, and rewinds.
 */
import static org.junit.Assert.*;

import org.junit.Test;

// The camera's world-to-screen projection under rotation and zoom
public class GraphicsCameraTest
{
	@Test
	public void targetUpIsScreenUpAndLockZoomsOut()
	{
		Actor player = new Actor(null);
		player.posX = 100 << 6;
		player.posY = 50 << 6;
		player.heading = 180;	// its planet lies to the left
		player.planet = new GravityField();

		GameCamera camera = new GameCamera();
		camera.setViewport(176, 220);
		camera.setCamera(player);
		camera.snapToTarget();
		// A heading of 180 gives rotation 90, and the player lands on the viewport centre (88,
		// 110).
		assertEquals(90, camera.getRotation());
		assertEquals(88, camera.toScreenX(100, 50));
		assertEquals(110, camera.toScreenY(100, 50));
		// 20 px towards the planet is 20 px below on screen
		assertEquals(88, camera.toScreenX(80, 50));
		assertEquals(130, camera.toScreenY(80, 50));

		Actor marker = new Actor(null);
		marker.posX = 300 << 6;
		marker.posY = 50 << 6;
		camera.follow(marker);
		camera.lock();
		assertFalse(camera.isReady());
		for (int i = 0; i < 100; i++)
		{
			camera.update(20);
		}
		assertTrue(camera.isReady());
		assertEquals(128, camera.getZoom());
		// At zoom 128, half of 256, a point 24 px towards the planet from the marker shows 12 px
		// below centre: 110 + 12 = 122.
		assertEquals(122, camera.toScreenY(300 - 24, 50));
		assertEquals(512, camera.scaleSize(1024, true));
		assertEquals(1024, camera.scaleSize(1024, false));

		camera.rewind();
		for (int i = 0; i < 100; i++)
		{
			camera.update(20);
		}
		assertEquals(256, camera.getZoom());
		assertEquals(88, camera.toScreenX(100, 50));
	}
}
