import java.awt.Component;
import java.awt.Menu;
import java.io.Serializable;

/**
 * MoiIncDecDbl is a MoiIncDec that can do either increment/decrement (addition) or muliply/divide (multiplications) of arbitrary MoiStr's (hence the MoiIncDec part).
 *
 * Option bits: 1 selects increment/decrement, 4 selects multiply/divide.
 *
 * @access protected
 */
class MoiIncDecDbl extends MoiIncDec
	implements Cloneable, Serializable
{
	/**
	 * Step used in increment/decrement mode. It stays null when the two-argument constructor gets
	 * a mode without bit 1.
	 */
	RefDblVar incdec;
	/**
	 * Percentage used in multiply/divide mode. The one-argument constructors never set it, and the
	 * two-argument one sets it only for bit 4.
	 */
	RefDblVar muldiv;
	/**
	 * Bit 4 wins over bit 1 wherever both are set. A menu choice later narrows this to exactly 1
	 * or 4.
	 */
	protected int currentoptions;
	protected int allowoptions;

  /**
   * Constructs a new {@link MoiIncDecDbl} object with a default increment
   * (step) of 1.0, that allows increment/decrement behaviour only.
   */
	public MoiIncDecDbl()
  {
    this(1.0);
  }

  /**
   * Construct a new {@link MoiIncDecDbl} object with the specified increment
   * step, allowing increment/decrement behaviour only.
   *
   * @param	delta	the amount by which increments and decrements are made.
   */
	public MoiIncDecDbl(double delta)
	{	incdec = new RefDblVar(delta); 
		currentoptions = 1;
		allowoptions = 1;
	}

  /**
   * Construct a new {@link MoiIncDecDbl} object, allowing the behaviour
   * selected by the bits of <code>mode</code>.
   *
   * @param	initVal		the initial delta or percentage to apply when
   *                  incrementing or decrementing.
   *
   * @param	mode      bit 1: increment/decrement (addition and subtraction);
   *                  bit 4: multiply/divide by (1 + initVal / 100).
   *                  The selected behaviour becomes both the allowed and the
   *                  current one.
   */
	public MoiIncDecDbl(double initVal, int mode)
	{	
		// Only the field for each set bit is created and the other stays null, which is why clone
		// checks for null.
		if ((mode & 1) != 0)
			incdec = new RefDblVar(initVal); 
	 	if ((mode & 4) != 0)
			muldiv = new RefDblVar(initVal); 
		currentoptions = mode;
		allowoptions = mode;
	}

  /**
   * Construct a new {@link MoiIncDecDbl} object with separate values for
   * increment/decrement and multiply/divide.
   *
   * @param deltaVal the initial increment to apply when incrementing or
   *                 decrementing.
   *
   * @param geomVal  the initial percentage used to multiply or divide when
   *                 incrementing or decrementing.
   *
   * @param	allowmode the behaviour allowed for incrementing and decrementing:
   *                  bit 1 for increment/decrement, bit 4 for multiply/divide.
   *
   * @param initmode the initial mode, using the same bits as allowmode.
   */
	public MoiIncDecDbl(double deltaVal, double geomVal, int allowmode, int initmode)
	{	
			incdec = new RefDblVar(deltaVal); 
			muldiv = new RefDblVar(geomVal); 
			allowoptions = allowmode;
			currentoptions = initmode;
	}

	public void doIncDec(MoiStr mstr, Object x, boolean up)
	{	if (x instanceof RefObj) this.doIncDec(mstr, (RefObj) x, up);
		else throw new IllegalArgumentException();
	}

	public synchronized void doIncDec(MoiStr mstr, RefObj x, boolean up)
		throws IllegalArgumentException
	{	RefDblVar r = new RefDblVar(0.0);
		// Work on a double copy converted by the MoiStr, then write it back through valueApp so
		// the mapping applies both ways.
		mstr.appValue(x,r);
		if ((currentoptions & 4) != 0)
		{	double s = 1.0 + muldiv.get() / 100;
			if (up) this.setDblValue(r,this.getDblValue(r) * s);
			else this.setDblValue(r,this.getDblValue(r) / s);
		}
		else
		{	double d = (up)? incdec.get(): -incdec.get();
			this.setDblValue(r,this.getDblValue(r) + d);
		}
		mstr.valueApp(r,x);
	}

	public RefObj theAdjustment(MoiStr s, Object x)
	{	if ((currentoptions & 4) != 0) return muldiv;
		else return incdec;
	}

	public int adjustmentMode()
	{	if ((currentoptions & 4) != 0) return(ADJUST_GEOMSEQ);
		else return(ADJUST_ARITHSEQ);
	}

	public String getUnits(MoiStr mstr, Object x)
	{	if ((currentoptions & 4) != 0) return xMesgPercUnits;
		else return "";
	}

	public Object clone()
	{	try
		{	if(false)throw new CloneNotSupportedException();
			MoiIncDecDbl newinstance = (MoiIncDecDbl) super.clone();
			// theAdjustment hands out the live step object, so each clone gets its own copy to
			// keep step edits apart.
			if (this.incdec != null) newinstance.incdec = (RefDblVar) this.incdec.clone();
			if (this.muldiv != null) newinstance.muldiv = (RefDblVar) this.muldiv.clone();
			return newinstance;
		}
		catch (CloneNotSupportedException e)
		{	throw new InternalError();
		}
	}

	public void buildMenuOption(Component comp, MuiInputee ee, Object x, 
			MuiPopupMenu pmenu, MuiMenu menu, boolean doSubMenu,
			boolean enable, boolean associate)
	{	if (!associate)
					if ((allowoptions & 5) != 5)
		return; //don't do if not set
		//build a menu with controls
		Menu m;
		// The popup menu is preferred when both menus are given.
		if (pmenu != null) m = pmenu; else m = menu;
		if (doSubMenu)
		{	if (pmenu != null)
			{	MuiMenu mmenu = new MuiMenu(xMesgFormat);
				pmenu.add(mmenu);
				m = mmenu;
			}
			else
			{	MuiMenu mmenu = new MuiMenu(xMesgFormat);
				menu.add(mmenu);
				m = mmenu;
			}
			m.setEnabled(enable);
		}
		{	if ((allowoptions & 1) == 1)
			{	MuiCheckboxMenuItem mi = new MuiCheckboxMenuItem(comp, ee,
				 xMesgArith, ((currentoptions & 1) != 0) && enable);
				mi.addTo(m);
			}
			if ((allowoptions & 4) == 4)
			{	MuiCheckboxMenuItem mi = new MuiCheckboxMenuItem(comp, ee,
				 xMesgGeom, ((currentoptions & 4) != 0) && enable);
				mi.addTo(m);
			}
		}
	}
	
	public boolean processMenuOption(Object c, Object sr, Object arg)
	{	if (sr instanceof MuiCheckboxMenuItem)
		{	String label = ((MuiCheckboxMenuItem)sr).getScriptLabel0();
			// Choosing an entry makes its behaviour the only current one, so a combined mode 5
			// becomes 1 or 4.
			if (label.equals(xMesgArith)) { currentoptions = 1; return true;}
			else if (label.equals(xMesgGeom)) { currentoptions = 4; return true;}
		}
		return false;
	}
	
}
