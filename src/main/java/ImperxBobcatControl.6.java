import java.io.OutputStream;

class ImperxBobcatControl extends CameraControlRS232
{
	MuiListInput         lst_out1Polarity;
	MuiListInput         lst_out1Mapping;
	MuiListInput         lst_out2Polarity;
	MuiListInput         lst_out2Mapping;
	MuiListInput         lst_strobe1Select;
	MuiListInput         lst_strobe2Select;
	MuiNumInput          ni_strobe1Position;
	MuiNumInput          ni_strobe2Position;
	MuiNumInput          ni_strobeDuration;
	MuiTextInput         txt_lutloadexp;

	boolean              isBobcat = false;
	boolean              isTiger = false;
	boolean              isCheetah = false;

/////////////////////////////////////////////////////////////////////////////////////////////

	protected void camDownloadID (CameraState camState) throws SerialControlException
	{
		ImperxBobcatState st = (ImperxBobcatState)camState;
		// Every field is cleared first, so a field the model's block never reads reports empty or
		// zero rather than a stale value. This covers Cheetah's part number and Tiger's exposure
		// limits, and any field left unread when a query throws partway.
		st.firmwareRev = "";
		st.firmwareBuild = "";
		st.assPart = "";
		st.camSerial = "";
		st.ccdSerial = "";
		st.manuDate = "";
		st.camType = "";
		st.temp = 0.;
		st.minWidth = 0;
		st.maxWidth = 0;
		st.minHeight = 0;
		st.maxHeight = 0;
		st.minLinePeriod = 0;
		st.minExposure = 0.;
		st.maxExposure = 0.;
		st.minFramePeriod = 0.;
		st.bootFrom = 0;
		st.bootSet = 0;
			int x;
			// Two 4-bit fields, then three bytes. For example, 0x12030405 gives "1 2 3.4.5".
			x = query(0x6004);  st.firmwareRev = ((x>>28)&15) + " " + ((x>>24)&15) + " " + ((x>>16)&255) + "." + ((x>>8)&255) + "." + (x&255);
		if (isBobcat)
		{
			x = query(0x6008);  st.firmwareBuild = ((x>>24)&255) + "." + ((x>>16)&255) + "." + ((x>>8)&255) + "." + (x&255);
			st.assPart = queryStr(0x7004) + queryStr(0x7008) + queryStr(0x700C) + queryStr(0x7010);
			st.camSerial = queryStr(0x7014) + queryStr(0x7018);
			st.ccdSerial = queryStr(0x701C) + queryStr(0x7020);
			st.manuDate = queryStr(0x7024) + queryStr(0x7028);
			st.camType = queryStr(0x702C) + queryStr(0x7030) + queryStr(0x7034) + queryStr(0x7038);
			// The low 16 bits hold the minimum and the high 16 bits the maximum. For example,
			// 0x0A000010 gives min 16 and max 2560.
			x = query(0x6080);  st.minWidth = x&65535;  st.maxWidth = (x>>16)&65535;
			x = query(0x6084);  st.minHeight = x&65535; st.maxHeight = (x>>16)&65535;
			x = query(0x608C);  st.minLinePeriod = (x>>16) & 65535;
			// Only the low 24 bits are used, then divided by 1000, so 1500 becomes 1.5.
			x = query(0x6094);  st.minExposure = (x & 16777215) / 1000.;
			x = query(0x6090);  st.maxExposure = (x & 16777215) / 1000.;
			x = query(0x6088);  st.minFramePeriod = (x & 16777215) / 1000.;
		}
		if (isTiger)
		{
			// Four 4-bit fields, then the low 16 bits. For example, 0x1234000A gives "1.2.3.4.10".
			x = query(0x6008);  st.firmwareBuild = ((x>>28)&15) + "." + ((x>>24)&15) + "." + ((x>>20)&15) + "." + ((x>>16)&15) + "." + (x&65535);
			// Unlike Bobcat, the Tiger string parts are joined with dots.
			st.assPart = queryStr(0x7000) + "." + queryStr(0x7004) + "." + queryStr(0x7008) + "." + queryStr(0x700C);
			st.camSerial = queryStr(0x7010) + queryStr(0x7014);
			st.ccdSerial = queryStr(0x7018) + queryStr(0x701C);
			st.manuDate = queryStr(0x7020) + queryStr(0x7024);
			st.camType = queryStr(0x7028) + "." + queryStr(0x702C) + "." + queryStr(0x7030) + "." + queryStr(0x7034) + "." + queryStr(0x7038);
			x = query(0x6070);  st.minWidth = x&65535;  st.maxWidth = (x>>16)&65535;
			x = query(0x6074);  st.minHeight = x&65535; st.maxHeight = (x>>16)&65535;
			x = query(0x6084);  st.minFramePeriod = (x & 16777215) / 1000.;
		}
		if (isCheetah)
		{
			x = query(0x6008);  st.firmwareBuild = ((x>>28)&15) + "." + ((x>>24)&15) + "." + ((x>>20)&15) + "." + ((x>>16)&15) + "." + (x&65535);
			x = query(0x6070);  st.minWidth = x&65535;  st.maxWidth = (x>>16)&65535;
			x = query(0x6074);  st.minHeight = x&65535; st.maxHeight = (x>>16)&65535;
			x = query(0x6084);  st.minFramePeriod = (x & 16777215) / 1000.;
			st.camSerial = queryStr(0x7010) + queryStr(0x7014);
			st.ccdSerial = queryStr(0x7018) + queryStr(0x701C);
		}
		camStatus (null, st, 0);
		try
		{
			if (isBobcat)  st.bootFrom = query(0x6000);
			if (isTiger || isCheetah)  st.bootFrom = query(0x5000);
		}
		catch (SerialControlException err)
		{
			st.bootFrom = 0;
		}
		// The boot selection starts equal to what the camera reports, so boot command 1 resends it
		// unchanged unless edited.
		st.bootSet = st.bootFrom;
		// a register that cannot be queried marks its feature as unavailable
		if (isBobcat)
		{
			try {query(0x014C);}                      catch (SerialControlException err)  {st.useAutoIris = 0;}
			try {query(0x05AC);}                      catch (SerialControlException err)  {st.useFval = 0;}
			try {query(0x05A8);}                      catch (SerialControlException err)  {st.useLval = 0;}
			try {query(0x05A0);}                      catch (SerialControlException err)  {st.useClspPolarity = 0;}
			try {query(0x05A4);}                      catch (SerialControlException err)  {st.useClspMapping = 0;}
			try {query(0x0570);}                      catch (SerialControlException err)  {st.useCc1Polarity = 0;}
			try {query(0x0578);}                      catch (SerialControlException err)  {st.useCc2Polarity = 0;}
			try {query(0x0574);}                      catch (SerialControlException err)  {st.useCc1Mapping = 0;}
			try {query(0x057C);}                      catch (SerialControlException err)  {st.useCc2Mapping = 0;}
			try {query(0x0580);}                      catch (SerialControlException err)  {st.useIn1Polarity = 0;}
			try {query(0x0588);}                      catch (SerialControlException err)  {st.useIn2Polarity = 0;}
			try {query(0x0584);}                      catch (SerialControlException err)  {st.useIn1Mapping = 0;}
			try {query(0x058C);}                      catch (SerialControlException err)  {st.useIn2Mapping = 0;}
		}
		// The output and strobe probes run for every model, while the input and CL probes above
		// run only for Bobcat. A flag is only ever cleared here, never set.
		try {query(0x0590);}                      catch (SerialControlException err)  {st.useOut1Polarity = 0;}
		try {query(0x0598);}                      catch (SerialControlException err)  {st.useOut2Polarity = 0;}
		try {query(0x0594);}                      catch (SerialControlException err)  {st.useOut1Mapping = 0;}
		try {query(0x059C);}                      catch (SerialControlException err)  {st.useOut2Mapping = 0;}
		try {query(0x055C);}                      catch (SerialControlException err)  {st.useStrobe1Select = 0;}
		try {query(0x0560);}                      catch (SerialControlException err)  {st.useStrobe2Select = 0;}
		try {query(0x0568);}                      catch (SerialControlException err)  {st.useStrobe1Position = 0;}
		try {query(0x056C);}                      catch (SerialControlException err)  {st.useStrobe2Position = 0;}
		try {query(0x0564);}                      catch (SerialControlException err)  {st.useStrobeDuration = 0;}
		super.camDownloadID(st);
	}

	protected void camPreset (OutputStream s,  CameraState camState,  int code) throws SerialControlException
	{
		if (isBobcat)
		{
			if (code==0)  send(s, 0x6060, 0, btn_camPresets[0].getLabel());
			if (code==1)  send(s, 0x606C, 0, btn_camPresets[1].getLabel());
		}
		if (isTiger || isCheetah)
		{
			send(s, 0x6060, 0, btn_camPresets[0].getLabel());
			send(s, 0x6064, 0, btn_camPresets[0].getLabel());
		}
	}

	protected int camEeprom (OutputStream s, CameraState camState, int op, int module) throws SerialControlException
	{
		ImperxBobcatState st = (ImperxBobcatState)camState;
		if (isBobcat)
		{
			// Each module's register is 4 bytes apart. For example, module 1 loads via 0x6068 and
			// saves via 0x6078.
			if (op=='l')  send(s, 0x6064+module*4, 0, btn_loadEeprom[module].getLabel());
			if (op=='s')  send(s, 0x6074+module*4, 0, btn_saveEeprom[module].getLabel());
		}
		if (isTiger || isCheetah)
		{
			// The one-based module number is written before the load or save write.
			if (op=='l')  send(s, 0x6060, module+1, btn_saveEeprom[module].getLabel());
			if (op=='l')  send(s, 0x6064, 0,        btn_saveEeprom[module].getLabel());
			if (op=='s')  send(s, 0x6060, module+1, btn_saveEeprom[module].getLabel());
			if (op=='s')  send(s, 0x6068, 0,        btn_saveEeprom[module].getLabel());
		}
		super.camEeprom(s, st, op, module);
		return 0;
	}

	protected int camCommand (OutputStream s,  CameraState camState,  int code) throws SerialControlException
	{
		ImperxBobcatState st = (ImperxBobcatState)camState;
		if (code==0)
		{
			if (isBobcat)
			{
				send(s, 0x0110, 2, btn_camCommand[0].getLabel());
				return 100;
			}
			if (isTiger)
			{
				send(s, 0x0110, 0, btn_camCommand[0].getLabel());
				send(s, 0x0110, 2, btn_camCommand[0].getLabel());
				return 100;
			}
		}
		if (code==1)
		{
			if (isBobcat)
			{
				send(s, 0x6000, st.bootSet, btn_camCommand[1].getLabel());
				// The boot value is read back, so the state shows what the camera accepted.
				st.bootFrom = query(0x6000);
				return 100;
			}
			if (isTiger || isCheetah)
			{
				send(s, 0x5000, st.bootSet, btn_camCommand[1].getLabel());
				st.bootFrom = query(0x5000);
			}
		}
		if (code>=2 && code<=5 && isBobcat)
		{
			int[] lut = new int[4096];
			// Codes 4 and 5 build the table from the expression, and codes 2 and 3 from the gamma.
			if (code!=2 && code!=3)
			{
				// LUT from the user's expression in the variable "c"
				for (int i=0; i<4096; ++i)
				{
					String[] varnames = {"c", null};
					RefFlintsVar[] varrefs = new RefFlintsVar[2];
					// "c" is bound to the entry index, 0 to 4095.
					varrefs[0] = new RefFlintsVar(i);
					RefFlintsVar result = new RefFlintsVar(0L);
					try {
						Jpxipl2.algexpeval(st.lutloadexp, result, varnames, varrefs, false, false);
						// The result is clamped to 0..4095 before rounding.
						lut[i] = IntX.round(Math.max(0, Math.min(4095, result.getDbl())));
					} catch (JpxerrnoException err) {
						MuiSystem.theErrorLog.post(this, err);
						// The first failing entry stops the command, and nothing is uploaded.
						return 0;
					}
					txt_lutloadexp.addHistory();
				}
			}
			else
			{
				// gamma curve LUT
				for (int i=0; i<4096; ++i)
				{
					// Entry 0 maps to 0 and entry 4095 to 4095 for a positive gamma. With gamma
					// 0.5, entry 1024 gives about 2048. With gamma 0, pow(0,0) is 1, so every
					// entry becomes 4095.
					lut[i] = IntX.round(Math.max(0, Math.min(4095, 4095. * Math.pow(i, st.lutloadgamma) / Math.pow(4095, st.lutloadgamma))));
				}
			}
			// Codes 2 and 4 upload with 3, codes 3 and 5 with 4.
			uploadPages (s, (code==2 || code==4)?3:4, lut, 4096, 0);
			// This is the same write as Bobcat preset 0.
			send(s, 0x6060, 0, btn_camPresets[0].getLabel());
			return 117;
		}
		if (code==6)
		{
			if (isBobcat)
			{
				send(s, 0x0300, 1, btn_camCommand[6].getLabel());
				return 100;
			}
			if (isCheetah)
			{
				send(s, 0x0200, 1, btn_camCommand[6].getLabel());
				return 100;
			}
		}
		return 0;
	}

	protected void camReset (boolean yes) throws SerialControlException
	{
		// The reset write happens only when confirmed, but the superclass call runs either way.
		if (yes)  send(null, 0x601C, 0xDEADBEEF, btn_reset.getLabel());
		super.camReset(yes);
	}

	protected void camInit (OutputStream s, boolean doUpload) throws SerialControlException
	{
		if (isBobcat)
		{
			send(s, 0x20C, 0, "AOI 2");
			send(s, 0x210, 0, "AOI 3");
			send(s, 0x214, 0, "AOI 4");
			send(s, 0x218, 0, "AOI 5");
			send(s, 0x21C, 0, "AOI 6");
			send(s, 0x220, 0, "AOI 7");
			send(s, 0x224, 0, "AOI 8");
		}
	}

	protected int camUploadState (OutputStream s,  CameraState camState,  CameraState lastUpload) throws SerialControlException
	{
		ImperxBobcatState st = (ImperxBobcatState)camState;
		ImperxBobcatState last = (ImperxBobcatState)lastUpload;
		// Cheetah skips the shared output and strobe groups below and is handled entirely by its
		// own method.
		if (isCheetah)  return camUploadStateCheetah (s, camState, lastUpload);
		// A group is resent only on the first upload or when a value or its use flag changed.
		// Enabling a feature therefore forces a resend.
		if (last==null || st.out1Polarity!=last.out1Polarity || st.out1Mapping!=last.out1Mapping || st.out2Polarity!=last.out2Polarity || st.out2Mapping!=last.out2Mapping ||
			st.useOut1Polarity!=last.useOut1Polarity || st.useOut2Polarity!=last.useOut2Polarity || st.useOut1Mapping!=last.useOut1Mapping || st.useOut2Mapping!=last.useOut2Mapping)
		{
			// The camera's read-back replaces the state. '+' is sent as 1, anything else as 0, and
			// a read-back of 1 becomes '+', anything else '-'.
			if (st.useOut1Polarity!=0)  st.out1Polarity = sendAndQuery(s, 0x0590, st.out1Polarity=='+' ? 1 : 0, lst_out1Polarity.getLabel())==1 ? '+' : '-';
			if (st.useOut2Polarity!=0)  st.out2Polarity = sendAndQuery(s, 0x0598, st.out2Polarity=='+' ? 1 : 0, lst_out2Polarity.getLabel())==1 ? '+' : '-';
			if (st.useOut1Mapping!=0)   st.out1Mapping = sendAndQuery(s, 0x0594, st.out1Mapping, lst_out1Mapping.getLabel());
			if (st.useOut2Mapping!=0)   st.out2Mapping = sendAndQuery(s, 0x059C, st.out2Mapping, lst_out2Mapping.getLabel());
		}
		if (last==null || st.strobe1Select!=last.strobe1Select || st.strobe2Select!=last.strobe2Select || st.strobe1Position!=last.strobe1Position || st.strobe2Position!=last.strobe2Position ||
			st.strobeDuration!=last.strobeDuration || st.useStrobe1Select!=last.useStrobe1Select || st.useStrobe2Select!=last.useStrobe2Select ||
			st.useStrobe1Position!=last.useStrobe1Position || st.useStrobe2Position!=last.useStrobe2Position || st.useStrobeDuration!=last.useStrobeDuration)
		{
			if (st.useStrobe1Select!=0)    st.strobe1Select = sendAndQuery(s, 0x055C, st.strobe1Select, lst_strobe1Select.getLabel());
			if (st.useStrobe2Select!=0)    st.strobe2Select = sendAndQuery(s, 0x0560, st.strobe2Select, lst_strobe2Select.getLabel());
			// Positions and duration travel in thousandths. For example, 2.5 is sent as 2500, so
			// the stored value ends up rounded to 0.001.
			if (st.useStrobe1Position!=0)  st.strobe1Position = sendAndQuery(s, 0x0568, IntX.round(st.strobe1Position*1000.), ni_strobe1Position.getLabel()) / 1000.;
			if (st.useStrobe2Position!=0)  st.strobe2Position = sendAndQuery(s, 0x056C, IntX.round(st.strobe2Position*1000.), ni_strobe2Position.getLabel()) / 1000.;
			if (st.useStrobeDuration!=0)   st.strobeDuration = sendAndQuery(s, 0x0564, IntX.round(st.strobeDuration*1000.), ni_strobeDuration.getLabel()) / 1000.;
		}
		// Model-specific settings follow the shared groups, and a model that is neither Bobcat nor
		// Tiger returns 0.
		if (isBobcat)  return camUploadStateBobcat (s, camState, lastUpload);
		if (isTiger)   return camUploadStateTiger  (s, camState, lastUpload);
		return 0;
	}

}
