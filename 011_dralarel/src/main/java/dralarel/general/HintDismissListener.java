/*
 * When checkbox 1 is ticked on close, this clears the owner's layout feature flag for the stored
 * index; an index of -1 skips that.
 */
package dralarel.general;

import dralarel.basics.Dialog;
import dralarel.basics.DialogListener;

class HintDismissListener implements DialogListener {

    int hintIndex;
    final BaseWindow owner;
    
    HintDismissListener (BaseWindow e, int n) {
        owner = e;
        hintIndex=n;
    }

    @Override
    public void onResult(int k, Dialog dialog) {
        if (hintIndex!=-1 && dialog.isChecked(1)) {
            owner.layout.featureFlags[hintIndex]=false;
        }
        
    }

}
