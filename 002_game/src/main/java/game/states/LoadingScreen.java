package game.states;

import org.newdawn.slick.Color;
import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.SlickException;
import org.newdawn.slick.state.BasicGameState;
import org.newdawn.slick.state.StateBasedGame;

public class LoadingScreen extends BasicGameState {

	private int load = 50;
	private String mapLocation = null;
	private static final String loadMSG = "Loading...";

	public void setMapLocation(String mapLocation) {
		this.mapLocation = mapLocation;
	}

	@Override
	public void init(GameContainer gc, StateBasedGame sbg) throws SlickException {
	}

	@Override
	public void render(GameContainer gc, StateBasedGame sbg, Graphics g) throws SlickException {
		g.setColor(Color.white);

		g.drawString(loadMSG, 640 - g.getFont().getWidth(loadMSG) / 2, 360 - g.getFont().getHeight(loadMSG) / 2);
	}

	@Override
	public void update(GameContainer gc, StateBasedGame sbg, int mod_time) throws SlickException {
		if (load <= 0 && ((GamePlay) sbg.getState(1)).isMapLoaded()) {
			sbg.enterState(1);
		} else if (load <= 0) {
			((GamePlay) sbg.getState(1)).loadMap(this.mapLocation, gc, sbg);
		} else {
			load -= mod_time;
		}
	}

	@Override
	public int getID() {
		return 2;
	}

}
