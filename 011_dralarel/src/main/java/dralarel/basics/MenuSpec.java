package dralarel.basics;

/**
 * The pop-up menu of a cell: a label and a request number for each item.
 */
public class MenuSpec {
	public final String[] labels;
	public final int[] actions;

	public MenuSpec(String[] labels, int[] actions) {
		this.labels = labels;
		this.actions = actions;
	}
}
