import java.awt.Frame;
import java.io.File;
import java.util.Arrays;
import java.util.Observable;
import java.util.Observer;

class XCLIBOpenDialog extends XXLIBOpenDialog implements Observer,
		MuiInputee 
	{
	
	/**
	* Reports a fault that occurred while opening a board.
	*/
	private void logOpenFault(JpxdevfaultException e)
		{
		// Level-0 faults use the generic report. The other path passes jj 0 with null parms, so
		// the shared-memory advice never applies from here.
		if (e.fault.level == 0)
			ErrLog.post(this, e);
		else
			logOpenFault(0, null, e, e.fault);
		}
		
	  
	/**
	* Reports a fault that occurred while opening a board,
	* adding advice for some known fault codes.
	*/
	private void logOpenFault(int jj, Kxcdevparms kxcdevparms,
			JpxerrnoException e, Kpxdevfault kxdevfault)
		{	
		String tmp;
		Frase addMesg = null;

		// The shared-memory advice needs a positive jj, non-null parms and sharemem 0.
		if (jj > 0 && kxcdevparms != null && kxcdevparms.sharemem == 0 &&
				kxdevfault.mesgcode == 7)
			{
			addMesg = Frase.format(mesgNeedsShareMem,
									new Frase(Kxclib.xclibsOffline.getBoardName()));
			}
		// Later checks overwrite addMesg, so codes 60 and -58 replace any earlier advice.
		if (jj >= 0)
			{
			if (kxdevfault.mesgcode == 60)
				{
				addMesg = Frase.format(mesg32BitPCI,
										new Frase(Kxclib.xclibsOffline.getBoardName()));
				}
			if (kxdevfault.mesgcode == -58)
				{
				addMesg = Frase.format(mesg32BitApp,
										new Frase(Kxclib.xclibsOffline.getBoardName()));
				}
			}
		tmp = e.getMessage() +
				(e.funcName.length() > 0 ? ": " + e.funcName : "") + ".";
		for (int ii = 0; ii < kxdevfault.formattedmesg.length; ii++)
			{
			if (kxdevfault.formattedmesg[ii] == null)
				continue;
			if (kxdevfault.formattedmesg[ii].length() > 0)
				{
				// When advice will be appended, parts are joined with spaces into one paragraph;
				// otherwise each part goes on its own line.
				if (tmp.length() > 0)
					tmp += (addMesg != null ? " " : "\n");
				tmp += kxdevfault.formattedmesg[ii];
				}
			}					
		if (tmp.endsWith(".") == false)
			tmp += ".";
		if (addMesg != null)
			{
			tmp.replace('\n', ' ');
			// Newlines are flattened in the text passed here before the advice is appended.
			ErrLog.postAdviseECS(0, this,
					new Frase(tmp.replace('\n', ' ') + addMesg.toString()));
			}	
		else
			ErrLog.postErrorStory(0, this, new Frase(tmp));	
		}
	
				
  	
	/**
  	* Checks for products that are restricted or not supported in application.
	*/
	private boolean doOpenRestrictions()
		{	
		int flag;
		// If running ICAS, only support Hi-DcamII
		if (XXAP.isICASStyle() == true)
			{
			flag = 0;
			for (int ii = 0; ii < Kxclib.nClients(); ii++)
				{
				for (int nn = 0; nn < Kxclib.xcliblist[ii].nUnits(); nn++)
					{
					switch (Kxclib.xcliblist[ii].getRealModel(nn))
						{
						// Each unit needs both an accepted model and an accepted submodel; one
						// failing unit on any client rejects the whole open.
						case 13:
							break;
						case 16:
							// If the customization check fails, control falls through to default
							// and the unit is rejected.
							if (XXAP.okCustomized(
									"+00-0000-000-000") == true)
								break;
						default:
							flag = 1;
							break;
						}
					switch (Kxclib.xcliblist[ii].getRealSubmodel(nn))
						{
						case 0x0923:
						case 0x0925:
						case 0x0939:
						case 0x093A:
							break;
						default:
							flag = 1;
							break;
						}
					}
				}
			if (flag != 0)
				{
				new MuiMesgDialog(getFrame(),
						true, getFraseTitle(), getScriptTitle(),
						Frase.roff(MuiStyle.largeLabelFont(),
								MuiAWT.getScreenWorkWidth()/2,
								new Frase("This " +
									XXAP.getSoftN() +
									" application only supports use of " +
									"Hi-Dcam" + "\u00ae" + "II" +
									" imaging boards and cameras.")), 
						MuiStyle.largeLabelFont());
				return false;
				}	
			}
		// If running WatchGuard, only support the listed boards
		if (XXAP.isWatchGuardStyle() == true)
			{
			flag = 0;
			for (int ii = 0; ii < Kxclib.nClients(); ii++)
				{
				for (int nn = 0; nn < Kxclib.xcliblist[ii].nUnits(); nn++)
					{
					switch (Kxclib.xcliblist[ii].getRealModel(nn))
						{
						case 13:
							if (XXAP.okCustomized(
									"+00-0000-000-000") == true)
								break;
						default:
							flag = 1;
							break;
						case 16:
							break;
						}
					switch (Kxclib.xcliblist[ii].getRealSubmodel(nn))
						{
						case 0x0923:
						case 0x0925:
						case 0x0939:
						case 0x093A:
						case 0x093B:
						case 0x093C:
							break;
						default:
							flag = 1;
							break;
						}
					}
				}
			if (flag != 0)
				{
				new MuiMesgDialog(getFrame(),
						true, getFraseTitle(), getScriptTitle(),
						Frase.roff(MuiStyle.largeLabelFont(),
								MuiAWT.getScreenWorkWidth()/2,
								new Frase("This " +
									XXAP.getSoftN() +
									" application only supports use of " +
									"PIXCI" + "\u00ae" +
									" CL3SD frame grabbers and Basler " +
									"A500k series cameras.")), 
						MuiStyle.largeLabelFont());
				return false;
				}	
			}
		// If running CVIEW, only support the listed boards
		if (XXAP.isCViewStyle() == true)
			{
			flag = 0;
			for (int ii = 0; ii < Kxclib.nClients(); ii++)
				{
				for (int nn = 0; nn < Kxclib.xcliblist[ii].nUnits(); nn++)
					{
					int jj;
					
					jj = Kxclib.xcliblist[ii].getRealModel(nn);
					try
						{
						// The model passes if either bit group is fully set. A model outside the
						// table is not rejected here, so only the submodel list decides it.
						if ((PIXCI_DOPE.video[jj] & 0x2802) == 0x2802 ||
								(PIXCI_DOPE.video[jj] & 0x0A02) == 0x0A02)
							{
							}
						else	
							{
							flag = 1;
							}
						}
					catch (ArrayIndexOutOfBoundsException e)
						{}
					switch (Kxclib.xcliblist[ii].getRealSubmodel(nn))
						{
						case 0x0B00:
						case 0x0B01:
						case 0x0B02:
						case 0x0B05:
						case 0x0B06:
						case 0x0B09:
						case 0x0B0A:
						case 0x0B0E:
						case 0x0B0F:
						case 0x0B12:
						case 0x0B13:
						case 0x0B14:
						case 0x0B15:
						case 0x0B18:
						case 0x0B19:
						case 0x0B1A:
						case 0x0B1B:
						case 0x0B1C:
						case 0x0B1D:
						case 0x0B1E:
						case 0x0B1F:
						case 0x0B20:
						case 0x0B21:
						case 0x0B22:
						case 0x0B23:
						case 0x0B24:
						case 0x0B25:
						case 0x0B26:
						case 0x0B27:
						case 0x0B28:
						case 0x0B29:
						case 0x0B2A:
						case 0x0B2B:
						case 0x0B2C:
						case 0x0B2D:
						case 0x0B2E:
						case 0x0B2F:
							break;
						default:
							flag = 1;
							break;
						}	
					}
				}	
			if (flag != 0)
				{
				new MuiMesgDialog(getFrame(),
						true, getFraseTitle(), getScriptTitle(),
						Frase.roff(MuiStyle.largeLabelFont(),
								MuiAWT.getScreenWorkWidth()/2,
								new Frase("This " +
									XXAP.getSoftN() +
									" application only supports use of " +
									"pixeLYNX" + "(tm)" +
									" imaging boards, or compatible " +
									"PIXCI" +
									"\u00ae" +
									" frame grabbers.")), 
						MuiStyle.largeLabelFont());
				return false;
				}
			}

		return true;
		} 



	/**
  	* Other open warnings. 
	*/
	private void doOpenWarnings()
		{	
		boolean needsIRQ;
		boolean hasCL;
		
		needsIRQ = false;
		hasCL = false;
		for (int ii = 0; ii < Kxclib.nClients(); ii++)
			{
			// The warning is raised when any client lacks an IRQ and any unit on any client is
			// Camera Link, even on different clients.
			if (Kxclib.xcliblist[ii].getKxcdevparms().useirq == 0)
				needsIRQ = true;
			for (int nn = 0; nn < Kxclib.xcliblist[ii].nUnits(); nn++)
				{
				if (PIXCI_DOPE.IS_CAMLINK(
					Kxclib.xcliblist[ii].getConfModel(nn)) == true)
					hasCL = true;
				}
			}
		if (needsIRQ == true && hasCL == true)
			{
			/* Camera Link without IRQ */
			if (XXAP.isTWAINSourcery == false &&
					XXAP.initWarningDialogs() == true)
				{
				new MuiMesgDialog(getFrame(),
						getFraseTitle(),
						getScriptTitle(),
						Frase.roff(MuiStyle.labelFont(),
								MuiAWT.getScreenWorkWidth()/2,
								mesgCamLinkIRQ),
						MuiStyle.labelFont());
				}
			else	
				{
				ErrLog.postAdviseECS(0, this, mesgCamLinkIRQ);
				}
			}
		/* > 1 device open for acquisition */
		if (Kxclib.nClients() > 1 &&
				XCLIBOpenParms.keeper.multipleMode != 1)
			{
			Frase frase;
                     
			frase = Frase.format(mesgCantCommon,
					new Frase(Kxclib.xclibsOffline.getBoardName()));
			if (XXAP.isTWAINSourcery == false &&
					XXAP.initWarningDialogs() == true)
				{
				new MuiMesgDialog(getFrame(),
						getFraseTitle(),
						getScriptTitle(),
						Frase.roff(MuiStyle.labelFont(),
								MuiAWT.getScreenWorkWidth()/2,
								frase),
						MuiStyle.labelFont());
				}
			else	
				{
				ErrLog.postAdviseECS(0, this, frase);
				}
			}
		if (WinPeer.isWinNT() == true ||
			WinPeer.isWin2K() == true ||
			WinPeer.isWinXP() == true ||
			WinPeer.isWinXPx64() == true ||
			WinPeer.isWinS03() == true ||
			WinPeer.isWinVS() == true ||
			WinPeer.isWinVSx64() == true ||
			WinPeer.isWin7() == true ||
			WinPeer.isWin7x64() == true ||
			WinPeer.isWin810() == true ||
			WinPeer.isWin81011x64() == true ||
			false)
			{
			Frase frase;
			boolean welexpectmore;
			boolean needFM;
			
			welexpectmore = false;
			needFM = false;
			
			for (int ii = 0; ii < Kxclib.nClients(); ii++)
				{
				if (Kxclib.xcliblist[ii].getKxcdevparms().memadrs != 0)
					welexpectmore = true;
				if ((Kxclib.xcliblist[ii].getKxcdevparms().memmap & 0x01) == 0)
					needFM = true;
				}
			// When both conditions hold, the memadrs message is chosen over the memmap one.
			if (welexpectmore == true || needFM)
				{
				if (welexpectmore)
					frase = mesgNTForceMem;
				else	
					frase = mesgNTNonAppMem;
				// In PuttFit style neither memory message is shown or posted.
				if (XXAP.isPuttFitStyle() == false)
					{
					XCLIBOpenDriverServices driverServices;
					
					driverServices = new XCLIBOpenDriverServices();
					if (XXAP.isTWAINSourcery == false &&
							XXAP.initWarningDialogs() == true)
						{
						new MuiMesgDialog(getFrame(),
								getFraseTitle(),
								getScriptTitle(),
								Frase.roff(MuiStyle.labelFont(),
									MuiAWT.getScreenWorkWidth()/2,
									Frase.format(frase,
										new Frase(driverServices.sysprop_osnamex.length() > 0 ?
													driverServices.sysprop_osnamex : "OS"))),
								MuiStyle.labelFont());
						}
					else	
						{
						ErrLog.postAdviseECS(0, this,
								Frase.format(frase,
									new Frase(driverServices.sysprop_osnamex.length() > 0 ?
												driverServices.sysprop_osnamex : "OS")));
						}
					}
				}
			}

		}


	/**
	* Warns when a board's PCI Express link is narrower or slower
	* than expected. Returns the last warning shown.
	*/
	private int[] doOpenPCIWarnings(
			int[] lastWarning)
		{	
		// A null history starts as all -1, so the first warning is always shown. The returned
		// array should be passed back in on the next call so repeats are suppressed.
		if (lastWarning == null)
			{
			lastWarning = new int[5];
			Arrays.fill(lastWarning, -1);
			}
		for (int ii = 0; ii < Kxclib.nClients(); ii++)
			{
			for (int nn = 0; nn < Kxclib.xcliblist[ii].nUnits(); nn++)
				{
				Kxcdevinfo kxcdevinfo;	
				int jj;
				int xs;
				int xg;
				int modelOK;
				int submodelOK;
				String restxt;
				String otherus;
																	
				xs = 0;
				xg = 0;
				restxt = "";
				
				jj = Kxclib.xcliblist[ii].getConfModel(nn);
				try
					{
					// Bus flags give the expected link: 0x20 means x4, 0x40 means x8 and wins over
					// 0x20, 0x08 means Gen 2. If only one of width or speed is known, the other
					// defaults to 1; e.g. flags 0x20 give x4 Gen 1 and 0x28 give x4 Gen 2. A model
					// outside the table leaves both at 0 unless the lists below set them.
					if ((PIXCI_DOPE.bus[jj] &
							0x20) != 0)
						xs = 4;
					if ((PIXCI_DOPE.bus[jj] &
							0x40) != 0)
						xs = 8;
					if ((PIXCI_DOPE.bus[jj] &
							0x08) != 0)
						xg = 2;
					if (xs != 0 && xg == 0)
						xg = 1;
					if (xs == 0 && xg != 0)
						xs = 1;				
					}
				catch (ArrayIndexOutOfBoundsException e)
					{}
				// These model lists override the bus flags and are applied in order, so a model in
				// a later list takes that list's values.
				if (jj == 23 ||
						jj == 27 ||
						jj == 34 ||
						jj == 67 ||
						jj == 36 ||
						jj == 47)
					{
					xs = 4;
					xg = 1;
					}
				/* Rev 7+ has different expectations */
				if (jj == 23 ||
						jj == 27)
					{
					// Without device info or below rev 7 the expectation is cleared to 0,0, and
					// the unit is skipped without a warning.
					kxcdevinfo = Kxclib.xcliblist[ii].getKxcdevinfo(nn);
					if (kxcdevinfo == null || kxcdevinfo.revlevel < 7)
						xs = xg = 0;
					else	
						{
						xs = 4;
						xg = 2;
						restxt = "rev " + Integer.toString(
								kxcdevinfo.revlevel);
						}	
					}
				if (jj == 48 ||
						jj == 49 ||
						jj == 50)
					{
					xs = 8;
					xg = 1;
					}
				if (jj == 54 ||
						jj == 56 ||
						jj == 57 ||
						jj == 58 ||
						jj == 61 ||
						jj == 62 ||
						jj == 64 ||
						jj == 63 ||
						jj == 73 ||
						jj == 74 ||
						jj == 76 ||
						jj == 75 ||
						jj == 68 ||
						jj == 69)
					{
					xs = 4;
					xg = 2;
					}
				if (jj == 71 ||
						jj == 72 ||
						jj == 79 ||
						jj == 80)
					{
					xs = 1;
					xg = 2;
					}
				/* Rev 7+ has different expectations */
				if (jj == 26 ||
						jj == 29)
					{
					kxcdevinfo = Kxclib.xcliblist[ii].getKxcdevinfo(nn);
					if (kxcdevinfo == null || kxcdevinfo.revlevel < 7)
						xs = xg = 0;
					else	
						{
						xs = 1;
						xg = 2;
						restxt = "rev " + Integer.toString(
								kxcdevinfo.revlevel);
						}	
					}

				/* If don't expect */
				if (xs == 0 && xg == 0)
					continue;
				
				/* If OK */
				kxcdevinfo = Kxclib.xcliblist[ii].getKxcdevinfo(
						nn/*unit*/);
				/* Link speed (generation) */
				modelOK = (kxcdevinfo.pciexpressconfig.LinkStatus &
						0xf) >> 0;
				
				/* Link width */
				submodelOK = (kxcdevinfo.pciexpressconfig.LinkStatus &
						0x3f0) >> 4;
				
				// Link status packs speed in bits 0-3 and width in bits 4-9; e.g. LinkStatus
				// 0x0042 gives speed 2 and width 4, which meets an x4 Gen 2 expectation. Both
				// values must reach the expected ones, otherwise a warning follows.
				if (submodelOK >= xs && modelOK >= xg)
					continue;
					
				/* Only warn about installations on the wrong slot */
				otherus = "x" + Integer.toString(submodelOK);
				if (submodelOK == 0)
					otherus = "(link width=0 !)";
				if (modelOK == 0)
					otherus += "(link speed=0 !)";
				else
					otherus += " Gen " + Integer.toString(modelOK);
					
				{
				Frase frase;

				frase = Frase.format(mesgExpressX4X1,
						new Frase(Kxclib.xclibsOffline.getBoardName()),
						new Frase("x" + Integer.toString(xs) +
								" Gen " + Integer.toString(xg)),
						new Frase(otherus),
						new Frase(Kxclib.xclibsOffline.modelName(
								jj, true/*manyForOne*/)),
						new Frase(restxt));
				/* Only warn once for the same condition */
				if (lastWarning[0] == jj &&
						lastWarning[1] == submodelOK &&
						lastWarning[2] == modelOK &&
						lastWarning[3] == xs &&
						lastWarning[4] == xg)
					;
				else	
					{
					if (XXAP.isTWAINSourcery == false &&
							XXAP.initWarningDialogs() == true)
						{
						new MuiMesgDialog(getFrame(),
								getFraseTitle(),
								getScriptTitle(),
								Frase.roff(MuiStyle.labelFont(),
										MuiAWT.getScreenWorkWidth()/2,
										frase),
								MuiStyle.labelFont());
						}
					else	
						{
						ErrLog.postAdviseECS(0, this, frase);
						}
					lastWarning[0] = jj;
					lastWarning[1] = submodelOK;
					lastWarning[2] = modelOK;
					lastWarning[3] = xs;
					lastWarning[4] = xg;
					}
				}

				}

			}
		
		return (lastWarning);

		}


	
	/**
	* Closes all boards without notifying observers,
	* and clears the image.
	*/ 
	private void doMiniClose()
		{
		// Close errors are ignored here, and each slot is still emptied and unobserved.
		for (int ii = 0; ii < Kxclib.xcliblist.length; ii++)
			{
			try
				{
				if (Kxclib.xcliblist[ii] != null)
					Kxclib.xcliblist[ii].close();
				}
			catch (JpxerrnoException e)
				{}

			if (Kxclib.xcliblist[ii] != null)
				Kxclib.xcliblist[ii].deleteObserver(this);
			Kxclib.xcliblist[ii] = null;
			}
		Jpxipl3.pxip8_pixset0(null, XXAP.theImage, 0L, 0L, 
				IntX.CCC(73, 66, 68));
		} 



	/**
	* Saves current video format to settings file. After saving,
	* it records the video format file's length and CRC16 checksum
	* for each unit saved.
	*/
	private void saveFormat()
		{
		// These early returns leave the saved per-unit records untouched.
		if (XXAP.saveSettings() == false)
			return;

		Kpxvidstate state;
		Kxclib xcliblib0;
		String f;
		
		xcliblib0 = Kxclib.xcliblist[0];

		if (xcliblib0 == null || xcliblib0.isopen() == 0)
			return;

		f = XXAP.getSettingsPath(
				XXAP.getPropS("videosetup.xc", ""));

		if (f.length() == 0)
			return;

		/*
		* Clear saved format values in settings so they are updated
		* below.
		*/
		for (int ii = 0; ii < XCLIBOpenParms.keeper.units.length; ii++)
			{
			// Past this point every unit's record is cleared first, so units not written below
			// keep model 0 and get no length or CRC.
			XCLIBOpenParms.keeper.units[ii].savedSetupWasForModel =
					0;
			XCLIBOpenParms.keeper.units[ii].savedSetupWasForConfModel =
					0;
			XCLIBOpenParms.keeper.units[ii].savedSetupWasForSubmodel =
					0;
			XCLIBOpenParms.keeper.units[ii].savedSetupWasForConfSubmodel =
					0;
			XCLIBOpenParms.keeper.units[ii].savedSetupWasLength =
					0;
			}

		try
			{
			state = new Kpxvidstate();
			{
			int unitmap;
			
			/* Accumulate units map */
			unitmap = 0;
			for (int ii = 0; ii < Kxclib.nClients(); ii++)
				{
				if (Kxclib.xcliblist[ii] != null)
					unitmap |= getPhysUnitMap(Kxclib.xcliblist[ii]);
				}
			
			/* For each client */
			int unitIdx = -1;
			for (int ii = 0; ii < Kxclib.nClients(); ii++)
			{
			if (Kxclib.xcliblist[ii] != null)
				{
				for (int jj = 0; jj < Kxclib.xcliblist[ii].nUnits(); jj++)
					{
					++unitIdx;
					/* Save */
					{
					VideoImageObj theImage;
					String msg;
					
					theImage = Kxclib.xcliblist[ii].getImageObj(jj);
					// The first unit without an image, or a later unit with define state 0, ends
					// that client's units.
					if (theImage == null || (jj > 0 && theImage.getDefineState() == 0))
						break;
					msg = "";
					{
					Frame top;
					
					top = XXAP.theMainFrame;
					if (top != null)
						msg = StringX.replace(top.getTitle(),
								"\u00ae", "(r)");
					}		
					try
						{
						Kxcdevinfo state2 = new Kxcdevinfo();
             			
						Kxclib.xcliblist[ii].getXCDevInfo(unitmap, 0, state2);
						msg += "\n" + state2.s.libraryid;
						msg += "\n" + state2.s.driverid;
						}
					catch (JpxerrnoException e)
						{}
					Kxclib.xcliblist[ii].getState(0, 31232 + theImage.getDefineState(), state);
					Kxclib.xcliblist[ii].exportStateCopy(0,
							31232 + theImage.getDefineState(),
							state,
							0,
							f, ((ii + jj) == 0 ? "w" : "a"), msg, null); 
					}
					/* Store for restore information */
					{
					int unit;
					
					// unitIdx counts units in order across clients and is mapped through unitmap
					// to a physical unit; negative results and units of 16 or more are not
					// recorded.
					unit = IntX.indexOfIthBit(unitmap, unitIdx);
					if (unit >= 0)
						{
						if (unit < 16)
							XCLIBOpenParms.keeper.units[unit].savedSetupWasForModel =
								Kxclib.xcliblist[ii].getRealModel(jj);
						if (unit < 16)
							XCLIBOpenParms.keeper.units[unit].savedSetupWasForConfModel =
								Kxclib.xcliblist[ii].getConfModel(jj);
						if (unit < 16)
							XCLIBOpenParms.keeper.units[unit].savedSetupWasForSubmodel =
								Kxclib.xcliblist[ii].getRealSubmodel(jj);
						if (unit < 16)
							XCLIBOpenParms.keeper.units[unit].savedSetupWasForConfSubmodel =
								Kxclib.xcliblist[ii].getConfSubmodel(jj);
						}
					}
					}
				}
			}
			}
			/*
			* Update stored info used for future warnings about
			* saved format changing.
			*/
			for (int ii = 0; ii < XCLIBOpenParms.keeper.units.length; ii++)
				{
				if (XCLIBOpenParms.keeper.units[ii].savedSetupWasForModel != 0)
					{
					long length;

					// Length and CRC are taken after all writes, so every recorded unit stores the
					// same values for the whole file.
					length = new File(f).length();
					
					XCLIBOpenParms.keeper.units[ii].savedSetupWasLength =
							length;

					/*
					* Compute and store settings file's crc.
					*/
					XCLIBOpenParms.keeper.units[ii].savedSetupWasCRC16 =
							Jpxipl2.pxio8_crc16(null, f);
					}
				}
			}
		catch (JpxerrnoException ex)
			{
			ErrLog.postFile(this, ex, f);
			}

		// Parameters are saved even when the export failed.
		MuiParms.parmsSave(XXLIBOpenParms.keeper);

		}
   	
	  
	/** 
	* Stops running and closes open Pixci frame grabbers.
	*/
	public void doClose()
		{
		/*
		* Save current video format.
		*/
		saveFormat();

		/*
		* Destroy images and notify observers of pending closure.
		*/
		for (int ii = 0; ii < 16; ii++)
			{
			if (Kxclib.xcliblist[ii] == null)
				continue;
			for (int jj = 0; jj < Kxclib.xcliblist[ii].nUnits(); jj++)
				{
				if (Kxclib.xcliblist[ii].getImageObj(jj) != null)
					Kxclib.xcliblist[ii].getImageObj(jj).destruct();
				}
			// Observers hear "close" after images are destroyed and before acquisition stops and
			// boards close.
			Kxclib.xcliblist[ii].setChanged();
			Kxclib.xcliblist[ii].notifyObservers("close");	
			}
		Kxclib.xclibsObserver.setChanged();
		Kxclib.xclibsObserver.notifyObservers("close");
	
		/*
		* Stop any data acquisition.
		*/
		runStop();
		
		for (int ii = 0; ii < 16; ii++)
			{
			if (Kxclib.xcliblist[ii] == null)
				continue;
			for (int jj = 0; jj < Kxclib.xcliblist[ii].nUnits(); jj++)
				Kxclib.xcliblist[ii].preclose();
			}
		/* Wait briefly before closing */
		try	{ Thread.sleep(500);	} 
		catch (InterruptedException e)
			{}
		/*
		* Close the boards.
		*/
		for (int ii = 0; ii < Kxclib.xcliblist.length; ii++)
			{
			try
				{
				if (Kxclib.xcliblist[ii] != null)
					Kxclib.xcliblist[ii].close();
				}
			catch (JpxerrnoException e)
				{
				// Unlike doMiniClose, close errors are posted; a missing native library is
				// ignored, and the slot is emptied either way.
				ErrLog.post(this, e);
				}
			catch (UnsatisfiedLinkError e)
				{}

			if (Kxclib.xcliblist[ii] != null)
				Kxclib.xcliblist[ii].deleteObserver(this);
			Kxclib.xcliblist[ii] = null;
			}
		Jpxipl3.pxip8_pixset0(null, XXAP.theImage, 0L, 0L, 
				IntX.CCC(73, 66, 68));

		/*
		* Notify observers of complete closure.
		*/
		Kxclib.xclibsObserver.setChanged();
		// "closed" is sent only after every slot is empty and the image is cleared.
		Kxclib.xclibsObserver.notifyObservers("closed");
		} 



	@Override
	public void update(Observable obs, Object object)
		{
		// Only a "formatChanged" string saves the format, and only when the tool task is
		// initialized.
		if (object instanceof String)
			if (((String)object).equals("formatChanged") == true &&
					XXAP.initToolTask() == true)
				{	
				/*
				* Save current video format.
				*/
				saveFormat();
				}
		}
  	}
