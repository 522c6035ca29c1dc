/*
 * Encodes Android bitmaps as frames of a GIF stream. start wraps an output stream in a GifWriter
 * and writes the header, and each later addFrame call turns one bitmap into a palette and index
 * bytes and hands them to the writer. Per-frame work flows through the shared FrameData:
 * convertToRgb fills dataBuffer with three bytes per pixel, and quantize trains a 256-colour
 * network on those bytes, builds colorTab and outputBuffer and clears dataBuffer. The writer then
 * reads the finished frame. The first bitmap added fixes the frame size, and start must succeed
 * before any frame is accepted.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.IOException;
import java.io.OutputStream;

public class GifEncoder {
    /**
     * Created by start and null until then, so addFrame checks started rather than touching it.
     */
    public GifWriter writer;
    public FrameData frame;
    /**
     * Holds the result of writeHeader; addFrame refuses every frame while it is false.
     */
    public boolean started = false;
    /**
     * True until the first frame is written; it selects the one-time screen data and decides
     * whether a frame's colour table follows its image header.
     */
    public boolean firstFrame = true;
    /**
     * Latched by the first accepted bitmap, so that bitmap's size becomes the size of every frame.
     */
    public boolean sized = false;
    /**
     * Sampling step used when training on larger frames: quantize visits about one pixel in this
     * many, so higher values train faster on fewer samples.
     */
    public int sampleFactor = 10;

    public GifEncoder(FrameData frameData) {
        this.frame = frameData;
    }

    /**
     * Returns false without creating a writer when the stream is null. Otherwise it returns the
     * result of writing the header, which also decides whether addFrame accepts frames.
     */
    public boolean start(OutputStream outputStream) {
        if (outputStream == null) {
            return false;
        }
        this.writer = new GifWriter(outputStream);
        this.started = this.writer.writeHeader();
        return this.started;
    }

    public boolean addFrame(Bitmap bitmap) {
        try {
            if (bitmap == null || !this.started) {
                return false;
            }
            // Only the first bitmap fixes the frame size, and a non-positive side falls back to
            // 320 by 240.
            if (!this.sized) {
                int sourceWidth = bitmap.getWidth();
                int sourceHeight = bitmap.getHeight();
                this.frame.width = sourceWidth;
                this.frame.height = sourceHeight;
                if (this.frame.width < 1) {
                    this.frame.width = 320;
                }
                if (this.frame.height < 1) {
                    this.frame.height = 240;
                }
                this.sized = true;
            }
            this.frame.bitmap = bitmap;
            // Must run before quantize, which reads dataBuffer and then nulls it.
            convertToRgb();
            quantize();
            // The screen descriptor and the first colour table are written only once. The app
            // extension is written only when loopCount is not negative.
            if (this.firstFrame) {
                this.writer.writeLogicalScreen(this.frame);
                this.writer.writeColorTable(this.frame);
                if (this.frame.loopCount >= 0) {
                    this.writer.writeAppExtension(this.frame);
                }
            }
            this.writer.writeGraphicControl(this.frame);
            this.writer.writeImageHeader(this.frame, this.firstFrame);
            // From the second frame on, a colour table is written after the image header, so each
            // later frame carries the palette from its own quantize run.
            if (!this.firstFrame) {
                this.writer.writeColorTable(this.frame);
            }
            this.writer.writeImageData(this.frame);
            this.firstFrame = false;
            return true;
        } catch (IOException ex) {
            return false;
        }
    }

    /**
     * Produces three bytes per pixel, lowest byte of each ARGB int first, so the order is blue,
     * green, red and alpha is dropped.
     */
    public final void convertToRgb() {
        Bitmap sourceBitmap = this.frame.bitmap;
        int sourceWidth = sourceBitmap.getWidth();
        int sourceHeight = sourceBitmap.getHeight();
        // A bitmap whose size differs from the first is drawn at the origin onto a new RGB_565
        // bitmap of the fixed size. A larger one is cropped at the right and bottom, and a smaller
        // one leaves the rest of the canvas unpainted.
        if (sourceWidth != this.frame.width || sourceHeight != this.frame.height) {
            Bitmap targetBitmap = Bitmap.createBitmap(this.frame.width, this.frame.height, Bitmap.Config.RGB_565);
            Canvas bitmapCanvas = new Canvas(targetBitmap);
            Paint paint = new Paint();
            bitmapCanvas.drawBitmap(this.frame.bitmap, 0.0f, 0.0f, paint);
            this.frame.bitmap = targetBitmap;
        }
        Bitmap bitmap = this.frame.bitmap;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        this.frame.dataBuffer = new byte[pixels.length * 3];
        for (int i = 0; i < pixels.length; i++) {
            int pixel = pixels[i];
            int baseIndex = i * 3;
            this.frame.dataBuffer[baseIndex++] = (byte) (pixel & 255);
            this.frame.dataBuffer[baseIndex++] = (byte) ((pixel >> 8) & 255);
            this.frame.dataBuffer[baseIndex++] = (byte) ((pixel >> 16) & 255);
        }
    }

    /**
     * Reduces the frame to 256 colours with a self-organising network. Its entries start on the
     * grey diagonal and are pulled toward sampled pixels with a shrinking learning rate and
     * neighbourhood. They are then sorted by green, so each pixel is matched by searching outward
     * from its green value.
     */
    public final void quantize() {
        this.frame.outputBuffer = new byte[this.frame.dataBuffer.length / 3];
        byte[] pixels = this.frame.dataBuffer;
        int pixelCount = pixels.length / 3;
        int sampleFactor = this.sampleFactor;
        int[] colorMap = new int[256];
        int[] bias = new int[256];
        int[] freq = new int[256];
        int[] radPower = new int[32];
        int[][] netRows = new int[256][];
        for (int i = 0; i < 256; i++) {
            netRows[i] = new int[4];
            // (i << 12) / 256 equals i * 16, so entry i starts at grey level i in the same
            // 16-times scaled space the training pixels use; entry 10, for example, starts at 160.
            int value = (i << 12) / 256;
            netRows[i][2] = value;
            netRows[i][1] = value;
            netRows[i][0] = value;
            freq[i] = 256;
            bias[i] = 0;
        }
        int lengthCount = this.frame.dataBuffer.length;
        // lengthCount counts bytes, so buffers under 1509 bytes (fewer than 503 pixels) train on
        // every pixel. Example: 320 by 240 gives 230400 bytes, step 10, 7680 samples, delta 76 and
        // alphadec 33.
        int step = lengthCount < 1509 ? 1 : sampleFactor;
        int alphadec = 30 + ((step - 1) / 3);
        int samplepixels = lengthCount / (3 * step);
        int delta = samplepixels / 100;
        int alpha = 1024;
        int rad = 32;
        int radius = 2048;
        // Neighbour strength falls off as 1 - i²/rad². With rad 32 and alpha 1024, entry 0 is 256
        // * 1024 = 262144 and entry 1 is 255 * 1024 = 261120.
        for (int i = 0; i < rad; i++) {
            radPower[i] = ((rad * rad - i * i) * 256 / (rad * rad)) * alpha;
        }
        int step1;
        // The stride is three times a prime that does not divide lengthCount, so stepping with
        // wraparound stays on pixel boundaries and scatters the visits. For 230400 bytes, 230400 %
        // 499 is 361, giving a stride of 1497.
        if (lengthCount < 1509) {
            step1 = 3;
        } else if (lengthCount % 499 != 0) {
            step1 = 3 * 499;
        } else if (lengthCount % 491 != 0) {
            step1 = 3 * 491;
        } else if (lengthCount % 487 != 0) {
            step1 = 3 * 487;
        } else {
            step1 = 3 * 503;
        }
        // Train the colour network on sampled pixels
        int pix = 0;
        int i = 0;
        while (i < samplepixels) {
            // Pixel bytes are scaled by 16 to match the network's fixed-point values.
            int b = (255 & pixels[pix + 0]) << 4;
            int g = (255 & pixels[pix + 1]) << 4;
            int r = (255 & pixels[pix + 2]) << 4;
            int j = -1;
            int k = -1;
            int bestd = Integer.MAX_VALUE;
            int bestbiasd = bestd;
            int i1;
            // Each pass finds j, the entry plainly nearest by summed absolute difference, and k,
            // the nearest after subtracting its bias. It also decays every entry's frequency and
            // moves the decayed amount into its bias.
            for (i1 = 0; i1 < 256; i1++) {
                int[] n = netRows[i1];
                int dist = n[0] - b;
                if (dist < 0) {
                    dist = -dist;
                }
                int a = n[1] - g;
                if (a < 0) {
                    a = -a;
                }
                dist += a;
                a = n[2] - r;
                if (a < 0) {
                    a = -a;
                }
                if ((dist += a) < bestd) {
                    bestd = dist;
                    j = i1;
                }
                int biasdist = dist - (bias[i1] >> 12);
                if (biasdist < bestbiasd) {
                    bestbiasd = biasdist;
                    k = i1;
                }
                int betafreq = freq[i1] >> 10;
                freq[i1] -= betafreq;
                bias[i1] += betafreq << 10;
            }
            // The plain winner gains frequency and loses bias, so an entry that keeps winning is
            // handicapped in later bias-adjusted searches and idle entries get a chance.
            freq[j] += 64;
            bias[j] -= 65536;
            int[] n = netRows[k];
            // The bias-adjusted winner k moves toward the pixel by alpha / 1024 of the gap; alpha
            // starts at 1024, so the first sample copies the pixel exactly.
            n[0] = n[0] - ((n[0] - b) * alpha / 1024);
            n[1] = n[1] - ((n[1] - g) * alpha / 1024);
            n[2] = n[2] - ((n[2] - r) * alpha / 1024);
            // Neighbours up to rad rows on each side of k are pulled toward the pixel with
            // strengths taken from radPower in step with their distance from k. lo and hi are
            // exclusive bounds clipped to the array.
            if (rad != 0) {
                int lo = k - rad;
                if (lo < -1) {
                    lo = -1;
                }
                int hi = k + rad;
                if (hi > 256) {
                    hi = 256;
                }
                int idx = k + 1;
                int idy = k - 1;
                int m = 1;
                while ((idx < hi) || (idy > lo)) {
                    try {
                        int power = radPower[m++];
                        if (idx < hi) {
                            int[] part = netRows[idx++];
                            part[0] = part[0] - Util.scaleDiv(part[0], b, power, 262144);
                            part[1] = part[1] - Util.scaleDiv(part[1], g, power, 262144);
                            part[2] = part[2] - Util.scaleDiv(part[2], r, power, 262144);
                        }
                        if (idy > lo) {
                            int[] part2 = netRows[idy--];
                            part2[0] = part2[0] - Util.scaleDiv(part2[0], b, power, 262144);
                            part2[1] = part2[1] - Util.scaleDiv(part2[1], g, power, 262144);
                            part2[2] = part2[2] - Util.scaleDiv(part2[2], r, power, 262144);
                        }
                    } catch (Exception ex) {
                        Logger.getInstance().error(null, ex.getMessage());
                    }
                }
            }
            // Both the stride and lengthCount are multiples of 3, so one subtraction keeps pix on
            // a pixel start inside the buffer.
            pix += step1;
            if (pix >= lengthCount) {
                pix -= lengthCount;
            }
            i++;
            // Fewer than 100 samples make delta 0; forcing it to 1 avoids a zero modulus and
            // decays after every sample.
            if (delta == 0) {
                delta = 1;
            }
            if (i % delta == 0) {
                // Every delta samples, the learning rate shrinks by 1/alphadec and the radius by
                // 1/30. rad is radius / 64, so it starts at 32, and the neighbour update stops
                // once it reaches 1.
                alpha -= alpha / alphadec;
                radius -= radius / 30;
                rad = radius >> 6;
                if (rad <= 1) {
                    rad = 0;
                }
                for (int k1 = 0; k1 < rad; k1++) {
                    radPower[k1] = ((rad * rad - k1 * k1) * 256 / (rad * rad)) * (alpha);
                }
            }
        }
        // Drops the 16-times scaling back to byte range and records each entry's original number
        // in column 3 before sorting moves row contents.
        for (int i1 = 0; i1 < 256; i1++) {
            netRows[i1][0] = netRows[i1][0] >> 4;
            netRows[i1][1] = netRows[i1][1] >> 4;
            netRows[i1][2] = netRows[i1][2] >> 4;
            netRows[i1][3] = i1;
        }
        // Sort the network by green and build the green lookup index
        int previouscol = 0;
        int startpos = 0;
        int value;
        int smallpos;
        int best;
        // Selection sort by green that swaps all four columns, so each row stays whole.
        for (int i1 = 0; i1 < 256; i1++) {
            smallpos = i1;
            int[] p = netRows[smallpos];
            best = p[1];
            for (int j = i1 + 1; j < 256; j++) {
                value = netRows[j][1];
                if (value < best) {
                    best = value;
                    smallpos = j;
                }
            }
            p = netRows[smallpos];
            if (i1 != smallpos) {
                value = p[0];
                p[0] = netRows[i1][0];
                netRows[i1][0] = value;

                value = p[1];
                p[1] = netRows[i1][1];
                netRows[i1][1] = value;

                value = p[2];
                p[2] = netRows[i1][2];
                netRows[i1][2] = value;

                value = p[3];
                p[3] = netRows[i1][3];
                netRows[i1][3] = value;
            }
            // When green changes, the previous green's colorMap slot gets the midpoint of its run,
            // and greens with no entry point to the first row of the next larger green.
            // colorMap[g] is where the pixel search starts.
            if (best != previouscol) {
                colorMap[previouscol] = (startpos + i1) >> 1;
                for (int j = previouscol + 1; j < best; j++) {
                    colorMap[j] = i1;
                }
                previouscol = best;
                startpos = i1;
            }
        }
        // Closes the last run; greens above the largest trained green start at row 255.
        colorMap[previouscol] = (startpos + 255) >> 1;
        for (int j = previouscol + 1; j < 256; j++) {
            colorMap[j] = 255;
        }
        byte[] buffer = new byte[3 * 256];
        int[] index = new int[256];
        // index maps an original entry number to its sorted row, so the palette is written in
        // original order and p[3] of a sorted row is a valid palette index.
        for (i = 0; i < 256; i++) {
            index[netRows[i][3]] = i;
        }
        for (int k = 0, l = 0; l < 256; l++) {
            int j = index[l];
            buffer[k++] = (byte) netRows[j][0];
            buffer[k++] = (byte) netRows[j][1];
            buffer[k++] = (byte) netRows[j][2];
        }
        this.frame.colorTab = buffer;
        // Swaps the first and third bytes of each entry, turning the blue-first training order
        // into red-first, and clears usedColors before mapping.
        for (i = 0; i < this.frame.colorTab.length; i += 3) {
            byte temp = this.frame.colorTab[i];
            this.frame.colorTab[i] = this.frame.colorTab[i + 2];
            this.frame.colorTab[i + 2] = temp;
            this.frame.usedColors[i / 3] = false;
        }
        // Map every pixel to its nearest palette entry
        int k = 0;
        for (i = 0; i < pixelCount; i++) {
            // The first byte of each pixel is compared with column 0 and the third with column 2,
            // the same order as training, so the palette swap above does not affect matching.
            int red = ((int) this.frame.dataBuffer[k++]) & 255;
            int green = ((int) this.frame.dataBuffer[k++]) & 255;
            int blue = ((int) this.frame.dataBuffer[k++]) & 255;
            int j1 = green;
            int bestd = 1000;
            int bestIndex = -1;
            // The search starts at the row colorMap gives for this green and walks up and down.
            // Rows are sorted by green, so once the green gap alone reaches bestd, that direction
            // stops by setting i1 to 256 or j2 to -1.
            int i1 = colorMap[j1];
            int j2 = i1 - 1;
            while (true) {
                if ((i1 < 256) || (j2 >= 0)) {
                    if (i1 < 256) {
                        int[] p = netRows[i1];
                        int dist = p[1] - j1;
                        if (dist >= bestd) {
                            i1 = 256;
                        } else {
                            i1++;
                            if (dist < 0) {
                                dist = -dist;
                            }
                            int a = p[0] - red;
                            if (a < 0) {
                                a = -a;
                            }
                            if ((dist += a) < bestd) {
                                a = p[2] - blue;
                                if (a < 0) {
                                    a = -a;
                                }
                                if ((dist += a) < bestd) {
                                    bestd = dist;
                                    bestIndex = p[3];
                                }
                            }
                        }
                    }
                    if (j2 >= 0) {
                        int[] p = netRows[j2];
                        int dist = j1 - p[1];
                        if (dist >= bestd) {
                            j2 = -1;
                        } else {
                            j2--;
                            if (dist < 0) {
                                dist = -dist;
                            }
                            int a = p[0] - red;
                            if (a < 0) {
                                a = -a;
                            }
                            if ((dist += a) < bestd) {
                                a = p[2] - blue;
                                if (a < 0) {
                                    a = -a;
                                }
                                if ((dist += a) < bestd) {
                                    bestd = dist;
                                    bestIndex = p[3];
                                }
                            }
                        }
                    }
                } else {
                    break;
                }
            }
            // Marks palette entries that some pixel maps to; the transparent-colour search only
            // considers these.
            this.frame.usedColors[bestIndex] = true;
            this.frame.outputBuffer[i] = (byte) bestIndex;
        }
        this.frame.dataBuffer = null;
        // Depth 8 matches the 256-entry palette built above.
        this.frame.colorDepth = 8;
        this.frame.colorTableSize = 7;
        // Find the used palette entry closest to the colour in transparentColor
        if (this.frame.transparentColor != -1) {
            int foundIndex = -1;
            if (this.frame.colorTab != null) {
                int transparentR = (this.frame.transparentColor >> 16) & 255;
                int transparentG = (this.frame.transparentColor >> 8) & 255;
                int transparentB = this.frame.transparentColor & 255;
                // 256³ exceeds the largest possible squared distance, 3 * 255² = 195075, so the
                // first used entry always replaces it; if no entry is used, the index stays 0.
                int bestDistance = 256 * 256 * 256;
                foundIndex = 0;
                byte[] buffer2 = this.frame.colorTab;
                int offset = 0;
                while (offset < buffer2.length) {
                    int deltaR = transparentR - (((int) buffer2[offset]) & 255);
                    int deltaG = transparentG - (((int) buffer2[offset + 1]) & 255);
                    int deltaB = transparentB - (((int) buffer2[offset + 2]) & 255);
                    int currentDistance = deltaR * deltaR + deltaG * deltaG + deltaB * deltaB;
                    // offset is a multiple of 3, so this equals offset / 3.
                    int paletteIndex = (offset + 2) / 3;
                    if (this.frame.usedColors[paletteIndex] && currentDistance < bestDistance) {
                        bestDistance = currentDistance;
                        foundIndex = paletteIndex;
                    }
                    offset += 3;
                }
            }
            this.frame.transparentIndex = foundIndex;
        }
    }
}
