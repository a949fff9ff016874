/*
 * Lists the four movement directions: Up, Down, Left and Right.
 */
package game.core.mechanics;

public enum Direction
{
	Up, Down, Left, Right;
}
