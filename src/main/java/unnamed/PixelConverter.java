/*
 * Converts an ARGB bitmap into a YUV 4:2:0 byte buffer laid out for the given MediaCodec color
 * format. The luma of each pixel fills a full-size Y plane. Chroma is taken from pixels on even
 * rows whose running index is even, and it fills either separate U and V planes or one interleaved
 * plane. extractYuvPixel converts each pixel into a reusable seven-slot array. For any other
 * format, the zero-filled buffer is returned; mediaFormat is not read.
 */
package unnamed;

import android.graphics.Bitmap;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

public class PixelConverter {

    public static PixelConverter instance = new PixelConverter();

    public byte[] toYuv420(
            int width,
            int height,
            Bitmap bitmap,
            int colorFormat,
            MediaFormat mediaFormat
    ) {
        // The bitmap must cover at least width by height, because getPixels throws if the region
        // exceeds it.
        int[] argb = new int[width * height];

        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        // Y takes width·height bytes and the two quarter-size chroma planes take the rest. A 4x4
        // frame gives 24 bytes: 16 Y, 4 U and 4 V.
        byte[] yuv = new byte[width * height * 3 / 2];

        int i = 0;
        int count = 0;
        // 色彩格式（COLOR_FormatYUV420Planar: Y,U,V）
        if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
            // U plane first, then V. For 4x4, U fills bytes 16–19 and V fills bytes 20–23.
            int uIndex = width * height;
            int vIndex = width * height / 4 + width * height;
            int[] pixelYuv = new int[7];
            for (int j = 0; j < height; j++) {
                for (i = 0; i  < width; i++) {
                    extractYuvPixel(argb, pixelYuv, count);

                    // Each converted value is clamped to 0..255 before being narrowed to a byte.
                    yuv[j * width + i] = (byte) (pixelYuv[4] < 0 ? 0 : Math.min(pixelYuv[4], 255));

                    // count is the running pixel index; for even widths, its parity matches the
                    // column's.
                    if (j % 2 == 0 && count % 2 == 0) {
                        yuv[vIndex++] = (byte) (pixelYuv[5] < 0 ? 0 : Math.min(pixelYuv[5], 255));
                        yuv[uIndex++] = (byte) (pixelYuv[6] < 0 ? 0 : Math.min(pixelYuv[6], 255));
                    }
                    count++;
                }
            }
        }
        // YYYYYYYY:UVUV 	==> YUV420SP
        else if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
            // A single plane of interleaved chroma pairs starts right after Y, with U written
            // before V.
            int index = width * height;
            int[] pixelYuv = new int[7];
            for (int j = 0; j < height; j++) {
                for (i = 0; i < width; i++) {
                    extractYuvPixel(argb, pixelYuv, count);

                    yuv[i + j * width] = (byte) (pixelYuv[4] < 0 ? 0 : Math.min(pixelYuv[4], 255));

                    if (j % 2 == 0 && count % 2 == 0) {
                        yuv[index++] = (byte) (pixelYuv[6] < 0 ? 0 : Math.min(pixelYuv[6], 255));
                        yuv[index++] = (byte) (pixelYuv[5] < 0 ? 0 : Math.min(pixelYuv[5], 255));
                    }

                    count++;
                }
            }
        }
        // YYYYYYYY:VV:UU 	==> YUV420P, V plane before U plane
        else if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar) {
            // The reverse of the planar branch: the V plane starts at width·height and the U plane
            // follows a quarter-size later.
            int vIndex = width * height;
            int uIndex = width * height / 4 + width * height;
            int[] pixelYuv = new int[7];
            for (int j = 0; j < height; j++) {
                for (i = 0; i < width; i++) {
                    extractYuvPixel(argb, pixelYuv, count);
                    yuv[j * width + i] = (byte) (pixelYuv[4] < 0 ? 0 : Math.min(pixelYuv[4], 255));

                    if (j % 2 == 0 && count % 2 == 0) {
                        yuv[vIndex++] = (byte) (pixelYuv[5] < 0 ? 0 : Math.min(pixelYuv[5], 255));
                        yuv[uIndex++] = (byte) (pixelYuv[6] < 0 ? 0 : Math.min(pixelYuv[6], 255));
                    }

                    count++;
                }
            }
        }
        // COLOR_FormatYUV420PackedSemiPlanar: the semi-planar layout with no gap between the planes
        else if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar) {
            // Y plane, then one running offset for the interleaved chroma pairs, U before V.
            int index = width * height;
            int[] pixelYuv = new int[7];
            for (int j = 0; j < height; j++) {
                for (i = 0; i < width; i++) {
                    extractYuvPixel(argb, pixelYuv, count);
                    yuv[j * width + i] = (byte) (pixelYuv[4] < 0 ? 0 : Math.min(pixelYuv[4], 255));

                    if (j % 2 == 0 && count % 2 == 0) {
                        yuv[index++] =
                                (byte) (pixelYuv[6] < 0 ? 0 : Math.min(pixelYuv[6], 255));
                        yuv[index++] =
                                (byte) (pixelYuv[5] < 0 ? 0 : Math.min(pixelYuv[5], 255));
                    }

                    count++;
                }
            }
        }
        return yuv;
    }


    /**
     * Fills yuvValues with alpha, r, g, b, y, v, u for one pixel. If the array has fewer than
     * seven slots, it returns and the previous values stay in place.
     */
    public final void extractYuvPixel(int[] argb, int[] yuvValues, int imageIndex) {
        // yuvValues: [0]: alpha, [1]: r, [2]: g, [3]: b, [4]: y, [5]: v, [6]: u
        if (yuvValues.length < 7 || argb.length < imageIndex) {
            return;
        }

        // a is not used obviously
        yuvValues[0] = (argb[imageIndex] & 0xff000000) >> 24;

        // Masks and shifts out the 8-bit red, green and blue channels.
        yuvValues[1] = (argb[imageIndex] & 0xff0000) >> 16;
        yuvValues[2] = (argb[imageIndex] & 0xff00) >> 8;
        yuvValues[3] = (argb[imageIndex] & 0xff) >> 0;

        // well known RGB to YUV algorithm
        yuvValues[4] = ((66 * yuvValues[1] + 129 * yuvValues[2] + 25 * yuvValues[3] + 128) >> 8) +
                16;
        // White (255,255,255) gives Y = (220·255+128)>>8 + 16 = 235, with U and V at 128. Black
        // gives Y 16, with U and V at 128.
        yuvValues[6] = ((-38 * yuvValues[1] - 74 * yuvValues[2] + 112 * yuvValues[3] + 128) >> 8) +
                128;
        // The V result goes in slot 5 and U in slot 6, which is the order the branches above read
        // them in.
        yuvValues[5] = ((112 * yuvValues[1] - 94 * yuvValues[2] - 18 * yuvValues[3] + 128) >> 8) +
                128;

    }

}
