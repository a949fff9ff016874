/*
 * Boss enemy that swings a morning star on a chain around itself and cycles through attack phases.
 * Each update turns the head toward the hero. Unless the boss is hit or dead, it then runs the
 * current phase: Normal circles the weapon and counts down nextPhase before randomly choosing
 * Throw, Round or AreaThrow, and those phases hand back to Normal through resetPhase. After each
 * phase step the chain anchor and weapon collision shape are recomputed. The boss activates and
 * starts the boss fight once the hero stands inside the boss area centred on it. The dialog
 * setters keep Dialog.usedDialogs in step with the assigned id.
 */
package game.core.mechanics.character;

import game.core.Constants;
import game.core.mechanics.Direction;
import game.core.mechanics.collision.WeaponCollisionData;
import game.core.mechanics.dialog.Dialog;
import game.states.GamePlay;

import java.awt.geom.Point2D;
import java.awt.geom.Point2D.Float;

import org.newdawn.slick.Animation;
import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Image;
import org.newdawn.slick.SlickException;
import org.newdawn.slick.SpriteSheet;
import org.newdawn.slick.geom.Rectangle;
import org.newdawn.slick.geom.Shape;
import org.newdawn.slick.geom.Transform;
import org.newdawn.slick.state.StateBasedGame;

public class BigGuard extends Enemy {
	private static final int WIDTH = 152;
	private static final int HEIGHT = 151;

	private static final int WALK_ANIM_SPEED = 200;

	private static final int ATTACK_ANIM_SPEED = 150;

	private int weaponDamage;

	private Shape weaponCollision;
	/**
	 * Only the size of this rectangle matters; getNormalizedBossArea re-centres it on the boss
	 * every time.
	 */
	public Rectangle bossArea = new Rectangle(0, 0, 2400, 1230);

	private static final int CHAIN_BALLS = 10;

	private Animation attackUp, attackDown, attackLeft, attackRight;
	private Animation roundUp, roundDown, roundLeft, roundRight;

	private Image weapon, chain;
	private Image[] head;
	/**
	 * Index into head (0..7), chosen by lookAtHero from the hero's direction.
	 */
	private int currentHead = 0;
	private float headOffset = 17;
	/**
	 * Stays false until the hero enters the boss area; until then super.update is skipped, so the
	 * boss stands still.
	 */
	private boolean active = false;

	private Float weaponPos = new Float();
	/**
	 * In degrees; updateWeaponRotation keeps it in [0, 360).
	 */
	private float weaponAngle = 0;
	private static final float NORMAL_WEAPON_DISTANCE = 150;
	private static final float NORMAL_WEAPON_SPEED = 0.35f;

	private float weaponDistance = NORMAL_WEAPON_DISTANCE;
	private float weaponSpeed = NORMAL_WEAPON_SPEED;
	private WeaponCollisionData weaponData;

	/**
	 * Anchor point the chain hangs from, recomputed from position and facing by
	 * updateWeaponCenter.
	 */
	private Float weaponCenter = new Float();

	// throw attack
	private float throwX = 0, throwY = 0;
	private static final float MAX_THROW_DISTANCE = 800;
	/**
	 * Divisor that turns the 800-pixel throw vector into a per-millisecond step, so a full throw
	 * takes about 3000 ms each way.
	 */
	private static final int THROWSPEED = 3000;
	private static final float AREA_THROW_SPEED = 0.3f;

	/**
	 * Shared by Throw and AreaThrow as stage flags and cleared by resetPhase.
	 */
	private boolean pullBack = false;
	private boolean thrown = false;

	private float angleIncrease = 0;
	private float throwAngle = 0;

	// rotate attack
	private boolean expand = true;
	private static final float MAX_ROUND_DISTANCE = 400;
	private static final float DISTANCE_INCREASE = 0.3f;
	private static final float ROUND_SPEED = 0.6f;
	/**
	 * Milliseconds the Round attack waits before expanding, also the pause before an area throw
	 * starts sweeping.
	 */
	private static final int DEFAULT_WAIT = 600;

	private int waitTime = DEFAULT_WAIT;

	// internal
	private enum AttackPhase {
		Normal, Round, Throw, AreaThrow
	}

	private AttackPhase phase = AttackPhase.Normal;

	/**
	 * Countdown in milliseconds while in Normal; the first attack comes after 3000 ms, later ones
	 * after a random 2000 to 6000 ms.
	 */
	private int nextPhase = 3000;

	// dialog
	private Dialog dialog;
	/**
	 * -1 means no dialog is assigned.
	 */
	private int dialogID = -1;

	public int getDialogID() {
		return dialogID;
	}

	public Dialog getBossDialog() {
		return dialog;
	}

	/**
	 * Sets boss dialog<br>
	 * The previously used dialog id is released and the new one is marked as used.
	 */
	public void setBossDialog(Dialog bossDialog) {
		this.dialog = bossDialog;
		if(dialogID != -1) {
			// The id is boxed so removal matches by value.
			Dialog.usedDialogs.remove(Integer.valueOf(dialogID));
		}
		if (dialog != null) {
			dialogID = dialog.getId();
			Dialog.usedDialogs.add(dialogID);
		} else {
			dialogID = -1;
		}
	}

	/**
	 * Sets boss dialog id<br>
	 * The previously used dialog id is released and the new one is marked as used.
	 */
	public void setDialogID(int dialogID) {
		if(this.dialogID != -1) {
			Dialog.usedDialogs.remove(Integer.valueOf(this.dialogID));
		}
		this.dialogID = dialogID;
		if(this.dialogID != -1) {
			Dialog.usedDialogs.add(this.dialogID);
		}
		// Only the id is kept here; init resolves the Dialog object from the map data.
		this.dialog = null;
	}

	public Rectangle getBossArea() {
		return bossArea;
	}

	public Rectangle getNormalizedBossArea() {
		// Translates by the offset between the boss and the rectangle's centre. Example: the
		// 2400x1230 area centred at (1200, 615) with the boss at (3000, 1000) becomes the
		// rectangle from (1800, 385) to (4200, 1615).
		Shape trans = bossArea.transform(Transform.createTranslateTransform(position.x - bossArea.getCenterX(),
				position.y - bossArea.getCenterY()));
		return new Rectangle(trans.getMinX(), trans.getMinY(), trans.getWidth(), trans.getHeight());
	}

	private boolean isMorningStarDrawable() {
		// The morning star is hidden while alerted, dead, hit or waiting.
		if (charState != CharacterState.Alert && charState != CharacterState.Dead && charState != CharacterState.Hit
				&& charState != CharacterState.Waiting)
			return true;
		else
			return false;
	}

	private void drawMorningStar(float x, float y) {
		if (!isMorningStarDrawable())
			return;

		// Ten balls sit at steps of one tenth of the anchor-to-weapon span plus 2 pixels. For a
		// weapon 150 pixels right of the anchor the step is 17 pixels.
		float disX = (weaponPos.x - weaponCenter.x) / CHAIN_BALLS + 2;
		float disY = (weaponPos.y - weaponCenter.y) / CHAIN_BALLS + 2;
		for (int i = 1; i < CHAIN_BALLS + 1; ++i) {
			chain.draw(weaponCenter.x + disX * i - x - chain.getWidth() / 2,
					weaponCenter.y - y - chain.getHeight() / 2 + disY * i);
		}

		// weaponCollision is an image-sized rectangle at the origin, so its centre is half the
		// image size and the image ends up centred on weaponPos.
		weapon.draw(weaponPos.x - x - weaponCollision.getCenterX(), weaponPos.y - y - weaponCollision.getCenterY());
	}

	@Override
	public void draw(float x, float y) {
		// A weapon above the boss is drawn first so the body covers it; otherwise it is drawn
		// after the body further down.
		if (weaponPos.y < position.y && isMorningStarDrawable())
			drawMorningStar(x, y);

		Image headImage = head[currentHead];
		// The head is drawn above the top of the body sprite, lifted further by headOffset.
		headImage.draw(position.x - x - headImage.getWidth() / 2, position.y - y - HEIGHT - headOffset);

		super.draw(x, y);
		// Attack sprites are drawn only in the Custom state. While blinking they are skipped once
		// blink exceeds 100, which makes the sprite flicker.
		if (charState == CharacterState.Custom && (!blinking || blink < 100)) {
			if (blinking && blink > 100)
				// Currently hit - so don't draw if in right phase
				return;
			// Round uses the spinning sprites; Throw and AreaThrow share the attack sprites.
			if (phase == AttackPhase.Round) { // rotating
				switch (direction) {
				case Up:
					roundUp.draw(position.x - x - collision.getCenterX(), position.y - y - collision.getCenterY());
					break;
				case Down:
					roundDown.draw(position.x - x - collision.getCenterX(), position.y - y - collision.getCenterY());
					break;
				case Left:
					roundLeft.draw(position.x - x - collision.getCenterX(), position.y - y - collision.getCenterY());
					break;
				case Right:
					roundRight.draw(position.x - x - collision.getCenterX(), position.y - y - collision.getCenterY());
					break;
				default:
					break;
				}

			} else { // normal throw or area throw - same images
				switch (direction) {
				case Up:
					attackUp.draw(position.x - x - collision.getCenterX(), position.y - y - collision.getCenterY());
					break;
				case Down:
					attackDown.draw(position.x - x - collision.getCenterX(), position.y - y - collision.getCenterY());
					break;
				case Left:
					attackLeft.draw(position.x - x - collision.getCenterX(), position.y - y - collision.getCenterY());
					break;
				case Right:
					attackRight.draw(position.x - x - collision.getCenterX(), position.y - y - collision.getCenterY());
					break;
				default:
					break;
				}

			}
		}
		if (weaponPos.y >= position.y && isMorningStarDrawable())
			drawMorningStar(x, y);

	}

	private void lookAtHero(Float heroPos) {
		float disX = heroPos.x - position.x;
		float disY = heroPos.y - position.y;
		// Avoids division by zero; a hero straight above or below is then treated as being on the
		// right.
		if (disX == 0)
			disX = 0.1f;
		// The slope picks one of eight head images. Example: hero 100 left and 200 below gives k =
		// -2, so head 1, the same as hero 100 right and 200 below (k = 2).
		float k = disY / disX;
		// Facing up or down uses a lower head lift than facing sideways.
		if (direction == Direction.Up || direction == Direction.Down)
			headOffset = 11;
		else
			headOffset = 17;

		if (disX < 0) { // links
			if (k > 1.5) {
				currentHead = 5;
			} else if (k > 0.5) {
				currentHead = 6;
			} else if (k < -1.5) {
				currentHead = 1;
			} else if (k < -0.5) {
				currentHead = 0;
			} else {
				currentHead = 7;
			}
		} else if (disX > 0) {
			if (k > 1.5) {
				currentHead = 1;
			} else if (k > 0.5) {
				currentHead = 2;
			} else if (k < -1.5) {
				currentHead = 5;
			} else if (k < -0.5) {
				currentHead = 4;
			} else {
				currentHead = 3;
			}
		}
	}

	private void updateWeaponCollision() {
		if (isMorningStarDrawable()) {
			weaponData.setNormalCollisionShape(weaponCollision.transform(Transform.createTranslateTransform(
					weaponPos.x - weaponCollision.getCenterX(), weaponPos.y - weaponCollision.getCenterY())));
		} else {
			// While the weapon is hidden its collision is emptied so it cannot hit anything.
			weaponData.setNormalCollisionShape(Constants.EMPTY_COLLISION);
		}
	}

	private void updateWeaponCenter() {
		weaponCenter.x = position.x;
		// The anchor sits 50 pixels above the boss, another 50 higher while spinning, and is
		// shifted sideways by facing.
		weaponCenter.y = position.y - 50;
		if (phase == AttackPhase.Round)
			weaponCenter.y -= 50;
		switch (direction) {
		case Up:
			weaponCenter.x += 20;
			break;
		case Down:
			weaponCenter.x -= 20;
			break;
		case Left:
			weaponCenter.x -= 30;
			break;
		case Right:
			weaponCenter.x += 30;
			break;
		default:
			break;
		}

	}

	private void updateWeaponRotation(int delta) {
		// Adding 360 before the modulo keeps the angle non-negative when weaponSpeed is negative.
		// Example: angle 10, speed -0.6, delta 20 gives 358.
		weaponAngle += weaponSpeed * delta + 360;
		weaponAngle %= 360;

		double rad = Math.toRadians(weaponAngle);
		weaponPos.x = weaponCenter.x + (float) (Math.cos(rad) * weaponDistance);
		weaponPos.y = weaponCenter.y + (float) (Math.sin(rad) * weaponDistance);
	}

	private void updateWeaponThrow(int delta) {
		// throw attack
		if (weaponDistance > 0 && !thrown) { // pull the weapon in before
												// throwing
			weaponDistance -= delta * 0.2f;
			updateWeaponRotation(delta);
		} else {
			thrown = true;
			if (!pullBack) { // throw
				weaponPos.x += throwX * delta;
				weaponPos.y += throwY * delta;
				// Measured from the current anchor, so the boss moving changes where the
				// turnaround happens.
				if (weaponPos.distance(weaponCenter) >= MAX_THROW_DISTANCE) {
					pullBack = true;
				}
			} else { // throw back
				weaponPos.x -= throwX * delta;
				weaponPos.y -= throwY * delta;
				// Back within the normal orbit radius ends the attack.
				if (weaponPos.distance(weaponCenter) <= NORMAL_WEAPON_DISTANCE) { // reset
					resetPhase();
				}
			}
		}

	}

	/**
	 * The attack animations do not loop, so they must be restarted for each new attack to play
	 * from the first frame.
	 */
	private void resetAttackAnimations() {
		attackDown.restart();
		attackUp.restart();
		attackRight.restart();
		attackLeft.restart();
		roundDown.restart();
		roundUp.restart();
		roundLeft.restart();
		roundRight.restart();
	}

	private void updateWeaponRound(int delta) {

		// First waitTime counts down; then the radius grows at 0.3 px/ms until 400, then shrinks
		// back to 150. Example: 150 to 400 takes about 833 ms after the 600 ms wait.
		if (expand && waitTime <= 0) {
			weaponDistance += DISTANCE_INCREASE * delta;
		} else if (!expand) {
			weaponDistance -= DISTANCE_INCREASE * delta;
		} else {
			waitTime -= delta;
		}

		if (expand && (weaponPos.distance(weaponCenter) >= MAX_ROUND_DISTANCE && waitTime <= 0)) {
			expand = false;
		} else if (!expand && (weaponPos.distance(weaponCenter) <= NORMAL_WEAPON_DISTANCE)) {
			resetPhase();
		}

		updateWeaponRotation(delta);
	}

	private void updateWeaponAreaThrow(int delta, Float heroPos) {
		// Nothing happens but normal rotation until the boss reaches the last step of the path set
		// up when AreaThrow was chosen.
		if (path.getLength() == currentStep + 1) {
			if (!thrown) {// throw
				// The start angle depends on the hero's quadrant. For left-up and right-down the
				// spin direction is reversed so the weapon approaches from the right side.
				charState = CharacterState.Custom;
				if (heroPos.x < position.x) { // hero is left
					direction = Direction.Left;
					if (heroPos.y > position.y) { // hero is left down
						throwAngle = 20;
					} else { // hero is left up
						throwAngle = 340;
						weaponSpeed *= -1;
					}
				} else { // hero is right
					direction = Direction.Right;
					if (heroPos.y < position.y) { // hero is right up
						throwAngle = 200;
					} else { // hero is right down
						throwAngle = 160;
						weaponSpeed *= -1;
					}

				}

				thrown = true;
				updateWeaponRotation(delta);
				waitTime = DEFAULT_WAIT;

			} else if (waitTime <= 0) {// rotate until the throw angle is
										// reached, then sweep towards the hero
				float error = 4;
				// Within 4 degrees of the start angle, the weapon begins the sweep toward the
				// opposite side.
				if (weaponAngle >= throwAngle - error && weaponAngle <= throwAngle + error && !pullBack) {
					pullBack = true;
					weaponSpeed = AREA_THROW_SPEED;
					// throwAngle holds one of the four whole values set above, so the int cast
					// matches a case. Sweeps toward 0 from 200 count up through the wrap at 360;
					// from 160 they count down.
					switch ((int) throwAngle) {
					case 20:
						throwAngle = 180;
						angleIncrease = weaponSpeed;
						break;
					case 160:
						throwAngle = 0;
						angleIncrease = -weaponSpeed;
						break;
					case 200:
						throwAngle = 0;
						angleIncrease = weaponSpeed;
						break;
					case 340:
						throwAngle = 180;
						angleIncrease = -weaponSpeed;
						break;
					}
				} else if (pullBack) {
					if (weaponAngle >= throwAngle - error && weaponAngle <= throwAngle + error) { // reached
																									// hero
						weaponSpeed = 1.6f;
						if (weaponDistance <= NORMAL_WEAPON_DISTANCE) { // reset
							resetPhase();
						} else {
							weaponDistance -= delta * weaponSpeed;
						}
					} else {
						weaponAngle += delta * angleIncrease;
						weaponAngle %= 360;

						// During the sweep the radius follows the hero's distance at 1 px/ms, with
						// a 4-pixel dead band to stop jitter.
						double dist = heroPos.distance(position);
						if (weaponDistance < dist - error) {
							weaponDistance += 1f * delta;
						} else if (weaponDistance > dist + error) {
							weaponDistance -= 1f * delta;
						}

					}
					// Position is set here directly because the angle was stepped by
					// angleIncrease, not by updateWeaponRotation.
					double rad = Math.toRadians(weaponAngle);
					weaponPos.x = weaponCenter.x + (float) (Math.cos(rad) * weaponDistance);
					weaponPos.y = weaponCenter.y + (float) (Math.sin(rad) * weaponDistance);
				} else {// rotation when accelerating
					updateWeaponRotation(delta);
				}

			} else {
				waitTime -= delta;
				updateWeaponRotation(delta);
			}
		} else {
			updateWeaponRotation(delta);
		}

	}

	@Override
	public void update(GameContainer container, StateBasedGame game, int delta) throws SlickException {
		if (game == null)
			return;

		// The inherited update also handles getting up after a hit, so it runs only once the fight
		// is active.
		if (active) // Enable standing up again...
			super.update(container, game, delta);

		// Game state 1 is cast to GamePlay here and elsewhere in the class.
		Hero hero = ((GamePlay) game.getState(1)).getHero();
		Float heroPos = hero.getPosition();
		lookAtHero(heroPos);

		if (charState != CharacterState.Hit && charState != CharacterState.Dead) {
			switch (phase) {
			case Normal:
				if (isMorningStarDrawable()) { // morning star flies around -
												// normal - update with
												// standard rotation
					updateWeaponCenter();
					updateWeaponRotation(delta);
				}
				nextPhase -= delta;
				if (nextPhase <= 0) {
					// Each branch draws a fresh random number, giving chances of about 1/3, 2/9
					// and 4/27. In the remaining case no attack starts, and because nextPhase
					// stays at or below zero the draw repeats next frame.
					if (Math.random() < 0.333333) {// throw, distance fixed to
													// 800px
						phase = AttackPhase.Throw;
						float distance = (float) heroPos.distance(position);
						float distX = heroPos.x - position.x;

						float distY = heroPos.y - position.y;

						// Scales the direction to the hero to length 800, so the throw range does
						// not depend on how far away the hero is.
						distX = MAX_THROW_DISTANCE * distX / distance;
						distY = MAX_THROW_DISTANCE * distY / distance;
						throwX = distX / THROWSPEED;
						throwY = distY / THROWSPEED;

						charState = CharacterState.Custom;
					} else if (Math.random() < 0.33333) {// rotate
						phase = AttackPhase.Round;
						weaponSpeed = ROUND_SPEED;
						charState = CharacterState.Custom;
					} else if (Math.random() < 0.33333) {// area throw
						weaponSpeed = ROUND_SPEED;

						GamePlay gamePlay = (GamePlay) game.getState(1);
						Point2D pathPoint;
						// The path target is near the viewport edge away from the hero, vertically
						// centred in the viewport.
						if (heroPos.x > position.x) {// hero is right
							pathPoint = new Float(gamePlay.getViewport().getX() + collision.getWidth(), gamePlay
									.getViewport().getCenterY());
						} else { // hero is left
							pathPoint = new Float(gamePlay.getViewport().getMaxX() - collision.getWidth(), gamePlay
									.getViewport().getCenterY());
						}
						gamePlay.getCollisionManager().getPath(position, pathPoint, this, path);

						getNewPath = 500;
						phase = AttackPhase.AreaThrow;
					}

					// reset attack animations
					resetAttackAnimations();
				}
				break;
			case Round:
				updateWeaponRound(delta);
				break;
			case Throw:
				updateWeaponThrow(delta);
				break;
			case AreaThrow:
				getNewPath = 500;
				updateWeaponAreaThrow(delta, heroPos);
				break;
			default:
				break;
			}
			// Anchor and collision are refreshed after the phase step so collision matches this
			// frame's weapon position.
			updateWeaponCenter();
			updateWeaponCollision();
			// Activation happens once, when the hero's whole collision shape lies inside the boss
			// area centred on the boss.
			if (!active && getNormalizedBossArea().contains(hero.getNormalCollisionShape())) {
				active = true;
				((GamePlay) game.getState(1)).startBossfight(this);
				charState = CharacterState.Standing;
			}

		} else { // Hit or dead - don't do attack!
			updateWeaponCollision();
			// resetPhase sets Moving, so the previous Hit or Dead state is restored afterwards.
			// The weapon returns to its normal orbit without interrupting the hit.
			if (phase != AttackPhase.Normal) { // reset position to normal
												// position if you are hit in
												// another form
				CharacterState old = charState;
				resetPhase();
				charState = old;
			}
			super.update(container, game, delta); // does everything that's
													// neccessary - all other
													// bossy stuff has no
													// influence if hit or dead
		}

	}

	private void resetPhase() {
		pullBack = false;
		thrown = false;
		charState = CharacterState.Moving;
		phase = AttackPhase.Normal;
		// Next attack comes after 2000 to 6000 ms.
		nextPhase = (int) (2000 + Math.random() * 4000);
		weaponDistance = NORMAL_WEAPON_DISTANCE;
		weaponSpeed = NORMAL_WEAPON_SPEED;
		expand = true;
		waitTime = DEFAULT_WAIT;
	}

	@Override
	public void init(GameContainer container, StateBasedGame game) throws SlickException {
		Image tmp = new Image("data/character/BigGuard.png");
		Image[] anims = new Image[12];
		for (int i = 0; i < anims.length; i++) {
			// The sheet holds twelve rows of HEIGHT pixels: walk down, up, left, right; attack
			// down, up, left, right; then spin up, down, left, right.
			anims[i] = tmp.getSubImage(0, i * HEIGHT, tmp.getWidth(), HEIGHT);
		}
		// init dialog
		if (game != null && dialogID != -1) {
			GamePlay g = (GamePlay) game.getState(1);
			dialog = g.getMapData().getDialogs().get(dialogID);
			if (dialog != null) {
				dialog.setType(Dialog.SpeakerType.BigGuard);
				dialog.init();
			}
		}

		SpriteSheet sheet = new SpriteSheet(anims[1], WIDTH, HEIGHT);
		up = new Animation(sheet, WALK_ANIM_SPEED);
		sheet = new SpriteSheet(anims[0], WIDTH, HEIGHT);
		down = new Animation(sheet, WALK_ANIM_SPEED);
		sheet = new SpriteSheet(anims[2], WIDTH, HEIGHT);
		left = new Animation(sheet, WALK_ANIM_SPEED);
		sheet = new SpriteSheet(anims[3], WIDTH, HEIGHT);
		right = new Animation(sheet, WALK_ANIM_SPEED);

		// Walking frames play forward and back.
		up.setPingPong(true);
		down.setPingPong(true);
		left.setPingPong(true);
		right.setPingPong(true);

		sheet = new SpriteSheet(anims[5], WIDTH, HEIGHT);
		attackUp = new Animation(sheet, ATTACK_ANIM_SPEED);
		sheet = new SpriteSheet(anims[4], WIDTH, HEIGHT);
		attackDown = new Animation(sheet, ATTACK_ANIM_SPEED);
		sheet = new SpriteSheet(anims[6], WIDTH, HEIGHT);
		attackLeft = new Animation(sheet, ATTACK_ANIM_SPEED);
		sheet = new SpriteSheet(anims[7], WIDTH, HEIGHT);
		attackRight = new Animation(sheet, ATTACK_ANIM_SPEED);

		// Attack animations hold their last frame until resetAttackAnimations restarts them.
		attackUp.setLooping(false);
		attackDown.setLooping(false);
		attackLeft.setLooping(false);
		attackRight.setLooping(false);

		sheet = new SpriteSheet(anims[8], WIDTH, HEIGHT);
		roundUp = new Animation(sheet, ATTACK_ANIM_SPEED);
		sheet = new SpriteSheet(anims[9], WIDTH, HEIGHT);
		roundDown = new Animation(sheet, ATTACK_ANIM_SPEED);
		sheet = new SpriteSheet(anims[10], WIDTH, HEIGHT);
		roundLeft = new Animation(sheet, ATTACK_ANIM_SPEED);
		sheet = new SpriteSheet(anims[11], WIDTH, HEIGHT);
		roundRight = new Animation(sheet, ATTACK_ANIM_SPEED);

		roundUp.setLooping(false);
		roundDown.setLooping(false);
		roundLeft.setLooping(false);
		roundRight.setLooping(false);
		head = new Image[8];
		Image tmpHead = new Image("data/character/BigGuard_Head.png");
		for (int i = 0; i < head.length; i++) {
			// The head image is cut into eight strips 82 pixels wide, indexed as lookAtHero
			// expects.
			head[i] = tmpHead.getSubImage(i * 82, 0, 82, tmpHead.getHeight());
		}
		weapon = new Image("data/character/morningStar.png");
		// Kept at the origin and translated to weaponPos each frame by updateWeaponCollision.
		weaponCollision = new Rectangle(0, 0, weapon.getWidth(), weapon.getHeight());
		chain = new Image("data/character/chain.png");

		speed = 0.1f;

		collision = new Rectangle(30, 80, 92, 92);

		weaponDamage = 3;

		bodyDamage = 2;
		maxHP = 10;
		aktHP = 10;
		// The weapon has no collision until the first update sets its shape.
		weaponData = new WeaponCollisionData(weaponDamage, this, Constants.EMPTY_COLLISION);

	}

	@Override
	public WeaponCollisionData getWeaponCollision() {
		return weaponData;
	}

	public void resetBoss() {
		aktHP = maxHP;
		active = false;
		// Waiting hides the morning star; the attack phase itself is left as it is.
		charState = CharacterState.Waiting;

	}
}
