/*
 * Models a pushable block or rock that slides one 64-pixel tile per push. Move starts a push only
 * after being called almost continuously for half a second; it then fixes the target tile and
 * switches to Moving. update advances the position each frame, records the step in lastMovement,
 * and snaps to the target once a full tile is covered. currentMove counts pushes up to maxMove and
 * is reset only when the object leaves the hero's range. abortMoving cancels a slide where it
 * stands.
 */
package game.core.mechanics.objects;

import game.core.mechanics.Direction;
import game.core.mechanics.collision.ICollidableObject;
import game.states.GamePlay;

import java.awt.geom.Point2D;

import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Image;
import org.newdawn.slick.SlickException;
import org.newdawn.slick.Sound;
import org.newdawn.slick.geom.Rectangle;
import org.newdawn.slick.geom.Shape;
import org.newdawn.slick.geom.Transform;
import org.newdawn.slick.geom.Vector2f;
import org.newdawn.slick.state.StateBasedGame;

public class Moveable extends GameObject {
	public enum MoveableType {
		Block, Rock,
	}

	private enum State {
		Normal, Moving
	};

	MoveableType type;
	Direction dir;
	/**
	 * Number of pushes allowed before the object stays put; the constructor always overwrites this
	 * default.
	 */
	private int maxMove = 2;
	/**
	 * Pixels per millisecond: a 16 ms frame moves 2.4 px, so one tile takes 27 frames.
	 */
	private static final float moveSpeed = 0.15f;
	private boolean playedOnce = false;
	private int currentMove;
	private State currentState = State.Normal;
	private float currentMoveDistance = 0;
	/**
	 * lastMillis and moveMillis measure how long Move has been called without a gap longer than 35
	 * ms.
	 */
	private long lastMillis = 0;
	private int moveMillis = 0;
	private static int MOVE_MILLIS_THRESHOLD = 500;

	private Point2D.Float newPos = null;

	public void setMaxMove(int maxMove) {
		this.maxMove = maxMove;
	}

	public int getMaxMove() {
		return maxMove;
	}

	public MoveableType getType() {
		return type;
	}
	
	// the entity will be removed if it is not updated (after the player is 896 pixels away), 
	// so we can reset currentMove in Moveable.update method
	public void Move(Direction dir) {
		if (currentMove == maxMove || currentState == State.Moving)
			return;

		long millis = System.currentTimeMillis();
		
		// A gap over 35 ms restarts the count, so the push needs sustained calls. With calls every
		// 16 ms, the threshold of 500 is reached about 32 calls after the first.
		if (millis - lastMillis > 35)
			moveMillis = 0;
		else
			moveMillis += millis - lastMillis;
		
		lastMillis = millis;
		if (moveMillis < MOVE_MILLIS_THRESHOLD)
			return;
		else
			moveMillis = 0;

		this.dir = dir;
		
		// The target is fixed here, one tile from the current position, so update can snap to it
		// exactly.
		switch (dir) {
		case Up:
			newPos = new Point2D.Float(position.x, position.y - 64);
			break;
		case Down:
			newPos = new Point2D.Float(position.x, position.y
					+ 64);
			break;
		case Left:
			newPos = new Point2D.Float(position.x - 64, position.y);
			break;
		case Right:
			newPos = new Point2D.Float(position.x + 64, position.y);
			break;
		}
				
		currentState = State.Moving;
		currentMoveDistance = 0;
		currentMove++;
	}

	public Moveable(Point2D.Float position, MoveableType type, int maxMove) {
		super(position);
		this.type = type;
		this.maxMove = maxMove;
	}

	@Override
	public Shape getNormalCollisionShape() {
		// Moves the 62x62 box so its centre sits on position; at (128,128) it spans 97 to 159 on
		// both axes.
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
		return getNormalCollisionShape().intersects(collidable.getNormalCollisionShape());
	}

	@Override
	public void init(GameContainer container, StateBasedGame game)
			throws SlickException {
		Image img = null;

		switch (this.type) {
		case Block:
		case Rock:
			this.soundEffect = new Sound("data/sound/sfx/stone.ogg");
			img = new Image("data/object/rock.png");
		}

		// Only the top-left 64x64 region of the image is used, and the collision box is 2 px
		// smaller than that.
		objectImage = img.getSubImage(0, 0, 64, 64);
		this.collision = new Rectangle(0, 0, 62, 62);
	}

	@Override
	public void update(GameContainer container, StateBasedGame game, int delta)
			throws SlickException {
		final Point2D.Float heroPos = ((GamePlay) game.getState(1)).getHero().getPosition();
		
		// Beyond 896 px from the hero on either axis, the object is removed from the entity list
		// and its push count is reset. The rest of this update still runs.
		if (Math.abs(this.position.x - heroPos.x) > 896
				|| Math.abs(this.position.y - heroPos.y) > 896) {
			((GamePlay) game.getState(1)).removeEntity(this);
			this.currentMove = 0;
		}
		
		switch (currentState) {
		case Moving:
			switch (dir) {
			case Up:
				position.y -= moveSpeed * delta;
				lastMovement.x = 0;
				lastMovement.y = -moveSpeed * delta;
				break;
			case Down:
				position.y += moveSpeed * delta;
				lastMovement.x = 0;
				lastMovement.y = moveSpeed * delta;
				break;
			case Left:
				position.x -= moveSpeed * delta;
				lastMovement.x = -moveSpeed * delta;
				lastMovement.y = 0;
				break;
			case Right:
				position.x += moveSpeed * delta;
				lastMovement.x = moveSpeed * delta;
				lastMovement.y = 0;
				break;
			}
			
			// The sound plays once per slide; playedOnce is cleared when the slide ends.
			if (!playedOnce) {
				soundEffect.play();
				playedOnce = true;
			}
			currentMoveDistance += moveSpeed * delta;
			// Any overshoot from the last frame is discarded by snapping to newPos, so each slide
			// moves exactly 64 px.
			if (currentMoveDistance >= 64) {
               currentState = State.Normal;
               playedOnce = false;
			   
               position = newPos;
               lastMovement = new Vector2f();
			}
			break;
		}
	}

	@Override
	public void draw(float mapX, float mapY) {
		// Places the image's top-left at the position minus the box centre, relative to the map
		// offset.
		mapX = position.x - mapX - this.getCollisionShape().getCenterX();
		mapY = position.y - mapY - this.getCollisionShape().getCenterY();

		objectImage.draw(mapX, mapY);
	}

	@Override
	public int getCollisionType() {
		return 6;
	}
	
	/**
	 * Stops the slide where it stands. newPos is pointed at the current position, and currentMove
	 * keeps the increment from Move.
	 */
	public void abortMoving() {
		currentState = State.Normal;
		
       newPos = position;
       lastMovement = new Vector2f();
	}
}
