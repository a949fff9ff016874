package game.core.mechanics;

import game.core.mechanics.collision.ICollidableObject;

import java.awt.geom.Point2D;

import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Renderable;
import org.newdawn.slick.SlickException;
import org.newdawn.slick.geom.Vector2f;
import org.newdawn.slick.state.StateBasedGame;

/**
 * <p>
 * This interface is to be used to define any object which may be drawn on the screen.
 * </p>
 * 
 */
public interface IGameEntity extends Renderable, ICollidableObject, Comparable<IGameEntity>, Cloneable
{

	/**
	 * <p>
	 * Call this function to load this Entity's resources.
	 * </p>
	 * 
	 * @param container
	 *            The GameContainer.
	 * @param game
	 *            The StateBasedGame.
	 * @throws SlickException
	 *             If the resources cannot be loaded.
	 */
	public void init(GameContainer container, StateBasedGame game) throws SlickException;

	/**
	 * <p>
	 * Use this method to update the game logic.
	 * </p>
	 * 
	 * @param container
	 *            The GameContainer.
	 * @param game
	 *            The StateBasedGame.
	 * @param delta
	 *            The delta time.
	 * @throws SlickException
	 *             If the update fails.
	 */
	public void update(GameContainer container, StateBasedGame game, int delta) throws SlickException;

	/**
	 * <p>
	 * Returns a Vector2f of the last movement the entity has made.
	 * </p>
	 * 
	 * @return The last movement, as a Vector2f.
	 */
	public Vector2f getLastMovement();
	
	/**
	 * <p>
	 * Gets the position of the object.
	 * </p>
	 * 
	 * @return Returns the position of the object.
	 */
	@Override
	public Point2D.Float getPosition();

	/**
	 * <p>
	 * Sets the position of the object.
	 * </p>
	 * 
	 * @param newPosition
	 *            The new position.
	 */
	public void setPosition(Point2D.Float newPosition);

}
