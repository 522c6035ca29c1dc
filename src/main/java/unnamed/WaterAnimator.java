/*
 * Steps a ripple simulation for a WaterImage on the handler's looper. Each message computes one
 * frame from two int grids held by the owner and then swaps them. While any cell is still positive
 * it reschedules itself every 30 ms; once all cells have settled, the owner's resume handler is
 * messaged after a random delay below 2000 ms.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class WaterAnimator extends Handler {
    public final WaterImage owner;

    public WaterAnimator(WaterImage waterImage, Looper looper) {
        super(looper);
        this.owner = waterImage;
    }

    @Override
    public void handleMessage(Message msg) {
        int stillMoving = 0;
        WaterImage.updateMesh(this.owner);
        int xMax = (int) WaterImage.getXMesh(this.owner).value;
        int yMax = (int) WaterImage.getYMesh(this.owner).value;
        for (int y = 0; y <= yMax; y++) {
            int x = 0;
            while (x <= xMax) {
                // Neighbour indices are clamped, so an edge cell uses itself in place of the
                // missing neighbour.
                int xLeft = x - 1;
                if (xLeft < 0) {
                    xLeft = 0;
                }
                int xRight = x + 1;
                if (xRight > xMax) {
                    xRight = xMax;
                }
                int yUp = y - 1;
                if (yUp < 0) {
                    yUp = 0;
                }
                int yDown = y + 1;
                if (yDown > yMax) {
                    yDown = yMax;
                }
                // The new value is half the four-neighbour sum minus the cell's older value: four
                // neighbours of 100 with an old value of 50 give 200 - 50 = 150.
                WaterImage.getGrid(this.owner)[x][y] = ((((WaterImage.getHeights(this.owner)[xLeft][y] + WaterImage.getHeights(this.owner)[xRight][y]) + WaterImage.getHeights(this.owner)[x][yUp]) + WaterImage.getHeights(this.owner)[x][yDown]) >> 1) - WaterImage.getGrid(this.owner)[x][y];
                // Damping removes a 64th, so 150 becomes 150 - 2 = 148; any value at or below zero
                // is then set to zero.
                WaterImage.getGrid(this.owner)[x][y] = WaterImage.getGrid(this.owner)[x][y] - (WaterImage.getGrid(this.owner)[x][y] >> 6);
                if (WaterImage.getGrid(this.owner)[x][y] <= 0) {
                    WaterImage.getGrid(this.owner)[x][y] = 0;
                } else {
                    stillMoving = 1;
                }
                x++;
            }
        }
        // The fresh grid becomes the heights for the next step, and the old heights are reused as
        // the next output buffer.
        int[][] tmp = WaterImage.getHeights(this.owner);
        WaterImage.setHeights(this.owner, WaterImage.getGrid(this.owner));
        WaterImage.setGrid(this.owner, tmp);
        if (stillMoving != 0) {
            sendEmptyMessageDelayed(0, 30);
        } else {
            WaterImage.getResumeHandler(this.owner).sendEmptyMessageDelayed(0, (long) (WaterImage.getRandom(this.owner).nextFloat() * 2000.0f));
        }
    }
}
