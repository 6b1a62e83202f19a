/*
 * Checks DrawState's buffer lookup, which slots it keeps, and what reset clears, by setting its
 * fields directly.
 */
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

public final class DrawStateTest {

	@Test
	public void getBufferTakesTheDefaultAHolderOrAnArray() {
		DrawState state = new DrawState();
		GameEngine.defaultBuffer = new int[1];
		// With no buffer set, getBuffer falls back to the engine's shared screen array; a holder
		// yields its pixels and a bare array yields itself, all by identity, not by copy.
		assertSame(GameEngine.defaultBuffer, state.getBuffer());
		IntBufferHolder holder = new IntBufferHolder();
		holder.pixels = new int[2];
		state.buffer = holder;
		assertSame(holder.pixels, state.getBuffer());
		int[] pixels = new int[3];
		state.buffer = pixels;
		assertSame(pixels, state.getBuffer());
	}

	@Test
	public void setSlotTakesIndexesOneToThreeAndResetClearsAll() {
		DrawState state = new DrawState();
		for (int i = 0; i < 8; i++)
			state.setSlot(i, 10 + i);
		// Of indexes 0 to 7 only 1 to 3 are kept, each at position index - 1, so 11, 12 and 13
		// remain and the other values are ignored.
		assertArrayEquals(new int[] { 11, 12, 13 }, state.slots);

		state.owner = new RenderTarget();
		state.mode = 2;
		state.buffer = new int[1];
		state.tempA[0] = state.tempB[1] = state.flags[7] = state.table[7][3] = 1;
		// reset must null the owner and buffer, zero the mode, and zero every int array, down to
		// the last row of the table.
		state.reset();
		assertNull(state.owner);
		assertEquals(0, state.mode);
		assertNull(state.buffer);
		for (int[] v : new int[][] { state.slots, state.tempA, state.tempB, state.flags, state.table[7] })
			assertArrayEquals(new int[v.length], v);
	}
}
