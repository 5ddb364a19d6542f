import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.io.File;
import java.io.IOException;

class XXLIBOpenDriverAssistDialog
	extends XXAPDriverAssistDialog
{															/*CONDITIONAL-DELETE*/
	XXLIBOpenDriverServices  driver ;						/*CONDITIONAL-DELETE*/
	protected Kpxlib         pxlib         ;
	/*=================================================
	 *= FEATURE ITEM ABSTRACT.                        =
	 *================================================= */
	class Feature																
	{																	
		/**
		 * Bit flags, tested by masking.
		 */
		static final int LOADONLY = 1 ;
		static final int INSTALLONLY = 1 ;
		static final int UPDATEONLY = 2;
		static final int NOTADMIN = 4;
		static final int NOTROOT = 8;
		
		//===================================================
		// Show feature option in list.
		//===================================================
		public void
		addTo(MoiFrases frases,
			MuiDoxInput dox_willwhat,		// IO: List of options.
			MuiFlip flip_willwhat,			// IO: What MuiBox to show when option selected.
			boolean is_selected)			// I:  0 not selected, 1 if initially selected.
		{																
		}																
		//===================================================
		// Returns buttons to enable.
		//===================================================
		public int
		btnsEnabled(int willwhat_selected)		// I: Option selected.
		{																							
			return 0 ;																				
		}																							
		public int
		btnsVisible(int willwhat_selected)		// I: Option selected.
		{																							
			// Delegates to the no-arg form, so an override of btnsVisible() also changes this
			// result.
			return btnsVisible() ;																	
		}																							
		//===================================================
		// Returns buttons to show.
		//===================================================
		public int
		btnsVisible()		// Option selected.
		{
			return 0 ;														
		}																	
		//===================================================
		// Returns statuses to show.
		//===================================================
		public int
		statsVisible(int willwhat_selected)		// I: Option selected.
		{																			
			return 0 ;							// Hide.							
		}																			
		//===================================================
		// Execute window button action.
		//===================================================
		protected void
		muiActionHelpBtn(
			int in_btn_cnt,				// I: Button pressed count.
			Object in_sel)				// I: Pointer to instigating object e.g. MuiButton.
		{																		
		}																		
		//===================================================
		// Install.
		//===================================================
		public void
		run(int willwhat_selected,		// I: Option selected.
			int btn_cnt,				// I: Button index pressed.
			int statusi,				// I: installed status.
			MuiErrorContext eC,			//I/O: error context.
			Component c,				// I: component
			XCLIBOpenDriverServices driver1)	// I: driver services interface
		{																		
		}																		
	}				//=========END OF FEATURE ITEM INTERFACE.================================




	/**
	 * {1} and {2} are filled in by mesgFormat0123 when the help text is shown.
	 */
	protected static String				/*CONDITIONAL-DELETE*/
		mesgTwainHelp1 = "The 'Sourcery' driver runs in conjunction with {2}; it cooperates with {2}'s 'Sourcery' feature. The 'Sourcery' driver allows sharing all of {2}'s sophisticated frame grabber and camera controls.";
	protected static String				/*CONDITIONAL-DELETE*/
		mesgTwainHelp2 = "The 'Stand Alone' driver runs without {2}, requiring minimal computer system resources and not requiring the presence of any other {1} imaging applications. The 'Stand Alone' driver provides a minimum of interactive frame grabber and camera controls.";
	/*=================================================
	 *= ImagePro DRIVER FEATURE ITEM.                 =
	 *================================================= */
	class ImageProDriver
		extends XXAPDriverAssistDialog.Feature
		implements MuiInputee														/*CONDITIONAL-DELETE*/
	{																	/*CONDITIONAL-DELETE*/

		protected MuiOnInput on_imageproSourcery;							/*CONDITIONAL-DELETE*/
		protected MuiOnInput on_imageproStandAlone;							/*CONDITIONAL-DELETE*/
		protected MuiDoxInput dox_imageprobitselect;						/*CONDITIONAL-DELETE*/
		protected MuiFileInput fi_videosetupfile;	 
		protected MuiLostInput lst_videosetupname ;							/*CONDITIONAL-DELETE*/
		protected MuiDoxInput dox_usevideosetup;							/*CONDITIONAL-DELETE*/
		protected MuiOnInput on_sourceryAutoStart;							/*CONDITIONAL-DELETE*/

		protected MuiBoxN box_installimageprodriver;
		protected MuiBoxN box_uninstallimageprodriver;/*CONDITIONAL-DELETE*/
		
		protected boolean imageProUseExecRunas = true;																						/*CONDITIONAL-DELETE*/
		/**
		 * All keys below live under this root.
		 */
		protected String HKEY = "HKCU";  					// Registry tree root.          /*CONDITIONAL-DELETE*/
		protected String SUBKEY = "SOFTWARE\\EPIX\\ImagePro\\PIXCI";						/*CONDITIONAL-DELETE*/
		protected String SUBKEY0 = "SOFTWARE\\EPIX\\ImagePro";						/*CONDITIONAL-DELETE*/
		protected String SUBKEYXCAP = "SOFTWARE\\EPIX\\XCAP";								/*CONDITIONAL-DELETE*/
		protected String sources[]={"CAPTXCW5.DLL","CAPTXCWT.DLL","CAPTXCAP.DLL" };/*CONDITIONAL-DELETE*/
		/**
		 * The directories where the drivers are copied and removed. Ones that do not exist are
		 * skipped.
		 */
		protected String ipDirList[] =														/*CONDITIONAL-DELETE*/
			{"C:\\IPWIN60","C:\\IPWIN5.1","C:\\IPWIN5", "C:\\IPWIN51","C:\\IPWIN50", "C:\\IPWIN4.5","C:\\IPWIN4"}; /*CONDITIONAL-DELETE*/

		/**
		 * The outer dialog, told to recompute its enables when a driver checkbox changes.
		 */
		protected XXLIBOpenDriverAssistDialog s;

		//===================================================
		// Constructor.
		//===================================================
		public																/*CONDITIONAL-DELETE*/
		ImageProDriver(MuiWindow war,									/*CONDITIONAL-DELETE*/
			XXLIBOpenDriverAssistDialog s)
		{																/*CONDITIONAL-DELETE*/
			super() ;

			this.s = s;
			/*---------------------
			 * Prepare.
			 *---------------------*/
			MoiFrases frases =											/*CONDITIONAL-DELETE*/
				new MoiFrases(this.getClass()) ;			
			// Reads the outer driver and pxlib fields, so both must be set before this feature is
			// constructed.
			boolean is64     = driver.isWindows64;										/*CONDITIONAL-DELETE*/
			boolean isApp64  = Jpximage.pixelptrsize() == 8;									/*CONDITIONAL-DELETE*/

			/*---------------------
			 * Setup.
			 *---------------------*/
			on_imageproSourcery = new MuiOnInput(this,					/*CONDITIONAL-DELETE*/
				new RefIntVar(0), -1, 1,
				frases, 
				"Install 'Sourcery' Driver",
				"ImagePro: Install 'Sourcery' Driver",
				true, true, 0x30);			
			on_imageproStandAlone = new MuiOnInput(this,					/*CONDITIONAL-DELETE*/
				new RefIntVar(0), -1, 1,
				frases, 
				"Install 'Stand-Alone' Driver",			
				"ImagePro: Install 'Stand-Alone' Driver",
				true, true, 0x30);			
			// 32 is the preselected choice.
			dox_imageprobitselect = new MuiDoxInput(this,				/*CONDITIONAL-DELETE*/
				new RefIntVar(32),-1,true,0x30);
			dox_imageprobitselect.addItem(frases,"Application is 32 bit","ImagePro: For 32 bit Applications",
				32,true);
			dox_imageprobitselect.addItem(frases,"64 bit","ImagePro: For 64 bit Applications",
				64,false);
			
			on_sourceryAutoStart = new MuiOnInput(this,					/*CONDITIONAL-DELETE*/
				new RefIntVar(0), -1, 1,
				frases, 
				"Twain Sourcery Auto Start's XCAP",		
				"TWAIN: Sourcery Auto Start's XCAP",
				true, true, 0x00);	
			fi_videosetupfile = new MuiFileInput(this,						/*CONDITIONAL-DELETE*/
				war,new RefStringVar(""),
				frases,
				"Video Setup File Name",												
				"ImagePro: Video Setup File Name",
				frases, 
				"ImagePro Video Setup File Name", 
				true,MuiStyle.strWidth/2,0,0,0x50000,
				".fmt,*.*",MuiSystem.theDefaultDirectory);

			lst_videosetupname = new MuiLostInput(this,						/*CONDITIONAL-DELETE*/
				new RefObjectVar(null), 
				frases, 
				"Video Format Name",
				"ImagePro: Video Format Name",
				MuiStyle.strWidth/2,true,0x00);

			// Item codes 102 (use the file) and 110 (use the format name) are also tested in
			// setMuiDisable, loadParms and saveParms. The default, 110, selects the name.
			dox_usevideosetup = new MuiDoxInput(this,						/*CONDITIONAL-DELETE*/
				new RefIntVar(110),-1,true,0x30);
			dox_usevideosetup.addItem(frases,
				"Use",
				"ImagePro: Use Video Setup File",
				102,true);
			dox_usevideosetup.addItem(frases,
				"Use",
				"ImagePro: Use Video Format Name",
				110,true);

			// Called only after every input exists, since it reads the Sourcery, Stand-Alone and
			// use-setup inputs.
			setMuiDisable();

			/*---------------------
			 * Prepare driver page.
			 *---------------------*/
			box_installimageprodriver = new MuiBoxN(frases,							/*CONDITIONAL-DELETE*/
				"Install " + pxlib.getBoardName() + " ImagePro Driver",
				new GridBagLayout());				

			// The page text and inputs are added only on Windows. The box itself always exists, so
			// addTo can still register it.
			if (driver.isWindows)													/*CONDITIONAL-DELETE*/
			{																/*CONDITIONAL-DELETE*/
				Frase fs ;													/*CONDITIONAL-DELETE*/
				fs =frases.fxyz(
					"The " + pxlib.getBoardName() + " ImagePro driver allows the ImagePro application to access the "
					+ pxlib.getBoardName() + " " + pxlib.getBoardLongNoun() + ".");
				if (driver.isWinNT)											/*CONDITIONAL-DELETE*/
					fs = fs.cat(Frase.ss(),									/*CONDITIONAL-DELETE*/
						mesgFormat0123(mesgWinNTAdminNote));			/*CONDITIONAL-DELETE*/
				if (driver.hasWinUAC)										/*CONDITIONAL-DELETE*/
					fs = fs.cat(Frase.ss(),									
						mesgFormat0123(mesgWinVSAdminNote));			/*CONDITIONAL-DELETE*/
				Frase fs1 = fs.cat(Frase.ss(),											/*CONDITIONAL-DELETE*/
					frases.fxyz("This driver is NOT needed for use of video capture, display, save, etc. features in "
						+ XXAP.getSoftN() + "."));

				int j = 0;																/*CONDITIONAL-DELETE*/
				if (fs1 != null)												/*CONDITIONAL-DELETE*/
					XXLIBOpenDriverAssistDialog.this.addText(box_installimageprodriver,fs1);			/*CONDITIONAL-DELETE*/
				MuiBoxN box2 = new MuiBoxN(frases, "Driver", new GridBagLayout());
				dox_imageprobitselect.setLayout(new FlowLayout());
				AwtX.gridBagAdd(box2,j, -1, 2, 1, 13, on_imageproStandAlone);
				AwtX.gridBagAdd(box2,j, -1, 2, 1, 13, on_imageproSourcery);
				// The 32/64 bit choice is shown only on 64 bit Windows.
				if(is64)									
					AwtX.gridBagAdd(box2,j, -1, 2, 2, 13, dox_imageprobitselect);/*CONDITIONAL-DELETE*/

				AwtX.gridBagAdd(box2,j, -1, 1, 1, 13, lst_videosetupname);
				// Column 1 puts each "Use" choice beside the input it selects.
				AwtX.gridBagAdd(box2,1, -1, 1, 1, 17,
								dox_usevideosetup.getComponent1(110,-1));
				AwtX.gridBagAdd(box2,j, -1, 1, 1, 13, fi_videosetupfile);
				AwtX.gridBagAdd(box2,1, -1, 1, 1, 17,
								dox_usevideosetup.getComponent1(102,-1));
				
				
				MuiPanel panel = new MuiPanel(new GridBagLayout()); 
				AwtX.gridBagAdd(panel, j, -1, 2, 1, 17, on_sourceryAutoStart);
				AwtX.gridBagAdd(box_installimageprodriver,j, -1, 1, 1, 13,1,box2);
				AwtX.gridBagAdd(box_installimageprodriver,j, -1, 1, 1, 13,1,new MuiBox1(frases, "Options", new MuiScrollPanel(panel,0, 2)));
			}																/*CONDITIONAL-DELETE*/
		}																	/*CONDITIONAL-DELETE*/

		/**
		 * Set by initWhenSelected.
		 */
		protected boolean init = false ;

		//===================================================
		// Load lists and registry values on first selection.
		//===================================================
		protected void
		initWhenSelected()
		{
			// Runs only once. Later calls must not reload the registry, or they would overwrite
			// what the user has since edited.
			if (init)
				return ;

			init = true ;

			// The format list must be filled before loadParms, because loadParms keeps a stored
			// name only if the list already has it. In the other order the default name would
			// always win. setMuiDisable comes last because loadParms changes the file/name choice.
			loadFormatNames();
			loadParms();
			setMuiDisable();
		}

		//===================================================
		// Show feature option in list.
		//===================================================
		public void
		addTo(MoiFrases frases,
			MuiDoxInput dox_willwhat,		// IO: List of options.
			MuiFlip flip_willwhat,			// IO: What MuiBox to show when option selected.
			boolean is_selected)			// I:  0 not selected, 1 if initially selected.
		{																
			// 8321 (install) and 8322 (uninstall) are the option codes that run tests.
			dox_willwhat.addItem(frases,															
				"Install " + pxlib.getBoardName() + " ImagePro Driver",
				8321, true);													
			flip_willwhat.addFlip(8321, box_installimageprodriver);					
			// The uninstall option is listed only when an uninstall page exists.
			if (box_uninstallimageprodriver != null)								/*CONDITIONAL-DELETE*/
			{																		/*CONDITIONAL-DELETE*/
			    dox_willwhat.addItem(frases,										/*CONDITIONAL-DELETE*/
		    		"UnInstall " + pxlib.getBoardName() + " ImagePro Driver",
			    	8322, true);			                                       /*CONDITIONAL-DELETE*/
				flip_willwhat.addFlip(8322, box_uninstallimageprodriver);			/*CONDITIONAL-DELETE*/
			}																		/*CONDITIONAL-DELETE*/
			// Preselects the install option.
			if (is_selected)														/*CONDITIONAL-DELETE*/
	    		dox_willwhat.updateVar(8321);										/*CONDITIONAL-DELETE*/
		}																

		//===================================================
		// Enable inputs that fit the selected drivers.
		//===================================================
		protected void
		setMuiDisable()																/*CONDITIONAL-DELETE*/
		{																/*CONDITIONAL-DELETE*/
			// Auto start matters only with the Sourcery driver.
			on_sourceryAutoStart.setActive(on_imageproSourcery.getTheVar().get() != 0, 0);/*CONDITIONAL-DELETE*/
			// The file input and the name list are live only for the Stand-Alone driver, and at
			// most one of them is live at a time, following the 102/110 choice.
			fi_videosetupfile.setActive(on_imageproStandAlone.getTheVar().get()!=0&&
										dox_usevideosetup.getTheVar().get()==102,0) ;/*CONDITIONAL-DELETE*/
			lst_videosetupname.setActive(on_imageproStandAlone.getTheVar().get()!=0&&
										dox_usevideosetup.getTheVar().get()==110,0);	/*CONDITIONAL-DELETE*/
		}																/*CONDITIONAL-DELETE*/

		//===================================================
		// Returns buttons to enable.
		//===================================================
		public int
		btnsEnabled(int willwhat_selected)								/*CONDITIONAL-DELETE*/
		{																/*CONDITIONAL-DELETE*/
			// The first call for this feature triggers the one-time load of format names and
			// registry values.
			initWhenSelected();													/*CONDITIONAL-DELETE*/

			int btns ;																			/*CONDITIONAL-DELETE*/

			btns = btnsVisible(willwhat_selected) ;			/*CONDITIONAL-DELETE*/

			if ((on_imageproSourcery.getTheVar().get()==0) && on_imageproStandAlone.getTheVar().get()==0)												/*CONDITIONAL-DELETE*/
			{																/*CONDITIONAL-DELETE*/
				// With neither driver checked there is nothing to copy, so bit 2 is cleared; for
				// example, 14 becomes 12.
				btns &= ~2 ;		/*CONDITIONAL-DELETE*/
			}																/*CONDITIONAL-DELETE*/
																			/*CONDITIONAL-DELETE*/
			return btns;													/*CONDITIONAL-DELETE*/
		}																/*CONDITIONAL-DELETE*/
		//===================================================
		//===================================================
		public int
		btnsVisible(int willwhat_selected)								/*CONDITIONAL-DELETE*/
		{																/*CONDITIONAL-DELETE*/
			return btnsVisible() ; 						/*CONDITIONAL-DELETE*/
		}																/*CONDITIONAL-DELETE*/
		//===================================================
		//===================================================
		public int
		btnsVisible()									/*CONDITIONAL-DELETE*/
		{																/*CONDITIONAL-DELETE*/
			int btns ;
																				/*CONDITIONAL-DELETE*/
			btns = 14;				/*CONDITIONAL-DELETE*/
			// 14 sets bits 2, 4 and 8.
			return btns;													
		}																/*CONDITIONAL-DELETE*/
		//===================================================
		// Returns statuses to show.
		//===================================================
		public int
		statsVisible(int willwhat_selected)			/*CONDITIONAL-DELETE*/
		{																			/*CONDITIONAL-DELETE*/
			return  16 ;				/*CONDITIONAL-DELETE*/
		}																			/*CONDITIONAL-DELETE*/

		//===================================================
		// Handle  MUI input from events, other than button press.
		//===================================================
		private void
		getMuiInput()								/*CONDITIONAL-DELETE*/
		{																/*CONDITIONAL-DELETE*/
		}																/*CONDITIONAL-DELETE*/


		//===================================================
		// Execute operation action.
		//===================================================
		public void
		muiAction(Object input,				// I: who got input.
				Object output,				// I: to whom to send output.
				Object info)				// I: misc info.
		{																/*CONDITIONAL-DELETE*/
			// Any input change re-applies the enable rules in setMuiDisable.
			if (input instanceof MuiInput)
			{
				getMuiInput();												/*CONDITIONAL-DELETE*/
				setMuiDisable();										/*CONDITIONAL-DELETE*/
			}																/*CONDITIONAL-DELETE*/

			// The outer dialog's buttons depend on these two checkboxes, so its enables are
			// recomputed too.
			if (input.equals(on_imageproSourcery) || input.equals(on_imageproStandAlone))				/*CONDITIONAL-DELETE*/
			{																/*CONDITIONAL-DELETE*/
				s.setMuiDisable();										/*CONDITIONAL-DELETE*/
			}																/*CONDITIONAL-DELETE*/
		}																/*CONDITIONAL-DELETE*/

		//===================================================
		// Install.
		//===================================================
		protected void
		runInstall(int btn_cnt,			// I: Button index pressed.
				MuiErrorContext eC,		//I/O: error context.
				Component c,			// I: component
				XCLIBOpenDriverServices driver1)
		{
			int is64     = driver1.isWindows64?1:0;										/*CONDITIONAL-DELETE*/
			int isApp64  = Jpximage.pixelptrsize() == 8?1:0;
			/*------------------------------------
			 * Install driver.
			 *------------------------------------*/
			boolean fail = false ;	
			try																/*CONDITIONAL-DELETE*/
			{																/*CONDITIONAL-DELETE*/
				String srcfile ;
				// Every existing directory in ipDirList gets the driver, not just the first found.
				// If none exist, nothing is copied, fail stays false, and the registry is still
				// written below.
				for (int i=0; i<ipDirList.length; i++)
				{
					if(!(new MoiFile(ipDirList[i])).exists())
						continue;
					if(on_imageproSourcery.getTheVar().get() != 0)
					{
						srcfile = driver1.pathImageProSourcery32Driver;
						// A failed copy sets fail but does not stop the loop, so the remaining
						// directories are still tried.
						if (!driver1.fileCopyRunas2(eC,
								srcfile,
								(ipDirList[i] + File.separator  + (new MoiFile(srcfile)).getName()), true))														/*CONDITIONAL-DELETE*/
						fail = true ;																/*CONDITIONAL-DELETE*/
					}
					if(on_imageproStandAlone.getTheVar().get() != 0)
					{	
						srcfile = "" ;
						// Windows 95, 98 and ME get their own Stand-Alone file. All other systems
						// get the 32 bit one.
						if (!driver1.isWin95&&!driver1.isWin98&&!driver1.isWinME)
							srcfile = driver1.pathImageProStandAlone32Driver;
						else
							srcfile = driver1.pathImageProStandAlone95Driver;
						if (!driver1.fileCopyRunas2(eC,
								srcfile,
								(ipDirList[i] + File.separator  + (new MoiFile(srcfile)).getName()), true))														/*CONDITIONAL-DELETE*/
						fail = true ;																/*CONDITIONAL-DELETE*/
					}
				}
			}
			catch (IOException e)
			{
				ErrLog.post(eC,e) ;
			    fail = true ;
			}
			catch (InterruptedException e)
			{
				ErrLog.post(eC,e) ;
			    fail = true ;
			}
			if (fail)
			{
				ErrLog.postErrorECS(0, eC,mesgCantInstallDriver); 
			}

			/*------------------------------------
			 * Update registry.
			 *------------------------------------*/
			boolean is_err = true;														/*CONDITIONAL-DELETE*/
			try																		/*CONDITIONAL-DELETE*/
			{																		/*CONDITIONAL-DELETE*/
				// The registry is written even when a copy above failed.
				is_err = !saveParms(eC);												/*CONDITIONAL-DELETE*/
			}																		/*CONDITIONAL-DELETE*/
			catch (IOException e)											/*CONDITIONAL-DELETE*/
			{																		/*CONDITIONAL-DELETE*/
				ErrLog.post(eC,e) ;														/*CONDITIONAL-DELETE*/
			}																		/*CONDITIONAL-DELETE*/
			catch (InterruptedException e)											/*CONDITIONAL-DELETE*/
			{																		/*CONDITIONAL-DELETE*/
				ErrLog.post(eC,e) ;														/*CONDITIONAL-DELETE*/
			}																		/*CONDITIONAL-DELETE*/
			if (is_err)																/*CONDITIONAL-DELETE*/
			{																		/*CONDITIONAL-DELETE*/
				ErrLog.postErrorECS(0, eC,XXLIBOpenDriverParms.mesgCantSaveReg);
			}																		/*CONDITIONAL-DELETE*/
			else																	/*CONDITIONAL-DELETE*/
			{																		/*CONDITIONAL-DELETE*/
				ErrLog.postLog(eC,"Registry key " + HKEY + "\\" + SUBKEY			/*CONDITIONAL-DELETE*/
					+ " set.");														/*CONDITIONAL-DELETE*/
			}																		/*CONDITIONAL-DELETE*/
		}			    															/*CONDITIONAL-DELETE*/

		//===================================================
		// Uninstall.
		//===================================================
		protected void
		runRemove(int btn_cnt,			// I: Button index pressed.
				MuiErrorContext eC,		//I/O: error context.
				Component c,			// I: component
				XCLIBOpenDriverServices driver1)
		{																/*CONDITIONAL-DELETE*/
			int is64     = driver1.isWindows64?1:0;										/*CONDITIONAL-DELETE*/
			int isApp64  = Jpximage.pixelptrsize() == 8?1:0;									/*CONDITIONAL-DELETE*/

			/*------------------------------------
			 * Uninstall driver.
			 *------------------------------------*/
			boolean fail = false;	
			// Only the file names are used. Every known driver name is tried in every directory,
			// whichever driver was installed.
			String delfd[] =
			{	
				driver1.pathImageProSourcery32Driver,
				driver1.pathImageProStandAlone32Driver,
				driver1.pathImageProStandAlone95Driver,
			};
			String delf ;
			try																	
			{
				for (int i=0; i<ipDirList.length; i++)
				{
					for (int j=0; j<delfd.length; j++)
					{
						delf = ipDirList[i] + File.separator + (new MoiFile(delfd[j]).getName());
						// Only files that exist are deleted, so a missing file is not counted as a
						// failure.
						if ((new MoiFile(delf)).exists())
						{	
							if (driver1.fileDeleteRunas2(eC, delf, true) == false)
								fail = true;
						}
					}
				}
			}
			catch (IOException e)
			{																	
				ErrLog.post(eC,e) ;												
				fail = true;												
			}																	
			catch (InterruptedException e)										
			{																	
				ErrLog.post(eC,e) ;												
				fail = true;												
			}																	
			if (fail)															
			{																	
				ErrLog.postErrorECS(0, eC,mesgCantUninstallDriver);							
			}																	

			/*------------------------------------
			 * Uninstall registry.
			 *------------------------------------*/
			int err = -1;														
			try																	
			{																	
				err = cleanParms(eC) ;										
			}																	
			catch (IOException e)										
			{																	
				ErrLog.post(eC,e) ;												
			}																	
			catch (InterruptedException e)										
			{																	
				ErrLog.post(eC,e) ;												
			}																	

			// err stays -1 if cleanParms throws, and then the error is posted. err 1 (no key
			// found) posts neither the log nor the error.
			if (err == 0)														
			{																	
				ErrLog.postLog(eC,"Registry key " + HKEY + "\\" + SUBKEY0
					+ " removed.");												
			}																	
			if (err == -1)														
			{																	
				ErrLog.postErrorECS(0, eC,XXLIBOpenDriverParms.mesgCantRemoveReg);
			}																	
		}																

		//===================================================
		// Install/Uninstall.
		//===================================================
		public void
		run(int willwhat_selected,		// I: Option selected.
			int btn_cnt,				// I: Button index pressed.
			int statusi,				// I: installed status.
			MuiErrorContext eC,			//I/O: error context.
			Component c,				// I: component
			XXAPDriverServices driver1)	// I: driver services interface
		{																						
			// On the install option, button 4 removes instead of installing.
			if (willwhat_selected == 8321 && btn_cnt != 4)
				runInstall(  btn_cnt, eC, c, (XCLIBOpenDriverServices)driver1);	

			// The two tests above cannot both hold, so one call either installs or removes, never
			// both.
			if (willwhat_selected == 8322 
				|| (willwhat_selected == 8321 && btn_cnt == 4))
				runRemove(  btn_cnt, eC, c, (XCLIBOpenDriverServices)driver1);	

		}																						

		//===================================================
		// Read from registry.
		//===================================================
		protected void
		loadParms() 
		{
			boolean b= false;																		/*CONDITIONAL-DELETE*/
			int sourceryAutoStart =																	/*CONDITIONAL-DELETE*/
				WinPeer.RegQueryValueDword(HKEY, SUBKEYXCAP, 0,/*CONDITIONAL-DELETE*/
					"XCAPSourceryAutoStart", 0);		
			String videoformatfile =																/*CONDITIONAL-DELETE*/
				WinPeer.RegQueryValueString(HKEY, SUBKEY, 0,
					"ImageProVideoFormatFile");
			String videoformatname =																/*CONDITIONAL-DELETE*/
				WinPeer.RegQueryValueString(HKEY, SUBKEY, 0,
					"ImageProVideoFormatName");
			on_sourceryAutoStart.updateVar(sourceryAutoStart);										/*CONDITIONAL-DELETE*/
			// A missing value shows as an empty file name.
			fi_videosetupfile.updateVar(videoformatfile==null?"":videoformatfile);					/*CONDITIONAL-DELETE*/
			// Used when no name is stored, or when the stored name is not in the current list.
			String defvideoname =																	/*CONDITIONAL-DELETE*/
				PIXCI.enumXclibFormatNames(-1,0);													/*CONDITIONAL-DELETE*/
			b = (videoformatname !=null && lst_videosetupname.hasItem(videoformatname));				/*CONDITIONAL-DELETE*/
			lst_videosetupname.setVar(															/*CONDITIONAL-DELETE*/
					new RefObjectVar(b?videoformatname:defvideoname));							/*CONDITIONAL-DELETE*/
			// File mode is chosen only when a file is stored and no name is. Otherwise, including
			// when nothing is stored, name mode is used.
			if(videoformatname == null&& videoformatfile!=null)																			/*CONDITIONAL-DELETE*/
				dox_usevideosetup.updateVar(102);													/*CONDITIONAL-DELETE*/
			else
				dox_usevideosetup.updateVar(110);
		}																					/*CONDITIONAL-DELETE*/

		//===================================================
		// Delete from registry.
		//===================================================
		protected int
		cleanParms(MuiErrorContext eC) 
		throws IOException, InterruptedException											/*CONDITIONAL-DELETE*/
		{																/*CONDITIONAL-DELETE*/
			// Starts at 1, meaning neither key existed. Math.min folds each delete into it: 0 if
			// every present key was deleted, -1 if any delete failed. For example, SUBKEY deleted
			// (0) but SUBKEY0 failing (-1) gives -1.
			int ret = 1;														
																					
			if (WinPeer.RegIsKey(HKEY, SUBKEY, 0))																	
				ret = Math.min(ret, 
					(RuntimeX.execRegDeleteKey(eC, HKEY, SUBKEY, 0, 4) == 0) 
						? 0 : -1);
																					
			if (WinPeer.RegIsKey(HKEY, SUBKEY0, 0))																
				ret = Math.min(ret, 
					(RuntimeX.execRegDeleteKey(eC, HKEY, SUBKEY0, 0, 4) == 0) 
						? 0 : -1);														
																					
			return ret;														
		}																/*CONDITIONAL-DELETE*/

		//===================================================
		// Write to registry.
		//===================================================
		protected boolean
		saveParms(MuiErrorContext eC)												/*CONDITIONAL-DELETE*/
		throws IOException, InterruptedException											/*CONDITIONAL-DELETE*/
		{																/*CONDITIONAL-DELETE*/
			/*------------------------------------
			 * Either the file name or the format name is saved.
			 *------------------------------------*/
			String videoformatfile = "", videoformatname = "";
			// Only the chosen setting carries a value. The other is written as an empty string, so
			// a value left from the other mode is overwritten.
			if (dox_usevideosetup.getTheVar().get() == 102)
				videoformatfile = fi_videosetupfile.getTheVar().get();			
			else
				videoformatname =(String)lst_videosetupname.getTheVar().get();

			// The key is created before its values are set.
			RuntimeX.execRegCreateKey(eC, HKEY, SUBKEY, 0, 4);
			 
			// The three writes are joined with a bitwise OR, so all three always run and any
			// nonzero result makes the whole save fail; for example, results 0, 0 and 1 give 1,
			// and the method returns false.
			int ret =
			RuntimeX.execRegSetValueString
			(eC, HKEY, SUBKEY, 0, "ImageProVideoFormatFile", videoformatfile, 4)
			|
			RuntimeX.execRegSetValueString
			(eC, HKEY, SUBKEY, 0, "ImageProVideoFormatName", videoformatname, 4)
			|
			RuntimeX.execRegSetValueDword
			(eC, HKEY, SUBKEYXCAP, 0, "XCAPSourceryAutoStart", 
			on_sourceryAutoStart.getTheVar().get(), 4)
			;

			if (ret != 0)
			{																/*CONDITIONAL-DELETE*/
				return false;												/*CONDITIONAL-DELETE*/
			}																/*CONDITIONAL-DELETE*/
			return true;													
		}																/*CONDITIONAL-DELETE*/

		//===================================================
		// Get available video format names.
		//===================================================
		protected void
		loadFormatNames()											 
		{																/*CONDITIONAL-DELETE*/
			Kpxdevinfo devinfo = new Kpxdevinfo();							/*CONDITIONAL-DELETE*/
			try																/*CONDITIONAL-DELETE*/
			{																/*CONDITIONAL-DELETE*/

				long uip[] = new long[] {0};
				// peer1 puts a handle into uip[0]; open3, getDevInfo and close3 use it, and peer0
				// releases it.
				KxclibPeer.peer1(uip);
				KxclibPeer.open3(uip[0], "-00", "-DM 1", null, null);
				KxclibPeer.getDevInfo(uip[0], 1, 0, devinfo);
				KxclibPeer.close3(uip[0]);
				KxclibPeer.peer0(uip);
			} 																/*CONDITIONAL-DELETE*/
			catch (JpxerrnoException ex)									/*CONDITIONAL-DELETE*/
				{ 															/*CONDITIONAL-DELETE*/
			}																/*CONDITIONAL-DELETE*/

			// Cleared first so a second call does not add every name twice.
			lst_videosetupname.removeAll();
			String item;													/*CONDITIONAL-DELETE*/
			int i = 0;														/*CONDITIONAL-DELETE*/
			// Names are taken by index from 0 until the first null.
			for (;;)														/*CONDITIONAL-DELETE*/
			{																/*CONDITIONAL-DELETE*/
				item = PIXCI.enumXclibFormatNames(devinfo.model,i);		/*CONDITIONAL-DELETE*/
				if (item == null)											/*CONDITIONAL-DELETE*/
				{															/*CONDITIONAL-DELETE*/
					break;													/*CONDITIONAL-DELETE*/
				}															/*CONDITIONAL-DELETE*/
				lst_videosetupname.addItem(null, item, item);						/*CONDITIONAL-DELETE*/
				i++;														/*CONDITIONAL-DELETE*/
			}																/*CONDITIONAL-DELETE*/
		}																/*CONDITIONAL-DELETE*/

		//===================================================
		// Show help text for the help button.
		//===================================================
		protected void
		muiActionHelpBtn(
			int btn_cnt,				// I: Button pressed count.
			Object in_sel)				// I: Pointer to instigating object e.g. MuiButton.
		{																/*CONDITIONAL-DELETE*/
			/*----------------------
			 * Prepare.
			 *----------------------*/
		 	if (in_sel.equals(XXLIBOpenDriverAssistDialog.this.btn_help))								/*CONDITIONAL-DELETE*/
		 	{															/*CONDITIONAL-DELETE*/
				MoiFrases frases =										/*CONDITIONAL-DELETE*/
					new MoiFrases(this.getClass()) ;			
				Frase[] fs1 = Frase.roff(MuiStyle.largeLabelFont(),		/*CONDITIONAL-DELETE*/
					XXLIBOpenDriverAssistDialog.this.mesgAreaWidth,									
					mesgFormat0123(											
					frases.ftext(mesgTwainHelp1))) ;
				Frase[] fs2 = Frase.roff(MuiStyle.largeLabelFont(),		/*CONDITIONAL-DELETE*/
					XXLIBOpenDriverAssistDialog.this.mesgAreaWidth,									
					mesgFormat0123(											
					frases.ftext(mesgTwainHelp2))) ;
				new MuiMesgDialog(XXLIBOpenDriverAssistDialog.this.getFrame(),								
					true,													
					65536,										
					XXLIBOpenDriverAssistDialog.this.getFraseTitle(),							
					XXLIBOpenDriverAssistDialog.this.getScriptTitle(),							
					Frase.build(fs1, 1, fs2),								
					MuiStyle.largeLabelFont()) ;						
		 	}															/*CONDITIONAL-DELETE*/
		}																/*CONDITIONAL-DELETE*/
	}
}
