package dralarel.general;

import dralarel.basics.Dialog;
import dralarel.basics.DialogListener;

/**
 * Listener for the hint message
 * 
 */
class HintCallback implements DialogListener {

    int hintIndex;
    InputListener handler;
    final HelpHints owner;
    
    HintCallback (HelpHints o, int n, InputListener h) {
        owner=o;
        handler=h;
        hintIndex=n;
    }

    @Override
    public void onResult(int k, Dialog dialog) {
        // the checkbox is only offered when hints were not suppressed
        if (!owner.suppressed && hintIndex < owner.shown.length) {
           // A ticked checkbox means "do not show again", so shown becomes false. The sense is
           // inverted from the flag name.
           owner.shown[hintIndex]=!dialog.isChecked(1);
        }
        // Clears suppression after one dialog, so only the next hint opened after suppressAll is
        // affected.
        owner.suppressed = false;
        // The listener is notified on every close, whichever button was used.
        handler.onInputDone(hintIndex, 0, null);
    }

}
