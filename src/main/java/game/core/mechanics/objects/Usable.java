/*
 * Base for objects the hero uses once. While Normal, the object draws its image and collides
 * through a box sized to that image. Once currentState is Used, collision is disabled and the
 * optional animation is drawn in place of the image. update removes the object when that animation
 * stops, or at once if there is no animation.
 */
package game.core.mechanics.objects;

import game.core.Constants;
import game.core.mechanics.character.Hero;
import game.core.mechanics.collision.ICollidableObject;
import game.states.GamePlay;

import java.awt.geom.Point2D;

import org.newdawn.slick.Animation;
import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Image;
import org.newdawn.slick.SlickException;
import org.newdawn.slick.geom.Rectangle;
import org.newdawn.slick.geom.Shape;
import org.newdawn.slick.geom.Transform;
import org.newdawn.slick.geom.Vector2f;
import org.newdawn.slick.state.StateBasedGame;

public abstract class Usable extends GameObject {
	protected Animation animationUsable;
	protected State currentState = State.Normal;

	public Image getObjectImage() {
		return objectImage;
	}

	public Usable(Point2D.Float position) {
		super(position);
	}

	@Override
	public void init(GameContainer container, StateBasedGame game)
			throws SlickException {
		// Non-looping, so the animation ends after one pass and update can detect it as stopped.
		if (animationUsable != null)
			animationUsable.setLooping(false);

		// If objectImage is still null here, collision is not set by this method.
		if (this.objectImage != null)
			collision = new Rectangle(0, 0, this.objectImage.getWidth(),
					this.objectImage.getHeight());
	}

	@Override
	public Vector2f getLastMovement() {
		return new Vector2f();
	}

	public abstract void useObject(Hero touchedBy) throws SlickException;

	@Override
	public Shape getNormalCollisionShape() {
		// A used object returns the shared empty shape, so nothing can hit it.
		if (currentState == State.Used)
			return Constants.EMPTY_COLLISION;

		return collision.transform(Transform.createTranslateTransform(position.x
				- this.getCollisionShape().getCenterX(), position.y
				- this.getCollisionShape().getCenterY()));
	}

	@Override
	public Shape getCollisionShape() {
		return collision;
	}

	@Override
	public boolean isCollidingWith(ICollidableObject collidable) {
		if (currentState != State.Used) {
			return getNormalCollisionShape().intersects(collidable.getNormalCollisionShape());
		}
		
		return false;
	}

	@Override
	public int getCollisionType() {
		return 7;
	}

	@Override
	public void update(GameContainer container, StateBasedGame game, int delta)
			throws SlickException {
		final Point2D.Float heroPos = ((GamePlay) game.getState(1)).getHero().getPosition();
		
		// There are three separate removal cases: out of the 896-px range, a finished animation,
		// or Used with no animation to show.
		if (Math.abs(this.position.x - heroPos.x) > 896 || Math.abs(this.position.y - heroPos.y) > 896)
			((GamePlay) game.getState(1)).removeEntity(this);
		
		if (animationUsable != null && animationUsable.isStopped()) {
			GamePlay g = (GamePlay) game.getState(1);
			g.removeEntity(this);
		}
		
		if (currentState == State.Used && animationUsable == null) {
			GamePlay g = (GamePlay) game.getState(1);
			g.removeEntity(this);
		}
		
	}

	@Override
	public void draw(float mapX, float mapY) {
		mapX = this.position.x - mapX - collision.getCenterX();
		mapY = this.position.y - mapY - collision.getCenterY();

		switch (currentState) {
		case Normal:
			objectImage.draw(mapX, mapY);
			break;
		// Used without an animation draws nothing, because the case falls into the empty default.
		case Used:
			if (animationUsable != null)
				animationUsable.draw(mapX, mapY);
		default:
		}
	}

	/**
	 * Protected so that subclasses can mark the object Used.
	 */
	protected enum State {
		Normal, Used
	}
}
