package dralarel.geld;

import dralarel.basics.Task;

/**
 * Shared by all stages as their completion task; each run call advances to the next stage.
 */
class StepAdvancer extends Task {

final PostingProcessor owner;



StepAdvancer (PostingProcessor owner) {
this.owner = owner;
} // method



/**
 * Starts the next stage, or reports completion after the last one.
 *
 * @param  number  result of the finished stage
 */
@Override
public void run (int number) {
// Incremented before the test, so the first call starts stage 1 after stage 0 was started
// directly.
owner.stepIndex ++;
if (owner.stepIndex < owner.steps.length) {
owner.steps[owner.stepIndex].start (this);
} else {
owner.completion.run (0);
} // if
}

} // class
