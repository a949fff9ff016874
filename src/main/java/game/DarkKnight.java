/*
 * Runs the game in a 1280 x 720 window at a target of 60 frames per second, with its three states
 * registered.
 */
package game;

import game.states.GamePlay;
import game.states.LoadingScreen;
import game.states.MainMenu;

import org.newdawn.slick.AppGameContainer;
import org.newdawn.slick.GameContainer;
import org.newdawn.slick.SlickException;
import org.newdawn.slick.state.StateBasedGame;

/**
 * Starts the game: main menu (0), game play (1) and loading screen (2).
 */
public class DarkKnight extends StateBasedGame {

	public DarkKnight() {
		super("Dark Knight");
	}

	@Override
	public void initStatesList(GameContainer container) throws SlickException {
		// Slick starts in the first state added, so the main menu is shown first.
		addState(new MainMenu());
		addState(new GamePlay());
		addState(new LoadingScreen());
	}

	public static void main(String[] args) throws SlickException {
		// The last argument false opens a window rather than full screen.
		AppGameContainer app = new AppGameContainer(new DarkKnight(), 1280, 720, false);
		app.setTargetFrameRate(60);
		app.start();
	}
}
