/*
 * Breakable scenery whose image and sound depend on its type. Before it is broken it shows a
 * static 64×64 sprite and collides as a 64×64 square centred on its position. destroy switches it
 * to a one-shot break animation and removes its collision. update then plays the sound once and,
 * after the animation stops, makes one random roll that may drop a potion or a heart. update also
 * removes the object from the GamePlay state when it is more than 896 px from the hero on either
 * axis.
 */
package game.core.mechanics.objects;

import game.core.Constants;
import game.core.mechanics.collision.ICollidableObject;
import game.core.mechanics.objects.usable.Heart;
import game.core.mechanics.objects.usable.Potion;
import game.states.GamePlay;

import java.awt.geom.Point2D;

import org.newdawn.slick.Animation;
import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Image;
import org.newdawn.slick.SlickException;
import org.newdawn.slick.Sound;
import org.newdawn.slick.SpriteSheet;
import org.newdawn.slick.geom.Rectangle;
import org.newdawn.slick.geom.Shape;
import org.newdawn.slick.geom.Transform;
import org.newdawn.slick.geom.Vector2f;
import org.newdawn.slick.state.StateBasedGame;

/**
 * Objects to destroy in the game
 */
public class Destructible extends GameObject {
	
	/*
	 * State of the object
	 */
	private enum State {
		Normal,
		Destroyed
	}
	
	/*
	 * Specifies the current state of the Object
	 */
	private State currentState;
	
	/*
	 * Specifies the current type of the Object
	 */
	DestructibleType type;

	/*
	 * The Animation after destroying the object.
	 */
	Animation destroyAnimation;
	
	/*
	 * whether the destroy sound has been played
	 */
	boolean playedOnce;

	/**
	 * whether an item has already been dropped
	 */
	private boolean itemDropped;

	/*
	 * constructs a new object.
	 */
	public Destructible(Point2D.Float position, DestructibleType type) {
		super(position);
		this.currentState = State.Normal;
		this.playedOnce = false;
		this.itemDropped = false;
		this.type = type;
	}

	/*
	 * Returns the Vector of a Movement
	 */
	@Override
	public Vector2f getLastMovement() {
		// Always a fresh zero vector, overriding GameObject's stored lastMovement.
		return new Vector2f();
	}

	/*
	 * Returns the type of the current object
	 */
	public DestructibleType getType(){
		return type;
	}
	
	/*
	 * Initializes the object
	 */
	@Override
	public void init(GameContainer container, StateBasedGame game)
			throws SlickException {
		Image img = null;
		// All three types need an image laid out the same way: a 64 px wide intact sprite at the
		// left, then 64×64 break frames.
		switch (type){
		case Vase:
			img = new Image("data/object/vase.png");
			this.soundEffect = new Sound("data/sound/items/vase.ogg");
			break;
		case Shrubbery:
			img = new Image("data/object/shrubbery.png");
			this.soundEffect = new Sound("data/sound/items/rustle.ogg");
			break;
		case Mushroom:
			img = new Image("data/object/mushroom.png");
			this.soundEffect = new Sound("data/sound/items/shroom.ogg");
			break;
		}
		this.objectImage = img.getSubImage(0, 0, 64, 64);
		SpriteSheet sheet = new SpriteSheet(img.getSubImage(64, 0, img.getWidth() - 64, img.getHeight()), 64, 64);
		// Each break frame lasts 80 ms. Looping is turned off so isStopped becomes true after the
		// last frame, which is what update waits for before dropping an item.
		this.destroyAnimation = new Animation(sheet, 80);
		// The square's centre (32, 32) is subtracted in draw and getNormalCollisionShape, which
		// centres the sprite on position.
		this.collision = new Rectangle(0, 0, 64, 64);
		this.destroyAnimation.setLooping(false);
	}

	public void destroy(){
		this.currentState = State.Destroyed;
	}
	/*
	 * Updates the destructible
	 */
	@Override
	public void update(GameContainer container, StateBasedGame game, int delta)
			throws SlickException {
		// State 1 is cast to GamePlay. 896 px is 14 cells of 64 px. The rest of update still runs
		// in the same call after removal.
		Point2D.Float heroPos = ((GamePlay) game.getState(1)).getHero().getPosition();
		if(Math.abs(this.position.x - heroPos.x) > 896 || Math.abs(this.position.y - heroPos.y) > 896)
			((GamePlay)game.getState(1)).removeEntity(this);
		// Plays the sound on the first update after destroy, while the animation is still running.
		if(currentState == State.Destroyed && !destroyAnimation.isStopped() && playedOnce == false){
			soundEffect.play();
			playedOnce = true;
		}
		if(currentState == State.Destroyed && destroyAnimation.isStopped() && !this.itemDropped){
			GamePlay gamePlay = (GamePlay)game.getState(1);
			// Uses two separate random draws: a potion drops with chance 0.03, otherwise a heart
			// drops if the second draw is at most 0.45. That gives about 43.65% for a heart and
			// 53.35% for nothing. The cell is the pixel position divided by 64, so x = 200 gives
			// cell 3.
			if(Math.random() <= 0.03)
				gamePlay.addEntity(new Potion(null), (int)this.position.x / 64, (int)this.position.y / 64, container, game);
			else if(Math.random() <= 0.45)
				gamePlay.addEntity(new Heart(null), (int)this.position.x / 64, (int)this.position.y / 64, container, game);
			// Set whatever the roll gives, so each object rolls only once.
			itemDropped = true;
		}
	}

	/*
	 * Draws the object
	 */
	@Override
	public void draw(float x, float y) {
		// Converts the world position to screen space by subtracting the camera offset and then
		// the 32 px half-size.
		x = this.position.x - x - getCollisionShape().getCenterX();
		y = this.position.y - y - getCollisionShape().getCenterY();
		switch(this.currentState){
		case Normal:
			this.objectImage.draw(x, y);
			break;
		case Destroyed:
			destroyAnimation.draw(x, y);
			break;
		}
		
	}

	@Override
	public Shape getNormalCollisionShape() {
		// A destroyed object gives other entities an empty shape, so nothing collides with it.
		if(currentState == State.Destroyed)
			return Constants.EMPTY_COLLISION;
		return this.collision.transform(Transform.createTranslateTransform(position.x - getCollisionShape().getCenterX(), position.y - getCollisionShape().getCenterY()));
	}

	@Override
	public Shape getCollisionShape() {
		return this.collision;
	}

	@Override
	public int getCollisionType() {
		// Overrides GameObject's default type 3.
		return 5;
	}

	@Override
	public boolean isCollidingWith(ICollidableObject collidable) {
		if(currentState == State.Destroyed)
			return false;
		return getNormalCollisionShape().intersects(collidable.getNormalCollisionShape());
	}
	
	/*
	 * Determines destructible structures
	 */
	public static enum DestructibleType {
		Vase,
		Shrubbery,
		Mushroom
	}

}
