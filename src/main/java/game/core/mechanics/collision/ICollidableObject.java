package game.core.mechanics.collision;

import java.awt.geom.Point2D;

import org.newdawn.slick.geom.Shape;

/**
 * Interface für Collision
 * @category Core
 */
public interface ICollidableObject {
	//Position zu der am Getter-Aufruf Collision Shape bewegt werden soll
	Point2D.Float getPosition();
	/**
	 * Shape at its current world position, used for intersection tests.
	 */
	Shape getNormalCollisionShape();
	Shape getCollisionShape();
	int getCollisionType();
	boolean isCollidingWith(ICollidableObject collidable);
}
