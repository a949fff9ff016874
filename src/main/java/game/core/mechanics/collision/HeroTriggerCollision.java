/*
 * Provides a 64x64 square collidable of type 9 that sits in front of its hero. Its point is the
 * hero's position moved by half the hero's collision shape height or width toward the facing
 * direction. The square is moved so its center lands on that point.
 */
package game.core.mechanics.collision;

import game.core.mechanics.Direction;
import game.core.mechanics.character.Hero;

import java.awt.geom.Point2D;

import org.newdawn.slick.geom.Rectangle;
import org.newdawn.slick.geom.Shape;
import org.newdawn.slick.geom.Transform;

/**
 * Repräsentiert Collision für Helden Interraktionen mit NPC's
 * @category Core
 */
public class HeroTriggerCollision implements ICollidableObject {
	
	Hero h;
	Rectangle col;
	
	public HeroTriggerCollision(Hero h) {
		this.h = h;
		col = new Rectangle(0,0,64,64);
	}

	@Override
	public Point2D.Float getPosition() {
		Point2D.Float result = (Point2D.Float)(h.getPosition().clone());
		
		// Example: facing Up with a hero shape 48 high, the point moves 24 up. Any other direction
		// value leaves the hero's position as it is.
		switch(h.getDirection()) {
		case Up:
			result.y -= h.getCollisionShape().getHeight()/2;
			break;
		case Down:
			result.y += h.getCollisionShape().getHeight()/2;
			break;
		case Left:
			result.x -= h.getCollisionShape().getWidth()/2;
			break;
		case Right:
			result.x += h.getCollisionShape().getWidth()/2;
			break;
		default:
			break;
		}
		
		return result;
	}

	@Override
	public Shape getNormalCollisionShape() {
		// col stays at the origin, so its center is at 32,32 and the translation moves that center
		// onto the trigger point.
		Point2D.Float position = getPosition();
		return col.transform(Transform.createTranslateTransform(position.x - getCollisionShape().getCenterX(), 
						position.y - getCollisionShape().getCenterY()));
	}

	@Override
	public Shape getCollisionShape() {
		return col;
	}

	@Override
	public int getCollisionType() {
		return 9;
	}
	
	@Override
	public boolean isCollidingWith(ICollidableObject collidable) {
		return getNormalCollisionShape().intersects(collidable.getNormalCollisionShape());
	}
	
	public Hero getHero() {
		return h;
	}

}
