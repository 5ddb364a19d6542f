/**
 * Toucan white-balance panel for the A201 that puts a Fluorescent preset at index 0, before the
 * base presets.
 */
class PIXCIDXXBaslerA201ToucanWBPanel extends PIXCIDXXToucanWBPanel
{
	public PIXCIDXXBaslerA201ToucanWBPanel(Kpxlib pxlib, VideoImageObj obj, ImageVorkerVideo thrdworker, PIXCIDXXToucanWBParms keeper, boolean gammactrl)
  {
   super(pxlib, obj, thrdworker, keeper, gammactrl);
  }	

  String enumPredefModeName(int idx)
  {
		switch (idx)
		{ case 0:
			  return "Fluorescent";
		  default:
			  // Each index other than 0 is passed to the base panel minus 3, so index 5 asks for
			  // base entry 2.
			  return(super.enumPredefModeName(idx-3));
		}
  }


  KodakToucanXParms enumPredefModeParms(int idx)
  {
	  KodakToucanXParms parms = new KodakToucanXParms("A113C");
		if (idx == 0)
	  	{ // Fluorescent
 			parms.wbratio[0] = 1.363; parms.wbratio[1] = 1.825; parms.wbratio[2] = 1.0; parms.softGamma = 600;
		  // Runs once the Fluorescent ratios and the gamma of 600 are in place.
		  parms.calcColorValues();
		  return parms;
  		}
    return(super.enumPredefModeParms(idx-3));
}
}
