package game;

import game.states.GamePlay;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Set;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

import org.newdawn.slick.AppGameContainer;
import org.newdawn.slick.Input;
import org.newdawn.slick.KeyListener;
import org.newdawn.slick.MouseListener;
import org.newdawn.slick.SlickException;

/**
 * The game's own container, opened once a test JVM, with a keyboard and mouse that the tests work:
 * their events reach the listeners as Input.poll hands them on. Each test starts a new DarkKnight on it.
 */
public class GameHarness extends AppGameContainer {

	/**
	 * Game time in ms of one frame as frames() steps it; the tests count in it, so 50 frames are
	 * one second.
	 */
	public static final int FRAME = 20;

	private static GameHarness instance;

	private final Set<Integer> keysDown = new HashSet<Integer>();
	private int mouseX, mouseY;
	private int frame = 0; // every tenth frame is drawn

	private class TestInput extends Input {
		TestInput() {
			// 720 is the window's height, the same as the container opens with below.
			super(720);
		}

		@Override
		public boolean isKeyDown(int code) {
			// Keys are down only as press() and release() set them, whatever the real keyboard
			// does.
			return keysDown.contains(code);
		}

		@Override
		public int getMouseX() {
			return mouseX;
		}

		@Override
		public int getMouseY() {
			return mouseY;
		}

		void key(int key, boolean down) {
			// A copy of the listeners is walked, so one that adds or removes listeners while
			// handling the key does not upset the loop.
			for (Object l : keyListeners.toArray()) {
				KeyListener listener = (KeyListener) l;
				// A listener that is not accepting input gets no event, as with the hero during a
				// dialog.
				if (!listener.isAcceptingInput())
					continue;
				if (down)
					listener.keyPressed(key, ' ');
				else
					listener.keyReleased(key, ' ');
			}
		}

		void click(int x, int y) {
			for (Object l : mouseListeners.toArray()) {
				if (((MouseListener) l).isAcceptingInput())
					((MouseListener) l).mouseClicked(Input.MOUSE_LEFT_BUTTON, x, y, 1);
			}
		}
	}

	private GameHarness() throws SlickException {
		super(new DarkKnight(), 1280, 720, false);
		// The test input is put in before setup() opens the window, so the game works it from the
		// start.
		input = new TestInput();
		setup();
	}

	/** A new game on the (once opened) window, in its main menu. */
	public static DarkKnight newGame() throws SlickException {
		if (instance == null) {
			instance = new GameHarness();
		} else {
			// The old game's listeners go first, or the last test's game would still get keys and
			// clicks.
			instance.input.removeAllListeners();
			instance.game = new DarkKnight();
			instance.input.addListener((DarkKnight) instance.game);
			instance.game.init(instance);
		}
		// A key left down by the last test would otherwise stay pressed.
		instance.keysDown.clear();
		frames(1);
		return (DarkKnight) instance.game;
	}

	public static DarkKnight game() {
		return (DarkKnight) instance.game;
	}

	/** Updates and renders the game for the given number of frames. */
	public static void frames(int count) throws SlickException {
		for (int i = 0; i < count; i++) {
			step(FRAME);
		}
	}

	/** One frame of the given length in ms. */
	public static void step(int delta) throws SlickException {
		// The counter rises before the test, so frames 10, 20, 30 and so on are drawn.
		instance.setAlwaysRender(++instance.frame % 10 == 0);
		instance.updateAndRender(delta);
		// Waits until the frame's GL work is done, so frames do not pile up and pixel() reads a
		// finished picture.
		GL11.glFinish();
	}

	/** One frame, not drawn, ten ms of the clock after the last: for rules that count the clock's time. */
	public static void pacedFrame() throws Exception {
		// Rules that read the system clock see at least 10 ms pass, while the game is still told
		// FRAME.
		Thread.sleep(10);
		instance.setAlwaysRender(false);
		instance.updateAndRender(FRAME);
	}

	/** Renders a frame, to look at it with pixel(). */
	public static void look() throws SlickException {
		// step() raises this to 10, which makes the frame one that is drawn.
		instance.frame = 9;
		step(FRAME);
	}

	/** A new game, started with the main menu's Start button: the world is loaded and play has begun. */
	public static GamePlay play() throws SlickException {
		DarkKnight game = newGame();
		// The Start button. The state switches only after some frames, so up to 200 are stepped,
		// four seconds of game time, until state 1 is current.
		click(500, 370);
		for (int i = 0; i < 200 && game.getCurrentStateID() != 1; i++) {
			frames(1);
		}
		return (GamePlay) game.getState(1);
	}

	/** Presses a key. */
	public static void press(int key) {
		// The key is marked down before the listeners hear of it, so a listener that asks
		// isKeyDown agrees.
		instance.keysDown.add(key);
		((TestInput) instance.input).key(key, true);
	}

	public static void release(int key) {
		instance.keysDown.remove(key);
		((TestInput) instance.input).key(key, false);
	}

	/** Presses a key, keeps it down for the given number of frames and releases it. */
	public static void hold(int key, int count) throws SlickException {
		press(key);
		frames(count);
		release(key);
	}

	/** The colour (0xRRGGBB) of the last frame's pixel at x, y (screen coordinates), as drawn by look(). */
	public static int pixel(int x, int y) {
		ByteBuffer rgb = BufferUtils.createByteBuffer(3);
		// GL counts rows from the bottom, so in the 720-high window y 0 is row 719.
		GL11.glReadPixels(x, 719 - y, 1, 1, GL11.GL_RGB, GL11.GL_UNSIGNED_BYTE, rgb);
		// Each byte is masked because Java bytes are signed: 0xff would otherwise be -1.
		return (rgb.get(0) & 0xff) << 16 | (rgb.get(1) & 0xff) << 8 | rgb.get(2) & 0xff;
	}

	/** A field that the class keeps to itself. */
	public static Object field(Object owner, String name) throws ReflectiveOperationException {
		Class<?> c = owner.getClass();
		while (true) {
			try {
				// getDeclaredField sees only the class's own fields, so the search goes up the
				// superclasses and throws the NoSuchFieldException once it is past Object.
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(owner);
			} catch (NoSuchFieldException e) {
				c = c.getSuperclass();
				if (c == null)
					throw e;
			}
		}
	}

	public static void moveMouse(int x, int y) {
		instance.mouseX = x;
		instance.mouseY = y;
	}

	public static void click(int x, int y) {
		// The mouse is moved first, so getMouseX and getMouseY agree with the click.
		moveMouse(x, y);
		((TestInput) instance.input).click(x, y);
	}
}
