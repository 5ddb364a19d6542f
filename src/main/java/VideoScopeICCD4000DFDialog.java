import java.awt.BorderLayout;

//
// class VideoScopeICCD4000DFDialog - gain control of the Video Scope
//         ICCD-4000DF through a DAC output voltage
//

class VideoScopeICCD4000DFDialog extends MuiDialog implements MuiInputee {
         MuiNumInput          ni_gain;
         Frase             mesgNoOS;

VideoScopeICCD4000DFSettings parms;

//
// constructor
//

public VideoScopeICCD4000DFDialog(MuiFrame ha) {
   super (ha, "Video Scope ICCD-4000DF Control", false, 100);
   MoiFrases fr=new MoiFrases(getClass());
   setTitle(fr, "Video Scope ICCD-4000DF Control");


   // Edits go to a private clone. The shared settings change only when dispose hands this copy
   // back.
   parms = VideoScopeICCD4000DFSettings.getKeeperCopy();


   mesgNoOS            = fr.ferror("Feature not available under {0}");

   ni_gain =  new MuiNumInput(this, fr, "Gain", null,
      new RefDblVar(parms.gain), new MoiConstraintDbl( 1000, 80000),
      new MoiStrDbl(102, 0, MuiStyle.intWidth), new MoiIncDecDbl(.1), MuiStyle.strWidth, 
      4784128
      );

//
// button and hardware response
//
   getMuiInput(null);

//
// layout and realize
//

   swingSetLayout(new BorderLayout());
   swingAdd("North",  ni_gain);
   swingAdd("South",  ni_gain.getScrollbar());

   pack();
   setDefaultLocation();
   setVisible(true);

   // Drives the DAC once at open so the hardware matches the loaded gain before any edit.
   setVoltages();
}

//
// close handler
//

@Override
public void dispose() {

   VideoScopeICCD4000DFSettings.setLastChanged(parms);

   super.dispose();
}

//
// get/set
//

private void  getMuiInput(Object who) {

   parms.gain = ((RefDbl)ni_gain.getTheVar()) .get();

}

private void setVoltages() {

   // The gain is mapped to a voltage through the pairs 7.78/10 V and 5000/80000. Channel 1 is 0-10
   // V, so 10 V gives code 0xfff.
   setVoltage( this, 1,
      MathX.interpolateYtoX( parms.gain, 
         7.78, 10.,  5000., 80000.), KeithleyDAC02Settings.keeper.ioport);

}


//
// MuiInputee implementation
//

@Override
public void muiAction(Object who, Object whyhow, Object indata) {

   getMuiInput(who);

   setVoltages();
}

//
// DAC output: converts the voltage to a 12-bit code for the channel's
// range and writes it to the I/O port as two bytes
//

private void setVoltage(MuiErrorContext ec, int channel, double volts, int ioport) {
int               dac = 0;
	
	if(!UtilPeer.inoutp()) {
		MuiSystem.theErrorLog.postError(ec, Frase.format(mesgNoOS, new Frase(System.getProperties(). getProperty("os.name"))));
		return;
	}
	
	switch(channel) {
	case 0:
		// Channels 0 and 1 are unipolar and channels 2 and 3 bipolar with the code inverted. Any
		// other channel writes code 0.
		dac = (int)(0xfff * (volts/5.));
		break;
	case 1:
		dac = (int)(0xfff * (volts/10.));
		break;
	case 2:
		dac = 0xfff - (int)(0xfff * ((volts+5.)/10.));
		break;
	case 3:
		dac = 0xfff - (int)(0xfff * ((volts+10.)/20.));
		break;
	}
		
	// The low nibble goes out first, shifted up: code 0x123 is written as 0x30, then 0x12.
	UtilPeer.out1p(ioport,   (dac<<4)  &  0x00f0);
	UtilPeer.out1p(ioport+1, (dac>>4)  &  0x00ff);
}

 } // end class
