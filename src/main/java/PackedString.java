// converts chars to short and saves them as
// byte in a byte array
public final class PackedString {

	byte[] data;
	int offset; // start (in byte)
	short length; // in char
	byte encoding; // 0 = two bytes per char, otherwise one; bit 0x80 marks a writable buffer

	/**
	 * copies slen characters from src (in srcEnc encoding) to dst (in dstEnc
	 * encoding, if 0 two bytes per char) and returns the number of bytes written
	 */
	private static int copyChars(byte[] src, int srcOff, byte[] dst, int dstOff,
			short slen, int srcEnc, int dstEnc) {

		// A two-byte destination needs 2 bytes per char, so 5 chars take 10 bytes.
		int dlen = dstEnc == 0 ? slen * 2 : slen; // in bytes

		// Same encoding, or one-byte source into a one-byte destination, copies the bytes as they
		// are; otherwise each byte is widened to two big-endian bytes.
		if (srcEnc == dstEnc || (srcEnc == 1 && dstEnc != 0))
			System.arraycopy(src, srcOff, dst, dstOff, dlen); // no encoding is needed
		else {
			// encodes it
			short c;
			for (int i = srcOff; i < srcOff + slen; i++) {
				// gets the unicode char
				if ((c = (short) (src[i] & 0xff)) > 127)
					c = CharCodec.decode(c);

				// add them
				dst[dstOff++] = (byte) (c >> 8);
				dst[dstOff++] = (byte) c;
			}
		}
		return dlen;
	}

	public PackedString() {
	}

	// constructs a read-only packedstring out of string with one byte per char
	public PackedString(String str) {
		encoding = (byte) 1; // read-only, one byte per char
		offset = 0;
		length = (short) str.length();
		data = new byte[length];
		for (int i = 0; i < length; i++) {
			// Chars above 127 are stored as a single-byte code from CharCodec, as setChar does.
			data[i] = (byte) str.charAt(i);
			if (str.charAt(i) > 127)
				data[i] = (byte) CharCodec.encode((short) str.charAt(i));
		}
	}

	// constructs a writable packedstring only knowing how many
	// chars we need allocated
	public PackedString(int nc, int encoding) {
		// The 0x80 bit marks the string writable; the low bits keep the encoding.
		this.encoding = (byte) (0x80 | encoding);
		// ensure proper size
		data = new byte[encoding == 0 ? nc * 2 : (int) nc];
		offset = 0;
		length = 0; // length grows as text is appended
	}

	private boolean isWritable() {
		return (encoding & 0x80) != 0;
	}

	// appends another packedstring in place
	public final PackedString append(PackedString extra) {
		if (!isWritable())
			return this;

		int offset = this.offset;
		byte dstEnc = (byte) (encoding & 0x7f);

		byte encoding = (byte) (extra.encoding & 0x7f);
		// Refuses to put a two-byte source into a one-byte target, since it may not fit.
		if (encoding != dstEnc && encoding != 1 && dstEnc != 0)
			return this; // better not do it

		// New chars go right after the current ones; the buffer is not grown, so its capacity must
		// already cover the total length.
		int dstSize = dstEnc == 0 ? length * 2 : (int) length; // in byte
		copyChars(extra.data, extra.offset, data, offset + dstSize,
				extra.length, encoding, dstEnc);

		// set new length
		length += extra.length;

		return this;
	}

	// appends a string in place
	public final PackedString append(String extra) {
		if (!isWritable())
			return this;

		// Length is raised before the loop; setChar itself does not check the length.
		short offset = length;
		length += extra.length();

		for (int i = 0; i < extra.length(); i++)
			setChar(offset + i, extra.charAt(i));

		return this;
	}

	public final void setChar(int pos, char c) {
		if (!isWritable())
			return;

		byte dstEnc = (byte) (encoding & 0x7f);

		short value = (short) c;
		// In a one-byte buffer, chars above 127 are stored as a single-byte code from CharCodec.
		if (value > 127 && dstEnc != 0) // map to a single byte code
			value = CharCodec.encode(value);

		int tp = offset + (dstEnc == 0 ? pos * 2 : pos);
		if (dstEnc == 0)
			data[tp++] = (byte) (value >> 8);

		data[tp] = (byte) value;
	}

	/**
	 * returns a char in the packedstring
	 * 
	 * @param pos index of the char
	 * @return char
	 */
	public final char charAt(int pos) {
		short c = (short) unitAt(pos);

		// Only one-byte strings store codes that need decoding; two-byte units are already chars.
		if (c > 127 && (encoding & 0x7f) != 0)
			return (char) CharCodec.decode(c);
		return (char) c;
	}

	final short unitAt(int pos) {
		if ((encoding & 0x7f) == 0) {
			int tp = offset + pos * 2;
			return (short) (((data[tp] & 0xff) << 8) | (data[tp + 1] & 0xff));
		}
		return (short) (data[offset + pos] & 0xff);
	}

	// the returning is always new
	public final PackedString concat(PackedString extra) {
		byte encoding = (byte) (this.encoding & 0x7f);
		byte encoding2 = (byte) (extra.encoding & 0x7f);
		// keep the encoding of the main string if the other one fits,
		// otherwise use two bytes per char
		PackedString res = new PackedString();
		res.length = (short) (length + extra.length);
		res.offset = 0;
		// A one-byte extra fits any target encoding; every other mismatch promotes the result to
		// two bytes per char.
		if (encoding == encoding2 || encoding2 == 1)
			res.encoding = encoding;
		else
			res.encoding = 0; // unicode

		res.data = new byte[res.encoding == 0 ? (res.length * 2)
				: (int) res.length];

		// copy
		int pos = copyChars(data, offset,
				res.data, 0, length, encoding, res.encoding);
		// pos is the byte count written for the first part, so the second part starts right after
		// it.
		copyChars(extra.data, extra.offset, res.data,
				pos, extra.length, encoding2, res.encoding);
		return res;
	}

	public final String toString() {
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < length; i++)
			s.append(charAt(i));
		return s.toString();
	}

	public final int length() {
		return length;
	}

	public final int getEncoding() {
		return encoding & 0x7f;
	}

	// does not allocate a new buffer, simply reuses the old one
	public final PackedString substring(int start, int end) {
		PackedString r = new PackedString();
		// The writable bit is dropped, so the shared slice cannot change the parent's bytes.
		r.encoding = (byte) (encoding & 0x7f);

		int dstSize = r.encoding == 0 ? 2 : 1;
		r.length = (short) (end - start);
		// Offset is in bytes: start 3 in a two-byte string gives offset plus 6.
		r.offset = offset + start * dstSize;
		r.data = data;
		return r;
	}

	// appends an int
	public final PackedString appendInt(int num) {
		return concat(new PackedString(num + ""));
	}

	// returns the index of the first occurrence of slice, or -1
	public final int indexOf(PackedString slice, int startPos) {
		// Compares raw stored units, so both strings need the same encoding to match.
		for (int i = startPos; i <= length - slice.length; i++)
			for (int j = 0; j < slice.length; j++) {
				if (unitAt(i + j) != slice.unitAt(j))
					break;
				if (j == slice.length - 1)
					return i;
			}

		return -1;
	}
}
