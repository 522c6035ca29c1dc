/*
 * Paces frame capture in a loop. Each pass saves a queued frame if one is waiting, counts it,
 * sends the shared buffers with the frame and pending counts to the encoder's handler, then sleeps
 * out the rest of the frame interval. All loop state lives in fields of the shared VideoEncoder.
 */
package unnamed;

import android.os.Message;
import android.util.Log;

import java.nio.ByteBuffer;

public class VideoEncodeRunnable implements Runnable{

    public final VideoEncoder encoder;
    public final ByteBuffer[] buffers;

    public VideoEncodeRunnable(VideoEncoder encoder, ByteBuffer[] buffers) {
        this.encoder = encoder;
        this.buffers = buffers;
    }

    @Override
    public void run(){
        while (true){
            // Both exits clear stopTimeMillis and set timeoutReached.
            if (encoder.frameCount > encoder.maxFrames){
                encoder.stopTimeMillis = 0;
                encoder.timeoutReached = true;
                return;
            }
            try{

                if (!encoder.stopRequested){
                    long timeStamp = System.currentTimeMillis();

                    // Proceeds when the queue has entries, or on the first pass while frameCount
                    // is 0. Otherwise the pass does nothing and the loop spins straight back.
                    if (!(encoder.messageQueue.peek() == null && encoder.frameCount != 0)) {
                        if (!(encoder.messageQueue.size() == 0 && encoder.frameCount != 0)){

                            if (encoder.messageQueue.size() > 0){
                                encoder.saveFrame(timeStamp);
                            }
                            encoder.frameCount++;
                            if (encoder.stopTimeMillis != 0){
                                encoder.recordDurationMillis = encoder.stopTimeMillis - encoder.startTimeMillis ;
                                // The cap becomes whole recorded seconds times frameRate, at most
                                // stopFrame. Start 1000 and stop 4500 at 30 fps give 3 * 30 = 90
                                // frames.
                                encoder.maxFrames = (int) (encoder.recordDurationMillis / 1000) * encoder.frameRate;
                                if (encoder.maxFrames >= encoder.stopFrame)
                                    encoder.maxFrames = encoder.stopFrame;
                                // 此处计算最大录制时长
                            }
                                Message msg = new Message();
                            msg.obj = buffers;
                            msg.arg1 = encoder.frameCount;
                            msg.arg2 = encoder.pendingCount;
                            encoder.handler.sendMessage(msg);

                            long endStamp = System.currentTimeMillis();
                            long deltaTime = endStamp - timeStamp;
                            // Integer division: 30 fps gives a 33 ms interval, so a pass that took
                            // 10 ms sleeps 23 ms. frameRate must be non-zero.
                            if (deltaTime < (1000 / encoder.frameRate)){
                                Thread.sleep(1000/encoder.frameRate - deltaTime);
                            }
                        }
                    }
                }else{
                    // 停止录制
                    encoder.stopTimeMillis = 0;
                    encoder.timeoutReached = true;
                    return;
                }
            }catch (Exception e){
                Log.w("HWRender", Logger.getInstance().buildMessage("VideoEncoder", e.getMessage()));
                // After a stop request, errors are only logged. Otherwise the callback code
                // distinguishes failures with or without a stop time set, and the loop keeps
                // running.
                if(!encoder.stopRequested ){
                    if (encoder.stopTimeMillis != 0){
                        encoder.callback.onResult(10060002,"停止录制视频异常");
                    }else{
                        encoder.callback.onResult(10060001,"开始录制视频异常");
                    }
                }

            }
        }
    }
}
