/*
 * Guard is an enemy that walks using the inherited Enemy behaviour until the hero lines up with
 * it: within 30 pixels on one axis and within attackDistance on the other. It then switches to an
 * attacking sub-state. While attacking, update turns it toward the hero, swings the lance's reach
 * back and forth between 0 and weaponRange, and updateWeapon rebuilds both the lance's draw
 * offsets and its world-space collision shape, which draw then uses. The attack ends only after
 * the hero leaves range and at least 500 ms have passed; that exit, and pushTo, both clear the
 * weapon shape. init must run before update or draw, because it creates the animations, lance
 * image and collision shapes.
 */
package game.core.mechanics.character;

import game.core.Constants;
import game.core.mechanics.Direction;
import game.core.mechanics.collision.WeaponCollisionData;
import game.states.GamePlay;

import java.awt.geom.Point2D;

import org.newdawn.slick.Animation;
import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Image;
import org.newdawn.slick.SlickException;
import org.newdawn.slick.Sound;
import org.newdawn.slick.SpriteSheet;
import org.newdawn.slick.geom.Rectangle;
import org.newdawn.slick.geom.Shape;
import org.newdawn.slick.geom.Transform;
import org.newdawn.slick.state.StateBasedGame;

/**
 * Guard derived from the character class.
 * This type Enemy attacks only when the player is on the same
 * height or width.
 * 
 */
public class Guard extends Enemy {

	/**
	 * Animation speed for walking.
	 */
	private static final int GUARD_ANIMATIONSPEED_WALK = 180;
	
	/**
	 * Animation speed for attack.
	 */
	private static final int GUARD_ANIMATIONSPEED_ATTACK = 140;

	/**
	 * Width of the spritesheets frame.
	 */
	private static final int GUARD_WIDTH = 75;
	/**
	 * Height of the spritesheets frame.
	 */
	private static final int GUARD_HEIGHT = 130;

	/**
	 * Attack animations, one per facing, built in init and drawn only while the guard is in the
	 * Custom state with currentState Attacking.
	 */
	Animation upAttack = null;
	Animation downAttack = null;
	Animation leftAttack = null;
	Animation rightAttack = null;

	/**
	 * Represent the visual of the weapon.
	 */
	Image weaponImage;

	/**
	 * Represent the weapons shape.
	 */
	Shape weaponCollision;

	/**
	 * For collision detection.
	 */
	WeaponCollisionData weaponCollisionData;

	/**
	 * Sound file for the weapon.
	 */
	Sound weaponSound;

	/**
	 * Current speed of the weapon.
	 */
	float weaponSpeed = 0.1f;

	/**
	 * The max range.
	 */
	float weaponRange;

	/**
	 * Distance for an attack.
	 */
	float attackDistance = 200;

	/**
	 * Current range of the weapon.
	 */
	float currentWeaponRange = 0;

	/**
	 * X offset of the weapon.
	 */
	float weaponXOffset;

	/**
	 * Y offset of the weapon.
	 */
	float weaponYOffset;

	/**
	 * Current state.
	 */
	State currentState;

	/**
	 * Minimum time left for the current attack.
	 */
	private int attackTime = 500;

	/**
	 * This enum describes the state of the enemy.
	 */
	private enum State {
		/**
		 * Moving along the map using the Enemy behaviour.
		 */
		Moving,
		/**
		 * Attack to target (if possible) with weapon.
		 */
		Attacking
	}

	/**
	 * Constructor for guard.
	 */
	public Guard() {
		// currentState is the guard's own sub-state; it only matters while the inherited charState
		// is Custom.
		currentState = State.Moving;
	}

	@Override
	public void draw(final float screenOffsetX, final float screenOffsetY)
	{
		// The parent draws the ordinary walking and standing states; this method adds the attack
		// pose on top of that.
		super.draw(screenOffsetX, screenOffsetY);
		if (charState == GameCharacter.CharacterState.Dead) {
			return;
		}

		if (charState == GameCharacter.CharacterState.Custom) {
	
			// While blinking, frames where blink is above 100 are not drawn.
			if ((blinking && blink > 100)) {
				return;
			}

			// Screen-space position: world position minus the camera offset.
			final float xPos = this.position.x - screenOffsetX;
			final float yPos = this.position.y - screenOffsetY;

			if (currentState == State.Attacking) {
				switch (direction) {
				case Down:
					// For Down and Right the body is drawn first and the lance over it; for Up and
					// Left the lance is drawn first so the body covers it. The body is shifted so
					// the collision shape's centre sits on the position.
					downAttack.draw(xPos - this.getCollisionShape()
							.getCenterX(), yPos - this.getCollisionShape().
								getCenterY());
					this.weaponImage.draw(xPos + weaponXOffset, yPos
							+ weaponYOffset);
					break;
				case Up:
					this.weaponImage.draw(xPos + weaponXOffset, yPos
							+ weaponYOffset);
					this.upAttack.draw(xPos - this.getCollisionShape()
							.getCenterX(), yPos - this.getCollisionShape().
								getCenterY());
					break;
				case Right:
					this.rightAttack.draw(xPos - this.getCollisionShape()
							.getCenterX(), yPos - this.getCollisionShape().
								getCenterY());
					this.weaponImage.draw(xPos + weaponXOffset, yPos
							+ weaponYOffset);
					break;
				case Left:
					this.weaponImage.draw(xPos + weaponXOffset, yPos
							+ weaponYOffset);
					this.leftAttack.draw(xPos - this.getCollisionShape()
							.getCenterX(), yPos - this.getCollisionShape().
								getCenterY());
					break;
				default:
					break;
				}
			}

		}
	}

	@Override
	public void init(final GameContainer container, final StateBasedGame game)
			throws SlickException {
		maxHP = 3;
		aktHP = maxHP;

		moan = new Sound("data/sound/character/guard.ogg");

		// load sprite
		this.weaponImage = new Image("data/character/lance_front.png");
		final Image guard = new Image("data/character/guard.png");
		// Rows 0 to 3 hold the walk frames (down, up, left, right) and rows 4 to 7 the attack
		// frames in the same order, so the sheet must be at least 8 × 130 = 1040 pixels tall.
		final Image[] anim = new Image[8]; // 4 walk rows, 4 attack rows
		SpriteSheet temp;

		for (int i = 0; i < 8; i++) {
			anim[i] = guard.getSubImage(0, i * GUARD_HEIGHT, guard.getWidth(),
					GUARD_HEIGHT);
		}

		temp = new SpriteSheet(anim[1], GUARD_WIDTH, GUARD_HEIGHT);
		this.up = new Animation(temp, GUARD_ANIMATIONSPEED_WALK);
		temp = new SpriteSheet(anim[0], GUARD_WIDTH, GUARD_HEIGHT);
		this.down = new Animation(temp, GUARD_ANIMATIONSPEED_WALK);
		temp = new SpriteSheet(anim[2], GUARD_WIDTH, GUARD_HEIGHT);
		this.left = new Animation(temp, GUARD_ANIMATIONSPEED_WALK);
		temp = new SpriteSheet(anim[3], GUARD_WIDTH, GUARD_HEIGHT);
		this.right = new Animation(temp, GUARD_ANIMATIONSPEED_WALK);

		this.up.setPingPong(true);
		this.down.setPingPong(true);
		this.left.setPingPong(true);
		this.right.setPingPong(true);

		temp = new SpriteSheet(anim[5], GUARD_WIDTH, GUARD_HEIGHT);
		this.upAttack = new Animation(temp, GUARD_ANIMATIONSPEED_ATTACK);
		temp = new SpriteSheet(anim[4], GUARD_WIDTH, GUARD_HEIGHT);
		this.downAttack = new Animation(temp, GUARD_ANIMATIONSPEED_ATTACK);
		temp = new SpriteSheet(anim[6], GUARD_WIDTH, GUARD_HEIGHT);
		this.leftAttack = new Animation(temp, GUARD_ANIMATIONSPEED_ATTACK);
		temp = new SpriteSheet(anim[7], GUARD_WIDTH, GUARD_HEIGHT);
		this.rightAttack = new Animation(temp, GUARD_ANIMATIONSPEED_ATTACK);

		this.upAttack.setPingPong(true);
		this.downAttack.setPingPong(true);
		this.leftAttack.setPingPong(true);
		this.rightAttack.setPingPong(true);

		this.speed = 0.25f;

		// Weapon
		this.weaponSpeed = 0.08f;
		// The reach moves 0.08 px per ms, so with a range of 20 the lance travels out in about 250
		// ms and back in another 250 ms.
		this.weaponRange = 20;

		this.weaponCollision = new Rectangle(0, 0, weaponImage.getWidth(),
				weaponImage.getHeight());
		// The weapon starts with an empty shape, so the guard hurts nothing until an attack builds
		// a real one.
		weaponCollisionData = new WeaponCollisionData(1, this,
				Constants.EMPTY_COLLISION);

		// The 62 px wide box starts at 6.5, which centres it in the 75 px frame (6.5 + 31 = 37.5).
		// It covers the bottom 30 px of the 130 px frame.
		this.collision = new Rectangle(6.5f, 100, 62, 30);
		// The guard attacks from as far away as the lance image is tall, minus 30.
		attackDistance = weaponImage.getHeight() - 30;
	}

	/**
	 * Stops the attack and removes the weapon collision before being pushed.
	 */
	@Override
	public void pushTo(final float driftX, final float driftY) {
		// The attack is cancelled and the lance shape emptied before the push, so a pushed guard
		// cannot keep hitting with a stale shape.
		currentState = State.Moving;
		weaponCollisionData.setNormalCollisionShape(Constants.EMPTY_COLLISION);
		super.pushTo(driftX, driftY);
	}


	/**
	 * Updates the visual and collision data of the weapon.
	 */
	private void updateWeapon() {
		// Up and Down push the lance along y by currentWeaponRange, and Right and Left along x,
		// with the sign matching the facing.
		switch (direction) {
		case Down:
			weaponImage.setRotation(-180);
			weaponXOffset = -(weaponImage.getWidth() / 2) - 20;
			weaponYOffset = -weaponImage.getHeight() + currentWeaponRange
					- 65;
			break;
		case Up:
			weaponImage.setRotation(0);
			weaponXOffset = -(weaponImage.getWidth() / 2) + 20;
			weaponYOffset = -weaponImage.getHeight() + currentWeaponRange * -1
					- 10;

			break;
		case Right:
			weaponImage.setRotation(90);
			weaponXOffset = -weaponImage.getWidth() + currentWeaponRange;
			weaponYOffset = -weaponImage.getHeight() - 30;
			break;
		case Left:
			weaponImage.setRotation(-90);
			weaponXOffset = currentWeaponRange * -1;
			weaponYOffset = -weaponImage.getHeight() - 30;

			break;
		default:
			break;
		}

		// Both the image and the shape rotate about the bottom centre of the lance box, so the
		// drawn lance and its hit area stay aligned.
		weaponImage.setCenterOfRotation(weaponCollision.getCenterX(),
				weaponCollision.getMaxY());

		// The box is rotated first and then translated to position plus offset, which leaves the
		// shape in world coordinates.
		Shape result = weaponCollision.transform(Transform.createRotateTransform(
				(float) Math.toRadians(weaponImage.getRotation()),
				weaponCollision.getCenterX(), weaponCollision.getMaxY()));
		result = result.transform(Transform.createTranslateTransform(position.x
				+ weaponXOffset, position.y + weaponYOffset));
		weaponCollisionData.setNormalCollisionShape(result);
	}

	@Override
	public void update(final GameContainer container,
			final StateBasedGame game, final int delta)
			throws SlickException {
		super.update(container, game, delta);

		if (charState == GameCharacter.CharacterState.Dead) {
			return;
		}

		// The hero is read from game state 1, cast to GamePlay.
		final Point2D.Float heroPos = ((GamePlay) game.getState(
				1)).getHero().getPosition();
		final float distX = Math.abs(position.x - heroPos.x);
		final float distY = Math.abs(position.y - heroPos.y);

		if (charState == GameCharacter.CharacterState.Moving) {
			// Example: with attackDistance 170, a hero 20 px to the side and 150 px below is close
			// enough to trigger an attack. The check only runs while charState is Moving, so a
			// standing guard never starts one.
			final float posError = 30;
			if ((distX < posError && distY <= attackDistance)
					|| (distY < posError && distX <= attackDistance)) {
				currentState = State.Attacking;
				charState = CharacterState.Custom;
			}
		}
		
		if (charState != GameCharacter.CharacterState.Custom) {
			return;
		}

		if (currentState == State.Attacking) {
			// Find out what direction to look at
			final float k = ((position.y - heroPos.y) / (position.x - heroPos.x
					+ (0.001f)));
			if (position.x - heroPos.x + (0.001f) < 0) {
				if (k > 1) {
					direction = Direction.Down;
				} else {
					if (k < -1) {
						direction = Direction.Up;
					} else {
						direction = Direction.Right;
					}
				}
			} else {
				if (k > 1) {
					direction = Direction.Up;
				} else {
					if (k < -1) {
						direction = Direction.Down;
					} else {
						direction = Direction.Left;
					}
				}

			}

			// The bounds are checked before the step is added, so the reach can overshoot by one
			// step; it is then clamped and its direction reversed.
			if (currentWeaponRange > this.weaponRange) {
				weaponSpeed *= -1;
				currentWeaponRange = this.weaponRange;
			} else {
				if (currentWeaponRange < 0) {
					weaponSpeed *= -1;
					currentWeaponRange = 0;
				}
			}
			currentWeaponRange += weaponSpeed * delta;
			updateWeapon();

			// attackTime is only reset to 500 when an attack ends, so each attack lasts at least
			// 500 ms.
			if (attackTime > 0) {
				attackTime -= delta;
			}

			// The attack ends once either axis distance exceeds attackDistance; the 30 px
			// alignment does not need to break.
			if ((distX > attackDistance || distY > attackDistance)
					&& attackTime <= 0) {
				attackTime = 500;
				currentState = State.Moving;
				currentWeaponRange = 0;
				this.weaponCollisionData
						.setNormalCollisionShape(Constants.EMPTY_COLLISION);
				resetCharacterState();
			}
		}
	}

	@Override
	public WeaponCollisionData getWeaponCollision() {
		// Returns the same object whose shape update and pushTo keep rewriting, so callers always
		// see the current lance area.
		return this.weaponCollisionData;
	}
}
