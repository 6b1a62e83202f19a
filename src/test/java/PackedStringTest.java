/*
 * Checks PackedString's one-byte and two-byte encodings, mixing the two, searching, and refusing
 * changes to fixed or too-narrow strings.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public final class PackedStringTest {

	/**
	 * €, é and the curly quotes are all above 127 but have one-byte codes, so TEXT fits encoding
	 * 1.
	 */
	private static final String TEXT = "5 € café “x”";

	@Test
	public void oneByteTextKeepsCharsAbove127WhicheverWayItIsBuilt() {
		PackedString fixed = new PackedString(TEXT);
		// The four strings reach the same text by different paths: the String constructor, setChar
		// on a one-byte char, appending a String, and appending a PackedString.
		PackedString set = new PackedString(TEXT.length(), 1).append(TEXT.replace('é', 'e'));
		set.setChar(TEXT.indexOf('é'), 'é');
		PackedString[] built = { fixed, set, new PackedString(TEXT.length(), 1).append(TEXT),
				new PackedString(TEXT.length(), 1).append(fixed) };
		for (PackedString s : built) {
			assertEquals(TEXT, s.toString());
			assertEquals(1, s.getEncoding());
		}
	}

	@Test
	public void twoByteTextAndMixedConcatKeepEveryChar() {
		// Ж has no one-byte code, so it needs encoding 0; concat of a one-byte and a two-byte
		// string gives encoding 0 in either order.
		PackedString wide = new PackedString(4, 0).append("Жé").append(new PackedString("€"));
		assertEquals("Жé€", wide.toString());
		PackedString mixed = new PackedString(TEXT).concat(wide);
		assertEquals(0, mixed.getEncoding());
		assertEquals(TEXT + "Жé€", mixed.toString());
		assertEquals("Жé€" + TEXT, wide.concat(new PackedString(TEXT)).toString());
		// In TEXT, index 4 is 'c' and index 8 is the space after 'é', so 4 to 8 gives café; 2 to 8
		// starts at €.
		assertEquals("café", mixed.substring(4, 8).toString());
		assertEquals("€ café42", new PackedString(TEXT).substring(2, 8).appendInt(42).toString());
	}

	@Test
	public void indexOfSearchesFromTheStartPosition() {
		PackedString s = new PackedString("abcabc");
		// bc also occurs at 1, but the search starts at 2, so the result is 4; ca occurs only at
		// 2, before start 3, so the result is -1.
		assertEquals(4, s.indexOf(new PackedString("bc"), 2));
		assertEquals(-1, s.indexOf(new PackedString("ca"), 3));
	}

	@Test
	public void readOnlyAndNarrowerStringsRefuseChanges() {
		PackedString fixed = new PackedString("ab");
		// A string built from a String is fixed: both appends and setChar leave it as ab.
		fixed.append("c").append(new PackedString("d")).setChar(0, 'x');
		assertEquals("ab", fixed.toString());
		PackedString narrow = new PackedString(4, 1).append("ab");
		// Appending Ж to a one-byte string is refused whole, not truncated.
		narrow.append(new PackedString(2, 0).append("Ж"));
		assertEquals("ab", narrow.toString());
	}
}
