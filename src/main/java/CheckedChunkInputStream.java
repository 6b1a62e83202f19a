/*
 * Rewrites the palette of a PNG chunk stream when constructed, then streams the result. The
 * constructor buffers the 8-byte signature and each chunk up to the first PLTE chunk, whose
 * colours become the given packed RGB values with a new CRC. read serves that buffer, then the
 * untouched rest of the source.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

final class CheckedChunkInputStream extends InputStream {
	private InputStream source;

	private byte[] decodedBytes;

	private int position;

	private boolean closed;

	/**
	 * CRC-32 lookup table for the reflected polynomial, filled once below; entry n is the
	 * remainder for the single byte n.
	 */
	private static int[] crcTable = new int[256];

	static {
		for (int index = 0; index < 256; ++index) {
			int value = index;

			for (int bit = 0; bit < 8; bit++) {
				if ((value & 1) != 0) {
					value = 0xedb88320 ^ value >>> 1;
				} else {
					value = value >>> 1;
				}
			}

			crcTable[index] = value;
		}

	}

	CheckedChunkInputStream(InputStream source, int[] indices)
			throws IOException {
		this.source = source;
		this.decodedBytes = decodeChunks(new DataInputStream(source), indices);
		this.closed = false;
	}

	@Override
	public final int read() throws IOException {
		// Buffered bytes are masked to 0–255; after the buffer, bytes come straight from the
		// source, which gives -1 at its end.
		int value = this.position < decodedBytes.length ? decodedBytes[this.position] & 255
				: source.read();
		++this.position;
		return value;
	}

	@Override
	public final void close() throws IOException {
		if (closed) {
			// already closed
			return;
		}

		closed = true;
		source.close();

		super.close();
	}

	private static byte[] decodeChunks(DataInputStream in, int[] indices)
			throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(buffer);

		// The 8-byte signature is copied without checking it.
		for (int i = 0; i < 8; ++i) {
			out.write(in.read());
		}

		boolean finished = false;
		while (!finished) {
			int length = in.readInt();
			int type = in.readInt();

			if (length < 0) {
				throw new IOException("Invalid chunk length: " + length);
			}

			out.writeInt(length);
			out.writeInt(type);

			switch (type) {
			case 1347179589: // Chunk Header: PLTE
				// Each entry takes 3 bytes, so length 6 needs 2 values; a remainder of 1 or 2
				// bytes is written as zeros.
				if (length / 3 > indices.length) {
					throw new IOException("Palette chunk length " + length
							+ " exceeds " + indices.length + " entries");
				}
				// The 4 leading type bytes are there because the CRC covers type and data, not the
				// length.
				byte[] chunk = new byte[length + 4];
				chunk[0] = (byte) (type >>> 24);
				chunk[1] = (byte) (type >> 16);
				chunk[2] = (byte) (type >> 8);
				chunk[3] = (byte) type;

				for (int i = 0; i < length / 3; i++) {
					int rgb = indices[i];
					chunk[4 + i * 3] = (byte) (rgb >> 16);
					chunk[4 + i * 3 + 1] = (byte) (rgb >> 8);
					chunk[4 + i * 3 + 2] = (byte) rgb;
				}

				out.write(chunk, 4, chunk.length - 4);
				long checksum = crc32(chunk, chunk.length);

				out.write((byte) ((checksum >> 24) & 0xff));
				out.write((byte) ((checksum >> 16) & 0xff));
				out.write((byte) ((checksum >> 8) & 0xff));
				out.write((byte) (checksum & 0xff));

				// Discards the original palette data and its 4-byte CRC.
				in.readFully(new byte[length + 4]);
				finished = true;
				break;
			default:
				// Other chunks are copied verbatim with their CRC; the long counter keeps length +
				// 4 from overflowing.
				for (long i = 0; i < (long) length + 4; i++) {
					int next = in.read();
					if (next < 0) {
						throw new EOFException();
					}
					out.write(next);
				}
			}
		}

		out.close();
		return buffer.toByteArray();
	}

	private static long crc32(byte[] data, int length) {
		int crc = 0xffffffff;

		for (int i = 0; i < length; ++i) {
			crc = CheckedChunkInputStream.crcTable[(crc ^ data[i]) & 255] ^ crc >>> 8;
		}

		return ~crc;
	}
}
