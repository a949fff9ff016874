package game.core.mechanics.objects.usable;

import game.core.mechanics.character.Hero;
import game.core.mechanics.collision.ICollidableObject;
import game.core.mechanics.objects.Usable;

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
import org.newdawn.slick.state.StateBasedGame;

/**
 * Holds at most one item and gives it to the hero on the first use. After that the item is null,
 * so later uses do nothing until setItem refills it.
 */
public class Chest extends Usable {

	public enum Item {
		Key, Heart, Potion
	};

	private static final int CHEST_OPENSPEED = 30;

	private Item item;

	/** Used for when showing what is in the chest */
	private Image obj;
	/**
	 * Milliseconds the item stays visible. 400 ms at 0.05 px per ms lifts it about 20 px before it
	 * disappears.
	 */
	private int displayObj = 0;

	/** Used for making the item float up after opening chest */
	private float floatUp = 0;

	public Chest(Point2D.Float position, Item item) {
		super(position);
		this.item = item;
	}

	public Item getItem() {
		return item;
	}

	@Override
	public void useObject(Hero h) throws SlickException {

		// If the chest doesn't have an item, don't do anything and return
		if (item == null)
			return;

		// Play sound effect that chest is being opened
		soundEffect.play();

		// Add item to users inventory
		switch (item) {
		case Key:
			h.getInventory().addKey();
			// This Key is only built to load its image for the floating display. Its null position
			// and null init arguments never reach the world.
			Key k = new Key(null);
			k.init(null, null);
			this.obj = k.getObjectImage();
			break;
		case Heart:
			h.increaseHP(1);
			Heart he = new Heart(null);
			he.init(null, null);
			this.obj = he.getObjectImage();
			break;
		case Potion:
			h.getInventory().addPotion();
			Potion p = new Potion(null);
			p.init(null, null);
			this.obj = p.getObjectImage();
			break;
		}

		// Float up time and time it will remain floating in air
		displayObj = 400;

		// The chest is now empty
		item = null;

		// Set chest state to open
		currentState = State.Used;
	}

	@Override
	public void init(GameContainer container, StateBasedGame game)
			throws SlickException {

		// The sheet is three equal frames side by side, so each frame is a third of the width.
		Image tmp = new Image("data/object/chest.png");
		SpriteSheet s = new SpriteSheet(tmp, tmp.getWidth() / 3,
				tmp.getHeight());

		objectImage = s.getSprite(0, 0);

		animationUsable = new Animation(s, CHEST_OPENSPEED);

		super.init(container, game);

		collision = new Rectangle(31, 46, 69, 49);

		soundEffect = new Sound("data/sound/items/chest.ogg");

	}

	@Override
	public boolean isCollidingWith(ICollidableObject collidable) {
		return getNormalCollisionShape().intersects(
				collidable.getNormalCollisionShape());
	}

	@Override
	public Shape getNormalCollisionShape() {

		return collision.transform(Transform.createTranslateTransform(
				position.x - getCollisionShape().getCenterX(), position.y
						- getCollisionShape().getCenterY()));
	}

	@Override
	public void draw(float x, float y) {

		super.draw(x, y);

		// Draw the item that was in the chest
		if (displayObj > 0) {
			// Center item above chest
			x = position.x - x - obj.getWidth() / 2;
			// The item is centred horizontally on position minus x, with its bottom edge at
			// position minus y. floatUp then lifts it.
			y = position.y - y - obj.getHeight();
			obj.draw(x, y - floatUp);
		}
	}

	@Override
	public void update(GameContainer container, StateBasedGame game, int delta)
			throws SlickException {
		if (displayObj > 0) {
			// The final delta can push this below zero. Any value of zero or less stops both
			// drawing and floating.
			displayObj -= delta;
			floatUp += delta * 0.05f;
		}
	}

	/**
	 * A null item makes useObject return without playing the sound or changing state.
	 */
	public void setItem(Item i) {
		this.item = i;
	}
}
