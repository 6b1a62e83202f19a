/**
 * holds an int pixel buffer for a draw state
 */
final class IntBufferHolder {
	/**
	 * DrawState.getBuffer returns this array when the holder is the state's buffer.
	 */
	int[] pixels;
}
