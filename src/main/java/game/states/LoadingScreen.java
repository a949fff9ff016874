/*
 * Shows a centred "Loading..." text, then has GamePlay (state 1) load the map given to
 * setMapLocation, and enters state 1 once that map is loaded.
 */
package game.states;

import org.newdawn.slick.Color;
import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.SlickException;
import org.newdawn.slick.state.BasicGameState;
import org.newdawn.slick.state.StateBasedGame;

public class LoadingScreen extends BasicGameState {
	private int load = 50; // delay in ms before the map is loaded
	private String mapLocation = null;
	private static final String loadMSG = "Loading...";

	public void setMapLocation(String mapLocation) {
		this.mapLocation = mapLocation;
	}

	@Override
	public void init(GameContainer container, StateBasedGame game)
			throws SlickException {

	}

	@Override
	public void render(GameContainer container, StateBasedGame game, Graphics g)
			throws SlickException {
		g.setColor(Color.white);
		g.drawString(loadMSG, 640 - (g.getFont().getWidth(loadMSG)) / 2,
				360 - (g.getFont().getHeight(loadMSG)) / 2);
	}

	@Override
	public void update(GameContainer container, StateBasedGame game, int delta)
			throws SlickException {
		// load first counts down by delta, so the text renders before the blocking loadMap call.
		// The next update after loading enters state 1.
		if (load <= 0 && ((GamePlay) game.getState(1)).isMapLoaded())
			game.enterState(1);
		else if (load <= 0)
			((GamePlay) game.getState(1)).loadMap(mapLocation,
					container, game);
		else
			load -= delta;
	}

	@Override
	public int getID() {
		return 2;
	}
}
