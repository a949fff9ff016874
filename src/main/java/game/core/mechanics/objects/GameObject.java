package game.core.mechanics.objects;

import game.core.mechanics.IGameEntity;

import java.awt.geom.Point2D;

import org.newdawn.slick.Image;
import org.newdawn.slick.Sound;
import org.newdawn.slick.geom.Shape;
import org.newdawn.slick.geom.Vector2f;

/**
 * GameObjects in the game
 */
public abstract class GameObject implements IGameEntity {

	protected Point2D.Float position = new Point2D.Float();
	protected Image objectImage;
	protected Sound soundEffect;
	protected Shape collision = null;
	protected Vector2f lastMovement = new Vector2f();

	/*
	 * Constructs a new GameObject at the given position
	 */
	public GameObject(Point2D.Float position) {
		// Stores the caller's point itself, so later changes to that point move this object.
		this.position = position;
	}
	
	/*
	 * Returns the last movement of the object
	 */
	@Override
	public Vector2f getLastMovement() {
		return lastMovement;
	}

	/*
	 * Returns the collision type
	 */
	@Override
	public int getCollisionType() {
		// Every subclass reports type 3 unless it overrides this.
		return 3;
	}

	/*
	 * Moves the Object to a new position
	 */
	@Override
	public void setPosition(Point2D.Float position) {
		this.position = position;
	}

	/*
	 * Checks wether the object position indicates an placing after an other
	 * object
	 */
	@Override
	public int compareTo(IGameEntity o) {
		// Orders by y alone: smaller y sorts first and equal y compares as 0, ignoring x.
		if(this.position.y < o.getPosition().y)
			return -1;
		if(this.position.y > o.getPosition().y)
			return 1;
		return 0;
	}
	
	/*
	 * Returns the current position of the object
	 */
	@Override
	public Point2D.Float getPosition() {
		return this.position;
	}
}
