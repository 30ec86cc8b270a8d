package dralarel.basics;

/**
 * Carries a merge problem through its dialog: the choice made (or, when only one is offered, the
 * solution given negated in place of the count) is applied, and when that is done, or the edit or
 * message it led to is closed, the list goes on with the next problem. A cancelled dialog ends the
 * merge with -1.
 */
class ProblemHandler extends Task {
	private final SortedIndexList list;
	private final MergeProblem problem;
	private final Task next;
	private final int count;
	private boolean applied;

	ProblemHandler(SortedIndexList list, MergeProblem problem, Task next, int count, Callback note) {
		this.list = list;
		this.problem = problem;
		this.next = next;
		this.count = count;
		setListener(note);
	}

	@Override
	public void onResult(int result, Dialog dialog) {
		if (applied) {
			run(0);
			return;
		}
		if (result < 0) {
			next.run(-1);
			return;
		}
		applied = true;
		if (list.applySolution(problem, count <= 0 ? -count : dialog.getInt(1), this))
			run(0);
	}

	/** Goes on with the next problem. */
	@Override
	public void run(int phase) {
		list.resolveProblems(next, getListener());
	}
}
