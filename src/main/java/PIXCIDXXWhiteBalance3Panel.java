/*
 * Presents white-balance selection as four linked lists (color temperature, color quality, spatial
 * quality and camera mode) and folds their selections into the single parms.wbmode value the
 * superclass works with. Predefined modes are PREDEFMODEBASE plus an index that tripletToIndex
 * packs from the four list positions and indexToTriplet unpacks, while values below PREDEFMODEBASE
 * denote custom groups listed on the color temperature list. buildModePanel creates the lists,
 * buildModeList fills them, setMuiInput pushes parms.wbmode out to them and setMuiDisable enables
 * them by context. muiAction goes the other way: it recomputes wbmode from the lists and forwards
 * it to the superclass as a lst_wbmode change, except for the option 0x1000 color quality case,
 * which it handles itself. The name arrays and their count methods are protected and overridable,
 * and the index arithmetic reads the counts on every call, so each count must match its array.
 */
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

class PIXCIDXXWhiteBalance3Panel extends
	PIXCIDXXWhiteBalance2Panel
{
	/**
	 * Selector lists whose predefined items carry PREDEFMODEBASE plus their position; custom
	 * entries on lst_CTmode carry smaller values.
	 */
	protected MuiListInput lst_CTmode;
	protected MuiListInput lst_CQmode;
	protected MuiListInput lst_SQmode;
	protected MuiListInput lst_AGmode;

	public PIXCIDXXWhiteBalance3Panel(
		CameraControlPanel CCP,
		Kpxlib kpx,
		VideoImageObj imageobj,
		ImageVorkerVideo theVorker,
		PIXCIDXXWhiteBalanceParms parms,
		int options)
	{
		// The options word is adjusted before the superclass sees it: when XXAP reports a compiled
		// version of 0x16 or lower and bit 0x800 is set, that bit is cleared; otherwise bit 0x400
		// is set, so options 0x800 under version 0x17 becomes 0xC00.
		super(CCP, kpx, imageobj, theVorker, parms,
				(XXAP.getCompiledVersion() <= 0x16
					&& (options & 0x800) != 0) ?
						options & (~0x800) :
						options | 0x400
			);

		// The lists are filled before setMuiInput selects items in them, and setMuiDisable then
		// reads the selections it leaves.
		buildModeList();
		{
			setMuiInput();
			setMuiDisable();
		}
	}

	//**********************************************************
	// color quality mode names
	//**********************************************************
	protected String[] _cqmodes()
	{
		String[] cqmodeNames = {
			"Quicker",
			"Better",
		};
		return cqmodeNames;
	}
	/**
	 * Must equal the length of _cqmodes(), because the index arithmetic uses this count while
	 * buildModeList and enumModeName use the array.
	 */
	protected int _ncqmodes()
	{
		return 2;
	}

	//**********************************************************
	// spatial quality mode names
	//**********************************************************
	protected String[] _sqmodes()
	{
		// Option bit 0x200 collapses spatial quality to one placeholder entry, which also shrinks
		// the predefined range; with the other counts here it drops from 35 modes to 7.
		if ((options & 0x200) == 0)
		{
			String[] sqmodeNames = {
				"Smoother",
				"Smooth",
				"Fine",
				"Finer",
				"Fastest",
			};
			return sqmodeNames;
		}
		else
		{
			String[] sqmodeNames = {
				"N/A",
			};
			return sqmodeNames;
		}
	}
	protected int _nsqmodes()
	{
		// Mirrors the branch in _sqmodes so that the count and the names agree.
		if ((options & 0x200) == 0)
			return 5;
		return 1;
	}

	//**********************************************************
	// color temperature mode names, the first is uncorrected
	//**********************************************************
	protected String[] _ctmodes()
	{
		// Position 0 must stay the uncorrected entry, because the index arithmetic treats ct == 0
		// as the case holding only a spatial quality choice and numbers the others from CTOFFSET.
		String[] ctmodeNames = {
			"Uncorrected",
			"5000\u00b0K",
			"4100\u00b0K",
			"2800\u00b0K",
		};
		return ctmodeNames;
	}
	protected int _nctmodes()
	{
		return 4;
	}

	//**********************************************************
	// camera mode names
	//**********************************************************
	protected String[] _agmodes()
	{
		// With a single entry, buildModePanel never places the camera mode list, since it adds it
		// only when there is more than one.
		String[] agmodeNames = {
			"",
		};
		return agmodeNames;
	}
	protected int _nagmodes()
	{
		return 1;
	}

	/**
	 * Creates the two panels and the four lists, each starting on its first predefined item, and
	 * sets their tips. Simple style puts color temperature and color quality in pan_mode;
	 * otherwise color quality goes to pan_std beside the new-custom button.
	 */
	@Override
    protected void buildModePanel()
	{
		// mode panel
		pan_mode = new MuiPanel(new GridBagLayout());

		// standard panel
		pan_std   = new MuiPanel(new GridBagLayout());

		// mode = modes
		{
			MoiFrases fr = new MoiFrases(this.getClass());
			{
				lst_CTmode = new MuiListInput(this,
											new RefIntVar(PIXCIDXXWhiteBalanceParms.PREDEFMODEBASE),
											fr,
											"Color Temp/Mode",
											nounAWB + " Color Temp/Mode",
											"WB: Color Temp/Mode",
											MuiStyle.intWidth,
											true,
											32);
			}
			{
				lst_SQmode = new MuiListInput(this,
											new RefIntVar(PIXCIDXXWhiteBalanceParms.PREDEFMODEBASE),
											fr,
											"Spatial Quality",
											nounAWB + " Spatial Quality",
											"WB: Spatial Quality",
											MuiStyle.intWidth,
											true,
											32);
			}
			{
				lst_CQmode = new MuiListInput(this,
											new RefIntVar(PIXCIDXXWhiteBalanceParms.PREDEFMODEBASE),
											fr,
											"Color Quality",
											nounAWB + " Color Quality",
											"WB: Color Quality",
											MuiStyle.intWidth,
											true,
											32);
			}
			{
				lst_AGmode = new MuiListInput(this,
											new RefIntVar(PIXCIDXXWhiteBalanceParms.PREDEFMODEBASE),
											fr,
											"Camera Mode",
											nounAWB + " Camera Mode",
											"WB: Camara Mode",
											MuiStyle.intWidth,
											true,
											32);
			}
			{
			    // Notes are added only for temperatures whose names appear in _ctmodes(), so an
			    // override that changes the list also changes the tip; with the names here, the
			    // 5000, 4100 and 2800 notes are added in that order.
			    String custom = "Select one of the predefined white balance settings for various correlated color temperatures, or select any of the previously created custom groups of white balance settings.  Note: ";
				String[] ctmodeNames = _ctmodes();
				for (int i=0; i<ctmodeNames.length; i++)
				{
				    if (ctmodeNames[i].indexOf("6500\u00b0K") >= 0)
				        custom += "6500\u00b0K is typical noon daylight.  "; 
				    if (ctmodeNames[i].indexOf("5000\u00b0K") >= 0)
				        custom += "5000\u00b0K is typical warm daylight at sunrise and sunset.  "; 
				    if (ctmodeNames[i].indexOf("7500\u00b0K") >= 0)
				        custom += "7500\u00b0K is typical overcast daylight.  "; 
				    if (ctmodeNames[i].indexOf("4100\u00b0K") >= 0)
				        custom += "4100\u00b0K is typical for a cool-white fluorescent bulb.  ";  
				    if (ctmodeNames[i].indexOf("2800\u00b0K") >= 0)
				        custom += "2800\u00b0K is typical for a 60 to 100 watt tungsten bulb.  ";  
				    if (ctmodeNames[i].indexOf("2700\u00b0K") >= 0)
				        custom += "2700\u00b0K is typical for a warm-white fluorescent bulb. .  ";  
				}
				
				// If nameOfStdFilter returns null, the filter sentence is left out.
				if (nameOfStdFilter() != null)
				    custom += "These are calibrated assuming use of the standard " + nameOfStdFilter() + " IR-cut filter.";
				
				lst_CTmode.setTip(fr, custom);
			}
			{
				lst_SQmode.setTip(fr, "Select one of the predefined spatial quality settings.");
			}
			{
				lst_CQmode.setTip(fr, "Select one of the predefined color quality settings.");
			}
		}

		if (simplestyle)
		{
			{
				AwtX.gridBagAdd(
					pan_mode, 0, -1, 2, 1,
					GridBagConstraints.NORTH,
					lst_CTmode);
				// Spatial quality is not placed when option bit 0x10 or 0x200 is set; with 0x200
				// it would hold only its placeholder.
				if ((options & 0x10) == 0
						&& (options & 0x200) == 0)
				AwtX.gridBagAdd(
					pan_std, 0, -1, 2, 1,
					GridBagConstraints.NORTH,
					lst_SQmode);
				AwtX.gridBagAdd(
					pan_mode, 0, -1, 2, 1,
					GridBagConstraints.NORTH,
					lst_CQmode);
				if (_nagmodes() > 1)
				AwtX.gridBagAdd(
					pan_mode, 0, -1, 2, 1,
					GridBagConstraints.NORTH,
					lst_AGmode);
			}
		}
		else
		{
			{
				AwtX.gridBagAdd(
					pan_mode, 0, -1, 1, 1,
					GridBagConstraints.NORTH,
					lst_CTmode);
				if ((options & 0x10) == 0
						&& (options & 0x200) == 0)
				AwtX.gridBagAdd(
					pan_std, 0, -1, 1, 1,
					GridBagConstraints.NORTH,
					lst_SQmode);
				AwtX.gridBagAdd(
					pan_std, 0, -1, 1, 1,
					GridBagConstraints.NORTH,
					lst_CQmode);
				if (_nagmodes() > 1)
				AwtX.gridBagAdd(
					pan_mode, 0, -1, 2, 1,
					GridBagConstraints.NORTH,
					lst_AGmode);
				// Only the non-simple layout offers the new-custom button.
				AwtX.gridBagAdd(
					pan_std, 0, -1, 1, 1,
					GridBagConstraints.NORTH,
					GridBagConstraints.NONE,
					btn_newcustom,
					MuiStyle.getScaledVerticalInsets(50));
			}
		}
    }
    
	/**
	 * Overridable name of the filter quoted in the color temperature tip.
	 */
	protected String nameOfStdFilter()
	{
	    return "";
	}

	//**********************************************************
	//
	//**********************************************************
	@Override
	protected synchronized void buildModeList()
	{
		// Returns without change while the lists have not yet been created.
		if (lst_CTmode == null
				|| lst_CQmode == null
				|| lst_SQmode == null)
			return;

		// Clearing first makes the method repeatable, so a second call does not duplicate items.
		lst_CTmode.removeAll();
		lst_CQmode.removeAll();
		lst_SQmode.removeAll();
		lst_AGmode.removeAll();

		String[] ctmodeNames = _ctmodes();
		String[] cqmodeNames = _cqmodes();
		String[] sqmodeNames = _sqmodes();
		String[] agmodeNames = _agmodes();

		MoiFrases fr = new MoiFrases(this.getClass());
		{
			// For example, 4100°K, the third name, gets the value PREDEFMODEBASE + 2.
			for (int i=0; i<ctmodeNames.length; i++)
			{
				lst_CTmode.addItem(
					fr,
					ctmodeNames[i],
					i + PIXCIDXXWhiteBalanceParms.PREDEFMODEBASE);
			}
		}
		{
			for (int i=0; i<cqmodeNames.length; i++)
			{
				lst_CQmode.addItem(
					fr,
					cqmodeNames[i],
					i + PIXCIDXXWhiteBalanceParms.PREDEFMODEBASE);
			}
		}
		{
			for (int i=0; i<sqmodeNames.length; i++)
			{
				lst_SQmode.addItem(
					fr,
					sqmodeNames[i],
					i + PIXCIDXXWhiteBalanceParms.PREDEFMODEBASE);
			}
		}
		{
			for (int i=0; i<agmodeNames.length; i++)
			{
				lst_AGmode.addItem(
					fr,
					agmodeNames[i],
					i + PIXCIDXXWhiteBalanceParms.PREDEFMODEBASE);
			}
		}

		// add any customs
		for (int i=0; i<parms.wbclist.size(); i++)
		{
			// Custom groups go only on the color temperature list. Normally each group gets one
			// entry numbered from 1; in simple style a single generic entry of value 1 is added
			// when any group exists, and the break stops the loop after it.
			PIXCIDXXWhiteBalanceParms.WBC wbc =
				(PIXCIDXXWhiteBalanceParms.WBC)parms.wbclist.elementAt(i);
			if (simplestyle)
			{
                lst_CTmode.addItem(
					null,
					mesgCustom,
					1);
                break;
			}
			else
			{
                lst_CTmode.addItem(
					null,
					mesgCustom + " " + wbc.customid,
					i + 1);
			}
		}
	}

	@Override
	protected void setMuiInput()
	{
		// A custom value selects that entry on the color temperature list, a predefined value is
		// decoded into four list positions, and a value past the predefined range changes no list
		// here.
		int MM = parms.wbmode;
		int triplet;

		if (MM < PIXCIDXXWhiteBalanceParms.PREDEFMODEBASE)
		{
			if (lst_CTmode != null)
				lst_CTmode.setVar(
					new RefIntVar(MM));

			// keep the color quality list in sync with the capture mode
			if ((options & 0x1000) != 0
					&& _ncqmodes() == 2
					&& lst_CQmode != null)
			{
				// Capture mode 0 selects the first color quality item and any other mode the
				// second, which is why exactly two items are required.
				lst_CQmode.setVar(
					new RefIntVar(PIXCIDXXWhiteBalanceParms.PREDEFMODEBASE
						+ (parms.theWbc.vidimage.cs.mode == 0 ?
							0 :
							1)
						));
			}
		}
		else if ((triplet = indexToTriplet(MM - PIXCIDXXWhiteBalanceParms.PREDEFMODEBASE)) >= 0)
		{
			// Unpack the bytes written by indexToTriplet: camera mode is in the top byte, then
			// color temperature, color quality and spatial quality.
			int ag = (triplet>>24)&0xff;
			int ct = (triplet>>16)&0xff;
			int cq = (triplet>>8)&0xff;
			int sq = (triplet>>0)&0xff;

			if (lst_CTmode != null)
			lst_CTmode.setVar(
				new RefIntVar(
					ct + PIXCIDXXWhiteBalanceParms.PREDEFMODEBASE));
			if (lst_CQmode != null)
			lst_CQmode.setVar(
				new RefIntVar(
					cq + PIXCIDXXWhiteBalanceParms.PREDEFMODEBASE));
			if (lst_SQmode != null)
			lst_SQmode.setVar(
				new RefIntVar(
					sq + PIXCIDXXWhiteBalanceParms.PREDEFMODEBASE));
			if (lst_AGmode != null)
			lst_AGmode.setVar(
				new RefIntVar(
					ag + PIXCIDXXWhiteBalanceParms.PREDEFMODEBASE));
		}

		super.setMuiInput();
	}

	//**********************************************************
	// disable/enable by context
	//**********************************************************
	@Override
    protected void setMuiDisable()
	{
		// A custom mode greys spatial quality and camera mode, and greys color quality too unless
		// option 0x1000 is set; an open color balance thread greys all four lists.
		int MM = parms.wbmode;
		boolean disable = (MM < PIXCIDXXWhiteBalanceParms.PREDEFMODEBASE);
		boolean dlgopen = (thrd_colorbalance != null);

		if (lst_CQmode != null)
		{
			// Color quality is also inactive while Uncorrected (the item valued PREDEFMODEBASE) is
			// chosen, because uncorrected indices record only spatial quality.
			if ((options & 0x1000) == 0)
			lst_CQmode.setActive(
				!dlgopen
				&& !disable
				&& (lst_CTmode.getTheVar().get()
						!= PIXCIDXXWhiteBalanceParms.PREDEFMODEBASE),
				0);
			else
			lst_CQmode.setActive(
				!dlgopen
				&& (lst_CTmode.getTheVar().get()
						!= PIXCIDXXWhiteBalanceParms.PREDEFMODEBASE),
				0);
		}
		if (lst_SQmode != null)
		{
			lst_SQmode.setActive(
				!dlgopen && !disable,
				0);
		}
		if (lst_CTmode != null)
		{
			lst_CTmode.setActive(
				!dlgopen,
				0);
		}
		if (lst_AGmode != null)
		{
			if (!dlgopen
					&& (lst_CTmode.getTheVar().get()
						!= PIXCIDXXWhiteBalanceParms.PREDEFMODEBASE))
				lst_AGmode.setActive(
					!disable,
					4);
			else
				lst_AGmode.setActive(
					false,
					0);
		}

		// The superclass runs before the simple-style changes below, so its settings for these
		// inputs cannot undo them.
		super.setMuiDisable();
        
        // more changes for simplestyle
        if (simplestyle)
        {
            // In simple style, Quicker color quality greys saturation and brightness, and
            // Uncorrected color temperature greys gamma.
            int modeId = lst_CQmode.getTheVar().get();
			if (modeId == PIXCIDXXWhiteBalanceParms.PREDEFMODEBASE)
			{
    			if (ni_saturation != null)
    			    ni_saturation.setActive(false, 0);
    			if (ni_brightness != null)
    			    ni_brightness.setActive(false, 0);
			}
			
			int modeId2 = lst_CTmode.getTheVar().get();
			if (modeId2 == PIXCIDXXWhiteBalanceParms.PREDEFMODEBASE)
			{
    			if (ni_gamma != null)
    			    ni_gamma.setActive(false, 0);
			}
        }
	}

	@Override
	protected void getMuiInput(
			Object source)
	{
		super.getMuiInput(source);
	}

    //*************************************************************************
    // from the Mui delegation model
    //*************************************************************************
	@Override
    public void muiAction(
		Object from,
		Object arg1,
		Object arg2)
	{
		// from must not be null, because equals is called on it. A change to any of the four lists
		// recomputes the mode from all four selections.
		if (from.equals(lst_CTmode)
				|| from.equals(lst_CQmode)
				|| from.equals(lst_SQmode)
				|| from.equals(lst_AGmode))
		{
			int ctmode = lst_CTmode.getTheVar().get();
			int cqmode = lst_CQmode.getTheVar().get();
			int sqmode = lst_SQmode.getTheVar().get();
			int agmode = lst_AGmode.getTheVar().get();

			// A custom entry is stored as it is. Otherwise the selections are packed, so 4100°K,
			// Better and Finer with the one camera mode give positions 2, 1, 3, 0 and a wbmode of
			// PREDEFMODEBASE + 27.
			if (ctmode < PIXCIDXXWhiteBalanceParms.PREDEFMODEBASE)
			{
				parms.wbmode = ctmode;
			}
			else
			{
				// combine the list selections into one mode index
				parms.wbmode =
					(PIXCIDXXWhiteBalanceParms.PREDEFMODEBASE
						+ tripletToIndex(
							ctmode - PIXCIDXXWhiteBalanceParms.PREDEFMODEBASE,
							cqmode - PIXCIDXXWhiteBalanceParms.PREDEFMODEBASE,
							sqmode - PIXCIDXXWhiteBalanceParms.PREDEFMODEBASE,
							agmode - PIXCIDXXWhiteBalanceParms.PREDEFMODEBASE));
			}
			// Mirroring into lst_wbmode keeps the superclass's own mode list in step before it
			// receives the event.
			lst_wbmode.setVar(
				new RefIntVar(parms.wbmode));

			// keep the capture mode in sync with the color quality list
			if (from.equals(lst_CQmode))
			{
				// With option 0x1000, a color quality change sets the capture mode (Quicker to 0,
				// Better to 1). Automatic balance is stopped around setXCLIB, frames 0 to sez - 1
				// of the image object are announced as updated, and auto restarts only if the
				// settings ask for it.
				if ((options & 0x1000) != 0)
				{
					int modeId = lst_CQmode.getTheVar().get();
					if (modeId == PIXCIDXXWhiteBalanceParms.PREDEFMODEBASE)
						parms.theWbc.vidimage.cs.mode = 0;
					else
						parms.theWbc.vidimage.cs.mode = 1;

					stopauto();
					setXCLIB(parms.theWbc);
					if (imageobj != null)
						imageobj.notifyImageObjUpdate(
							new ImageObjEvent(
								2,
								0,
								(imageobj.getImdim3().sez - 1)));
					synchronized(this)
					{
						if (parms.theWbc.auto != 0)
							startauto();
					}

					// A predefined mode closes any open color balance dialog.
					if (parms.wbmode >= PIXCIDXXWhiteBalanceParms.PREDEFMODEBASE)
					{
						if (dlg_colorbalance != null)
						{
							dlg_colorbalance.dispose();
						}
					}

					// reset the panel
					setMuiInput();
					setMuiDisable();

					// The settings are handed to setKeeper, and the return keeps the superclass
					// from processing this event as well.
					PIXCIDXXWhiteBalanceParms.setKeeper(this.parms);

					return;
				}
			}
			// let superclass handle WB update
			from = lst_wbmode;
		}

		// For any list change the superclass receives lst_wbmode as the source, and arg2 always
		// reaches it as null.
		super.muiAction(from, arg1, null);
	}

	//**********************************************************
	// index <-> packed camera mode, color temperature,
	// color quality and spatial quality
	//**********************************************************
	static int CTOFFSET = +1;
	/**
	 * CTOFFSET counts the leading color temperature entries outside the combined block, here just
	 * Uncorrected. Indices 0 to sqmodes-1 are uncorrected modes holding only spatial quality. The
	 * remaining indices count up with camera mode varying fastest, then color temperature, color
	 * quality and spatial quality. Returns -1 when out of range, otherwise ag, ct, cq and sq
	 * packed one byte each.
	 */
	protected int indexToTriplet(int index)
	{
		int ctmodes = _nctmodes();
		int cqmodes = _ncqmodes();
		int sqmodes = _nsqmodes();
		int agmodes = _nagmodes();

		// The total is (1 + agmodes*cqmodes*(ctmodes-1))*sqmodes; with the counts here (4, 2, 5,
		// 1) that is 35.
		if (index < 0
			|| index >= (1 + agmodes * (cqmodes * (ctmodes-CTOFFSET))) * sqmodes)
			return -1;

		int rslt = 0;
		int rem;

		int ct = 0;
		int cq = 0;
		int sq = 0;
		int ag = 0;

		// uncorrected: spatial quality only
		if (index < sqmodes)
		{
			sq = index;
		}
		else
		{
			// complement
			rem = index - sqmodes;

			// Decoding 27: rem is 22, ag is 0, ct is 1 + 22 % 3 = 2, rem becomes 7, cq is 1, rem
			// becomes 3 and sq is 3, packed as 0x00020103.
			ag = rem%agmodes;
			rem /= agmodes;

			ct = CTOFFSET + (rem%(ctmodes-CTOFFSET));
			rem /= (ctmodes-CTOFFSET);

			cq = (rem%cqmodes);
			rem /= cqmodes;

			sq = (rem%sqmodes);
		}

		// Each field must stay below 256 or it spills into the next byte.
		rslt |= ag; rslt <<= 8;
		rslt |= ct; rslt <<= 8;
		rslt |= cq; rslt <<= 8;
		rslt |= sq;
		return rslt;
	}

	//**********************************************************
	//
	//**********************************************************
	protected int tripletToIndex(int ct, int cq, int sq, int ag)
	{
		// Inverse of indexToTriplet. Each selection is first clamped to between zero and its mode
		// count, and an uncorrected color temperature keeps only spatial quality, dropping color
		// quality and camera mode.
		int ctmodes = _nctmodes();
		int cqmodes = _ncqmodes();
		int sqmodes = _nsqmodes();
		int agmodes = _nagmodes();

		int cthi = Math.max(0, Math.min(ctmodes, ct));
		int cqhi = Math.max(0, Math.min(cqmodes, cq));
		int sqhi = Math.max(0, Math.min(sqmodes, sq));
		int aghi = Math.max(0, Math.min(agmodes, ag));

		int rslt = 0;

		// simple case
		if (cthi == 0)
		{
			rslt += sqhi;
		}
		// complex case
		else
		{
			// Mixed-radix packing with spatial quality most significant. For positions 2, 1, 3, 0
			// the running value goes 3, 6, 7, 21, 22, 22, 22, then adding sqmodes to skip the
			// uncorrected block gives 27.
			rslt += sqhi;
			rslt *= cqmodes;
			rslt += cqhi;
			rslt *= (ctmodes-CTOFFSET);
			rslt += (cthi-CTOFFSET);
			rslt *= agmodes;
			rslt += aghi;
			rslt += sqmodes;
		}

		return (rslt);
	}

	/**
	 * Prints each combination and its round trip. Uncorrected combinations with a nonzero color
	 * quality or camera mode come back with those fields at zero, because their index records only
	 * spatial quality.
	 */
	protected void testmap()
	{
		for (int sq=0; sq<_nsqmodes(); sq++)
		for (int cq=0; cq<_ncqmodes(); cq++)
		for (int ct=0; ct<_nctmodes(); ct++)
		for (int ag=0; ag<_nagmodes(); ag++)
		{
			int t = tripletToIndex(ct, cq, sq, ag);
			int rslt = indexToTriplet(t);
			int agmd = (rslt>>24)&0xff;
			int ctmd = (rslt>>16)&0xff;
			int cqmd = (rslt>>8)&0xff;
			int sqmd = (rslt>>0)&0xff;
			System.out.println(sq + " " + cq + " " + ag + " " + ct + "   " + t + "   " + sqmd + " " + cqmd + " " + agmd + " " + ctmd);
		}
	}

	//**********************************************************
	// any valid index allows a custom
	//**********************************************************
	@Override
	protected boolean enumAllowCustom(int index)
	{
		// True for every index in the predefined range, uncorrected ones included, and false
		// outside it.
		int triplet = indexToTriplet(index);
		if (triplet == -1)
			return false;

		int ctmd = (triplet>>16)&0xff;
		return true;
	}
    
	//**********************************************************
	// return null for an invalid index
	//**********************************************************
	@Override
	protected String enumModeName(int index)
	{
		String[] ctmodeNames = _ctmodes();
		String[] cqmodeNames = _cqmodes();
		String[] sqmodeNames = _sqmodes();
		String[] agmodeNames = _agmodes();

		// The decoded fields index the name arrays directly, so each array must be as long as its
		// count; index 27 yields a name beginning "4100°K Better Finer", and uncorrected indices
		// show the first color quality name because their cq field is 0.
		int triplet = indexToTriplet(index);
		if (triplet == -1)
			return null;

		int agmd = (triplet>>24)&0xff;
		int ctmd = (triplet>>16)&0xff;
		int cqmd = (triplet>>8)&0xff;
		int sqmd = (triplet>>0)&0xff;


		return ctmodeNames[ctmd]
				+ " " + cqmodeNames[cqmd]
				+ " " + sqmodeNames[sqmd]
				+ " " + agmodeNames[agmd];
	}
}
