/*
 * Decodes bitmaps from byte arrays and downsamples them so the decoded pixels stay under a fixed
 * byte budget. It then rescales each bitmap and remembers the result per path and scale.
 * loadBitmap gets or creates an Entry through getEntry and has that Entry decode the given buffer;
 * if that fails, it decodes bytes that BitmapDataCache reads for the entry's path. It then applies
 * the entry's scale or target size and keeps the final bitmap in the entry only through a weak
 * reference. getEntry reads and fills the shared cache map while synchronized on the loader.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class BitmapLoader {
    /**
     * Maps path + "_" + scale to its Entry; this class never removes entries, and width and height
     * are not part of the key.
     */
    public HashMap<String, Entry> cache;

    public BitmapLoader() {
        cache = new HashMap<>();
    }

    /**
     * Holds the requested target size and scale for one path, plus a weak handle to the last
     * bitmap produced for it.
     */
    static class Entry {
        public int height;
        public float scale;
        /**
         * Decodes in two passes: a bounds-only pass fills outWidth, outHeight and, from API 26,
         * outConfig, which choose the sample size, and the second pass decodes the pixels. It
         * returns null for a null or empty buffer, for zero bounds (data the decoder could not
         * read), or for any exception, which is logged as a warning.
         */
        public Bitmap decode(byte[] buffer) {
            Bitmap bitmap;
            bitmap = null;
            if (buffer == null) {
                return bitmap;
            }
            try {
                if (buffer.length == 0) {
                    return bitmap;
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(buffer, 0, buffer.length, options);
                int outHeight = options.outHeight;
                int outWidth = options.outWidth;
                if (outHeight == 0 || outWidth == 0) {
                    return bitmap;
                }
                // Before API 26, or when no config was reported, four bytes per pixel (ARGB_8888)
                // is assumed.
                options.inSampleSize = Build.VERSION.SDK_INT >= 26 && options.outConfig != null ? computeSampleSize(outHeight, outWidth, 1, options, options.outConfig.name()) : computeSampleSize(outHeight, outWidth, 1, options, "ARGB_8888");
                options.inJustDecodeBounds = false;
                return BitmapFactory.decodeByteArray(buffer, 0, buffer.length, options);
            } catch (Exception e) {
                Logger loggerFactory = Logger.getInstance();
                String message = loggerFactory.buildMessage("MyBitmap", e.getMessage());
                Log.w("HWRender", message);
                return bitmap;
            }
        }

        public int width;
        public String path;
        /**
         * Weak, so the bitmap can be collected once callers drop it; it is null until the first
         * successful load for this entry.
         */
        public WeakReference<Bitmap> bitmapRef;

        // Raises the sample size until the decoded bitmap fits in 50 MiB (0x3200000 bytes).
        public final int computeSampleSize(int height, int width, int sampleSize, BitmapFactory.Options options, String config) {
            // Bytes per pixel are 1 for ALPHA_8, 2 for RGB_565 and ARGB_4444, 4 for ARGB_8888 and
            // 8 for RGBA_F16; any other config returns the sampleSize passed in. Each loop divides
            // the original bounds by 1, 2, 3 and so on and returns the first divisor that fits.
            // For example, ARGB_8888 at 8000x4000 needs 128,000,000 bytes, while divisor 2 gives
            // 4000x2000 = 32,000,000, so 2 is returned. If the image already fits, the loop never
            // runs.
            if (config.equals("ALPHA_8")) {
                int divisor = 1;
                while (height * width > 0x3200000) {
                    height = options.outHeight / divisor;
                    width = options.outWidth / divisor;
                    sampleSize = divisor;
                    divisor++;
                }
            } else if (!config.equals("RGB_565") && !config.equals("ARGB_4444")) {
                if (config.equals("ARGB_8888")) {
                    int divisor = 1;
                    while (height * width * 4 > 0x3200000) {
                        height = options.outHeight / divisor;
                        width = options.outWidth / divisor;
                        sampleSize = divisor;
                        divisor++;
                    }
                } else if (config.equals("RGBA_F16")) {
                    int divisor = 1;
                    while (height * width * 8 > 0x3200000) {
                        height = options.outHeight / divisor;
                        width = options.outWidth / divisor;
                        sampleSize = divisor;
                        divisor++;
                    }
                }
            } else {
                int divisor = 1;
                while (height * width * 2 > 0x3200000) {
                    height = options.outHeight / divisor;
                    width = options.outWidth / divisor;
                    sampleSize = divisor;
                    divisor++;
                }
            }
            return sampleSize;
        }

        public Entry(String path, float scale, int width, int height) {
            this.path = path;
            this.scale = scale;
            this.width = width;
            this.height = height;
        }
    }


    /**
     * Returns null when buffer is null, or when neither the buffer nor the bytes read for the path
     * decode. When scale is not -1 and the entry's size is anything but 480x854, the bitmap is
     * multiplied by scale, with no copy when scale is 1. Otherwise it is resized to the entry's
     * width and height if they differ. For example, scale 0.5 on a 1000x800 decode gives 500x400.
     */
    public Bitmap loadBitmap(String path, float scale, int width, int height, byte[] buffer) {
        Bitmap output = null;

        Entry entry = this.getEntry(path, scale, width, height);

        if(entry.bitmapRef != null) {
            Bitmap cached = entry.bitmapRef.get();

            if(cached != null) {
                cached.isRecycled();
            }
        }

        if (buffer == null) {
            Log.i("HWRender", Logger.getInstance().buildMessage("MyBitmap", "Buffer is null."));
        } else {
            output = entry.decode(buffer);

            if (output == null) {
                // Second attempt, used only when the given buffer fails to decode: the bytes read
                // for this entry's path.
                BitmapDataCache cache = new BitmapDataCache();

                output = entry.decode(cache.loadBytes(entry.path));
            }

            if(output == null) {
                Log.i("HWRender", Logger.getInstance().buildMessage("MyBitmap", "Bitmap is null."));
            } else {
                Bitmap scaled;

                if ((entry.scale != -1.0F) && ((entry.width != 480) || (entry.height != 854))) {
                    if (entry.scale != 1.0F) {
                        Matrix mMatrix = new Matrix();
                        mMatrix.postScale(entry.scale, entry.scale);

                        scaled = Bitmap.createBitmap(output, 0, 0, output.getWidth(), output.getHeight(), mMatrix, true);

                        // The source is recycled once the scaled copy exists, so only the returned
                        // bitmap stays usable.
                        if (!output.isRecycled()) {
                            output.recycle();
                        }

                        output = scaled;
                    }
                } else if ((output.getWidth() != entry.width) || (output.getHeight() != entry.height)) {
                    scaled = Bitmap.createScaledBitmap(output, entry.width, entry.height, true);

                    if (!output.isRecycled()) {
                        output.recycle();
                    }

                    output = scaled;
                }

                // output is still held strongly here, so reading the reference back yields this
                // same bitmap.
                entry.bitmapRef = new WeakReference<Bitmap>(output);

                output = entry.bitmapRef.get();
            }
        }

        return output;
    }

    /**
     * Creates the entry on the first request for a key. Later calls with the same path and scale
     * get that first entry, with its original width and height.
     */
    public final BitmapLoader.Entry getEntry(String path, float scale, int width, int height) {
        String key = path + "_" + scale;
        synchronized(this) {
            if(this.cache.get(key) == null) {
                this.cache.put(key, new BitmapLoader.Entry(path, scale, width, height));
            }

            return this.cache.get(key);
        }
    }
}
