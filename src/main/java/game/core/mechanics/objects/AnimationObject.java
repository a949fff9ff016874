package game.core.mechanics.objects;

import game.core.mechanics.collision.ICollidableObject;

import java.awt.geom.Point2D;

import org.newdawn.slick.Animation;
import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Image;
import org.newdawn.slick.SlickException;
import org.newdawn.slick.SpriteSheet;
import org.newdawn.slick.geom.Rectangle;
import org.newdawn.slick.geom.Shape;
import org.newdawn.slick.geom.Transform;
import org.newdawn.slick.state.StateBasedGame;

/**
 * Class to handle Animations in the game
 */
public class AnimationObject extends GameObject{
	
	private AnimationObjectType type;
	private Animation object;
	
	/*
	 * Determines the different objects related to Animations.
	 */
	public static enum AnimationObjectType{
		Torch,
	}
	
	/*
	 * Returns the type of this animation object
	 */
	public AnimationObjectType getObjectType(){
		return type;
	}
	/*
	 * Constructs a default Object with Point2D.Float
	 */
	public AnimationObject(Point2D.Float position, AnimationObjectType type) {
		super(position);
		this.type = type;
	}

	/*
	 * Initializes the object depending on his AnimationObjectType.
	 */
	@Override
	public void init(GameContainer container, StateBasedGame game)
			throws SlickException {
		// The object and collision fields are only assigned here, so init must run before draw or
		// any collision method.
		switch(this.type){
		case Torch:
			Image image = new Image("data/object/torch.png");
			// Frames are 60 pixels wide and span the full image height; each frame shows for 200
			// ms.
			object = new Animation(new SpriteSheet(image, 60, image.getHeight()), 200);
			// Its center is (30, 92), and draw subtracts it, so a torch at (100, 200) with offset
			// (0, 0) draws at (70, 108).
			collision = new Rectangle(15, 77, 30, 30);
			break;
		}	
	}

	/*
	 * Updates the object
	 */
	@Override
	public void update(GameContainer container, StateBasedGame game, int delta)
			throws SlickException {
	}

	/*
	 * Draws the item. Collision area is centered in item center.
	 */
	@Override
	public void draw(float x, float y) {
		object.draw(position.x - x - collision.getCenterX(), position.y - y - collision.getCenterY());
	}

	/*
	 * The position of the collision shape
	 */
	@Override
	public Shape getNormalCollisionShape() {
		return collision.transform(Transform.createTranslateTransform(position.x - collision.getCenterX(), position.y - collision.getCenterY()));
	}

	/*
	 * Current collision shape.
	 */
	@Override
	public Shape getCollisionShape() {
		return collision;
	}

	@Override
	public boolean isCollidingWith(ICollidableObject collidable) {
		// Containment is checked too, covering another shape lying wholly inside this one without
		// edges crossing.
		return getNormalCollisionShape().intersects(collidable.getNormalCollisionShape())
				|| getNormalCollisionShape().contains(collidable.getNormalCollisionShape());
	}
	
}
