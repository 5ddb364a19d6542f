/*
 * Draws a side view of the camera with a row of mode switches, a row of exposure switches and two
 * dials, and keeps the switches in step with a DVC1300Settings object. setSettings writes the
 * settings' bits into the switch states with every bit inverted. muiAction, called when a switch
 * changes, reads the states back into the same settings object and passes that object on to the
 * notifee. When settings is null the switch rows are built read-only and both directions return at
 * once.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

class DVC1300Switches extends Ecap implements MuiInputee, CameraControl {
    MuiInputee notifee;
    /**
     * This object is held by reference, not copied, so the values muiAction writes are visible to
     * whoever passed it in.
     */
    DVC1300Settings settings;

    /* Switches and dips. */
    EcapHorzDip com_mode;
    EcapHorzDip com_exp;
    EcapCircle com_gain;
    EcapCircle com_offset;

    final int pad = 4;
    final int trimx = 10;
    final int trimy = 16;

    public DVC1300Switches (MuiInputee inputee, DVC1300Settings settings) {
        super(3.5);
        this.notifee = inputee;
        this.settings = settings;

        this.setSize(mmrnd(46.0), mmrnd(92.0));

        /* Switch names. */
        String mcNames[] = {"MC2 1", "0", "MC1 1", "0", "MC0 1", "0", "EXT 1", "0"};
        String dbNames[] = {"DB8 1", "0", "DB7 1", "0", "DB6 1", "0", "DB5 1", "0", "DB4 1", "0", "DB3 1", "0", "DB2 1", "0", "DB1 1", "0"};

        // Four switches in this row: indexes 0 to 2 are MC2, MC1 and MC0, and index 3 is EXT,
        // following the pairs in mcNames.
        com_mode = new EcapHorzDip(
            this,
            "Mode",            
            pad,
            2, 4, mcNames,
            1.75, 2, 1,
            (settings != null)  // editable
        );

        // Eight switches, where index 0 is DB8 (bit 7 of exposure) and index 7 is DB1 (bit 0).
        com_exp = new EcapHorzDip(
            this,
            "Exposure",            
            pad,
            2, 8, dbNames,
            1.95, 2, 1,
            (settings != null)  // editable
        );

        com_gain = new EcapCircle(
            this,
            pad,
            2.5,
            true
        );

        com_offset = new EcapCircle(
            this,
            pad,
            2.5,
            true
        );

        this.swingAdd (com_mode);
        this.swingAdd (com_exp);
        this.swingAdd (com_gain);
        this.swingAdd (com_offset);

        com_exp.setLocation(mmrnd(13), mmrnd(34));
        com_mode.setLocation(mmrnd(13), mmrnd(14));
        com_gain.setLocation(mmrnd(19), mmrnd(67));
        com_offset.setLocation(mmrnd(19), mmrnd(76));

        this.setFont(new Font("SansSerif", Font.PLAIN, scaledFontSize(10)));

        // Runs last because it writes into com_mode and com_exp, which must already exist.
        this.setSettings (settings);

    }

    public void swingPaint (Graphics g) {
        g.setColor(MuiStyle.foreColor);
        FontMetrics fm = this.getFontMetrics(g.getFont());

        /* Panel outline. */
        g.drawRect(mmrnd(4), mmrnd(4), mmrnd(33), mmrnd(84));
        g.drawRect(mmrnd(5), mmrnd(5), mmrnd(31), mmrnd(82));
        g.drawString("DVC-1300 SIDE VIEW", mmrnd(5), mmrnd(4) - 1);

        /* Labels. */
        drawCenteredStringAbove(g, fm, "MODE", com_mode);
        drawCenteredStringAbove(g, fm, "EXPOSURE", com_exp);
        drawCenteredStringAbove(g, fm, "GAIN", com_gain);
        drawCenteredStringAbove(g, fm, "OFFSET", com_offset);        

        /* Ridges. */
        for (int i = 30; i <= 70; i++) {
            // i runs from 30 to 70, so 41 ridge lines are drawn from 26 mm to 66 mm, the same span
            // as the cylinder below.
            g.drawLine(mmrnd(37), mmrnd((i + 4) - 8), mmrnd(40), mmrnd((i + 4) - 8));
        }

        /* Cylinder. */
        g.setColor(Color.blue.darker().darker());
        g.fillOval(mmrnd(37 + 1), mmrnd(34 - 8), mmrnd(4), mmrnd(40));

        g.setColor(MuiStyle.foreColor);
        g.drawOval(mmrnd(38), mmrnd(26), mmrnd(4), mmrnd(40));
    }

    public void setSettings (DVC1300Settings settings) {
        this.settings = settings;
        if (settings == null) {
            return;
        }

        int[] exp = com_exp.getState();
        for (int i = 0; i < 8; i++) {
            // Switch i holds bit 7-i of exposure, inverted. For example, exposure 5 (00000101)
            // gives switch states 1,1,1,1,1,0,1,0.
            exp[i] = ((settings.exposure >> (7-i) & 0x01) ^ 0x01);
        }
        com_exp.setState(exp);

        int[] mc = com_mode.getState();
        // EXT is inverted like the other bits: ext true puts switch 3 at 0.
        mc[3] = (settings.ext ? 0 : 1);
        for (int i = 0; i < 3; i++) {
            // For example, mode 3 (binary 011) gives mc[0]=1, mc[1]=0 and mc[2]=0.
            mc[i] = ((settings.mode >> (2-i) & 0x01) ^ 0x01);
        }
        com_mode.setState(mc);
    }

    public CameraState getSettings () {
        return (DVC1300Settings) settings.clone();
    }

    public void muiAction (Object source, Object lvalue, Object rvalue) {
        if (settings == null) {
            return;
        }
        // Exposure is cleared first because the loop only ORs bits in, so bits left from the old
        // value would otherwise stay set.
        settings.exposure = 0;
        {
            int[] exp = com_exp.getState();
            for (int i = 0; i < 8; i++) {
                settings.exposure |= ((exp[i] ^ 0x01) << (7-i));
            }
        }

        {
            int[] mc = com_mode.getState();
            // Switch 3 at 1 means ext is false, the inverse of setSettings.
            settings.ext = (mc[3] == 1 ? false : true);
            settings.mode = 0;
            for (int i = 0; i < 3; i++) {
                settings.mode |= ((mc[i] ^ 0x01) << (2-i));
            }
        }

        if (notifee != null) {
            // The notifee gets the held settings object itself, not a copy.
            notifee.muiAction(this, this.settings, null);
        }
    }

    /**
     * The cast throws ClassCastException for any CameraState that is not DVC1300Settings.
     */
    public void setCameraState (CameraState settings) { setSettings ((DVC1300Settings) settings); }
    public CameraState getCameraState () { return getSettings (); }
    
}
