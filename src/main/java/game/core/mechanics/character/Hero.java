package game.core.mechanics.character;

import game.core.Constants;
import game.core.mechanics.Direction;
import game.core.mechanics.IGameEntity;
import game.core.mechanics.collision.HeroTriggerCollision;
import game.core.mechanics.collision.WeaponCollisionData;
import game.core.mechanics.objects.Trigger;
import game.core.mechanics.objects.usable.Chest;

import java.awt.geom.Point2D;

import org.newdawn.slick.Animation;
import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Image;
import org.newdawn.slick.Input;
import org.newdawn.slick.KeyListener;
import org.newdawn.slick.SlickException;
import org.newdawn.slick.Sound;
import org.newdawn.slick.SpriteSheet;
import org.newdawn.slick.geom.Rectangle;
import org.newdawn.slick.geom.Shape;
import org.newdawn.slick.geom.Transform;
import org.newdawn.slick.state.StateBasedGame;

/**
 * Hero class with the animations, atributes, movement and so
 * on.
 */
public class Hero
		extends GameCharacter
		implements KeyListener {
	/**
	 * heroHeight describes the height of the characters spritesheet.
	 */
	private static final int heroHeight = 122;

	/**
	 * heroWidth describes the width of the characters spritesheet.
	 */
	private static final int heroWidth = 62;

	/**
	 * walkAnimatonSpeed describes the animation speed of the walking animation.
	 */
	private static final int walkAnimatonSpeed = 85;

	/**
	 * attackAnimatonSpeed describes the animation speed of the attack
	 * animation.
	 */
	private static final int attackAnimatonSpeed = 60;

	// Weapon
	// attributes

	/**
	 * Image file of the weapon.
	 */
	Image weaponImage;

	/**
	 * Collision data of the weapon.
	 */
	WeaponCollisionData weapon;

	/**
	 * A shape which represents the weapon.
	 */
	Shape weaponCollision;

		/**
	 * Sound file for the weapon.
	 */
	Sound weaponSound;

	/**
	 * Angle in which the weapon is rotated.
	 */
	float weaponAngle = 60.0f;

	/**
	 * Current speed of the weapon.
	 */
	float weaponSpeed = 0.24f;

	/**
	 * Offset of the weapon at X-Axis.
	 */
	float weaponOffsetX = 20f;

	/**
	 * Offset of the weapon at Y-Axis.
	 */
	float weaponOffsetY = 15f;

	/**
	 * Attack animation facing up.
	 */
	Animation attackUp;

	/**
	 * Attack animation facing down.
	 */
	Animation attackDown;

	/**
	 * Attack animation facing left.
	 */
	Animation attackLeft;

	/**
	 * Attack animation facing right.
	 */
	Animation attackRight;
	
	Sound drinkSound;
	Sound stepSound;
	Sound moan;

	// Attributes

	/**
	 * Current HP.
	 */
	int aktHP;

	/**
	 * Maximal amount of the players health points.
	 */
	int maxHP;

	//Inventory

	Inventory inventar = new Inventory(0, 0, 1);

	//Player State
	/**
	 * This enum describes the state of the hero.
	 */
	private enum State {
		/**
		 * Moving along the map.
		 */
		Moving,

		/**
		 * Attack with weapon.
		 */
		Attacking
	}

	Input currentInput;
	State currentState = State.Moving;

	/**
	 * Special field for storing possible targets of the hero.
	 * Like NPCs, doors, something valuable.
	 */
	IGameEntity currentTriggerTarget;

	/**
	 * Amount the weapon is rotated.
	 */
	float rotateAngle = 0.0f;

	/**
	 * Start angle from which the weapon starts to rotate.
	 */
	float startAngle = 0.0f;

	/**
	 * The weapon position.
	 */
	Point2D.Float weaponPos = new Point2D.Float();
	
	/**
	 * Allocate the space for trigger collision.
	 */
	HeroTriggerCollision triggerCollision;
	
	/**
	 * Allows input for the player.
	 */
	private boolean allowInput = true;

	/**
     * init method whith all the atributes.
     *
     * @param container Contains the GameContainer with the entire Game
     * @param game Contains a StateBasedGame
     * @throws SlickException
     * In case of errors during initializing
     */
    @Override
    public void init(final GameContainer container, final StateBasedGame game)
            throws SlickException {
        // A null container is accepted; the hero is then not registered as a key listener and
        // receives no key events.
        if (container != null) {
            container.getInput().addKeyListener(this);
        }

    	drinkSound = new Sound("data/sound/sfx/drink.ogg");
    	stepSound = new Sound("data/sound/sfx/steps.ogg");
    	sfx = new Sound("data/sound/sfx/sword.ogg");

        // load sprite
        Image heroIm = new Image("data/character/main_char.png");
        // The sheet is cut into 8 full-width rows of heroHeight pixels, so the image must be at
        // least 8 × 122 = 976 pixels tall.
        final Image[] anim = new Image[8]; // 4 walk rows, 4 attack rows
        SpriteSheet temp;

        // Crop the images which contain single animation steps etc.
        for (int i = 0; i < 8; i++) {
            // Row i starts at y = i × 122; row 5, for example, starts at y = 610.
            anim[i] = heroIm.getSubImage(0, i * heroHeight, heroIm.getWidth(), heroHeight);
        }

        //The Animation for moving up
        temp = new SpriteSheet(anim[1], heroWidth, heroHeight);
        // Walking rows are ordered down, up, left, right in the sheet, so up reads row 1 and down
        // reads row 0.
        up = new Animation(temp, walkAnimatonSpeed);

        //The Animation for moving down
        temp = new SpriteSheet(anim[0], heroWidth, heroHeight);
        down = new Animation(temp, walkAnimatonSpeed);

        //The Animation for moving left
        temp = new SpriteSheet(anim[2], heroWidth, heroHeight);
        left = new Animation(temp, walkAnimatonSpeed);

        //The Animation for moving right
        temp = new SpriteSheet(anim[3], heroWidth, heroHeight);
        right = new Animation(temp, walkAnimatonSpeed);

        // "ping pong" property because of the walking successions.
        up.setPingPong(true);
        down.setPingPong(true);
        left.setPingPong(true);
        right.setPingPong(true);

        // The Animation for attacking.
        temp = new SpriteSheet(anim[4], heroWidth, heroHeight);
        // Attack rows keep the same order: 4 down, 5 up, 6 left, 7 right.
        attackDown = new Animation(temp, attackAnimatonSpeed);

        temp = new SpriteSheet(anim[5], heroWidth, heroHeight);
        attackUp = new Animation(temp, attackAnimatonSpeed);

        temp = new SpriteSheet(anim[6], heroWidth, heroHeight);
        attackLeft = new Animation(temp, attackAnimatonSpeed);

        temp = new SpriteSheet(anim[7], heroWidth, heroHeight);
        attackRight = new Animation(temp, attackAnimatonSpeed);

        // Animation shouldn't be repeated.
        attackUp.setLooping(false);
        // A non-looping attack stops on its last frame, so keyPressed calls restart() at every
        // swing.
        attackDown.setLooping(false);
        attackLeft.setLooping(false);
        attackRight.setLooping(false);

        //Weapon
        weaponImage = new Image("data/character/sword.png");
        // This is the sword's hit box, the image width by 50 pixels at the origin. update builds a
        // rotated and moved copy of it each frame.
        weaponCollision = new Rectangle(0, 0, weaponImage.getWidth(), 50);
        // The sword starts with the empty shape, so it hits nothing until a swing gives it one.
        weapon = new WeaponCollisionData(1, this, Constants.EMPTY_COLLISION);

        //Player attributes
        maxHP = 10;
        aktHP = maxHP;
        this.speed = 0.3f;

        // The 60 × 60 box at (1, 62) covers the bottom of the 62 × 122 frame, since 62 + 60 = 122.
        // Its centre (31, 92) is the offset draw uses.
        collision = new Rectangle(1, 62, 60, 60);
        triggerCollision = new HeroTriggerCollision(this);
        moan =  new Sound("data/sound/character/heroMoan.ogg");
    }

    /**
     * method that updates (recalculates the idle time for the animations)
     * on every call, it will instruct the animations to update.
     * on call of update, the hero looks if the animations have to be played
     * based on the user input.
     *
     * @param container Contains the GameContainer with the entire Game
     * @param game      Contains a StateBasedGame
     * @param delta     Value of the the counting increment
     * @throws SlickException In case of errors during updating
     */
    @Override
    public void update(final GameContainer container, final StateBasedGame game, final int delta)
            throws SlickException {

    	// If Hero cannot be moved then he also cannot start moving
    	if ((charState == GameCharacter.CharacterState.Moving
    	|| charState == GameCharacter.CharacterState.Standing) && allowInput) {
    		// Each held arrow key calls startMoving on its own, in the order up, left, right,
    		// down, so several can apply in one frame.
    		if (container.getInput().isKeyDown(Input.KEY_UP)) {
                startMoving(Direction.Up);
            }
            if (container.getInput().isKeyDown(Input.KEY_LEFT)) {
                startMoving(Direction.Left);
            }
            if (container.getInput().isKeyDown(Input.KEY_RIGHT)) {
                startMoving(Direction.Right);
            }
            if (container.getInput().isKeyDown(Input.KEY_DOWN)) {
                startMoving(Direction.Down);
            }
    	}

		// The playing() check keeps loop() from restarting the sound every frame. States other
		// than Moving and Standing leave it as it is.
		if (charState == CharacterState.Moving && !stepSound.playing()) {
			stepSound.loop();
		} else if (charState == CharacterState.Standing && stepSound.playing()) {
			stepSound.stop();
		}

        super.update(container, game, delta);

        // Only the Custom state runs the sword logic below. keyPressed sets that state when a
        // swing starts.
        if(charState != GameCharacter.CharacterState.Custom)
            return;


        // handle custom character state
        switch (currentState)
        {
            case Attacking:
                // rotateAngle counts down from weaponAngle. At 0.24 degrees per millisecond, a 60
                // degree swing ends after 250 ms. Emptying the shape on exit stops the sword from
                // hitting afterwards.
                if (rotateAngle < 0) {
                    currentState = State.Moving;
                    weapon.setNormalCollisionShape(Constants.EMPTY_COLLISION);
                    resetCharacterState();
                } else {
                    // Rotate the sword, set the position of the sword according to the players
                    // current direction he is looking at.
                    weaponImage.setCenterOfRotation(weaponImage.getWidth() / 2, weaponImage.getHeight());
                    // With a 16 ms frame the sword turns 0.24 × 16 = 3.84 degrees.
                    weaponImage.rotate(weaponSpeed * delta);

                    rotateAngle -= weaponSpeed * delta;
                    // Before the direction offsets, the sword's bottom edge sits 40 pixels above
                    // the position, centred horizontally.
                    weaponPos.x = position.x - weaponImage.getWidth() / 2;
                    weaponPos.y = position.y - (weaponImage.getHeight()) - 40;

                    switch (direction) {
                        // Facing down the sword moves 20 left and 25 down. Facing up it moves 20
                        // right and 15 down. Facing sideways it moves only 15 down.
                        case Down:
                            weaponPos.x -= weaponOffsetX;
                            weaponPos.y += (weaponOffsetY + 10);
                            break;
                        case Up:
                            weaponPos.x += weaponOffsetX;
                            weaponPos.y += weaponOffsetY;
                            break;
                        case Right:
                            weaponPos.y += weaponOffsetY;
                            break;
                        case Left:
                            weaponPos.y += weaponOffsetY;
                            break;
                    default:
                        break;
                    }
                    // Transform the shape of the sword in order to apply it to collision detection.
                    weapon.setNormalCollisionShape(
                                    weaponCollision.transform(Transform.createRotateTransform(
                                            (float) Math.toRadians(weaponImage.getRotation()),
                                            weaponImage.getWidth() / 2, weaponImage.getHeight()))

                                    .transform(Transform.createTranslateTransform(weaponPos.x,
                                            weaponPos.y)));
                }
                break;
            case Moving:

                break;
        }
    }

    public void drawStats() {
    	inventar.draw(aktHP, maxHP);
    }

    /**
     * description: draw method, to draw on the screen.
     * draws the attack animation and the weapon while attacking
     * param1: x, offset on the x-axis param2: y,
     * it's the offset on the y-axis
     * result: draws animation on the screen (informs the library)
     */
    @Override
    public void draw(final float xOffset, final float yOffset) {
		super.draw(xOffset, yOffset);

		if(charState != GameCharacter.CharacterState.Custom)
			return;

		switch (currentState)
		{
			case Attacking:
				// Drawing order sets the overlap. Facing down, the sword is drawn after the hero
				// and appears in front. In the other directions the hero is drawn last and covers
				// it.
				switch (direction) {
				case Down:
					// The frame's top-left is the position minus the collision box centre (31,
					// 92), so the position marks that box's centre.
					this.attackDown.draw(position.x - xOffset
							- this.collision.getCenterX(),
							position.y - yOffset - this.collision.getCenterY());
					this.weaponImage.draw(weaponPos.x - xOffset, weaponPos.y - yOffset);
					break;
				case Up:
					this.weaponImage.draw(weaponPos.x - xOffset, weaponPos.y - yOffset);
					this.attackUp.draw(position.x - xOffset
							- this.collision.getCenterX(),
							position.y - yOffset - this.collision.getCenterY());
					break;
				case Right:
					this.weaponImage.draw(weaponPos.x - xOffset, weaponPos.y - yOffset);
					this.attackRight.draw(position.x - xOffset
							- this.collision.getCenterX(),
							position.y - yOffset - this.collision.getCenterY());
					break;
				case Left:
					this.weaponImage.draw(weaponPos.x - xOffset, weaponPos.y - yOffset);
					this.attackLeft.draw(position.x - xOffset
							- this.collision.getCenterX(),
							position.y - yOffset - this.collision.getCenterY());
					break;
				default:
					break;
				}
				break;
			case Moving:
				break;
		}
    }


    /**
     * method to handle the actions of the hero/player.
     * space uses the current trigger target or starts an attack,
     * X drinks a potion, escape stops the step sound.
     *
     * @param key
     *Key that was pressed
     * @param c
     * see above
     *
     */
    @Override
    public void keyPressed(final int key, final char c) {
    	if (key == Input.KEY_ESCAPE)
    		stepSound.stop();
    	// A swing starts only from the Moving sub-state, so pressing space during a swing does
    	// nothing.
    	if (this.currentState == State.Moving
                && key == Input.KEY_SPACE) { // Attack
    		if (charState == CharacterState.Hit) return;

    		// Interaction takes priority over attacking: a target still overlapping the trigger
    		// box is used and the method returns. Any other entity type falls through to a swing.
    		if(currentTriggerTarget != null && currentTriggerTarget.isCollidingWith(triggerCollision)) {
    			if ((currentTriggerTarget instanceof Trigger)) {
    				((Trigger)currentTriggerTarget).activate(this);
    				return;
    			} else if (currentTriggerTarget instanceof Chest) {
    				try {
                        ((Chest)currentTriggerTarget).useObject(this);
                    } catch (SlickException e) {
                        // A failing chest is only reported; no swing follows.
                        System.err.println("Error while using Chest!");
                    }
    				return;
                } else if (currentTriggerTarget instanceof Citizen) {
                	((Citizen)currentTriggerTarget).startDialog();
                	return;
                }
    		}
    		
            switch (direction) {
            case Down:
                // Each start angle centres the 60 degree arc on the facing direction. Down sweeps
                // 150 to 210, up -30 to 30, right 60 to 120, left -120 to -60.
                startAngle = 180 - (weaponAngle / 2);
                sfx.play();
                attackDown.restart();
                break;
            case Up:
                startAngle = 0 - (weaponAngle / 2);
                sfx.play();
                attackUp.restart();
                break;
            case Right:
                startAngle = 90 - (weaponAngle / 2);
                sfx.play();
                attackRight.restart();
                break;
            case Left:
                startAngle = -90 - (weaponAngle / 2);
                sfx.play();
                attackLeft.restart();
                break;
            default:
                break;
            }

            this.rotateAngle = weaponAngle;
            currentState = State.Attacking;
            charState = CharacterState.Custom;

            // Must be set before the next update, which both turns the image and takes its angle
            // for the hit box.
            weaponImage.setRotation(startAngle);
            this.directionModFreeze = directionMod;
            this.directionFreeze = direction;
        }

    	// X works in every state, even mid-swing. It needs at least one potion and refills HP to
    	// maxHP rather than adding to it.
    	if ((key == Input.KEY_X) && getInventory().getPotion() != 0) {
    		drinkSound.play();
    		aktHP = maxHP;
    		getInventory().removePotion();
    	}
    }

    /**
     * a method that uses the release of a certain key to
     * stop the character/player from moving.
     *
     * @param key
     *Key which was released
     *
     * @param c
     *
     * c see key.
     *
     */
    @Override
    public void keyReleased(final int key, final char c) {
        // Both vertical keys stop Direction.Up and both horizontal keys stop Direction.Left, one
        // stopMoving call per axis.
        if (key == Input.KEY_UP || key == Input.KEY_DOWN) {
            stopMoving(Direction.Up);
        } else if (key == Input.KEY_LEFT || key == Input.KEY_RIGHT) {
            stopMoving(Direction.Left);
        }
    }

    /**
     * Not implemented. (May not be used)
     */
    @Override
    public void inputEnded() {

    }

    /**
     * Not implemented. (May not be used?).
     */
    @Override
    public void inputStarted() {

    }

	@Override
	public boolean isAcceptingInput() {
		// Slick withholds key events while this returns false. setAllowInput also stops arrow
		// movement in update.
		if (charState == CharacterState.Dead || allowInput == false) {
			return false;
		}
		return true;
	}

	public HeroTriggerCollision getTriggerCollision() {
		return triggerCollision;
	}

	@Override
	public int getCollisionType() {
		// CollisionManager files the hero and looks up its handlers under type 1.
		return 1;		// ID for Hero
	}

	@Override
	public void pushTo(final float driftX,
			final float driftY) {
		// A push cancels a running swing and empties the sword's shape so it cannot keep hitting.
		this.currentState = State.Moving;
		this.weapon.setNormalCollisionShape(Constants.EMPTY_COLLISION);
		super.pushTo(driftX, driftY);
	}

	@Override
	public void setInput(final Input input) {
		this.currentInput = input;
	}

	public void setCurrentTriggerTarget(final IGameEntity currentTriggerTarget) {
		this.currentTriggerTarget = currentTriggerTarget;
	}

	/**
	 * Increases the HP of the hero, by the defined value.
	 * @param value HP amount to increase.
	 */
	public void increaseHP(final int  value) {
		aktHP += value;
		if (aktHP > maxHP) {
			aktHP = maxHP;
		}
	}

	/**
	 * Decreases the HP of the hero, by the defined value.
	 * @param amount HP amount to decrease.
	 */
	public void decreaseHP(final int amount) {
		this.aktHP -= amount;
		// HP never drops below 0, and reaching 0 sets Dead. The moan plays only on damage the hero
		// survives.
		if (aktHP <= 0) {
			aktHP = 0;
			this.charState = CharacterState.Dead;
		} else {
			this.moan.play();
		}
	}

	/**
	 * Returns true if the hero is doing an attack.
	 * @return true if the hero is doing an attack.
	 */
	public boolean isAttacking() {
		if (this.currentState == State.Attacking) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the collision data of the weapon.
	 * @return collision data of the weapon
	 */
	public WeaponCollisionData getWeaponCollision() {
		return this.weapon;
	}

	/**
	 * Get the actual HP of the hero.
	 * @return current HP
	 */
	public int getAktHP() {
		return aktHP;
	}

	public Inventory getInventory() {
		return this.inventar;
	}
	
	public void setAllowInput(boolean allowInput) {
		this.allowInput = allowInput;
	}

	public void revive() {
		// Both axes are stopped so no movement carries over from before death.
		aktHP = maxHP;
		charState = CharacterState.Standing;
		stopMoving(Direction.Up);
		stopMoving(Direction.Left);
	}
	
	public void stopSound() {
		if(stepSound.playing()) {
			stepSound.stop();
		}
	}
}
