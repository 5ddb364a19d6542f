/*
 * Renders an interactive rear panel for the TM1000 and TM9701 cameras and keeps a settings object
 * in step with it. The constructor builds a rotary switch, two dip switches and passive
 * connectors, places them, and then calls setSettings to push the settings onto the controls. When
 * the user moves a control, muiAction writes the new position back into the same settings object
 * and forwards it to notifee. The model string picks the labels and which settings field the
 * second dip switch edits.
 */
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

/* package protected */ class PulnixTM1000Switches extends Ecap
    implements MuiInputee, CameraControl
{
    MuiInputee notifee;
    PulnixTM1000Settings settings;

    EcapRotary10 com_rotary;

    EcapHorzDip com_switch1;
    EcapHorzDip com_switch2;

    EcapAirborn31 com_connector;
    EcapBNC com_bnc;

    EcapCircle com_power;

    final int pad = 4;

    String model;

    public PulnixTM1000Switches (MuiInputee notifee, PulnixTM1000Settings settings,
            String model)
    {
        super (4.0);
        this.notifee = notifee;
        this.settings = settings;
        this.model = model;

        // The panel is 52 wide and 56 tall, the height being 40 plus four times pad.
        this.setSize (mmrnd (52.0), mmrnd (40.0+4*pad));
        // The rotary switch is created only for the model strings TM1000 and TM9701. The final
        // flag passed to each switch is true only when a settings object was given.
        if(model.equals("TM1000"))
            com_rotary = new EcapRotary10 (this, "Shutter", 3.5, settings != null);
        if(model.equals("TM9701"))
            com_rotary = new EcapRotary10 (this, "Function", 3.5, settings != null);

        String[] labels;

        labels = new String[] { "NRM", "ASY" };
        com_switch1 = new EcapHorzDip (this, "NRM/ASY", 4.0, 2, 1,
            labels, 2.5, 2.5, 1.0, settings != null);

        if(model.equals("TM1000")) {
            labels = new String[] { "DSP", "NSP" };
            com_switch2 = new EcapHorzDip (this, "DSP/NSP", 4.0, 2, 1,
            labels, 2.5, 2.5, 1.0, settings != null);
        }
        if(model.equals("TM9701")) {
            labels = new String[] { "INT", "NON" };
            com_switch2 = new EcapHorzDip (this, "INT/NON", 4.0, 2, 1,
            labels, 2.5, 2.5, 1.0, settings != null);

        }
        
        com_connector = new EcapAirborn31 (this, 4.0);
        com_bnc = new EcapBNC (this, 4.0);

        com_power = new EcapCircle (this, 4.0, 9.0);

        // With a null layout, the controls appear only at the positions set below, each offset by
        // the 4-unit border.
        this.swingSetLayout (null);
        this.swingAdd (com_switch1);
        this.swingAdd (com_switch2);
        this.swingAdd (com_rotary);
        this.swingAdd (com_power);
        this.swingAdd (com_bnc);
        this.swingAdd (com_connector);

        com_rotary.setLocation (mmrnd (4+16), mmrnd (4+13));
        com_switch1.setLocation (mmrnd (4+3.5), mmrnd (4+6));
        com_switch2.setLocation (mmrnd (4+23.5), mmrnd (4+6));
        com_bnc.setLocation (mmrnd (4+30), mmrnd (4+25));
        com_power.setLocation (mmrnd (4+5), mmrnd (4+25));
        com_connector.setLocation (mmrnd (4+12), mmrnd (4+40));

        this.setFont (new Font("SansSerif", Font.PLAIN, scaledFontSize(10)));
        // This call must come after every control exists, because setSettings writes to them.
        this.setSettings (settings);
    }

    public
    void swingPaint (Graphics g) {
        g.setColor (MuiStyle.foreColor);
        FontMetrics fm = this.getFontMetrics (g.getFont());

        // Two nested rectangles, the inner one inset by 1 on each side, form the panel outline.
        // The title is drawn one pixel above its top edge.
        g.drawRect (mmrnd (4), mmrnd (4), mmrnd (52-2*pad), mmrnd (4+52-2*pad));
        g.drawRect (mmrnd (5), mmrnd (5), mmrnd (52-2*pad-2), mmrnd (4+52-2*pad-2));
        if(model.equals("TM1000")) {
            g.drawString ("TM-1000 REAR VIEW", mmrnd (5), mmrnd (4)-1);
            drawCenteredStringBelow (g, fm, "SHUTTER", com_rotary);
        }
        if(model.equals("TM9701")) {
            g.drawString ("TM-9701 REAR VIEW", mmrnd (5), mmrnd (4)-1);
            drawCenteredStringBelow (g, fm, "FUNCTION", com_rotary);
        }
        drawCenteredStringAbove (g, fm, "POWER", com_power);
        drawCenteredStringAbove (g, fm, "VIDEO", com_bnc);
        drawCenteredStringBelow (g, fm, "DIGITAL OUT", com_connector);
    }

    public
    void setSettings (PulnixTM1000Settings settings) {
        this.settings = settings;
        if (settings == null)
            return;

        // Set the camera switches based on the supplied settings.

        com_rotary.setSwitch (settings.shutter);
        // Code 110 shows as position 0 and any other code as position 1. muiAction writes 110 or
        // 97 back, so a round trip keeps these codes.
        com_switch1.setState (new int[] { settings.nrm_asy == 110 ? 0 : 1 } );
        if(model.equals("TM1000"))
            com_switch2.setState (new int[] { settings.dsp_nsp == 100 ? 0 : 1 } );
        if(model.equals("TM9701"))
            com_switch2.setState (new int[] { settings.int_non == 105 ? 0 : 1} );
    }

    public
    PulnixTM1000Settings getSettings () {
        return settings;
    }

    public
    void muiAction (Object source, Object action, Object object) {
        // Without settings, control changes are neither recorded nor forwarded.
        if (settings == null)
            return;

        if (source.equals (com_rotary))
            settings.shutter = com_rotary.getSwitch ();

        // The dip switch reports its positions as an int array, and only the first entry is read.
        if (source.equals (com_switch1) && action instanceof int[])
            settings.nrm_asy = ((int[]) action)[0] == 0 ? 110 : 97;

        if (source.equals (com_switch2) && action instanceof int[]) {
            if(model.equals("TM1000")) {
                settings.dsp_nsp = ((int[]) action)[0] == 0 ? 100 : 110;
            }
            if(model.equals("TM9701")) {
                settings.int_non = ((int[]) action)[0] == 0 ? 105 : 110;
            }
        }
        // The listener receives this panel as source and the same settings object this panel
        // edits, not a separate copy.
        if (notifee != null)
            notifee.muiAction (this, settings, null);
    }

    // CameraControl

    public
    void setCameraState (CameraState state) {
        // A state of another CameraState subtype fails the cast with ClassCastException. A null
        // state passes the cast and clears the stored settings.
        setSettings ((PulnixTM1000Settings)state);
    }

    public
    CameraState getCameraState () {
        return getSettings ();
    }
}
