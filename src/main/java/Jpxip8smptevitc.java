import java.io.Serializable;

/**
 * No serialVersionUID is declared, so any field change alters serialized compatibility.
 */
class Jpxip8smptevitc implements Serializable {
	/* the fields of this structure define decoded vitc
	 */
	/* video timing data */
	public int frames;
	public int seconds;
	public int minutes;
	public int hours;
	
	/* video status bits */
	public int fieldmark;
	public int dropmark;
	public int colormark;
	public int bingroupflag;		/* what kind of bingroup present */
	public byte[] bingroups = new byte[8];		/* bingroup contents */
};
