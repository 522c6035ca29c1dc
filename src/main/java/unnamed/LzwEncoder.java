/*
 * Holds the state of a GIF-style LZW encoder: pixel input, a hashed string table, the growing code
 * width and a bit accumulator. GifWriter.writeImageData sets most fields, then drives readPixel
 * and writeCode. writeCode packs codes least significant bit first and passes bytes to writeByte,
 * which emits length-prefixed sub-blocks. The width grows as freeCode passes maxCodeCurrent, up to
 * bits.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public class LzwEncoder {
	public int width;
	public int height;
	public byte[] pixels;
	public int initCodeSize;
	public int remaining;
	public int pos;
	public int codeSize;
	static final int EOF = -1;
	public int bits = 12; // max bits per code
	public int maxCode = (1 << bits); // should NEVER generate this code
	public int maxCodeCurrent;
	public int[] hashTable = new int[5003];
	public int[] codeTable = new int[5003];
	public int hashSize = 5003;
	public int freeCode = 0; // first unused entry
	public boolean clearFlag = false;
	public int curAccum = 0;
	public int curBits = 0;
	public int[] masks = { 0x0000, 0x0001, 0x0003, 0x0007, 0x000F, 0x001F, 0x003F,
			0x007F, 0x00FF, 0x01FF, 0x03FF, 0x07FF, 0x0FFF, 0x1FFF, 0x3FFF,
			0x7FFF, 0xFFFF, };
	public int bufferCount;

	public int initBits;
	public int endCode;
	public int clearCode;

	/**
	 * Marks the first block slots as empty with -1; the probe loop in writeImageData treats
	 * negative slots as free.
	 */
	public void clearTable(int block) {
		for (int i = 0; i < block; i++) {
			hashTable[i] = -1;
		}
	}

	public LzwEncoder(int width, int height, byte[] pixels, int colorDepth) {
		this.width = width;
		this.height = height;
		this.pixels = pixels;
		// Codes start at least 2 bits wide, so a colorDepth of 1 still gives 2, while 8 stays 8.
		initCodeSize = Math.max(2, colorDepth);
	}

	public final int maxCodeFor(int numBits) {
		return (1 << numBits) - 1;
	}

	/**
	 * Flushes once 254 bytes are buffered, writing the count byte before the data.
	 */
	public void writeByte(byte b, OutputStream outs)
			throws IOException {
		accum[bufferCount++] = b;
		if (bufferCount >= 254 && bufferCount > 0) {
			outs.write(bufferCount);
			outs.write(accum, 0, bufferCount);
			bufferCount = 0;
		}
	}

	public byte[] accum = new byte[256];

	public void writeCode(int code, OutputStream outs)
			throws IOException {
		// Example: with codeSize 9 and 3 pending bits, the code is shifted left 3 and curBits
		// reaches 12, so one byte is written and 4 bits stay pending.
		curAccum &= masks[curBits];
		if (curBits > 0)
			curAccum |= (code << curBits);
		else
			curAccum = code;
		curBits += codeSize;
		while (curBits >= 8) {
			writeByte((byte) (curAccum & 0xff), outs);
			curAccum >>= 8;
			curBits -= 8;
		}
		// If the next entry is going to be too big for the code size,
		// then increase it, if possible.
		if (freeCode > maxCodeCurrent || clearFlag) {
			if (clearFlag) {
				codeSize = initBits;
				maxCodeCurrent = maxCodeFor(codeSize);
				clearFlag = false;
			}
			else {
				codeSize++;
				// At the top width maxCodeCurrent becomes maxCode, so the width stops growing.
				if (codeSize == bits)
					maxCodeCurrent = maxCode;
				else
					maxCodeCurrent = maxCodeFor(codeSize);
			}
		}

		if (code == endCode) {
			// At EOF, write the rest of the buffer.
			while (curBits > 0) {
				writeByte((byte) (curAccum & 0xff), outs);
				curAccum >>= 8;
				curBits -= 8;
			}
			if (bufferCount > 0) {
				outs.write(bufferCount);
				outs.write(accum, 0, bufferCount);
				bufferCount = 0;
			}
		}
	}

	public final int readPixel() {
		if (remaining == 0)
			return EOF;
		--remaining;
		int pix = pixels[pos++];
		// Masking keeps pixels in 0..255, so they never equal EOF.
		return pix & 0xff;
	}
}
