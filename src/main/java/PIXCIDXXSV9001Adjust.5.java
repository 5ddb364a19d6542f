class PIXCIDXXSV9001Adjust extends XCAPCaptureAdjustPanel implements MuiInputee {

    /**
     * Panel whose white-balance modes come from fixed calibration tables. Choosing a mode never
     * drives the camera; it only fills in image parameters.
     */
    class WhiteBalance9F002Panel extends WhiteBalance9M001Panel
    {
        public WhiteBalance9F002Panel(CameraControlPanel caps, Kpxlib kpxlib, VideoImageObj obj, ImageVorkerVideo vorker, PIXCIDXXWhiteBalanceParms ipicwbps, int options) {
            // 0x1000 is always added to the caller's options, so callers cannot turn it off.
            super(caps, kpxlib, obj, vorker, ipicwbps, options | 0x1000);
        }
        /**
         * Always refuses, so choosing a mode here never changes camera state.
         */
        protected boolean setCameraMode(CameraState cs, CameraControlPanel cp, boolean remap) {
            return(false);
        }
        /**
         * Always reports no match, so no camera state is ever treated as equal to a mode of this
         * panel.
         */
        protected boolean compareCameraMode(CameraControlPanel cp, CameraState cs, CameraState dcs) {
            return(false);
        }
        /**
         * No mode has a camera state behind it; enumModeParms alone describes each mode.
         */
        protected CameraState enumModeCamera(int j) {
            return(null);
        }
        /**
         * Five labels, and _nctmodes() must return this array's length.
         */
        protected String[] _ctmodes() {
            return(new String[] { "Uncorrected", "6500\u00b0K", "5000\u00b0K", "4100\u00b0K", "2800\u00b0K" });
        }
        protected int _nctmodes() {
            return(5);
        }
        /**
         * Fills wbc0 for mode index j. Returns false only when j has no triplet. Any other index
         * returns true, even one that reaches the default case.
         */
        protected boolean enumModeParms(int j, PIXCIDXXWhiteBalanceParms.WBC wbc0) {
            if (indexToTriplet(j) == -1) {
                return(false);
            }
            // The triplet packs three bytes. Shift binds tighter than &, so 0x010203 gives cm 1,
            // tm 2, pm 3. indexToTriplet is called again for each byte, so it must return the same
            // value for the same j.
            int cm = indexToTriplet(j) >> 16 & 0xff;
            int tm = indexToTriplet(j) >> 8 & 0xff;
            int pm = indexToTriplet(j) >> 0 & 0xff;
            // A new Kpxvidimage on every call, so no setting from an earlier index carries over.
            wbc0.vidimage = new Kpxvidimage();
            // With 0x200 set, bp.arg[0] keeps the value of the new image. A pm outside 0 to 4 does
            // the same.
            if ((options & 0x200) == 0) {
                switch (pm) {
                case 0:
                    wbc0.vidimage.bp.arg[0] = 27;
                    break;
                case 1:
                    wbc0.vidimage.bp.arg[0] = 51;
                    break;
                case 2:
                    wbc0.vidimage.bp.arg[0] = 15;
                    break;
                case 3:
                    wbc0.vidimage.bp.arg[0] = 18;
                    break;
                case 4:
                    wbc0.vidimage.bp.arg[0] = 0;
                    break;
                default:
                    break;
                }
            }
            // Set before the switch because the even cases never assign cs.mode and must leave it
            // at 0. The switch key is cm * _ncqmodes() + tm. With _ncqmodes() of 2, cm 2 and tm 1
            // give case 5.
            wbc0.vidimage.cs.mode = 0;
            // Odd modes select color space mode 1, then share the settings of the even mode below
            switch (cm * (_ncqmodes()) + tm) {
            case 3:
                wbc0.vidimage.cs.mode = 1;
            case 2:
                wbc0.vidimage.cs.order = 1;
                wbc0.vidimage.wb.mode = 3;
                // Only index [0] of each array is set here. The loop after the switch copies it to
                // both channels.
                wbc0.vidimage.wb.brightreference[0][0] = 3069;
                wbc0.vidimage.wb.brightreference[0][1] = 4730;
                wbc0.vidimage.wb.brightreference[0][2] = 3659;
                wbc0.vidimage.wb.brighttarget[0][0] = 4093;
                wbc0.vidimage.wb.brighttarget[0][1] = 4125;
                wbc0.vidimage.wb.brighttarget[0][2] = 4061;
                wbc0.vidimage.wb.darkreference[0][0] = 0;
                wbc0.vidimage.wb.gamma[0][0] = 1000;
                // Each coefficient is an exact multiple of 1/4096, for example 5851/4096 =
                // 1.428466796875, so the double holds it without rounding.
                wbc0.ccintorgb[1][1] = 1.428466796875;
                wbc0.ccintorgb[1][2] = -0.373291015625;
                wbc0.ccintorgb[1][3] = -0.10400390625;
                // Rows and columns 1 to 3 carry the matrix, and column 4 is always 0 in every
                // calibrated case.
                wbc0.ccintorgb[1][4] = 0;
                wbc0.ccintorgb[2][1] = -0.326904296875;
                wbc0.ccintorgb[2][2] = 1.604248046875;
                wbc0.ccintorgb[2][3] = -0.255859375;
                wbc0.ccintorgb[2][4] = 0;
                wbc0.ccintorgb[3][1] = -0.135009765625;
                wbc0.ccintorgb[3][2] = -0.418212890625;
                wbc0.ccintorgb[3][3] = 1.5712890625;
                wbc0.ccintorgb[3][4] = 0;
                wbc0.saturation = 100;
                break;
            case 5:
                wbc0.vidimage.cs.mode = 1;
            case 4:
                wbc0.vidimage.cs.order = 1;
                wbc0.vidimage.wb.mode = 3;
                wbc0.vidimage.wb.brightreference[0][0] = 3386;
                wbc0.vidimage.wb.brightreference[0][1] = 4715;
                wbc0.vidimage.wb.brightreference[0][2] = 2873;
                wbc0.vidimage.wb.brighttarget[0][0] = 4089;
                wbc0.vidimage.wb.brighttarget[0][1] = 4121;
                wbc0.vidimage.wb.brighttarget[0][2] = 4057;
                wbc0.vidimage.wb.darkreference[0][0] = 0;
                wbc0.vidimage.wb.gamma[0][0] = 1000;
                wbc0.ccintorgb[1][1] = 1.229736328125;
                wbc0.ccintorgb[1][2] = -0.309326171875;
                wbc0.ccintorgb[1][3] = 0.060546875;
                wbc0.ccintorgb[1][4] = 0;
                wbc0.ccintorgb[2][1] = -0.42529296875;
                wbc0.ccintorgb[2][2] = 1.5029296875;
                wbc0.ccintorgb[2][3] = -0.063232421875;
                wbc0.ccintorgb[2][4] = 0;
                wbc0.ccintorgb[3][1] = -0.2421875;
                wbc0.ccintorgb[3][2] = -0.4765625;
                wbc0.ccintorgb[3][3] = 1.694580078125;
                wbc0.ccintorgb[3][4] = 0;
                wbc0.saturation = 100;
                break;
            case 7:
                wbc0.vidimage.cs.mode = 1;
            case 6:
                wbc0.vidimage.cs.order = 1;
                wbc0.vidimage.wb.mode = 3;
                wbc0.vidimage.wb.brightreference[0][0] = 3446;
                wbc0.vidimage.wb.brightreference[0][1] = 4654;
                wbc0.vidimage.wb.brightreference[0][2] = 2432;
                wbc0.vidimage.wb.brighttarget[0][0] = 4068;
                wbc0.vidimage.wb.brighttarget[0][1] = 4036;
                wbc0.vidimage.wb.brighttarget[0][2] = 3972;
                wbc0.vidimage.wb.darkreference[0][0] = 0;
                wbc0.vidimage.wb.gamma[0][0] = 1000;
                wbc0.ccintorgb[1][1] = 1.52392578125;
                wbc0.ccintorgb[1][2] = -0.652587890625;
                wbc0.ccintorgb[1][3] = 0.100341796875;
                wbc0.ccintorgb[1][4] = 0;
                wbc0.ccintorgb[2][1] = -0.658203125;
                wbc0.ccintorgb[2][2] = 1.697265625;
                wbc0.ccintorgb[2][3] = -0.01611328125;
                wbc0.ccintorgb[2][4] = 0;
                wbc0.ccintorgb[3][1] = -0.423583984375;
                wbc0.ccintorgb[3][2] = -0.57861328125;
                wbc0.ccintorgb[3][3] = 1.958740234375;
                wbc0.ccintorgb[3][4] = 0;
                wbc0.saturation = 100;
                break;
            case 9:
                wbc0.vidimage.cs.mode = 1;
            case 8:
                wbc0.vidimage.cs.order = 1;
                wbc0.vidimage.wb.mode = 3;
                wbc0.vidimage.wb.brightreference[0][0] = 4392;
                wbc0.vidimage.wb.brightreference[0][1] = 4448;
                wbc0.vidimage.wb.brightreference[0][2] = 1948;
                wbc0.vidimage.wb.brighttarget[0][0] = 4121;
                wbc0.vidimage.wb.brighttarget[0][1] = 4153;
                wbc0.vidimage.wb.brighttarget[0][2] = 4217;
                wbc0.vidimage.wb.darkreference[0][0] = 0;
                wbc0.vidimage.wb.gamma[0][0] = 1000;
                wbc0.ccintorgb[1][1] = 0.8251953125;
                wbc0.ccintorgb[1][2] = -0.0751953125;
                wbc0.ccintorgb[1][3] = 0.06201171875;
                wbc0.ccintorgb[1][4] = 0;
                wbc0.ccintorgb[2][1] = -0.612548828125;
                wbc0.ccintorgb[2][2] = 1.369140625;
                wbc0.ccintorgb[2][3] = 0.067138671875;
                wbc0.ccintorgb[2][4] = 0;
                wbc0.ccintorgb[3][1] = -0.531494140625;
                wbc0.ccintorgb[3][2] = -0.734130859375;
                wbc0.ccintorgb[3][3] = 2.0;
                wbc0.ccintorgb[3][4] = 0;
                wbc0.saturation = 100;
                break;
            // Keys 0, 1 and any key outside 2 to 9 end here. wb.mode 0 and an identity matrix
            // leave the image uncorrected.
            default:
                wbc0.vidimage.cs.mode = 0;
                wbc0.vidimage.cs.order = 1;
                wbc0.vidimage.wb.mode = 0;
                wbc0.vidimage.wb.gamma[0][0] = 1000;
                wbc0.saturation = 100;
                setIdentity(wbc0.ccintorgb);
                break;
            }
            // Only the calibrated cases set wb.mode to 3, so only they reach this copy. The
            // default skips it and leaves csintorgb as it was.
            if (wbc0.vidimage.wb.mode != 0) {
                LinearAlgebra.copy(wbc0.ccintorgb, wbc0.csintorgb);
            }
            // Must run after the switch, because it reads the row-0 values that the cases set. It
            // copies them to channels 0 and 1. For gamma and darkreference, element [0][0] is also
            // spread to all three components. In the default case the bright and dark arrays are
            // never assigned, so whatever the new image holds is what gets copied.
            for (int cn = 0; cn < 2; cn += 1) {
                wbc0.vidimage.wb.gamma[cn][0] =
                    wbc0.vidimage.wb.gamma[cn][1] =
                    wbc0.vidimage.wb.gamma[cn][2] = wbc0.vidimage.wb.gamma[0][0];
                wbc0.vidimage.wb.darkreference[cn][0] =
                    wbc0.vidimage.wb.darkreference[cn][1] =
                    wbc0.vidimage.wb.darkreference[cn][2] = wbc0.vidimage.wb.darkreference[0][0];
                wbc0.vidimage.wb.brighttarget[cn][0] = wbc0.vidimage.wb.brighttarget[0][0];
                wbc0.vidimage.wb.brighttarget[cn][1] = wbc0.vidimage.wb.brighttarget[0][1];
                wbc0.vidimage.wb.brighttarget[cn][2] = wbc0.vidimage.wb.brighttarget[0][2];
                wbc0.vidimage.wb.brightreference[cn][0] = wbc0.vidimage.wb.brightreference[0][0];
                wbc0.vidimage.wb.brightreference[cn][1] = wbc0.vidimage.wb.brightreference[0][1];
                wbc0.vidimage.wb.brightreference[cn][2] = wbc0.vidimage.wb.brightreference[0][2];
            }
            return(true);
        }
    }

    /**
     * Same layout as WhiteBalance9F002Panel: five labels, no camera modes and four calibrated
     * pairs. Only the numbers in the tables differ.
     */
    class WhiteBalance9J001Panel extends WhiteBalance9M001Panel
    {
        public WhiteBalance9J001Panel(CameraControlPanel caps, Kpxlib kpxlib, VideoImageObj obj, ImageVorkerVideo vorker, PIXCIDXXWhiteBalanceParms ipicwbps, int options) {
            // As in WhiteBalance9F002Panel, 0x1000 is always added to the caller's options.
            super(caps, kpxlib, obj, vorker, ipicwbps, options | 0x1000);
        }
        protected boolean setCameraMode(CameraState cs, CameraControlPanel cp, boolean remap) {
            return(false);
        }
        protected boolean compareCameraMode(CameraControlPanel cp, CameraState cs, CameraState dcs) {
            return(false);
        }
        protected CameraState enumModeCamera(int j) {
            return(null);
        }
        protected String[] _ctmodes() {
            return(new String[] { "Uncorrected", "6500\u00b0K", "5000\u00b0K", "4100\u00b0K", "2800\u00b0K" });
        }
        protected int _nctmodes() {
            return(5);
        }
        /**
         * Same steps as WhiteBalance9F002Panel.enumModeParms. The triplet is unpacked the same
         * way, pm selects bp.arg[0] unless 0x200 is set, and the key cm * _ncqmodes() + tm picks a
         * table.
         */
        protected boolean enumModeParms(int j, PIXCIDXXWhiteBalanceParms.WBC wbc0) {
            if (indexToTriplet(j) == -1) {
                return(false);
            }
            int cm = indexToTriplet(j) >> 16 & 0xff;
            int tm = indexToTriplet(j) >> 8 & 0xff;
            int pm = indexToTriplet(j) >> 0 & 0xff;
            wbc0.vidimage = new Kpxvidimage();
            if ((options & 0x200) == 0) {
                switch (pm) {
                case 0:
                    wbc0.vidimage.bp.arg[0] = 27;
                    break;
                case 1:
                    wbc0.vidimage.bp.arg[0] = 51;
                    break;
                case 2:
                    wbc0.vidimage.bp.arg[0] = 15;
                    break;
                case 3:
                    wbc0.vidimage.bp.arg[0] = 18;
                    break;
                case 4:
                    wbc0.vidimage.bp.arg[0] = 0;
                    break;
                default:
                    break;
                }
            }
            // Set before the switch because the even cases never assign cs.mode and must leave it
            // at 0.
            wbc0.vidimage.cs.mode = 0;
            // Odd modes select color space mode 1, then share the settings of the even mode below
            switch (cm * (_ncqmodes()) + tm) {
            case 3:
                wbc0.vidimage.cs.mode = 1;
            case 2:
                wbc0.vidimage.cs.order = 1;
                wbc0.vidimage.wb.mode = 3;
                // Only index [0] is set. The loop after the switch copies it to both channels and,
                // for gamma and darkreference, to all three components.
                wbc0.vidimage.wb.brightreference[0][0] = 2781;
                wbc0.vidimage.wb.brightreference[0][1] = 4633;
                wbc0.vidimage.wb.brightreference[0][2] = 4559;
                wbc0.vidimage.wb.brighttarget[0][0] = 4088;
                wbc0.vidimage.wb.brighttarget[0][1] = 4056;
                wbc0.vidimage.wb.brighttarget[0][2] = 4120;
                wbc0.vidimage.wb.darkreference[0][0] = 0;
                wbc0.vidimage.wb.gamma[0][0] = 1000;
                wbc0.ccintorgb[1][1] = 1.41259765625;
                wbc0.ccintorgb[1][2] = -0.32177734375;
                wbc0.ccintorgb[1][3] = -0.10498046875;
                wbc0.ccintorgb[1][4] = 0;
                wbc0.ccintorgb[2][1] = -0.177734375;
                wbc0.ccintorgb[2][2] = 1.879638671875;
                wbc0.ccintorgb[2][3] = -0.6953125;
                wbc0.ccintorgb[2][4] = 0;
                wbc0.ccintorgb[3][1] = -0.01220703125;
                wbc0.ccintorgb[3][2] = -0.4189453125;
                wbc0.ccintorgb[3][3] = 1.434814453125;
                wbc0.ccintorgb[3][4] = 0;
                wbc0.saturation = 100;
                break;
            case 5:
                wbc0.vidimage.cs.mode = 1;
            case 4:
                wbc0.vidimage.cs.order = 1;
                wbc0.vidimage.wb.mode = 3;
                wbc0.vidimage.wb.brightreference[0][0] = 3230;
                wbc0.vidimage.wb.brightreference[0][1] = 4650;
                wbc0.vidimage.wb.brightreference[0][2] = 3601;
                wbc0.vidimage.wb.brighttarget[0][0] = 4088;
                wbc0.vidimage.wb.brighttarget[0][1] = 4120;
                wbc0.vidimage.wb.brighttarget[0][2] = 4056;
                wbc0.vidimage.wb.darkreference[0][0] = 0;
                wbc0.vidimage.wb.gamma[0][0] = 1000;
                wbc0.ccintorgb[1][1] = 1.10693359375;
                wbc0.ccintorgb[1][2] = -0.095703125;
                wbc0.ccintorgb[1][3] = -0.00927734375;
                wbc0.ccintorgb[1][4] = 0;
                wbc0.ccintorgb[2][1] = -0.11279296875;
                wbc0.ccintorgb[2][2] = 1.45849609375;
                wbc0.ccintorgb[2][3] = -0.344482421875;
                wbc0.ccintorgb[2][4] = 0;
                wbc0.ccintorgb[3][1] = 0.03857421875;
                wbc0.ccintorgb[3][2] = -0.431640625;
                wbc0.ccintorgb[3][3] = 1.383056640625;
                wbc0.ccintorgb[3][4] = 0;
                wbc0.saturation = 100;
                break;
            case 7:
                wbc0.vidimage.cs.mode = 1;
            case 6:
                wbc0.vidimage.cs.order = 1;
                wbc0.vidimage.wb.mode = 3;
                wbc0.vidimage.wb.brightreference[0][0] = 3465;
                wbc0.vidimage.wb.brightreference[0][1] = 4613;
                wbc0.vidimage.wb.brightreference[0][2] = 3034;
                wbc0.vidimage.wb.brighttarget[0][0] = 4119;
                wbc0.vidimage.wb.brighttarget[0][1] = 4087;
                wbc0.vidimage.wb.brighttarget[0][2] = 4023;
                wbc0.vidimage.wb.darkreference[0][0] = 0;
                wbc0.vidimage.wb.gamma[0][0] = 1000;
                wbc0.ccintorgb[1][1] = 1.43896484375;
                wbc0.ccintorgb[1][2] = -0.398193359375;
                wbc0.ccintorgb[1][3] = -0.03955078125;
                wbc0.ccintorgb[1][4] = 0;
                wbc0.ccintorgb[2][1] = -0.420166015625;
                wbc0.ccintorgb[2][2] = 1.834228515625;
                wbc0.ccintorgb[2][3] = -0.41357421875;
                wbc0.ccintorgb[2][4] = 0;
                wbc0.ccintorgb[3][1] = -0.08056640625;
                wbc0.ccintorgb[3][2] = -0.486328125;
                wbc0.ccintorgb[3][3] = 1.561279296875;
                wbc0.ccintorgb[3][4] = 0;
                wbc0.saturation = 100;
                break;
            case 9:
                wbc0.vidimage.cs.mode = 1;
            case 8:
                wbc0.vidimage.cs.order = 1;
                wbc0.vidimage.wb.mode = 3;
                wbc0.vidimage.wb.brightreference[0][0] = 4788;
                wbc0.vidimage.wb.brightreference[0][1] = 4094;
                wbc0.vidimage.wb.brightreference[0][2] = 2048;
                wbc0.vidimage.wb.brighttarget[0][0] = 4093;
                wbc0.vidimage.wb.brighttarget[0][1] = 4061;
                wbc0.vidimage.wb.brighttarget[0][2] = 3997;
                wbc0.vidimage.wb.darkreference[0][0] = 0;
                wbc0.vidimage.wb.gamma[0][0] = 1000;
                wbc0.ccintorgb[1][1] = 1.005859375;
                wbc0.ccintorgb[1][2] = 0.005859375;
                wbc0.ccintorgb[1][3] = -0.011474609375;
                wbc0.ccintorgb[1][4] = 0;
                wbc0.ccintorgb[2][1] = -0.368408203125;
                wbc0.ccintorgb[2][2] = 1.578125;
                wbc0.ccintorgb[2][3] = -0.209716796875;
                wbc0.ccintorgb[2][4] = 0;
                wbc0.ccintorgb[3][1] = -0.089111328125;
                wbc0.ccintorgb[3][2] = -0.81103515625;
                wbc0.ccintorgb[3][3] = 1.900390625;
                wbc0.ccintorgb[3][4] = 0;
                wbc0.saturation = 100;
                break;
            // Keys 0, 1 and any key outside 2 to 9 give the uncorrected identity setting with
            // wb.mode 0.
            default:
                wbc0.vidimage.cs.mode = 0;
                wbc0.vidimage.cs.order = 1;
                wbc0.vidimage.wb.mode = 0;
                wbc0.vidimage.wb.gamma[0][0] = 1000;
                wbc0.saturation = 100;
                setIdentity(wbc0.ccintorgb);
                break;
            }
            // Only the calibrated cases, all with wb.mode 3, reach this copy.
            if (wbc0.vidimage.wb.mode != 0) {
                LinearAlgebra.copy(wbc0.ccintorgb, wbc0.csintorgb);
            }
            // Must follow the switch, since it copies the row-0 values set there into channels 0
            // and 1.
            for (int cn = 0; cn < 2; cn += 1) {
                wbc0.vidimage.wb.gamma[cn][0] =
                    wbc0.vidimage.wb.gamma[cn][1] =
                    wbc0.vidimage.wb.gamma[cn][2] = wbc0.vidimage.wb.gamma[0][0];
                wbc0.vidimage.wb.darkreference[cn][0] =
                    wbc0.vidimage.wb.darkreference[cn][1] =
                    wbc0.vidimage.wb.darkreference[cn][2] = wbc0.vidimage.wb.darkreference[0][0];
                wbc0.vidimage.wb.brighttarget[cn][0] = wbc0.vidimage.wb.brighttarget[0][0];
                wbc0.vidimage.wb.brighttarget[cn][1] = wbc0.vidimage.wb.brighttarget[0][1];
                wbc0.vidimage.wb.brighttarget[cn][2] = wbc0.vidimage.wb.brighttarget[0][2];
                wbc0.vidimage.wb.brightreference[cn][0] = wbc0.vidimage.wb.brightreference[0][0];
                wbc0.vidimage.wb.brightreference[cn][1] = wbc0.vidimage.wb.brightreference[0][1];
                wbc0.vidimage.wb.brightreference[cn][2] = wbc0.vidimage.wb.brightreference[0][2];
            }
            // True here even when the key fell to the default case.
            return(true);
        }
    }
}
