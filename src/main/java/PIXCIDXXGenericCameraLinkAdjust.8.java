class PIXCIDXXGenericCameraLinkAdjust extends XCAPCaptureAdjustPanel implements MuiInputee {

    // shared messages:
    Frase					mesgTipMonoBayer;
    Frase					mesgTipMonoBayerRGB;
    Frase					mesgTipTapN;
    Frase					mesgTipTapNN;
    Frase					mesgTipGrpN;
    Frase					mesgTipXdim;
    Frase					mesgTipXdimConv;
    Frase					mesgBitConv;
    Frase					mesg2TapOrYlace;
    Frase					mesgNatural;
    Frase					mesgReorder_X;		// rearrange: X only
    Frase					mesgReorder_Y;		// rearrange: Y only
    Frase					mesgReorder_XY;		// rearrange: X and Y
    Frase					mesgReorder02;		// rearrange: X from odd and even lines
    Frase					mesgReorder03;
    Frase					mesgReorderConv;	// rearrange: X bit conversion

    /**
     * Look up the reorder specification, description, offset, step and scale of a tap mode;
     * each non-null output receives its result in element 0 or in its fields.
     */
    void tapDope(int index, String[] copySpec, Frase[] copyHead, Jpxy copyOffset, Jpxy copyStep, Jpxyd copyScale) {
        // Any index without a case keeps these defaults: an empty spec, a null head (so
        // copyHead[0] becomes null), zero offset and step, and unit scale. The offset stays (0,0)
        // in every mode shown here.
        String spec = "";
        Frase head = null;
        Frase tip1 = null;
        Frase tip2 = null;
        Frase tip3 = null;
        Frase tip4 = null;
        Jpxy offset = new Jpxy();
        Jpxy step = new Jpxy();
        Jpxyd scale = new Jpxyd(1.0, 1.0);
        // modes:
        switch (index) {
        case 0:
            // no reordering:
            spec = "XDIM=8;YDIM=4;" + "X=x;Y=y;";
            head = mesgNatural;
            break;
        // With xdim 16, x 0..7 goes to even outputs 0..14, and x 8..15 goes to the odd outputs in
        // reverse order: x 8 maps to 15 and x 15 maps to 1.
        case 1:
            // simple reorder the pixels to even and odd:
            spec = "XDIM=16;YDIM=4;" + "X=ifel( (x)<(xdim/2), ((x)*2), (xdim-1-(x))*2+1 );Y=y;";
            head = mesgReorder_X;
            tip1 = Frase.format(mesgTipTapN, new Frase("2"));
            tip2 = Frase.format(mesgTipXdim, new Frase("2"));
            tip3 = mesgTipMonoBayerRGB;
            offset.x = 0;
            offset.y = 0;
            step.x = 2;
            step.y = 0;
            break;
        // Each input line pair becomes one line of half width: x 5, y 1 gives X 2, Y 3. Case 3 is
        // the same mapping with the axes swapped.
        case 2:
            // simple reorder for CFA:
            spec = "XDIM=8;YDIM=4;" + "X=((x)/2);Y=(((y)*2)+((x)&1));";
            head = mesgReorder02;
            tip1 = Frase.format(mesgTipTapN, new Frase("2"));
            tip2 = Frase.format(mesgTipXdim, new Frase("2"));
            tip3 = mesgTipMonoBayerRGB;
            step.x = 0;
            step.y = 2;
            scale.xd = 2.0;
            scale.yd = 0.5;
            break;
        case 3:
            // simple reorder for CFA:
            spec = "XDIM=4;YDIM=8;" + "X=(((x)*2)+((y)&1));Y=((y)/2);";
            head = mesgReorder03;
            tip1 = Frase.format(mesgTipTapN, new Frase("2"));
            tip2 = Frase.format(mesgTipXdim, new Frase("2"));
            tip3 = mesgTipMonoBayerRGB;
            step.x = 2;
            step.y = 0;
            scale.xd = 0.5;
            scale.yd = 2.0;
            break;
        // Unlike case 1, the second half fills the odd outputs in order: x 8 maps to 1 and x 15
        // maps to 15.
        case 4:
            // reorder the pixels to even and odd:
            spec = "XDIM=16;YDIM=4;" + "X=ifel( (x)<(xdim/2), ((x)*2), 1+(((x)-(xdim/2))*2) );Y=y;";
            head = mesgReorder_X;
            tip1 = Frase.format(mesgTipTapN, new Frase("2"));
            tip2 = Frase.format(mesgTipXdim, new Frase("2"));
            tip3 = mesgTipMonoBayerRGB;
            step.x = 2;
            step.y = 0;
            break;
        case 5:
            // reverse the pixels of a x2 tap region:
            spec = "XDIM=16;YDIM=4;" + "X=((xdim)-1-(x));Y=y;";
            head = mesgReorder_X;
            tip1 = Frase.format(mesgTipXdim, new Frase("2"));
            tip2 = mesgTipMonoBayerRGB;
            step.x = 2;
            step.y = 0;
            break;
        // Even rows fill the top half and odd rows the bottom half: with ydim 8, row 2 maps to 1
        // and row 3 maps to 4+1 = 5.
        case 6:
            // reorder to even and odd:
            spec = "XDIM=8;YDIM=8;X=x;Y=ifel( ((y)&1), ( ((ydim)/2)+((y)/2) ), ((y)/2) );";
            head = mesgReorder_Y;
            tip1 = mesg2TapOrYlace;
            tip2 = Frase.format(mesgTipXdim, new Frase("2"));
            tip3 = mesgTipMonoBayerRGB;
            step.x = 0;
            step.y = 2;
            break;
        // A transpose of a 4×4 block: X = x/4 + (x%4)*4, so x 1 maps to 4, x 4 to 1 and x 5 to 5.
        // Cases 41, 48, 50, 57 and 65 use the same form with other divisors.
        case 7:
            // four-wide, line rolling pixel reorder
            spec = "XDIM=16;YDIM=4;" + "X=((x)/(XDIM/4))+(((x)%(XDIM/4))*4);Y=y;";
            head = mesgReorder_X;
            tip1 = Frase.format(mesgTipTapN, new Frase("4"));
            tip2 = Frase.format(mesgTipXdim, new Frase("4"));
            tip3 = mesgTipMonoBayerRGB;
            step.x = 4;
            step.y = 0;
            break;
        case 8:
            // four-wide, line rolling "paired" pixel reorder
            spec = "XDIM=16;YDIM=4;" + "X=ifel(((x)<xdim/2), (((x)&~1)*2)+((x)&1), (xdim-1)-(((((x)-xdim/2)&~1)*2)+(((x)&1)~1)) );Y=y;";
            head = mesgReorder_X;
            tip1 = Frase.format(mesgTipTapN, new Frase("4"));
            tip2 = Frase.format(mesgTipXdim, new Frase("4"));
            tip3 = mesgTipMonoBayerRGB;
            step.x = 4;
            step.y = 0;
            break;
        case 19:
            // four-wide, line rolling pixel reorder, each group reversed
            spec = "XDIM=16;YDIM=4;" + "X=ifel((x)<((2*xdim)/4)," + "ifel((x)<((1*xdim)/4), ((0)+((((xdim/4)-1)-(x))*4))," + " ((1)+((((xdim/4)-1+((1*xdim)/4))-(x))*4)) ),"
                    + "ifel((x)<((3*xdim)/4), ((2)+((((xdim/4)-1+((2*xdim)/4))-(x))*4))," + " ((3)+((((xdim/4)-1+((3*xdim)/4))-(x))*4)) )" + " );Y=y;";
            head = mesgReorder_X;
            tip1 = Frase.format(mesgTipTapN, new Frase("4"));
            tip2 = Frase.format(mesgTipXdim, new Frase("4"));
            tip3 = mesgTipMonoBayerRGB;
            step.x = 4;
            step.y = 0;
            break;
        // Odd x fill the left half right to left, even x fill the right half: x 1 maps to 7, x 3
        // to 6, x 0 to 8.
        case 21:
            // reorder the pixels to odd and even, each group reversed:
            spec = "XDIM=16;YDIM=4;" + "X=ifel(((x)&1), ((xdim/2)-1-((x)/2)), (xdim/2)+((x)/2));Y=y;";
            head = mesgReorder_X;
            tip1 = Frase.format(mesgTipTapN, new Frase("2"));
            tip2 = Frase.format(mesgTipXdim, new Frase("2"));
            tip3 = mesgTipMonoBayerRGB;
            step.x = 2;
            step.y = 0;
            break;
        // With ydim 8, rows 0..3 go to 0,2,4,6 and rows 4..7 go to 7,5,3,1. The ydim&1 terms shift
        // the parity when ydim is odd.
        case 22:
            // reorder the pixels to center:
            spec = "XDIM=4;YDIM=8;" + "X=x;Y=ifel((y)<(ydim/2), ((y)*2)+(ydim&1), (ydim-1-(y))*2+1-(ydim&1));";
            head = mesgReorder_Y;
            tip1 = mesgTipMonoBayerRGB;
            step.x = 0;
            step.y = 0;
            break;
        // The input is 20 wide and the output 16: X = 10*(x/8) + (x&7), so x 8 maps to 10 and x 15
        // to 17. Inputs 8, 9, 18 and 19 are never read, and 16/20 gives the 0.8 x scale.
        case 23:
            spec = "XDIM=16;YDIM=4;IXDIM=20;IYDIM=4;" + "X=(10*((x)/8)+((x)&7));Y=y;";
            head = mesgReorder_X;
            tip1 = Frase.format(mesgTipXdim, new Frase("10"));
            tip2 = mesgTipMonoBayer;
            step.x = 10;
            step.y = 0;
            scale.xd = 0.8;
            scale.yd = 1.0;
            break;
        case 24:
            // reorder the pixels to even and odd:
            spec = "XDIM=8;YDIM=8;" + "X=ifel((y)<(ydim/2)," + "ifel((x)<(xdim/2), 0+((x)*4), 1+(((x)-(xdim/2))*4))," + "ifel((x)<(xdim/2), 2+((x)*4), 3+(((x)-(xdim/2))*4) ));"
                    + "Y=ifel((y)<(ydim/2), (y), (y)-(ydim/2));";
            head = mesgReorder_XY;
            tip1 = Frase.format(mesgTipTapNN, new Frase("2"), new Frase("4"));
            tip2 = Frase.format(mesgTipXdim, new Frase("2"));
            tip3 = mesgTipMonoBayerRGB;
            step.x = 2;
            step.y = 0;
            scale.xd = 0.5;
            scale.yd = 2.0;
            break;
        // Three thirds are interleaved: x 0..3 go to 0,3,6,9, x 4 goes to 1 and x 8 goes to 2.
        // Case 32793 writes the inverse form, X = (x%3)*4 + x/3.
        case 25:
            // 12-wide, line rolling pixel reorder
            spec = "XDIM=12;YDIM=4;" + "X=ifel( (x)<(xdim/3), ((x)*3), ifel( (x)<((xdim*2)/3), 1+(((x)-(xdim/3))*3), "
                    + "2+(((x)-((xdim*2)/3))*3) ));Y=y;";
            head = mesgReorder_X;
            tip1 = Frase.format(mesgTipTapN, new Frase("3"));
            tip2 = Frase.format(mesgTipXdim, new Frase("3"));
            tip3 = mesgTipMonoBayerRGB;
            step.x = 3;
            step.y = 0;
            break;
        case 32:
            // reorder the pixels to top and bottom:
            spec = "XDIM=4;YDIM=8;" + "X=(((x)*2)+ifel((y)<(ydim/2),0,1));Y=ifel((y)<(ydim/2),(y), (ydim-1-(y)));";
            head = mesgReorder_XY;
            tip1 = Frase.format(mesgTipTapN, new Frase("2"));
            tip2 = Frase.format(mesgTipXdim, new Frase("2"));
            tip3 = mesgTipMonoBayerRGB;
            step.x = 2;
            step.y = 0;
            scale.xd = 0.5;
            scale.yd = 2.0;
            break;
        case 33:
            // four-wide, line rolling pixel reorder + two-wide even-odd tap reorder
            spec = "XDIM=16;YDIM=4;" + "X=ifel( (x)<(xdim/2),"
                    + "ifel( (x)<((xdim*1)/4), ((x)*2), 1+(((x)-((xdim*1)/4))*2) ),"
                    + "ifel( (x)<((xdim*3)/4), (xdim/2)+((x-(xdim/2))*2)," + " (xdim/2)+1+(((x)-((xdim*3)/4))*2) ) );Y=y;";
            head = mesgReorder_X;
            tip1 = Frase.format(mesgTipTapN, new Frase("4"));
            tip2 = Frase.format(mesgTipXdim, new Frase("4"));
            tip3 = mesgTipMonoBayerRGB;
            step.x = 4;
            step.y = 0;
            break;
        // With xdim 36, xdim/18 is 2, and the inner ifel reverses every odd pair (x 2 becomes 3, x
        // 3 becomes 2). The result is then split into thirds of 12, as in case 25.
        case 34:
            // three-wide, line rolling pixel reorder with every other group reversed
            spec = "XDIM=36;YDIM=4;"
                    + "X=ifel( "
                    + "(ifel( ((x)/(xdim/18))&1, (xdim/18)*((x)/(xdim/18))+(xdim/18)-1-((x)%(xdim/18)), "
                    + "(x))) < (xdim/3),"
                    + "((ifel( ((x)/(xdim/18))&1, (xdim/18)*((x)/(xdim/18))+(xdim/18)-1-((x)%(xdim/18)), "
                    + "(x))) * 3)," + "ifel( "
                    + "(ifel( ((x)/(xdim/18))&1, (xdim/18)*((x)/(xdim/18))+(xdim/18)-1-((x)%(xdim/18)), "
                    + "(x))) < ((xdim*2)/3),"
                    + "1+(( (ifel( ((x)/(xdim/18))&1, (xdim/18)*((x)/(xdim/18))+(xdim/18)-1-((x)%(xdim/18)), "
                    + "(x))) -(xdim/3))*3),"
                    + "2+(( (ifel( ((x)/(xdim/18))&1, (xdim/18)*((x)/(xdim/18))+(xdim/18)-1-((x)%(xdim/18)), "
                    + "(x))) -((xdim*2)/3))*3) ));Y=y;";
            head = mesgReorder_X;
            tip1 = Frase.format(mesgTipTapN, new Frase("3"));
            tip2 = Frase.format(mesgTipXdim, new Frase("18"));
            tip3 = mesgTipMonoBayerRGB;
            step.x = 18;
            step.y = 0;
            break;
        // Only odd x move, to xdim - x: x 1 maps to 15 and x 15 maps to 1. Even x stay in place.
        case 35:
            // reorder the pixels to even and odd:
            spec = "XDIM=16;YDIM=4;" + "X=ifel( (x)&1, (xdim-(x)), (x));Y=y;";
            head = mesgReorder_X;
            tip1 = Frase.format(mesgTipTapN, new Frase("2"));
            tip2 = Frase.format(mesgTipXdim, new Frase("2"));
            tip3 = mesgTipMonoBayerRGB;
            step.x = 2;
            step.y = 0;
            break;
        // The second half is reversed in place: x 8 maps to 15 and x 15 maps to 8.
        case 36:
            // reorder the pixels to even and odd:
            spec = "XDIM=16;YDIM=4;" + "X=ifel( (x)<xdim/2, (x), xdim-1-((x)-(xdim/2)));Y=y;";
            head = mesgReorder_X;
            tip1 = Frase.format(mesgTipTapN, new Frase("2"));
            tip2 = Frase.format(mesgTipXdim, new Frase("2"));
            tip3 = mesgTipMonoBayerRGB;
            step.x = 2;
            step.y = 0;
            break;

        // Reads every other input of a 16-wide region, while rows are reordered as in case 22.
        case 37:
            // simple reorder for CFA; stretch out for conversion:
            spec = "XDIM=8;YDIM=8;IXDIM=16;IYDIM=8;" + "X=x*2;"
                    + "Y=ifel((y)<(ydim/2), ((y)*2)+(ydim&1), (ydim-1-(y))*2+1-(ydim&1));";
            head = (new Frase(""));
            tip1 = Frase.format(mesgTipXdim, new Frase("2"));
            tip2 = mesgTipMonoBayer;
            tip3 = Frase.format(mesgBitConv, new Frase("8"), new Frase("16"));
            step.x = 2;
            step.y = 0;
            scale.xd = 0.5;
            scale.yd = 1.0;
            break;

        // These three indices share one mode. The spec stays empty as in the default case, but
        // head is set, so an empty spec alone does not mark an unknown index; check the head as
        // well.
        case 38:
        case 16422:
        case 32806:
            // bizarre 5-bit to 12-bit scaled integer conversion & reorder:
            spec = "";
            head = mesgReorderConv;
            tip1 = Frase.format(mesgTipXdimConv, new Frase("5"));
            tip2 = Frase.format(mesgBitConv, new Frase("16"), new Frase("12"));
            tip3 = mesgTipMonoBayer;
            step.x = 5;
            step.y = 0;
            break;
        // Reads every fourth input of a 16-wide region, hence the 0.25 x scale.
        case 39:
            // simple reorder for CFA; stretch out for conversion;
            spec = "XDIM=4;YDIM=4;IXDIM=16;IYDIM=4;" + "X=(4*(x));Y=y;";
            head = mesgReorder_X;
            tip1 = Frase.format(mesgTipXdim, new Frase("4"));
            tip2 = mesgTipMonoBayerRGB;
            step.x = 4;
            step.y = 0;
            scale.xd = 0.25;
            scale.yd = 1.0;
            break;
        case 41:
            // eight-wide, line rolling pixel reorder
            spec = "XDIM=16;YDIM=4;" + "X=((x)/(XDIM/8))+(((x)%(XDIM/8))*8);Y=y;";
            head = mesgReorder_X;
            tip1 = Frase.format(mesgTipTapN, new Frase("8"));
            tip2 = Frase.format(mesgTipXdim, new Frase("8"));
            tip3 = mesgTipMonoBayerRGB;
            step.x = 8;
            step.y = 0;
            break;
        case 48:
            // 4-byte pixel sixteen-wide, fancy line rolling reorder
            spec = "XDIM=32;YDIM=4;" + "X=((x)/(XDIM/16))+(((x)%(XDIM/16))*16);Y=y;";
            head = mesgReorder_X;
            tip1 = Frase.format(mesgTipTapN, new Frase("16"));
            tip2 = Frase.format(mesgTipXdim, new Frase("16"));
            tip3 = mesgTipMonoBayerRGB;
            step.x = 16;
            step.y = 0;
            break;
        // The transpose is mirrored across the 16 groups: X = 15 - x/2 + (x%2)*16, so x 0 maps to
        // 15 and x 1 maps to 31. Case 51 does the same with 8 groups.
        case 49:
            // 4-byte pixel sixteen-wide, fancy reverse line rolling reorder
            spec = "XDIM=32;YDIM=4;" + "X=(((16-1)-((x)/(XDIM/16))))+(((x)%(XDIM/16))*16);Y=y;";
            head = mesgReorder_X;
            tip1 = Frase.format(mesgTipTapN, new Frase("16"));
            tip2 = Frase.format(mesgTipXdim, new Frase("16"));
            tip3 = mesgTipMonoBayerRGB;
            step.x = 16;
            step.y = 0;
            break;
        case 50:
            // 2-byte pixel eight-wide, fancy line rolling pixel reorder
            spec = "XDIM=16;YDIM=4;" + "X=((x)/(XDIM/8))+(((x)%(XDIM/8))*8);Y=y;";
            head = mesgReorder_X;
            tip1 = Frase.format(mesgTipTapN, new Frase("8"));
            tip2 = Frase.format(mesgTipXdim, new Frase("8"));
            tip3 = mesgTipMonoBayerRGB;
            step.x = 8;
            step.y = 0;
            break;
        case 51:
            // 2-byte pixel eight-wide, fancy reverse line rolling pixel reorder
            spec = "XDIM=16;YDIM=4;" + "X=(((8-1)-((x)/(XDIM/8))))+(((x)%(XDIM/8))*8);Y=y;";
            head = mesgReorder_X;
            tip1 = Frase.format(mesgTipTapN, new Frase("8"));
            tip2 = Frase.format(mesgTipXdim, new Frase("8"));
            tip3 = mesgTipMonoBayerRGB;
            step.x = 8;
            step.y = 0;
            break;
        // With ydim 8, rows 0..3 go to 6,4,2,0 and rows 4..7 go to 1,3,5,7.
        case 52:
            // fancy reorder and mirror top and bottom of prism:
            spec = "XDIM=4;YDIM=8;" + "X=x;Y=ifel((y)<(ydim/2), (ydim)-2-((y)*2), 1+((y)-(ydim/2))*2);";
            head = mesgReorder_Y;
            tip1 = mesgTipMonoBayerRGB;
            step.x = 0;
            step.y = 0;
            break;
        case 53:
            spec = "XDIM=8;YDIM=8;IXDIM=16;IYDIM=4;"
                    + "X=ifel((x)<(xdim/2), ifel((y)<(ydim/2), (x)*4, (x)*4+2), ifel((y)<(ydim/2), (xdim-1-(x))*4+1, (xdim-1-(x))*4+3));"
                    + "Y=ifel((y)<(ydim/2), (y)/1, (ydim-1-(y))/1));";
            head = mesgReorder_XY;
            tip1 = Frase.format(mesgTipTapN, new Frase("4"));
            tip2 = Frase.format(mesgTipXdim, new Frase("4"));
            tip3 = mesgTipMonoBayerRGB;
            step.x = 4;
            step.y = 0;
            scale.xd = 0.5;
            scale.yd = 2.0;
            break;
        case 54:
            // reorder the pixels to even and odd:
            spec = "XDIM=8;YDIM=4;" + "X=(x)~1;Y=y;";
            head = mesgReorder_X;
            tip1 = mesgTipMonoBayerRGB;
            step.x = 0;
            step.y = 0;
            break;
        // With XDIM 64, X = (x%4)*16 + (x%32)/4 + 8*(x/32): x 5 maps to 17 and x 33 maps to 24.
        // The two halves of the line use offsets 0 and 8.
        case 55:
            // eight-wide, line rolling pixel reorder in two halves
            spec = "XDIM=64;YDIM=4;X= (((x)%(XDIM/16))*(8*2)) + (((x)%(XDIM/2))/(XDIM/16)) + 8*((x)/(XDIM/2));Y=y;";
            head = mesgReorder_X;
            tip1 = Frase.format(mesgTipTapN, new Frase("8" + "\u00d7" + "2"));
            tip2 = Frase.format(mesgTipXdim, new Frase("16"));
            tip3 = mesgTipMonoBayerRGB;
            step.x = 8;
            step.y = 0;
            break;
        // Blocks of 64 alternate between kept and reversed: x 64 maps to 127 and x 127 maps to 64.
        case 56:
            // every other group of 64 pixels reversed
            spec = "XDIM=256;YDIM=4;" + "X=ifel( ((x/64)&1)==0, x, (64-1)-(x%64)+64*(x/64) );Y=y;";
            head = mesgReorder_X;
            tip1 = Frase.format(mesgTipGrpN, new Frase("64"));
            tip2 = mesgTipMonoBayerRGB;
            step.x = 64;
            step.y = 0;
            break;
        case 57:
            // 10-wide, line rolling pixel reorder
            spec = "XDIM=20;YDIM=4;" + "X=((((x)/(XDIM/10))))+(((x)%(XDIM/10))*10);Y=y;";
            head = mesgReorder_X;
            tip1 = Frase.format(mesgTipTapN, new Frase("10"));
            tip2 = Frase.format(mesgTipXdim, new Frase("10"));
            tip3 = mesgTipMonoBayerRGB;
            step.x = 10;
            step.y = 0;
            break;
        case 65:
            // 5-wide, line rolling pixel reorder
            spec = "XDIM=30;YDIM=4;" + "X=((((x)/(XDIM/5))))+(((x)%(XDIM/5))*5);Y=y;";
            head = mesgReorder_X;
            tip1 = Frase.format(mesgTipTapN, new Frase("5"));
            tip2 = Frase.format(mesgTipXdim, new Frase("5"));
            tip3 = mesgTipMonoBayerRGB;
            step.x = 5;
            step.y = 0;
            break;
        // Like case 38, this mode has an empty spec and a non-null head; the step of 6 matches the
        // width given in tip1.
        case 66:
            // bizarre 6-bit to 12-bit scaled integer conversion & reorder:
            spec = "";
            head = mesgReorderConv;
            tip1 = Frase.format(mesgTipXdimConv, new Frase("6"));
            tip2 = Frase.format(mesgBitConv, new Frase("8"), new Frase("12"));
            tip3 = mesgTipMonoBayer;
            step.x = 6;
            step.y = 0;
            break;
        // Pixel pairs move as units in a 4-wide transpose: x 2 and 3 map to 8 and 9, and x 4 maps
        // to 2. The low bit keeps the order within a pair.
        case 68:
            // line rolling pixel reorder with pairs of pixels
            spec = "XDIM=16;YDIM=4;" + "X= ((((x)/2)/(XDIM/2/4))+((((x)/2)%(XDIM/2/4))*4))*2+((x)&1);Y=y;";
            head = mesgReorder_X;
            tip1 = Frase.format(mesgTipTapN, new Frase("8"));
            tip2 = Frase.format(mesgTipXdim, new Frase("8"));
            tip3 = mesgTipMonoBayerRGB;
            step.x = 8;
            step.y = 0;
            break;
        // Reads only the even inputs of an 8-wide region, hence the 0.5 x scale. Case 12327 reads
        // the odd ones.
        case 8231:
            // reorder the pixels to even and odd:
            spec = "XDIM=4;YDIM=4;IXDIM=8;IYDIM=4;" + "X=(2*(x));Y=y;";
            head = mesgReorder_X;
            tip1 = Frase.format(mesgTipXdim, new Frase("2"));
            tip2 = mesgTipMonoBayerRGB;
            step.x = 2;
            step.y = 0;
            scale.xd = 0.5;
            scale.yd = 1.0;
            break;
        case 12327:
            // reorder the pixels to even and odd:
            spec = "XDIM=4;YDIM=4;IXDIM=8;IYDIM=4;" + "X=(2*(x)+1);Y=y;";
            head = mesgReorder_X;
            tip1 = Frase.format(mesgTipXdim, new Frase("2"));
            tip2 = mesgTipMonoBayerRGB;
            step.x = 2;
            step.y = 0;
            scale.xd = 0.5;
            scale.yd = 1.0;
            break;
        // Case 4 applied to pixel pairs: pair 4 (x 8, 9) maps to 2 and 3.
        case 16388:
            // reorder the pixels to even and odd:
            spec = "XDIM=16;YDIM=4;" + "X=ifel( (x/2)<(xdim/4), ((x/2)*2)*2+(x&1), (1+(((x/2)-(xdim/4))*2))*2+(x&1) );Y=y;";
            head = mesgReorder_X;
            tip1 = Frase.format(mesgTipTapN, new Frase("2"));
            tip2 = Frase.format(mesgTipXdim, new Frase("2"));
            tip3 = mesgTipMonoBayerRGB;
            step.x = 4;
            step.y = 0;
            break;
        case 16416:
            // reorder pixel pairs from top and bottom halves:
            spec = "XDIM=8;YDIM=8;" + "X=((((x)/2)*4)+((x)&1)+ifel((y)<(ydim/2),0,2));"
                    + "Y=ifel((y)<(ydim/2),(y), (ydim-1-(y)));";
            head = mesgReorder_XY;
            tip1 = Frase.format(mesgTipTapN, new Frase("?"));
            tip2 = Frase.format(mesgTipXdim, new Frase("?"));
            tip3 = mesgTipMonoBayer;
            step.x = 2;
            step.y = 0;
            scale.xd = 0.5;
            scale.yd = 2.0;
            break;
        case 16437:
            spec = "XDIM=8;YDIM=8;IXDIM=16;IYDIM=4;"
                    + "X=ifel((x)<(xdim/2), ifel((y)<(ydim/2), ((xdim/2)-((x)+1))*4, ((xdim/2)-((x)+1))*4+2), ifel((y)<(ydim/2), ((x)-(xdim/2))*4+1, ((x)-(xdim/2))*4+3));"
                    + "Y=ifel((y)<(ydim/2), (ydim/2)-((y)+1), (y)-(ydim/2) );";

            head = mesgReorder_XY;
            tip1 = Frase.format(mesgTipTapN, new Frase("4"));
            tip2 = Frase.format(mesgTipXdim, new Frase("4"));
            tip3 = mesgTipMonoBayerRGB;
            step.x = 4;
            step.y = 0;
            scale.xd = 0.5;
            scale.yd = 2.0;
            break;
        // Odd rows are placed XDIM to the right of even rows, and Y is halved.
        case 16448:
            // simple reorder for CFA:
            spec = "XDIM=4;YDIM=8;" + "X=ifel((y)&1, (x)+(XDIM), (x));Y=((y)/2);";
            head = mesgReorder03;
            tip1 = Frase.format(mesgTipTapN, new Frase("2"));
            tip2 = Frase.format(mesgTipXdim, new Frase("2"));
            tip3 = mesgTipMonoBayerRGB;
            step.x = 2;
            step.y = 0;
            scale.xd = 0.5;
            scale.yd = 2.0;
            break;
        case 32772:
            // reorder the pixels to even and odd:
            spec = "XDIM=8;YDIM=8;IXDIM=16;IYDIM=4;" + "X=ifel( (y)<(ydim/2), ((x)*2), 1+((x)*2) );"
                    + "Y=ifel( (y)<(ydim/2), ((y)), y-(ydim/2) );";
            head = mesgReorder_XY;
            tip1 = Frase.format(mesgTipTapN, new Frase("2"));
            tip2 = Frase.format(mesgTipXdim, new Frase("2"));
            tip3 = mesgTipMonoBayerRGB;
            step.x = 2;
            step.y = 0;
            break;
        case 32793:
            // reorder the pixels to even and odd:
            spec = "XDIM=12;YDIM=4;" + "X=((x)%3)*(xdim/3)+((x)/3);Y=y;";
            head = mesgReorder_X;
            tip1 = Frase.format(mesgTipTapN, new Frase("3"));
            tip2 = Frase.format(mesgTipXdim, new Frase("3"));
            tip3 = mesgTipMonoBayerRGB;
            step.x = 3;
            step.y = 0;
            break;
        case 32821:
            // simple reorder for CFA; stretch out for conversion:
            spec = "XDIM=8;YDIM=8;IXDIM=16;IYDIM=4;"
                    + "X=ifel((x)<(xdim/2), ifel((y)<(ydim/2), (x)*4, (x)*4+2), ifel((y)<(ydim/2), (xdim-1-(x))*4+1, (xdim-1-(x))*4+3));"
                    + "Y=ifel((y)<(ydim/2), (ydim/2)-((y)+1), (y)-(ydim/2) );";

            head = mesgReorder_XY;
            tip1 = Frase.format(mesgTipTapN, new Frase("4"));
            tip2 = Frase.format(mesgTipXdim, new Frase("4"));
            tip3 = mesgTipMonoBayerRGB;
            step.x = 4;
            step.y = 0;
            scale.xd = 0.5;
            scale.yd = 2.0;
            break;
        case 36868:
            // reorder the pixels to even and odd:
            spec = "XDIM=8;YDIM=8;IXDIM=16;IYDIM=4;" + "X=ifel( (y)<(ydim/2), ((x)*2), 1+((x)*2) );"
                    + "Y=ifel( (y)<(ydim/2), ((ydim/2-1)-(y)), (ydim/2-1)-(y-(ydim/2)) );";
            head = mesgReorder_XY;
            tip1 = Frase.format(mesgTipTapN, new Frase("2"));
            tip2 = Frase.format(mesgTipXdim, new Frase("2"));
            tip3 = mesgTipMonoBayerRGB;
            step.x = 2;
            step.y = 0;
            break;
        case 40964:
            // reorder the pixels to even and odd:
            spec = "XDIM=8;YDIM=8;IXDIM=16;IYDIM=4;" + "X=ifel( (y)<(ydim/2), 1+((x)*2), ((x)*2) );"
                    + "Y=ifel( (y)<(ydim/2), (y), (y)-(ydim/2) );";
            head = mesgReorder_XY;
            tip1 = Frase.format(mesgTipTapN, new Frase("2"));
            tip2 = Frase.format(mesgTipXdim, new Frase("2"));
            tip3 = mesgTipMonoBayerRGB;
            step.x = 2;
            step.y = 0;
           break;
        case 45060:
            // reorder the pixels to even and odd:
            spec = "XDIM=8;YDIM=8;IXDIM=16;IYDIM=4;" + "X=ifel( (y)<(ydim/2), 1+((x)*2), ((x)*2) );"
                    + "Y=ifel( (y)<(ydim/2), ((ydim/2-1)-(y)), (ydim/2-1)-(y-(ydim/2)) );";
            head = mesgReorder_XY;
            tip1 = Frase.format(mesgTipTapN, new Frase("2"));
            tip2 = Frase.format(mesgTipXdim, new Frase("2"));
            tip3 = mesgTipMonoBayerRGB;
            step.x = 2;
            step.y = 0;
            break;
        default:
            break;
        }

        // Results are written into the caller's arrays and objects rather than returned. Each
        // output is optional and skipped when null, and only element 0 of an array is written.
        if (copySpec != null) {
            copySpec[0] = spec;
        }
        if (copyHead != null) {
            // The description is head followed by the tips in order, separated by Frase.ss(). The
            // first null tip ends the list, so a mode must fill tips from tip1 upward with no gap;
            // a tip set after a null one is dropped.
            if (head == null) {
                copyHead[0] = null;
            }
            else if (tip1 == null) {
                copyHead[0] = (head);
            }
            else if (tip2 == null) {
                copyHead[0] = (Frase.cats(head, Frase.ss(), tip1));
            }
            else if (tip3 == null) {
                copyHead[0] = (Frase.cats(head, Frase.ss(), tip1, Frase.ss(), tip2));
            }
            else if (tip4 == null) {
                copyHead[0] = (Frase.cats(head, Frase.ss(), tip1, Frase.ss(), tip2, Frase.ss(), tip3));
            }
            else {
                copyHead[0] = (Frase.cats(head, Frase.ss(), tip1, Frase.ss(), tip2, Frase.ss(), tip3, Frase.ss(), tip4));
            }
        }
        if (copyOffset != null) {
            copyOffset.x = offset.x;
            copyOffset.y = offset.y;
        }
        if (copyStep != null) {
            copyStep.x = step.x;
            copyStep.y = step.y;
        }
        if (copyScale != null) {
            copyScale.xd = scale.xd;
            copyScale.yd = scale.yd;
        }

    } // end tapDope(...)

}
