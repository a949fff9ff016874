package game.core;

import org.newdawn.slick.geom.Polygon;
import org.newdawn.slick.geom.Shape;

/**
 * EMPTY_COLLISION is one shared instance, so adding points changes it for every holder.
 */
public class Constants {

	/**
	 * The shared "no hitbox" shape: a polygon without points, it intersects
	 * nothing. Compare with == to find out whether an object has no hitbox.
	 */
	public static final Shape EMPTY_COLLISION = new Polygon();
}
