/*
 * Holds fine offset, gain, offset and fine gain as three-element short arrays, plus eight reserved
 * shorts, with a deep clone and a comparison by value.
 */
import java.io.Serializable;

class Kxca310mode
    implements Cloneable, Serializable
{
    short fineOffset[] = new short[3];
    short gain[] = new short[3];
    short offset[] = new short[3];
    short fineGain[] = new short[3];

    short rsvd[] = new short[8];

    /**
     * The arrays are cloned too, so a copy never shares them with its source.
     */
    public Object clone() 
    {
	try {
	    Kxca310mode c = (Kxca310mode)super.clone();

	    c.fineOffset = fineOffset.clone();
	    c.gain = gain.clone();
	    c.offset = offset.clone();
	    c.fineGain = fineGain.clone();

	    c.rsvd = rsvd.clone();

	    return c;
	}
	catch (CloneNotSupportedException exn) { throw new InternalError(); }
    }
    
    /**
     * Overloads Object.equals rather than overriding it, so it only runs when the argument's
     * static type is Kxca310mode. Compares element by element over this object's array lengths,
     * including the reserved values.
     */
    public boolean equals(Kxca310mode stt)
    {
	int t;
	
	for (t = 0; t < rsvd.length; t++)
	    if (stt.rsvd[t] != rsvd[t]) return false;

	for (t = 0; t < fineOffset.length; t++)
	    if (stt.fineOffset[t] != fineOffset[t]) return false;

	for (t = 0; t < gain.length; t++)
	    if (stt.gain[t] != gain[t]) return false;

	for (t = 0; t < offset.length; t++)
	    if (stt.offset[t] != offset[t]) return false;

	for (t = 0; t < fineGain.length; t++)
	    if (stt.fineGain[t] != fineGain[t]) return false;

	return true;
    }
}
