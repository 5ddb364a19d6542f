/*
 * Shows two banks of six DIP switches for a camera, one rear and one internal, and translates
 * between their on/off positions and fields of a shared settings object. setCurrentSettings
 * encodes framerate, shutter mode, shutter speed and partial scan into two int arrays and pushes
 * them into the switch widgets. muiAction decodes the array a widget sends back into the same
 * fields, then notifies the listener with the edited object. Switch positions are read as binary
 * digits, with the lower index as the low bit. Both directions must keep the same value tables.
 */
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

class TeliCS3910BHSwitches extends TeliCS3910Switches {
    protected EcapHorzDip com_dip2;
    
    public TeliCS3910BHSwitches(MuiInputee notifee,
				TeliCS3910Settings settings,
				String cameraTitle,
                                    String cameraModel) {
	super(true, notifee, settings, cameraTitle, cameraModel);
	// Accommodate 3910BH
	if(this.settings != null && !(this.settings.framerate == 150 || this.settings.framerate == 600)) this.settings.framerate = 150;
	String[] dip1Labels = { "AGC",            "1",
				"Shutter Mode",   "2",
				"Shutter Mode",   "3",
				"n.c.",           "4",
				"Partial Scan",   "5",
				"n.c.",           "6"
	};
	String[] dip2Labels = { "Draft Mode",     "1",
				"Shutter Speed",  "2",
				"Shutter Speed",  "3",
				"Shutter Speed",  "4",
				"n.c.",           "5",
				"n.c.",           "6"
	};
	// This assigns the inherited com_dip1 field. Each labels array gives name and position pairs
	// for six switches.
	com_dip1 = new EcapHorzDip(this, "Switch 1", 4.5, 2, 6, dip1Labels, 2, 2, 0.5, settings != null);
	com_dip2 = new EcapHorzDip(this, "Switch 2", 4.5, 2, 6, dip2Labels, 2, 2, 0.5, settings != null);
	setSize(mmrnd(51), mmrnd(60));
	swingAdd(com_dip1); 
	swingAdd(com_dip2); 
	com_dip1.setLocation(mmrnd(6), mmrnd(10));
	com_dip2.setLocation(mmrnd(6), mmrnd(34));
	setCurrentSettings(settings);
    }
    
    public void muiAction(Object who, Object dat1, Object dat2) {
	if(settings == null) return;
	if(who.equals(com_dip1) && dat1 instanceof int[]) {
	    int[] dip = (int[]) dat1;
	    // Switches 1 and 2 form a two-bit code: dip[1]=1 with dip[2]=0 gives 1, which is 'n', and
	    // dip[1]=0 with dip[2]=1 gives 2, which is 'p'. Other codes arise only if an entry is
	    // outside 0 and 1, and they leave the mode unchanged.
	    switch(dip[1] | dip[2] * 0x2) {
	    case 0: settings.shuttermode = 'o'; break;
	    case 1: settings.shuttermode = 'n'; break;
	    case 2: settings.shuttermode = 'p'; break;
	    case 3: settings.shuttermode = 'f'; break;
	    default: break;
	    }
	    settings.partialscan = dip[4];
	}
        if(who.equals(com_dip2) && dat1 instanceof int[]) {
	    int[] dip = (int[]) dat1;
	    settings.framerate = dip[0] == 0 ? 150 : 600;
	    // Three bits give a speed index; for example, dip[1]=1, dip[2]=0, dip[3]=1 gives 1 | 0 | 4
	    // = 5, which is 2000.
	    switch(dip[1] | dip[2] * 0x2 | dip[3] * 0x4) {
	    case 0: settings.shutterspeed =   30; break;
	    case 1: settings.shutterspeed =   60; break;
	    case 2: settings.shutterspeed = 125; break;
	    case 3: settings.shutterspeed =  250; break;
	    case 4: settings.shutterspeed = 1000; break;
	    case 5: settings.shutterspeed = 2000; break;
	    case 6: settings.shutterspeed = 4000; break;
	    case 7: settings.shutterspeed = 10000; break;
	    default: break;
	    }
	}
        // Once settings exist, this notifies on every event, even from a widget not handled above.
        if(notifee != null) notifee.muiAction(this, settings, null);
    }

    public void swingPaint(Graphics g) {
        g.setColor(MuiStyle.foreColor);
	g.setFont(new Font("SansSerif", Font.PLAIN, 
			   scaledFontSize(10)));
	FontMetrics fm = getFontMetrics(g.getFont());
        g.drawRect(mmrnd(4), mmrnd(4), mmrnd(43), mmrnd(52));
        g.drawString(cameraTitle, mmrnd(4), mmrnd(4) - 1);
	drawCenteredStringAbove(g, fm, "Rear Panel Switches",  com_dip1);
	drawCenteredStringAbove(g, fm, "Internal Switches", com_dip2);
    }

    public void setCurrentSettings(TeliCS3910Settings settings) {
	this.settings = settings;
	if(settings == null) return;  
	// New arrays start at zero, so any position not set below reads as off, and an unlisted
	// shutterspeed leaves all three speed bits off, the same pattern as 30.
	int[] dip1 = new int[6];
	int[] dip2 = new int[6];                         
	dip2[0] = settings.framerate == 150 ? 0 : 1;
	// This reverses the decoding in muiAction: 'o' gives 0,0, 'n' gives 1,0, 'p' gives 0,1, and
	// 'f' or any other mode gives 1,1.
	dip1[1] = settings.shuttermode == 'o' || settings.shuttermode == 'p' ? 0 : 1;
	dip1[2] = settings.shuttermode == 'o' || settings.shuttermode == 'n' ? 0 : 1;
	switch(settings.shutterspeed) {
	case 30:    dip2[1] = 0; dip2[2] = 0; dip2[3] = 0; break;
	case 60:    dip2[1] = 1; dip2[2] = 0; dip2[3] = 0; break;
	case 125:   dip2[1] = 0; dip2[2] = 1; dip2[3] = 0; break;
	case 250:   dip2[1] = 1; dip2[2] = 1; dip2[3] = 0; break;
	case 1000:  dip2[1] = 0; dip2[2] = 0; dip2[3] = 1; break;
	case 2000:  dip2[1] = 1; dip2[2] = 0; dip2[3] = 1; break;
	case 4000:  dip2[1] = 0; dip2[2] = 1; dip2[3] = 1; break;
	case 10000: dip2[1] = 1; dip2[2] = 1; dip2[3] = 1; break;
	default:   break;
	}
	dip1[4] = settings.partialscan;
	com_dip1.setState(dip1);
	com_dip2.setState(dip2);
    }
}
