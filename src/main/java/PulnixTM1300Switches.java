/*
 * Draws the camera's rear panel with its switch and connector widgets and keeps a shared
 * PulnixTM1300Settings in step with the shutter rotary and the NRM/ASY dip switch. setSettings
 * pushes stored values into the widgets, and muiAction pulls widget changes back into the settings
 * and then tells the notifee. The CameraControl methods wrap these two paths. If the settings are
 * null at construction, each settings-aware widget gets false as its last argument, and muiAction
 * changes nothing.
 */
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

    ////////////////////////////////////////////////////////////////////////
    //
    //  Pulnix TM1300 switch panel (rear view of box).
    //
    ////////////////////////////////////////////////////////////////////////
    
    class PulnixTM1300Switches extends Ecap implements MuiInputee, CameraControl {

        /**
         * Receives (this, settings, null) after each handled action; may be null.
         */
        MuiInputee notifee;
        /**
         * Shared object, changed in place by muiAction; null leaves the widgets untouched and
         * ignores actions.
         */
        PulnixTM1300Settings settings;
        EcapRotary10 com_rotary10;
        EcapRotary16 com_rotary16;
        EcapHorzDip  com_switch1;
        EcapDB3N com_db15;
        EcapAirborn31 com_connector;
        EcapBNC com_bnc;
        EcapCircle com_power, com_updwn;
        /**
         * Horizontal offset in millimetres added to the outline's x coordinates.
         */
        final int pad = 4;
        public PulnixTM1300Switches(MuiInputee notifee, PulnixTM1300Settings settings) {
            super(3.5);
            this.notifee = notifee;
            this.settings = settings;
            setSize( mmrnd(74.0), mmrnd(59.0) );
            // The last argument depends only on whether settings were supplied.
            com_rotary10 = new EcapRotary10( this, "Shutter", 3.5, settings!=null );
            com_rotary16 = new EcapRotary16( this, "Mode",    3.5, settings!=null );
            com_connector = new EcapAirborn31( this, 3.5 );
            com_bnc = new EcapBNC( this, 3.5 );
            com_db15 = new EcapDB3N( this, 15, 3.5, 270 );
            String[] labels = {"NRM","ASY"};
            com_switch1 = new EcapHorzDip(this, "NRM/ASY", 3.5, 2, 1, labels,
                                          2.5, 1.8, 1.0, settings!=null );
            com_power = new EcapCircle( this, 4.0, 11.0 );
            com_updwn = new EcapCircle( this, 4.0, 2.0 );
            // With no layout manager, the setLocation calls below decide where each widget sits.
            swingSetLayout(null);
            swingAdd( com_rotary10 );
            swingAdd( com_updwn );
            swingAdd( com_rotary16 );
            swingAdd( com_power );
            swingAdd( com_switch1 );
            swingAdd( com_db15 );
            swingAdd( com_bnc );
            swingAdd( com_connector );

            com_rotary10.setLocation( mmrnd(12.0), mmrnd(9.0) );
            com_rotary16.setLocation( mmrnd(33.0), mmrnd(9.0) );
            com_bnc.setLocation( mmrnd(50.0), mmrnd(32.0) );
            com_connector.setLocation( mmrnd(12.0), mmrnd(45.0) );
            com_db15.setLocation( mmrnd(10.0), mmrnd(33.0) );
            com_switch1.setLocation( mmrnd(24.0), mmrnd(23.0) );
            com_power.setLocation( mmrnd(49.0), mmrnd(9.0) );
            com_updwn.setLocation( mmrnd(27.0), mmrnd(13.0) );

            setFont( new Font( "SansSerif", Font.PLAIN, scaledFontSize(10) ) );
        
            // Called last because it writes to com_rotary10 and com_switch1, which must already
            // exist.
            setSettings( settings );
        }

        public void swingPaint( Graphics g ) {
            int r1, r2;
            g.setColor( MuiStyle.foreColor );
            FontMetrics fm = getFontMetrics( g.getFont() );

            // Outline of the camera body
    
            r1 = 8;
            // The pixel radius is taken as a difference of two mmrnd values, so any offset that
            // mmrnd gives to 0 mm cancels out.
            r2 = mmrnd(r1) - mmrnd(0.0);
            
            // Outer top and bottom edges at 4 mm and 55 mm, running from 12 mm (r1+pad) to 62 mm
            // (66-r1+pad).
            g.drawLine( mmrnd(r1+pad), mmrnd(4.0),      mmrnd(66-r1+pad), mmrnd(4.0) );
            g.drawLine( mmrnd(r1+pad), mmrnd(55.0),
                                               mmrnd(66-r1+pad),         mmrnd(55.0) );
            // Each arc box is centred on a line end and is 51 mm tall, spanning 4 mm to 55 mm;
            // starting at 90 degrees, a -180 sweep draws the right half and +180 draws the left
            // half, closing the rounded ends.
            g.drawArc( mmrnd(66-r1+pad)-r2,     mmrnd(4.0),  2*r2, mmrnd(51.0), 90, -180 );
            g.drawArc( mmrnd(r1+pad)-r2,        mmrnd(4.0),  2*r2, mmrnd(51.0), 90,  180 );

            // A second outline sits 1 mm inside the first, with a 7 mm end radius.
            g.drawLine( mmrnd(r1+pad), mmrnd(5.0),      mmrnd(66-r1+pad), mmrnd(5.0) );
            g.drawLine( mmrnd(r1+pad), mmrnd(54.0),
                                               mmrnd(66-r1+pad),         mmrnd(54.0) );
            r2 = mmrnd(7.0) - mmrnd(0.0);

            g.drawArc( mmrnd(66-r1+pad)-r2,     mmrnd(5.0),  2*r2, mmrnd(49.0),  90, -180 );
            g.drawArc( mmrnd(r1+pad)-r2,        mmrnd(5.0),  2*r2, mmrnd(49.0),  90,  180 );

   
            // The -1 lifts the title's baseline one pixel above the outer top edge at 4 mm.
            g.drawString( "TM-1300 REAR VIEW", mmrnd(5.0), mmrnd(4.0)-1 );

            // Labels are placed relative to each widget's position, so moving a widget moves its
            // label with it.
            drawCenteredStringBelow( g, fm, "DIGITAL", com_connector );
            drawCenteredStringBelow( g, fm, "VIDEO",  com_bnc );
            drawCenteredStringAbove( g, fm, "UP",     com_updwn );
            drawCenteredStringBelow( g, fm, "DWN",    com_updwn );
            drawCenteredStringBelow( g, fm, "POWER",  com_power );
            drawCenteredStringAbove( g, fm, "VGA",    com_db15 );
            drawCenteredStringAbove( g, fm, "SHUTTER", com_rotary10 );
            drawCenteredStringAbove( g, fm, "MODE",    com_rotary16 );

        }

        public void setSettings( PulnixTM1300Settings x ) {
            settings = x;
            if (settings==null) return;
            com_rotary10.setSwitch( settings.shutter );
            // The dip switch takes one state per switch: 0 when nrm_asy is 0x6E (NRM), 1 for any
            // other value.
            int[] y = new int[]{settings.nrm_asy==0x6E? 0: 1};
            com_switch1.setState( y );
        }

        public PulnixTM1300Settings getSettings() {
            return settings;
        }

        /**
         * The notifee is called after any action while settings are non-null, even when the source
         * is neither handled widget.
         */
        public void muiAction( Object src, Object arg1, Object arg2 ) {
            if (settings==null) return;
            if (src.equals(com_rotary10))
                settings.shutter = com_rotary10.getSwitch();
            // The dip state arrives as an int[] in arg1; entry 0 equal to 0 stores 0x6E, and any
            // other value stores 0x61.
            if (src.equals( com_switch1 ) && arg1 instanceof int[] )
                settings.nrm_asy = ((int[])arg1)[0] == 0? 0x6E: 0x61;
            if (notifee!=null) notifee.muiAction( this, settings, null );
        }

        public void setCameraState( CameraState cs) {
            // Any other CameraState type makes the cast throw ClassCastException, while null
            // passes through and clears the settings.
            setSettings( (PulnixTM1300Settings) cs );
        }

        public CameraState getCameraState() {
            return getSettings();
        }

    }
