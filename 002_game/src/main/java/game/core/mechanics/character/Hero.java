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

public class Hero extends GameCharacter implements KeyListener {

    private static final int heroHeight = 122;
    private static final int heroWidth = 62;
    private static final int walkAnimatonSpeed = 85;
    private static final int attackAnimatonSpeed = 60;

    Image weaponImage;

    WeaponCollisionData weapon;
    Shape weaponCollision;

    Sound weaponSound;

    float weaponAngle = 60;
    float weaponSpeed = 0.24f;
    float weaponOffsetX = 20f;
    float weaponOffsetY = 15f;

    Animation attackUp, attackDown, attackLeft, attackRight;

    Sound drinkSound, stepSound, moan;
    private boolean playedOnce = false;

    int aktHP;
    int maxHP;

    Inventory inventar = new Inventory(0, 0, 1);

    Input currentInput;

    State currentState = State.Moving;

    IGameEntity currentTriggerTarget;

    float rotateAngle = 0f, startAngle = 0f;
    Point2D.Float weaponPos = new Point2D.Float();

    HeroTriggerCollision triggerCollision;

    private boolean allowInput = true;

    private enum State {
        Moving, Attacking
    }

    @Override
    public void init(GameContainer container, StateBasedGame game) throws SlickException {
        if (container != null) {
            container.getInput().addKeyListener(this);
        }

        drinkSound = new Sound("data/sound/sfx/drink.ogg");
        stepSound = new Sound("data/sound/sfx/steps.ogg");
        sfx = new Sound("data/sound/sfx/sword.ogg");

        Image heroIm = new Image("data/character/main_char.png");
        Image anim[] = new Image[8];

        for (int i = 0; i < 8; i++) {
            anim[i] = heroIm.getSubImage(0, i * heroHeight, heroIm.getWidth(), heroHeight);
        }

        SpriteSheet temp = new SpriteSheet(anim[1], heroWidth, heroHeight);
        up = new Animation(temp, walkAnimatonSpeed);
        temp = new SpriteSheet(anim[0], heroWidth, heroHeight);
        down = new Animation(temp, walkAnimatonSpeed);
        temp = new SpriteSheet(anim[2], heroWidth, heroHeight);
        left = new Animation(temp, walkAnimatonSpeed);
        temp = new SpriteSheet(anim[3], heroWidth, heroHeight);
        right = new Animation(temp, walkAnimatonSpeed);

        up.setPingPong(true);
        down.setPingPong(true);
        left.setPingPong(true);
        right.setPingPong(true);

        temp = new SpriteSheet(anim[4], heroWidth, heroHeight);
        attackDown = new Animation(temp, attackAnimatonSpeed);
        temp = new SpriteSheet(anim[5], heroWidth, heroHeight);
        attackUp = new Animation(temp, attackAnimatonSpeed);
        temp = new SpriteSheet(anim[6], heroWidth, heroHeight);
        attackLeft = new Animation(temp, attackAnimatonSpeed);
        temp = new SpriteSheet(anim[7], heroWidth, heroHeight);
        attackRight = new Animation(temp, attackAnimatonSpeed);

        attackUp.setLooping(false);
        attackDown.setLooping(false);
        attackLeft.setLooping(false);
        attackRight.setLooping(false);

        weaponImage = new Image("data/character/sword.png");
        weaponCollision = new Rectangle(0, 0, weaponImage.getWidth(), 50);
        weapon = new WeaponCollisionData(1, this, Constants.EMPTY_COLLISION);

        maxHP = 10;
        aktHP = maxHP;

        speed = 0.3f;
        collision = new Rectangle(1, heroWidth, 60, 60);

        triggerCollision = new HeroTriggerCollision(this);

        moan = new Sound("data/sound/character/heroMoan.ogg");
    }

    @Override
    public void update(GameContainer container, StateBasedGame game, int delta) throws SlickException {

        if (charState == CharacterState.Moving || charState == CharacterState.Standing) {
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

        if (charState == CharacterState.Moving && !playedOnce) {
            stepSound.loop();
            playedOnce = true;
        }

        if (charState == CharacterState.Standing) {
            stepSound.stop();
            playedOnce = false;
        }



        super.update(container, game, delta);

        if (charState != CharacterState.Custom) {
            return;
        }

        switch (currentState) {
            case Attacking:
                if (rotateAngle < 0) {

                    currentState = State.Moving;
                    weapon.setNormalCollisionShape(Constants.EMPTY_COLLISION);
                    resetCharacterState();
                } else {
                    weaponImage.setCenterOfRotation(weaponImage.getWidth() / 2, weaponImage.getHeight());
                    weaponImage.rotate(weaponSpeed * delta);
                    rotateAngle -= weaponSpeed * delta;

                    weaponPos.x = position.x - weaponImage.getWidth() / 2;
                    weaponPos.y = position.y - weaponImage.getHeight() - 40;

                    switch (direction) {
                        case Up:
                            weaponPos.x += weaponOffsetX;
                            weaponPos.y += weaponOffsetY;

                            break;
                        case Down:
                            weaponPos.x -= weaponOffsetX;
                            weaponPos.y += weaponOffsetY + 10;
                            break;
                        case Left:
                            weaponPos.y += weaponOffsetY;
                            break;
                        case Right:
                            weaponPos.y += weaponOffsetY;
                            break;
                    }
                    weapon.setNormalCollisionShape(weaponCollision.transform(Transform.createRotateTransform((float) Math.toRadians(weaponImage.getRotation()),
                            weaponImage.getWidth() / 2, weaponImage.getHeight())).transform(Transform.createTranslateTransform(weaponPos.x, weaponPos.y)));

                }
                break;
        }

    }

    public void drawStats() {
        inventar.draw(aktHP, maxHP);
    }

    @Override
    public void draw(float x, float y) {

        super.draw(x, y);

        if (charState != CharacterState.Custom) {
            return;
        }

        switch (currentState) {
            case Attacking:
                switch (direction) {
                    case Up:
                        weaponImage.draw(weaponPos.x - x, weaponPos.y - y);
                        attackUp.draw(position.x - x - collision.getCenterX(), position.y - y - collision.getCenterY());

                        break;
                    case Down:
                        attackDown.draw(position.x - x - collision.getCenterX(), position.y - y - collision.getCenterY());
                        weaponImage.draw(weaponPos.x - x, weaponPos.y - y);
                        break;
                    case Left:
                        weaponImage.draw(weaponPos.x - x, weaponPos.y - y);
                        attackLeft.draw(position.x - x - collision.getCenterX(), position.y - y - collision.getCenterY());
                        break;
                    case Right:
                        weaponImage.draw(weaponPos.x - x, weaponPos.y - y);
                        attackRight.draw(position.x - x - collision.getCenterX(), position.y - y - collision.getCenterY());
                        break;
                }
                break;
        }

    }

    public void keyPressed(int key, char c) {
        
        if (key == Input.KEY_ESCAPE) {
            stepSound.stop();
        }

        if (currentState == State.Moving && key == Input.KEY_SPACE) {
            if (charState == CharacterState.Hit) {
                return;
            }

            if (currentTriggerTarget != null && currentTriggerTarget.isCollidingWith(triggerCollision)) {
                if (currentTriggerTarget instanceof Trigger) {
                    ((Trigger) currentTriggerTarget).activate(this);
                    return;
                }
                if (currentTriggerTarget instanceof Chest) {
                    try {
                    ((Chest) currentTriggerTarget).useObject(this);
                    } catch (SlickException ex) { System.err.println("Error while using Chest!"); }
                    return;
                }

                if (currentTriggerTarget instanceof Citizen) {
                    ((Citizen) currentTriggerTarget).startDialog();
                    return;
                }
            }

            switch (direction) {
                case Up:
                    startAngle = 0 - weaponAngle / 2;
                    sfx.play();
                    attackUp.restart();
                    break;
                case Down:
                    startAngle = 180 - weaponAngle / 2;
                    sfx.play();
                    attackDown.restart();
                    break;
                case Left:
                    startAngle = -90 - weaponAngle / 2;
                    sfx.play();
                    attackLeft.restart();
                    break;
                case Right:
                    startAngle = 90 - weaponAngle / 2;
                    sfx.play();
                    attackRight.restart();
                    break;
            }
            rotateAngle = weaponAngle;
            currentState = State.Attacking;
            charState = CharacterState.Custom;

            weaponImage.setRotation(startAngle);

            directionModFreeze = directionMod;
            directionFreeze = direction;

        }

        if (key == Input.KEY_X && getInventory().getPotion() != 0) {
            drinkSound.play();
            aktHP = maxHP;
            getInventory().removePotion();
        }
    }

    public void keyReleased(int key, char c) {
        if (key == Input.KEY_UP || key == Input.KEY_DOWN) {
            stopMoving(Direction.Up);
        } else if (key == Input.KEY_RIGHT || key == Input.KEY_LEFT) {
            stopMoving(Direction.Left);
        }


    }

    @Override
    public void pushTo(float driftX, float driftY) {
        currentState = State.Moving;
        weapon.setNormalCollisionShape(Constants.EMPTY_COLLISION);
        super.pushTo(driftX, driftY);
    }

    public void setInput(Input input) {
        currentInput = input;
    }

    public void setAllowInput(boolean allowInput) {
        this.allowInput = allowInput;
    }

    public boolean isAcceptingInput() {
        if (charState != CharacterState.Dead && allowInput) {
            return true;
        }


        return false;
    }

    public void inputEnded() {
    }

    public void inputStarted() {
    }

    public HeroTriggerCollision getTriggerCollision() {
        return triggerCollision;
    }

    @Override
    public int getCollisionType() {
        return 1;
    }

    public void setCurrentTriggerTarget(IGameEntity currentTriggerTarget) {
        this.currentTriggerTarget = currentTriggerTarget;
    }

    public void increaseHP(int value) {
        aktHP += value;
        if (aktHP > maxHP) {
            aktHP = maxHP;
        }
    }

    public void decreaseHP(int i) {

        aktHP -= i;
        if (aktHP <= 0) {
            aktHP = 0;
            charState = CharacterState.Dead;
        } else {
            moan.play();
        }

    }

    public boolean isAttacking() {
        if (currentState == State.Attacking) {
            return true;
        }
        return false;

    }

    public WeaponCollisionData getWeaponCollision() {
        return weapon;
    }

    public int getAktHP() {
        return aktHP;
    }

    public Inventory getInventory() {
        return inventar;
    }

    public void revive() {
        aktHP = maxHP;
        charState = CharacterState.Standing;
        stopMoving(Direction.Up);
        stopMoving(Direction.Left);
    }
    
    public Sound getStepSound() {
        return stepSound;
    }
}
