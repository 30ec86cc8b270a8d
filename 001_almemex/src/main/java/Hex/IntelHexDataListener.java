package Hex;

/**
 * Receives parser callbacks. addressCalc fires during the sizing pass, data during the copy pass,
 * and eof once when reading ends.
 */
public interface IntelHexDataListener {
    /**
     *	Called for every data block in the HEX file
     *
     * @param address - memory address of provided data block
     * @param data - data block
     */
    public void data(long address, byte[] data);

    /**
     *	Called for every data block while determining the address range of the HEX file
     *
     * @param address - memory address of provided data block
     * @param data - data block
     */
    public void addressCalc(long address, byte[] data);

    /**
     *	Called if we have read every data block in the HEX file
     *
     * @param error - did we have an error in the parsing process?
     */
    public void eof(boolean error);

}
