import java.io.Serializable;

/******************************************************************************

PIXCIDXXRaptorOspreyAGCParms de PIXCIDXXAGCParms for the
Raptor Osprey frame grabber.

******************************************************************************/
class PIXCIDXXRaptorOspreyAGCParms extends PIXCIDXXAGCParms 
                                  implements Cloneable,Serializable
{
	/**
	 * GAIN and EXPOSURE are the values control takes; control starts as EXPOSURE.
	 */
	static public final int GAIN = 1;
	static public final int EXPOSURE = 2;
	public int control
		= EXPOSURE;
	public int priority
		= 258;
	public double minexp
		= 0.0;
	/**
	 * Float.MAX_VALUE widened to double, so by default the upper exposure limit is the float
	 * maximum, not the double maximum.
	 */
	public double maxexp
		= Float.MAX_VALUE;
	public double mingain
		= 0.0;
	/**
	 * Same float-maximum default as maxexp, leaving gain effectively unbounded until set.
	 */
	public double maxgain
		= Float.MAX_VALUE;

/******************************************************************************

Constructor.

******************************************************************************/
public PIXCIDXXRaptorOspreyAGCParms ()
{
}

/******************************************************************************

Method to copy parameters between two instances, done by the superclass.
******************************************************************************/
public void copy (
	PIXCIDXXRaptorOspreyAGCParms obj1, 
	PIXCIDXXRaptorOspreyAGCParms obj2
)
{
	// Only the superclass copy runs; nothing specific to this class is added here.
	super.copy(obj1, obj2);
}

/******************************************************************************

Method to clone a data structure aware of Cloneable.

Returns:
Object reference to clone of this object.
******************************************************************************/
public Object clone ( ) 
{
	// No catch is needed, unlike the state classes, because this superclass clone declares no
	// checked exception.
	return (PIXCIDXXRaptorOspreyAGCParms)super.clone();
}


/////////////////////////////////////////////////////////////////////////////
//
// Preserved field persister
//
/////////////////////////////////////////////////////////////////////////////

private static PIXCIDXXRaptorOspreyAGCParms keeper 
  = new PIXCIDXXRaptorOspreyAGCParms();
static {MuiParms.parmsListAndLoad(keeper);}



/**
 * Returns the object to be kept as a preserved field.
 */
public Object getParmsSaveee() {return keeper;}

/**
 * Sets the loaded preserved field object to originating parms.
 */
public void setParmsSaveee(Object obj) 
  {keeper = (PIXCIDXXRaptorOspreyAGCParms)obj;}

/**
 * Sets the keeper.
 */
public static void setKeeper(PIXCIDXXRaptorOspreyAGCParms obj) 
  {keeper = obj;}

/**
 * Returns a clone of the keeper.
 */
public static PIXCIDXXAGCParms getKeeperCopy() 
  {return (PIXCIDXXRaptorOspreyAGCParms)keeper.clone();}


} /* class PIXCIDXXRaptorOspreyAGCParms */

/* end PIXCIDXXRaptorOspreyAGCParms.java */
