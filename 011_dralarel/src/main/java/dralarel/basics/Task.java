package dralarel.basics;

/**
* Abstract task
*
*/

public abstract class Task implements DialogListener {

protected Callback listener = null;
/**
 * User data is kept for the caller and never read by Task itself.
 */
protected Object userData = null;

/**
* Run/execute task for phase.
*
* @param phase Triggering phase
*/
public abstract void run (int phase);

/**
* Set task listener.
*
* @param listener Callback/listener registered for task result
*/
public void setListener (Callback listener) {
	this.listener = listener;
}

/**
* Get task listener.
*
* @return Callback/listener registered for task result
*/
public Callback getListener () {
	return listener;
}

/**
* Set task user data.
*
* @param userData User data object
*/
public void setUserData (Object userData) {
	this.userData = userData;
}

/**
* Get task user data.
*
* @return User data object
*/
public Object getUserData () {
	return userData;
}

/**
* A dialog closed with this task as its listener runs the task with the dialog's result.
*/
@Override
public void onResult (int result, Dialog dialog) {
	run(result);
}

}
