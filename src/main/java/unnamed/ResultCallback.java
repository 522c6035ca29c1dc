/*
 * Single-method callback that hands an UnlockView to its receiver.
 */
package unnamed;

public interface ResultCallback
{
    /**
     * 结果回调
     */
    void onResult(UnlockView unlockView);
}
