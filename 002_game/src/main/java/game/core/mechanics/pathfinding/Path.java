package game.core.mechanics.pathfinding;

import java.util.ArrayList;

/**
 * A path determined by some path finding algorithm or AI algorithm using an A*
 * search, or something more advanced. A path includes a list of steps that
 * should be followed to move along the path.
 * 
 */
public class Path extends org.newdawn.slick.util.pathfinding.Path {

	/** The serialVersionUID */
	private static final long serialVersionUID = 1L;

	/** The list of steps building up this path */
	ArrayList<Step> steps = new ArrayList<Step>();

	/**
	 * Create an empty path
	 */
	public Path() {

	}

	/**
	 * Append a step to the path.
	 * 
	 * @param step
	 *            The step to append
	 */
	public void addStep(Step step) {
		this.steps.add(step);
	}

	public boolean contains(int x, int y) {
		return steps.contains(new Step(x, y));
	}

	/**
	 * Append a step to the path.
	 * 
	 * @param x
	 *            The x coordinate of the new step
	 * @param y
	 *            The y coordinate of the new step
	 */
	@Override
	public void appendStep(int x, int y) {
		steps.add(new Step(x, y));
	}

	/**
	 * Prepend a step to the path.
	 * 
	 * @param x
	 *            The x coordinate of the new step
	 * @param y
	 *            The y coordinate of the new step
	 */
	public void prependStep(int x, int y) {
		steps.add(0, new Step(x, y));
	}

	/**
	 * Get the length of the path, i.e. the number of steps
	 * 
	 * @return The number of steps in this path
	 */
	@Override
	public int getLength() {
		return steps.size();
	}

	/**
	 * Get the step at a given index in the path
	 * 
	 * @param index
	 *            The index of the step to retrieve. Note this should be >= 0 and
	 *            < getLength();
	 * @return The step information, the position on the map.
	 */
	@Override
	public Step getStep(int index) {
		return steps.get(index);
	}

	/**
	 * Get the x coordinate for the step specified
	 * 
	 * @param index
	 *            The index of the step to retrieve. Note this should be >= 0 and
	 *            < getLength();
	 */
	public int getX(int index) {
		return steps.get(index).getX();
	}

	/**
	 * Get the y coordinate for the step specified
	 * 
	 * @param index
	 *            The index of the step to retrieve. Note this should be >= 0 and
	 *            < getLength();
	 */
	public int getY(int index) {
		return steps.get(index).getY();
	}

	public void clear() {
		steps.clear();
	}
}
