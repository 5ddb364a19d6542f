/**
 * Specializes EcapRotaryN to 16 positions labelled with the hex digits 0 through F, passing
 * inputee, label, scale and showstate through unchanged.
 */
class EcapRotary16 extends EcapRotaryN
{
    /**
     * Position i is labelled with hex digit i; the count of 16 passed below must match this
     * array's length.
     */
    static final char[] labels16 = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};

    public EcapRotary16(MuiInputee inputee, String label, double scale, boolean showstate)
    {
        super(inputee, label, 16, labels16, scale, showstate);
    }
}
