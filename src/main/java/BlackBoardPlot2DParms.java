/**
 * Holds the settings of the blackboard plot windows, the 2-D fields plus a parallel 3-D set ending
 * in 3, and keeps one shared static keeper that is registered for saving and loading. Frames start
 * from getKeeperCopy, a clone, and publish with setKeeper. Defaults select cell mode 99, button
 * trigger, expression "0" and 10 points.
 */
class BlackBoardPlot2DParms extends MuiParms implements Cloneable
    {
    public BlackBoardPlot2DParms()
	{
	ulcell=BlackBoard.getCellId(0,0,0,0);
	lrcell=BlackBoard.getCellId(0,0,9,9);
	trigger=0;
	trigcell=BlackBoard.getCellId(0,0,0,0);
	mode=99;
	exp="0";
	expN=10;
	ulcell3=BlackBoard.getCellId(0,0,0,0);
	lrcell3=BlackBoard.getCellId(0,0,9,9);
	mode3=99;
	exp3="0";
	expX=10; expY=10;
	trigger3=0;
	trigcell3=BlackBoard.getCellId(0,0,0,0);
	}

   public Object clone() { return (BlackBoardPlot2DParms)super.clone(); }

    public int ulcell;
    public int lrcell;
    public int trigger;
    public int trigcell;
    public int mode;
    public String exp;
    public int expN;
    
    // same stuff 3-D
    public int ulcell3;
    public int lrcell3;
    public int mode3;
    public String exp3;
    public int expX, expY;
    public int trigger3;
    public int trigcell3;

    private static BlackBoardPlot2DParms keeper= new BlackBoardPlot2DParms();
    static { MuiParms.parmsListAndLoad(keeper); } // register and load saved parms
    public Object getParmsSaveee() { return keeper; } 
    public void setParmsSaveee(Object obj) { keeper=(BlackBoardPlot2DParms)obj; }

    public static void setKeeper(BlackBoardPlot2DParms newkeeper) 
	{
	// Stores the given object itself, so later edits to it by the caller also appear in the
	// keeper.
	keeper=newkeeper;
	}
    public static BlackBoardPlot2DParms getKeeperCopy() 
	{
	return (BlackBoardPlot2DParms)keeper.clone();
	}
    }
