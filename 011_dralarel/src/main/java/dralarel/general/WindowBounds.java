package dralarel.general;

/**
 * The saved place, size, state and mode of a window; x is -1 while none has been saved.
 */
public class WindowBounds {
	final ProjectWorkspace owner;
	public int x = -1;
	public int y = -1;
	public int width;
	public int height;
	public int state;
	public int mode;

	WindowBounds(ProjectWorkspace owner) {
		this.owner = owner;
	}
}
