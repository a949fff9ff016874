/*
 * Image button that shows its highlight image while the mouse is over it. Its hit area is a
 * rectangle sized from the normal image and moved by setPosition. Callers call update each frame
 * to refresh hover, then call draw.
 */
package game.states.ui;

import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Image;
import org.newdawn.slick.SlickException;
import org.newdawn.slick.geom.Rectangle;
import org.newdawn.slick.geom.Shape;
import org.newdawn.slick.state.StateBasedGame;

public class SlickButton {
    Image[] button;
    Shape area;
    boolean hover = false;

    public SlickButton(Image normal, Image mouseOver) {
        button = new Image[2];
        button[0] = normal;
        button[1] = mouseOver;
        area = new Rectangle(0, 0, normal.getWidth(), normal.getHeight());
    }

    public void draw() {
        if (hover) {
            button[1].draw(area.getX(), area.getY());
        } else {
            button[0].draw(area.getX(), area.getY());
        }
    }

    public void update(GameContainer container, StateBasedGame game, int delta) throws SlickException {
        // Hover is recomputed from the current mouse position on every update, so it stays false
        // until update first runs.
        hover = contains(container.getInput().getMouseX(), container.getInput().getMouseY());
    }

    public void setPosition(float x, float y) {
        area.setX(x);
        area.setY(y);
    }

    public boolean contains(float x, float y) {
        return area.contains(x, y);
    }
}
