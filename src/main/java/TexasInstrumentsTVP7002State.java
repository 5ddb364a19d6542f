/*
 * Holds one snapshot of device settings (PLL, clamp, gain, offset, sync and control values) as
 * public fields, most with fixed defaults, layered on the base CameraState. The constructor
 * adjusts a few of those defaults after the field initializers have run. The typed equals and copy
 * overloads walk the same list of fields and then defer to the base class for inherited state. The
 * CameraState overloads only check the runtime type and dispatch to them. clone gives the new
 * object its own arrays, and copy keeps that separation by writing into the destination's arrays
 * element by element.
 */
import java.io.Serializable;

class TexasInstrumentsTVP7002State extends CameraState implements Serializable {
    public int    revision = 0;

    public double lineRate = 0;
    public int    pixelClk = 0;
    public String pllStd = "PLL";

    public int    pllDiv = 1650;
    public int    pllControlVco = 2;
    public int    pllControlCpc = 5;
    public double pllPhaseSelect = MathX.toRadians(180);

    public int    clampStart = 50;
    public int    clampWidth = 32;
    public int    hsyncOutputWidth = 32;

    /**
     * Per-channel values with three entries each; equals and copy touch only indices 0 to 2, so
     * these arrays are expected to keep length 3.
     */
    public double[] fineGain = {0, 0, 0};
    public int[]    fineOffset = {0, 0, 0};

    public int    syncControl1 = 0x5b;
    public int    pllAndClampControl = 0x2e;
    public int    sogThresholdThreshold = 11;
    public int    sogThreshold = 5;
    public int    syncSeparatorThreshold = 32;
    public int    pllPreCoast = 0;
    public int    pllPostCoast = 0;
    public int    syncDetectStatus = 0;
    public int    outputFormatter = 4;
    public int    miscControl1 = 0x11;
    public int    miscControl2 = 0x03;
    public int    miscControl3 = 0x00;
    public int    inputMuxSelect1 = 0x00;
    public int    inputMuxSelect2 = 0xc2;
    public double[] coarseGain = {MathX.gainToDBGain(1.2), MathX.gainToDBGain(1.2), MathX.gainToDBGain(1.2)};
    public int[]    coarseOffset = {64, 64, 64};
    public int      hsyncOutputStart = 13;
    public int      miscControl4 = 0x08;
    public int      miscControl4YAdjustDelay = 0;
    public int[]    alcOutput = {0x00, 0x00, 0x00};
    public int      alcEnable = 1;
    public int      alcFilter = 0x53;
    public int      fineClampControl = 0x07;
    public int      powerControl = 0;
    public int      adcSetup = 0x50;
    public int      coarseClampControl = 0;
    public int      sogClamp = 0x80;
    public int      rgbCoarseClampControl = 0x8c;
    public int      sogCoarseClampControl = 0x04;
    public int      alcPlacement = 0x5a;
    public int      vsyncAlignment = 0x10;
    public int      syncBypass = 0x00;

    public int      linesPerFrame = 0;
    public int      hsyncWidth = 0;
    public int      vsyncWidth = 0;
    public int      linesPerFrameStatus2 = 0;
    public int      clocksPerLineStatus = 0;
    public int      lineLengthTolerance = 3;
    public int      videoBandwidthControl = 0;
    public int      vblkField0LineOffset = 5;
    public int      vblkField1LineOffset = 5;
    public int      vblkField0Duration = 30;
    public int      vblkField1Duration = 30;
    public int      fbitField0StartLineOffset = 0;
    public int      fbitField1StartLineOffset = 0;
    public int      macStripperWidth = 3;

    /**
     * Java runs the field initializers before this body, so the edits below override the declared
     * defaults: miscControl2 0x03 becomes 0x02, miscControl3 0x00 becomes 0x01, miscControl4 0x08
     * becomes 0x09, and inputMuxSelect2 0xc2 becomes 0xca.
     */
    public TexasInstrumentsTVP7002State(){
	super();
	// Clears only bit 0 and leaves the other bits of the default intact.
	miscControl2 &= ~0x01;
	miscControl3 |= 0x01;
	miscControl4 |= 0x01;
	// Unlike the neighbouring bit edits, this replaces the whole value and discards the 0x00
	// default.
	inputMuxSelect1 = 0xaa;
	inputMuxSelect2 |= 0x08;
    }

    @Override
	public boolean equals(CameraState o) {
	if(o instanceof TexasInstrumentsTVP7002State)
	    return equals((TexasInstrumentsTVP7002State)o);
	return false;
    }
    
    /**
     * Compares each field declared in this class, then the inherited ones through super.equals. o
     * must be non-null, or the first field access throws NullPointerException. Doubles are
     * compared with ==, so a NaN in lineRate, pllPhaseSelect or a gain entry makes a state unequal
     * even to itself.
     */
    public boolean equals(TexasInstrumentsTVP7002State o) {
	return revision == o.revision
	    && lineRate == o.lineRate
	    && pixelClk == o.pixelClk
	    && (pllStd == null ? o.pllStd == null : pllStd.equals(o.pllStd))
	    && pllDiv == o.pllDiv
	    && pllControlVco == o.pllControlVco
	    && pllControlCpc == o.pllControlCpc
	    && pllPhaseSelect == o.pllPhaseSelect
	    && clampWidth == o.clampWidth
	    && clampStart == o.clampStart
	    && hsyncOutputWidth == o.hsyncOutputWidth
	    && fineGain[0] == o.fineGain[0]
	    && fineGain[1] == o.fineGain[1]
	    && fineGain[2] == o.fineGain[2]
	    && fineOffset[0] == o.fineOffset[0]
	    && fineOffset[1] == o.fineOffset[1]
	    && fineOffset[2] == o.fineOffset[2]
	    && syncControl1 == o.syncControl1
	    && pllAndClampControl == o.pllAndClampControl
	    && sogThresholdThreshold == o.sogThresholdThreshold
	    && sogThreshold == o.sogThreshold
	    && syncSeparatorThreshold == o.syncSeparatorThreshold
	    && pllPreCoast == o.pllPreCoast
	    && pllPostCoast == o.pllPostCoast
	    && syncDetectStatus == o.syncDetectStatus
	    && outputFormatter == o.outputFormatter
	    && miscControl1 == o.miscControl1
	    && miscControl2 == o.miscControl2
	    && miscControl3 == o.miscControl3
	    && miscControl4 == o.miscControl4
	    && inputMuxSelect1 == o.inputMuxSelect1
	    && inputMuxSelect2 == o.inputMuxSelect2
	    && coarseGain[0] == o.coarseGain[0]
	    && coarseGain[1] == o.coarseGain[1]
	    && coarseGain[2] == o.coarseGain[2]
	    && coarseOffset[0] == o.coarseOffset[0]
	    && coarseOffset[1] == o.coarseOffset[1]
	    && coarseOffset[2] == o.coarseOffset[2]
	    && hsyncOutputStart == o.hsyncOutputStart
	    && miscControl4YAdjustDelay == o.miscControl4YAdjustDelay
	    && alcOutput[0] == o.alcOutput[0]
	    && alcOutput[1] == o.alcOutput[1]
	    && alcOutput[2] == o.alcOutput[2]
	    && alcEnable == o.alcEnable
	    && alcFilter == o.alcFilter
	    && fineClampControl == o.fineClampControl
	    && powerControl == o.powerControl
	    && adcSetup == o.adcSetup
	    && coarseClampControl == o.coarseClampControl
	    && sogClamp == o.sogClamp
	    && rgbCoarseClampControl == o.rgbCoarseClampControl
	    && sogCoarseClampControl == o.sogCoarseClampControl
	    && alcPlacement == o.alcPlacement
	    && vsyncAlignment == o.vsyncAlignment
	    && syncBypass == o.syncBypass
	    && linesPerFrame == o.linesPerFrame
	    && hsyncWidth == o.hsyncWidth
	    && vsyncWidth == o.vsyncWidth
	    && clocksPerLineStatus == o.clocksPerLineStatus
	    && linesPerFrameStatus2 == o.linesPerFrameStatus2
	    && lineLengthTolerance == o.lineLengthTolerance
	    && videoBandwidthControl == o.videoBandwidthControl
	    && vblkField0LineOffset == o.vblkField0LineOffset
	    && vblkField1LineOffset == o.vblkField1LineOffset
	    && vblkField0Duration == o.vblkField0Duration
	    && vblkField1Duration == o.vblkField1Duration
	    && macStripperWidth == o.macStripperWidth
	    && fbitField0StartLineOffset == o.fbitField0StartLineOffset
	    && fbitField1StartLineOffset == o.fbitField1StartLineOffset
	    && super.equals(o);
    }

    @Override
	public Object clone(){
	// The base clone supplies the new object and its non-array fields; the cast relies on that
	// clone returning an instance of this class.
	TexasInstrumentsTVP7002State o = (TexasInstrumentsTVP7002State) super.clone();
	// Each array field gets a fresh copy, so changing a gain, offset or ALC entry on the clone
	// leaves this state untouched, and a later copy into the clone cannot write through to the
	// original.
	o.fineGain = (fineGain.clone());
	o.coarseGain = (coarseGain.clone());
	o.fineOffset = (fineOffset.clone());
	o.coarseOffset = (coarseOffset.clone());
	o.alcOutput = (alcOutput.clone());
	return o;
    }

    @Override
	public void copy(CameraState src,CameraState dst) {
	// A null src or dst also fails these instanceof checks, so it ends in IllegalArgumentException
	// rather than NullPointerException.
	if (!(src instanceof TexasInstrumentsTVP7002State)
	    || !(dst instanceof TexasInstrumentsTVP7002State)){
	    throw new IllegalArgumentException();
	}
	copy((TexasInstrumentsTVP7002State) src, (TexasInstrumentsTVP7002State) dst);
    }
    /**
     * Reads and writes only src and dst, never the instance it is called on. Scalars and the
     * pllStd reference are assigned directly, so both states then hold the same String.
     */
    public void copy(TexasInstrumentsTVP7002State src,
		     TexasInstrumentsTVP7002State dst) {
	dst.revision = src.revision;
	dst.lineRate = src.lineRate;
	dst.pixelClk = src.pixelClk;
	dst.pllStd = src.pllStd;
	dst.pllDiv = src.pllDiv;
	dst.pllControlVco = src.pllControlVco;
	dst.pllControlCpc = src.pllControlCpc;
	dst.pllPhaseSelect = src.pllPhaseSelect;
	dst.clampWidth = src.clampWidth;
	dst.clampStart = src.clampStart;
	dst.hsyncOutputWidth = src.hsyncOutputWidth;
	// Writes into dst's existing arrays instead of assigning src's, so this step does not make dst
	// share src's arrays; dst's arrays need at least three entries.
	dst.fineGain[0] = src.fineGain[0];
	dst.fineGain[1] = src.fineGain[1];
	dst.fineGain[2] = src.fineGain[2];
	dst.fineOffset[0] = src.fineOffset[0];
	dst.fineOffset[1] = src.fineOffset[1];
	dst.fineOffset[2] = src.fineOffset[2];
	dst.syncControl1 = src.syncControl1;
	dst.pllAndClampControl = src.pllAndClampControl;
	dst.sogThresholdThreshold = src.sogThresholdThreshold;
	dst.sogThreshold = src.sogThreshold;
	dst.syncSeparatorThreshold = src.syncSeparatorThreshold;
	dst.pllPreCoast = src.pllPreCoast;
	dst.pllPostCoast = src.pllPostCoast;
	dst.syncDetectStatus = src.syncDetectStatus;
	dst.outputFormatter = src.outputFormatter;
	dst.miscControl1 = src.miscControl1;
	dst.miscControl2 = src.miscControl2;
	dst.miscControl3 = src.miscControl3;
	dst.miscControl4 = src.miscControl4;
	dst.inputMuxSelect1 = src.inputMuxSelect1;
	dst.inputMuxSelect2 = src.inputMuxSelect2;
	dst.coarseGain[0] = src.coarseGain[0];
	dst.coarseGain[1] = src.coarseGain[1];
	dst.coarseGain[2] = src.coarseGain[2];
	dst.coarseOffset[0] = src.coarseOffset[0];
	dst.coarseOffset[1] = src.coarseOffset[1];
	dst.coarseOffset[2] = src.coarseOffset[2];
	dst.hsyncOutputStart = src.hsyncOutputStart;
	dst.miscControl4YAdjustDelay = src.miscControl4YAdjustDelay;
	dst.alcOutput[0] = src.alcOutput[0];
	dst.alcOutput[1] = src.alcOutput[1];
	dst.alcOutput[2] = src.alcOutput[2];
	dst.alcEnable = src.alcEnable;
	dst.alcFilter = src.alcFilter;
	dst.fineClampControl = src.fineClampControl;
	dst.powerControl = src.powerControl;
	dst.adcSetup = src.adcSetup;
	dst.coarseClampControl = src.coarseClampControl;
	dst.sogClamp = src.sogClamp;
	dst.rgbCoarseClampControl = src.rgbCoarseClampControl;
	dst.sogCoarseClampControl = src.sogCoarseClampControl;
	dst.alcPlacement = src.alcPlacement;
	dst.vsyncAlignment = src.vsyncAlignment;
	dst.syncBypass = src.syncBypass;
	dst.linesPerFrame = src.linesPerFrame;
	dst.hsyncWidth = src.hsyncWidth;
	dst.vsyncWidth = src.vsyncWidth;
	dst.clocksPerLineStatus = src.clocksPerLineStatus;
	dst.linesPerFrameStatus2 = src.linesPerFrameStatus2;
	dst.lineLengthTolerance = src.lineLengthTolerance;
	dst.videoBandwidthControl = src.videoBandwidthControl;
	dst.vblkField0LineOffset = src.vblkField0LineOffset;
	dst.vblkField1LineOffset = src.vblkField1LineOffset;
	dst.vblkField0Duration = src.vblkField0Duration;
	dst.vblkField1Duration = src.vblkField1Duration;
	dst.macStripperWidth = src.macStripperWidth;
	dst.fbitField0StartLineOffset = src.fbitField0StartLineOffset;
	dst.fbitField1StartLineOffset = src.fbitField1StartLineOffset;
	// Base-class fields are copied last, after all of the fields declared here.
	super.copy(src, dst);
    }
}
