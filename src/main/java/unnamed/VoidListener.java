/*
 * Completes a VoidTask with a null result and null error as soon as Volley delivers any reply,
 * without inspecting it.
 */
package unnamed;

import com.android.volley.Response;

class VoidListener implements Response.Listener<Void> {
	final VoidTask task;


	VoidListener(final VoidTask task) {
		this.task = task;
	}


	@Override
	public void onResponse(Void response) {
		deliver(response);
	}

	public void deliver(Void response) {
		this.task.complete(this.task.callback, null, null, this.task.session);
	}
}
