package game.core.mechanics.character;

import game.core.Constants;
import game.core.mechanics.Direction;
import game.core.mechanics.collision.WeaponCollisionData;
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
import org.newdawn.slick.state.StateBasedGame;

/**
 * Enemy that leaps at the hero. Within 280 px, once the pause has run out, it growls for 300 ms
 * and jumps 280 px towards where the hero was. It growls again for 300 ms after landing, then
 * walks for at least 1000 ms before the next jump.
 */
public class Dog extends Enemy {

	private static final int DOG_HEIGHT_FRONT = 80;
	private static final int DOG_WIDTH_FRONT = 62;
	private static final int DOG_HEIGHT_SIDE = 75;
	private static final int DOG_WIDTH_SIDE = 80;
	private static final int DOG_ANIMATIONSPEED_WALK = 180;
	private static final int DOG_ANIMATIONSPEED_JUMP = 180;
	private static final int DOG_ANIMATIONSPEED_GROWL = 80;
	private static final int growlMillis = 300; //Milliseconds for the growling phase
	private static final float incrementDivX = 500; //Determines how fast the dog jumps horizontally
	private static final float incrementDivY = 500; //Determines how fast the dog jumps vertically
	private static final int jumpRange = 280; //The max distance the dog jumps at once
	private static final int  JUMP_PAUSE= 1000; //Milliseconds to wait before he can jump again
	
	/**
	 * The Dog moves and jumps between two phases:
	 * Growling: The Dog stands still and growls for a short amount of time
	 * Jumping: The dog jumps in a short distance towards the player. (It may jump over solid Objects)
	 */
	private enum State{ Moving, Growling, Jumping};

	/**
	 * Counts down only while the dog is in the plain Moving state and no jump is triggered; it may
	 * go below zero.
	 */
	private int jumpPause=0;	//Timer to check whether the dog is allowed to jump (so that he won't start jumping instantly different times after leaving its
								//jumping-state)	
	Sound jumpSound; //The sound that is played on the landing of a jump
	Sound barkSound; //Bark/Growling
	

	/*
	 * The Dog has an own animation for each direction and state
	 * For every Direction where the Dog currently can be he has: 
	 * A normal walking animation
	 * A jump animation
	 * A growl animation
	 */
	Animation jumpUp=null, jumpDown=null,jumpLeft=null, jumpRight=null;
	Animation growlUp=null,growlDown=null,growlLeft=null,growlRight=null;
	
	/**
	 * The Dog's position is relative to its direction:
	 * So when he jumps to the left or right the position is the dog's center
	 * but when he is jumping upwards or downwards the position is the Dog's mouth.
	 * This is important because when the character pushes a dog from the left
	 * the character has to be centered on the dog to avoid bouncing and on the other hand
	 * if dog jumps vertically it has to start from its collision-shape,
	 * which is displayed at its mouth.
	 * So the jumpPosition is the absolute center of the dog, so that
	 * it is the same for every direction.
	 */
	Point2D.Float jumpPosition = new Point2D.Float();
		
	/**
	 * The Dog's current state
	 */
	State currentState=State.Moving;
	
	float incrementX; //x-increment while jumping
	float incrementY; //y-increment while jumping
	float jumpDistance; //The distance the dog is currently jumping from the spot where he started
	float currentDistance; //The distance the dog is currently jumping already
	
	/** 
	 * Used to determine how long the dog is in growling state,
	 * while growling it counts down after 0 he starts jumping.
	 * After landing it counts down again and after it is 0 the dog
	 * goes back to normal state.
	 */
	double jumpTimer;	
	
	// Whether the dog has already jumped in the current attack
	private boolean jumping;
	
	@Override
	public void init(GameContainer container, StateBasedGame game)
			throws SlickException {
		
		// --- SET CHARACTER DATA --- 
		this.maxHP = 2; //Two regular hits
		this.aktHP = maxHP; //Set current hp to maxHp
		this.barkSound = new Sound("data/sound/dog_bark.ogg"); //Load sound
		
		// Hitbox is the lower half of a front frame inset by 10 px on each side: 42 x 40 at (10,
		// 40).
		this.collision = new Rectangle(10, DOG_HEIGHT_FRONT/2, 
				DOG_WIDTH_FRONT-20, DOG_HEIGHT_FRONT/2);
		
		
		// --- SET ANIMATIONS --- 
		Image dog = new Image("data/character/dog_normal.png");
		Image[] anim = new Image[4];
		for (int i = 0; i < 4; i++)
			anim[i] = dog.getSubImage(0, i * DOG_HEIGHT_FRONT,
					dog.getWidth(), DOG_HEIGHT_FRONT);

		// walking up
		SpriteSheet temp = new SpriteSheet(anim[1], DOG_WIDTH_FRONT, DOG_HEIGHT_FRONT);
		up = new Animation(temp, DOG_ANIMATIONSPEED_WALK);

		// walking down
		temp = new SpriteSheet(anim[0], DOG_WIDTH_FRONT, DOG_HEIGHT_FRONT);
		down = new Animation(temp, DOG_ANIMATIONSPEED_WALK);


		up.setPingPong(true);
		down.setPingPong(true);
		
		//Jump up animation
		temp=new SpriteSheet(anim[3].getSubImage(DOG_WIDTH_FRONT, 0, anim[3].getWidth()-DOG_WIDTH_FRONT, DOG_HEIGHT_FRONT), 
				DOG_WIDTH_FRONT, DOG_HEIGHT_FRONT);
		
		jumpUp=new Animation(temp, DOG_ANIMATIONSPEED_JUMP);
		
		//Jump down animation
		temp=new SpriteSheet(anim[2].getSubImage(DOG_WIDTH_FRONT, 0, anim[2].getWidth()-DOG_WIDTH_FRONT, DOG_HEIGHT_FRONT), 
				DOG_WIDTH_FRONT, DOG_HEIGHT_FRONT);
		
		jumpDown=new Animation(temp, DOG_ANIMATIONSPEED_JUMP);
		
		//The dog's jumping animation should not repeat forever...
		jumpUp.setLooping(false);
		jumpDown.setLooping(false);
		
		//-- GROWLING ANIMATION
		//Growl up animation
		growlUp = new Animation(new Image[]{up.getImage(2),anim[3].getSubImage(0, 0, DOG_WIDTH_FRONT,DOG_HEIGHT_FRONT)},DOG_ANIMATIONSPEED_GROWL); //create Animation for growling
		//Growl down animation
		growlDown = new Animation(new Image[]{down.getImage(2),anim[2].getSubImage(0, 0, DOG_WIDTH_FRONT,DOG_HEIGHT_FRONT)},DOG_ANIMATIONSPEED_GROWL); //create Animation for growling
				
		dog = new Image("data/character/dog_side.png");
		anim = new Image[4];
		for (int i = 0; i < 4; i++)
			anim[i] = dog.getSubImage(0, i * DOG_HEIGHT_SIDE,
					dog.getWidth(), DOG_HEIGHT_SIDE);

		// walking right
		temp = new SpriteSheet(anim[1], DOG_WIDTH_SIDE, DOG_HEIGHT_SIDE);
		right = new Animation(temp, DOG_ANIMATIONSPEED_WALK);

		// walking left
		temp = new SpriteSheet(anim[0], DOG_WIDTH_SIDE, DOG_HEIGHT_SIDE);
		left = new Animation(temp, DOG_ANIMATIONSPEED_WALK);


		right.setPingPong(true);
		left.setPingPong(true);
		
		//Jump right animation
		temp=new SpriteSheet(anim[3].getSubImage(DOG_WIDTH_SIDE, 0, anim[3].getWidth()-DOG_WIDTH_SIDE, DOG_HEIGHT_SIDE), 
				DOG_WIDTH_SIDE, DOG_HEIGHT_SIDE);
		
		jumpRight=new Animation(temp, DOG_ANIMATIONSPEED_JUMP);
		
		//Jump left animation
		temp=new SpriteSheet(anim[2].getSubImage(DOG_WIDTH_SIDE, 0, anim[2].getWidth()-DOG_WIDTH_SIDE, DOG_HEIGHT_SIDE), 
				DOG_WIDTH_SIDE, DOG_HEIGHT_SIDE);
		
		jumpLeft=new Animation(temp, DOG_ANIMATIONSPEED_JUMP);
		
		//The dog's jumping animation should not repeat forever...
		jumpRight.setLooping(false);
		jumpLeft.setLooping(false);
		
		//-- GROWLING ANIMATION
		//Growl left animation
		growlLeft = new Animation(new Image[]{left.getImage(2),anim[2].getSubImage(0, 0, DOG_WIDTH_SIDE,DOG_HEIGHT_SIDE)},DOG_ANIMATIONSPEED_GROWL); //create Animation for growling
		//Growl right animation
		growlRight = new Animation(new Image[]{right.getImage(2),anim[3].getSubImage(0, 0, DOG_WIDTH_SIDE,DOG_HEIGHT_SIDE)},DOG_ANIMATIONSPEED_GROWL); //create Animation for growling
				

		speed = 0.27f;
		bodyDamage = 1; //The dog causes one heart of loss when hitting
	}

	@Override
	public void update(GameContainer container, StateBasedGame game, int delta)
			throws SlickException {
		
		super.update(container, game, delta);
		
		if(charState==CharacterState.Dead)return; //do nothing if dog is dead

		//Get the hero's position
		Point2D.Float heroPos = ((GamePlay )(game.getState(1))).getHero().getPosition();	
		
		//Get distance to hero
		float distance = (float) Math.sqrt((this.position.x-heroPos.x)*(this.position.x-heroPos.x)+
				(this.position.y-heroPos.y)*(this.position.y-heroPos.y)); 	
		
		/* Check whether Jumping or Growling should be activated or the position should only
		 * be renewed
		 */
		if(this.charState==CharacterState.Moving && this.currentState==State.Moving){ //normal move-state, check wheter jumping should be activated
			if(distance<=jumpRange && jumpPause<=0){ //player is in range and pause is over => jump
				this.currentState=State.Growling;
				barkSound.play();
				this.charState=CharacterState.Custom; //char states must differ for the collision!
				// Cloned so that changing jumpPosition later does not move the dog itself.
				this.jumpPosition = (Point2D.Float) this.position.clone(); //set jump position = position
				this.jumpDistance=jumpRange;
				this.currentDistance=0f;
				this.jumpTimer=growlMillis; //Time for the dog growling animation
				return;
			}else{
				this.jumpPause-=delta;
				return;
			}
		}
		// Hit and other states skip the jump logic and only get the base update.
		if(this.charState!=CharacterState.Custom) return;
		
		switch(this.currentState){
		case Growling: //Growling phase
			double distX = Math.abs(this.position.x-heroPos.x);
			double distY = Math.abs(this.position.y-heroPos.y);
			
			//Determine the direction of the hero according to which difference (X- or Y-difference) is smaller
			double dirHelper = Math.min(distY, distX);
			// When the vertical gap is the smaller one (or the two are equal), the dog faces left
			// or right; otherwise it faces up or down.
			if(dirHelper==distY){
				if(this.position.x-heroPos.x<0) this.direction=Direction.Right;
				else								this.direction=Direction.Left;
			}else{
				if(this.position.y-heroPos.y<0) this.direction=Direction.Down;
				else								this.direction=Direction.Up;
			}
			
			this.jumpTimer-=delta; //Count the timer down
			if(this.jumpTimer<=0){ //state is over
				// The jumping flag tells the growl after landing apart from the growl before the
				// jump; only the former returns the dog to Moving.
				if(jumping){ //reset the status if dog is jumping
					this.currentState=State.Moving;
					this.charState=CharacterState.Moving;
					this.jumpPause=JUMP_PAUSE;
					this.jumping=false;
					break;
				}
				//restart the jump animations
				this.jumpUp.restart();
				this.jumpDown.restart();
				this.jumpLeft.restart();
				this.jumpRight.restart();
				this.currentState=State.Jumping; //start jumping!
				this.jumping=true;
				
				//calculate the distance between dog and player:
				float jumpDistX = (heroPos.x-this.position.x);
				float jumpDistY = (heroPos.y-this.position.y);
				//Scale the vector so that it's size is the value of jumpRange
				jumpDistX=(jumpRange*jumpDistX)/distance;
				jumpDistY=(jumpRange*jumpDistY)/distance;
				//divide by the incrementDiv to determine the incrementX/Y
				//so that during the upcoming jump, every frame the dog gets
				//one step closer to the point player was, when he started
				//jumping
				this.incrementX=jumpDistX/incrementDivX;
				this.incrementY=jumpDistY/incrementDivY;
				
			}
			break;
		case Jumping: //Jumping phase
			this.position.x += this.incrementX*delta; //increment position by given amount
			this.position.y += this.incrementY*delta;
			this.lastMovement.x=incrementX*delta;
			this.lastMovement.y=incrementY*delta;
			this.currentDistance+=Math.hypot(this.incrementX*delta, this.incrementY*delta); //Count how much it moved already
			//Calculate the projected jumpPosition
			this.jumpPosition = (Point2D.Float) this.position.clone();
			//Simulate the jump-curve by increasing the y-pos up the half of the distance
			//and then decreasing it again until at the end of the jump it is as high as the endpoint
			this.jumpPosition.y-=50*Math.sin((Math.PI)*(currentDistance/jumpDistance));
			// The jump ends on the first frame whose total passes jumpDistance, so it can run over
			// by at most one frame's step.
			if(this.currentDistance>this.jumpDistance){
				this.currentState=State.Growling;
				this.jumpTimer=growlMillis;
				barkSound.play();
			}
		}
		
	}
	
	@Override 
	public void draw(float x, float y){
		super.draw(x, y);
		
		// Skips drawing on the off-phase of the hit blink.
		if(blinking && blink>100)return;
		
		if(charState!=CharacterState.Custom) return;
		if(charState==CharacterState.Dead)return;
		
		// Growl and jump frames are drawn at jumpPosition. During a growl this is the point stored
		// at trigger time or the last point of the jump.
		float drawX = this.jumpPosition.x-x - this.getCollisionShape().getCenterX();
		float drawY = this.jumpPosition.y-y - this.getCollisionShape().getCenterY();
		
		switch(this.currentState){
		case Growling:{
			//depending on the direction draw the Animation for up, down, left and right
			switch(this.direction){
			case Up: 		this.growlUp.draw(drawX, drawY); 			break;
			case Down: 		this.growlDown.draw(drawX, drawY); 			break;
			case Left:		this.growlLeft.draw(drawX, drawY);			break;
			case Right: 	this.growlRight.draw(drawX, drawY); 		break;	
			}		
			break;
		}
		case Jumping:{
			//depending on the direction draw the Animation for up, down, left and right
			switch(this.direction){
			case Up: 		this.jumpUp.draw(drawX, drawY); 			break;
			case Down: 		this.jumpDown.draw(drawX, drawY); 			break;
			case Left:		this.jumpLeft.draw(drawX, drawY);			break;
			case Right: 	this.jumpRight.draw(drawX, drawY); 			break;	
			}		
			break;
		}
		}
		
		}
	
	/**
	 * The dog behaves different from normal characters when it comes to 
	 * damage: During jumping the dog is totally unattackable to prevent
	 * unnecessary calculations and avoid ugly graphical effects (e.g. hurt animation)
	 */
	@Override
	public void decreaseHP(int value) {
		// Damage is ignored for the whole jump.
		if(currentState==State.Jumping)return; //Don't cause damage while jumping
		super.decreaseHP(value);
	}
	
	@Override
	public void pushTo(float driftX, float driftY) {
		if(currentState==State.Jumping)return;  //Can't push while  jumping
		// A push cancels a pending growl. Clearing jumping makes the next trigger start with a
		// fresh pre-jump growl.
		currentState=State.Moving; //Cancel Jump activation
		this.jumpTimer=0;
		this.jumping=false;
		super.pushTo(driftX, driftY);
		
	}
	
	@Override
	public WeaponCollisionData getWeaponCollision(){
		// The dog has no weapon; it hurts only through body contact (bodyDamage).
		return null;
	}
	
	/**
	 * Returns the collision shape for normal collision checks
	 * This can be the same as the collisionShape but doesn't have to be
	 * E.g. A running dog may collide at his back while his
	 * normal collision shape is displayed at his mouth
	 * I.e. the collision causes damage to the character
	 */
	@Override
	public Shape getNormalCollisionShape() {
		// A dead dog gets an empty shape so that touching its body no longer counts as a
		// collision.
		if(charState==CharacterState.Dead)  return Constants.EMPTY_COLLISION;
		return getCollisionShape().transform(Transform.createTranslateTransform(position.x-getCollisionShape().getCenterX(), position.y-getCollisionShape().getCenterY()));
	
	}
	/**
	 * The Collision Shape is scaled while the dog is running horizontally.
	 * This is because he can attack backwards and forward and as you can see from his
	 * running animation, backwards (or the fetched delicious bread) on his back there's
	 * a bounding box beneath him and forewards it's the mouth of him.
	 * And in the usual collision shape the enemy is placed at his front
	 * (in this case mouth), that my ranged weapons fly through the enemy's head if
	 * he's not turned to me and die in the bounding box if he's directed towards me.
	 */
	@Override
	public Shape getCollisionShape(){
		if(direction==Direction.Left||direction==Direction.Right){ //Scale the shape horizontally
			// The scale works about the origin, so the offset grows too. 40/31 turns x = 10, width
			// 42 into about x = 12.9, width 54.2.
			return collision.transform(Transform.createScaleTransform(40f/31f,1));
		}else{
			return collision; //if dog  is not running, return normal collision shape
		}
		
	}


}
