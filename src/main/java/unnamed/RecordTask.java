/*
 * Starts a recording on the recorder according to its recordType: "1" video, "2" GIF, "3" both,
 * any other value a failure. Each branch validates params with the matching check method and
 * starts only when that returns 0. The final code for every path is stored in recorder.resultCode.
 */
package unnamed;

import org.json.JSONObject;

public class RecordTask implements Runnable {
  public final LockScreenRecorder recorder;
  public final JSONObject params;
  public final RecordListener callback;

  public RecordTask(LockScreenRecorder recorder, JSONObject params, RecordListener callback) {
    this.recorder = recorder;
    this.params = params;
    this.callback = callback;
  }

  @Override
  public void run()
  {
    int result = 0;
    if ("1".equals(this.recorder.recordType)) {
      result = this.recorder.checkVideoParams(this.params, this.callback);
      if (result == 0) {
        // The video start code is stored both in videoStartResult and as this run's result.
        this.recorder.videoStartResult = this.recorder.startRecordToVideo(this.recorder.videoScale, this.recorder.videoFps, new LockScreenRecordCallback(this.recorder));
        result = this.recorder.videoStartResult;
      }
    } else if ("2".equals(this.recorder.recordType)) {
      result = this.recorder.checkGifParams(this.params, this.callback);
      if (result == 0) {
        this.recorder.gifStartResult = this.recorder.startRecordToGif(this.recorder.gifScale, this.recorder.gifFps, new RecordCallbackAdapter(this.recorder));
        result = this.recorder.gifStartResult;
      }
    } else if ("3".equals(this.recorder.recordType)) {
      // Both checks run in turn. The first nonzero code becomes the result, and nothing is
      // started.
      int result1 = this.recorder.checkVideoParams(this.params, this.callback);
      if (result1 != 0) {
        result = result1;
      } else {
        int result2 = this.recorder.checkGifParams(this.params, this.callback);
        if (result2 != 0) {
          result = result2;
        } else {
          // Video starts first. In this mode its code is not copied to videoStartResult.
          result1 = this.recorder.startRecordToVideo(this.recorder.videoScale, this.recorder.videoFps, new DualVideoRecordCallback(this.recorder));
          // GIF recording starts only when videoRecorder exists and is not cancelled; otherwise
          // result2 keeps the 0 from the GIF check.
          if ((this.recorder.videoRecorder != null) && (!this.recorder.videoRecorder.isCancelled())) {
            result2 = this.recorder.startRecordToGif(this.recorder.gifScale, this.recorder.gifFps, new DualGifRecordCallback(this.recorder));
          }
          // The result is 0 only when both codes are 0. Otherwise the first code found in the
          // order 10070013, 10070017, 10070016 wins, and any other mix gives 10060005. For
          // example, video 10070016 and GIF 10070017 give 10070017.
          if ((result1 == 0) && (result2 == 0)) {
            result = 0;
          }
          else if ((result2 == 10070013) || (result1 == 10070013)) {
            result = 10070013;
          }
          else if ((result2 == 10070017) || (result1 == 10070017)) {
            result = 10070017;
          }
          else if ((result2 == 10070016) || (result1 == 10070016)) {
            result = 10070016;
          }
          else {
            result = 10060005;
          }
        }
      }
    } else {
      // Unknown type: code 10070005. This is the only branch here that calls onRecordFailure, and
      // it passes a fixed message.
      result = 10070005;
      this.callback.onRecordFailure(result, "\u5f55\u5236\u7c7b\u578b\u53c2\u6570\u5f02\u5e38");
    }
    // Written on every path, including the unknown-type failure.
    this.recorder.resultCode = result;
  }
}
