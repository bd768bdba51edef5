/*
 * Holds a name and arguments through Pair, plus an event listener.
 */
package CyraLor;

class ListenerEntry extends Pair {
	private EventListener listener;

	public ListenerEntry(Object name, Object arguments, EventListener listener) {
		super(name, arguments);

		this.listener = listener;
	}
}
