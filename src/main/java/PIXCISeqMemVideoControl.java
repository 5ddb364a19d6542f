/**
* ...Video control for memory capture (grabframe sequence, no tts file).
*/
class PIXCISeqMemVideoControl extends PXLIBDS2VideoControl
{
   /**
    * Arguments pass through unchanged; only the mode queries below differ from the parent.
    */
   public PIXCISeqMemVideoControl(Kpxlib pxlib,
    VideoImageObj vio, ImageVorkerVideo vw, boolean doAutoStart,
    boolean noNotify)
   {
   // Call super.
      super(pxlib, vio, vw, doAutoStart, noNotify);
   }

   /* ---------------------------------------------------------- */
   /* These MUST be overriden to NOT SUPPORT LIVE or SNAP modes. */
   /* ---------------------------------------------------------- */

   public boolean areSnapButtonsActive()
   { return false;}

    /**
     * All buttons report inactive, so this control offers no user-driven live, snap or buffer
     * switching.
     */
    public boolean areLiveButtonsActive()
    { return false;}

    public boolean areBufferButtonsActive()
    { return false;}

   /**
    * Snap and live support is always reported as false here; the real* methods expose the
    * underlying control's answer.
    */
   public boolean areSnapModesSupported()
   { return false;}

   /**
    * ...Snap mode support of the underlying video control.
   */
   public boolean realAreSnapModesSupported()
   { return super.areSnapModesSupported();}


   public boolean areLiveModesSupported()
   { return false;}

   /**
    * ...Live mode support of the underlying video control.
   */
   public boolean realAreLiveModesSupported()
   { return super.areLiveModesSupported();}
}
