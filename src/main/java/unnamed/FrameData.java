package unnamed;

import android.graphics.Bitmap;

public class FrameData {

	public byte[] outputBuffer;
	public byte[] colorTab;
	public int frameCount;
	public int bufferSize;
	public int colorDepth;
	public int disposalMode;
	public int transparentColor;
	public int qualityLevel;
	public int width;
	public int height;
	public int frameDelay;
	public int flags;

	public int options;
	public byte[] dataBuffer;

	/**
	 * One flag per possible byte value, 0 to 255.
	 */
	public boolean usedColors[] = new boolean[256];

	public Bitmap bitmap;

	public static final class EncoderParams {
		public int width = 320;
		public int height = 240;
		public int depth = 7;
		public int backgroundIndex = -1;
		public int paletteIndex = -1;
		public int transparentIndex = -1;
		public int mode;
		public int delay;
		public int level;
	}

	/**
	 * Fields take EncoderParams values under other names: paletteIndex to disposalMode,
	 * transparentIndex to transparentColor, backgroundIndex to qualityLevel, mode to frameDelay, delay
	 * to options, level to flags.
	 */
	public FrameData(EncoderParams params, FrameConfig config) {
		this.colorDepth = params.depth;
		this.disposalMode = params.paletteIndex;
		this.transparentColor = params.transparentIndex;
		this.qualityLevel = params.backgroundIndex;
		this.frameDelay = params.mode;

		this.width = params.width;
		this.height = params.height;
		this.options = params.delay;
		this.flags = params.level;

	}
}
