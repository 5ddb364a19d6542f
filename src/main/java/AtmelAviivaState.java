import java.io.Serializable;

//-------------------------------------------------------------------------------------------------
// CLASS: AtmelAviivaState
//-------------------------------------------------------------------------------------------------

class AtmelAviivaState extends AtmelClass1State implements Serializable {
	
//----------------------------------
// Variables, public
//----------------------------------
public    double			gain				= 1.0; 
public    double			digitalgain			= 1.0; 
public    double			digitaloffset		= 1.0; 
public    double			gainbalance			= 0.0; 
public	  int				datatransfer		= 131082; 
public    int				outputformat		= 0; 
public    int				databits			= 10; 
public    int				pattern				= 0; 
public    double			integration			= 1.0; 
public    int				triggermode			= IntX.CC (102, 112); 
public    int				offset		 		= 0; 
public    int				offsetbalance		= 0; 
public	  double[]			rgbgain 			= { 0.0, 0.0, 0.0 }; 
/**
 * Nine coefficients, 1 at indices 0, 4 and 8 and 0 elsewhere, which is an identity matrix when
 * read row by row as 3x3.
 */
public	  double[]			cscoef 			    = { 1, 0, 0, 0, 1, 0, 0, 0, 1 }; 
public    int				csenable			= 1; 
public    int				enableCsControls	= 1;

//----------------------------------
// Constructors
//----------------------------------

public AtmelAviivaState () {											// constructor
	initmode = 1;
}

//----------------------------------
// Methods, public
//----------------------------------

public boolean equals (CameraState x) {					// returns true if object contents are equal to x
	if (x instanceof AtmelAviivaState)  return equals ((AtmelAviivaState) x);
	return false;
}

public boolean equals (AtmelAviivaState x) {										// returns true if object contents are equal to x
	if (gain 			 != x.gain 			) return false;					// primitive type variables are compared using the == operator 	
	if (digitalgain 	 != x.digitalgain 	) return false;
	if (digitaloffset 	 != x.digitaloffset	) return false;
	if (gainbalance 	 != x.gainbalance 	) return false;
	if (datatransfer 	 != x.datatransfer 	) return false;
	if (outputformat 	 != x.outputformat 	) return false;
	if (databits 		 != x.databits	 	) return false;
	if (pattern		 != x.pattern	 	) return false;
	if (integration		 != x.integration	) return false;
	if (triggermode 	 != x.triggermode 	) return false;
	if (offset    		 != x.offset 		) return false;
	if (offsetbalance	 != x.offsetbalance ) return false;
	// Each of the nine cscoef entries is compared on its own; comparing the arrays directly would
	// only compare references.
	if (cscoef[0]		 != x.cscoef[0]   	) return false;
	if (cscoef[1]		 != x.cscoef[1]   	) return false;
	if (cscoef[2]		 != x.cscoef[2]   	) return false;
	if (cscoef[3]		 != x.cscoef[3]   	) return false;								
	if (cscoef[4]		 != x.cscoef[4]   	) return false;
	if (cscoef[5]		 != x.cscoef[5]   	) return false;
	if (cscoef[6]		 != x.cscoef[6]   	) return false;
	if (cscoef[7]		 != x.cscoef[7]   	) return false;
	if (cscoef[8]		 != x.cscoef[8]   	) return false;
	if (csenable		 != x.csenable   	) return false;
	if (rgbgain[0]		 != x.rgbgain[0]   	) return false;
	if (rgbgain[1]		 != x.rgbgain[1]   	) return false;
	if (rgbgain[2]		 != x.rgbgain[2]   	) return false;
	if (enableCsControls != x.enableCsControls) return false;
	// Inherited fields are compared only after every field here matches.
	return super. equals (x);																// calls the "superclass" or "parent" equals() method.
}

public Object clone () {															// Java does not have copy constructors, so the clone method should call super.clone () and then fix ALL object references to unique copies of the referenced object (unlike a shallow copy)
	AtmelAviivaState clone = (AtmelAviivaState) super. clone ();				// The clone method provided by "java.lang.Object" does a shallow copy (copies primitives and references), 
	// Both arrays are copied so that the clone and the original never share rgbgain or cscoef.
	clone.rgbgain = rgbgain. clone();								// so the arrays get their own copies here.
	clone.cscoef = cscoef. clone();
	return clone;
	}

public void copy (CameraState x, CameraState y) {				// copies object contents of x into object y		
	// Throws unless both arguments are AtmelAviivaState.
	if ((x instanceof AtmelAviivaState) && (y instanceof AtmelAviivaState)) copy ((AtmelAviivaState) x, (AtmelAviivaState) y);
	else   throw new IllegalArgumentException ();
	}

public void copy (AtmelAviivaState x, AtmelAviivaState y) {				// copies object contents of x into object y
	y.gain 				= x.gain; 
	y.digitalgain  		= x.digitalgain;  
	y.digitaloffset  	= x.digitaloffset; 
	y.gainbalance  		= x.gainbalance; 
	y.datatransfer  	= x.datatransfer; 
	y.outputformat  	= x.outputformat; 
	y.databits  		= x.databits; 
	y.pattern 			= x.pattern;
	y.integration  		= x.integration; 
	y.triggermode 		= x.triggermode;
	y.offset     		= x.offset; 
	y.offsetbalance    	= x.offsetbalance;  
	// Element-wise copies keep y's own arrays; y needs at least three rgbgain and nine cscoef
	// entries.
	y.rgbgain[0]    	= x.rgbgain[0]; 
	y.rgbgain[1]    	= x.rgbgain[1]; 
	y.rgbgain[2]    	= x.rgbgain[2]; 
	y.cscoef[0]    		= x.cscoef[0]; 
	y.cscoef[1]    		= x.cscoef[1]; 
	y.cscoef[2]    		= x.cscoef[2]; 
	y.cscoef[3]    		= x.cscoef[3]; 
	y.cscoef[4]    		= x.cscoef[4]; 
	y.cscoef[5]    		= x.cscoef[5]; 
	y.cscoef[6]    		= x.cscoef[6]; 
	y.cscoef[7]    		= x.cscoef[7]; 
	y.cscoef[8]    		= x.cscoef[8]; 
	y.csenable	  	    = x.csenable;
	y.enableCsControls  = x.enableCsControls;
	super.copy (x, y);
}
}
