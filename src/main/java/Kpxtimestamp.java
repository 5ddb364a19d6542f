/**
 * Timestamp record of vertical and horizontal counts, two two-element tick arrays and field
 * values; clone copies both arrays so the duplicate shares neither.
 */
class Kpxtimestamp implements Cloneable
{
    int vcnt;
    int hcnt;
    int ticks[] = new int[2];
    int ticku[] = new int[2];
    short field;
    short fieldmod;

    public Object clone()
    {
	try {
	    Kpxtimestamp dup = (Kpxtimestamp) super.clone();
	    dup.ticks = ticks.clone();
	    dup.ticku = ticku.clone();
	    return(dup);
	} catch (CloneNotSupportedException e) {

	    throw new InternalError();
	}
    }
}
