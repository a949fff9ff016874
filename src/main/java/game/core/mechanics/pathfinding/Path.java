/*
 * Path that keeps its Step coordinates in its own ArrayList. Each Slick Path accessor shown is
 * overridden to read and write that list. clear lets one instance be emptied and refilled in
 * place.
 */
package game.core.mechanics.pathfinding;

import java.util.ArrayList;

public class Path extends org.newdawn.slick.util.pathfinding.Path {

	
	private static final long serialVersionUID = 1L;
	ArrayList<Step> steps;
	
	public Path() {
		steps = new ArrayList<Step>();
	}
	
	public void addStep(Step s) {
		steps.add(s);
	}

	/* (non-Javadoc)
	 * @see org.newdawn.slick.util.pathfinding.Path#contains(int, int)
	 */
	@Override
	public boolean contains(int x, int y) {
		// Builds a temporary Step and scans the list for it using Step's equals, so the cost is
		// linear in the path length.
		return steps.contains(new Step(x,y));
	}

	/* (non-Javadoc)
	 * @see org.newdawn.slick.util.pathfinding.Path#appendStep(int, int)
	 */
	@Override
	public void appendStep(int x, int y) {
		steps.add(new Step(x,y));
		
	}

	/* (non-Javadoc)
	 * @see org.newdawn.slick.util.pathfinding.Path#prependStep(int, int)
	 */
	@Override
	public void prependStep(int x, int y) {
		// Inserting at index 0 shifts every existing step one slot to the right.
		steps.add(0, new Step(x,y));
		
	}

	/* (non-Javadoc)
	 * @see org.newdawn.slick.util.pathfinding.Path#getLength()
	 */
	@Override
	public int getLength() {
		return steps.size();
	}

	/* (non-Javadoc)
	 * @see org.newdawn.slick.util.pathfinding.Path#getStep(int)
	 */
	@Override
	public Step getStep(int index) {
		// The index must be in 0..getLength()-1, or ArrayList throws IndexOutOfBoundsException.
		return steps.get(index);
	}

	/* (non-Javadoc)
	 * @see org.newdawn.slick.util.pathfinding.Path#getX(int)
	 */
	@Override
	public int getX(int index) {
		return steps.get(index).getX();
	}

	/* (non-Javadoc)
	 * @see org.newdawn.slick.util.pathfinding.Path#getY(int)
	 */
	@Override
	public int getY(int index) {
		return steps.get(index).getY();
	}

	
	public void clear() {
		steps.clear();
	}
}
