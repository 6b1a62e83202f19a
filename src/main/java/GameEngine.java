import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * The engine's screen: keeps the MIDlet's canvas, its pixels and the event loop's shared state.
 */
final class GameEngine extends Canvas {

	static final Object eventLock = new Object();

	static Thread eventLoop;

	/**
	 * keyPressed overwrites this, so a key not yet taken by the loop is replaced by the next one.
	 */
	static int pendingEvent = -1; // -1 means no event

	static int[] defaultBuffer;

	static GiJoe midlet;

	static GameEngine engine;

	private static boolean paused;

	GameEngine(GiJoe midlet) {
		GameEngine.midlet = midlet;
		// The statics point to the last engine built.
		engine = this;
	}

	/**
	 * allocates the screen's pixels, one int per pixel of the canvas
	 */
	static void initialize() {
		// Reads the canvas size, so it needs the engine built first and sizes the pixels at the
		// time of the call.
		defaultBuffer = new int[engine.getWidth() * engine.getHeight()];
	}

	/**
	 * shows the engine and starts the event loop
	 */
	final void start() {
		Display.getDisplay(midlet).setCurrent(this);
		eventLoop = new Thread(new GameLoop());
		eventLoop.start();
	}

	protected final void keyPressed(int keyCode) {
		// notify under eventLock wakes a loop waiting on that lock.
		synchronized (eventLock) {
			pendingEvent = keyCode;
			eventLock.notify();
		}
	}

	/**
	 * redraws for an event; drops the empty event and any event while paused
	 */
	static void handleEvent(int event) {
		if (-1 != event && !paused)
			engine.repaint();
	}

	protected final void paint(Graphics g) {
		// The scan length is the width, so the buffer must hold width * height ints, as initialize
		// allocates.
		g.drawRGB(defaultBuffer, 0, getWidth(), 0, 0, getWidth(), getHeight(), false);
	}

	static void setPaused(boolean paused) {
		GameEngine.paused = paused;
	}

	/**
	 * clears the event loop and wakes it, so that it ends
	 */
	static void shutdown() {
		synchronized (eventLock) {
			// The loop field is cleared before the wake-up, under the same lock.
			eventLoop = null;
			eventLock.notify();
		}
	}

	static void clearVector(int[] v) {
		for (int i = 0; i < v.length; ++i)
			v[i] = 0;
	}
}
