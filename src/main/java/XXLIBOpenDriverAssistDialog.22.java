import java.awt.Component;
import java.io.IOException;

// This class provides a dialog for driver configuration.

class XXLIBOpenDriverAssistDialog extends XXAPDriverAssistDialog {

	//=================
	//class Feature
	//=================
	class Feature {
		static final int LOADONLY = 1 << 0;
		/**
		 * Same bit as LOADONLY, so a test on this bit matches either name.
		 */
		static final int INSTALLONLY = 1 << 0;
		static final int UPDATEONLY = 1 << 1;
		static final int NOTADMIN = 1 << 2;
		static final int NOTROOT = 1 << 3;

		public void addTo(MoiFrases driverFrases, MuiDoxInput dox_showBtns,
					MuiFlip flp_feature, boolean s)
		{}
		/**
		 * Base defaults return 0 or do nothing; driver classes override what they need.
		 */
		public int btnsEnabled(int execFlags) {
			return 0;
		}
		public int btnsVisible(int execFlags) {
			// Ignores the flags and uses the no-argument form.
			return btnsVisible();
		}
		public int btnsVisible() {
			return 0;
		}
		public int statsVisible(int execFlags) {
			return 0;
		}
		public void run(int execFlags, int rebootFlags, int options,
				MuiErrorContext ec, Component owner, XCLIBOpenDriverServices ocds)
		{}
		protected void muiActionHelpBtn(int actionFlags, Object source) {}
	}

	//=======
	//members
	//=======

	protected static String mesgTwainHelp1 =
		"The 'Sourcery' driver runs in conjunction with {2}; it cooperates "
		+ "with {2}'s 'Sourcery' feature. The 'Sourcery' driver allows sharing all of "
		+ "{2}'s sophisticated frame grabber and camera controls.";

	protected static String mesgTwainHelp2 =
		"The 'Stand Alone' driver runs without {2}, requiring minimal computer "
		+ "system resources and not requiring the presence of any other {1} "
		+ "imaging applications. The 'Stand Alone' driver provides a minimum of "
		+ "interactive frame grabber and camera controls.";

	//=================
	//class TwainDriver
	//=================
	//TWAIN driver.
	class TwainDriver extends XXAPDriverAssistDialog.Feature implements MuiInputee
	{
		//members
		protected MuiListInput lst_sampleBits;
		protected MuiOnInput on_autoClose,on_autoLive,on_fileXfer;
		protected MuiDoxInput dox_sampleLsb,dox_noUISnapMode;
		protected MuiDoxInput dox_sampleBits;
		protected MuiFileInput fi_videosetupfile;
		protected MuiLostInput lst_videosetupname;
		protected MuiDoxInput dox_usevideosetup;
		protected MuiOnInput on_sourceryAutoStart;
		/**
		 * TWAIN settings are kept per user, while the frame server uses HKLM.
		 */
		protected String HKEY = "HKCU";
		protected String SUBKEY = "SOFTWARE\\EPIX\\TWAIN\\PIXCI";
		protected String SUBKEYXCAP = "SOFTWARE\\EPIX\\XCAP";
		protected XXLIBOpenDriverAssistDialog s;

		//saveParms()
		//Save parameters: always in registry.
		//Return true if saved w/o error.
		protected boolean saveParms(MuiErrorContext ec)
			throws
				IOException,InterruptedException
		{
			// Each registry write's result is ORed in, so every write is still tried after a
			// failure and any nonzero result makes the method return false.
			int rcc = 0;

			//create subkey if needed
			RuntimeX.execRegCreateKey(ec, HKEY, SUBKEY, 0, 4);

			//save var to registry
			rcc |= RuntimeX.execRegSetValueDword(
				ec, HKEY, SUBKEY, /*reserved*/0, "TwainForceDialogClose",
				on_autoClose.getTheVar().get(), 4);
			rcc |= RuntimeX.execRegSetValueDword(
				ec, HKEY, SUBKEY, /*reserved*/0, "TwainShowUIVideoMode",
				(on_autoLive.getTheVar().get() == 1) ? 0x6C: 0, 4);
			rcc |= RuntimeX.execRegSetValueDword(
				ec, HKEY, SUBKEY, /*reserved*/0, "TwainAllowFileTransferMode",
				on_fileXfer.getTheVar().get(),
				4);
			rcc |= RuntimeX.execRegSetValueDword(
				ec, HKEY, SUBKEY, /*reserved*/0, "TwainRightJustifyConversion",
				dox_sampleLsb.getTheVar().get(),
				4);
			rcc |= RuntimeX.execRegSetValueDword(
				ec, HKEY, SUBKEY, /*reserved*/0, "TwainNoUISnapMode",
				dox_noUISnapMode.getTheVar().get(),
				4);
			// This one value goes under SUBKEYXCAP, not the TWAIN subkey.
			rcc |= RuntimeX.execRegSetValueDword(
				ec, HKEY, SUBKEYXCAP, /*reserved*/0, "XCAPSourceryAutoStart",
				on_sourceryAutoStart.getTheVar().get(),
				4);

			// With 'n' the list value is saved as the default and the force value as 0; otherwise
			// they swap, so at most one of the pair is nonzero.
			if (dox_sampleBits.getTheVar().get() == 'n')
			{	rcc |= RuntimeX.execRegSetValueDword(
					ec, HKEY, SUBKEY, /*reserved*/0, "TwainDefaultBitsPerSample",
					lst_sampleBits.getTheVar().get(),
					4);
				rcc |= RuntimeX.execRegSetValueDword(
					ec, HKEY, SUBKEY, /*reserved*/0, "TwainForceBitsPerSample",
					0,
					4);
			}
			else
			{	rcc |= RuntimeX.execRegSetValueDword(
					ec, HKEY, SUBKEY, /*reserved*/0, "TwainDefaultBitsPerSample",
					0,
					4);
				rcc |= RuntimeX.execRegSetValueDword(
					ec, HKEY, SUBKEY, /*reserved*/0, "TwainForceBitsPerSample",
					lst_sampleBits.getTheVar().get(),
					4);
			}

			// With 'f' the file is saved and the name is written empty; otherwise the reverse, so
			// only one of the two is set.
			if (dox_usevideosetup.getTheVar().get() == 'f')
			{
				rcc |= RuntimeX.execRegSetValueString(
					ec, HKEY, SUBKEY, /*reserved*/0, "TwainVideoFormatFile",
					fi_videosetupfile.getTheVar().get(),
					4);
				rcc |= RuntimeX.execRegSetValueString(
					ec, HKEY, SUBKEY, /*reserved*/0, "TwainVideoFormatName",
					"",
					4);
			}
			else
			{
				rcc |= RuntimeX.execRegSetValueString(
					ec, HKEY, SUBKEY, /*reserved*/0, "TwainVideoFormatFile",
					"",
					4);
				rcc |= RuntimeX.execRegSetValueString(
					ec, HKEY, SUBKEY, /*reserved*/0, "TwainVideoFormatName",
					(String) lst_videosetupname.getTheVar().get(),
					4);
			}
			return(rcc != 0) ? false: true;
		}//end saveParms()

		//loadFormatNames()
		//Scan current format names and load into lst_videosetupname scrolling
		//list.
		protected void loadFormatNames()
		{
			Kpxdevinfo xclibDevParms = new Kpxdevinfo();
			// If the driver call throws, the exception is dropped and xclibDevParms keeps its
			// constructed values, which still pick the format list below.
			try
			{   long[] hPxd = {0};
				// hPxd is a one-element array so the call can hand back the handle.
				KxclibPeer.peer1(hPxd);
				KxclibPeer.open3(hPxd[0], "-00", "-DM 1", null, null);
				KxclibPeer.getDevInfo(hPxd[0], 1,
					0, xclibDevParms);
				KxclibPeer.close3(hPxd[0]);
				KxclibPeer.peer0(hPxd);
			}
			catch (JpxerrnoException jpxe) {}
			//insert menu items
			lst_videosetupname.removeAll();
			// Indices run up from 0 and stop at the first null; a null at index 0 leaves the list
			// empty.
			for (int i = 0; true; i++)
			{	String format =
					PIXCI.enumXclibFormatNames(xclibDevParms.model, i);
				if (format == null)
					break;
				lst_videosetupname.addItem(null, format, format);
			}
		}//end loadFormatNames()

		//muiActionHelpBtn()
		//Show help text on the driver variants when the help button is used.
		@Override
		protected void muiActionHelpBtn(int actionFlags, Object source)
		{
			// Only the dialog's help button shows the text; source must not be null.
			if (source.equals(XXLIBOpenDriverAssistDialog.this.btn_help))
			{	MoiFrases frases = new MoiFrases(getClass());
				// The messages hold {1} and {2} markers, passed through mesgFormat0123 before
				// being wrapped to mesgAreaWidth.
				Frase[] help1 = Frase.roff(MuiStyle.largeLabelFont(),
					XXLIBOpenDriverAssistDialog.this.mesgAreaWidth,
					XXLIBOpenDriverAssistDialog.this.mesgFormat0123(
						frases.ftext(XXLIBOpenDriverAssistDialog.mesgTwainHelp1)));
				Frase[] help2 = Frase.roff(MuiStyle.largeLabelFont(),
					XXLIBOpenDriverAssistDialog.this.mesgAreaWidth,
					XXLIBOpenDriverAssistDialog.this.mesgFormat0123(
						frases.ftext(XXLIBOpenDriverAssistDialog.mesgTwainHelp2)));
				new MuiMesgDialog(XXLIBOpenDriverAssistDialog.this.getFrame(), true, 65536,
					XXLIBOpenDriverAssistDialog.this.getFraseTitle(),
					XXLIBOpenDriverAssistDialog.this.getScriptTitle(),
					Frase.build(help1, 1, help2),
					MuiStyle.largeLabelFont());
			}
		}//end muiActionHelpBtn()
	}//end class TwainDriver

	//==================
	//class FrameServerDriver
	//==================
	//Frame server driver.
	class FrameServerDriver extends XXAPDriverAssistDialog.Feature implements MuiInputee
	{	//
		//members
		//
		protected MuiFileInput fi_formatFile;
		protected MuiLostInput lst_formatName;
		protected MuiDoxInput dox_useFormat;
		protected MuiListInput lst_sampleBits;
		protected MuiListInput lst_sampleLsb;
		protected MuiListInput lst_sampleColor;
		protected MuiOnInput on_useLogpath;
			protected MuiFileInput fi_logpath;
		protected MuiListInput lst_sampleMode;
		protected MuiOnInput on_useSampleRate;
			protected MuiNumInput ni_sampleRate;
		protected MuiNumInput ni_serverN;
		protected MuiNumInput ni_minWidth;
		protected MuiNumInput ni_minHeight;
		protected MuiNumInput ni_maxWidth;
		protected MuiNumInput ni_maxHeight;
		protected MuiOnInput on_useMinWidth;
		protected MuiOnInput on_useMinHeight;
		protected MuiOnInput on_useMaxWidth;
		protected MuiOnInput on_useMaxHeight;
		protected MuiOnInput on_useAll;
			protected MuiFlip flp_useAll;
		protected MuiCard card_serverN;
		protected MuiBoxN box_installframesourcedriver;
		protected MuiBoxN box_uninstallframesourcedriver;
		/**
		 * Per-server arrays below are sized MAXN+1, so indices 0 to 8 are valid (9 slots).
		 */
		protected final int MAXN = 8;
		protected int lastN = 0;
		protected int maxN = 0;
		/**
		 * Machine-wide key, unlike the per-user TWAIN settings.
		 */
		protected String HKEY = "HKLM";
		protected String SUBKEY = "SOFTWARE\\EPIX\\PIXCI\\FrameServer";
		//N-specific vars
		int[] _useAll = new int[MAXN+1];
		int[] _forceBits = new int[MAXN+1];
		int[] _forceRGB = new int[MAXN+1];
		int[] _lsbConvert = new int[MAXN+1];
		int[] _sampleMode = new int[MAXN+1];
		int[] _forceMinWidth = new int[MAXN+1];
		int[] _forceMinHeight = new int[MAXN+1];
		int[] _forceMaxWidth = new int[MAXN+1];
		int[] _forceMaxHeight = new int[MAXN+1];
		int[] _useMinWidth = new int[MAXN+1];
		int[] _useMinHeight = new int[MAXN+1];
		int[] _useMaxWidth = new int[MAXN+1];
		int[] _useMaxHeight = new int[MAXN+1];
		String[] _formatFile = new String[MAXN+1];
		String[] _formatName = new String[MAXN+1];
		int[] _useFormat = new int[MAXN+1];
		String[] _logFile = new String[MAXN+1];
		int[] _useLogFile = new int[MAXN+1];
		double[] _forceSampleRate = new double[MAXN+1];
		int[] _useSampleRate = new int[MAXN+1];
		int[] _logFlags = new int[MAXN+1];
		int[] _useLogFlags = new int[MAXN+1];
		int[] _propertyFlags = new int[MAXN+1];
		int[] _usePropertyFlags = new int[MAXN+1];
		String[] _driverParms = new String[MAXN+1];
		int[] _useDriverParms = new int[MAXN+1];
		/**
		 * Always false in this class.
		 */
		final boolean installParmsOnly = false;

	}//end class FrameServerDriver

}//end class XXLIBOpenDriverAssistDialog
