/*
 * Serializable record of trigger settings held as public ints: input masks, output value and mask
 * pairs, waits, delays, and field, option and capture values, each tagged by a number from 10 to
 * 80. It can be copied with clone and printed as one line with toString.
 */
import java.io.Serializable;

class Kpxtrigspec implements Cloneable, Serializable
{
    public int gpin10mask;

    public int gpout20value; 
    public int gpout20mask;
    public int gpout20when;

    public int gpin30wait;
    public int gpin30mask;

    public int gpout40value; 
    public int gpout40mask;

    public int option50;
    public int field50;

    public int gpout50value; 
    public int gpout50mask;
    
    public int delay60;

    public int gpout60value; 
    public int gpout60mask;

    public int delay70;
    public int field70;
    public int capture70;

    public int gpin80mask;
    public int gpout80value; 
    public int gpout80mask;

    /**
     * A shallow copy is complete here, since every field is a primitive int.
     */
    public Object clone() 
    {
	try {
	    return(super.clone()); 
        } catch (CloneNotSupportedException e) {

	    throw new InternalError();
	}
    }

    public String toString()
    {
	// Emits name=value pairs in declaration order, comma-separated with no trailing comma, e.g.
	// "gpin10mask=0,gpout20value=0,...,gpout80mask=0".
	return( "gpin10mask="+gpin10mask+","+
		"gpout20value="+gpout20value+","+
		"gpout20mask="+gpout20mask+","+
		"gpout20when="+gpout20when+","+
		"gpin30wait="+gpin30wait+","+
		"gpin30mask="+gpin30mask+","+
		"gpout40value="+gpout40value+","+
		"gpout40mask="+gpout40mask+","+
		"option50="+option50+","+
		"field50="+field50+","+
		"gpout50value="+gpout50value+","+
		"gpout50mask="+gpout50mask+","+
		
		"delay60="+delay60+","+
		"gpout60value="+gpout60value+","+
		"gpout60mask="+gpout60mask+","+

		"delay70="+delay70+","+
		"field70="+field70+","+
		"capture70="+capture70+","+

		"gpin80mask="+gpin80mask+","+
		"gpout80value="+gpout80value+","+
		"gpout80mask="+gpout80mask 

		);
    }
}
