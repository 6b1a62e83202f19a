/*
 * Boots the MIDlet headless and follows its event loop from start, through one key press and a
 * pause and resume, to destroy.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

/**
 * Runs the MIDlet's lifecycle in the emulator, as the application manager does.
 */
public final class GiJoeTest {

	private static void await(String what, java.util.concurrent.Callable<Boolean> done) throws Exception {
		// Polls every 10 ms and fails after 10 seconds, since the emulator starts the MIDlet and
		// its threads asynchronously.
		for (long end = System.currentTimeMillis() + 10000; !done.call(); Thread.sleep(10))
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
	}

	@Test
	public void lifecycle() throws Exception {
		Headless.main(new String[] { "--usesystemclassloader", "GiJoe" });
		// start publishes eventLoop, so a non-null value means the loop thread exists; the engine
		// and the thread are captured here for identity checks later.
		await("the event loop", () -> null != GameEngine.eventLoop);
		GameEngine engine = GameEngine.engine;
		Thread loop = GameEngine.eventLoop;
		// the host shows a new screen on its own event thread
		await("the engine on screen", () -> engine == Display.getDisplay(GameEngine.midlet).getCurrent());
		assertEquals(engine.getWidth() * engine.getHeight(), GameEngine.defaultBuffer.length);

		// The key is sent only once the loop thread is parked waiting, and pendingEvent back at -1
		// shows that the loop took the event and cleared it.
		await("the loop to wait for keys", () -> Thread.State.WAITING == loop.getState());
		engine.keyPressed(Canvas.KEY_NUM5);
		await("the key to be handled", () -> -1 == GameEngine.pendingEvent);

		MIDletAccess access = MIDletBridge.getMIDletAccess(GameEngine.midlet);
		access.pauseApp();
		access.startApp();
		// Resuming after a pause must reuse the same engine and the same thread rather than start
		// new ones.
		assertSame(engine, GameEngine.engine);
		assertSame(loop, GameEngine.eventLoop);

		access.destroyApp(true);
		// destroyApp must make the loop thread end; join waits up to 10 seconds before the check.
		loop.join(10000);
		assertFalse(loop.isAlive());
	}
}
