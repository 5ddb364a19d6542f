import java.io.Serializable;

/**
 * Adding a field means updating equals, both copy methods, and the panel's getMuiInput and
 * setMuiInput.
 */
class LumitronECS320State extends CameraState implements Serializable
//
// Camera state for the Lumitron ECS320.
//
{
    public int digitalZoom = 0; // 0 = Off, otherwise On.
    public int colorBar = 0; // 0 = Off, otherwise On.
    /**
     * The list fields hold character codes matching the panel's addItem characters: 110 is 'n',
     * 105 is 'i', 111 is 'o', 99 is 'c', 102 is 'f', 108 is 'l', 104 is 'h', 117 is 'u', 112 is
     * 'p', 73 is 'I'.
     */
    public int polarity = 110; // 110 = Normal, 105 = Invert.
    public int servo = 111; // 111 = Open, 99 = Closed.
    public int focus = 110; // 110 = Near, 102 = Far.
    public int agcMode = 111; // 111 = AGC Off, 108 = AGC Linear, 104 = AGC Histogram.
    public int testRamp = 0; // 0 = Off, otherwise On.
    public int NUC = 0; // 0 = Off, otherwise On.
    public int process = 117; // Video Processing Control. 117 = Uncorrected, 99 = Corrected, 112 = Pixel-Replaced, 73 = ITT.


    // --------------------------------------------------------------------------------
    //  ///////////////////////
    //  // CONSTRUCTOR(S)... //
    //  ///////////////////////
    // --------------------------------------------------------------------------------

    public LumitronECS320State()
    {
        ctrlmode = MINUPLOAD;
    }

    // --------------------------------------------------------------------------------
    //  //////////////////////
    //  // HOUSE KEEPING... //
    //  //////////////////////
    // --------------------------------------------------------------------------------

    public boolean equals (CameraState theState)
    {
        // These overload rather than override equals(Object). A null or a non-Lumitron state is
        // never equal.
        if (theState instanceof LumitronECS320State)  return (equals ((LumitronECS320State)theState));
        return (false);
    }

    /**
     * theState must not be null.
     */
    public boolean equals (LumitronECS320State theState)
    {
        // Compare this class's settings, then defer to the superclass's equals().
        if ((digitalZoom == theState.digitalZoom) &&
                (colorBar == theState.colorBar) &&
                (polarity == theState.polarity) &&
                (servo == theState.servo) &&
                (focus == theState.focus) &&
                (agcMode == theState.agcMode) &&
                (testRamp == theState.testRamp) &&
                (process == theState.process) &&
                (NUC == theState.NUC)) {
            return super.equals (theState);
        }
        return (false);
    }

    public void copy (final CameraState theFrom, CameraState theTo)
    // Copy state theFrom to theTo; both must be Lumitron states.
    {
        // A null or any non-Lumitron state on either side throws IllegalArgumentException.
        if ((theFrom instanceof LumitronECS320State) && (theTo instanceof LumitronECS320State)) {
            copy ((LumitronECS320State)theFrom, (LumitronECS320State)theTo);
            return;
        }
        throw (new IllegalArgumentException());
    }

    public void copy (final LumitronECS320State from, LumitronECS320State to)
    {
        to.digitalZoom = from.digitalZoom;
        to.colorBar = from.colorBar;
        to.polarity = from.polarity;
        to.servo = from.servo;
        to.focus = from.focus;
        to.agcMode = from.agcMode;
        to.testRamp = from.testRamp;
        to.NUC = from.NUC;
        to.process = from.process;
        super.copy (from, to);  // ...the copy() method from parent MUST be called...
    }
}
