/*
 * Pickup that adds a potion to the hero's inventory when used, plays its sound and switches to the
 * Used state.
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

public class Potion extends Usable {

	public Potion(Point2D.Float position) {
		super(position);
	}

	@Override
	public void useObject(Hero h) {
		h.getInventory().addPotion();
		soundEffect.play();
		currentState = State.Used;
	}

	@Override
	public void init(GameContainer container, StateBasedGame game)
			throws SlickException {
		// useObject calls soundEffect.play, so init must run before the potion is used.
		objectImage = new Image("data/item/potion.png");

		soundEffect = new Sound("data/sound/items/potion.ogg");

		super.init(container, game);
	}

}
