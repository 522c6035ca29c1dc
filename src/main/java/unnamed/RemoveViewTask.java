/*
 * Holds a container and a view and removes the view only when run, so the removal can be queued as
 * a task.
 */
package unnamed;

import android.view.View;

/**
 * Removes a view from the container.
 */
public class RemoveViewTask implements Runnable {
	public final LayerHost container;
	
	public final View view;
	
	public RemoveViewTask(LayerHost container, View view) {
		this.container = container;
		this.view = view;
	}
	
	@Override
	public void run() {
        container.removeView(view);
	}
}
