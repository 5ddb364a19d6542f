/*
 * Holds test-pattern parameters: a JpxiplPxip8pat block, amplitude, steps, op, orientation, and a
 * user expression with its history Vector. A static keeper is registered through MuiParms when the
 * class loads. clone copies p and the history Vector, so changes to a copy's pattern block or
 * history leave the keeper's untouched.
 */
import java.util.Vector;

class  ImageTestPatternsParms extends ImageModifyParms implements Cloneable
	{
	JpxiplPxip8pat		p = new JpxiplPxip8pat();
	int			amplitude = 75;
	int			steps = 10;
	String		userexp = "ifel((X%10)|(Y%10),0,255)";
	int			op = 114;
	Vector	userexphist= new Vector();

	int			orient = 104;


	/**
	 * The contains check adds the default expression to the history only once.
	 */
	public	ImageTestPatternsParms()
		{
		if	(!userexphist.contains(userexp))
			{
			userexphist.addElement((Object)userexp);
			}
		setDefaultParameters();
		}
    /**
     * This resets the numeric fields and the pattern block but leaves userexp and userexphist as
     * they are.
     */
    public void	setDefaultParameters()
    	{
		amplitude = 75;
		steps = 10;
		op = 114;
		orient = 104;
		p.xfreq = 4;
		p.yfreq = 3;
		p.xhalf = 0;
		p.yhalf = 0;
		p.xinvert = 0;
		p.yinvert = 0;
		p.incfc = 1;
		p.mulfc = 1;
		p.x2width = 20.0;
		p.y2width = 20.0;
    	super.setDefaultParameters();
    	}

    public	Object	clone()
		{
		ImageTestPatternsParms me = (ImageTestPatternsParms)super.clone();
		me.p = (JpxiplPxip8pat)p.clone();
		me.userexphist = (Vector)userexphist.clone();
		return (Object)me;
		}

	/*
	 *	PERSISTENCE
	 */
	static private ImageTestPatternsParms	keeper = new ImageTestPatternsParms();
	static { MuiParms.parmsListAndLoad(keeper); }
	public Object	getParmsSaveee()
		{
		return keeper;
		}
	public void	setParmsSaveee(Object parmsKeeper)
		{
		keeper = (ImageTestPatternsParms)parmsKeeper;
		}
	static public void	setKeeper(ImageTestPatternsParms parms)
		{
		keeper = parms;
		}
	static public ImageTestPatternsParms	getKeeperCopy()
		{
		return (ImageTestPatternsParms)keeper.clone();
		}
	}
