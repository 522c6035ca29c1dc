package unnamed;

public class PathStarter implements Runnable {
  public final BoundedElement target;

  public PathStarter(BoundedElement target) {
    this.target = target;
  }

  @Override
  public void run()
  {
    // Calls the listener with fixed values -1 and 0, plus target and its bounds.
    this.target.listener.onUpdate(-1.0F, 0.0F, this.target, this.target.bounds);
  }
}
