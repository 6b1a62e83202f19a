/**
 * The one-byte text encoding (Windows-1252) of chars above 127 in one-byte PackedStrings.
 */
final class CharCodec {

	// the chars of codes 0x80 to 0x9F; codes 0xA0 to 0xFF stand for the same chars
	private static final String TABLE = "\u20ac\u0081\u201a\u0192\u201e\u2026\u2020\u2021"
			+ "\u02c6\u2030\u0160\u2039\u0152\u008d\u017d\u008f"
			+ "\u0090\u2018\u2019\u201c\u201d\u2022\u2013\u2014"
			+ "\u02dc\u2122\u0161\u203a\u0153\u009d\u017e\u0178";

	/**
	 * turns a one-byte code from 128 to 255 into its char
	 */
	static short decode(short code) {
		// Codes 0x80 to 0x9F index the table from 0, so 0x85 reads TABLE index 5; codes from 0xA0
		// up are returned as they are.
		return code < 0xa0 ? (short) TABLE.charAt(code - 0x80) : code;
	}

	/**
	 * turns a char above 127 into its one-byte code, or '?' where it has none
	 */
	static short encode(short c) {
		// Chars from 0xA0 to 0xFF have a code equal to the char.
		if (c >= 0xa0 && c <= 0xff)
			return c;
		// A char at table index i gets code 0x80 + i, so index 2 gives 0x82.
		int i = TABLE.indexOf(c);
		return (short) (i < 0 ? '?' : 0x80 + i);
	}
}
