package game.core.mechanics.character;

import game.core.mechanics.Direction;
import game.core.mechanics.dialog.Dialog;
import game.states.GamePlay;

import org.newdawn.slick.Animation;
import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Image;
import org.newdawn.slick.SlickException;
import org.newdawn.slick.SpriteSheet;
import org.newdawn.slick.geom.Rectangle;
import org.newdawn.slick.state.StateBasedGame;

public class Citizen extends GameCharacter {

	// Dialog which starts once the player interacts with this citizen
	Dialog dialog;
	// The dialog's id to fetch it from the map data on init
	int dialogID = -1;
	/**
	 * The citizen's height
	 */
	private final static int CITIZEN_HEIGHT = 121;
	/**
	 * The citizen's Width
	 */
	private final static int CITIZEN_WIDTH = 72;
	
	private final static int CITIZEN_HEIGHT_CHILD = 80;
	private final static int CITIZEN_WIDTH_CHILD = 50;
	
	int citizenType;
	
	
	private final static int moveSpeed = 100;

	/** 
	 * Prevent the dialog to start while the other collision detection methods are running
	 *  but let it start in the next frame before the character's update method is called to 
	 *  reset the startDialog boolean
	 */
	private boolean startDialog = false;
	
	float startPos;
	
	int waitTime = 4000;
	
	
	/**
	 * Initializes an citizen 
	 * @param citizenType - Type of this citizen
	 * @param dialogID - This citizens dialog's id
	 */
	public Citizen(int citizenType, int dialogID) {
		super();
		this.citizenType = citizenType;
		// The field initializer has already set dialogID to -1, so this only registers the new id
		// in Dialog.usedDialogs.
		setDialogID(dialogID);
	}
	
	/**
	 * Set the citizen's type
	 * @param citizenType - the citizen's type
	 */
	public void setCitizenType (int citizenType) {
		this.citizenType = citizenType;
	}

	/**
	 * Get the citizen's type
	 * @return Type of citizen
	 */
	public int getCitizenType() {
		return citizenType;
	}
	
	@Override
	public void init(GameContainer container, StateBasedGame game)
			throws SlickException {

		speed = 0.03f;
		
		charState = CharacterState.Moving;
		
		collision = new Rectangle(0f, CITIZEN_HEIGHT - CITIZEN_WIDTH + 36, CITIZEN_WIDTH, CITIZEN_WIDTH/2);
		
		// --- LOAD CITIZEN DIALOG ---
		if (game != null) {
			// State id 1 is cast to GamePlay. Any other state registered under that id makes this
			// cast fail.
			GamePlay gamePlay = (GamePlay) game.getState(1);
			// Fetch dialog data from previously loaded maps if we have an dialog id which is not -1 = no dialog
			if (dialogID != -1 && gamePlay.getMapData() != null) {
				dialog = gamePlay.getMapData().getDialogs().get(dialogID);
				if (dialog != null) {
					// Set dialog's speaker type depending on the citizen's citizen type
					switch (this.citizenType) {
					// Types 1 to 4 pick the speaker. Any other type leaves the dialog's speaker
					// type unchanged.
					case 1:
						dialog.setType(Dialog.SpeakerType.Man);
						break;
					case 2:
						dialog.setType(Dialog.SpeakerType.Woman);
						break;
					case 3:
						dialog.setType(Dialog.SpeakerType.Child);
						break;
					case 4:
						dialog.setType(Dialog.SpeakerType.Beggar);
						break;
					default:	
						break;
					}	
					
					// init runs after setType so the speaker type is already set.
					dialog.init();
				}
			}
		}
		
		if (citizenType==1) {
			// load the men citizen's spritesheet
			Image citizenMan = new Image("data/character/citizen_man.png");
			// split the spritesheet into the four directions
			// first image is looking up, second down, third left, forth right
			Image[] animMan = new Image[4];
			// Rows start at y = 0, 121, 242 and 363.
			for (int i = 0; i < 4; i++)
				animMan[i] = citizenMan.getSubImage(0, i * CITIZEN_HEIGHT, CITIZEN_WIDTH, CITIZEN_HEIGHT);

			SpriteSheet tempMan = new SpriteSheet(animMan[0], CITIZEN_WIDTH, CITIZEN_HEIGHT);
			up = new Animation(tempMan, moveSpeed);
			tempMan = new SpriteSheet(animMan[1], CITIZEN_WIDTH, CITIZEN_HEIGHT);
			down = new Animation(tempMan, moveSpeed);
			tempMan = new SpriteSheet(animMan[2], CITIZEN_WIDTH, CITIZEN_HEIGHT);
			left = new Animation(tempMan, moveSpeed);
			tempMan = new SpriteSheet(animMan[3], CITIZEN_WIDTH, CITIZEN_HEIGHT);
			right = new Animation(tempMan, moveSpeed);
		}else if (citizenType==2) {
			// load the women citizen's spritesheet
			Image citizenWoman = new Image("data/character/citizen_woman.png");
			// split the spritesheet into the four directions
			// first image is looking up, second down, third left, forth right
			Image[] animWoman = new Image[4];
			for (int i = 0; i < 4; i++)
				animWoman[i] = citizenWoman.getSubImage(0, i * CITIZEN_HEIGHT, CITIZEN_WIDTH, CITIZEN_HEIGHT);
			
			SpriteSheet tempWoman = new SpriteSheet(animWoman[0], CITIZEN_WIDTH, CITIZEN_HEIGHT);
			up = new Animation(tempWoman, moveSpeed);
			tempWoman = new SpriteSheet(animWoman[1], CITIZEN_WIDTH, CITIZEN_HEIGHT);
			down = new Animation(tempWoman, moveSpeed);
			tempWoman = new SpriteSheet(animWoman[2], CITIZEN_WIDTH, CITIZEN_HEIGHT);
			left = new Animation(tempWoman, moveSpeed);
			tempWoman = new SpriteSheet(animWoman[3], CITIZEN_WIDTH, CITIZEN_HEIGHT);
			right = new Animation(tempWoman, moveSpeed);
		}else if (citizenType==3) {
			// The child's wander range is measured from the position held at init, so the position
			// must be set before init is called.
			startPos=position.y;
			// load the children citizen's spritesheet
			Image citizenChild = new Image("data/character/citizen_child.png");
			// split the spritesheet into two directions
			// first image is looking up, second down
			Image[] animChild = new Image[2];
			for (int i = 0; i < 2; i++)
				animChild[i] = citizenChild.getSubImage(0, i * CITIZEN_HEIGHT_CHILD, citizenChild.getWidth(), CITIZEN_HEIGHT_CHILD);
			
			
			SpriteSheet tempChild = new SpriteSheet(animChild[0], CITIZEN_WIDTH_CHILD, CITIZEN_HEIGHT_CHILD);
			up = new Animation(tempChild, moveSpeed);
			tempChild = new SpriteSheet(animChild[1], CITIZEN_WIDTH_CHILD, CITIZEN_HEIGHT_CHILD);
			down = new Animation(tempChild, moveSpeed);
			
			// Only up and down movement on the y axis
			left = up;
			// left and right share the up and down objects, so the ping-pong setting below applies
			// to them too.
			right = down;
			// Pingpong animations for the child's up and down movement
			up.setPingPong(true);
			down.setPingPong(true);
			
		}else if (citizenType==4) {
			// The crippled man has only one direction, therefore we only have one animation
			Image citizenCripple = new Image("data/character/citizen_crippledMan.png");
			
			// The whole image is one sprite sheet used for every direction.
			SpriteSheet tempCripple = new SpriteSheet(citizenCripple, CITIZEN_WIDTH, CITIZEN_HEIGHT);
			down = new Animation(tempCripple, moveSpeed);
			up = down;
			left = down;
			right = down;
		
		}
		// The collision box is derived from the first up frame. For men and women (72x121) this
		// gives x=8, y=121-56=65, with a 56x56 size. For children (50x80) it gives y=80-34=46 and
		// a 34x34 size.
		collision = new Rectangle(8, up.getHeight() - (up.getWidth()-8*2) , up.getWidth()-8*2, up.getWidth()-2*8);
	}

	@Override
	public void update(GameContainer container, StateBasedGame game, int delta)
			throws SlickException {
		
		// A dialog requested during collision checks starts here, at the next update and before
		// super.update runs. The flag is cleared first so the dialog starts only once, and the
		// return skips movement for that frame.
		if (startDialog && dialog != null) {
			startDialog = false;
			// Start a new dialog
			((GamePlay) game.getState(1)).startDialog(dialog);
			// ... and stop updating the citizen
			return;
		}
		
		super.update(container, game, delta);
	
		switch (charState) {
		case Moving:
			if (citizenType==1 || citizenType==2) {
				// Math.random() is in [0,1), so this yields 1 to 4 with equal chance.
				int randomDirection = 1+(int)( Math.random()*4);
				
				// waitTime counts down in milliseconds of delta. Men and women change facing at
				// most once every 4000 ms; only the direction is set here.
				if (waitTime<=0) {
					if (randomDirection==1) {
						direction=Direction.Right;
					}else if (randomDirection==2) {
						direction=Direction.Left;	
					}else if (randomDirection==3) {
						direction=Direction.Down;	
					}else if (randomDirection==4) {
						direction=Direction.Up;
					}
					waitTime=4000;
				}else{
					waitTime-=delta;
				}
			}
			if (citizenType==3) {
				if(waitTime<=0){
					int randomDirection = 1+(int)( Math.random()*2);
					
					// Each bound is checked before a step starts, so the child only begins a step
					// while within 64 of startPos. If the chosen step is blocked, waitTime stays
					// at or below zero and another direction is tried next frame.
					if (randomDirection==1 && position.y >= startPos-64) {
						startMoving(Direction.Up);	
						waitTime=1000;
					}else if (randomDirection==2 && position.y <= startPos + 64) {
						startMoving(Direction.Down);
						waitTime=1000;
					}
				
				}else{
					waitTime-=delta;
				}
			}
			if (citizenType==4 ) {
				direction=Direction.Down;	
			}
			break;
		case Dead:
			break;
		}
	}

	@Override
	public int getCollisionType() {
		return 0;
	}

	/**
	 * @return the dialog
	 */
	public Dialog getDialog() {
		return dialog;
	}

	/**
	 * @param dialog the dialog to set
	 */
	public void setDialog(Dialog dialog) {
		// Set the new dialog and remove the previous one from the
		// "used dialogs"list
		this.dialog = dialog;
		// Switch the dialog's id
		if (dialogID != -1)
			Dialog.usedDialogs.remove(Integer.valueOf(dialogID));
		// The old id is removed before the new one is added, keeping usedDialogs in step with this
		// citizen.
		if (dialog != null) {
			dialogID = dialog.getId();
			Dialog.usedDialogs.add(dialogID);
		} else {
			dialogID = -1;
		}
	}

	/**
	 * Returns this citizen's dialog's id
	 * 
	 * @return dialogID
	 */
	public int getDialogID() {
		return dialogID;
	}

	/**
	 * Sets this citizen's dialog's id
	 * 
	 * @param dialogID
	 *            the dialog id to set
	 */
	public void setDialogID(int dialogID) {
		// Switch the dialog's id
		if (this.dialogID != -1)
			Dialog.usedDialogs.remove(Integer.valueOf(this.dialogID));
		this.dialogID = dialogID;
		if (this.dialogID != -1)
			Dialog.usedDialogs.add(this.dialogID);
	}

	
	/**
	 * This only sets the flag; the dialog begins in the next update.
	 */
	public void startDialog() {
		startDialog = true;
	}	

}
