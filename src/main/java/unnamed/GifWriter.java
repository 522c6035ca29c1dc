package unnamed;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the blocks of a GIF file to an output stream.
 */
public class GifWriter {
	public OutputStream out;

	public GifWriter(OutputStream out
			) {
		this.out = out;
	}

	/**
	 * Always closes and nulls the stream, even when the trailer write fails, so later writes
	 * throw. Returns false only if writing or flushing the trailer fails; a close failure is only
	 * logged.
	 */
	public boolean finish() {
		try {
			if (out != null) {
				out.write(0x3b); // gif trailer
				out.flush();
			}
			return true;
		}
		catch (IOException ex) {

			return false;
		}finally{

			if (out != null) {
				try{
					out.close();
					out = null;
				}catch (IOException ex) {
					Log.w("HWRender", Logger.getInstance().buildMessage("GifWriter", ex.getMessage()));
				}
			}
		}

	}

	/**
	 * Writes the LZW compressed image data.
	 */
	public void writeImageData(FrameData frame)
			 throws IOException {
		LzwEncoder lzw = new LzwEncoder(frame.width,frame.height,
				 frame.outputBuffer, frame.colorDepth);
		OutputStream out = this.out;
		out.write(lzw.initCodeSize); // initial code size
		lzw.remaining = lzw.width * lzw.height;
		lzw.pos = 0;
		// initBits is one more than the initial code size. The clear code is 1 << (initBits - 1).
		// For code size 8: 9 bits, clear 256, end 257, first free code 258.
		int initBits = lzw.initBits = lzw.initCodeSize + 1;
		lzw.clearFlag = false;
		lzw.codeSize = lzw.initBits;
		lzw.maxCodeCurrent = lzw.maxCodeFor(lzw.codeSize);
		lzw.clearCode = 1 << initBits - 1;
		int clearCode = lzw.clearCode;
		lzw.endCode = clearCode + 1;
		lzw.freeCode = clearCode + 2;
		lzw.bufferCount = 0;
		// hash shift derived from the table size
		int shift = 0;
		// hashSize 5003 doubles four times before reaching 65536, so shift ends as 8 - 4 = 4. The
		// index then stays below 4096, inside the table.
		for (int size = lzw.hashSize; size < 65536; size *= 2) {
			shift++;
		}
		shift = 8 - shift;
		int tableSize = lzw.hashSize;
		lzw.clearTable(tableSize);
		lzw.writeCode(lzw.clearCode, out);
		int pixel = lzw.readPixel();
		outer_loop:
		while (true) {
			int next = lzw.readPixel();
			int prefix = pixel;
			inner_loop:
			for (pixel = next; pixel != LzwEncoder.EOF; pixel = lzw.readPixel()) {
				// Packs the pixel above the 12 prefix bits, giving one key per (prefix, pixel)
				// pair.
				int fcode = (pixel << lzw.bits) + prefix;
				int index = pixel << shift ^ prefix; // xor hashing
				int[] hashTable = lzw.hashTable;
				// On a match, the string extends and the next pixel is read. A negative slot is
				// empty and takes a new entry. An occupied slot is probed further.
				if (hashTable[index] != fcode) {
					if (hashTable[index] >= 0) {
						// secondary probe
						int step = tableSize - index;
						if (index == 0) {
							step = 1;
						}
						int[] table;
						do {
							index -= step;
							if (index < 0) {
								index += tableSize;
							}
							table = lzw.hashTable;
							if (table[index] == fcode) {
								prefix = lzw.codeTable[index];
								continue inner_loop;
							}
						} while (table[index] >= 0);
					}
					// Emits the longest match found. The pair becomes a new code only while
					// freeCode is below 4096.
					lzw.writeCode(prefix, out);
					int freeCode = lzw.freeCode;
					if (freeCode < lzw.maxCode) {
						int[] codeTable = lzw.codeTable;
						lzw.freeCode = freeCode + 1;
						codeTable[index] = freeCode;
						lzw.hashTable[index] = fcode;
						// Restarting the outer loop makes the unmatched pixel the new prefix and
						// reads the pixel after it.
						continue outer_loop;
					}
					// table full: clear it and emit a clear code
					lzw.clearTable(lzw.hashSize);
					int code = lzw.clearCode;
					lzw.freeCode = code + 2;
					lzw.clearFlag = true;
					lzw.writeCode(code, out);
					continue outer_loop;
				}
				prefix = lzw.codeTable[index];
			}
			// The end code makes writeCode flush pending bits and the last sub-block. The zero
			// byte then ends the image data.
			lzw.writeCode(prefix, out);
			lzw.writeCode(lzw.endCode, out);
			out.write(0);
			return;
		}
	}

	/**
	 * Writes little endian short integer.
	 */
	public final void writeShort(int value)
			 throws IOException {
		// Low byte first, so 0x1234 is written as 0x34, 0x12.
		out.write(value & 0xff);
		out.write((value >> 8) & 0xff);
	}

	/**
	 * Writes Graphic Control Extension
	 */
	public void writeGraphicControl(FrameData frame)
			 throws IOException {
		out.write(0x21); // extension introducer
		out.write(0xf9); // GCE label
		out.write(4); // data block size
		int transparent;
		int disposal;
		// -1 means no transparent colour. Any other value sets the flag and defaults disposal to
		// 2. A non-negative disposalMode overrides it, masked to 3 bits.
		if (frame.transparentColor == -1) {
			transparent = 0;
			disposal = 0;
		} else {
			transparent = 1;
			disposal = 2;   // restore To Background Color
		}
		if (frame.disposalMode >= 0) {
			disposal = frame.disposalMode & 7;
		}

		// packed fields
		int packed = transparent | // 8     transparency flag
				((disposal << 2) | // 4:6 disposal
				0 | // 7     user input - 0 = none
				0); // 1:3 reserved

		out.write(packed);
		writeShort(frame.frameDelay); // frame delay
		out.write(frame.loopCount); // transparent color index
		out.write(0); // block terminator
	}

	/**
	 * Writes Image Descriptor
	 */
	public void writeImageHeader(FrameData frame,
                                 		boolean firstFrame)
			 throws IOException {
		out.write(0x2c); // image separator

		writeShort(frame.imageX); // image position x,y
		writeShort(frame.imageY);

		writeShort(frame.width); // image size
		writeShort(frame.height);

		// packed fields
		if (firstFrame) {
			// no LCT - GCT is used for first (or only) frame
			out.write(0);
		}
		else {
			// specify normal LCT
			out.write(0x80 | // 1 local color table 1=yes
					0 | // 2 interlace - 0=no
					0 | // 3 sorted - 0=no
					0 | // 4-5 reserved
					 frame.colorTableSize);
		}

	}

	/**
	 * Writes string to output stream
	 */
		public final void writeString(String s)
			 throws IOException {
		// Only the low byte of each char is written, so the text must be ASCII.
		for (int i = 0; i < s.length(); i++) {
			out.write((byte) s.charAt(i));
		}
	}
	
	
	public void writeAppExtension( FrameData frame)
			 throws IOException {
		out.write(0x21); // extension introducer
		out.write(0xff); // app extension label
		out.write(11); // block size
		writeString("NETSCAPE2.0");
		out.write(3); // block size
		out.write(1); // loop sub-block id

		// loop count (extra iterations, 0=repeat forever)
		writeShort(frame.transparentIndex);
		out.write(0); // block terminator
	}

	/**
	 * Writes GIF file header information.
	 */
	public boolean writeHeader() {
		// Failure is reported by returning false instead of throwing.
		try {
			writeString("GIF89a");
			return true;
		}
		catch (IOException ex) {
			 return false;
		}
	}

	/**
	 * Writes Logical Screen Descriptor
	 */
	public void writeLogicalScreen(FrameData frame)
			 throws IOException {
		// logical screen size
		writeShort(frame.width);
		writeShort(frame.height);

		// 0xf0 sets the global table flag and a colour resolution of 7. colorTableSize must fit the
		// low 3 bits.
		out.write(
				0xf0 | // GCT flag and color resolution
						 frame.colorTableSize); // GCT size
		out.write(0); // background color index
		out.write(0); // pixel aspect ratio - assume 1:1
	}

	/**
	 * Writes Color Table
	 */
	public void writeColorTable(FrameData frame)
			 throws IOException {
		// Pads to 768 bytes, which is 256 RGB entries. A buffer already 768 bytes or longer gets
		// no padding.
		out.write(frame.colorTab, 0, frame.colorTab.length);
		// pad the table to 256 RGB entries
		for (int i = 0; i < 768 - frame.colorTab.length; i++) {
			 out.write((byte) 0);
		}
	}
}
