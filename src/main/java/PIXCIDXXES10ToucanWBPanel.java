/**
 * White balance panel with predefined modes for the ES-1.0 camera.
 */
class PIXCIDXXES10ToucanWBPanel extends PIXCIDXXToucanWBPanel  {

	public PIXCIDXXES10ToucanWBPanel(Kpxlib xclib, VideoImageObj captobj, ImageVorkerVideo imagevorker, PIXCIDXXToucanWBParms init_parm, boolean gammactrl) {
		super( xclib, captobj, imagevorker, init_parm, gammactrl );
  	}


  	/**
  	 * Indexes 0 to 2 are this camera's own modes; any other index is shifted down by 3 into the
  	 * base list, so 3 names base mode 0 and 5 names base mode 2.
  	 */
  	String enumPredefModeName(int n) {
  		switch (n){
  			case 0: return "Sunlight"		;
  			case 1: return "Fluorescent"	;
  			case 2: return "Tungsten"		;
  		}
  		return super.enumPredefModeName(n - 3 );
  	}

  	/**
  	 * Uses the same index mapping as enumPredefModeName, so a mode's name and its settings stay
  	 * paired.
  	 */
  	KodakToucanXParms	enumPredefModeParms(int n) {
  		KodakToucanXParms parm = new KodakToucanXParms("ES-1.0");
 		// The three presets differ only in wbratio[2]: 1.16185, 1.10185 and 1.13185.
 		if (n == 0)	 {// sunlight
 			parm.wbratio	[0] =  1.00000;
 			parm.wbratio	[1] =  1.02586;
 			parm.wbratio	[2] =  1.16185;
                 parm.softGamma = 1000;
 			// Derived colour values are computed only after the ratios and gamma are set.
 			parm.calcColorValues();
 			return parm;
  		}
 		if (n == 1)	 {// fluorescent
 			parm.wbratio	[0] =  1.00000;
 			parm.wbratio	[1] =  1.02586;
 			parm.wbratio	[2] =  1.10185;
             parm.softGamma = 1000;
 			parm.calcColorValues();
 			return parm;
  		}
 		if (n == 2)	 {// tungsten
 			parm.wbratio	[0] =  1.00000;
 			parm.wbratio	[1] =  1.02586;
 			parm.wbratio	[2] =  1.13185;
                 parm.softGamma = 1000;
 			parm.calcColorValues();
 			return parm;
  		}            

  		return super.enumPredefModeParms(n - 3);
  	}
}
