/*
 * Predicts an actor's path by copying its size, motion, heading, planet and state into one shared
 * probe actor and stepping the probe ahead. It then pushes the real actor sideways to keep it near
 * a target altitude. setup must run first, since holdAltitude uses the probe it creates.
 */
import java.util.Vector;

public final class Camera
{
	private static Actor target;

	static
	{
		new Vector();
	}

	public static void setup()
	{
		target = new Actor(null);
		target.reset(0, false);
	}

	public static void holdAltitude(Actor _v, int _k)
	{
		target.radius = _v.radius;
		target.setPosition(_v.posX, _v.posY);
		target.setVelocity(_v.velX, _v.velY);
		target.setHeadingVector(_v.probeX, _v.probeY);
		target.setPlanet(_v.planet);
		target.state = _v.state;
		// _k must be positive; with _k = 40 the probe makes 10 moves.
		for (int _step = 0; _step < 400; _step += _k)
		{
			target.move(_k, false, true);
		}
		int _overshoot = target.altitude - 4480;

		if (_overshoot > 320 || _overshoot < -320)
		{
			if (_overshoot < 0)
			{
				if (_v.facing == 0)
				{
					_v.addImpulse(_v.heading + 90, 400);
				}
				else
				{
					_v.addImpulse(_v.heading - 90, 400);
				}
			}
			else
			{
				if (_v.facing == 0)
				{
					_v.addImpulse(_v.heading - 90, 600);
				}
				else
				{
					_v.addImpulse(_v.heading + 90, 600);
				}
				if (target.altitude > 7040 || _v.altitude > 7040)
				{
					_v.addImpulse(_v.heading, 600);
				}
			}
		}
	}
}
