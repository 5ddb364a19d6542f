import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.GridBagConstraints;
import java.io.IOException;
import java.io.OutputStream;

class PulnixTM1300Control extends CameraControlRS232
{
	MuiCard card;

	MuiNumInput ni_exposure;
	MuiNumInput ni_gain;
	MuiNumInput ni_vtop;
	MuiNumInput ni_vbot;
	MuiListInput lst_shuttermode;
	MuiListInput lst_digitalout;
	MuiListInput lst_shutterpos;
	MuiOnInput on_freeze;
	MuiOnInput on_fastdump;
	MuiOnInput on_async;

	public PulnixTM1300Control(
		MuiInputee mui, PulnixTM1300State as, SerialControlParms scp, int flags)
	{
		super(mui, as, "Pulnix TM-1300",
			scp,
			14527, "");
		scp.baud = 9600;
		scp.bits = 8;
		scp.parity = 110;
		scp.stopbits = 10;
		scp.flow = 0;
		pck_rs232parm.setParms(scp);

		MoiFrases text = new MoiFrases(getClass());

		final String pffx = "Cam";
		final String sttsinfo = "Identification, as reported by the camera.";
		final String rs232info = "Status, as reported by the camera.";
		final String spfk = "See the Pulnix camera's manual for more information.";
		String setting = "Adjustment of the camera's operating mode.";

		ni_exposure = new MuiNumInput(this, text, "Shutter/Exposure", null,
				new RefDblVar(as.exposure),
				new MoiConstraintDblTime(0.0, 84.0, 'i', 1051),
				new MoiStrDblTime(102, 3, MuiStyle.intWidth, 6, 2, 2),
				new MoiIncDecDbl(10.0),
				MuiStyle.intWidth,
				-732889088);
		ni_exposure.setTip(text, setting + "  " + spfk);

		ni_gain = new MuiNumInput(this, text, "Gain", null,
				new RefDblVar(as.gain),
				new MoiConstraintDbl(5.0, 25.0, 'i', 21),
				new MoiStrDbl(102, 1, MuiStyle.intWidth),
				new MoiIncDecDbl(1.0),
				MuiStyle.intWidth,
				-732889088);
		ni_gain.setUnits(text, "dB");
		ni_gain.setTip(text, setting + "  " + spfk);

		ni_vtop = new MuiNumInput(this, text, "A/D Top", null,
				new RefDblVar(as.vtop),
				new MoiConstraintDbl(2.2, 3.7),
				new MoiStrDbl(102, 1, MuiStyle.intWidth),
				new MoiIncDecDbl(0.1),
				MuiStyle.intWidth,
				-1069481984);
		ni_vtop.setUnits(text, "V");
		ni_vtop.setTip(text, setting + "  " + spfk);
		ni_vbot = new MuiNumInput(this, text, "A/D Bottom", null,
				new RefDblVar(as.vbot),
				new MoiConstraintDbl(2.2, 3.7),
				new MoiStrDbl(102, 1, MuiStyle.intWidth),
				new MoiIncDecDbl(0.1),
				MuiStyle.intWidth,
				-1069481984);
		ni_vbot.setUnits(text, "V");
		ni_vbot.setTip(text, setting + "  " + spfk);

		lst_shuttermode = new MuiListInput(this,
			new RefIntVar(as.shuttermode), text, "Shutter Mode", MuiStyle.intWidth, true, 0);
		lst_shuttermode.addItem(text, "Manual", (int)'M');
		lst_shuttermode.addItem(text, "Direct", (int)'X');
		lst_shuttermode.fixVar();
		lst_shuttermode.setTip(text, setting + "  " + spfk);

		on_async = new MuiOnInput(this,
			new RefIntVar(as.async ? 1 : 0), -1, 1,
			text, "Shutter Async", true, true, (int)'0');
		on_async.setTip(text, setting + "  " + spfk);

		on_freeze = new MuiOnInput(this,
			new RefIntVar(as.freeze ? 1 : 0), -1, 1,
			text, "Freeze Mode", true, true, (int)'0');
		on_freeze.setTip(text, setting + "  " + spfk);

		lst_digitalout = new MuiListInput(this,
			new RefIntVar(as.digitalout), text, "Digital Out", MuiStyle.intWidth, true, 0);
		lst_digitalout.addItem(text, "Direct", (int)'0');
		lst_digitalout.addItem(text, "Memory", (int)'1');
		lst_digitalout.fixVar();
		lst_digitalout.setTip(text, setting + "  " + spfk);

		on_fastdump = new MuiOnInput(this,
			new RefIntVar(as.fastdump ? 1 : 0), -1, 1,
			text, "Fast Dump", true, true, (int)'0');
		on_fastdump.setTip(text, setting + "  " + spfk);

		lst_shutterpos = new MuiListInput(this,
			new RefIntVar(as.shutterpos), text, "Shutter Position", MuiStyle.intWidth, true, 0);
		lst_shutterpos.addItem(text, "0", (int)'0');
		lst_shutterpos.addItem(text, "1", (int)'1');
		lst_shutterpos.addItem(text, "2", (int)'2');
		lst_shutterpos.addItem(text, "3", (int)'3');
		lst_shutterpos.addItem(text, "4", (int)'4');
		lst_shutterpos.addItem(text, "5", (int)'5');
		lst_shutterpos.addItem(text, "6", (int)'6');
		lst_shutterpos.addItem(text, "7", (int)'7');
		lst_shutterpos.addItem(text, "8", (int)'8');
		lst_shutterpos.addItem(text, "9", (int)'9');
		lst_shutterpos.fixVar();
		lst_shutterpos.setTip(text, setting + "  " + spfk);

		getMuiInput(as, null);

		MuiPanel pan_rs232 = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_rs232, 0, -1, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
		AwtX.gridBagAdd(pan_rs232, 0, -1, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
		AwtX.gridBagAdd(pan_rs232, 0, -1, 1, 1, GridBagConstraints.EAST, lst_logging,
			MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(pan_rs232, 0, -1, 1, 1, GridBagConstraints.EAST, btn_exportCommands,
			MuiStyle.getScaledVerticalInsets(25));

		MuiPanel pan_exposure = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_exposure, 0, -1, 1, 1, GridBagConstraints.EAST, ni_exposure);
		AwtX.gridBagAdd(pan_exposure, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_exposure.getScrollPot(),
			new Insets(0, 0, 0, 0));
		AwtX.gridBagAdd(pan_exposure, 0, -1, 1, 1, GridBagConstraints.EAST, lst_shuttermode,
			MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(pan_exposure, 0, -1, 1, 1, GridBagConstraints.EAST, lst_shutterpos);
		AwtX.gridBagAdd(pan_exposure, 0, -1, 1, 1, GridBagConstraints.EAST, on_freeze);
		AwtX.gridBagAdd(pan_exposure, 0, -1, 1, 1, GridBagConstraints.EAST, on_fastdump);
		AwtX.gridBagAdd(pan_exposure, 0, -1, 1, 1, GridBagConstraints.EAST, on_async);

		MuiPanel pan_gain = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_gain, 0, -1, 1, 1, GridBagConstraints.EAST, ni_gain);
		AwtX.gridBagAdd(pan_gain, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_gain.getScrollPot(),
			new Insets(0, 0, 0, 0));
		AwtX.gridBagAdd(pan_gain, 0, -1, 1, 1, GridBagConstraints.EAST, lst_digitalout,
			MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(pan_gain, 0, -1, 1, 1, GridBagConstraints.EAST, ni_vtop);
		AwtX.gridBagAdd(pan_gain, 0, -1, 1, 1, GridBagConstraints.EAST, ni_vbot);

		MuiPanel pan_misc = new MuiPanel(new GridBagLayout());
		if(btn_save != null)
			AwtX.gridBagAdd(pan_misc, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_save);
		if(btn_load != null)
			AwtX.gridBagAdd(pan_misc, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_load);

		card = new MuiCard(589824);
		card.addCard(text, "Port", pffx+"Port", pan_rs232, "Communication");
		card.addCard(text, "Gain", pffx+"Gain", pan_gain, "Gain & Offset");
		card.addCard(text, "Exp", pffx+"Exp", pan_exposure, "Exposure & Mode");
		if(btn_save != null || btn_load != null)
			card.addCard(text, "Misc", pffx+"Misc", pan_misc, "Miscellaneous");

		this.swingSetLayout(new BorderLayout());
		this.swingAdd("Center", card);
		if((flags & 0x4000) == 0)
			this.swingAdd("South", new MuiBox1(pan_status, 3407872));

		if((flags & NOSHOWANDTELL) == 0)
			showAndTell();
	}

	public void showAndTell()
	{
		this.setMuiDisable(state);
		this.rs232open(true);

		try
		{
			if(isChannelOpenOrOffline()
				&& card.getCurrentCardName().equals("Port") )
			{
				// If the Port card is visible then make another card visible.
				card.setCard("Gain");
			}
		}
		catch(IllegalArgumentException ex) { }
	}

	@Override
	protected void harvestCameraSettings(RefString rss, Object [] aobj)
	{
		int ii = 1;	// Skip the Port panel.
		try
		{
			while(true)
				snapSettings(rss, aobj, card.getCardComponent(ii++));
		}
		catch(IllegalArgumentException ex) { }
	}

	@Override
	protected void setMuiDisable(CameraState acs)
	{
		PulnixTM1300State as = (PulnixTM1300State)acs;
		boolean active1 = isChannelOpenOrOffline();
		boolean active2 = isChannelOpen();

		lst_digitalout.setActive(active1, 0);
		lst_shuttermode.setActive(active1, 0);
		lst_shutterpos.setActive(active1 && as.shuttermode != (int)'X', 0); // Disable Manual Shutter.
		ni_exposure.setActive(active1 && as.shuttermode == (int)'X', 0); // Disable Direct Shutter.
		ni_gain.setActive(active1, 0);
		ni_vtop.setActive(active1, 0);
		ni_vbot.setActive(active1, 0);
		on_freeze.setActive(active1, 0);
		on_fastdump.setActive(active1, 0);
		on_async.setActive(active1, 0);

		super.setMuiDisable(as);
	}

	@Override
	protected void getMuiInput(CameraState acs, Object aobj)
	{
		PulnixTM1300State as = (PulnixTM1300State)acs;

		as.exposure = ((RefDbl)ni_exposure.getTheVar()).get();
		as.gain = ((RefDbl)ni_gain.getTheVar()).get();
		as.vtop = ((RefDbl)ni_vtop.getTheVar()).get();
		as.vbot = ((RefDbl)ni_vbot.getTheVar()).get();
		as.shuttermode = lst_shuttermode.getTheVar().get();
		as.digitalout = lst_digitalout.getTheVar().get();
		as.shutterpos = lst_shutterpos.getTheVar().get();
		as.freeze = on_freeze.getTheVar().get() != 0;
		as.fastdump = on_fastdump.getTheVar().get() != 0;
		as.async = on_async.getTheVar().get() != 0;

		super.getMuiInput(acs, aobj);
	}

	@Override
	protected void setMuiInput(CameraState acs)
	{
		PulnixTM1300State as = (PulnixTM1300State)acs;

		ni_exposure.updateVar(as.exposure);
		ni_gain.updateVar(as.gain);
		ni_vtop.updateVar(as.vtop);
		ni_vbot.updateVar(as.vbot);
		lst_shuttermode.updateVar(as.shuttermode);
		lst_digitalout.updateVar(as.digitalout);
		lst_shutterpos.updateVar(as.shutterpos);
		on_freeze.updateVar(as.freeze ? 1 : 0);
		on_fastdump.updateVar(as.fastdump ? 1 : 0);
		on_async.updateVar(as.async ? 1 : 0);

		super.setMuiInput(acs);
	}

	private double gain(int ii)
	{
		if(ii < 0x64) return 5.0;
		if(ii > 0xd2) return 25.0;
		return MathX.interpolateXtoY(ii, 0x64, 0xd2, 5.0, 25.0);
	}

	private int gain(double gain)
	{
		if(gain < 5.0) return 0x64;
		if(gain > 25.0) return 0xd2;
		return IntX.round(MathX.interpolateYtoX(gain, 0x64, 0xd2, 5.0, 25.0));
	}

	private double vbottop(int ii)
	{
		if(ii < 0x64) return 2.2;
		if(ii > 0xff) return 3.7;
		return MathX.interpolateXtoY(ii, 0x64, 0xff, 2.2, 3.7);
	}

	private int vbottop(double vbottop)
	{
		if(vbottop < 2.2) return 0x64;
		if(vbottop > 3.7) return 0xff;
		return IntX.round(MathX.interpolateYtoX(vbottop, 0x64, 0xff, 2.2, 3.7));
	}

	private double exposure(int ii)
	{
		return (0x41a - ii) * 0.080;
	}

	private int exposure(double exp)
	{
		return IntX.round(0x41a - exp / 0.080);
	}

	private String ctos(int ci)
	{
		char [] ca = new char[1];
		ca[0] = (char)ci;
		return new String(ca);
	}

	// STX means ":" in the Pulnix Specification.
	static final String STX =":";
	// CR means "\r" in the Pulnix Specification.
	static final String ETX ="\r";
	// Positive acknowledgement.
	static final String ACK = "\u0006";
	// Negative acknowledgement.
	static final String NAK = "\u0015";

	@Override
	protected void camReset(boolean hard) throws SerialControlException
	{
		for(int ii = 20; ii-- != 0; )
		{
			rs232.xmt(StringX.getLowBytes(ETX));
			logXmt(ETX);
		}
		rs232.sleep(200);
		super.camReset(hard);
	}

	@Override
	protected int camUploadState(
		java.io.OutputStream os, CameraState acs, CameraState pcs)
			throws SerialControlException
	{
		PulnixTM1300State as = (PulnixTM1300State)acs;
		PulnixTM1300State ps = (PulnixTM1300State)pcs;

		if(ps == null || as.gain != ps.gain)
		{
			send(os, "G" + IntX.toUpperCaseHex(gain(as.gain), 2));
		}

		if(ps == null || as.freeze != ps.freeze)
		{
			send(os, as.freeze ? "F1" : "F0");
		}

		if(ps == null || as.shuttermode != ps.shuttermode
			|| as.shutterpos != ps.shutterpos
			|| as.async != ps.async
			|| as.exposure != ps.exposure)
		{
			if(as.shuttermode == (int)'M')
			{
				if(as.async)
					send(os, "SA" + ctos(as.shutterpos));
				else
					send(os, "SM" + ctos(as.shutterpos));
			}
			if(as.shuttermode == (int)'X')
			{
				if(as.async)
					send(os, "SA" + ctos(as.shutterpos));
				else
					send(os, "SM" + ctos(as.shutterpos));

				send(os, "SX" + IntX.toUpperCaseHex(exposure(as.exposure), 3));
			}
		}

		if(ps == null || as.vtop != ps.vtop || as.vbot != ps.vbot)
		{
			send(os, "V" + IntX.toUpperCaseHex(vbottop(as.vtop), 2)
				+ IntX.toUpperCaseHex(vbottop(as.vbot), 2));
		}

		if(ps == null || as.fastdump != ps.fastdump)
		{
			send(os, as.fastdump ? "D1" : "D0");
		}

		if(ps == null || as.digitalout != ps.digitalout)
		{
			send(os, "C" + ctos(as.digitalout));
		}

		return super.camUploadState(os, as, ps);
	}

	private void send(java.io.OutputStream os, String cmd)
		throws SerialControlException
	{
		try
		{
			send1(os, cmd);
		}
		catch(SerialControlException ex)
		{
			if(ex.code <= -15)
				throw ex;
			MuiSystem.theErrorLog.post(this, ex);
		}
	}

	private void send1(java.io.OutputStream os, String cmd)
		throws SerialControlException
	{
		if(os != null)
		{
			try
			{
				os.write(StringX.getLowBytes(STX + cmd + ETX));
			}
			catch(IOException ex)
			{
				throw new SerialControlException(-22,
					errorMessage(SerialControlException.mesgIO, ex.getMessage()));
			}
			return;
		}

		rs232.rcvPollAndQueue();
		rs232.rcvQueueRemoveAllElements();
		rs232.xmt(StringX.getLowBytes(STX + cmd + ETX));
		logXmt(STX + cmd + ETX);
		for(int ii = 0; ii < 20; ii++)
		{
			rs232.rcvPollAndQueue();
			rs232.rcvMergeElements();
			if(rs232.rcvHasByte(StringX.getLowBytes(ETX)[0]))
				break;
			rs232.sleep(25);
			if(pan_status != null)
				pan_status.tickle();
		}
		rs232.rcvMergeElements();
		if(rs232.rcvQueueSize() == 0)
			throw new SerialControlException(-20,
				errorMessage(SerialControlException.mesgNoResponse, cmd));

		byte [] bba = rs232.rcvQueueElementAt(0);
		logRcv(bba);
		rs232.rcvQueueRemoveElementAt(0);
		String rs = new String(bba);

		if(rs.length() < 3
			|| !rs.substring(0, 1).equals(STX)
			|| !rs.substring(rs.length() - 1, rs.length()).equals(ETX)
			|| (!rs.substring(1, 2).equals(ACK)
				&& !rs.substring(1, 2).equals(NAK)))
		{
			throw new SerialControlException(-15,
				errorMessage(SerialControlException.mesgBadResponse, cmd, rs));
		}
		if(rs.substring(1, 2).equals(NAK))
		{
			throw new SerialControlException(-8,
				errorMessage(SerialControlException.mesgNackBadUse, cmd, rs));
		}
	}

	@Override
	protected void camDownloadID(CameraState acs)throws SerialControlException
	{
		PulnixTM1300State as = (PulnixTM1300State)acs;
		super.camDownloadID(as);
	}

	@Override
	protected void camDownloadState(CameraState acs) throws SerialControlException
	{
		PulnixTM1300State as = (PulnixTM1300State)acs;

		try
		{
			String rs = query("RR");
			parse("RR", rs, as);
		}
		catch(SerialControlException ex)
		{
			throw ex;
		}
		super.camDownloadState(as);
	}

	private void parse(String q, String r, PulnixTM1300State as) throws SerialControlException
	{
		try
		{
			if(r.length() == 12)
			{
				as.gain = gain(Integer.parseInt(r.substring(0, 2), 16));
				as.vtop = vbottop(Integer.parseInt(r.substring(2, 4), 16));
				as.vbot = vbottop(Integer.parseInt(r.substring(4, 6), 16));			
				int flgs1 = Integer.parseInt(r.substring(6, 8), 16);
				as.digitalout = (flgs1 & 0x01) != 0 ? (int)'1' : (int)'0';
				as.fastdump = (flgs1 & 0x02) != 0;
				as.freeze = (flgs1 & 0x40) != 0;
				as.async = (flgs1 & 0x20) != 0;
				switch(flgs1 & 0x0c)
				{
					case 0x04 :
						as.shuttermode = (int)'M';
						break;
					case 0x08 :
						as.shuttermode = (int)'X';
						break;
					default:
						as.shuttermode = 0;
						break;
				}
				as.exposure = exposure(Integer.parseInt(r.substring(8, 12), 16));
				return;
			}
		}
		catch(NumberFormatException ex) { }

		throw new SerialControlException(-13,
			errorMessage(SerialControlException.mesgUnknown, q + "=" +r));
	}

	private String query(String qry) throws SerialControlException
	{
		rs232.rcvPollAndQueue();
		rs232.rcvQueueRemoveAllElements();
		rs232.xmt(StringX.getLowBytes(STX + qry + ETX));
		logXmt(STX + qry + ETX);
		for(int ii = 0; ii < 20; ii++)
		{
			rs232.rcvPollAndQueue();
			rs232.rcvMergeElements();
			if(rs232.rcvHasByte(StringX.getLowBytes(ETX)[0]))
				break;
			rs232.sleep(50);
			if(pan_status != null)
				pan_status.tickle();
		}
		rs232.rcvMergeElements();
		if(rs232.rcvQueueSize() == 0)
			throw new SerialControlException(-20,
				errorMessage(SerialControlException.mesgNoResponse, qry));

		byte [] bba = rs232.rcvQueueElementAt(0);
		logRcv(bba);
		rs232.rcvQueueRemoveElementAt(0);
		String rs = new String(bba);

		if(rs.length() >= 1
			&& rs.substring(rs.length() - 1, rs.length()).equals(ETX))
		{
			rs = rs.substring(0, rs.length() - 1);
		}

		if(rs.length() < 3
			|| !rs.substring(0, 1).equals(STX)
			|| (!rs.substring(1, 2).equals(ACK)
				&& !rs.substring(1, 2).equals(NAK)))
		{
			throw new SerialControlException(-15,
				errorMessage(SerialControlException.mesgBadResponse, qry, rs));
		}
		if(rs.length() < 5
			|| rs.substring(1, 2).equals(NAK)
			|| !rs.substring(2, 4).equals("RR"))
		{
			throw new SerialControlException(-8,
				errorMessage(SerialControlException.mesgNackBadUse, qry, rs));
		}
		return rs.substring(4, rs.length() - 1 + 1);
	}

	@Override
	public void muiAction(Object mui, Object obj, Object aobj)
	{
		if(mui instanceof MuiInput)
			getMuiInput(mui);

		super.muiAction1(mui, obj);
	}

	public void setState(PulnixTM1300State camera)
	{
		if(this.state.equals(camera))
			return;
		camera.copy(camera, this.state);
		super.setCameraState(this.state);
	}

	public PulnixTM1300State getState()
	{
		return (PulnixTM1300State)this.state.clone();
	}
}
