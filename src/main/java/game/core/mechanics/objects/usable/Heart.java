/*
 * Pickup that restores health: init sets its image and sound before calling the parent init, and
 * useObject adds one HP to the hero and switches to Used. Chest also builds one just to borrow its
 * image.
 */
package game.core.mechanics.objects.usable;

import game.core.mechanics.character.Hero;
import game.core.mechanics.objects.Usable;

import java.awt.geom.Point2D;

import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Image;
import org.newdawn.slick.SlickException;
import org.newdawn.slick.Sound;
import org.newdawn.slick.state.StateBasedGame;

public class Heart extends Usable {

	public Heart(Point2D.Float position) {
		super(position);
	}

	@Override
	public void useObject(Hero h) {
		h.increaseHP(1);
		currentState = State.Used;
	}

	@Override
	public void init(GameContainer container, StateBasedGame game)
			throws SlickException {
		objectImage = new Image("data/item/heart.png");

		soundEffect = new Sound("data/sound/sfx/heart.ogg");

		super.init(container, game);
	}

}
