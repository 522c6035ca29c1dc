/*
 * Drives LockScreenRecorder under Robolectric with native graphics. setUp writes a one-rectangle
 * theme, creates the recorder, and keeps pumping the main looper and drawing the unlock view until
 * its centre pixel shows the fill colour. Each recording test builds JSON parameters with params
 * and starts a recording. finish then pumps the looper, stops once after 2.5 s, and waits up to 60
 * s for an Events listener to see success or failure before the bytes are checked. Video tests
 * first register a pass-through AVC encoder with ShadowMediaCodec, and tearDown clears it after
 * releasing the recorder.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaCodecInfo;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;
import android.view.View;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaCodec;

/**
 * Recording a rendered theme through LockScreenRecorder.startRecord/stopRecord: GIF, video and both,
 * then the parameter and stop checks.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordTest {
    static final int W = 480;
    static final int H = 800;
    /**
     * Opaque ARGB form of the theme's fillColor #2050E0. setUp, assertGif and the luma check all
     * compare against it.
     */
    static final int COLOR = 0xFF2050E0;

    /** Collects the listener calls in order. */
    static class Events implements RecordListener {
        /**
         * Guarded by the Events monitor, so tests that read it directly lock on the Events object
         * first.
         */
        final List<String> order = new ArrayList<>();
        /**
         * These fields are volatile because finish polls them from the test thread while the
         * listener methods may run elsewhere. A null type or a failure of 0 means no outcome yet.
         */
        volatile String type;
        volatile byte[] video;
        volatile byte[] gif;
        volatile int failure;

        @Override
        public synchronized void onProgress(int progress) {
            order.add("progress");
        }

        @Override
        public synchronized void onRecordFailure(int code, String msg) {
            order.add("failure " + code);
            failure = code;
        }

        @Override
        public synchronized void onRecordSuccess(String recordType, byte[] videoBytes, byte[] gifBytes) {
            order.add("success");
            type = recordType;
            video = videoBytes;
            gif = gifBytes;
        }

        /**
         * Matches whole strings, so "failure 10070017" counts only failures with that code.
         */
        synchronized int count(String event) {
            int n = 0;
            for (String e : order) {
                n += e.equals(event) ? 1 : 0;
            }
            return n;
        }
    }

    Context context;
    LockScreenRecorder recorder;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        File theme = new File(context.getFilesDir(), "theme");
        theme.mkdirs();
        // The rectangle fills the whole W x H area, so any pixel, the centre included, must end up
        // as COLOR.
        Files.write(new File(theme, "manifest.xml").toPath(), ("<Lockscreen version=\"1\" frameRate=\"30\">\n"
            + "  <Group x=\"0\" y=\"0\">\n    <Rectangle x=\"0\" y=\"0\" w=\"" + W + "\" h=\"" + H
            + "\" fillColor=\"#2050E0\"/>\n  </Group>\n</Lockscreen>\n").getBytes(StandardCharsets.UTF_8));
        recorder = new LockScreenRecorder(context);
        // The recorder must report 0 from create before the view can be requested.
        assertEquals(0, recorder.create(theme.getPath()));
        View view = recorder.prepareUnlockView().view;
        assertNotNull(view);
        // the theme is parsed on a later turn of the main looper: lay out and draw until it shows
        Bitmap shown = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        // Allows up to 500 rounds of 10 ms, each pumping the looper before measuring, laying out
        // and drawing, so that posted parsing gets to run first.
        for (int i = 0; i < 500 && shown.getPixel(W / 2, H / 2) != COLOR; i++) {
            Thread.sleep(10);
            idle();
            view.measure(View.MeasureSpec.makeMeasureSpec(W, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(H, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, W, H);
            view.draw(new Canvas(shown));
        }
        // The failure message carries the actual pixel in hex.
        assertEquals(Integer.toHexString(shown.getPixel(W / 2, H / 2)), COLOR, shown.getPixel(W / 2, H / 2));
    }

    @After
    public void tearDown() {
        LockScreenRecorder.release(recorder);
        // Clears encoders registered by a test so they do not carry over into the next one.
        ShadowMediaCodec.clearCodecs();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static JSONObject params(String type, String videoScale, String videoFps, String gifScale, String gifFps)
        throws Exception {
        // All values are strings. The tests use recordType "1" for video only, "2" for GIF only
        // and "3" for both, and expect the same string back in onRecordSuccess.
        return new JSONObject().put("recordType", type)
            .put("video", new JSONObject().put("videoScale", videoScale).put("videoFps", videoFps))
            .put("gif", new JSONObject().put("gifScale", gifScale).put("gifFps", gifFps));
    }

    /** Starts, stops after 2.5 s (the stop must be accepted), and waits for the outcome. */
    Events record(JSONObject params) throws Exception {
        Events events = new Events();
        long start = System.currentTimeMillis();
        recorder.startRecord(params, events);
        return finish(events, start);
    }

    /**
     * start is taken before startRecord, so the 2.5 s and 60 s limits count from the start call.
     * The loop ends on a success, on any failure or on the timeout. A timeout fails the test with
     * "no success reported".
     */
    Events finish(Events events, long start) throws Exception {
        boolean stopped = false;
        while (events.type == null && events.failure == 0 && System.currentTimeMillis() - start < 60000) {
            idle();
            Thread.sleep(5);
            if (!stopped && System.currentTimeMillis() - start > 2500) {
                // Stops exactly once, and requires the stop to be accepted with code 0.
                assertEquals(0, recorder.stopRecord().get("code"));
                stopped = true;
            }
        }
        assertEquals(0, events.failure);
        assertNotNull("no success reported", events.type);
        return events;
    }

    static void assertGif(byte[] gif, int width, int height) {
        assertNotNull(gif);
        // A GIF89a file opens with that 6-byte signature and ends with the 0x3B trailer.
        assertEquals("GIF89a", new String(gif, 0, 6, StandardCharsets.US_ASCII));
        assertEquals(0x3B, gif[gif.length - 1]);
        // Bytes 6 to 9 hold the logical screen width and height as little-endian 16-bit values.
        ByteBuffer header = ByteBuffer.wrap(gif, 6, 4).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        assertEquals(width, header.getShort());
        assertEquals(height, header.getShort());
        Bitmap decoded = BitmapFactory.decodeByteArray(gif, 0, gif.length);
        assertNotNull("Android's decoder does not read the GIF", decoded);
        assertEquals(width, decoded.getWidth());
        assertEquals(height, decoded.getHeight());
        // the frames show the rendered theme (quantized to the GIF palette)
        int pixel = decoded.getPixel(width / 2, height / 2);
        // Allows each channel to differ by less than 16 from COLOR.
        assertTrue(Integer.toHexString(pixel), Math.abs(Color.red(pixel) - Color.red(COLOR)) < 16
            && Math.abs(Color.green(pixel) - Color.green(COLOR)) < 16
            && Math.abs(Color.blue(pixel) - Color.blue(COLOR)) < 16);
    }

    /** Robolectric's encoder passes each YUV frame through; its muxer writes the samples as they come. */
    static int registerPassThroughEncoder(int frameBytes) {
        // Input and output buffers are both frameBytes long and the codec copies input straight to
        // output. So every muxed sample is one raw YUV frame, which is why the caller checks the
        // video length modulo the returned frame size.
        ShadowMediaCodec.addEncoder("video/avc",
            new ShadowMediaCodec.CodecConfig(frameBytes, frameBytes, (in, out) -> out.put(in)));
        return frameBytes;
    }

    @Test
    public void gifRecordingReportsProgressThenAGifOfTheScaledFrames() throws Exception {
        Events events = record(params("2", "0.6", "5", "0.2", "10"));

        assertEquals("2", events.type);
        assertNull(events.video);
        // 480x800 at 0.2 is 96x160, already a multiple of 16
        assertGif(events.gif, 96, 160);
        synchronized (events) {
            // At least one progress call must come before the success.
            assertTrue(events.order.toString(), events.order.indexOf("progress") >= 0
                && events.order.indexOf("progress") < events.order.indexOf("success"));
        }
        assertEquals(1, events.count("success"));
    }

    @Test
    public void videoRecordingReportsTheMuxersBytes() throws Exception {
        // 480x800 at 0.6 is 288x480; one YUV420 frame is 288 * 480 * 3 / 2 bytes
        int frame = registerPassThroughEncoder(288 * 480 * 3 / 2);

        Events events = record(params("1", "0.6", "5", "0.2", "10"));

        assertEquals("1", events.type);
        assertNull(events.gif);
        assertTrue(events.video.length > 0);
        // The video holds only whole frames, because each sample is one pass-through frame.
        assertEquals(0, events.video.length % frame);
        // each frame starts with the luma of the theme's colour: (66*0x20 + 129*0x50 + 25*0xE0 + 128 >> 8) + 16
        assertEquals(86, events.video[0] & 0xFF);
        // The last frame begins at length - frame and must still show the theme colour.
        assertEquals(86, events.video[events.video.length - frame] & 0xFF);
        // the muxer's file is removed once its bytes are handed over
        File[] left = new File(context.getCacheDir(), "video").listFiles((dir, name) -> name.endsWith(".mp4"));
        // listFiles gives null when the folder does not exist, and that counts as no leftover
        // files.
        assertEquals(0, left == null ? 0 : left.length);
    }

    @Test
    public void recordingBothReportsOnceWithTheVideoAndTheGif() throws Exception {
        // 0.5 is taken as 0.6
        int frame = registerPassThroughEncoder(288 * 480 * 3 / 2);

        Events events = record(params("3", "0.5", "5", "0.1", "10"));
        // Waits up to about 1 s for both halves to finish, so that a second success, if one were
        // sent, would be counted.
        for (int i = 0; i < 100 && recorder.isRecording(); i++) {
            idle();
            Thread.sleep(10);
        }
        idle();

        assertEquals("3", events.type);
        assertEquals(1, events.count("success"));
        // the end of one half is no failure of the other
        assertEquals(0, events.failure);
        assertTrue(events.video.length > 0);
        assertEquals(0, events.video.length % frame);
        // 480 * 0.1 is 48 and 800 * 0.1 is 80, both multiples of 16.
        assertGif(events.gif, 48, 80);
    }

    @Test
    public void outOfRangeParametersAreReportedWithTheirCodes() throws Exception {
        // Each row is recordType, videoScale, videoFps, gifScale, gifFps and the expected failure
        // code. The rows with recordType "3" check that both the video and the GIF limits apply.
        String[][] cases = {
            {"1", "1.2", "10", "0.2", "10", "10070001"},
            {"1", "0.75", "10", "0.2", "10", "10070001"},
            {"1", "0.6", "25", "0.2", "10", "10070002"},
            {"2", "0.6", "10", "0.6", "10", "10070003"},
            {"2", "0.6", "10", "0.2", "9", "10070004"},
            {"3", "0.6", "4", "0.2", "10", "10070002"},
            {"3", "0.6", "10", "0.2", "21", "10070004"},
        };
        for (String[] c : cases) {
            Events events = new Events();
            recorder.startRecord(params(c[0], c[1], c[2], c[3], c[4]), events);
            // This loop only sleeps and never idles the main looper, so the failure must arrive
            // without a main-looper callback having to run.
            for (int i = 0; i < 500 && events.failure == 0; i++) {
                Thread.sleep(5);
            }
            assertEquals(String.join(",", c), Integer.parseInt(c[5]), events.failure);
            // The failure is the only event, with no progress or success alongside it.
            assertEquals(1, events.order.size());
            // A rejected start leaves neither recorder object behind.
            assertNull(recorder.gifRecorder);
            assertNull(recorder.videoRecorder);
        }
    }

    @Test
    public void stopIsRefusedWithoutARecordingAndWithinTwoSeconds() throws Exception {
        Map<String, Object> none = recorder.stopRecord();
        // A stop with no recording running gives 10070011.
        assertEquals(10070011, none.get("code"));

        Events events = new Events();
        long start = System.currentTimeMillis();
        recorder.startRecord(params("2", "0.6", "5", "0.2", "10"), events);
        Thread.sleep(300);
        idle();
        // A stop 300 ms after the start gives 10070012.
        assertEquals(10070012, recorder.stopRecord().get("code"));
        // the refused stop leaves the recording running, and a later stop ends it
        assertTrue(recorder.isRecording());
        // finish reuses the same start time, so its own stop comes 2.5 s after startRecord and is
        // accepted.
        assertEquals("2", finish(events, start).type);
    }

    /** Collects a task's result codes. */
    static class Codes implements RecordCallback {
        final List<Integer> results = new ArrayList<>();

        @Override
        public void onData(byte[] data) {
        }

        @Override
        public synchronized void onResult(int code, String msg) {
            results.add(code);
        }

        @Override
        public void onProgress(int progress) {
        }
    }

    @Test
    public void aFrameThatCannotBeReadLeavesTheQueue() throws Exception {
        File bad = new File(context.getCacheDir(), "bad.png");
        // Three bytes that are not a valid image, so reading this frame must fail.
        Files.write(bad.toPath(), new byte[] {1, 2, 3});
        View view = recorder.unlockView.view;
        GifRecorder gif = new GifRecorder(view, 0.2, 10, context, new Codes(), null);
        gif.maxFrames = 150;
        Message message = new Message();
        message.obj = new HashMap<>(Map.of("imagePath", bad.getPath()));
        gif.pathQueue.offer(message);
        gif.encodeNextFrame();
        // The unreadable frame must be removed from the queue, not left there to be retried.
        assertTrue(gif.pathQueue.isEmpty());

        // Rewritten so the video part starts from the same three bytes, whatever the GIF part did
        // with the file.
        Files.write(bad.toPath(), new byte[] {1, 2, 3});
        VideoEncoder video = new VideoEncoder(view, 0.6, 5, new File(context.getCacheDir(), "v.mp4"), 0, context,
            new Codes(), null);
        video.resultQueue.offer(new HashMap<>(Map.of(video.imageKey, bad.getPath(), video.positionKey, 1)));
        video.encodeFrame(1, bad.getPath());
        // The encoder must likewise drop the entry for the unreadable frame.
        assertTrue(video.resultQueue.isEmpty());
    }

    @Test
    public void aTaskWithoutAnExecutorReportsAndDoesNotRun() throws Exception {
        Codes codes = new Codes();
        View view = recorder.unlockView.view;
        // Runnable::run runs the task inline on the test thread.
        new GifRecorder(view, 0.2, 10, context, codes, null).executeOnExecutor(Runnable::run);
        new VideoEncoderTask(false, view, W, H, 0.6, 5, new File(context.getCacheDir(), "v.mp4").getPath(), 0,
            context, codes, null).executeOnExecutor(Runnable::run);
        idle();
        // The GifRecorder reports 10060003 first, then the VideoEncoderTask reports 10060001, each
        // exactly once.
        assertEquals(Arrays.asList(10060003, 10060001), codes.results);
    }

    @Test
    public void aGifFrameThatCannotBeScaledIsReportedOnceAndEndsTheRecording() throws Exception {
        // 100 px at 0.1 is 10 px, which the 16-px alignment makes 0
        recorder.unlockView.view.layout(0, 0, 100, 100);
        Events events = new Events();
        recorder.startRecord(params("2", "0.6", "5", "0.1", "10"), events);
        long start = System.currentTimeMillis();
        // Pumps for at least 1.5 s and for up to 5 s while the recorder still says it is
        // recording.
        while (System.currentTimeMillis() - start < 1500 || (recorder.isRecording() && System.currentTimeMillis() - start < 5000)) {
            idle();
            Thread.sleep(5);
        }
        // The single failure is the only event, with no progress and no success.
        assertEquals(events.order.toString(), Arrays.asList("failure 10060003"), events.order);
        assertFalse(recorder.isRecording());
    }

    @Test
    public void anEncoderThatRejectsEveryConfigurationOnlyReportsIt() throws Exception {
        // Every configure call throws, so the encoder can never start. The 1000-byte buffer sizes
        // play no part in this.
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(1000, 1000,
            new ShadowMediaCodec.CodecConfig.Codec() {
                @Override
                public void process(ByteBuffer in, ByteBuffer out) {
                    out.put(in);
                }

                @Override
                public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                    throw new IllegalArgumentException("unsupported size");
                }
            }));
        Events events = new Events();
        recorder.startRecord(params("1", "0.6", "5", "0.2", "10"), events);
        // Pumps for a fixed 1.5 s, so repeated failure reports would have time to show up.
        for (int i = 0; i < 300; i++) {
            idle();
            Thread.sleep(5);
        }
        assertEquals(10070017, events.failure);
        synchronized (events) {
            // Every recorded event is that same failure, so no success or progress was sent.
            assertEquals(events.order.toString(), events.order.size(), events.count("failure 10070017"));
        }
        assertFalse(recorder.isRecording());
    }

    @Test
    public void packedSemiPlanarFramesKeepTheirChroma() {
        // A 4x2 bitmap of eight different colours, so each 2x2 block carries its own chroma.
        Bitmap bitmap = Bitmap.createBitmap(new int[] {Color.RED, Color.GREEN, Color.BLUE, Color.WHITE,
            Color.YELLOW, Color.CYAN, Color.MAGENTA, Color.BLACK}, 4, 2, Bitmap.Config.ARGB_8888);
        byte[] semiPlanar = PixelConverter.instance.toYuv420(4, 2, bitmap,
            MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar, null);
        // Format 39 must produce byte-for-byte the same output as COLOR_FormatYUV420SemiPlanar.
        assertArrayEquals(semiPlanar, PixelConverter.instance.toYuv420(4, 2, bitmap, 39, null));
    }
}
