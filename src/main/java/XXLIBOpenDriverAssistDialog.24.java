import java.awt.Component;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Vector;

class XXLIBOpenDriverAssistDialog
	extends XXAPDriverAssistDialog
{
	/**
	 * Carries a message for the driver-assist steps; the Frase form keeps only its string() text.
	 */
	class ODAException extends Exception
	{
		public ODAException(String message)
		{
			super(message);
		}
		
		public ODAException(Frase message)
		{
			super(message.string());
		}
	}

	//------------------------------------------------------------
	// Describes a feature of the library driver.
	//------------------------------------------------------------
	class Feature 
	{
		/**
		 * Flag bits meant to be ORed into one mask.
		 */
		static final int LOADONLY		= 1 << 0;
		static final int INSTALLONLY	= 1 << 0;
		static final int UPDATEONLY		= 1 << 1;
		static final int NOTADMIN		= 1 << 2;
		static final int NOTROOT		= 1 << 3;

		/**
		 * Base feature: every method is a no-op or returns an empty mask, so a subclass overrides
		 * only what it uses.
		 */
		public void addTo(MoiFrases span, MuiDoxInput dox, MuiFlip topFlip,
			boolean livefeat)
		{
		}
		
		//------------------------------------------------------------
		// Runs the feature's command.
		//------------------------------------------------------------
		public void run(int cmd, int parm, int vc, MuiErrorContext mec, 
				Component parent, XCLIBOpenDriverServices dsi)
		{
			// Do-nothing for generic feature.
		}

		//------------------------------------------------------------
		// Returns bit-mask of toolbar buttons in refresh-mode.
		//------------------------------------------------------------
		public int btnsEnabled(int vc)
		{
			return 0;
		}

		//------------------------------------------------------------
		// Returns bit-mask of toolbar buttons in apply-mode.
		//------------------------------------------------------------
		public int btnsVisible(int vc)
		{
			// The per-vc form passes to the plain form, so a subclass may override either one.
			return btnsVisible();
		}

		//------------------------------------------------------------
		// Returns bit-mask of toolbar buttons in apply-mode.
		//------------------------------------------------------------
		public int btnsVisible()
		{
			return 0;
		}

		//------------------------------------------------------------
		// Returns bit-mask of status boxes in effect.
		//------------------------------------------------------------
		public int statsVisible(int cmd)
		{
			return 0;
		}
		
		//------------------------------------------------------------
		// Handles help button associated with this feature.
		//
		// Parms:
		//	btnn: button-id in MuiAction;
		//	evtarg: event argument.
		//------------------------------------------------------------
		protected void muiActionHelpBtn(
			int btnn, 
			Object evtarg) 
		{
		}
	}	//end:class Feature


	/**
	 * Installs and removes the frame-server driver and edits its registry parameters. Array slot 0
	 * holds the defaults and slots 1..8 hold servers 0..7.
	 */
	class FrameServerDriver
		extends XXAPDriverAssistDialog.Feature
		implements MuiInputee
	{
		//============================================================
		// User interface.
		//============================================================
		//Contains name of video-format file.
		protected MuiFileInput fi_formatFile;
		
		//Contains name of selected video-format.
		protected MuiLostInput lst_formatName;
		
		//Select <Source>VideoFormatFile</Source> or <Source>VideoFormatName</Source>.
		protected MuiDoxInput dox_useFormat;
		
		//Selects <Source>ForceBitsPerPixie</Source> parameter.
		protected MuiListInput lst_sampleBits;

		//Selects <Source>RightJustifyConversion</Source> parameter.
		protected MuiListInput lst_sampleLsb;
		
		//Selects <Source>ForceRGB</Source> parameter.
		protected MuiListInput lst_sampleColor;

		//Selects <Source>LogFile</Source> parameter.
		protected MuiOnInput on_useLogpath;
		
		//Specifies <Source>LogFile</Source> parameter.
		protected MuiFileInput fi_logpath;
		
		//Selects <Source>SampleMode</Source> parameter.
		protected MuiListInput lst_sampleMode;
		
		//Selects <Source>ForceSampleRate</Source> parameter.
		protected MuiOnInput on_useSampleRate;
		
		//Specifies <Source>ForceSampleRate</Source> parameter.
		protected MuiNumInput ni_sampleRate;
					
		// Server-N with which parameters are associated.
		protected MuiNumInput ni_serverN;
		
		//Specifies <Source>ForceMinWidth</Source> parameter.
		protected MuiNumInput ni_minWidth;
		
		//Specifies <Source>ForceMinHeight</Source> parameter.
		protected MuiNumInput ni_minHeight;
		
		//Specifies <Source>ForceMaxWidth</Source> parameter.
		protected MuiNumInput ni_maxWidth;
		
		//Specifies <Source>ForceMaxHeight</Source> parameter.
		protected MuiNumInput ni_maxHeight;
		
		//Selects <Source>ForceMinWidth</Source> parameter.
		protected MuiOnInput on_useMinWidth;
		
		//Selects <Source>ForceMinHeight</Source> parameter.
		protected MuiOnInput on_useMinHeight;
		
		//Selects <Source>ForceMaxWidth</Source> parameter.
		protected MuiOnInput on_useMaxWidth;
		
		//Selects <Source>ForceMaxHeight</Source> parameter.
		protected MuiOnInput on_useMaxHeight;
		
		//------------------------------------------------------------
		// Server-specific override.
		//------------------------------------------------------------
		//Selects server-specific override.
		protected MuiOnInput on_useAll;
		
		//============================================================
		// State.
		//============================================================
		// Registry parameters location.
		protected String HKEY = "HKLM";
		/**
		 * Each server's override sits in a two-digit subkey below this key, e.g. server 3 under
		 * ...\FrameServer\03.
		 */
		protected String SUBKEY = "SOFTWARE\\EPIX\\PIXCI\\FrameServer";

		// Registry parameters. Indexed by server-N + 1, 0 = default.
		int[] _useAll = new int[9];
		int[] _forceBits = new int[9];
		int[] _forceRGB = new int[9];
		int[] _lsbConvert = new int[9];
		int[] _sampleMode = new int[9];
		int[] _forceMinWidth = new int[9];
		int[] _forceMinHeight = new int[9];
		int[] _forceMaxWidth = new int[9];
		int[] _forceMaxHeight = new int[9];
		int[] _useMinWidth = new int[9];
		int[] _useMinHeight = new int[9];
		int[] _useMaxWidth = new int[9];
		int[] _useMaxHeight = new int[9];
		String[] _formatFile = new String[9];
		String[] _formatName = new String[9];
		int[] _useFormat = new int[9];
		String[] _logFile = new String[9];
		int[] _useLogFile = new int[9];
		double[] _forceSampleRate = new double[9];
		int[] _useSampleRate  = new int[9];
		int[] _logFlags = new int[9];
		int[] _useLogFlags = new int[9];
		int[] _propertyFlags = new int[9];
		int[] _usePropertyFlags = new int[9];
		String[] _driverParms = new String[9];
		int[] _useDriverParms = new int[9];
				
		
		//------------------------------------------------------------
		// Starts an external program to install the driver.
		//------------------------------------------------------------
		protected void runInstall(int cmd, MuiErrorContext mec, Component parent,
				XCLIBOpenDriverServices dsi)
		{
			boolean failed = false;
			try {
				// Minimize application.
				try {
					// The window is minimized here and restored in the finally block, whatever the
					// outcome.
					if (XXAP.initToolTask())
						WinPeer.BackgroundTaskMinimize(
						XXAP.theMainFrame.gethWnd());
					else
						WinPeer.SetShowWindow(
						XXAP.theMainFrame.gethWnd(), 
						6);
				}
				catch (WinPeerException ex) {}
	
				// Remove previous driver(s).
				this.remove(mec, dsi, true);
					
				// Install driver.
				String dir = XXAP.getHomePath("../drivers/frameserver/i386");
				if ( dsi.isWindows64 )
					dir = XXAP.getHomePath("../drivers/frameserver/x86_64");
				int x1;
				// Create pre-load directories.
				int nservers = ((RefInt)ni_serverN.getTheVar()).get();
				// One server installs straight from the architecture directory. Several servers
				// each get a numbered preload directory (server 3 -> .../03) holding their own
				// copies of both DLLs. A count of zero or less installs nothing and is not counted
				// as a failure.
				if ( nservers == 1 ) {
					x1 = RuntimeX.execRunas(mec, new String [] {
							XXLIBOpenDriverAssistDialog.this.getDevconPath(), "dp_add",
							"PIXCIserverdriver.inf"
							}, new File(dir), 7);
					if ( x1 != dsi.ERROR_SUCCESS )
						failed = true;
				}
				else {
					for ( int servern = 0; servern < nservers; servern++ ) {
						String preloadDir = dir  + "/" + StringX.padLeft(Integer.toString(servern, 10), 2, '0');
						dsi.fileCopyRunas2(mec, dir + "/PIXCIServer.dll", 
							preloadDir + "/PIXCIServer.dll", false);
						dsi.fileCopyRunas2(mec, dir + "/PIXCIServerDriver.dll", 
							preloadDir + "/PIXCIServerDriver.dll", false);
						x1 = RuntimeX.execRunas(mec, new String [] {
								XXLIBOpenDriverAssistDialog.this.getDevconPath(), "dp_add",
								"PIXCIserverdriver.inf"
								}, new File(preloadDir), 7);
						// A failed server does not stop the loop; the others are still installed,
						// and the whole install is then reported as failed.
						if ( x1 != dsi.ERROR_SUCCESS )
							failed = true;
					}
				}
				
				// Notify.
				MuiStyle.notifyMovement(1<<4);
			}
			catch (FileNotFoundException ex) {
				ErrLog.post(mec, ex);
				failed = true;
			}
			catch (XXAPDriverAssistDialog.ODAException ex) {
				ErrLog.post(mec, ex);
				failed = true;
			}
			catch (IOException ex) {
				ErrLog.post(mec, ex);
				failed = true;
			}
			catch (InterruptedException ex) {
				ErrLog.post(mec, ex);
				failed = true;
			}
			finally {
				// Restore application.
				try {
					if (XXAP.initToolTask())
						WinPeer.BackgroundTaskNormalize(
						XXAP.theMainFrame.gethWnd());
					else
						WinPeer.SetShowWindow(
						XXAP.theMainFrame.gethWnd(), 
						1);
				}
				catch (WinPeerException ex) {}
			}
			
			// Registry parameters are written only after a successful install.
			if ( failed ) {
				ErrLog.postErrorECS(0, mec, XXLIBOpenDriverAssistDialog.this.mesgCantInstallDriver);
				return;
			}
	
			// Save registry paramteres.
			boolean savefail = true;
			try {
				savefail = !this.saveParms(mec);
			}
			catch (IOException ex) { ErrLog.post(mec, ex); }
			catch (InterruptedException ex) { ErrLog.post(mec, ex); }
			if ( savefail )
				ErrLog.postErrorECS(0, mec, XXLIBOpenDriverParms.mesgCantSaveReg); 
			else
				ErrLog.postLog(mec, "Registry key " + this.HKEY + "\\" + this.SUBKEY + " set."); 
		}
	
	
		//------------------------------------------------------------
		// Starts an external program to remove the driver.
		//------------------------------------------------------------
		protected void runRemove(int cmd, MuiErrorContext mec, Component parent,
				XCLIBOpenDriverServices dsi)
		{
			// Remove driver.
			try {
				// Minimize application.
				try {
					if (XXAP.initToolTask())
						WinPeer.BackgroundTaskMinimize(
						XXAP.theMainFrame.gethWnd());
					else
						WinPeer.SetShowWindow(
						XXAP.theMainFrame.gethWnd(), 
						6);
				}
				catch (WinPeerException ex) {}
	
				// Delete services and packages.
				this.remove(mec, dsi, false);
				
				// Notify.
				MuiStyle.notifyMovement(1<<4);
			}
			finally {
				// Restore application.
				try {
					if (XXAP.initToolTask())
						WinPeer.BackgroundTaskNormalize(
						XXAP.theMainFrame.gethWnd());
					else
						WinPeer.SetShowWindow(
						XXAP.theMainFrame.gethWnd(), 
						1);
				}
				catch (WinPeerException ex) {}
			}
			
			// Remove registry parmaters.
			int x1 = -1;
			try {
				x1 = this.cleanParms(mec);
			}
			catch (IOException ex) { ErrLog.post(mec, ex); }
			catch (InterruptedException ex) { ErrLog.post(mec, ex); }
			if ( x1 == 0 )
				ErrLog.postLog(mec, "Registry key " + this.HKEY + "\\" + this.SUBKEY + " removed."); 
			if ( x1 == -1 )
				ErrLog.postErrorECS(0, mec, XXLIBOpenDriverParms.mesgCantRemoveReg); 
		}

		
		//------------------------------------------------------------
		// Removes driver(s).
		//------------------------------------------------------------
		private void remove(MuiErrorContext mec, XCLIBOpenDriverServices dsi,
				boolean deleted)
		{
			try {
			
				// Remove services.
				String dir = XXAP.getHomePath("../drivers/frameserver/i386");
				if ( dsi.isWindows64 )
					dir = XXAP.getHomePath("../drivers/frameserver/x86_64");
				int num = 0;
				// Nine hardware ids are tried: -1 is the unnumbered "ROOT\PIXCIServer", and 0..7
				// append the server number.
				for ( int servern = -1; servern < 8; servern++ ) {
						// -1 => "ROOT\PIXCIServer", 0 => "ROOT\PIXCIServer0", 1 => "ROOT\PIXCIServer1", ...
					String hwid = "ROOT\\PIXCIServer";
					String preloadDir = dir;
					if ( servern >= 0 ) {
						hwid += Integer.toString(servern, 10);
						preloadDir = dir + "/" + StringX.padLeft(Integer.toString(servern, 10), 2, '0');
					}
					// For a plain remove (deleted=false), "remove" is issued for every id without
					// checking whether it exists.
					if ( deleted ) {
						Vector devquery = devconFindDevice(mec, dsi, hwid);
						num += devquery.size();	// Does hwid exist?
						if ( devquery.size() == 0 )
							continue;
					}
					RuntimeX.execRunas(mec, new String [] {
							XXLIBOpenDriverAssistDialog.this.getDevconPath(), "remove", hwid
							}, new File(preloadDir), 7);
				}
				
				// Remove packages.
				Vector pkgs = devconFindPackage(mec, dsi, "EPIX, Inc.", "EPIX#INC", "Cameras");
				for ( int packn = 0; packn < pkgs.size(); packn++ )
					RuntimeX.execRunas(mec, new String [] {
							XXLIBOpenDriverAssistDialog.this.getDevconPath(), "dp_delete",
							(String )pkgs.elementAt(packn)
							}, null, 7);
			}
			catch (FileNotFoundException ex) { ErrLog.post(mec, ex); }
			catch (XXAPDriverAssistDialog.ODAException ex) { ErrLog.post(mec, ex); }
			catch (IOException ex) { ErrLog.post(mec, ex); }
			catch (InterruptedException ex) { ErrLog.post(mec, ex); }
		}
		
		//------------------------------------------------------------
		// Installs or removes the driver according to the command.
		//------------------------------------------------------------
		@Override
		public void run(int cmd, int parm, int vc, MuiErrorContext mec, 
				Component parent, XXAPDriverServices dsi0)
		{
			// 8209 installs unless parm is 4; with parm 4 it removes instead. 8210 always removes.
			if ( cmd == 8209 
			  		&&  		parm != 4 ) {
				this.runInstall(cmd, mec, parent, (XCLIBOpenDriverServices )dsi0);
			}
			// && binds tighter than ||, so this reads 8210 || (8209 && parm == 4).
			if ( cmd == 8210 
			  || cmd == 8209
			  		&&  		parm == 4 ) {
				this.runRemove(cmd, mec, parent, (XCLIBOpenDriverServices )dsi0);
			}
		}
		
		
		//============================================================
		//Registry parameters.
		//============================================================
		//------------------------------------------------------------
		//Loads parameter variables from Registry data. Ahead of 
		//setMuiInputN.
		//------------------------------------------------------------
		protected void loadParms()
		{
			// Load defaults.
			this.loadParmsN(0);
			
			// Load server-specific override.
			for ( int servern = 0; servern < 8; servern++ ) {
				// Loop index 0..7 names the subkey; the arrays are written at servern+1.
				String subkey1 = this.SUBKEY + "\\" + IntX.toString(servern, 10, 2);
				// A server counts as overridden only if its subkey exists, and only then are its
				// values loaded.
				this._useAll[servern+1] = (WinPeer.RegIsKey(this.HKEY, subkey1, 0) ? 1 : 0);
				if ( this._useAll[servern+1] != 0 )
					this.loadParmsN( servern+1);
			}
		}
		
		//------------------------------------------------------------
		//Loads parameter variables from Registry data for server-N.
		//
		//Parms:
		//	servern: server-N + 1, or 0 for default;
		//------------------------------------------------------------
		protected void loadParmsN(int servern)
		{
			// servern 0 reads the base key; servern N >= 1 reads subkey N-1, e.g. 1 -> ...\00.
			String subkey1 = this.SUBKEY;
			if ( servern >= 1 )
				subkey1 += "\\" + IntX.toString(servern-1, 10, 2);

			// Load parms.
			this._forceBits[servern] = WinPeer.RegQueryValueDword(this.HKEY, subkey1, 0, "ForceBitsPerPixie", this._forceBits[servern]);
			this._forceRGB[servern] = WinPeer.RegQueryValueDword(this.HKEY, subkey1, 0, "ForceRGB", this._forceRGB[servern]);
			this._lsbConvert[servern] = WinPeer.RegQueryValueDword(this.HKEY, subkey1, 0, "RightJustifyConversion", this._lsbConvert[servern]);
			this._sampleMode[servern] = WinPeer.RegQueryValueDword(this.HKEY, subkey1, 0, "SampleMode", this._sampleMode[servern]);
			this._formatFile[servern] = WinPeer.RegQueryValueString(this.HKEY, subkey1, 0, "VideoFormatFile");
			// Absent strings become "" so the length() calls below cannot throw.
			if ( this._formatFile[servern] == null )
				this._formatFile[servern] = "";
			this._formatName[servern] = WinPeer.RegQueryValueString(this.HKEY, subkey1, 0, "VideoFormatName");
			if ( this._formatName[servern] == null )
				this._formatName[servern] = "";
			// Chooses file mode ('f') only when no format name is stored and a file is. Otherwise
			// name mode ('n') applies, even when both are empty.
			this._useFormat[servern] = ( this._formatName[servern].length() <= 0 
				&& this._formatFile[servern].length() != 0 ) ? 'f' : 'n';
			String s = WinPeer.RegQueryValueString(this.HKEY, subkey1, 0, "LogFile");
			// An absent or empty LogFile turns logging off and keeps the previous path in
			// _logFile.
			if ( s == null || s.length() <= 0 ) {
				this._useLogFile[servern] = 0;
			}
			else {
				this._useLogFile[servern] = 1;
				this._logFile[servern] = s;
			}
			// -1 is the fallback. Any negative result turns the limit off and leaves the stored
			// size alone.
			int minWidth = WinPeer.RegQueryValueDword(this.HKEY, subkey1, 0, "ForceMinWidth", -1);
			int minHeight = WinPeer.RegQueryValueDword(this.HKEY, subkey1, 0, "ForceMinHeight", -1);
			int maxWidth = WinPeer.RegQueryValueDword(this.HKEY, subkey1, 0, "ForceMaxWidth", -1); 
			int maxHeight = WinPeer.RegQueryValueDword(this.HKEY, subkey1, 0, "ForceMaxHeight", -1); 
			
			this._useMinWidth[servern] = (minWidth >= 0) ? 1 : 0;
			this._useMinHeight[servern] = (minHeight >= 0) ? 1 : 0;
			this._useMaxWidth[servern] = (maxWidth >= 0) ? 1: 0;
			this._useMaxHeight[servern] = (maxHeight >= 0) ? 1 : 0;
			if ( minWidth >= 0 )
				this._forceMinWidth[servern] = minWidth;
			if ( minHeight >= 0 )
				this._forceMinHeight[servern] = minHeight;
			if ( maxWidth >= 0 )
				this._forceMaxWidth[servern] = maxWidth;
			if ( maxHeight >= 0 )
				this._forceMaxHeight[servern] = maxHeight;
 
			this._useLogFlags[servern] = 0;
			// These values are read only if present; otherwise their use flag stays 0 and the last
			// value is kept.
			if ( WinPeer.RegIsValue(this.HKEY, subkey1, 0, "LogFlags") )
			{
				this._useLogFlags[servern] = 1;
				this._logFlags[servern] = WinPeer.RegQueryValueDword(this.HKEY, subkey1, 0, "LogFlags", this._logFlags[servern]);
			}
			
			this._usePropertyFlags[servern] = 0;
			if ( WinPeer.RegIsValue(this.HKEY, subkey1, 0, "PropertyFlags") )
			{
				this._usePropertyFlags[servern] = 1;
				this._propertyFlags[servern] = WinPeer.RegQueryValueDword(this.HKEY, subkey1, 0, "PropertyFlags", this._propertyFlags[servern]);
			}
			
			this._useDriverParms[servern] = 0;
			if ( WinPeer.RegIsValue(this.HKEY, subkey1, 0, "DriverParms") )
			{
				this._useDriverParms[servern] = 1;
				this._driverParms[servern] = WinPeer.RegQueryValueString(this.HKEY, subkey1, 0, "DriverParms");
			}

			this._useSampleRate[servern] = 0;
			try {
				// Read as string, convert to double (to accomodate IEEE representation).
				String s1 = WinPeer.RegQueryValueString(this.HKEY, subkey1, 0, "ForceSampleRate");
				// The null check is needed because Double.parseDouble(null) throws
				// NullPointerException, which the catch below would not handle.
				if ( s1  != null ) {
					double frameRate = Double.parseDouble(s1);
					// A zero, negative or unparsable rate leaves the override off.
					if ( frameRate > 0 ) {
						this._useSampleRate[servern] = 1;
						this._forceSampleRate[servern] = frameRate;
					}
				}
			}
			catch (NumberFormatException ex) {}
			
			return;
		}
		
		//------------------------------------------------------------
		// Updates user-interface items with values from given index
		// into parameter variables.
		//
		// Parms:
		//	servern:	server-N + 1 (0 = default).
		//------------------------------------------------------------
		protected void setMuiInputN(int servern)
		{
			this.lst_sampleLsb.updateVar(this._lsbConvert[servern]);
			this.lst_sampleMode.updateVar(this._sampleMode[servern]);
			this.lst_sampleBits.updateVar(this._forceBits[servern]);
			this.lst_sampleColor.updateVar(this._forceRGB[servern]);
			this.on_useSampleRate.updateVar(this._useSampleRate[servern]);
			this.on_useMinWidth.updateVar(this._useMinWidth[servern]);
			this.on_useMinHeight.updateVar(this._useMinHeight[servern]);
			this.on_useMaxWidth.updateVar(this._useMaxWidth[servern]);
			this.on_useMaxHeight.updateVar(this._useMaxHeight[servern]);
			this.ni_sampleRate.updateVar(this._forceSampleRate[servern]);
			this.ni_minWidth.updateVar(this._forceMinWidth[servern]);
			this.ni_minHeight.updateVar(this._forceMinHeight[servern]);
			this.ni_maxWidth.updateVar(this._forceMaxWidth[servern]);
			this.ni_maxHeight.updateVar(this._forceMaxHeight[servern]);
			
			this.fi_formatFile.updateVar(this._formatFile[servern] == null ? "" : this._formatFile[servern]);
			this.dox_useFormat.updateVar(this._useFormat[servern]);
			// An absent name, or one the list does not offer, falls back to the name from
			// enumXclibFormatNames(-1, 0).
			String dfltName = PIXCI.enumXclibFormatNames(-1, 0);
			if ( this._formatName[servern] == null || !this.lst_formatName.hasItem(this._formatName[servern]) )
				lst_formatName.setVar(new RefObjectVar(dfltName));
			else
				lst_formatName.setVar(new RefObjectVar(this._formatName[servern]));

			this.fi_logpath.updateVar(this._logFile[servern]);
			this.on_useLogpath.updateVar(this._useLogFile[servern]);
			
			this.on_useAll.updateVar(this._useAll[servern]);
		}
		
		
		//------------------------------------------------------------
		//Gets user-interface items and updates selected parameter 
		//variabls.
		//
		// Parms:
		//	servern:	server-N + 1 (0 = default).
		//------------------------------------------------------------
		protected void getMuiInputN(int servern)
		{
			// Inverse of setMuiInputN: copies the current controls into slot servern (0 =
			// defaults, N = server N-1).
			this._lsbConvert[servern] = this.lst_sampleLsb.getTheVar().get();
			this._sampleMode[servern] = this.lst_sampleMode.getTheVar().get();
			this._forceBits[servern] = this.lst_sampleBits.getTheVar().get();
			this._forceRGB[servern] = this.lst_sampleColor.getTheVar().get();
			this._useSampleRate[servern] = this.on_useSampleRate.getTheVar().get();
			this._useMinWidth[servern] = this.on_useMinWidth.getTheVar().get();
			this._useMinHeight[servern] = this.on_useMinHeight.getTheVar().get();
			this._useMaxWidth[servern] = this.on_useMaxWidth.getTheVar().get();
			this._useMaxHeight[servern] = this.on_useMaxHeight.getTheVar().get();
			// The numeric controls are cast to their concrete holders: the rate to RefDbl, the
			// sizes to RefInt.
			this._forceSampleRate[servern] = ((RefDbl )this.ni_sampleRate.getTheVar()).get();
			this._forceMinWidth[servern] = ((RefInt )this.ni_minWidth.getTheVar()).get();
			this._forceMinHeight[servern] = ((RefInt )this.ni_minHeight.getTheVar()).get();
			this._forceMaxWidth[servern] = ((RefInt )this.ni_maxWidth.getTheVar()).get();
			this._forceMaxHeight[servern] = ((RefInt )this.ni_maxHeight.getTheVar()).get();
			
			this._formatFile[servern] = this.fi_formatFile.getTheVar().get();
			this._useFormat[servern] = this.dox_useFormat.getTheVar().get();
			this._formatName[servern] = (String )this.lst_formatName.getTheVar().get();
			
			this._logFile[servern] = this.fi_logpath.getTheVar().get();
			this._useLogFile[servern]= this.on_useLogpath.getTheVar().get();

			this._useAll[servern] = this.on_useAll.getTheVar().get();
		}
		
		/**
		 * Clears registry parameters.
		 * 
		 * @return 1 if the key is absent, 0 if it was removed, -1 on failure.
		 */
		protected int cleanParms(MuiErrorContext mec)
			throws IOException, InterruptedException
		{
			// Math.min(1, 0 or -1) gives 0 when the delete tool exits with 0 and -1 otherwise.
			int x1 = 1;
			if ( WinPeer.RegIsKey(this.HKEY, this.SUBKEY, 0) )
				x1 = Math.min(x1, 
					RuntimeX.execRegDeleteKeyTree(mec, HKEY, this.SUBKEY, 0, 4) == 0 ? 0 : -1);
		
			return x1;
		}
		
		//------------------------------------------------------------
		// Returns true if successful.
		//
		// Parms:
		//	mec: appended (!null);
		//------------------------------------------------------------
		protected boolean saveParms(MuiErrorContext mec) 
			throws IOException, InterruptedException
		{
			// Delete all old registry values.
			this.cleanParms(mec);
			
			// Save defaults.
			boolean allok = saveParmsN(mec, 0);

			// Save server-specific override.
			for ( int servern = 1; servern <= 8; servern++ ) {
				// Only servers whose override is on get a subkey. The tree was cleared above, so
				// overrides that were switched off do not remain.
				if ( this._useAll[servern] != 0 ) {
					if ( !saveParmsN(mec, servern) ) {
						allok = false;
					}
				}
			}
			
			return allok;
		}
	}	//end:class FrameServerDriver
}	//end:class XXLIBOpenDriverAssistDialog
