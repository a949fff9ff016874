/*
 * Marks a save point: the first time a hero activates it, the next update calls setCheckpoint on
 * the GamePlay state, and checkpointUsed then makes every later activation return false.
 */
package game.core.mechanics.objects.trigger;

import game.core.mechanics.character.Hero;
import game.core.mechanics.collision.ICollidableObject;
import game.core.mechanics.objects.Trigger;
import game.states.GamePlay;

import java.awt.geom.Point2D;

import org.newdawn.slick.GameContainer;
import org.newdawn.slick.SlickException;
import org.newdawn.slick.geom.Rectangle;
import org.newdawn.slick.state.StateBasedGame;

public class Checkpoint extends Trigger {

	private boolean checkpointUsed = false;

	public Checkpoint(Point2D.Float position) {
		super(position, true);

		collision = new Rectangle(0, 0, 64, 64);
	}

	@Override
	public boolean isCollidingWith(ICollidableObject collidable) {
		return getNormalCollisionShape().intersects(
				collidable.getNormalCollisionShape());
	}

	@Override
	public void init(GameContainer container, StateBasedGame game)
			throws SlickException {
	}

	@Override
	public void update(GameContainer container, StateBasedGame game, int delta)
			throws SlickException {

		super.update(container, game, delta);

		// activate only sets Active; the first update that sees Active sets checkpointUsed before
		// calling setCheckpoint, so the save happens once. Game state 1 is cast to GamePlay, so it
		// must be that state.
		if (currentState == State.Active && !checkpointUsed) {

			checkpointUsed = true;

			((GamePlay) game.getState(1)).setCheckpoint();
		}
	}

	@Override
	public boolean activate(Hero h) {
		// Once the checkpoint has been used, activation is refused and currentState is left alone.
		if (!checkpointUsed) {
			currentState = State.Active;

			return true;
		}

		return false;
	}

}
