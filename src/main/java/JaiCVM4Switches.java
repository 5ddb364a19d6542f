/*
 * Draws a rear view of a camera with two DIP switch banks and round connector and gain marks,
 * placed in millimetre units through mmrnd, and keeps the switch positions in a settings object.
 * User flips arrive in muiAction, which writes them into the held settings in place and then
 * forwards that same object to the notifee. setCurrentSettings works the other way, turning
 * boolean fields into 0/1 arrays for the switch components. Getters hand out clones, while the
 * notifee gets the live object.
 */
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

class JaiCVM4Switches extends Ecap implements MuiInputee, CameraControl {
    MuiInputee notifee;
    JaiCVM4Settings settings;
    EcapMDR com_data;
    EcapHorzDip com_sw1;
    EcapVertDip com_sw501;
    EcapCircle com_dcin;
    EcapCircle com_gain;
    final int pad = 4;
    public JaiCVM4Switches(MuiInputee lsn, JaiCVM4Settings cvm4Settings) {
        super(4.0);
        this.notifee = lsn;
        // Stored before the components are built, and pushed into the switches only at the end of
        // the constructor, once both DIP banks exist.
        this.settings = cvm4Settings;
        // components
        com_data = new EcapMDR(this, 4.0, 26);
        // Labels come in pairs, one pair per switch, so the ten pairs here match the ten sw1
        // fields; the tenth switch is labelled "0" and maps to sw1_0.
        String[] com_sw1_labels = new String[] {
                "1", "O",
                "2",  "N",
                "3", "",
                "4", "",
                "5", "",
                "6",  "",
                "7", "",
                "8", "",
                "9", "O",
                "0", "N"};
        // The final flag tells the component whether a settings object was supplied.
        com_sw1 = new EcapHorzDip(this, "SW1", 4.0, 2, 10, com_sw1_labels, 2.5, 1.8,0.5, cvm4Settings != null);
        String[] com_sw501_labels = new String[] {
                "1", "O",
                "2", "F",
                "3", "F",
                "4", ""
        };
        com_sw501 = new EcapVertDip(this, "SW501", 4.0, 2, 4, com_sw501_labels, 2.5, 2.5,0.5, cvm4Settings != null);
        com_dcin =new EcapCircle(this, 4.0, 10.0);
        com_gain = new EcapCircle(this, 4.0, 5.0);

        // resize
        setSize(mmrnd(58.0),mmrnd(63.0));
        // layout
        swingSetLayout(null);
        swingAdd(com_gain);
        swingAdd(com_sw1);
        swingAdd(com_dcin);
        swingAdd(com_data);
        swingAdd(com_sw501);
        // position

        com_sw1.setLocation(mmrnd(21.5), mmrnd(8.0));
        // Positions are in millimetres, with pad added to some offsets; e.g. pad+7.0 puts SW501 at
        // 11 mm from the left.
        com_sw501.setLocation(mmrnd(pad+7.0), mmrnd(49.0));
        com_data.setLocation(mmrnd(pad+12.5), mmrnd(33.8));
        com_dcin.setLocation(mmrnd(2*pad+31.0), mmrnd(8.0));
        com_gain.setLocation(mmrnd(7.0), mmrnd(11.0));
        // apply restored settings (if any)
        setCurrentSettings(settings);
    }
    @Override
    public void muiAction(Object source, Object value, Object arg) {
        // With no settings, user input is dropped and the notifee hears nothing.
        if(settings == null) return;
        // update settings immediately
        // react to user input
        if(source.equals(com_sw1) && value instanceof int[]) {
            // Index i maps to sw1_(i+1), and index 9 maps to sw1_0; any nonzero entry counts as
            // on. The array needs at least ten entries.
            settings.sw1_1 = ((int[])value)[0] != 0;
            settings.sw1_2 = ((int[])value)[1] != 0;
            settings.sw1_3 = ((int[])value)[2] != 0;
            settings.sw1_4 = ((int[])value)[3] != 0;
            settings.sw1_5 = ((int[])value)[4] != 0;
            settings.sw1_6 = ((int[])value)[5] != 0;
            settings.sw1_7 = ((int[])value)[6] != 0;
            settings.sw1_8 = ((int[])value)[7] != 0;
            settings.sw1_9 = ((int[])value)[8] != 0;
            settings.sw1_0 = ((int[])value)[9] != 0;
        }
        if(source.equals(com_sw501) && value instanceof int[]) {
            // Same mapping for the four-switch bank: index 0 to sw501_1 through index 3 to
            // sw501_4.
            settings.sw501_1 = ((int[])value)[0] != 0;
            settings.sw501_2 = ((int[])value)[1] != 0;
            settings.sw501_3 = ((int[])value)[2] != 0;
            settings.sw501_4 = ((int[])value)[3] != 0;
        }
        // pass along settings changes to notifee
        if(notifee != null) {
            // The notifee gets the held settings object itself, so later changes here show through
            // it.
            notifee.muiAction(this, settings, null);
        }
    }
    @Override
    public void swingPaint(Graphics g) {
        g.setFont(new Font("SansSerif", Font.PLAIN, scaledFontSize(10)));
        g.setColor(MuiStyle.foreColor);
        FontMetrics fm = getFontMetrics(g.getFont());
        // chassis
        g.drawRect(mmrnd(4.0),mmrnd(4.0),mmrnd(50.0), mmrnd(40.0));
        // Drawn one pixel above the chassis top edge, so the title sits just outside the
        // rectangle.
        g.drawString("CV-M4 REAR VIEW", mmrnd(4.0),mmrnd(4.0)-1);
        // labels
        drawCenteredStringBelow(g, fm, "DIGITAL I/O", com_data);
        drawCenteredStringBelow(g, fm, "DC IN/TRIG", com_dcin);
        drawCenteredStringAbove(g, fm, "GAIN", com_gain);
        drawCenteredStringAbove(g, fm, "SW 1", com_sw1);
        g.drawString("SW 501 (internal)", mmrnd(pad+23.0),mmrnd(51.0));
    }
    public JaiCVM4Settings getCurrentSettings() {
        if(settings == null) return null;
        // The clone keeps callers from changing the panel's settings.
        return (JaiCVM4Settings)settings.clone();
    }
    public void setCurrentSettings(JaiCVM4Settings cvm4Settings) {
        this.settings = cvm4Settings;
        // Passing null stores null and leaves the switches showing their last state. After that,
        // muiAction ignores input.
        if(settings != null) {
            com_sw1.setState(new int[] {
                    settings.sw1_1 ? 1 : 0,
                    settings.sw1_2 ? 1 : 0,
                    settings.sw1_3 ? 1 : 0,
                    settings.sw1_4 ? 1 : 0,
                    settings.sw1_5 ? 1 : 0,
                    settings.sw1_6 ? 1 : 0,
                    settings.sw1_7 ? 1 : 0,
                    settings.sw1_8 ? 1 : 0,
                    settings.sw1_9 ? 1 : 0,
                    settings.sw1_0 ? 1 : 0,
            });
            com_sw501.setState(new int[] {
                    settings.sw501_1 ? 1 : 0,
                    settings.sw501_2 ? 1 : 0,
                    settings.sw501_3 ? 1 : 0,
                    settings.sw501_4 ? 1 : 0
            });
        }
    }

    @Override
    public void setCameraState(CameraState state) {
        // Throws ClassCastException if the state is not a JaiCVM4Settings.
        setCurrentSettings((JaiCVM4Settings)state);
    }

    @Override
    public CameraState getCameraState() {
        return getCurrentSettings();
    }
}
