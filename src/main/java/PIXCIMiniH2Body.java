/*
 * Builds and paints a scaled plan-view outline of a board variant chosen by the `which` string and
 * a revision number. The constructor turns substrings of `which` into style flags, then picks one
 * layout branch. That branch creates the child Ecap parts, sizes an EcapGraphics canvas with
 * makeEG, sets this component's size from it, and places and adds each part with swingAdd. Names
 * containing "-M+" or "-L+" instead nest two bodies, a front and its "-Back" variant, side by
 * side. swingPaint repeats the same branch choice from `which`, the flags and `rev`, and draws
 * outlines through `eg` plus labels beside the parts the constructor placed.
 */
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * Extends Ecap with a null first argument and the given scale; all geometry below is written as
 * decimal values passed through mmrnd and mmceil.
 */
class PIXCIMiniH2Body extends Ecap {

  // layout settings and style flags
    protected int padDmfr = 10;

    /**
     * Set when `which` contains "b-"; it adds a second header on rev 0 layouts, changes the
     * EcapMolex0819 arguments, and enables the P2 label.
     */
    private boolean isBase     = false;
    /**
     * Set when `which` contains "-M", which also matches the "-M+" combo names.
     */
    private boolean isStyleM   = false;
    /**
     * Set for "-L"; selects the layout with two EcapLSHM parts on a 46.5 by 66 (rev 0) or 42 by 60
     * board instead of the MDR layout.
     */
    private boolean isStyleL   = false;
    /**
     * Set for "-Back"; only swingPaint reads it, the constructor tests the substring again
     * directly.
     */
    private boolean isBack     = false;
    /**
     * Set when `which` contains "H2x4"; the test is case-sensitive, so "H2X4" does not match.
     */
    private boolean isH2X4     = false;

  // instance objects
    protected EcapGraphics eg;
    /**
     * Monospaced label font built once in the constructor and set on the Graphics at each paint.
     */
    protected Font font;

    protected EcapLSHM ecap_j1;
    protected EcapLSHM ecap_j0;

    protected EcapMDR ecap_cl1;
    protected EcapMDR ecap_cl2;

    protected EcapRectangle ecap_p4, ecap_p5;
    protected EcapCircle ecap_pwr0, ecap_pwr1;
    protected EcapDipHeader ecap_sig1, ecap_sig2;
    protected EcapRectangle ecap_pwr;
    protected EcapRectangle ecap_u25;
    protected EcapMolex0819 ecap_sig3;

    protected EcapSipFlatHeader ecap_pocl1, ecap_pocl0;

  // instance objects for combo PIXCIs
    protected PIXCIMiniH2Body ecap_hh2;
    /**
     * Front and back halves of a combo body; only the "-M+" and "-L+" branches create them.
     */
    protected PIXCIMiniH2Body ecap_mini;
    protected PIXCIMiniH2Body ecap_back;

    protected PIXCIMiniDmfrBody ecap_fmdr1, ecap_fmdr0;

  // instance vars
    protected String which;
    /**
     * Board revision: 0 keeps the first set of dimensions and DIP headers, while 1 and above use
     * the smaller outline and the EcapMolex0819 header.
     */
    protected int rev;

  // constructor, revision 0
    public PIXCIMiniH2Body(String which, double scale) {
        this(which, 0, scale);
    }

  // constructor
    public PIXCIMiniH2Body(String which, int rev, double scale) {
        super(null, scale);

        this.which = which;
        this.rev   = rev;

        font = findFont("Monospaced", 0, mmrnd(3), 0, null);

        // Flags come from plain substring tests and are not exclusive; for example "b-H2x4-L-Back"
        // sets isBase, isStyleL, isBack and isH2X4 together.
        if (which.indexOf("-L") >= 0) {
            isStyleL = true;
        }

        if (which.indexOf("-M") >= 0) {
            isStyleM = true;
        }

        if (which.indexOf("b-") >= 0) {
            isBase = true;
        }

        if (which.indexOf("-Back") >= 0) {
            isBack = true;
        }

        if (which.indexOf("H2x4") >= 0) {
            isH2X4 = true;
        }

        // Branches are tried in order: exact "miniHH2" first, then the combos, and the H2x4 back
        // test must come before the generic "-Back" test or that branch would catch H2x4 backs
        // first.
        if (which.equals("miniHH2")) {

            // A single 10 by 11.5 part on a 30 by 27 canvas; swingPaint draws a 30 by 24 outline
            // plus two 3-high bars along the bottom.
            ecap_u25 = new EcapRectangle(null, scale, 10  , 11.5);

            eg = EcapGraphics.makeEG(
                mmceil(30  ) + 1, mmceil(27  ) + 1, 0,
                false
            );
            setSize(eg.getSize());

            ecap_u25.setLocation (mmrnd(10), mmrnd(10));

            swingAdd (ecap_u25);

        } else if (which.indexOf("-M+") >= 0) { // combo front and back H2s

            // Dropping the last character assumes "+" is at the end: "H2-M+" yields front "H2-M"
            // and back "H2-M-Back". Both children must exist before makeEG, since the canvas size
            // is computed from theirs.
            ecap_mini = new PIXCIMiniH2Body (
                which.substring(0, which.length() - 1), rev, scale
            );
            ecap_back = new PIXCIMiniH2Body (
                which.substring(0, which.length() - 1) + "-Back", rev, scale
            );

            // Width is front width + mmceil(padDmfr) + back width, and height is the taller of the
            // two, so both halves fit.
            eg = EcapGraphics.makeEG(	
                ecap_mini.getSize().width + mmceil(padDmfr) + ecap_back.getSize().width,
                Math.max (ecap_mini.getSize().height, ecap_back.getSize().height), 0,
                false
            );
            setSize (eg.getSize());

            swingAdd(ecap_mini);
            swingAdd(ecap_back);
            ecap_mini.setLocation (mmrnd(0                      ), mmrnd(0));
            // The back half starts just past the front half plus the gap, matching the width
            // reserved above.
            ecap_back.setLocation (
                ecap_mini.getSize().width + mmceil(padDmfr), mmrnd(0)
            );

        } else if (which.indexOf("-L+") >= 0) { // combo front and back H2Ls

            // Same construction as the "-M+" combo, for "-L" style names.
            ecap_mini = new PIXCIMiniH2Body (
                which.substring(0, which.length() - 1), rev, scale
            );
            ecap_back = new PIXCIMiniH2Body (
                which.substring(0, which.length() - 1) + "-Back", rev, scale
            );

            eg = EcapGraphics.makeEG(	
                ecap_mini.getSize().width + mmceil(padDmfr) + ecap_back.getSize().width,
                Math.max (ecap_mini.getSize().height, ecap_back.getSize().height), 0,
                false
            );
            setSize (eg.getSize());

            swingAdd(ecap_mini);
            swingAdd(ecap_back);
            ecap_mini.setLocation (mmrnd(0                          ), mmrnd(0));
            ecap_back.setLocation (
                ecap_mini.getSize().width + mmceil(padDmfr), mmrnd(0)
            );

        } else if (isH2X4 && which.indexOf("-Back") >= 0) {

            if (! isStyleL) {
                ecap_pocl1 = new EcapSipFlatHeader (null, scale, 3, 270);
                ecap_pocl0 = new EcapSipFlatHeader (null, scale, 3, 270);

                eg = 
                EcapGraphics.makeEG(
                    mmceil(70 + EcapMDR.planviewHangOver) + 1,
                    mmceil(79.5) + 1, 0, false
                );
                setSize(eg.getSize());

                // isH2X4 is already true in this branch, so the two headers are always placed and
                // added here.
                if (rev >= 1 || isH2X4) {
                    ecap_pocl1.setLocation (mmrnd(51), mmrnd( 6));
                    ecap_pocl0.setLocation (mmrnd(51), mmrnd(64));

                    swingAdd (ecap_pocl1);
                    swingAdd (ecap_pocl0);
                }
            }

        } else if (which.indexOf("-Back") >= 0) {

            // L-style back: the canvas follows rev, 46.5 by 66 for rev 0 and 42 by 60 otherwise,
            // the same sizes as the L front.
            if (isStyleL) {
                ecap_pocl1 = new EcapSipFlatHeader (null, scale, 3, 0);
                ecap_pocl0 = new EcapSipFlatHeader (null, scale, 3, 0);

                eg = 
                EcapGraphics.makeEG(
                    mmceil (rev == 0 ? 46.5 : 42   ) + 1,
                    mmceil (rev == 0 ? 66   : 60   ) + 1,
                    0, false
                );
                setSize(eg.getSize());

                // The headers are created for every rev, but only positioned and added for rev 1
                // and later.
                if (rev >= 1) {
                    ecap_pocl1.setLocation (mmrnd(10), mmrnd(50));
                    ecap_pocl0.setLocation (mmrnd(10), mmrnd(29));

                    swingAdd (ecap_pocl1);
                    swingAdd (ecap_pocl0);
                }

            } else {
                ecap_pocl1 = new EcapSipFlatHeader (null, scale, 3, 270);
                ecap_pocl0 = new EcapSipFlatHeader (null, scale, 3, 270);

                // Non-L back uses the same sizing as the non-L front (57 or 55 wide plus
                // planviewHangOver and 0.5, 82 or 79 high plus 0.5), so combo halves match in
                // height.
                eg = 
                EcapGraphics.makeEG(
                    mmceil((rev == 0 ? 57 : 55) + EcapMDR.planviewHangOver + 0.5) +  1,
                    mmceil((rev == 0 ? 82 : 79) + 0.5) + 1, 0, false
                );
                setSize(eg.getSize());

                // H2x4 backs take the earlier branch, so only rev 1 and later reach the placement
                // here; rev 0 backs keep their headers unadded.
                if (rev >= 1 || isH2X4) {
                    ecap_pocl1.setLocation (
                        mmrnd((34)), mmrnd(( 6)));
                    ecap_pocl0.setLocation (
                        mmrnd((34)), mmrnd(( 64)));

                    swingAdd (ecap_pocl1);
                    swingAdd (ecap_pocl0);
                }
            }

        } else if (isH2X4) { // H2x4

	    // Created for every H2x4 body and added at the end of the branch even when the non-L block
	    // is skipped.
	    ecap_pwr = new EcapRectangle (null, scale,   11  ,  5.5);

            if (! isStyleL) {
                ecap_cl1 = new EcapMDR (null, scale, 0, 26, true, true);
                ecap_cl2 = new EcapMDR (null, scale, 0, 26, true, true);

                eg = 
                EcapGraphics.makeEG(
                    mmceil(70 + EcapMDR.planviewHangOver + 0.5) + 1, mmceil(79.5) + 1, 0,
                    false
                );
                setSize(eg.getSize());

                // Both MDR parts sit at x 0, inside the planviewHangOver margin left of the board
                // outline that swingPaint draws from x planviewHangOver.
                ecap_cl1.setLocation (mmrnd((0                            )), mmrnd( 1));
                ecap_cl2.setLocation (mmrnd((0                            )), mmrnd(41));

                // The last argument combines bits: 4|2|1 = 7 for base boards, 0|2|1 = 3 otherwise;
                // base boards also pass 20 and 90 instead of 10 and 270.
                ecap_sig3 = new EcapMolex0819 (
                    null, scale,
                    (isBase ? 20 : 10), (isBase ? 90 : 270), (isBase ? 4 : 0) | 2 | 1
                );
                ecap_sig3.setLocation (
                    mmrnd((22 + EcapMDR.planviewHangOver)) + 1, mmrnd( 5)
                );

                swingAdd (ecap_sig3);
                ecap_pwr.setLocation (
                    mmrnd((42 + EcapMDR.planviewHangOver)), mmrnd(65)
                );

                swingAdd (ecap_cl1);
                swingAdd (ecap_cl2);

                // Two 4 by 10 parts at x 63 and 47 past the hangover, both at y 30, labelled UCC8
                // and UEC5 in swingPaint.
                ecap_p4   = new EcapRectangle (null, scale,   4  , 10);
                ecap_p5   = new EcapRectangle (null, scale,   4  , 10);

                ecap_p4.setLocation (mmrnd((63 + EcapMDR.planviewHangOver)), mmrnd(30));
                ecap_p5.setLocation (mmrnd((47 + EcapMDR.planviewHangOver)), mmrnd(30));

                swingAdd (ecap_p4);
                swingAdd (ecap_p5);
            }

            swingAdd (ecap_pwr);

        } else { // 1 x 1

            // In the 1 x 1 body, p4 and pwr exist in both styles; the style block only positions
            // them, and they are added after it.
            ecap_p4   = new EcapRectangle (null, scale,   11  , 15);
            ecap_pwr  = new EcapRectangle (null, scale,   11  ,  5.5);

            if (isStyleL) {

                eg = 
                EcapGraphics.makeEG(
                    mmceil (rev == 0 ? 46.5 : 42  ) + 1,
                    mmceil (rev == 0 ? 66   : 60  ) + 1, 0,
                    false
                );
                setSize(eg.getSize());

                ecap_j1 = new EcapLSHM (null, scale);
                ecap_j0 = new EcapLSHM (null, scale);

                // When rev is not 0, the connector x moves from 3 to 4 and p4 moves from (34,14)
                // to (29,18), following the smaller board.
                ecap_j1.setLocation (mmrnd((rev ==  0 ?  3 : 4)), mmrnd( 6));
                ecap_j0.setLocation (mmrnd((rev ==  0 ?  3 : 4)), mmrnd(37));

                ecap_p4.setLocation (mmrnd((rev ==  0 ? 34 : 29)), mmrnd((rev ==  0 ? 14 : 18)));

                if (rev == 0) {
                    // rev 0 L layouts build EcapDipHeader with scale / 2.54; base boards put a
                    // second header at x 30 beside the first at 24, otherwise one header sits at
                    // 31.
                    ecap_sig1 = new EcapDipHeader (null, scale / 2.54, 10, 180, 6);

                    if (isBase) {
                        ecap_sig2 = new EcapDipHeader (null, scale / 2.54, 10, 180, 6);

                        ecap_sig2.setLocation (mmrnd((30)) + 1, mmrnd( 2));
                        ecap_sig1.setLocation (mmrnd((24)) + 1, mmrnd( 2));

                        swingAdd (ecap_sig1);
                        swingAdd (ecap_sig2);

                    } else {
                        ecap_sig1.setLocation (mmrnd((31)) + 1, mmrnd( 2));

                        swingAdd (ecap_sig1);
                    }

                } else {
                    ecap_sig3 = new EcapMolex0819 (
                        null, scale,
                        (isBase ? 20 : 10), (isBase ? 90 : 270),
                        (isBase ? 4 : 0) | 2 | 1
                    );
                    ecap_sig3.setLocation (
                        mmrnd((22 + EcapMDR.planviewHangOver)) + 1, mmrnd( 5)
                    );

                    swingAdd (ecap_sig3);
                }

                // The power part sits near the bottom edge: y 53.5 on the 66-high rev 0 board, y
                // 48 on the 60-high later board.
                ecap_pwr.setLocation(
                    rev == 0 ? mmrnd(34) : mmrnd(30),
                    rev == 0 ? mmrnd(53.5) : mmrnd(48)
                );

                swingAdd (ecap_j1);
                swingAdd (ecap_j0);

            } else {
                ecap_cl1 = new EcapMDR (null, scale, 0, 26, true, true);
                ecap_cl2 = new EcapMDR (null, scale, 0, 26, true, true);

                // Worked example, rev 1: width is mmceil(55 + planviewHangOver + 0.5) + 1 and
                // height mmceil(79.5) + 1, a margin beyond the 55 by 79 outline.
                eg = 
                EcapGraphics.makeEG(
                    mmceil((rev == 0 ? 57 : 55) + EcapMDR.planviewHangOver + 0.5) + 1,
                    mmceil((rev == 0 ? 82 : 79) + 0.5) + 1, 0, false
                );
                setSize(eg.getSize());

                ecap_cl1.setLocation (mmrnd((0                             )), mmrnd(rev == 0 ? 2 : 1));
                ecap_cl2.setLocation (mmrnd((0                             )), mmrnd(rev == 0 ? 43 : 41));

                ecap_p4.setLocation (mmrnd(( (rev == 0 ? 44 : 42) + EcapMDR.planviewHangOver)), mmrnd(29));

                if (rev == 0) {
                    // Here rev 0 headers use the full scale and the 90 argument, unlike the L
                    // style; a base board adds a second header 15 further right.
                    ecap_sig1 = new EcapDipHeader (null, scale, 10, 90, 3);

                    ecap_sig1.setLocation (mmrnd((22 + EcapMDR.planviewHangOver)) + 1, mmrnd( 5)  );

                    swingAdd (ecap_sig1);

                    if (isBase) {
                        ecap_sig2 = new EcapDipHeader (null, scale, 10, 90, 3);

                        ecap_sig2.setLocation (mmrnd((37 + EcapMDR.planviewHangOver)), mmrnd(5));

                        swingAdd (ecap_sig2);
                    }

                } else {

                    ecap_sig3 = new EcapMolex0819 (
                        null, scale,
                        (isBase ? 20 : 10), (isBase ? 90 : 270), (isBase ? 4 : 0) | 2 | 1
                    );
                    ecap_sig3.setLocation (
                        mmrnd((22 + EcapMDR.planviewHangOver)) + 1, mmrnd( 5)
                    );

                    swingAdd (ecap_sig3);
                }

                // Power shares p4's x (44 or 42 past the hangover) and sits near the bottom at y
                // 69.5 or 65.
                ecap_pwr.setLocation (
                    mmrnd((rev == 0 ? 44 : 42) + EcapMDR.planviewHangOver),
                    mmrnd(rev == 0 ? 69.5 : 65)
                );

                swingAdd (ecap_cl1);
                swingAdd (ecap_cl2);
            }

            // Added last for both styles, once every branch has positioned them.
            swingAdd (ecap_p4);
            swingAdd (ecap_pwr);
        }
    }

  // method to draw

    @Override
    public void swingPaint (Graphics g) {

        // Colour and font are set before any branch so every outline and label uses them, and the
        // metrics come from the same font.
        g.setColor(MuiStyle.foreColor);
        g.setFont(font);

      FontMetrics fontMetric = getFontMetrics(font);

        // The branch order mirrors the constructor, so each layout paints around the parts it
        // created.
        if (which.equals("miniHH2")) {

            eg.drawThickRect (g,
		mmrnd(0), mmrnd(0),
                mmrnd(30), mmrnd( 24), true
            );

            // The bars fill y 24 to 27 at the bottom of the 27-high canvas, split by a gap between
            // x 10.5 and 11.5.
            eg.fillRect (g, mmrnd( 2), mmrnd(24), mmrnd(8.5), mmrnd(3));
            eg.fillRect (g, mmrnd(11.5), mmrnd(24), mmrnd( 16), mmrnd(3));

            drawCenteredStringAbove (g, fontMetric, "to P4", ecap_u25); 

        } else if (which.endsWith("+")) {
            // combos draw nothing themselves; their child bodies paint
        } else if (isH2X4 && isBack) {

            // Back outline: a 53 by 79 board starting at x 17 and a 17 by 16 tab at its left, y
            // 27; the H2x4 front puts the same tab at its right.
            if (! isStyleL) {
                eg.drawThickRect (g,
                    mmrnd( (17)), mmrnd(  0),
                    mmrnd( (53)), mmrnd( 79), true
                );

                eg.drawThickRect (g,
                    mmrnd( ( 0)), mmrnd( 27),
                    mmrnd( (17)), mmrnd( 16), true
                );
            }

            drawCenteredStringRight (g, fontMetric, 
                "PoCL 0", ecap_pocl0, 0);
            drawCenteredStringRight (g, fontMetric, 
                "PoCL 1", ecap_pocl1, 0); 

            // Placed relative to this whole component, with an offset of -2.
            drawCenteredStringBelow (g, fontMetric, "BACK", this, -2); 

        } else if (isBack) {

            // rev 0 backs paint nothing, just as the constructor adds no headers for them; inside
            // this block rev is never 0, so each ternary takes its second size.
            if (rev > 0) {
                if (isStyleL) {
                    eg.drawThickRect (g,
                        mmrnd( (0)), mmrnd(  0),
			mmrnd( (rev == 0 ? 46 : 42)), mmrnd( rev == 0 ? 66 : 60), true
                    );

                } else {
                    eg.drawThickRect (g,
                        mmrnd( (0)), mmrnd(  0),
			mmrnd( (rev == 0 ? 57 : 55)), mmrnd( rev == 0 ? 82 : 79), true
                    );
                }

                drawCenteredStringRight (g, fontMetric, 
                    "PoCL 0", ecap_pocl0, 0);
                drawCenteredStringRight (g, fontMetric, 
                    "PoCL 1", ecap_pocl1, 0); 

                drawCenteredStringBelow (g, fontMetric, "BACK", this, -2); 
            }

        } else if (isH2X4) {

            if (! isStyleL) {
                eg.drawThickRect (g,
                    mmrnd((0 + EcapMDR.planviewHangOver)), mmrnd(  0),
                    mmrnd( (53)), mmrnd( 79), true
                );

                // The tab starts at 53 + planviewHangOver, exactly where the 53-wide board outline
                // ends.
                eg.drawThickRect (g,
                    mmrnd( (53 + EcapMDR.planviewHangOver)), mmrnd( 27),
                    mmrnd( (17)), mmrnd( 16), true
                );
            }

            // MDR1 labels the upper part ecap_cl1, and MDR0 the lower ecap_cl2.
            drawCenteredStringRightBottom (g, fontMetric,
                "MDR1", ecap_cl1, 0);

            drawCenteredStringRightBottom (g, fontMetric,
                "MDR0", ecap_cl2, 0);

            drawCenteredStringBelow (g, fontMetric, "P1" , ecap_sig3);
            drawCenteredStringBelow (g, fontMetric, "PWR", ecap_pwr );
            drawCenteredStringBelow (g, fontMetric, "UCC8", ecap_p4 );
            drawCenteredStringBelow (g, fontMetric, "UEC5", ecap_p5 );

        } else {

            // Outline sizes mirror the constructor's canvas; non-L boards start at
            // planviewHangOver, so the MDR parts at x 0 sit left of the outline.
            if (isStyleL) {
                eg.drawThickRect (g,
                    mmrnd( (0)), mmrnd(  0),
		    mmrnd( (rev == 0 ? 46 : 42)), mmrnd(
                        rev == 0 ? 66 : 60), true
                    );

            } else {
                eg.drawThickRect (g,
                    mmrnd((0 + EcapMDR.planviewHangOver)), mmrnd(  0),
		    mmrnd( (rev == 0 ? 57 : 55)), mmrnd( rev == 0 ? 82 : 79), true
                );
            }

            // The null checks pick whichever header set the constructor built: sig1 and sig2 exist
            // only for rev 0, sig3 only for rev 1 and later.
            if (ecap_sig1 != null) {
                drawCenteredStringBelow (g, fontMetric, "P1", ecap_sig1);
            }

            if (isBase && ecap_sig2 != null) {
                drawCenteredStringBelow (g, fontMetric, "P2", ecap_sig2);
            }

            if (ecap_sig3 != null) {
                drawCenteredStringBelow (g, fontMetric, "P1", ecap_sig3);
            }

            if (isStyleL) {
                drawCenteredStringBelow (g, fontMetric, "J1" , ecap_j1 );
                drawCenteredStringBelow (g, fontMetric, "J0" , ecap_j0 );

            } else {
                // The lower part is named MDR2 on rev 0 and MDR0 on later revisions.
                drawCenteredStringRightBottom (g, fontMetric,
                    rev == 0 ? "MDR1" : "MDR1", ecap_cl1, 0);
                drawCenteredStringRightBottom (g, fontMetric,
                    rev == 0 ? "MDR2" : "MDR0", ecap_cl2, 0);
            }

            // p4 and the power part are labelled in both styles, since both always create them.
            drawCenteredStringBelow (g, fontMetric, "P4", ecap_p4);
            drawCenteredStringBelow (g, fontMetric, "P6", ecap_pwr);
        }
    }
}
