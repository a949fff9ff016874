/*
 * Blocks the way as a solid door until a hero activates it while holding a key. activate spends a
 * key and switches the door to Open. From then on it reports no collision and draws a non-looping
 * opening animation instead of the closed image. init must run before draw, because it builds the
 * image, frames and collision box from the sprite sheet chosen by doorType.
 */
package game.core.mechanics.objects.trigger;

import game.core.Constants;
import game.core.mechanics.character.Hero;
import game.core.mechanics.collision.ICollidableObject;
import game.core.mechanics.objects.Trigger;

import java.awt.geom.Point2D;

import org.newdawn.slick.Animation;
import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Image;
import org.newdawn.slick.SlickException;
import org.newdawn.slick.geom.Rectangle;
import org.newdawn.slick.geom.Shape;
import org.newdawn.slick.state.StateBasedGame;

public class DoorTrigger extends Trigger {

	private enum State {Closed, Open}
	private static final int OPEN_DURATION = 100;

	public enum Type {Wood, Castle};
	/**
	 * Hides the currentState inherited from Trigger, so every method here reads this Closed/Open
	 * field instead.
	 */
	private DoorTrigger.State currentState = DoorTrigger.State.Closed;
	private Animation openAnimation;
	private Type doorType;
	
	public DoorTrigger(Point2D.Float position, Type t) {
		super(position, false);

		this.doorType = t;
	}

	public Type getDoorType() {
		return doorType;
	}

	public void setDoorType(Type doorType) {
		this.doorType = doorType;
	}

	@Override
	public boolean isCollidingWith(ICollidableObject collidable) {
		if(currentState == State.Closed)
			return this.getNormalCollisionShape().intersects(collidable.getNormalCollisionShape());
		else return false;
	}

	/**
	 * Returns current collision shape without effect given by other objects
	 * @return Shape of object, empty when the door is open
	 */
	@Override
	public Shape getNormalCollisionShape(){
		if(currentState == State.Open) return Constants.EMPTY_COLLISION;
		else return super.getNormalCollisionShape();
	}

	@Override
	public Shape getCollisionShape(){
		if(currentState == State.Open) return Constants.EMPTY_COLLISION;
		else return collision;
	}

	@Override
	public void init(GameContainer container, StateBasedGame game)
			throws SlickException {		

		Image [] anim = new Image[4];

		// Row 0 of the sheet is the closed door and rows 1 to 4 are the opening frames, each 192
		// px tall for Wood and 320 px for Castle. The collision box is the bottom 64 px of a row:
		// y 128 to 192, or 256 to 320.
		switch(doorType){
		case Wood:
			Image tmp = new Image("data/object/Wood_Door.png");

			objectImage = tmp.getSubImage(0, 0, tmp.getWidth(), 192);
			for(int i = 1; i < 5; i++) anim[i-1] = tmp.getSubImage(0, i * 192, tmp.getWidth(), 192);

			collision = new Rectangle(0, 128, tmp.getWidth(), 64);			

			break;
			
		case Castle:
			tmp = new Image("data/object/Stone_Door.png");

			objectImage = tmp.getSubImage(0, 0, tmp.getWidth(), 320);
			for(int i = 1; i < 5; i++) anim[i-1] = tmp.getSubImage(0, i * 320, tmp.getWidth(), 320);

			collision = new Rectangle(0, 256, tmp.getWidth(), 64);			

			break;
		}


		// Four frames at 100 ms each, not looping, so the animation stops and holds on the fully
		// open frame.
		openAnimation = new Animation(anim, OPEN_DURATION);
		openAnimation.setLooping(false);
	}

	@Override
	public void draw(float x, float y){
		// position marks the centre of the collision box. For Wood, the sprite is drawn
		// collision.getCenterY() = 160 px above it, after the camera offset x, y is subtracted.
		x = position.x - x - collision.getCenterX();
		y = position.y - y - collision.getCenterY();

		switch(currentState){
		case Closed:
			objectImage.draw(x, y);
			break;
		case Open:
			openAnimation.draw(x, y);
			break;

		}
	}

	@Override
	public boolean activate(Hero h) {
		// The door opens only if removeKey reports that a key was taken from the inventory.
		if(h.getInventory().removeKey()){
			currentState = State.Open;
			return true;
		}
		else return false;
	}

}
