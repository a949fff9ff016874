/*
 * Base for invisible areas that react to the hero. Subclasses decide in activate what happens and
 * report success as a boolean. The base stores the automatic flag for callers, supplies a 64x64
 * collision box centred on the position, and removes the trigger once the hero is far away.
 */
package game.core.mechanics.objects;

import game.core.mechanics.character.Hero;
import game.states.GamePlay;

import java.awt.geom.Point2D;

import org.newdawn.slick.GameContainer;
import org.newdawn.slick.SlickException;
import org.newdawn.slick.geom.Rectangle;
import org.newdawn.slick.geom.Shape;
import org.newdawn.slick.geom.Transform;
import org.newdawn.slick.geom.Vector2f;
import org.newdawn.slick.state.StateBasedGame;

public abstract class Trigger extends GameObject {
	boolean automatic;

	protected enum State {
		Active, Inactive
	}
	
	public enum TriggerType {
		Door, Owl, Checkpoint, Dialog
	}

	/**
	 * Subclasses can read and change this state; the base class never changes it.
	 */
	protected State currentState = State.Inactive;

	public Trigger(Point2D.Float position, boolean automatic) {
		super(position);
		this.automatic = automatic;
		collision = new Rectangle(0, 0, 64,
				64);
	}

	/**
	 * Keeps the box origin and height. Because the shape is centred on position, a width of 128
	 * spans 64 px on either side.
	 */
	public void setCollisionWidth(float newWidth) {
		collision = new Rectangle(collision.getX(), collision.getY(), newWidth,
				collision.getHeight());
	}

	public void setCollisionHeight(float newHeight) {
		collision = new Rectangle(collision.getX(), collision.getY(),
				collision.getWidth(), newHeight);
	}

	@Override
	public Shape getNormalCollisionShape() {
		return getCollisionShape().transform(
				Transform.createTranslateTransform(position.x
						- this.getCollisionShape().getCenterX(), position.y
						- this.getCollisionShape().getCenterY()));
	}

	@Override
	public Shape getCollisionShape() {
		return collision;
	}

	@Override
	public int getCollisionType() {
		return 8;
	}

	public abstract boolean activate(Hero triggeredBy);

	public boolean isAutomatic() {
		return automatic;
	}

	/**
	 * Reports zero displacement, since a trigger never moves.
	 */
	@Override
	public Vector2f getLastMovement() {
		return new Vector2f();
	}
	
	@Override
	public void draw(float mapX, float mapY) {
		
	}
	
	@Override
	public void update(GameContainer container, StateBasedGame game, int delta) throws SlickException {
		// Casts state 1 to GamePlay, so the gameplay state must be registered under id 1.
		final Point2D.Float heroPos = ((GamePlay) game.getState(1)).getHero().getPosition();
		
		if (Math.abs(this.position.x - heroPos.x) > 896 || Math.abs(this.position.y - heroPos.y) > 896)
			((GamePlay) game.getState(1)).removeEntity(this);
	}
}
