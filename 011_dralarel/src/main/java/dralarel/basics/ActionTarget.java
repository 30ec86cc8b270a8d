package dralarel.basics;

/**
 * Receives a numbered request from a menu, button or window, with an argument, a payload and the
 * window context it came from.
 */
public interface ActionTarget {
	void dispatch(int request, String argument, Object payload, Callback context);
}
