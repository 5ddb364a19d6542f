/*
 * Holds a camera's identity, network mode, status and telemetry readings as string fields, and
 * lets two such objects be compared or copied field by field. Every field starts as an empty
 * string, so the comparisons meet no null unless one is assigned later. equals and copy each walk
 * every field declared here and then hand on to the parent class through super. Subclasses run
 * their own fields first and then call into these versions, so one call covers the whole chain.
 */
import java.io.Serializable;

class DalsaClass1State extends CameraState implements Serializable {
	// Discovery info
	public String model = "";
	public String serial = "";
	public String sensorserial = "";
	public String firmware = "";
	public String cciversion = "";
	public String microcode = "";
	public String dsp = "";
	public String networkid = "";
	public String cameraversion = "";
	public String activeloadversion = "";
	

	// Network mode
	public String netmesgmode = "";

	// Status
	public String CCI = "";
	public String FPGA = "";
	public String BIST = "";
	public String temp = "";

	// Telemetry
	public String vin = "";
	public String v15r0 = "";
	public String v12r0 = "";
	public String v5r0 = "";
	public String v6r0 = "";
	public String v3r3 = "";
	public String v2r5 = "";
	public String v1r5 = "";
	public String v1r8 = "";
	public String v1r2 = "";
	public String v_5r0 = "";
	public String v_15 = "";
	public String vone = "";
	public String vtwo = "";
	public String vthree = "";
	public String vdd = "";
	public String vrst = "";
	public String vset = "";
	public String vod = "";
	public String vrst_bias = "";
	public String vprlo_bias = "";
	public String vstor = "";
	public String vtck = "";
	public String vps = "";
	public String vns = "";
	public String vci2h = "";
	public String vadc3 = "";

	public DalsaClass1State() {}
	
	/**
	 * Used when the caller holds only a CameraState. Anything that is not a DalsaClass1State, null
	 * included, gives false. Otherwise the call goes to the typed overload below.
	 */
	public boolean equals(CameraState state) {
		if(state instanceof DalsaClass1State)
		return equals((DalsaClass1State)state);
		return false;
	}

	/**
	 * Each field is compared with String.equals, so a null field on this object throws
	 * NullPointerException, while a null on the other side only gives false. A null argument also
	 * throws. The && chain stops at the first mismatch, and the parent's equals is consulted only
	 * when every string here matches.
	 */
	public boolean equals(DalsaClass1State state) {

		return model.equals(state.model)
				&& serial.equals(state.serial)
				&& sensorserial.equals(state.sensorserial)
				&& firmware.equals(state.firmware)
				&& cciversion.equals(state.cciversion)
				&& microcode.equals(state.microcode)
				&& dsp.equals(state.dsp)
				&& networkid.equals(state.networkid)
				&& cameraversion.equals(state.cameraversion)
				&& activeloadversion.equals(state.activeloadversion)
				&& netmesgmode.equals(state.netmesgmode)

				&& CCI.equals(state.CCI)
				&& FPGA.equals(state.FPGA)
				&& BIST.equals(state.BIST)
				&& temp.equals(state.temp)

				&& vin.equals(state.vin)
				&& v15r0.equals(state.v15r0)
				&& v12r0.equals(state.v12r0)
				&& v5r0.equals(state.v5r0)
				&& v6r0.equals(state.v6r0)
				&& v3r3.equals(state.v3r3)
				&& v2r5.equals(state.v2r5)
				&& v1r5.equals(state.v1r5)
				&& v1r8.equals(state.v1r8)
				&& v1r2.equals(state.v1r2)
				&& v_5r0.equals(state.v_5r0)
				&& v_15.equals(state.v_15)
				&& vone.equals(state.vone)
				&& vtwo.equals(state.vtwo)
				&& vthree.equals(state.vthree)

				&& vdd.equals(state.vdd)
				&& vrst.equals(state.vrst)
				&& vset.equals(state.vset)
				&& vod.equals(state.vod)
				&& vrst_bias.equals(state.vrst_bias)
				&& vprlo_bias.equals(state.vprlo_bias)
				&& vstor.equals(state.vstor)
				&& vps.equals(state.vps)
				&& vci2h.equals(state.vci2h)
				&& vns.equals(state.vns)
				&& vadc3.equals(state.vadc3)
				&& vtck.equals(state.vtck)
				&& super.equals(state);

	}

	/**
	 * Returns the parent's clone unchanged. Every field here is an immutable String, so edits to
	 * either object replace references rather than altering shared text.
	 */
	public Object clone() {
		Object obj = null;
		obj = super.clone();
		return obj;
	}
	
	/**
	 * Reads s and writes d and never touches this object. It throws IllegalArgumentException
	 * unless both are DalsaClass1State, then routes to the typed overload.
	 */
	public void copy(CameraState s, CameraState d) {
		if(!(s instanceof DalsaClass1State) || !(d instanceof DalsaClass1State))
			throw new IllegalArgumentException();
			copy((DalsaClass1State)s,(DalsaClass1State)d);
	}
	/**
	 * Assigns each string of d from s, sharing the String references. The parent's copy runs last.
	 */
	public void copy(DalsaClass1State s, DalsaClass1State d) {
		d.model = s.model;
		d.serial = s.serial;
		d.sensorserial = s.sensorserial;
		d.firmware = s.firmware;
		d.cciversion = s.cciversion;
		d.microcode = s.microcode;
		d.dsp = s.dsp;
		d.networkid = s.networkid;
		d.cameraversion = s.cameraversion;
		d.activeloadversion = s.activeloadversion;

		d.netmesgmode = s.netmesgmode;

		d.FPGA = s.FPGA;
		d.BIST = s.BIST;
		d.CCI = s.CCI;
		d.temp = s.temp;

		d.vin = s.vin;
		d.v15r0 = s.v15r0;
		d.v12r0 = s.v12r0;
		d.v5r0 = s.v5r0;
		d.v6r0 = s.v6r0;
		d.v3r3 = s.v3r3;
		d.v2r5 = s.v2r5;
		d.v1r5 = s.v1r5;
		d.v1r8 = s.v1r8;
		d.v1r2 = s.v1r2;
		d.v_5r0 = s.v_5r0;
		d.v_15 = s.v_15;
		d.vdd = s.vdd;
		d.vrst = s.vrst;
		d.vset = s.vset;
		d.vod = s.vod;
		d.vone = s.vone;
		d.vtwo = s.vtwo;
		d.vthree = s.vthree;
		d.vrst_bias = s.vrst_bias;
		d.vprlo_bias = s.vprlo_bias;
		d.vstor = s.vstor;
		d.vps = s.vps;
		d.vci2h = s.vci2h;
		d.vns = s.vns;
		d.vtck = s.vtck;
		d.vadc3 = s.vadc3;
		super.copy(s, d);
	}
}
