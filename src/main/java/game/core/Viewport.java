package game.core;

import game.core.mechanics.IGameEntity;

import org.newdawn.slick.geom.Rectangle;

/**
 * The part of the map shown on the screen (1280 x 720), in map coordinates.
 * It keeps an entity in its middle, optionally without leaving an area, or
 * slides to a point and then follows the entity again.
 */
public class Viewport extends Rectangle {

	private IGameEntity followed;
	private Rectangle area = null;

	// panning
	private float panFromX, panFromY, panToX, panToY;
	private int panTime = 0;
	private int panDuration = 0;

	public Viewport(IGameEntity followed) {
		super(0, 0, 1280, 720);
		this.followed = followed;
	}

	public void followEntity(IGameEntity e) {
		followed = e;
		area = null;
	}

	public void followEntityInArea(IGameEntity e, Rectangle area) {
		followed = e;
		this.area = area;
	}

	/**
	 * Slides the top left corner of the view to (x, y) within the given time,
	 * then follows the entity.
	 */
	public void panAndFollow(float x, float y, int duration, IGameEntity e) {
		followEntity(e);
		panFromX = getX();
		panFromY = getY();
		panToX = x;
		panToY = y;
		panTime = 0;
		panDuration = duration;
	}

	public boolean isPanning() {
		// A duration of 0, the initial value, means no pan.
		return panTime < panDuration;
	}

	public void update(int delta) {
		float x, y;
		if (isPanning()) {
			// Clamped so the last step lands exactly on the target.
			panTime = Math.min(panTime + delta, panDuration);
			// Runs from 0 to 1. At 250 of 1000 ms the view is a quarter of the way there.
			float done = (float) panTime / panDuration;
			x = panFromX + (panToX - panFromX) * done;
			y = panFromY + (panToY - panFromY) * done;
		} else {
			// The view is centred on the entity. At (2000, 900) the corner becomes (1360, 540).
			x = followed.getPosition().x - getWidth() / 2;
			y = followed.getPosition().y - getHeight() / 2;
			if (area != null) {
				// If the area is smaller than the view, the lower bound wins and the view sits at
				// the area's left or top edge.
				x = Math.max(area.getMinX(), Math.min(x, area.getMaxX() - getWidth()));
				y = Math.max(area.getMinY(), Math.min(y, area.getMaxY() - getHeight()));
			}
		}
		// the map starts at (0, 0)
		setLocation(Math.max(0, x), Math.max(0, y));
	}

	public int getIX() {
		return (int) getX();
	}

	public int getIY() {
		return (int) getY();
	}
}
