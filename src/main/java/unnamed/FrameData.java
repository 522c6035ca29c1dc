package unnamed;

import android.graphics.Bitmap;

public class FrameData {

	public byte[] outputBuffer;
	public byte[] colorTab;
	public int transparentIndex;
	public int colorDepth;
	public int colorTableSize;
	public int disposalMode;
	public int transparentColor;
	public int loopCount;
	public int width;
	public int height;
	public int frameDelay;
	public int imageY;

	public int imageX;
	public byte[] dataBuffer;

	/**
	 * One flag per possible byte value, 0 to 255.
	 */
	public boolean usedColors[] = new boolean[256];

	public Bitmap bitmap;

	public static final class EncoderParams {
		public int width = 320;
		public int height = 240;
		public int colorTableSize = 7;
		public int loopCount = -1;
		public int disposalMode = -1;
		public int transparentColor = -1;
		public int frameDelay;
		public int imageX;
		public int imageY;
	}

	/**
	 * Each field set here takes the EncoderParams value of the same name. loopCount decides whether
	 * the loop extension is written, but that extension writes transparentIndex as its count, and
	 * the graphic control block writes loopCount as its transparent index.
	 */
	public FrameData(EncoderParams params, FrameConfig config) {
		this.colorTableSize = params.colorTableSize;
		this.disposalMode = params.disposalMode;
		this.transparentColor = params.transparentColor;
		this.loopCount = params.loopCount;
		this.frameDelay = params.frameDelay;

		this.width = params.width;
		this.height = params.height;
		this.imageX = params.imageX;
		this.imageY = params.imageY;

	}
}
