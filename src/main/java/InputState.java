/**
 * InputState - the key action held, 0 for none.
 */
public final class InputState {

	public static final int UP = 1, DOWN = 2, LEFT = 3, RIGHT = 4, FIRE = 5;

	public int state;

	/**
	 * Arrows and 2/4/6/8 move, fire and 5 shoot; other keys give 0.
	 */
	public static final int action(int keyCode) {
		if (keyCode == -1 || keyCode == '2')
			return UP;
		if (keyCode == -2 || keyCode == '8')
			return DOWN;
		if (keyCode == -3 || keyCode == '4')
			return LEFT;
		if (keyCode == -4 || keyCode == '6')
			return RIGHT;
		if (keyCode == -5 || keyCode == '5')
			return FIRE;
		return 0;
	}
}
