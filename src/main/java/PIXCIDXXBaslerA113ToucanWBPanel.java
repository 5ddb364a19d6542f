/**
 * Toucan white-balance panel for the A113, with a Fluorescent preset at index 0 placed ahead of
 * the inherited presets.
 */
class PIXCIDXXBaslerA113ToucanWBPanel extends PIXCIDXXToucanWBPanel
{
	public PIXCIDXXBaslerA113ToucanWBPanel(Kpxlib pxlib, VideoImageObj obj, ImageVorkerVideo thrdworker, PIXCIDXXToucanWBParms keeper, boolean gammactrl)
  {
   super(pxlib, obj, thrdworker, keeper, gammactrl);
  }	

  String enumPredefModeName(int idx)
  {
		switch (idx)
		{ case 0:
			  return "Fluorescent";
		  default:
			  // Other indices reach the base list shifted down by 3; for example, index 4 gives
			  // base entry 1.
			  return(super.enumPredefModeName(idx-3));
		}
  }


  KodakToucanXParms enumPredefModeParms(int idx)
  {
	  KodakToucanXParms parms = new KodakToucanXParms("A113C");
		if (idx == 0)
	  	{ // Fluorescent
 			parms.wbratio[0] = 1.363; parms.wbratio[1] = 1.825; parms.wbratio[2] = 1.0; parms.softGamma = 600;
		  // Called only after all three ratios and softGamma are set.
		  parms.calcColorValues();
		  return parms;
  		}
    return(super.enumPredefModeParms(idx-3));
}
}
