final class DrawState {
	RenderTarget owner;
	int mode;
	Object buffer;
	int[] slots = new int[3];
	int[] tempA = new int[3];
	int[] tempB = new int[3];
	int[] flags = new int[8];
	int[][] table = new int[8][4];
	private int[] unitScale = new int[3];
	
	/**
	 * resets the current draw state
	 */
	final void reset() {
		owner = null;
		mode = 0;
		buffer = null;
		
		GameEngine.clearVector(tempA);
		GameEngine.clearVector(tempB);
		GameEngine.clearVector(slots);
		// 65536 is 1.0 in 16.16 fixed point, so the scale resets to identity on every axis.
		unitScale[0] = 65536;
		unitScale[1] = 65536;
		unitScale[2] = 65536;
		for (int i = 0; i < flags.length; ++i)
			flags[i] = 0;

		for (int i = 0; i < table.length; ++i)
			for (int j = 0; j < table[i].length; ++j)
				table[i][j] = 0;
	}
	
	/**
	 * returns the int buffer held by this state, or the default one if none is set
	 * 
	 * @return int buffer of this state
	 */
	final int[] getBuffer() {
		// A null buffer falls back to the shared default; a non-null buffer that is neither a
		// holder nor an int array fails the cast.
		if (null == buffer)
			return GameEngine.defaultBuffer;
		else if (buffer instanceof IntBufferHolder)
			return ((IntBufferHolder) buffer).pixels;
		else
			return (int[]) buffer;
	}
	
	final void setSlot(int i, int value) {
		// Indexes are 1-based: 1 to 3 set slots, 4 to 6 set unitScale, and any other value is
		// ignored.
		switch (i) {
			case 1:
				slots[0] = value;
				break;
			case 2:
				slots[1] = value;
				break;
			case 3:
				slots[2] = value;
				break;
			case 4:
				unitScale[0] = value;
				break;
			case 5:
				unitScale[1] = value;
				break;
			case 6:
				unitScale[2] = value;
				break;
		}
	}
}
