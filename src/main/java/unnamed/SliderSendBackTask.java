/*
 * Sends a slider's start point back when run, for any SliderBase; the target's startPoint must be
 * set by then.
 */
package unnamed;

public class SliderSendBackTask implements Runnable {
  public final SliderBase target;

  public SliderSendBackTask(SliderBase target) {
    this.target = target;
  }

  @Override
  public void run()
  {
    // Calls the start point with fixed values -1 and 0, plus target and its anchor.
    this.target.startPoint.sendBack(-1.0F, 0.0F, this.target, this.target.anchor);
  }
}
