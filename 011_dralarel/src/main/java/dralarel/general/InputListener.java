/*
 * Receives UserInput's two stored positions and the input itself when input completes.
 */
package dralarel.general;

public interface InputListener {
	void onInputDone (int phase, int task, UserInput origin); 
}
