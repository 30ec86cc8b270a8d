package dralarel.general;

/**
 * An object for defining the enabling state of dialog
 * operations
 */
public class EnabledFlag {
    private boolean enabled;
    final DialogDispatcher context;
    
    public EnabledFlag(DialogDispatcher c) {
        context =c;
        // Starts enabled. narrowEnabled can only turn it off, so once it is false it stays false.
        enabled = true;
    }
    
    
    public void narrowEnabled(boolean b) {
        // Bitwise AND on booleans evaluates b and can only clear the flag, never set it.
        enabled&=b;
    }
    
    public boolean getEnabled() { return enabled; }

}
