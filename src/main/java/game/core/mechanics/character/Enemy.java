package game.core.mechanics.character;

import game.core.mechanics.collision.WeaponCollisionData;
import game.states.GamePlay;

import java.awt.geom.Point2D;

import org.newdawn.slick.Animation;
import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Image;
import org.newdawn.slick.SlickException;
import org.newdawn.slick.Sound;
import org.newdawn.slick.SpriteSheet;
import org.newdawn.slick.geom.Vector2f;
import org.newdawn.slick.state.StateBasedGame;

/**
 *         This class represents an abstract enemy in the game. It is the base
 *         class for all enemies in this game, so if you want to add enemies to
 *         the game you have to inherit from this class.
 * 
 */
public abstract class Enemy extends GameCharacter {

	// Health Points
	short aktHP; // current HP
	short maxHP; // maximum HP

	// Sounds
	Sound alertSound;

	// animations
	Animation alertAnimation;
	Animation deathAnimation;

	// sounds
	Sound moan = null;

	// body damage
	int bodyDamage;

	/**
	 * Makes the dying sound play once, whether death is reached through decreaseHP or seen first
	 * in update.
	 */
	private boolean playedOnce = false;

	/**
	 * Both are millisecond timers. getNewPath counts down to the next path request.
	 * retryPathfinding limits straight-line chasing and is reset to 5000 after each request.
	 */
	protected int getNewPath = 0;
	protected int retryPathfinding = 5000;

	/**
	 * Loads the death and alert animations and the dying sound.
	 */
	public Enemy() {
		super();
		// Enemies start Waiting instead of GameCharacter's default Standing.
		charState = CharacterState.Waiting;

		// If loading fails, the trace is only printed and the fields not yet assigned stay null.
		try {
			Image death = new Image("data/death.png");
			SpriteSheet deathSprite = new SpriteSheet(death, 104, death.getHeight());
			deathAnimation = new Animation(deathSprite, 50);
			deathAnimation.setLooping(false);

			Image alert = new Image("data/alert.png");
			SpriteSheet alertSprite = new SpriteSheet(alert, 50, 50);
			alertAnimation = new Animation(alertSprite, 150);
			alertAnimation.setLooping(false);

			sfx = new Sound("data/sound/sfx/dying.ogg");
		} catch (SlickException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getCollisionType() {
		return 2;
	}

	/**
	 * With this method you can decrease the HP of enemies.
	 * 
	 * @param value
	 */
	public void decreaseHP(int value) {
		// Enemies cannot lose HP while Hit. aktHP is a short, so the compound subtraction narrows
		// the result. With 3 HP, a value of 2 leaves 1 and the moan plays. A value of 5 gives -2,
		// which is clamped to 0 and the enemy dies.
		if (charState == CharacterState.Hit)
			return; // CAN'T LOWER WHEN HIT

		aktHP -= value;
		if (aktHP <= 0) {
			aktHP = 0;
			charState = CharacterState.Dead;
			sfx.play();
			playedOnce = true;
		} else if (moan != null)
			moan.play();

	}

	public short getAktHP() {
		return aktHP;
	}

	public int getBodyDamage() {
		return bodyDamage;
	}

	public abstract WeaponCollisionData getWeaponCollision();

	@Override
	public void draw(float x, float y) {
		if (charState == CharacterState.Dead) {
			// The death animation is drawn centred horizontally with its bottom edge at position.
			deathAnimation.draw(position.x - x - deathAnimation.getWidth() / 2,
					position.y - y - deathAnimation.getHeight());
		} else {
			super.draw(x, y);

			// draw the alert exclamation mark
			if (charState == CharacterState.Alert) {
				// The alert mark sits above the collision centre.
				alertAnimation.draw(position.x - x - alertAnimation.getWidth() / 2,
						position.y - y - collision.getCenterY() - alertAnimation.getHeight());
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * game.core.mechanics.character.GameCharacter#update(org.newdawn.slick.
	 * GameContainer, org.newdawn.slick.state.StateBasedGame, int)
	 */
	@Override
	public void update(GameContainer container, StateBasedGame game, int delta) throws SlickException {
		Point2D.Float heroPos = ((GamePlay) game.getState(1)).getHero().getPosition();
		/*
		 * Every enemy has its own AI, so from here go to each enemy specific class and
		 * look if there is some extra AI stuff. Special attacks are working in custom
		 * state.
		 */
		switch (charState) {
		case Waiting:
			// search for player and alert this monster
			if (position.x < (heroPos.x - 576.0f)
					|| position.x > (heroPos.x + 576.0f)
					|| position.y < (heroPos.y - 296.0f)
					|| position.y > (heroPos.y + 296.0f))
				charState = CharacterState.Waiting;
			else
				charState = CharacterState.Alert;
			break;

		case Alert:
			// do alert animation, then move
			if (alertAnimation.isStopped()) {
				charState = CharacterState.Moving;
			}
			break;

		case Moving:
			// follow the path to the hero
			if (retryPathfinding > 0
					&& (heroPos.distance(position) < 128.0 || path.getLength() == 0)) {
				// near the hero or no path: head straight for him
				path.clear();
				path.appendStep((int) heroPos.x, (int) heroPos.y);
				currentStep = 0;
				getNewPath = 0;
				retryPathfinding -= delta;

			} else { // use generated path
				if(getNewPath <= 0) {
					((GamePlay) game.getState(1)).getCollisionManager().getPath(position, heroPos, this, path);
					// A new path is requested at most every 500 ms. Following starts at step 1,
					// skipping the first step.
					getNewPath = 500;
					currentStep = 1;
					retryPathfinding = 5000;
				}
				getNewPath -= delta;
			}
			super.update(container, game, delta);
			break;

		case Standing:
			// go back to moving towards the hero
			charState = CharacterState.Moving;
			break;

		case Hit:
			// leaving this state is handled in the superclass
			super.update(container, game, delta);
			break;

		case Dead:
			// all enemies share the same dying behaviour
			lastMovement = new Vector2f();
			if (!playedOnce) {
				sfx.play();
				playedOnce = true;
			}

			if (deathAnimation.isStopped())
				((GamePlay) game.getState(1))
						.removeEntity(this);
			break;

		case Custom:
			// own AI is working, only update while blinking
			if (blinking)
				super.update(container, game, delta);
			break;
		}
	}

}
