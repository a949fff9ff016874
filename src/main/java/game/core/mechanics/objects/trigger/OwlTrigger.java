/*
 * Sends an owl that flies to a map tile, runs a dialog there, and flies back. activate freezes the
 * hero and marks the trigger Active, then update hands it to GamePlay.startOwl. prepareOwl sets
 * the start point and velocity, updateOwlStatus advances the flight each frame, and draw renders
 * the owl. Flight state is static, so all instances share one owl.
 */
package game.core.mechanics.objects.trigger;

import game.core.mechanics.Direction;
import game.core.mechanics.character.Hero;
import game.core.mechanics.collision.ICollidableObject;
import game.core.mechanics.dialog.Dialog;
import game.core.mechanics.objects.Trigger;
import game.states.GamePlay;

import java.awt.geom.Point2D;

import org.newdawn.slick.Animation;
import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.Image;
import org.newdawn.slick.SlickException;
import org.newdawn.slick.Sound;
import org.newdawn.slick.SpriteSheet;
import org.newdawn.slick.state.StateBasedGame;

public class OwlTrigger extends Trigger {
	/**
	 * Tile coordinates of the landing spot; prepareOwl turns them into the tile's pixel centre,
	 * owlX * 64 + 32.
	 */
	private int owlX;
	private int owlY;

	Dialog dialog;
	/**
	 * -1 means no dialog. Any other id is kept registered in Dialog.usedDialogs.
	 */
	int dialogID = -1;
	
	public static Animation owlFlying;
	public static Image owl;

	private static final int owlHeight = 138;
	private static final int owlWidth = 234;

	private boolean activated = false;
	private boolean finished = true;

	/**
	 * currentOwlDistance counts the Manhattan distance flown toward maxOwlDistance. flyTime sets
	 * flyVector so that at a speed factor of 1 the full path takes 3000 ms.
	 */
	private static float currentOwlDistance = 0;
	private static Point2D.Float flyVector = new Point2D.Float();
	private static float maxOwlDistance = 0;
	private static Point2D.Float owlPos = new Point2D.Float();
	private static final int flyTime = 3000;
	private static boolean owlLanded;

	public OwlTrigger(Point2D.Float pos, boolean automatic, int dialogID, int owlX, int owlY) {
		super(pos, automatic);

		setDialogID(dialogID);
		this.owlX = owlX;
		this.owlY = owlY;
	}

	/**
	 * Starts the owl 1480 px horizontally and 920 px vertically from the hero, on the side away
	 * from the target. Example: hero (1000, 500) and tile (20, 5) give target (1312, 352), start
	 * (-480, 1420), maxOwlDistance 2860 and flyVector about (0.597, -0.356). It must run before
	 * updateOwlStatus, which divides by maxOwlDistance.
	 */
	public void prepareOwl(Point2D.Float heroPos){
		owlLanded = false;
		finished = false;

		int realX = owlX * 64 + 32;
		int realY = owlY * 64 + 32;

		float distX = realX - heroPos.x;
		float distY = realY - heroPos.y;

		if(distX > 0) owlPos.x = heroPos.x - 1480;
		else owlPos.x = heroPos.x + 1480;

		if(distY > 0) owlPos.y = heroPos.y - 920;
		else owlPos.y = heroPos.y + 920;

		maxOwlDistance = Math.abs(realX - owlPos.x) + Math.abs(realY - owlPos.y);
		currentOwlDistance = 0;

		flyVector.x = (realX - owlPos.x) / flyTime;
		flyVector.y = (realY - owlPos.y) / flyTime;
	}
	
	public Dialog getDialog(){
		return dialog;
	}
	
	public boolean isFinished(){
		return finished;
	}

	public void setDialog(Dialog dialog){
		this.dialog = dialog;
		
		// The Integer cast selects remove(Object), so the id value is removed rather than the
		// element at that index.
		if(this.dialogID != -1) Dialog.usedDialogs.remove((Integer)this.dialogID);
		
		if(dialog != null){
			this.dialogID = this.dialog.getId();
			Dialog.usedDialogs.add(this.dialogID);
		}
		else this.dialogID = -1;
	}
	
	public void setOwlX(int owlX){
		this.owlX = owlX;
	}
	
	public void setOwlY(int owlY){
		this.owlY = owlY;
	}
	
	public int getOwlX(){
		return owlX;
	}
	
	public int getOwlY(){
		return owlY;
	}

	public int getDialogID(){
		return this.dialogID;
	}

	public void setDialogID(int dialogID){
		if(this.dialogID != -1) Dialog.usedDialogs.remove((Integer)this.dialogID);

		this.dialogID = dialogID;

		if(this.dialogID != -1) Dialog.usedDialogs.add(this.dialogID);
	}
	
	public Sound getSound(){
		return soundEffect;
	}

	@Override
	public boolean isCollidingWith(ICollidableObject collidable) {

		// While Active the trigger reports no contact, so it cannot be activated again before
		// update consumes the state.
		if(currentState == State.Active) return false;
		else return this.getNormalCollisionShape().intersects(collidable.getNormalCollisionShape());
	}

	/**
	 * dialog must be non-null. Once the full distance is covered and the dialog is still running,
	 * the standing owl is drawn bottom-centred at owlPos; otherwise the flying animation is drawn.
	 */
	public void draw(float x, float y, Graphics g){
		//Landed owl shows its dialog
		if(!(currentOwlDistance < maxOwlDistance) && !dialog.isFinished()){
			if(!dialog.isFinished()){
				owl.draw(owlPos.x - x - owl.getWidth()/2, owlPos.y - y - owl.getHeight());
				dialog.draw(g);
			}
		}
		else{
			owlFlying.draw(owlPos.x - x - owlFlying.getWidth()/2, owlPos.y - y - owlFlying.getHeight());
		}
	}

	public void updateOwlStatus(GameContainer container, StateBasedGame game, int delta) throws SlickException{

		if(owlLanded && !getDialog().isFinished()){
			//Use dialog to give hints, hand down informations...
			getDialog().update(container.getInput(), delta);
		}
		else if(!owlLanded){
			// The factor falls linearly from 3 at the start to 0.06 at the target; halfway it is 3
			// * (1 - 0.49) = 1.53.
			float factor = 3 * (1 - 0.98f * (currentOwlDistance / maxOwlDistance)); //slows down while approaching the target
			
			owlPos.x += flyVector.x * factor * delta;
			owlPos.y += flyVector.y * factor * delta;
			currentOwlDistance += Math.abs(flyVector.x * factor * delta) + Math.abs(flyVector.y * factor * delta);
			
			if(!soundEffect.playing()) soundEffect.loop();

			// The last step can overshoot maxOwlDistance, hence the >= check.
			if(currentOwlDistance >= maxOwlDistance){
				getDialog().start();
				owlLanded = true;
				if(getSound().playing()) getSound().stop();
			}
		}
		else{ //fly back, decreasing currentOwlDistance
			// The same formula runs while the distance shrinks, so the owl leaves the target
			// slowly and speeds up toward the start point.
			float factor = 3 * (1 - 0.98f * (currentOwlDistance / maxOwlDistance));
			
			owlPos.x -= flyVector.x * factor * delta;
			owlPos.y -= flyVector.y * factor * delta;
			currentOwlDistance -= Math.abs(flyVector.x * factor * delta) + Math.abs(flyVector.y * factor * delta);
			
			if(!soundEffect.playing()) soundEffect.loop();

			if(currentOwlDistance <= 0){
				finished = true;
				if(soundEffect.playing()) getSound().stop();
			}
		}
	}

	@Override
	public void update(GameContainer container, StateBasedGame game, int delta) throws SlickException{

		if(currentState == State.Active){
			GamePlay g = (GamePlay)game.getState(1);

			// activated stays set after the first start. An automatic trigger is removed, while a
			// non-automatic one returns to Inactive and can start the owl again.
			if(isAutomatic() && activated){ //If trigger is automatic and owl already activated, don't start dialog again
				g.removeEntity(this);
				return;
			}

			activated = true;
			g.startOwl(this);
			currentState = State.Inactive;

			if(isAutomatic()) g.removeEntity(this);
		}
	}

	@Override
	public void init(GameContainer container, StateBasedGame game)
			throws SlickException {

		if(game != null){
			GamePlay g = (GamePlay)game.getState(1);

			if(dialogID != -1 && g.getMapData() != null){
				this.dialog = g.getMapData().getDialogs().get(dialogID);

				if(dialog != null){
					dialog.setType(Dialog.SpeakerType.Owl);
					dialog.init();
				}
			}
		}

		// The images are static and loaded once for all instances; the sound is loaded for each
		// instance.
		if(owl == null) owl = new Image("data/character/owl.png");
		if(owlFlying == null){
			SpriteSheet fly = new SpriteSheet(new Image("data/character/owl_fly.png"), owlWidth, owlHeight);

			owlFlying = new Animation(fly, 50);
		}

		this.soundEffect = new Sound("data/sound/character/flap.ogg");
	}

	@Override
	public boolean activate(Hero h) {
		currentState = State.Active;
		
		h.stopMoving(Direction.Right);
		h.stopMoving(Direction.Down);
		h.stopMoving(Direction.Left);
		h.stopMoving(Direction.Up);

		return true;
	}


}
