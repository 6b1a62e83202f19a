final class GameLoop implements Runnable {
	
	/**
	 * waits for pending events and dispatches them to the engine
	 * while the event loop is active
	 */
	public final void run() {
		synchronized (GameEngine.eventLock) {
			// The loop ends once eventLoop is cleared, checked after each wakeup.
			while (null != GameEngine.eventLoop) {
				try {
					// Wait releases eventLock until a producer notifies with a new pendingEvent.
					GameEngine.eventLock.wait();
		
					GameEngine.handleEvent(GameEngine.pendingEvent);
				} catch (Exception ex) {} finally {
					// mark the event as handled
					GameEngine.pendingEvent = -1;
				}
			}
		}
	}
	
}
