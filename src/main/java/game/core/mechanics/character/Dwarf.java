/*
 * Dwarf is a one-hit enemy that lets Enemy run its shared state machine of waiting, alerting,
 * path-following, hit and death, then adds straight-line stalking of the hero while in Custom
 * state. init must run before drawing or updating, since it fills the stats, the collision box and
 * the four walking animations.
 */
package game.core.mechanics.character;

import game.core.mechanics.Direction;
import game.core.mechanics.collision.WeaponCollisionData;
import game.states.GamePlay;

import java.awt.geom.Point2D;

import org.newdawn.slick.Animation;
import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Image;
import org.newdawn.slick.SlickException;
import org.newdawn.slick.SpriteSheet;
import org.newdawn.slick.geom.Rectangle;
import org.newdawn.slick.state.StateBasedGame;

public class Dwarf extends Enemy {

	// png info
	private static final int dwarfHeight = 110;
	private static final int dwarfWidth = 62;

	public Dwarf() {
		super();
	}

	@Override
	public void init(GameContainer container, StateBasedGame game) throws SlickException {

		// base speed
		speed = 0.3f;
		// collision shape
		collision = new Rectangle(0, 80, dwarfWidth, 30);
		// maximum HP
		maxHP = 1;
		// maxHP is 1, so any decreaseHP of at least 1 brings aktHP to 0 and sets Dead.
		aktHP = maxHP;
		// damage which the enemy make on impact
		bodyDamage = 2;

		// grab animations
		Image dwarf = new Image("data/character/dwarf.png");
		Image[] anim = new Image[4];
		// The png stacks one row per direction, each row 110 pixels tall, so row i starts at y = i
		// * 110, for example row 2 at y = 220.
		for (int i = 0; i < 4; i++) {
			anim[i] = dwarf.getSubImage(0, i * dwarfHeight, dwarf.getWidth(), dwarfHeight);
		}
		// Row order in the image is down, up, left, right, so row 1 feeds the up animation.
		SpriteSheet temp = new SpriteSheet(anim[1], dwarfWidth, dwarfHeight);
		up = new Animation(temp, 180);

		temp = new SpriteSheet(anim[0], dwarfWidth, dwarfHeight);
		down = new Animation(temp, 180);

		temp = new SpriteSheet(anim[2], dwarfWidth, dwarfHeight);
		left = new Animation(temp, 180);

		temp = new SpriteSheet(anim[3], dwarfWidth, dwarfHeight);
		right = new Animation(temp, 180);

		// set pingpong for all animations
		up.setPingPong(true);
		down.setPingPong(true);
		left.setPingPong(true);
		right.setPingPong(true);

	}

	@Override
	public void update(GameContainer container, StateBasedGame game, int delta) throws SlickException {
		// The shared state machine runs first and may set Dead, so the check below must come after
		// it.
		super.update(container, game, delta);

		// when dead, do not take care ..
		if (charState == CharacterState.Dead)
			return;

		Point2D.Float heroPos = ((GamePlay) game.getState(1)).getHero().getPosition();

		// AI only works when character is custom
		switch (charState) {
		case Custom:
			// simple stalking attack
			float moveError = 3;

			// Clearing both axes first means an axis stays still when the hero is within 3 units
			// on it. In Custom state these calls write the frozen direction fields that
			// resetCharacterState restores.
			stopMoving(Direction.Up);
			stopMoving(Direction.Right);

			if (heroPos.x > position.x + moveError)
				startMoving(Direction.Right);
			else if (heroPos.x < position.x - moveError)
				startMoving(Direction.Left);

			if (heroPos.y > position.y + moveError)
				startMoving(Direction.Down);
			else if (heroPos.y < position.y - moveError)
				startMoving(Direction.Up);

			break;

		case Standing:
			// do nothing
			break;

		case Hit:
			// handled in the super call
			break;

		default:
			break;

		}
	}

	@Override
	public WeaponCollisionData getWeaponCollision() {
		return null;
	}

}
