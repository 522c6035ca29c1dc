/*
 * Receives begin, progress and end notifications, each carrying an animation name.
 */
package unnamed;

public interface StateListener {

  void onBegin(String animation);

  void onProgress(String animation);

  void onEnd(String animation);
}
