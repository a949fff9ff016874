package game.core.mechanics.character;

import game.core.Constants;
import game.core.mechanics.Direction;
import game.core.mechanics.IGameEntity;
import game.core.mechanics.collision.ICollidableObject;
import game.core.mechanics.pathfinding.Path;
import game.states.GamePlay;

import java.awt.geom.Point2D;

import org.newdawn.slick.Animation;
import org.newdawn.slick.GameContainer;
import org.newdawn.slick.SlickException;
import org.newdawn.slick.Sound;
import org.newdawn.slick.geom.Rectangle;
import org.newdawn.slick.geom.Shape;
import org.newdawn.slick.geom.Transform;
import org.newdawn.slick.geom.Vector2f;
import org.newdawn.slick.state.StateBasedGame;
import org.newdawn.slick.util.pathfinding.Mover;

/**
 * Base of all characters. Movement is directionMod (-1, 0 or 1 per axis) times speed in units per
 * millisecond.
 */
public abstract class GameCharacter implements IGameEntity, Mover {

	public enum CharacterState {
		Waiting, // waits until the hero comes near
		Alert, // hero has entered the perimeter, alert animation is shown
		Moving, // shows the moving animation
		Standing, // shows the non walking pose
		Hit, // getting hit and pushed away
		Dead, // shows the death animation
		Custom // controlled by the character's own AI

	}

	// animations
	Animation up = null;
	Animation down = null;
	Animation left = null;
	Animation right = null;
	// sounds
	Sound sfx = null;
	// position in the map unit coordinates
	Point2D.Float position = new Point2D.Float();
	// maximum speed of this game character
	float speed;
	// modifiers for the speed :)
	short[] directionMod = new short[2]; // x & y
	Direction direction = Direction.Up;
	CharacterState charState = CharacterState.Standing;

	// FREEZING THE STATES WHEN MOVED TO CUSTOM
	short[] directionModFreeze = new short[2]; // x & y
	Direction directionFreeze = Direction.Up;

	// modifiers when hit, overwriting everything up there ^^
	short[] hitMod = new short[2];
	float hitCurrentDistance = 0;
	float hitDistance = 0;
	float hitJumpOffset = 0;

	// blinking after a hit
	protected int blink = 200;
	private static final int MAX_BLINK_DURATION = 1000;
	private int blinkDuration = 0;
	protected boolean blinking = false;

	// path to follow
	protected Path path = new Path();
	protected int currentStep = 0;

	// collision shape
	Rectangle collision = null;
	// last movement
	Vector2f lastMovement = new Vector2f();

	/**
	 * @return current direction
	 */
	public Direction getDirection() {
		return direction;
	}

	/**
	 * @return current character state
	 */
	public CharacterState getCharState() {
		return charState;
	}

	public void setCharState(CharacterState charState) {
		this.charState = charState;
	}

	/**
	 * @return true if this can take damage or hits
	 */
	public boolean isHitable() {
		// Nothing can hit the character while Hit, Dead, or during the blink after a hit.
		if (charState == CharacterState.Hit || charState == CharacterState.Dead || blinking || blinkDuration > 0)
			return false;
		else
			return true;
	}

	/**
	 * Draws the character relative to the given offset.
	 * 
	 * @param x x offset
	 * @param y y offset
	 */
	@Override
	public void draw(float x, float y) {
		// Custom characters are not drawn here.
		if (charState == CharacterState.Custom)
			return;

		// Places the sprite so that the collision centre lies at position. hitJumpOffset lifts it
		// during a push.
		x = position.x - x - getCollisionShape().getCenterX();
		y = position.y - y - getCollisionShape().getCenterY() - hitJumpOffset;

		if (blinking && blink > (MAX_BLINK_DURATION / 10))
			return;

		switch (direction) {
		case Up:
			// When not Moving, frame 2 is used as the still pose.
			if (charState == CharacterState.Moving)
				up.draw(x, y);
			else
				up.getImage(2).draw(x, y);
			break;
		case Down:
			if (charState == CharacterState.Moving)
				down.draw(x, y);
			else
				down.getImage(2).draw(x, y);
			break;
		case Left:
			if (charState == CharacterState.Moving)
				left.draw(x, y);
			else
				left.getImage(2).draw(x, y);
			break;
		case Right:
			if (charState == CharacterState.Moving)
				right.draw(x, y);
			else
				right.getImage(2).draw(x, y);
			break;
		}
	}

	public void resetCharacterState() {
		// Standing or Moving is decided from directionMod as it is before the frozen values are
		// put back.
		if (directionMod[0] == 0 && directionMod[1] == 0)
			charState = CharacterState.Standing;
		else
			charState = CharacterState.Moving;

		direction = directionFreeze;
		// This is an array reference assignment, so afterwards both fields share one array.
		directionMod = directionModFreeze;
	}

	@Override
	public int compareTo(IGameEntity o) {
		// Ordering by map y decides the draw order.
		if (position.y < o.getPosition().y) // overlay
			return -1;
		else if (position.y > o.getPosition().y) // underlay
			return 1;
		else
			return 0;
	}

	@Override
	public Vector2f getLastMovement() {
		return lastMovement;
	}

	public void setDirection(Direction dir) {
		direction = dir;
	}

	private void processMoving(int delta) {
		// Steers toward path step currentStep. Does nothing once the path is used up.
		if (path != null && currentStep < path.getLength()) {

			// set the direction to the next step

			// reset current directions
			stopMoving(Direction.Up);
			stopMoving(Direction.Left);

			org.newdawn.slick.util.pathfinding.Path.Step current;
			// Steps are read while holding the path's lock.
			synchronized (path) {
				current = path.getStep(currentStep);
			}

			int stepX = current.getX();
			int stepY = current.getY();

			float moveError = 2;

			// sync position if possible, for the case that speed is to high and
			// equal/bigger then the error delta
			if ((Math.abs(stepX - position.x) <= moveError && Math.abs(stepY - position.y) <= moveError)
					&& currentStep < path.getLength() - 1) {
				position.x = stepX;
				position.y = stepY;
				currentStep += 1;
				synchronized (path) {
					current = path.getStep(currentStep);
				}
				stepX = current.getX();
				stepY = current.getY();
			}

			// calc the direction we have to go next, if the current position
			// equals the step position, the character will stand
			if (position.x > stepX + moveError)
				startMoving(Direction.Left);
			else if (position.x < stepX - moveError)
				startMoving(Direction.Right);

			if (position.y > stepY + moveError)
				startMoving(Direction.Up);
			else if (position.y < stepY - moveError)
				startMoving(Direction.Down);

		}
	}

	/**
	 * Updates the position of this game character in the game.
	 * 
	 * 
	 * @param container Needed to update time, unused here.
	 * @param game      Needed to get current game state, used in body.
	 * @param delta     Needed to interpolate the movement based on fps.
	 */
	@Override
	public void update(GameContainer container, StateBasedGame game, int delta) throws SlickException {
		// blinking and such stuff
		if (blinking) {
			blink -= delta;
			blinkDuration -= delta;

			if (blink <= 0)
				blink = MAX_BLINK_DURATION / 5;

			if (blinkDuration <= 0)
				blinking = false;
		}

		if (charState == CharacterState.Dead) {
			lastMovement = new Vector2f();
		}

		// no movement in these states
		if (charState == CharacterState.Custom || charState == CharacterState.Standing
				|| charState == CharacterState.Dead)
			return;

		// Characters more than 896 units from the hero on either axis are removed, except
		// BigGuard. The rest of this update still runs.
		int maxHeroDistanceX = 896;
		int maxHeroDistanceY = 896;
		Point2D.Float heroPos = ((GamePlay) game.getState(1)).getHero().getPosition();

		// remove characters that are too far away from the hero, except BigGuard
		if (!(this instanceof BigGuard) && (Math.abs(position.x - heroPos.x) > maxHeroDistanceX
				|| Math.abs(position.y - heroPos.y) > maxHeroDistanceY))
			((GamePlay) game.getState(1)).removeEntity(this);

		short[] mod;
		float curSpeed;
		float factor = 1;
		switch (charState) {
		case Moving:
			processMoving(delta);
			mod = directionMod;
			curSpeed = speed;
			break;

		case Hit:
			// the sprite jumps along a sine arc while being pushed away
			curSpeed = 0.6f;
			mod = hitMod;
			hitCurrentDistance -= curSpeed * delta;
			float t = hitCurrentDistance / hitDistance;
			hitJumpOffset = (float) (20 * Math.sin(Math.PI * t));
			break;

		default:
			// if everything else is in this state, do not move
			return;
		}

		// normalize diagonal movement
		if (mod[0] != 0 && mod[1] != 0)
			factor = 0.70711f;

		// delta is time in miliseconds since last function call
		position.x += mod[0] * curSpeed * factor * delta;
		position.y += mod[1] * curSpeed * factor * delta;

		lastMovement.x = mod[0] * curSpeed * factor * delta;
		lastMovement.y = mod[1] * curSpeed * factor * delta;

		// when the push is over, go back to moving / standing and start blinking
		if (hitCurrentDistance < 0 && charState == CharacterState.Hit && !blinking) {
			// we've landed and now blinking
			hitJumpOffset = 0;
			blinkDuration = MAX_BLINK_DURATION;
			blink = MAX_BLINK_DURATION / 5;

			resetCharacterState();
			blinking = true;
		}
	}

	/**
	 * Sets the character state to hit and pushes the character along the given
	 * vector.
	 * 
	 * @param x x value of vector to be pushed at
	 * @param y y value of vector to be pushed at
	 */
	public void pushTo(float x, float y) {

		if (charState == CharacterState.Hit || charState == CharacterState.Dead)
			return;

		// own octagonal implementation
		int t = 40;
		if (x < t * -1)
			hitMod[0] = -1;
		else if (x > t)
			hitMod[0] = 1;
		else
			hitMod[0] = 0;
		if (y < t * -1)
			hitMod[1] = -1;
		else if (y > t)
			hitMod[1] = 1;
		else
			hitMod[1] = 0;

		// facing direction while being pushed
		float nearest = Math.min(Math.abs(x), Math.abs(y));
		if (nearest == Math.abs(x) && y < 0)
			direction = Direction.Down;
		else if (nearest == Math.abs(x))
			direction = Direction.Up;
		else if (x < 0)
			direction = Direction.Right;
		else
			direction = Direction.Left;

		// The whole vector length is spent at 0.6 per ms.
		hitCurrentDistance = (float) Math.sqrt(y * y + x * x);
		hitDistance = hitCurrentDistance;

		// save the old states in order to go back to them after the hit
		directionFreeze = direction;
		directionModFreeze = directionMod;

		charState = CharacterState.Hit;
	}

	/**
	 * @return the position of the character in map coordinates.
	 */
	@Override
	public Point2D.Float getPosition() {
		return position;
	}

	/**
	 * @param position in map coordinate system.
	 */
	@Override
	public void setPosition(Point2D.Float position) {
		this.position = position;
	}

	/**
	 * @return the current speed or the hit speed of this game character
	 */
	public float getCurrentSpeed() {
		// Matches the fixed push speed used in update.
		if (charState == CharacterState.Hit)
			return 0.6f;
		else
			return speed;
	}

	/**
	 * @return the current movement direction x or y, y=-1 to up and y=1 to down.
	 *         x=-1 to left and x=1 to right. 0 if not moving in the one or the
	 *         other direction.
	 */
	public short[] getCurrentDirection() {
		if (charState == CharacterState.Hit)
			return hitMod;
		else
			return directionMod;
	}

	public void startMoving(Direction dir) {
		short[] dm = directionMod;
		Direction dire = direction;

		// In Custom or Hit, only the frozen direction changes and it applies after
		// resetCharacterState. Otherwise the state also becomes Moving.
		if (charState == CharacterState.Custom || charState == CharacterState.Hit) {
			dm = directionModFreeze;
			dire = directionFreeze;
		}

		if (dir == Direction.Up) {
			dm[1] = -1;
			// On a diagonal, the facing set by the axis started first is kept.
			if (dm[0] == 0)
				dire = Direction.Up;
		} else if (dir == Direction.Left) {
			dm[0] = -1;
			if (dm[1] == 0)
				dire = Direction.Left;
		} else if (dir == Direction.Right) {
			dm[0] = 1;
			if (dm[1] == 0)
				dire = Direction.Right;
		} else { // if (dir == Direction.Down)
			dm[1] = 1;
			if (dm[0] == 0)
				dire = Direction.Down;
		}

		if (charState == CharacterState.Custom || charState == CharacterState.Hit) {
			directionFreeze = dire;
			directionModFreeze = dm;
			return;
		} else {
			charState = CharacterState.Moving;
			direction = dire;
			directionMod = dm;
		}
	}

	public void stopMoving(Direction dir) {
		short[] dm = directionMod;
		Direction dire = direction;

		if (charState == CharacterState.Custom || charState == CharacterState.Hit) {
			dm = directionModFreeze;
			dire = directionFreeze;
		}

		// Stopping one axis turns the character to face the remaining axis. If neither axis is
		// moving, the state becomes Standing, except in Custom or Hit.
		if (dir == Direction.Up || dir == Direction.Down) {
			dm[1] = 0;
			if (dm[0] == 1)
				dire = Direction.Right;
			else if (dm[0] == -1)
				dire = Direction.Left;
			else if (charState != CharacterState.Custom && charState != CharacterState.Hit)
				charState = CharacterState.Standing;
		} else if (dir == Direction.Left || dir == Direction.Right) {
			dm[0] = 0;
			if (dm[1] == 1)
				dire = Direction.Down;
			else if (dm[1] == -1)
				dire = Direction.Up;
			else if (charState != CharacterState.Custom && charState != CharacterState.Hit)
				charState = CharacterState.Standing;
		}

		if (charState == CharacterState.Custom || charState == CharacterState.Hit) {
			directionFreeze = dire;
			directionModFreeze = dm;
			return;
		} else {
			direction = dire;
			directionMod = dm;
		}

	}

	/**
	 * @return The collision shape of this game character. You can use this shape to
	 *         test for collisions with other collidable objects.
	 */
	@Override
	public Shape getCollisionShape() {
		return collision; // for drawing the normal collision shape
	}

	@Override
	public Shape getNormalCollisionShape() {
		// Dead characters return the shared empty shape, which isCollidingWith detects by
		// reference.
		if (charState == CharacterState.Dead)
			return Constants.EMPTY_COLLISION;
		else
			return collision.transform(Transform.createTranslateTransform(
					position.x - getCollisionShape().getCenterX(),
					position.y - getCollisionShape().getCenterY()));
	}

	/**
	 * @param collidable The other collidable object where we want to test for
	 *                   collisions.
	 * @return true if the collision shape of the given collidable overlaps with ours
	 *         and false if not.
	 */
	@Override
	public boolean isCollidingWith(ICollidableObject collidable) {
		if (charState == CharacterState.Dead || collidable.getNormalCollisionShape() == Constants.EMPTY_COLLISION)
			return false;

		// An identical position counts as a collision even without overlap.
		if (getNormalCollisionShape().intersects(collidable.getNormalCollisionShape()) || getPosition().equals(collidable.getPosition()))
			return true;
		else
			return false;
	}
}
