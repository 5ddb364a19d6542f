/*
 * Shows a square panel with a power circle, a gain circle, a digital connector and a ten-switch
 * DIP bank, and translates between the switch positions and a ToshibaIKSX1Settings object.
 * setCurrentSettings encodes each setting into bits, inverts them and pushes them to the switch
 * control. muiAction reads the switch array back, inverts it again, decodes it into the same
 * settings object and then tells the notifee. The settings object is shared by reference with
 * whoever supplied it, while getCurrentSettings hands out a clone. When settings is null, the
 * switches are not set and switch changes are neither decoded nor reported.
 */
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

class ToshibaIKSX1Switches extends Ecap implements MuiInputee, CameraControl {

   /**
    * Receives muiAction with this panel and the live settings object after each action, as long as
    * settings is non-null.
    */
   MuiInputee notifee;
   EcapCircle com_power;
   EcapMDR com_digital;
   EcapVertDip com_switches;
   EcapCircle com_gain;

   /**
    * Live settings, edited in place by muiAction; null disables both decoding and notification.
    */
   ToshibaIKSX1Settings settings;

   /**
    * Inset passed to each child control and added to the power circle's position.
    */
   final int pad = 4;

   String cameraTitle;
   String cameraModel;

   /**
    * Constructor
    * @param notifee MuiInputee& Call back to notify on changes (may be null)
    * @param settings ToshibaIKSX1Settings& Current Settings
    * @param cameraTitle String& User defined name for camera
    * @param cameraModel String& Model string of camera
    */
   public ToshibaIKSX1Switches(MuiInputee notifee, ToshibaIKSX1Settings settings,
                               String cameraTitle,String cameraModel) {
      super(4.0);
      this.notifee = notifee;
      this.settings = settings;
      this.cameraTitle = cameraTitle;
      this.cameraModel = cameraModel;


      com_power = new EcapCircle(this, pad, 9.0);
      com_gain = new EcapCircle(this, pad,4.0);
      com_digital = new EcapMDR(this, pad, 26);
      String s[] = {"O", "1","N","2","","3" , "","4",
         "","5","","6","","7","","8","","9","","0"};
      com_switches = new EcapVertDip(this, "Shutter", pad,2,10,s,2.0,2.0,0.5,settings!=null);
      setSize(mmrnd(52.0),mmrnd(52.0));

      swingSetLayout(null);
      swingAdd(com_power);
      swingAdd(com_switches);
      swingAdd(com_gain);
      swingAdd(com_digital);
      com_power.setLocation(mmrnd(3.0+pad),mmrnd(4.0+pad));
      com_gain.setLocation(mmrnd(39.0),mmrnd(29.0));
      com_digital.setLocation(mmrnd(13.0),mmrnd(39.0));
      com_switches.setLocation(mmrnd(19.0),mmrnd(12.0));

      // Runs last because it calls com_switches.setState, so the switch control must already
      // exist; with null settings no state is pushed.
      setCurrentSettings(settings);
   }
   public void muiAction(Object caller, Object state, Object aux) {
      if (settings == null) return;
      // Only an int[] from the switch bank is decoded; any other action still falls through to the
      // notification at the end.
      if (caller.equals(com_switches) && state instanceof int[]) {
         int[] x = (int[])state;
         // There are 10 switches, each read inverted.
         // The switches are:
         //
         // 0 - Gain
         //
         // 1 - Sync
         //
         // 2 - Partial scanning
         //
         // 3,4 - Scan Mode
         //    00 = IS
         //    01 = 1T
         //    10 = WT
         //    11 = ISD
         //
         // 5-7 - Exposure Time
         //           (567)
         //           000   =  1/15
         //           001   =  1/100
         //           010   =  1/500
         //           011   =  1/1000
         //           100   =  1/2000
         //           101   =  1/4000
         //           110   =  1/10000
         //           111   =  1/50000
         //
         // 8,9 - Partial Scan Rate
         //           00   =  70 lines
         //           01   =  400 lines
         //           10   =  560 lines
         //           11   =  700 lines
         //
         settings.gain = x[0] ^ 1;
         // A raw 1 at x[1] gives (1^1)==0, so sync becomes 0x44; a raw 0 gives 0x4c.
         settings.sync = (x[1] ^ 1) == 0 ? 0x44 : 0x4c;
         // Switch 3 is the high bit: raw x[3]=0 and x[4]=1 give 1*2+0 = 2, which selects WT.
         int modevalue = (x[3]^1)*2 + (x[4]^1)*1;
         switch(modevalue) {
             case 0:
                settings.mode = IntX.CC('I','S');
                break;
             case 1:
                settings.mode = IntX.CC('1','T');
                break;
             case 2:
                settings.mode = IntX.CC('W','T');
                break;
             case 3:
                settings.mode = IntX.CCC('I','S','D');
                break;
             // modevalue is built from two bits, so it is always 0 to 3 and this branch is never
             // taken.
             default:
                break;
         };
         settings.partialScanning = x[2] ^ 1;
         // Three inverted bits with x[5] as the high bit: raw 1,0,0 gives 0*4+1*2+1 = 3, so
         // shutter becomes 1000. The value is always 0 to 7, so one of the eight cases always
         // matches.
         int shuttertime = (x[5]^1)*4 +  (x[6]^1)*2 + (x[7]^1)*1;
         switch(shuttertime) {
            case 0:
               settings.shutter = 15;
               break;
            case 1:
               settings.shutter = 100;
               break;
            case 2:
               settings.shutter = 500;
               break;
            case 3:
               settings.shutter = 1000;
               break;
            case 4:
               settings.shutter = 2000;
               break;
            case 5:
               settings.shutter = 4000;
               break;
            case 6:
               settings.shutter = 10000;
               break;
            case 7:
               settings.shutter = 50000;
               break;
         };
         // Same two-bit scheme as the mode: raw 0,1 gives 1*2+0 = 2, so partialScan becomes 560.
         int partialrate = (x[8]^1)*2 + (x[9]^1)*1;
         switch(partialrate) {
            case 0:
               settings.partialScan = 70;
               break;
            case 1:
               settings.partialScan = 400;
               break;
            case 2:
               settings.partialScan = 560;
               break;
            case 3:
               settings.partialScan = 700;
               break;
            default:
               break;
         };
      };
      // The notifee gets the live settings object, not a copy, so any edits it makes reach this
      // panel's settings.
      if (notifee != null) notifee.muiAction(this,settings,null);
   }
   public void swingPaint(Graphics g) {
      g.setFont(new Font("SansSerif", Font.PLAIN, scaledFontSize(10)));
      g.setColor(MuiStyle.foreColor);
      FontMetrics fm = getFontMetrics(g.getFont());
      g.drawRect(mmrnd(4),mmrnd(4),mmrnd(44),mmrnd(44));
      // The baseline is one pixel above the frame's top edge, so the title sits just outside the
      // rectangle.
      g.drawString(cameraTitle,mmrnd(4),mmrnd(4) - 1);
      drawCenteredStringAbove(g,fm,"DC IN 12V",com_power);
      drawCenteredStringAbove(g,fm,"GAIN",com_gain);
      drawCenteredStringAbove(g,fm,"DIGITAL",com_digital);
      drawCenteredStringAbove(g,fm,"MODE SELECT",com_switches);
   }

   public ToshibaIKSX1Settings getCurrentSettings() {
      if (settings == null) return null;
      // Returns a clone, so callers editing the result don't alter the settings the switches are
      // decoded into.
      return (ToshibaIKSX1Settings)settings.clone();
   };
   /**
    * Encodes settings into switch positions as the inverse of muiAction: each field becomes bits,
    * and then all ten bits are inverted.
    */
   public void setCurrentSettings(ToshibaIKSX1Settings s) {
      settings = s;
      if (settings != null) {
         int[] x = new int[10];
         // gain and partialScanning are written directly before the inversion, so only 0 or 1
         // round-trips through a switch.
         x[0] = settings.gain;
         x[1] = settings.sync == 0x44 ? 0 : 1;
         int val = 0;
         // Modes are compared with == against the same IntX codes that muiAction stores; an
         // unmatched mode leaves val at 0 and shows as IS.
         if (settings.mode == IntX.CC('I','S')) {
            val = 0;
         } else  if (settings.mode == IntX.CC('1','T')) {
            val = 1;
         } else  if (settings.mode == IntX.CC('W','T')) {
            val = 2;
         } else  if (settings.mode == IntX.CCC('I','S','D')) {
            val = 3;
         }
         x[3] = (val & 0x2) >> 1;
         x[4] = (val & 0x1) >> 0;
         x[2] = settings.partialScanning;
         int shuttertime = 0;
         // A shutter value not in the table leaves shuttertime at 0, so the switches show the 1/15
         // position.
         switch(settings.shutter ) {
            case 15:
               shuttertime = 0;
               break;
            case 100:
               shuttertime = 1;
               break;
            case 500:
               shuttertime = 2;
               break;
            case 1000:
               shuttertime = 3;
               break;
            case 2000:
               shuttertime = 4;
               break;
            case 4000:
               shuttertime = 5;
               break;
            case 10000:
               shuttertime = 6;
               break;
            case 50000:
               shuttertime = 7;
               break;
         };
         // Example: shutter 1000 gives shuttertime 3 and bits 0,1,1, which the inversion below
         // turns into raw 1,0,0; muiAction decodes that back to 3.
         x[5] = (shuttertime & 0x4) >> 2;
         x[6] = (shuttertime & 0x2) >> 1;
         x[7] = (shuttertime & 0x1) >> 0;
         int partialrate = 0;
         // An unlisted value falls back to 0, the 70-line position.
         switch(settings.partialScan) {
            case 70:
               partialrate = 0;
               break;
            case 400:
               partialrate = 1;
               break;
            case 560:
               partialrate = 2;
               break;
            case 700:
               partialrate = 3;
               break;
         };
         x[8] = (partialrate & 0x2) >> 1;
         x[9] = (partialrate & 0x1) >> 0;
         // Matches the inverted reading in muiAction; without it, every switch would show the
         // opposite of its setting.
         for(int i=0;i<x.length;i++) x[i] ^= 1;
         com_switches.setState(x);
      };
   };

   public void setCameraState(CameraState s) {
      // Casts, so passing any other CameraState type throws ClassCastException.
      setCurrentSettings((ToshibaIKSX1Settings)s);
   };

   public CameraState getCameraState() {
      return getCurrentSettings();
   };

}
