/*
 * Holds a container and a view and adds the view only when run, so the addition can be queued as a
 * task.
 */
package unnamed;

import android.view.View;

/**
 * Adds a view to the container.
 */
public class AddViewTask implements Runnable {
	public final LayerHost container;
	
	public final View view;
	
	public AddViewTask(LayerHost container, View view) {
		this.container = container;
		this.view = view;
	}
	
	@Override
	public void run() {
		container.addView(view);
	}
}
