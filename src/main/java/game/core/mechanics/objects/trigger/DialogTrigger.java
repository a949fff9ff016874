package game.core.mechanics.objects.trigger;

import game.core.mechanics.character.Hero;
import game.core.mechanics.collision.ICollidableObject;
import game.core.mechanics.dialog.Dialog;
import game.core.mechanics.objects.Trigger;
import game.states.GamePlay;

import java.awt.geom.Point2D;

import org.newdawn.slick.GameContainer;
import org.newdawn.slick.SlickException;
import org.newdawn.slick.state.StateBasedGame;

public class DialogTrigger extends Trigger {
	Dialog dialog;
	int dialogID = -1;

	public DialogTrigger(Point2D.Float position, boolean automatic, int dialogID) {
		super(position, automatic);
		
		setDialogID(dialogID);
	}

	@Override
	public boolean isCollidingWith(ICollidableObject collidable) {
		return this.getNormalCollisionShape().intersects(collidable.getNormalCollisionShape());
	}

	@Override
	public void init(GameContainer container, StateBasedGame game)
			throws SlickException {
		
		loadDialog(container, game);
	}
	
	private void loadDialog(GameContainer container, StateBasedGame game){
		if(game == null) return;

		GamePlay g = (GamePlay)game.getState(1);

		if(this.dialogID != -1 && g.getMapData() != null){
			// The speaker is forced to Sign before init, because init picks the speaker image by
			// type.
			this.dialog = g.getMapData().getDialogs().get(dialogID);

			if(dialog != null){
				dialog.setType(Dialog.SpeakerType.Sign);
				dialog.init();
			}
		}
	}
	
	public void setDialog(Dialog dialog){
		this.dialog = dialog;
		
		// The old id is removed before the new one is added, so each trigger holds at most one
		// entry. The Integer cast selects remove(Object), not remove(int index).
		if(this.dialogID != -1) Dialog.usedDialogs.remove((Integer)this.dialogID);
		
		if(dialog != null){
			this.dialogID = this.dialog.getId();
			Dialog.usedDialogs.add(this.dialogID);
		}
		else this.dialogID = -1;
	}
	
	public int getDialogID(){
		return this.dialogID;
	}
	
	public void setDialogID(int dialogID){
		if(this.dialogID != -1) Dialog.usedDialogs.remove((Integer)this.dialogID);
		
		this.dialogID = dialogID;
		
		if(this.dialogID != -1) Dialog.usedDialogs.add(this.dialogID);
	}

	@Override
	public void update(GameContainer container, StateBasedGame game, int delta)
			throws SlickException {
		super.update(container, game, delta);

		// Active is set by activate and cleared here, so each activation starts the dialog once.
		if(currentState == State.Active){
			currentState = State.Inactive;

			// Only starts while GamePlay is the running state. An automatic trigger is removed
			// after its single use.
			if(game.getCurrentState() instanceof GamePlay){
				GamePlay g = (GamePlay)game.getState(1);

				g.startDialog(dialog);

				if(isAutomatic()) g.removeEntity(this);
			}
		}
	}

	@Override
	public boolean activate(Hero h) {
		currentState = State.Active;
		
		return true;
	}
	
	public Dialog getDialog(){
		return this.dialog;
	}

}
