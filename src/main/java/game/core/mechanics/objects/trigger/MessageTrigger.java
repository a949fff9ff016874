/*
 * Shows a text message once. activate sets active on first contact, and the next update that has a
 * game passes the message to GamePlay.displayMessage with 10000 as the second argument. After that
 * the trigger reports no further collisions.
 */
package game.core.mechanics.objects.trigger;

import game.core.mechanics.character.Hero;
import game.core.mechanics.collision.ICollidableObject;
import game.core.mechanics.objects.Trigger;
import game.states.GamePlay;

import java.awt.geom.Point2D;

import org.newdawn.slick.GameContainer;
import org.newdawn.slick.SlickException;
import org.newdawn.slick.state.StateBasedGame;

public class MessageTrigger extends Trigger {

	private String message = "";
	private boolean active = false;
	private boolean displayed = false;

	public MessageTrigger(Point2D.Float position){
		super(position, true);
	}

	public String getMessage(){
		return message;
	}

	public void setMessage(String message){
		this.message = message;
	}

	@Override
	public void init(GameContainer container, StateBasedGame game) throws SlickException {}

	@Override
	public void update(GameContainer container, StateBasedGame game, int delta)
			throws SlickException {
		super.update(container, game, delta);

		// With a null game the message stays pending until a later update. Game state 1 is cast to
		// GamePlay, so it must be that state.
		if(active && !displayed && game != null){
			displayed = true;

			((GamePlay)game.getState(1)).displayMessage(message, 10000);
		}
	}

	@Override
	public boolean isCollidingWith(ICollidableObject collidable) {
		if(displayed) return false;
		else return this.getNormalCollisionShape().intersects(collidable.getNormalCollisionShape());
	}

	@Override
	public boolean activate(Hero h) {
		// Only the first activation returns true; later ones change nothing.
		if(!active){
			active = true;
			return true;
		}
		else return false;
	}

}
