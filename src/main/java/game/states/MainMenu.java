/*
 * Runs the title screen: it draws a background with three hover-aware buttons, or a two-page
 * credits view, and plays looping title music that fades in on entry and out on exit. Mouse clicks
 * set flags that update and render read each frame. Choosing start begins a fade to black timed in
 * milliseconds of frame delta. When the fade completes, the first start gives the loading state a
 * map path and enters it, while later starts go to state 1.
 */
package game.states;

import game.states.ui.SlickButton;

import org.newdawn.slick.Color;
import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.Image;
import org.newdawn.slick.Music;
import org.newdawn.slick.SlickException;
import org.newdawn.slick.state.BasicGameState;
import org.newdawn.slick.state.StateBasedGame;

public class MainMenu extends BasicGameState {
    Image background;
    Image credits;
    Image credits1;
    Image credits2;

    SlickButton startButton;
    SlickButton creditButton;
    SlickButton quitButton;

    boolean start = false;
    boolean gameRunning = false;
    boolean displayCredits = false, displayGameOver = false;
    /**
     * Credit page shown while displayCredits is set; clicks cycle it 1, then 2, then reset it to 1
     * and close the credits.
     */
    int creditPage = 1;

    private Music bgm;

    /**
     * Fade length in ms; currentBlack counts the elapsed ms up to this value.
     */
    private int maxBlack = 500;//ms
    private float currentBlack = 0;

    @Override
    public void init(GameContainer container, StateBasedGame game) throws SlickException {
        background = new Image("data/Menu/MainMenu.png");
        credits = new Image("data/Menu/CreditsBG.png");
        credits1 = new Image("data/Menu/Credits1.png");
        credits2 = new Image("data/Menu/Credits2.png");

        bgm = new Music("data/sound/music/titleMusic.ogg", true);

        startButton = new SlickButton(new Image("data/Menu/Start.png"), new Image("data/Menu/StartSEL.png"));
        creditButton = new SlickButton(new Image("data/Menu/Credits.png"), new Image("data/Menu/CreditsSEL.png"));
        quitButton = new SlickButton(new Image("data/Menu/Quit.png"), new Image("data/Menu/QuitSEL.png"));

        startButton.setPosition(425, 340);
        creditButton.setPosition(425, 410);
        quitButton.setPosition(425, 480);
    }

    @Override
    public void render(GameContainer container, StateBasedGame game, Graphics g) throws SlickException {
        if (!displayCredits) {
            background.draw();
            startButton.draw();
            creditButton.draw();
            quitButton.draw();

            if (currentBlack > 0) {
                // Overlay alpha grows linearly with fade time, e.g. 250 of 500 ms gives 0.5
                // opacity over the whole 1280 by 720 area.
                float blackAlpha = currentBlack / maxBlack;
                g.setColor(new Color(0, 0, 0, blackAlpha));
                g.fillRect(0, 0, 1280, 720);
            }


        } else {
            credits.draw();
            if (creditPage == 1) {
                // Centred on a 1280-wide screen: a 400-wide page is drawn at x 440.
                credits1.draw(640 - credits1.getWidth() / 2, 220);
            } else {
                credits2.draw(640 - credits2.getWidth() / 2, 220);
            }
        }
    }

    @Override
    public void enter(GameContainer container, StateBasedGame game) throws SlickException {
        super.enter(container, game);
        // Resetting the fade and start flag means a return to the menu shows it fully lit and
        // needs a fresh click.
        currentBlack = 0;
        start = false;
        bgm.loop();
        // Volume starts at zero so the 500 ms fade to full volume is heard as a fade-in.
        bgm.setVolume(0);
        bgm.fade(500, 1, false);
    }

    @Override
    public void leave(GameContainer container, StateBasedGame game) throws SlickException {
        super.leave(container, game);
        // Fades to silence over 500 ms, then stops the music.
        bgm.fade(500, 0, true);
    }

    @Override
    public void update(GameContainer container, StateBasedGame game, int delta) throws SlickException {
        // Hover is refreshed before the fade logic, so highlights follow the mouse even during the
        // fade.
        startButton.update(container, game, delta);
        creditButton.update(container, game, delta);
        quitButton.update(container, game, delta);
        if (start) {
            if (currentBlack >= maxBlack) {
                // gameRunning stays true after the first start, so later starts skip loading.
                if (!gameRunning) {
                    LoadingScreen loadScene = (LoadingScreen) game.getState(2);
                    loadScene.setMapLocation("data/world.dkm");
                    gameRunning = true;
                    game.enterState(2);
                } else {
                    game.enterState(1);
                }
            } else {
                // delta is frame time in ms, so the fade lasts about maxBlack ms at any frame
                // rate.
                currentBlack += delta;
            }
        }
    }

    @Override
    public void mouseClicked(int button, int x, int y, int clickCount) {
        // While the credits are open, a click anywhere turns the page instead of hitting the
        // buttons.
        if (displayCredits) {
            creditPage++;
            if (creditPage == 3) {
                creditPage = 1;
                displayCredits = false;
            }
            return;
        }
        System.out.println("MouseClicked!");
        if (startButton.contains(x, y)) {
            start = true;
        } else if (creditButton.contains(x, y)) {
            displayCredits = true;

        } else if (quitButton.contains(x, y)) {
            System.exit(0);
        }
    }

    @Override
    public int getID() {
        return 0;
    }
}
