/**
 *  Class FujinonCCTVLensC10State: state class
 */
class FujinonCCTVLensC10State extends CameraState
implements java.io.Serializable
{

    /**
     * These descriptive fields, like the position and control fields below, are compared in equals
     * and copied in copy, so a field added here must be added to both or differing states will
     * compare equal and lose it on copy.
     */
    public String      name = "";
    public double    openF = 0;
    public double  telefar = 0;
    public double telenear = 0;
    public double focusnear = 0;

    /**
     * irisauto starts at 1, while every other numeric field starts at 0.
     */
    public int         irisauto = 1;
    public int             iris = 0;
    public int             zoom = 0;
    public int            focus = 0;

    public int         irisctrl = 0;
    public int         zoomctrl = 0;
    public int        focusctrl = 0;


  //-----------------------------------------------------------------
  //  Constructor
  //-----------------------------------------------------------------

    public FujinonCCTVLensC10State()
    {
        // The base constructor runs first, so the CameraState defaults are in place before this
        // class overrides ctrlmode, timeout and retries.
        super();

        ctrlmode = MINUPLOAD;
        timeout  = 500;
        retries  = 3;
    }


  //-----------------------------------------------------------------
  //  Overridable function
  //-----------------------------------------------------------------

    public boolean equals( CameraState o)
    {
        // Only another FujinonCCTVLensC10State can be equal; any other CameraState subtype gives
        // false, and the typed overload does the comparison.
        if( o instanceof FujinonCCTVLensC10State)
            return equals( (FujinonCCTVLensC10State)o);
        return false;
    }
    public boolean equals( FujinonCCTVLensC10State v)
    {
        // The doubles are compared with !=, so a NaN field never matches, even against itself.
        if( !name.equals( v.name)) return false;
        if( openF    != v.openF
        ||  telefar  != v.telefar
        ||  telenear != v.telenear
        ||  focusnear != v.focusnear
        ||  irisauto != v.irisauto
        ||  iris     != v.iris
        ||  zoom     != v.zoom
        ||  focus    != v.focus
        ||  irisctrl != v.irisctrl
        ||  zoomctrl != v.zoomctrl
        ||  focusctrl != v.focusctrl) return false;
        // The base class compares its own fields only after every field of this class has matched.
        return super.equals( v);
    }
    public void copy( CameraState src, CameraState dst)
    {
        // Both objects must be of this class; a mix of types throws IllegalArgumentException and
        // copies nothing.
        if( src instanceof FujinonCCTVLensC10State
        &&  dst instanceof FujinonCCTVLensC10State)
            copy( (FujinonCCTVLensC10State)src,
                  (FujinonCCTVLensC10State)dst);
        else
            throw new IllegalArgumentException();
    }
    public void copy( FujinonCCTVLensC10State src, FujinonCCTVLensC10State dst)
    {
        dst.name = src.name;
        dst.openF    = src.openF;
        dst.telefar  = src.telefar;
        dst.telenear = src.telenear;
        dst.focusnear= src.focusnear;
        dst.irisauto = src.irisauto;
        dst.iris     = src.iris;
        dst.zoom     = src.zoom;
        dst.focus    = src.focus;
        dst.irisctrl = src.irisctrl;
        dst.zoomctrl = src.zoomctrl;
        dst.focusctrl = src.focusctrl;

        // The base fields are copied last, after this class's fields.
        super.copy( src, dst);
    }

}
