/*
 * Default settings for the 3D plot, read by Plot3D2Image. A static keeper instance is registered
 * and loaded through MuiParms.parmsListAndLoad when the class initializes. getKeeperCopy hands out
 * clones, so edits to a copy reach the keeper only through setKeeper or setParmsSaveee.
 */
import java.awt.Color;

class Plot3D2Parms extends MuiParms implements Cloneable
{
    double yangle = 300.0;
    double xangle = 300.0;
    int linedensity = 10;
    int linefill = 200;
    /**
     * Plot3D2Image uses linedensity when this is 100 and the negated linefill otherwise.
     */
    int linemode = 102; //'f'
    int zplotheight = 200;
    int onx = 1;
    int ony = 1;
    int axisframe = 1;
    int colorize = 0;
    int xautoticks = 1;
    int yautoticks = 1;
    int zautoticks = 1;
    int graphtype = 0;
    RefFlintVar xticks = new RefFlintVar(50L);
    RefFlintVar yticks = new RefFlintVar(50L);
    RefFlintVar zticks = new RefFlintVar(50L);
    String[] axislabelexplicit = { "", "", "" };
    /**
     * When nonzero, axis names come from the plot data and axislabelexplicit is ignored.
     */
    int axlabeldefault = 1;
    String[]colorexp = { "255-(Z-MINZ)*255./(MAXZ-MINZ)*.75", "((Z-MINZ)*255./(MAXZ-MINZ)*.75)+64", "255-1.5*abs((Z-MINZ)*255./(MAXZ-MINZ)-96)" };
    Color axiscolor = Color.black;
    Color titlecolor = Color.black;
    Color axislabelcolor = Color.black;
    Color backgroundcolor = Color.gray;
    Color datacolor = Color.white;

    public Object clone () 
    {
        // super.clone copies fields shallowly, so the tick holders and arrays are replaced below
        // to keep the copy from sharing them with its source.
        Plot3D2Parms newparms = (Plot3D2Parms)super.clone();
        newparms.xticks = (RefFlintVar)xticks.clone ();
        newparms.yticks = (RefFlintVar)yticks.clone ();
        newparms.zticks = (RefFlintVar)zticks.clone ();
        newparms.axislabelexplicit = axislabelexplicit.clone();
        newparms.colorexp = colorexp.clone();
        newparms.axiscolor = new Color(axiscolor.getRGB());
        newparms.titlecolor = new Color(titlecolor.getRGB());
        newparms.axislabelcolor = new Color(axislabelcolor.getRGB());
        newparms.backgroundcolor = new Color(backgroundcolor.getRGB());
        newparms.datacolor = new Color(datacolor.getRGB());
        return newparms;
    }

    private static Plot3D2Parms keeper = new Plot3D2Parms();
    static { MuiParms.parmsListAndLoad(keeper); }
    public Object getParmsSaveee() { return keeper; }
	public void setParmsSaveee(Object keeper) { Plot3D2Parms.keeper = (Plot3D2Parms)keeper; }
	public static void setKeeper (Plot3D2Parms newkeeper) { keeper = newkeeper; }
	public static Plot3D2Parms getKeeperCopy () { return (Plot3D2Parms)keeper.clone(); }
}
