/**
 * Holds drawing pattern settings; clone gives the duplicate its own parm, hvspace and lrspace
 * arrays, so changing the copy leaves the original untouched.
 */
class DrawPattern implements Cloneable
{
							   int    mode		    = 104;
				  			   int[]  parm		    = { 5, 5, 50 };
							   int    backopaque	= 1;
							   int[]  hvspace	    = { 5, 5 };
							   int[]  lrspace	    = { 5, 5 };
							   int    fillperc	    = 50;


public Object clone()
{
	try {
		DrawPattern dup = (DrawPattern)super.clone();
		dup.parm		= parm.clone();
		dup.hvspace		= hvspace.clone();
		dup.lrspace		= lrspace.clone();
		return dup;
	} catch( CloneNotSupportedException ex ) {
		throw new InternalError();
	}
}



};
