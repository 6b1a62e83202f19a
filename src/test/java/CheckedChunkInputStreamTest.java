/*
 * Checks that CheckedChunkInputStream, given a PNG stream and a list of colours, passes the image
 * through with its palette replaced by those colours and a matching chunk checksum. A small
 * indexed PNG is built in memory, streamed through read one byte at a time until -1, and then
 * decoded again with ImageIO to see the new colours.
 */
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

public final class CheckedChunkInputStreamTest {

	private static final int[] NEW_COLOURS = { 0x0000ff, 0xffffff };

	/** a 2x1 PNG whose two-entry palette is red and green */
	private static byte[] png() throws IOException {
		// Entry 0 is (255,0,0) and entry 1 is (0,255,0); the raster starts at index 0, so only the
		// second pixel has to be set to entry 1.
		IndexColorModel palette = new IndexColorModel(1, 2, new byte[] { -1, 0 }, new byte[] { 0, -1 },
				new byte[] { 0, 0 });
		BufferedImage image = new BufferedImage(2, 1, BufferedImage.TYPE_BYTE_BINARY, palette);
		image.getRaster().setSample(1, 0, 0, 1);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static byte[] read(InputStream source, int[] colours) throws IOException {
		InputStream in = new CheckedChunkInputStream(source, colours);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b; (b = in.read()) >= 0;)
			out.write(b);
		in.close();
		return out.toByteArray();
	}

	@Test
	public void rebuildsThePaletteWithItsChecksum() throws IOException {
		byte[] rebuilt = read(new ByteArrayInputStream(png()), NEW_COLOURS);
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(rebuilt));
		// With the new colours, index 0 becomes 0x0000ff (blue) and index 1 becomes 0xffffff
		// (white), and getRGB adds the opaque alpha byte 0xff to each.
		assertEquals(0xff0000ff, image.getRGB(0, 0));
		assertEquals(0xffffffff, image.getRGB(1, 0));

		// The chunk length is the big-endian int four bytes before the type; the CRC covers type
		// and data (4 + 6 bytes for two RGB entries) and is stored right after the data.
		int type = new String(rebuilt, "ISO-8859-1").indexOf("PLTE");
		int length = ByteBuffer.wrap(rebuilt).getInt(type - 4);
		CRC32 crc = new CRC32();
		crc.update(rebuilt, type, 4 + length);
		assertEquals((int) crc.getValue(), ByteBuffer.wrap(rebuilt).getInt(type + 4 + length));
	}

	@Test
	public void aSourceThatSkipsShortGivesTheSameBytes() throws IOException {
		byte[] png = png();
		// A 16-byte BufferedInputStream can return fewer bytes than asked for, so equal output
		// shows the stream copes with short reads and skips.
		assertArrayEquals(read(new ByteArrayInputStream(png), NEW_COLOURS),
				read(new BufferedInputStream(new ByteArrayInputStream(png), 16), NEW_COLOURS));
	}

	@Test
	public void tooFewColoursForThePaletteFail() throws IOException {
		byte[] png = png();
		// Only the constructor runs inside the lambda, so one colour for a two-entry palette must
		// be rejected before any byte is read.
		assertThrows(IOException.class, () -> new CheckedChunkInputStream(new ByteArrayInputStream(png), new int[1]));
	}
}
