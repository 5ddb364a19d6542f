import java.io.Serializable;

//-------------------------------------------------------------------------------------------------
// CLASS: AtmelAviivaM4State
//-------------------------------------------------------------------------------------------------

class AtmelAviivaM4State extends AtmelClass1State implements Serializable  {
	
//----------------------------------
// Variables, public
//----------------------------------
public    double[]			gain 				= { 0.0, 0.0, 0.0, 0.0 }; 
public    double            gaingang        	= 0.0;  
public    int[]				offs 		 		= { 0, 0, 0, 0 }; 
public	  int               offsgang        	= 0; 
public    double            diggain   		= 0.0;
public    int               digoffs         	= 0;
public    int               outputMode      	= 0;        // single / dualmode
public    int               outputNumb	    	= 258;        // no of taps
public    int               outputForm      	= 10;        // 8 or 10 bit mode
public    int               clkSource       	= 'i';
public    double			exposure			= 0.2; 
public    int				status				= 0; 
public    int				syncMode			= 'f';
 
//----------------------------------
// Constructors
//----------------------------------

public AtmelAviivaM4State () {											// constructor
	initmode = 1;
}

//----------------------------------
// Methods, public
//----------------------------------

public boolean equals (CameraState x) {					// returns true if object contents are equal to x
	if (x instanceof AtmelAviivaM4State)  return equals ((AtmelAviivaM4State) x);
	return false;
}

public boolean equals (AtmelAviivaM4State x) {										// returns true if object contents are equal to x
	// Arrays are compared element by element; comparing gain with x.gain would only test whether
	// both refer to the same array.
	if (gain[0]    		 != x.gain[0]    	) return false;					// primitive type variables are compared using the == operator 	
	if (gain[1]    		 != x.gain[1]    	) return false;
	if (gain[2]    		 != x.gain[2]    	) return false;
	if (gain[3]    		 != x.gain[3]    	) return false;
	if (gaingang	     != x.gaingang       ) return false;							
	if (offs[0]		 != x.offs[0]	 	) return false;
	if (offs[1]		 != x.offs[1]	 	) return false;
	if (offs[2]		 != x.offs[2]	 	) return false;
	if (offs[3]		 != x.offs[3]	 	) return false;
	if (offsgang		 != x.offsgang 	) return false;
	if (diggain		 != x.diggain 		) return false;
	if (digoffs    		 != x.digoffs 		) return false;
	if (exposure    	 != x.exposure 		) return false;
	if (clkSource    	 != x.clkSource 	) return false;
	if (status			 != x.status		) return false;
	if (outputNumb		 != x.outputNumb	) return false;
	if (outputMode		 != x.outputMode	) return false;
	if (outputForm		 != x.outputForm	) return false;
	if (syncMode		 != x.syncMode		) return false;
	return super. equals (x);																// calls the "superclass" or "parent" equals() method.
}

public Object clone () {															// Java does not have copy constructors, so the clone method should call super.clone () and then fix ALL object references to unique copies of the referenced object (unlike a shallow copy)
	AtmelAviivaM4State clone = (AtmelAviivaM4State) super. clone ();				// The clone method provided by "java.lang.Object" does a shallow copy (copies primitives and references), 
	// Without these copies the clone and the original would share the gain and offs arrays,
	// and a change to one would show in the other.
	clone.gain = gain. clone();											// so the arrays get their own copies here.
	clone.offs = offs. clone();
	return clone;
	}

public void copy (CameraState x, CameraState y) {				// copies object contents of x into object y		
	// Throws unless both arguments are AtmelAviivaM4State.
	if ((x instanceof AtmelAviivaM4State) && (y instanceof AtmelAviivaM4State)) copy ((AtmelAviivaM4State) x, (AtmelAviivaM4State) y);
	else   throw new IllegalArgumentException ();
	}

public void copy (AtmelAviivaM4State x, AtmelAviivaM4State y) {				// copies object contents of x into object y
	// Values are written into y's existing arrays, so y never shares an array with x; both arrays
	// need at least four elements, as the defaults have.
	y.gain[0]     = x.gain[0]; 
	y.gain[1]     = x.gain[1]; 
	y.gain[2]     = x.gain[2]; 
	y.gain[3]     = x.gain[3]; 
	y.gaingang    = x.gaingang;  
	y.offs[0]     = x.offs[0]; 
	y.offs[1]     = x.offs[1]; 
	y.offs[2]     = x.offs[2]; 
	y.offs[3]     = x.offs[3]; 
	y.offsgang    = x.offsgang;  
	y.diggain     = x.diggain; 
	y.digoffs     = x.digoffs; 
	y.clkSource   = x.clkSource; 
	y.outputMode  = x.outputMode; 
	y.outputNumb  = x.outputNumb; 
	y.outputForm  = x.outputForm;
	y.exposure    = x.exposure;
	y.status	  = x.status;
	y.syncMode	  = x.syncMode;
	// Inherited fields are copied after the fields of this class.
	super.copy (x, y);
}
}
