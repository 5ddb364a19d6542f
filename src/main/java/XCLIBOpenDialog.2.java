import java.io.File;
import java.util.Observer;

/**
	This is the dialog class to ask for parameters for an
	Open() operation, then performs the Open().
**/

class XCLIBOpenDialog extends XXLIBOpenDialog
	implements MuiInputee, Observer
{

	private	boolean doOpen(MuiFrame parent,MuiMesgDialog dialog,
				boolean camera,boolean autoview,boolean errok,boolean clearmem)
	{
	int		i;
	XXLIBOpenParms.ModelParms[] modelparms=new XXLIBOpenParms.ModelParms[16];
	int[]	clientunits=new int[1];
	boolean	defaultsettings=false;

	int		su;
	int		u;
	Kpxdevfault fault=new Kpxdevfault();
	boolean	tryfirst=true;
	int		ms;
	String	temp;


	/*	If no units specified, use the physical unit map	*/

	if (XCLIBOpenParms.keeper.multipleUnits < 0)
		{
		// The physical unit map is stored only when getPhysUnitMap returns a non-negative value.
		u=getPhysUnitMap(-1);
		if (u>=0)
			{
			XCLIBOpenParms.keeper.multipleUnits = u;
			}
		}

	int multipleunits;
	Kxcdevparms kdev=null;
	if (XCLIBOpenParms.keeper.multipleSlctAll!=0)
		{
		u=multipleDeviceSelections(null,new Kxclib(),
									XCLIBOpenParms.keeper,null,false,null);
		multipleunits = u;
		kdev=getKxcdevparms(u);
		}
	else if (XCLIBOpenParms.keeper.multipleUnits >= 0)
		{
		multipleunits = XCLIBOpenParms.keeper.multipleUnits;
		kdev=getKxcdevparms(multipleunits);
		}
	else
		{
		kdev=getKxcdevparms();
		// Only the low 16 bits of physunitmap are used. This matches the 16 entries of modelparms.
		multipleunits = kdev!=null ? kdev.physunitmap&0xFFFF : 0;
		}

	IntX.bitcount(multipleunits);
	// Called with 0 before opening; the matching call with 1 comes once the board is configured.
	Jpxipl3.pxip8_pixset0(null,XXAP.theImage,0,0,IntX.CCC('I','B','D'));

	/*
	**	Create (open) the board.  If it fails, look at why and
	**	see if the correction can be allowed internally.
	*/

	for(;;)
		{
		if (dialog!=null)
			{
			dialog.setMessageShow(
							Frase.format(mesgAutoOpening,
								new Frase(Kxclib.xclibsOffline.getBoardName())));
			}
		// c is declared outside the inner try so the outer catch can query the fault of whichever
		// client was being opened when the exception escaped.
		int c=0;
		try
			{
			try
				{
				ErrLog.postTraceRD(this,"XCLIBOpenDialog::doOpen Client: "+ c + " Open all units");
				Kxclib.xcliblist[c]=new Kxclib();
				// "-DM" is followed by the decimal unit bitmask, so this opens every selected unit
				// as a single client.
				Kxclib.xcliblist[c].open(null,
												"-DM "+Integer.toString(multipleunits)+
												epixDriverParms(),
												null,null);

				ErrLog.postTraceRD(this,"XCLIBOpenDialog::doOpen Client: "+ c + " Open all units OK");

				Kxclib.xcliblist[c].addObserver(this);

				/*		Unit mask for this client	*/

				clientunits[c]=1;
				}

			catch (JpxerrnoException e)
				{

				/*
				**	If fault is caused by a missing driver, offer to install it,
				**	then try again.
				*/

				if (	(WinPeer.isLinux())
					&&	(tryfirst)
					&&	(c==0)
					&&	(Kxclib.xcliblist[c]!=null)
					&&	(Kxclib.xcliblist[c].getFault(-1,0,fault)>0)
					&&	(	(isFaultOfType(fault,"device","access"))
						||	(	(isFaultOfType(fault,"not","installed"))
							&&	(!isFaultOfType(fault,"selected",null))
							)
						)
					&&	(!new XCLIBOpenDriverServices()
										.isCurrentDriverNameInstalled())
					)
					{
					// The progress dialog is hidden before the install query is shown.
					if (dialog!=null)
						dialog.setVisible(false);
					/*	If user allows, do install	*/
					if (new MuiQueryDialog(getFrame(),
						new Frase(	getTitle()+xTcs()
									+MuiDialog.xMesgErrorExcla),
						getScriptTitle()+eTcs()
									+MuiDialog.eMesgErrorExcla,
						Frase.roff(MuiStyle.largeMesgFont(),MuiAWT.getScreenWorkWidth()/2,
								Frase.format(mesgNoDrv,
									new Frase(
										Kxclib.xclibsOffline.getBoardNameAndNoun()))),
						mesgDrvLoad,
						MuiStyle.largeMesgFont(),
						10).ask()
					==
						8)
						{
						// Offer the driver install only once. Otherwise a failed install would
						// bring the same question back on every retry.
						tryfirst=false;
						/*	Do the install	*/
						new XCLIBOpenDriverAssist(getFrame(),null,Kxclib.xclibsOffline,
													32,
													true);
						/*	Close board	*/
						doMiniClose();
						fault.level=0;
						continue;
						}
					/* Otherwise drop thru to generic error handler	*/
					}

				/*
				**	If caused by multi-unit installation, do one unit
				**  at a time.
				*/

				if ((IntX.bitcount(multipleunits)>1)
					&&
						(	(	(!XxapIpr.isDemoMode(false))
							&&	(!XxapIpr.isLiteMode(false))
							&&	(!XxapIpr.isLtdMode(false))
							)
						||
							(XXAP.okCustomized("user@customer-a.example"))
						)
					)
					{
					// Fallback path: open each selected unit as its own client with a one-bit
					// mask. For example, multipleunits 0b1010 gives client 0 with mask 2 and
					// client 1 with mask 8. Any exception raised here still reaches the outer
					// handler.
					int units = IntX.bitcount(multipleunits);
					clientunits = new int[units];
					for (c=0;c<units;c++)
						{
						u=IntX.indexOfIthBit(multipleunits,c);
						ErrLog.postTraceRD(this,"XCLIBOpenDialog::doOpen Client: "+ c + " Open physunit "+(u));
						Kxclib.xcliblist[c]=new Kxclib();
						Kxclib.xcliblist[c].open(null,
														"-DM "+Integer.toString(1<<u)+
														epixDriverParms(),
														null,null);

						ErrLog.postTraceRD(this,"XCLIBOpenDialog::doOpen Client: "+ c + " Open physunit "+(u) + " OK");
						Kxclib.xcliblist[c].addObserver(this);

						/*		Unit mask for this client	*/

						clientunits[c]=1;
						}

					/* In mode two, reopen units of the same model together as one client */

					if (XCLIBOpenParms.keeper.multipleMode==2)
						{
						/* Build the model array */
						int models[]=new int[IntX.bitcount(multipleunits)];
						int modelslot[] = new int[IntX.bitcount(multipleunits)];
						int modelslotcount[] = {0};
						boolean foundslot[] = {false};

						for (c=0;c<clientunits.length;c++)
							{
							models[c]=(Kxclib.xcliblist[c].getRealModel(0));
							}

						/* Build the client and unit map necessary to build proper combinations for all same models */

						mapCommonUnits(models,modelslot, modelslotcount, foundslot);

						/* Close those clients just opened and then reopen the correctly matched group(s) */

						if (foundslot[0])
							{
							doMiniClose();
							int newclientslot=0;
							// newclientslot counts the nonzero slots, so this array holds exactly
							// modelslotcount[0] entries only if mapCommonUnits counted the same
							// nonzero slots.
							clientunits = new int[modelslotcount[0]];
							for (int slot=0;slot<modelslot.length;slot++)
								{
								if (modelslot[slot]!=0)
									{
									c=newclientslot;
									newclientslot++;
									int physunitmap = 0;
									int clientcount=0;
									int j=0;
									while(modelslot[slot]!=0)
										{
										if ((modelslot[slot]&1)!=0)
											{
											// Bit j of modelslot[slot] refers to the j-th client
											// opened above, which is the j-th set bit of
											// multipleunits. For example, with multipleunits
											// 0b1101 (units 0, 2, 3) and modelslot 0b110, j=1
											// gives unit 2 and j=2 gives unit 3, so physunitmap
											// becomes 0b1100 = 12.
											physunitmap = physunitmap | (1<<IntX.indexOfIthBit(multipleunits,j));
											clientcount = clientcount +1;
											}
										// The unsigned shift lets the loop end even when bit 31 is
										// set. It also empties modelslot[slot], so these masks
										// cannot be read again after the reopen.
										modelslot[slot]=modelslot[slot]>>>1;
										j++;
										}
									clientunits[c] = IntX.mask(clientcount);

									Kxclib.xcliblist[c] = new Kxclib();

									ErrLog.postTraceRD(this,"XCLIBOpenDialog::doOpen Client: "+ c + " Open physunitmap "+(Integer.toString(physunitmap,16)));
									Kxclib.xcliblist[c].open(null,
																"-DM "+Integer.toString(physunitmap)+
																epixDriverParms(),
																null,null);

									ErrLog.postTraceRD(this,"XCLIBOpenDialog::doOpen Client: "+ c + " Open physunitmap "+(Integer.toString(physunitmap,16)) + " OK");
									Kxclib.xcliblist[c].addObserver(this);

									}
								}
							}
						}


					}
				else
					{
					// Without the per-unit fallback, the original failure goes to the generic
					// fault handler below.
					throw e;
					}
				}
			}
		catch (JpxerrnoException e)
			{
			try
				{
				// A fault already fetched by the driver check counts even if the client cannot
				// report one now. If getFault itself throws, the code falls through and posts the
				// original exception.
				if (	(fault.level!=0)
					||	(	(Kxclib.xcliblist[c]!=null)
						&&	(Kxclib.xcliblist[c].getFault(-1,0,fault)>0)
						)
					)
					{
					if (errok)
						{
						RefIntVar faultok = new RefIntVar(0);

						if (new XXLIBOpenDialog.ShowFault(parent,this,fault,Kxclib.xclibsOffline)
								.ask()==101)
							{
							// On answer 101 the EEPROM reset is tried. Only a successful reset
							// closes the board and retries the open; a failed one is reported and
							// the fault is logged below.
							if ((!resetEeprom(parent,dialog,fault.unitmap)))
								{
								ErrLog.postErrorECS(0,
										this,mesgEepromFix0);
								}
							else
								{
								doMiniClose();
								fault.level=0;
								ErrLog.postAdviseECS(0,
											this,mesgEepromFix1);
								continue;
								}
							}
						}

					logOpenFault(c,kdev,e,fault);
					// Clearing e keeps the generic post below from reporting a failure that
					// logOpenFault has already logged.
					e=null;
					fault.level=0;
					}
				}
			catch (JpxerrnoException e2)
				{
				}
			if (e!=null)
				{
				ErrLog.post(this,e);
				}
			doMiniClose();
			if (XCLIBOpenParms.keeper.multipleMode==2)
				{
				}

			return(false);
			}
		break;
		}	// endfor try again if driver installed or EEPROM fixed

	doOpenWarnings();

	doOpenPCIWarnings(null);


	/*
	**	If camera selection needed, get it from user
	*/

	if (dialog!=null)
		{
		dialog.setMessageShow(Frase.format(mesgOpenGetConfig,
				new Frase(Kxclib.xclibsOffline.getBoardName())));
		}

	// ms counts units in sequence across all clients and su counts units within the current
	// client. Both start at -1 and are incremented first. Except in multipleMode 1, only unit 0 of
	// each client is configured.
	ms = -1;
	for (int c=0;c<Kxclib.nClients();c++)
		{
		su = -1;
		for (u=0;u<Kxclib.xcliblist[c].nUnits();u++)
			{
			ms = ms+1;
			su = su + 1;
			if ((u>0)&&(XCLIBOpenParms.keeper.multipleMode!=1))
				{
				continue;
				}

			/*	Check if model needs overriding	*/
			int modelslot=Math.min(IntX.indexOfIthBit(multipleunits,ms),15);

			/*
			**	Only apply the override if it was made for the
			**	real camera we currently have.
			*/

			if (	(XCLIBOpenParms.keeper.units[modelslot].modelOverride!=0)
				&&	(XCLIBOpenParms.keeper.units[modelslot].lastModelOverrode
						==Kxclib.xcliblist[c].getRealModel(u))
				)
				{
				// multipleMode 1 configures each unit separately; other modes set the model for
				// the whole client.
				if (XCLIBOpenParms.keeper.multipleMode==1)
					{
					Kxclib.xcliblist[c].setConfModel(u,XCLIBOpenParms.keeper.units[modelslot].modelOverride);
					}
				else
					{
					Kxclib.xcliblist[c].setConfModel(XCLIBOpenParms.keeper.units[modelslot].modelOverride);
					}
				}

			/* Get model parms   */

			/*	Check if submodel or subformat needs overriding	*/
			/*	Save for later use.					*/

			try
				{
				// modelslot is capped at 15 so it stays inside the 16-entry modelparms. If
				// getModelParms throws IllegalArgumentException, the entry stays null and the
				// submodel and subformat overrides are skipped.
				modelparms[modelslot]	= getModelParms(modelslot,
														XCLIBOpenParms.keeper,
														Kxclib.xcliblist[c]
															.getConfModel(u));
				}
			catch(IllegalArgumentException et)
				{
				}

			if (modelparms[modelslot]!=null)
				{
				if (	(modelparms[modelslot].submodelOverride!=0)
					&&	(modelparms[modelslot].submodelLastSubmodelOverrode==Kxclib.xcliblist[c].getRealSubmodel(u))
					)
					{
					if (XCLIBOpenParms.keeper.multipleMode==1)
						{
						Kxclib.xcliblist[c].setConfSubmodel(u,modelparms[modelslot].submodelOverride);
						}
					else
						{
						Kxclib.xcliblist[c].setConfSubmodel(modelparms[modelslot].submodelOverride);
						}
					}
				else
					{
					// An override recorded for a different real submodel is cleared, so it is not
					// carried forward.
					modelparms[modelslot].submodelOverride=0;
					}

				if (	(modelparms[modelslot].subformatOverride!=0)
					&&	(modelparms[modelslot].subformatLastSubmodelOverrode==Kxclib.xcliblist[c].getRealSubmodel(u))
					)
					{
					if (XCLIBOpenParms.keeper.multipleMode==1)
						{
						Kxclib.xcliblist[c].setConfSubformat(u,modelparms[modelslot].subformatOverride);
						}
					else
						{
						Kxclib.xcliblist[c].setConfSubformat(modelparms[modelslot].subformatOverride);
						}
					}
				else
					{
					modelparms[modelslot].subformatOverride=0;
					}

				}

			i=PIXCI_DOPE.SUBMODEL_CLASS(
									Kxclib.xcliblist[c].getConfModel(u));

			if (i!=0)
				{
				// The model has submodels, but none is chosen. The board is closed and the Camera
				// dialog is run instead. true is returned even if Camera fails, because its errors
				// are only logged here.
				if (!PIXCI.isCameraModelSpecified((Kxclib.xcliblist[c].getConfModel(u)),Kxclib.xcliblist[c].getConfSubmodel(u)))
					{

					/*	Get rid of board and restart	*/
					doMiniClose();

					try
						{
						new Camera(parent,
								null,
								this,camera,true,autoview,clearmem);
						}
					catch(JpxdevfaultException e)
						{
						logOpenFault(e);
						}
					catch(JpxerrnoException e)
						{
						ErrLog.post(this,e);
						}
					return(true);
					}
				else if (XXAP.isCViewStyle())
					{
					}
				else if (!PIXCI.isCameraModelSpecified((Kxclib.xcliblist[c].getRealModel(u)),Kxclib.xcliblist[c].getRealSubmodel(u)))
					{
					// Cases 5 and 11 use mesgForceModel; every other class uses mesgForceModel2.
					switch(i)
						{
						case 5:
						case 11:
							ErrLog.postNCA3(0,this,
											Frase.format(mesgForceModel,
										new Frase(
										Kxclib.xclibsOffline.getBoardName())));
							break;

						default:
							ErrLog.postNCA3(0,this,
											Frase.format(mesgForceModel2,
										new Frase(
										Kxclib.xclibsOffline.getBoardName())));
							}
					}
				}
			}
		}

	/*
	**	Load saved video setup for each unit.
	*/

	if (dialog!=null)
		{
		dialog.setMessageShow(Frase.format(mesgOpenLoadSetup,
				new Frase(Kxclib.xclibsOffline.getBoardName())));
		}

	ms = -1;
	for (int c=0;c<Kxclib.nClients();c++)
		{
		su = -1;
		for (u=0;u<Kxclib.xcliblist[c].nUnits();u++)
			{
			ms = ms+1;
			su = su + 1;
			if ((u>0)&&(XCLIBOpenParms.keeper.multipleMode!=1))
				{
				continue;
				}

			int modelslot=Math.min(IntX.indexOfFirstBit(multipleunits),15);

			/*
			**	Load videosetup settings if they were saved for this
			**	same real and conf camera, and the file is unchanged.
			*/

			defaultsettings=true;
			// The saved setup file comes from the "videosetup.xc" property, resolved against the
			// settings path.
			File f=new File(XXAP.getSettingsPath(
							XXAP.getPropS("videosetup.xc","")));
			try
				{
				ErrLog.postTraceRD(this,"XCLIBOpenDialog::doOpen Client: "+ c + " Unit: " + u +" Load existing format? "+f.isFile());
				ErrLog.postTraceRD(this,"XCLIBOpenDialog::doOpen Client: "+ c + " Unit: " + u +" Load existing format? "+modelparms[modelslot].useSavedSetup);
				ErrLog.postTraceRD(this,"XCLIBOpenDialog::doOpen Client: "+ c + " Unit: " + u +" Load existing format? "+XCLIBOpenParms.keeper.units[modelslot].savedSetupWasForModel+" vs "+Kxclib.xcliblist[c].getRealModel(0));
				ErrLog.postTraceRD(this,"XCLIBOpenDialog::doOpen Client: "+ c + " Unit: " + u +" Load existing format? "+XCLIBOpenParms.keeper.units[modelslot].savedSetupWasForConfModel+" vs "+Kxclib.xcliblist[c].getConfModel(0));
				ErrLog.postTraceRD(this,"XCLIBOpenDialog::doOpen Client: "+ c + " Unit: " + u +" Load existing format? "+XCLIBOpenParms.keeper.units[modelslot].savedSetupWasForSubmodel+" vs "+Kxclib.xcliblist[c].getRealSubmodel(0));
				ErrLog.postTraceRD(this,"XCLIBOpenDialog::doOpen Client: "+ c + " Unit: " + u +" Load existing format? "+XCLIBOpenParms.keeper.units[modelslot].savedSetupWasForConfSubmodel+" vs "+Kxclib.xcliblist[c].getConfSubmodel(0));
				ErrLog.postTraceRD(this,"XCLIBOpenDialog::doOpen Client: "+ c + " Unit: " + u +" Load existing format? "+XCLIBOpenParms.keeper.units[modelslot].savedSetupWasLength+" vs "+f.length());
				if (f.isFile())
					{
					ErrLog.postTraceRD(this,"XCLIBOpenDialog::doOpen Client: "+ c + " Unit: " + u +" Load existing format? "+XCLIBOpenParms.keeper.units[modelslot].savedSetupWasCRC16+" vs "+Jpxipl2.pxio8_crc16(null,f.getAbsolutePath()));
					}
				// The saved setup is loaded only if it was recorded for the same real and
				// configured model and submodel of unit 0, and only if the file's length and CRC16
				// are unchanged. Otherwise defaultsettings stays true.
				if (	(f.isFile())
					&&	(	(modelparms[modelslot].useSavedSetup!=0)
						&&	(	(XCLIBOpenParms.keeper.units[modelslot].savedSetupWasForModel==Kxclib.xcliblist[c].getRealModel(0))
							&&	(XCLIBOpenParms.keeper.units[modelslot].savedSetupWasForConfModel==Kxclib.xcliblist[c].getConfModel(0))
							&&	(XCLIBOpenParms.keeper.units[modelslot].savedSetupWasForSubmodel==Kxclib.xcliblist[c].getRealSubmodel(0))
							&&	(XCLIBOpenParms.keeper.units[modelslot].savedSetupWasForConfSubmodel==Kxclib.xcliblist[c].getConfSubmodel(0))
							&&	(XCLIBOpenParms.keeper.units[modelslot].savedSetupWasLength==f.length())
							&&	(XCLIBOpenParms.keeper.units[modelslot].savedSetupWasCRC16==Jpxipl2.pxio8_crc16(null,f.getAbsolutePath()))
							)
						)
					)
					{
					try
						{
						Kpxvidstate vidstate=new Kpxvidstate();
						// The state id is offset by su, so each unit of a client keeps its own
						// state.
						Kxclib.xcliblist[c].importStateCopy(0,31232+su,
															vidstate,
															0,f.getAbsolutePath(),
															null);
						Kxclib.xcliblist[c].defineState(0,
															31232+su,
														vidstate);
						defaultsettings=false;
						}
					catch(JpxerrnoException e)
						{
						// The file error is posted only for the first unit, so a bad file is not
						// reported once per unit.
						if (ms==0)
							{
							ErrLog.postFile(this,e,f.getAbsolutePath());
							}
						if (Kxclib.nClientsUnits()==1)
							{
							ErrLog.postError(this,
												Frase.format(mesgBadFormat,
										new Frase(Kxclib.xclibsOffline.getBoardName()),
										new Frase(f.getAbsolutePath())));
							}
						else
							{
							ErrLog.postError(this,
												Frase.format(mesgBadFormatN,
										new Frase(Kxclib.xclibsOffline.getBoardName()),
										new Frase(f.getAbsolutePath()),
										new Frase(Integer.toString(ms))));
							}
						}
					}
				}
			catch(JpxerrnoException e)
				{
				ErrLog.postFile(this,e,f.getAbsolutePath());
				}
			}
		}

	if (dialog!=null)
		{
		dialog.setMessageShow(Frase.format(mesgOpenSetSetup,
				new Frase(Kxclib.xclibsOffline.getBoardName())));
		}

	ms = -1;
	for (int c=0;c<Kxclib.nClients();c++)
		{
		su = -1;
		for (u=0;u<Kxclib.xcliblist[c].nUnits();u++)
			{
			ms = ms+1;
			su = su + 1;
			if ((u>0)&&(XCLIBOpenParms.keeper.multipleMode!=1))
				{
				continue;
				}

			ErrLog.postTraceRD(this,"XCLIBOpenDialog::doOpen Client: "+ c + " Unit: " + u +" Define format");

			// Fallback order: first the current state, then the default for the configured
			// submodel or subformat, then the model default with submodel and subformat cleared.
			// If all three fail, the open is abandoned.
			if ((!testCurrentFormat(Kxclib.xcliblist[c],
											1<<u,
											31232+su)))
				{
				/*	If problem, use default	for the configured
				**	submodel or subformat, if any.
				*/
				if (		(Kxclib.xcliblist[c].getConfSubmodel(u)!=0)
						||	(Kxclib.xcliblist[c].getConfSubformat(u)!=0)
						)
					{
					ErrLog.postTraceRD(this,"XCLIBOpenDialog::doOpen Client: "+ c + " Unit: " + u +" Load configuration specified format?");

					defineDefaultVideoFormat(Kxclib.xcliblist[c],u,31232+su);
					}
				}

			/*
			**	If problem, use default for the conf model
			*/

			if (!testCurrentFormat(Kxclib.xcliblist[c],1<<u,
											31232+su))
				{
				ErrLog.postTraceRD(this,"XCLIBOpenDialog::doOpen Client: "+ c + " Unit: " + u +" Load default format?");
				Kxclib.xcliblist[c].setConfSubmodel(u,0);
				Kxclib.xcliblist[c].setConfSubformat(u,0);
				// In ROSFids style, configured models 4, 10 and 19 have subformat 257 forced
				// before the default format is defined.
				if (	(XXAP.isROSFidsStyle())
					&&	(	(Kxclib.xcliblist[c].getConfModel(u)==4)
						||	(Kxclib.xcliblist[c].getConfModel(u)==10)
						||	(Kxclib.xcliblist[c].getConfModel(u)==19)
						)
					)
					{
					Kxclib.xcliblist[c].setConfSubformat(u,257);
					}
				defineDefaultVideoFormat(Kxclib.xcliblist[c],u,31232+su);
				}

			/*
			**	If still a problem, report it and give up
			*/

			if (!testCurrentFormat(Kxclib.xcliblist[c],1<<u,
											31232+su))
				{
				ErrLog.postTraceRD(this,"XCLIBOpenDialog::doOpen Client: "+ c + " Unit: " + u +" Nothing worked?");
				ErrLog.postErrorECS(0,this,
									Frase.format(mesgBadModel,
										new Frase(
										Kxclib.xclibsOffline.getBoardName()),
										new Frase(Integer.toString(su)),
										new Frase(Integer.toString(Kxclib.xcliblist[c].getConfModel(u),16)),
										new Frase(Integer.toString(Kxclib.xcliblist[c].getRealModel(u),16)),
										new Frase(Integer.toString(Kxclib.xcliblist[c].getConfSubmodel(u),16)),
										new Frase(Integer.toString(Kxclib.xcliblist[c].getRealSubmodel(u),16)),
										new Frase(XXAP.getSoftN()),
										new Frase(
										Kxclib.xclibsOffline.getBoardNameAndNoun())));


				// Where XXAP.okObscureEPIX() holds, the board is closed and the Camera dialog is
				// run again instead of failing.
				if (XXAP.okObscureEPIX())
					{
					/*	Get rid of board and restart	*/
					doMiniClose();

					try
						{
						new Camera(parent,
								null,
								this,camera,true,autoview,clearmem);
						}
					catch(JpxdevfaultException e)
						{
						logOpenFault(e);
						}
					catch(JpxerrnoException e)
						{
						ErrLog.post(this,e);
						}
					return(true);
					}


				doMiniClose();
				return(false);
				}

			// Too little memory only warns; the open still goes ahead.
			if (!enufMemory(Kxclib.xcliblist[c],31232+su,
									defaultsettings))
				{
				ErrLog.postWarningECS(0,this,mesgNotEnufMemory);
				}
			}
		}

	/*	The board is open and configured.	*/

	Jpxipl3.pxip8_pixset0(null,XXAP.theImage,1,0,IntX.CCC('I','B','D'));

	/*
	**	Better also post user that we are configuring the board
	*/
	if (dialog!=null)
		{
		dialog.setMessageShow(Frase.format(mesgOpenChkConfig,
				new Frase(Kxclib.xclibsOffline.getBoardName())));
		}

	// If the restrictions are not met, the whole application shuts down, not just this open.
	if (!doOpenRestrictions())
		{
		// Restrictions not met: close and shut down
		doMiniClose();
		XXAPFrame.shutDown();
		return false;
		}

	if (XXAP.isXXAPStyle())
		{
		for (int c=0;c<Kxclib.nClients();c++)
			{
			for (u=0;u<Kxclib.xcliblist[c].nUnits();u++)
				{
				if (	(	(Kxclib.xcliblist[c].getRealModel(u)
											==13)
						)
					&&	(	(Kxclib.xcliblist[c].getRealSubmodel(u)==2361)
						||	(Kxclib.xcliblist[c].getRealSubmodel(u)==2362)
						||	(Kxclib.xcliblist[c].getRealSubmodel(u)==2339)
						||	(Kxclib.xcliblist[c].getRealSubmodel(u)==2341)
						)
					)
					{
					if (!XXAP.okCustomized("user@customer-b.example"))
						{
						// The entry is appended only if it is not already allowed, so repeated
						// opens do not duplicate it.
						XXAP.setCustomizedPasswords(
							XXAP.getCustomizedPasswords()
								+"\n"+"user@customer-b.example");
						}
					}
				}
			}
		}


	MuiWaitCursor cursor=null;
	try
		{
		// Script threads get no wait cursor. The finally block below disposes the cursor whenever
		// one was made.
		if (!MuiSystem.currentThreadIsScript())
			{
			cursor = new MuiWaitCursor(this,100);
			}

		/*	Create image objects	*/
		if (dialog!=null)
			{
			dialog.setMessageShow(Frase.format(mesgOpenImgObj,
				new Frase(Kxclib.xclibsOffline.getBoardName())));
			}

		ms = -1;
		for (int c=0;c<Kxclib.nClients();c++)
			{
			su = -1;
			for (u=0;u<Kxclib.xcliblist[c].nUnits();u++)
				{
				ms = ms+1;
				su = su + 1;
				ErrLog.postTraceRD(this,"XCLIBOpenDialog::doOpen Client: "+ c + " Unit: " + u +" Make ImageObj");
				temp=XXAP.getCorpTM()+" "
										+	Kxclib.xclibsOffline.getBoardName();

				if (XXAP.isWatchGuardStyle())
					{
					temp="PatrolCam";
					}

				if (Kxclib.nClientsUnits()>1)
					{
					// With several units in total, each title gets the unit noun and the
					// sequential index ms.
					temp=XXAP.getCorpTM()+" "
										+	Kxclib.xclibsOffline.getBoardName()
										+" "
										+	Kxclib.xclibsOffline.getBoardUnitNoun()
										+" "+ms;

					if (XXAP.isWatchGuardStyle())
						{
						temp="PatrolCam "
										+	Kxclib.xclibsOffline.getBoardUnitNoun()
										+" "+ms;
						}
					}
				if (Kxclib.nClientsUnits()==1)
					{
					ErrLog.postTraceRD(this,"XCLIBOpenDialog::doOpen Make imgobj mode 1");
					Kxclib.xcliblist[c].setImageObj(u,
										new PXLIBImageObj(
										temp,
										Kxclib.xclibsOffline.getBoardName()
										+" Frame Buffers",
										u,1,0,1,
										Kxclib.xcliblist[0]));
					}
				else
					{
					if (XCLIBOpenParms.keeper.multipleMode==1)
						{
						try
							{
							Kpxvidstate vidstate = new Kpxvidstate();
							Kxclib.xcliblist[c].getState(0,31232 +su,vidstate);
							}
						catch(JpxerrnoException e)
							{
							// A unit that has no state of its own takes a copy of client 0's state
							// at 31232.
							copyVideoFormat(Kxclib.xcliblist[0],
												Kxclib.xcliblist[c],
												31232,
												31232 +su);
							}

						if (Kxclib.nClients()==1)
							{
							ErrLog.postTraceRD(this,"XCLIBOpenDialog::doOpen Make imgobj mode 2.1");
							Kxclib.xcliblist[c].setImageObj(u,
												new PXLIBImageObj(
												temp,
												Kxclib.xclibsOffline.getBoardName()
												+" Frame Buffers",
												u,
												1<<u,
												su,
												1,
												Kxclib.xcliblist[0]));
							}
						else
							{
							ErrLog.postTraceRD(this,"XCLIBOpenDialog::doOpen Make imgobj mode 2.2 c="+c+" sequnit="+ms);
							Kxclib.xcliblist[c].setImageObj(u,
												new PXLIBImageObj(
												temp,
												Kxclib.xclibsOffline.getBoardName()
												+" Frame Buffers",
												0,1,su,1,
												Kxclib.xcliblist[c]));
							}
						}
					else
						{
						if (Kxclib.nClients()==1)
							{
							// Only unit 0 gets an image object spanning the client's units. The
							// client's other units get mode 4 (multipleMode 2) or mode 5.
							if (u==0)
								{
								ErrLog.postTraceRD(this,"XCLIBOpenDialog::doOpen Make imgobj mode 3.1");
								Kxclib.xcliblist[c].setImageObj(u,
												new PXLIBImageObj(
												temp,
												Kxclib.xclibsOffline.getBoardName()
												+" Frame Buffers",
												u,IntX.mask(Kxclib.xcliblist[c].nUnits()),
												0,
												XCLIBOpenParms.keeper.multipleMode,
												Kxclib.xcliblist[c]));
								}
							else
								{
								ErrLog.postTraceRD(this,"XCLIBOpenDialog::doOpen Make imgobj mode 3.2");
								Kxclib.xcliblist[c].setImageObj(u,
												new PXLIBImageObj(
												temp,
												Kxclib.xclibsOffline.getBoardName()
												+" Frame Buffers",
												u,0,0,
												(XCLIBOpenParms.keeper.multipleMode==2)
												?	4
												:	5,
												Kxclib.xcliblist[c]));
								}
							}
						else
							{
							if (u==0)
								{
								ErrLog.postTraceRD(this,"XCLIBOpenDialog::doOpen Make imgobj mode 4.1");
								Kxclib.xcliblist[c].setImageObj(u,
												new PXLIBImageObj(
												temp,
												Kxclib.xclibsOffline.getBoardName()
												+" Frame Buffers",
												u,clientunits[c],
												0,
												XCLIBOpenParms.keeper.multipleMode,
												Kxclib.xcliblist[c]));
								}
							else
								{
								ErrLog.postTraceRD(this,"XCLIBOpenDialog::doOpen Make imgobj mode 4.2");
								Kxclib.xcliblist[c].setImageObj(u,
												new PXLIBImageObj(
												temp,
												Kxclib.xclibsOffline.getBoardName()
												+" Frame Buffers",
												u,0,0,
												(XCLIBOpenParms.keeper.multipleMode==2)
												?	4
												:	5,
												Kxclib.xcliblist[c]));
								}
							}
						}
					}
				}
			}


		if (dialog!=null)
			{
			dialog.setMessageShow(Frase.format(mesgOpenClrBufs,
				new Frase(Kxclib.xclibsOffline.getBoardName())));
			}

		if (clearmem)
			{
			for (int c=0;c<Kxclib.nClients();c++)
				{
				for (u=0;u<Kxclib.xcliblist[c].nUnits();u++)
					{
					try
						{
						clearMemory(Kxclib.xcliblist[c],Kxclib.xcliblist[c].getImageObj(u),null);
						}
					catch (JpxerrnoException e)
						{
						ErrLog.post(this,e);
						}
					}
				}
			}


		/*	Start the default viewers */
		if (dialog!=null)
			{
			dialog.setMessageShow(Frase.format(mesgOpenImgView,
					new Frase(Kxclib.xclibsOffline.getBoardName())));
			}
		for (int c=0;c<Kxclib.nClients();c++)
			{
			for (u=0;u<Kxclib.xcliblist[c].nUnits();u++)
				{
				ErrLog.postTraceRD(this,"XCLIBOpenDialog::doOpen Client: "+ c + " Unit: " + u +" Start viewer: "+defaultsettings);

				int boards=1;
				try
					{
					Kpxvidstate	vidstate = new Kpxvidstate();
					Kxclib.xcliblist[c].getState(0,
									31232
									+Kxclib.xcliblist[c].getImageObj(u)
																.getDefineState(),
									vidstate);
					if (vidstate.vidformat.boardspercamera>1)
						{
						boards=vidstate.vidformat.boardspercamera;

						/* Warn only once, not for each unit of a multi-unit client */

						if ((Kxclib.xcliblist[c].nUnits()<2)||(XCLIBOpenParms.keeper.multipleMode==1))
							{
							if( XXAP.initWarningDialogs() ) {
								new MuiMesgDialog(getFrame(),getFraseTitle(),getScriptTitle(),
									Frase.roff(MuiStyle.labelFont(),MuiAWT.getScreenWorkWidth()/2,
									Frase.format(mesgTwoBoard,
									new Frase(Integer.toString(boards)),
									new Frase(Integer.toString(boards)))),
									MuiStyle.labelFont());
							}	else {
								ErrLog.postWarningECS(0,this,
									Frase.format(mesgTwoBoard,
									new Frase(Integer.toString(boards)),
									new Frase(Integer.toString(boards))));
							}
							}
						}
					if (XCLIBOpenParms.keeper.multipleMode==1)
						{
						// In multipleMode 1 every unit gets its own viewer, whatever
						// boardspercamera is.
						boards=1;
						}
					}
				catch(JpxerrnoException e)
					{
					}

				// With boards=2, units 0 and 2 get viewers and units 1 and 3 are skipped. If
				// getState fails, boards stays 1.
				if ((boards>1)&&((u%boards)!=0))
					{
					continue;
					}


				Kxclib.xcliblist[c].getImageObj(u)
									.makeVorker(	XXAP.theMainFrameApparent,
													null,
													((defaultsettings)
													?	"DefaultVideoSettings"
													:	""));
				Kxclib.xcliblist[c].getImageObj(u).setAsPublic();
				}
			}
		}
	catch(JpxerrnoException e)
		{
		ErrLog.post(this,e);
		}
	finally
		{
		if (cursor!=null)
			{
			cursor.dispose();
			}
		}

	ErrLog.postTraceRD(this,"XCLIBOpenDialog::doOpen Notify open");
		// Observers are told "open" only after the image objects and viewers exist.
		Kxclib.xclibsObserver.setChanged();
		Kxclib.xclibsObserver.notifyObservers("open");

	runStart();
	ErrLog.postTraceRD(this,"XCLIBOpenDialog::doOpen Option autolive");

	if (autoview)
		{
		if (dialog!=null)
			{
			dialog.setMessageShow(Frase.format(mesgOpenGoLive,
					new Frase(Kxclib.xclibsOffline.getBoardName())));
			}
		for (int c=0;c<Kxclib.nClients();c++)
			{
			for (u=0;u<Kxclib.xcliblist[c].nUnits();u++)
				{
				ImageVorker vorker=Kxclib.xcliblist[c].getImageObj(u).
										findAVorker(XXAP.theMainFrame,false);
				// Only video viewers whose live buttons are active are put live.
				if (	(vorker instanceof ImageVorkerVideo)
					&&	((((ImageVorkerVideo)vorker).getVideoControl()
																.areLiveButtonsActive()))
					)
					{
					((ImageVorkerVideo)vorker).getVideoControl().goLive(false);
					}
				}
			}
		}

	if (dialog!=null)
		{
		dialog.setMessageShow(new  Frase(""));
		// The dialog is cleared and moved off screen; it is not disposed here.
		dialog.move(-1000,-1000);
		}
	return(true);

	}

}
