import java.awt.Component;
import java.io.IOException;
import java.util.Vector;

class XXLIBOpenDriverAssistDialog extends XXAPDriverAssistDialog {

	class ODAException extends Exception {
		public ODAException(String s) {
			super(s);
		}

		public ODAException(Frase frase) {
			super(frase.string());
		}
	}

	/**
	 * Base behaviour is a no-op: actions do nothing and every button and status mask is 0.
	 */
	class Feature {
		// activity bits
		static final int		LOADONLY			= 0x01;
		static final int		INSTALLONLY			= 0x01;
		static final int		UPDATEONLY			= 0x02;
		static final int		NOTADMIN			= 0x04;
		static final int		NOTROOT				= 0x08;
		
		public void addTo(MoiFrases f, MuiDoxInput pdi, MuiFlip flip, boolean showNotes) {}
		public void run(int idx, int act, int actSub, MuiErrorContext mec, 
				Component richParent, XCLIBOpenDriverServices ods) {}
		public int btnsEnabled(int idx) {return 0x0000;}
		public int btnsVisible(int selectedCamera) {return btnsVisible();}
		public int btnsVisible() {return 0x0000;}
		public int statsVisible(int idx) {return 0x0000;}
		protected void muiActionHelpBtn(int idx, Object originator) {}
	}
	
	class FrameServerDriver extends XXAPDriverAssistDialog.Feature implements MuiInputee {
		protected MuiNumInput	ni_sampleRate;

		// Media Foundation Frame Server Camera Driver
		protected String	HKEY				= "HKLM";
		protected String	SUBKEY				= "SOFTWARE\\EPIX\\PIXCI\\FrameServer";		// default parms under all
		
		// FrameServer integers
		int[]		_useAll				= new int[9];							// global use/not override
		/**
		 * Every per-device array has 9 slots: slot 0 holds the common settings and slots 1 to 8
		 * the devices, indexed by the same idx as saveParmsN.
		 */
		int[]		_forceBits			= new int[9];
		int[]		_forceRGB			= new int[9];
		int[]		_lsbConvert			= new int[9];
		int[]		_sampleMode			= new int[9];
		int[]		_forceMinWidth		= new int[9];
		int[]		_forceMinHeight		= new int[9];
		int[]		_forceMaxWidth		= new int[9];
		int[]		_forceMaxHeight		= new int[9];
		// FrameServer integer use masks
		int[]		_useMinWidth		= new int[9];
		int[]		_useMinHeight		= new int[9];
		int[]		_useMaxWidth		= new int[9];
		int[]		_useMaxHeight		= new int[9];

		String[]	_formatFile			= new String[9];
		String[]	_formatName			= new String[9];
		int[]		_useFormat			= new int[9];							// 102 selects the format file, else the format name

		// FrameServer String
		String[]	_logFile			= new String[9];
		int[]		_useLogFile			= new int[9];
		
		// FrameServer double
		double[]	_forceSampleRate	= new double[9];
		// FrameServer double use mask
		int[]		_useSampleRate		= new int[9];
		
		// log flags
		int[]		_logFlags			= new int[9];
		int[]		_useLogFlags		= new int[9];
		
		// hardware property flags
		int[]		_propertyFlags		= new int[9];
		int[]		_usePropertyFlags	= new int[9];

		// driver parameters
		String[]	_driverParms		= new String[9];
		int[]		_useDriverParms		= new int[9];

		/**
		 * Saves parameters to registry.
		 * @param pc Parent context;
		 * @param idx camera index to save, 1 = 1st; 
		 *		0 for the common settings.
		 * @return true=success
		 * @throws IOException on IO error.
		 * @throws InterruptedException 
		 */
		protected boolean saveParmsN(MuiErrorContext pc, int idx) throws IOException, InterruptedException {
			// A device slot with neither its own overrides nor its own log file writes nothing and
			// counts as success; the common slot (idx 0) is always written.
			if (idx > 0&&_useAll[idx] == 0 && _useLogFile[idx] == 0)
				return true;
			
			int rc, rc1 = 0, rc2 = 0, rc3 = 0, rc4 = 0, rc5 = 0, rc6 = 0, rc7 = 0, rc8 = 0, rc9 = 0, rc11 = 0, rc12 = 0, rc13 = 0, rc14 = 0, rc15 = 0, rc16 = 0, rc17 = 0, rc18 = 0;
			String subkey = SUBKEY;
			// Devices are numbered from 1 here, but their subkeys count from 0, so device 1 saves
			// under a subkey built from 0.
			if (idx >= 1)
				subkey += "\\"+IntX.toString(idx-1, 10, 2);

			// Create registry tree
			rc = RuntimeX.execRegCreateKey(pc, HKEY, subkey, 0, 4);
			// If the key cannot be created, no value is attempted.
			if (rc != 0)
				return false;

			// image parms
			if (idx == 0 || _useAll[idx] != 0) {					// global parms
				rc2 = RuntimeX.
						execRegSetValueDword(pc, HKEY, subkey, 0, "RightJustifyConversion", _lsbConvert[idx], 4);	// bool
				rc3 = RuntimeX.
						execRegSetValueDword(pc, HKEY, subkey, 0, "ForceBitsPerPixie", _forceBits[idx], 4);	// int

				rc4 = RuntimeX.
						execRegSetValueDword(pc, HKEY, subkey, 0, "ForceRGB", _forceRGB[idx], 4);			// bool
				rc5 = RuntimeX.
						execRegSetValueDword(pc, HKEY, subkey, 0, "SampleMode", _sampleMode[idx], 4);		// int
			}

			// frame-rate
			if ((idx == 0 || _useAll[idx] != 0)
				&& _useSampleRate[idx] != 0 && _forceSampleRate[idx] != 0.0) {
				// The value written is read from the sample-rate input field;
				// _forceSampleRate[idx] only has to be nonzero for the write to happen.
				double sr = ((RefDbl)ni_sampleRate.getTheVar()).get();
				rc7 = RuntimeX.
						execRegSetValueString(pc, HKEY, subkey, 0,
								"ForceSampleRate", MuiPeer.doubleToF(sr, 3), 4);		// double
			}
			
			// video format
			if (idx == 0 || _useAll[idx] != 0) {					// global parms
				// Only one of the two format values is written; the other is left as it already is
				// in the registry.
				if (_useFormat[idx] == 102) {
					rc8 = RuntimeX.
							execRegSetValueString(pc, HKEY, subkey, 0, "VideoFormatFile", _formatFile[idx], 4);		// string
				} else {
					rc9 = RuntimeX.
							execRegSetValueString(pc, HKEY, subkey, 0, "VideoFormatName", _formatName[idx], 4);		// string
				}
			}
			
			// extent ranges
			if (idx == 0 || _useAll[idx] != 0) {					// global parms
				// Each extent limit is written only when its own use mask is set.
				if (_useMinWidth[idx] != 0)
					rc11 = RuntimeX.
							execRegSetValueDword(pc, HKEY, subkey, 0, "ForceMinWidth", _forceMinWidth[idx], 4);	// int
				if (_useMinHeight[idx] != 0)
					rc12 = RuntimeX.
							execRegSetValueDword(pc, HKEY, subkey, 0, "ForceMinHeight", _forceMinHeight[idx], 4);	// int
				if (_useMaxWidth[idx] != 0)
					rc13 = RuntimeX.
							execRegSetValueDword(pc, HKEY, subkey, 0, "ForceMaxWidth", _forceMaxWidth[idx], 4);	// int
				if (_useMaxHeight[idx] != 0)
					rc14 = RuntimeX.
							execRegSetValueDword(pc, HKEY, subkey, 0, "ForceMaxHeight", _forceMaxHeight[idx], 4);	// int
			}
			
			// other
			if (idx == 0 || _useAll[idx] != 0) {					// global parms
				if (_usePropertyFlags[idx] != 0) {
					rc15 = RuntimeX.
							execRegSetValueDword(pc, HKEY, subkey, 0, "PropertyFlags", _propertyFlags[idx], 4);	// int
				}
				if (_useDriverParms[idx] != 0) {
					rc16 = RuntimeX.
							execRegSetValueString(pc, HKEY, subkey, 0, "DriverParms", _driverParms[idx], 4);		// string
				}
			}
			
			// log parms
			if (_useLogFile[idx] != 0 && _logFile[idx].length() > 0) {
				// Log settings ignore _useAll, so a device can keep its own log file or flags
				// while using the common image settings; an empty log file name is not written.
				rc17 = RuntimeX.
						execRegSetValueString(pc, HKEY, subkey, 0, "LogFile", _logFile[idx], 4);				// string
			}
			if (_useLogFlags[idx] != 0) {
				rc18 = RuntimeX.
						execRegSetValueDword(pc, HKEY, subkey, 0, "LogFlags", _logFlags[idx], 4);				// int
			}

			// Every write above is tried even after an earlier one fails; any nonzero result makes
			// the whole save return false.
			rc |= rc1|rc2|rc3|rc4|rc5|rc6|rc7|rc8|rc9|rc11|rc12|rc13|rc14|rc15|rc16|rc17|rc18;
			if (rc != 0)
				return false;
			return true;
		}

		/**
		 * Finds devices with a specified DeviceID.
		 * @param mec Error context; null to not display error messages.
		 * @param ods
		 * @param deviceID Device name.
		 * @return upper-cased lines of devcon output that start with the DeviceID.
		 */
		protected Vector devconFindDevice(MuiErrorContext mec, 
				XCLIBOpenDriverServices ods,  String deviceID) {
			// On any failure the devices found so far are returned, and the error is posted only
			// when mec is not null.
			Vector devices = new Vector();
			try {
				// Both the ID and the output lines are upper-cased, so the match ignores case and
				// the returned lines are upper case.
				deviceID = deviceID.toUpperCase();
				String output = RuntimeX.
						execStdin(mec, new String[] {XXLIBOpenDriverAssistDialog.this.getDevconPath(), "find", deviceID}, false, mec!=null);
				// Removes carriage returns so lines can be split on '\n' alone.
				output = StringX.removeChar(output, '\r');
				Vector so = StringX.parseLines(output, '\n');
				for (int i=0; i < so.size(); i++) {
					String s = ((String) so.elementAt(i)).toUpperCase();
					// A line matches only when, after trimming, it starts with the ID and a
					// backslash; for example, "ROOT" matches "ROOT\..." but not "ROOTX\...".
					if (!s.trim().startsWith(deviceID+"\\"))
						continue;
					devices.addElement(s);
				}
			} catch (XXAPDriverAssistDialog.ODAException e) {
				if (mec != null)
					ErrLog.post(mec, e);
			} catch (IOException e) {
				if (mec != null)
					ErrLog.post(mec, e);
			} catch (InterruptedException e) {
				if (mec != null)
					ErrLog.post(mec, e);
			}
			
			return devices;
		}
		
		/**
		 * Finds filenames of driver packages with a specified provider and class.
		 * @param mec Error context; null to not display error messages.
		 * @param ods
		 * @param name provider name to match.
		 * @param provider not used.
		 * @param classs class name to match.
		 */
		protected Vector devconFindPackage(MuiErrorContext mec, 
				XCLIBOpenDriverServices ods, String name, String provider, String classs) {
			Vector devices = new Vector();
			try {
				// OEMnn.INF:
				//     Provider:      ...
				//     Class Name:    ...
				String output = RuntimeX.
						execStdin(mec, new String[] {XXLIBOpenDriverAssistDialog.this.getDevconPath(), "dp_enum"}, false, mec!=null);
				output = StringX.removeChar(output, '\r');
				Vector lines = StringX.parseLines(output, '\n');
				// Stops two lines short so i+1 and i+2 stay in range; a header in the last two
				// lines is never matched.
				for (int i=0; i < lines.size()-2; i++) {
					String l0 = ((String) lines.elementAt(i)).toUpperCase();		// OEMnn.INF:
					if (!l0.startsWith("OEM") || !l0.endsWith(".INF"))
						continue;
					String l1 = ((String) lines.elementAt(i+1)).toUpperCase();
					String l2 = ((String) lines.elementAt(i+2)).toUpperCase();
					// detail lines are indented
					if (!l1.startsWith(" ") || !l2.startsWith(" "))
						continue;
					// "Provider:", "Class Name:"
					if (!l1.trim().startsWith("PROVIDER:")) {
						// Swapping lets the Provider and Class lines appear in either order.
						String t = l1;
						l1 = l2;
						l2 = t;
					}
					if (!l1.trim().startsWith("PROVIDER:") || !l2.trim().startsWith("CLASS:"))
						continue;
					String p = l1.trim().substring(("PROVIDER:").length());
					String c = l2.trim().substring(("CLASS:").length());
					// Both sides are upper-cased and passed through StringX.removeNonDigitLetters
					// before being compared.
					if (   StringX.removeNonDigitLetters(p).equals
								(StringX.removeNonDigitLetters(name.toUpperCase()))
						&& StringX.removeNonDigitLetters(c).equals
								(StringX.removeNonDigitLetters(classs.toUpperCase())))
						;
					else
						continue;
					// "OEMnn.INF:"
					devices.addElement(l0);
					// Skips the two detail lines already used, so they are not tried as headers.
					i += 2;
				}
			}
			catch (XXAPDriverAssistDialog.ODAException e) {
				if (mec != null)
					ErrLog.post(mec, e);
			} catch (IOException e) {
				if (mec != null)
					ErrLog.post(mec, e);
			} catch (InterruptedException e) {
				if (mec != null)
					ErrLog.post(mec, e);
			}

			return devices;
		}

		/** Handle button push.
		 */
		@Override
		protected void muiActionHelpBtn(int idx, Object originator) {
			// Only the help button is handled; other originators do nothing.
			if (originator.equals(XXLIBOpenDriverAssistDialog.this.btn_help)) {
				MoiFrases f = new MoiFrases(getClass());
				Frase mesgs[] = Frase.roff(MuiStyle.largeLabelFont(), XXLIBOpenDriverAssistDialog.this.mesgAreaWidth, 
					Frase.format(f.ftext("Media Foundation Frame Server drivers are supported under Windows 10, version 1809 or later.")));
				Frase mesgs2[] = Frase.roff(MuiStyle.largeLabelFont(), XXLIBOpenDriverAssistDialog.this.mesgAreaWidth, 
					Frase.format(f.ftext("The 'Common' allows setting options for all devices; the common settings can be selectively overridden for each device.  The Activity Log File, if used, should not be shared among devices.")));
				new MuiMesgDialog(XXLIBOpenDriverAssistDialog.this.getFrame(), true, 65536, 
						XXLIBOpenDriverAssistDialog.this.getFraseTitle(), XXLIBOpenDriverAssistDialog.this.getScriptTitle(), 
						Frase.build(mesgs, 1, mesgs2), MuiStyle.largeLabelFont());
				return;
			}
		}
	}
}
