/*
 * Builds a panel of red, green and blue controls for black level, white level, gain, gain in dB,
 * contrast, gamma, transfer curve and inversion, and rebuilds the image lookup table from them.
 * The constructor rescales the stored black and white levels to the LUT's bit depth and binds each
 * widget to a value in s.parms. It then lays the widgets out either as a compact red-only set or
 * as three channel boxes whose panels switch with the chosen modes. On each event, muiAction
 * copies widget values into s.parms with getMuiInput, optionally spreads the change across
 * channels, and pushes the values back with setMuiInput. apply then turns s.parms into two
 * expressions per channel and runs them over one colour slice of the LUT at a time. s.parms is the
 * shared state: widgets read and write it, and apply only reads it.
 */
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;

class ImageLutBlackGainPanel extends MuiPanel implements MuiInputee {
	ImageLutFrame s;
	/**
	 * Each per-channel array holds three controls indexed 0 red, 1 green, 2 blue, matching the
	 * names array in the constructor and the three boxes of the full layout.
	 */
	MuiNumInput[] ni_black      = new MuiNumInput[3];
	MuiNumInput[] ni_white      = new MuiNumInput[3];
	MuiNumInput[] ni_gain       = new MuiNumInput[3];
	MuiNumInput[] ni_gaindb     = new MuiNumInput[3];
	MuiNumInput[] ni_contrast   = new MuiNumInput[3];
	MuiNumInput[] ni_gamma      = new MuiNumInput[3];
	MuiOnInput[]  on_invert     = new MuiOnInput[3];
	/**
	 * The flip arrays are filled only in the full layout; in the compact layout they stay all
	 * null.
	 */
	MuiFlip[]     flp_gain      = new MuiFlip[3];
	MuiFlip[]     flp_gamma     = new MuiFlip[3];
	/**
	 * Both list arrays bind to the same blgGammaOn[i], so one stored value serves whichever
	 * transfer mode is chosen.
	 */
	MuiListInput[] lst_sRgbOn   = new MuiListInput[3];
	MuiListInput[] lst_rec709On = new MuiListInput[3];

	MuiOnInput on_rgb;
	MuiOnInput on_gang;
	MuiDoxInput dox_gainMode;
	MuiDoxInput dox_gammaMode;
	MuiButton btn_normal;

    public ImageLutBlackGainPanel(ImageLutFrame s) {
        super();
 		this.s = s;

		// With R=G=B on, the green channel's values are copied to all three before any widget is
		// built, so the widgets start out equal.
		if (s.parms.blgRGB != 0)
			setRGB(1);

			Jpximage plut = null;
			int mask = 0;
	        try {
				plut = s.imageobj.getLut(s.imagevorker.getCurrentBuffer());
				if (plut != null) {
					// If getLut returns null, mask stays 0, so the black and white constraints
					// built below cover only -0..0.
					mask = IntX.mask(plut.d.i_bitsused);
					int bitsUsed = plut.d.i_bitsused;
					// Black and white levels are stored for the bit depth in blgForBits and are
					// shifted to the LUT's depth. For example, stored for 8 bits with a 10-bit LUT
					// they shift left by 2, so 100 becomes 400; stored for 12 bits with an 8-bit
					// LUT they shift right by 4, so 400 becomes 25. A blgForBits of 0 skips the
					// rescale.
					if (s.parms.blgForBits != 0) {
						if (bitsUsed < s.parms.blgForBits) {
							s.parms.blgBlacklevel[0] =
							s.parms.blgBlacklevel[0] >> (s.parms.blgForBits - bitsUsed);
							s.parms.blgBlacklevel[1] =
							s.parms.blgBlacklevel[1] >> (s.parms.blgForBits - bitsUsed);
							s.parms.blgBlacklevel[2] =
							s.parms.blgBlacklevel[2] >> (s.parms.blgForBits - bitsUsed);
							s.parms.blgWhitelevel[0] =
							s.parms.blgWhitelevel[0] >> (s.parms.blgForBits - bitsUsed);
							s.parms.blgWhitelevel[1] =
							s.parms.blgWhitelevel[1] >> (s.parms.blgForBits - bitsUsed);
							s.parms.blgWhitelevel[2] =
							s.parms.blgWhitelevel[2] >> (s.parms.blgForBits - bitsUsed);
						}
						if (bitsUsed > s.parms.blgForBits) {
							s.parms.blgBlacklevel[0] =
							s.parms.blgBlacklevel[0] << (bitsUsed - s.parms.blgForBits);
							s.parms.blgBlacklevel[1] =
							s.parms.blgBlacklevel[1] << (bitsUsed - s.parms.blgForBits);
							s.parms.blgBlacklevel[2] =
							s.parms.blgBlacklevel[2] << (bitsUsed - s.parms.blgForBits);
							s.parms.blgWhitelevel[0] =
							s.parms.blgWhitelevel[0] << (bitsUsed - s.parms.blgForBits);
							s.parms.blgWhitelevel[1] =
							s.parms.blgWhitelevel[1] << (bitsUsed - s.parms.blgForBits);
							s.parms.blgWhitelevel[2] =
							s.parms.blgWhitelevel[2] << (bitsUsed - s.parms.blgForBits);
						}
						// Recording the new depth keeps the same shift from being applied again
						// when the panel is next built.
						if (bitsUsed != s.parms.blgForBits)
							s.parms.blgForBits = bitsUsed;
					}
				}
			} finally {
				// The LUT image is released in finally, so it is freed even when reading it
				// throws.
				if (plut != null) plut.destruct();
			}

            MoiFrases frases = new MoiFrases(this.getClass());
			btn_normal = new MuiButton(this, frases, "Normal Palette",
							"Contrast & Gain, RGB Normal Palette");
			for (int i = 0; i < 3; ++i) {
				String[] names = {"Red", "Green", "Blue"};
				// gain limit is a round power of 10
				double mult = MathX.pow10(Math.floor(MathX.log10(mask/2)));

				// Contrast Gain input
	            ni_gain[i] = new MuiNumInput(this, frases, "Gain",
                           names[i]+" "+"Contrast (Gain)",
                           new RefDblVar(s.parms.blgGain2[i]),
                           new MoiConstraintDbl(0.0, mult, 'g'),
                           new MoiStrDbl(102, 3, MuiStyle.intWidth),
                           new MoiIncDecDbl(0.1),
                           MuiStyle.intWidth, -1068433408);
				// The slider ticks run from 0 to the same power-of-ten limit the gain constraint
				// uses.
				setGainScrollPot(ni_gain[i], mult);

				// Gain dB input
	            ni_gaindb[i] = new MuiNumInput(this, frases, "Gain",
                            names[i]+" "+"Gain dB",
                            new RefDblVar(s.parms.blgGainDb[i]),
                            new MoiConstraintDbl(0.0, 100.0, 'i', 1000),
                            new MoiStrDbl(102, 3, MuiStyle.intWidth),
                            new MoiIncDecDbl(0.1),
                            MuiStyle.intWidth, -799997952);
				// The dB field is limited to 0..100; apply converts it to a linear factor.
				ni_gaindb[i].setUnits(frases, "dB");

				// Contrast input
	            ni_contrast[i] = new MuiNumInput(this, frases, "Contrast",
									names[i]+" "+"Contrast",
									new RefDblVar(s.parms.blgContrast[i]),
									new MoiConstraintDbl(-100.0, 100.0),
									new MoiStrDbl(102, 2, MuiStyle.intWidth),
									new MoiIncDecDbl(1.0), MuiStyle.intWidth,
									-1068433408);
				// The contrast field spans -100..100; apply maps it to a gain around the mid
				// value.
				setContrastScrollPot(ni_contrast[i]);

				//Gamma input
	            ni_gamma[i] = new MuiNumInput(this, frases, "Gamma",
									names[i]+" "+"Gamma",
									new RefDblVar(s.parms.blgGamma2[i]),
									new MoiConstraintDbl(0.01, 10.0, 'g'),
									new MoiStrDbl(102, 2, MuiStyle.intWidth),
									new MoiIncDecDbl(0.1), MuiStyle.intWidth,
									-1068433408);

				setGammaScrollPot(ni_gamma[i], 10.0);

				//Black level input
	            ni_black[i] = new MuiNumInput(this, frases, "Black Level",
									names[i]+" "+"Black Level",
									new RefIntVar(s.parms.blgBlacklevel[i]),
									new MoiConstraintLong(-mask, mask, 'i'),
									new MoiStrLong(10), new MoiIncDecLong(1L),
									MuiStyle.intWidth, -1068433408);

				// White level uses the same tick helper as black level because both share the
				// -mask..mask range.
				setBlackScrollPot(ni_black[i], mask);

				//White level input 
	            ni_white[i] = new MuiNumInput(this, frases, "White Level",
									names[i]+" "+"White Level",
									new RefIntVar(s.parms.blgWhitelevel[i]),
									new MoiConstraintLong(-mask, mask, 'i'),
									new MoiStrLong(10), new MoiIncDecLong(1L),
									MuiStyle.intWidth, -1068433408);

				setBlackScrollPot(ni_white[i], mask);

				//Invert input
	            on_invert[i] = new MuiOnInput(this,
                                      new RefIntVar(s.parms.blgInvert[i]), -1,1,
                                      frases, "Invert",
                                      names[i]+" "+"Inverted", true, true, 48);
					  
				// sRGB list input 
			    lst_sRgbOn[i] = new MuiListInput(this, new RefIntVar(s.parms.blgGammaOn[i]), frases, "sRGB",
									names[i]+" "+"sRGB Transfer Function",
									 MuiStyle.intWidth, true, 0);
				// The item values 0 Off, 1 On and 2 Reciprocal are the blgGammaOn values that
				// apply tests.
				lst_sRgbOn[i].addItem(frases, "Off",0);
				lst_sRgbOn[i].addItem(frases, "On", 1);
				lst_sRgbOn[i].addItem(frases, "Reciprocal", 2);

				// rec. 709 list input 
				lst_rec709On[i] = new MuiListInput(this, new RefIntVar(s.parms.blgGammaOn[i]), frases, "Rec. 709",
									names[i]+" "+"Rec. 709 Transfer Function",
									 MuiStyle.intWidth, true, 0);
				// The values match the sRGB list, so one blgGammaOn value means On or Reciprocal
				// for either curve.
				lst_rec709On[i].addItem(frases, "Off",0);
				lst_rec709On[i].addItem(frases, "On", 1);
				lst_rec709On[i].addItem(frases, "Reciprocal", 2);

			}
			//Auto-RGB
            on_rgb = new MuiOnInput(this,
                                     new RefIntVar(s.parms.blgRGB), -1,1,
                                     frases, "R=G=B",
                                     true, true, 48);

			//Gang everything together
            on_gang = new MuiOnInput(this,
                                    new RefIntVar(s.parms.blgGang), -1,1,
                                    frases, "RGB Gang",
                                    true, true, 48);
			// The item keys are character codes: 'g' is 103, 'd' is 100, 'c' is 99 and 'w' is 119.
			// These are the case labels in apply's switch and the flip keys in the full layout.
			dox_gainMode = new MuiDoxInput(this, new RefIntVar(s.parms.blgGainMode), -1, true, 0);
			dox_gainMode.addItem(frases, "Gain Controls", (int)'g', true);
			// The compact style offers only plain gain, so blgGainMode can only be chosen as 'g'
			// there.
			if (!XXAP.isPuttFitStyle()) {
				dox_gainMode.addItem(frases, "Gain dB Controls", (int)'d', true);
				dox_gainMode.addItem(frases, "Contrast Controls", (int)'c', true);
				dox_gainMode.addItem(frases, "White Controls", (int)'w', true);
			}
			dox_gainMode.fixVar();
			// The gamma-mode keys are 'g' 103, 's' 115 and '7' 55, which are the values apply
			// compares blgGammaMode against.
			dox_gammaMode = new MuiDoxInput(this, new RefIntVar(s.parms.blgGammaMode), -1, true, 0);
			dox_gammaMode.addItem(frases, "Gamma Controls", (int)'g', true);
			dox_gammaMode.addItem(frases, "sRGB Controls", (int)'s', true);
			dox_gammaMode.addItem(frases, "Rec. 709 Controls", (int)'7', true);
			dox_gammaMode.fixVar();

        	// With a null cause every widget is read back. The Rec. 709 list is read after the
        	// sRGB list, so its value is the one left in blgGammaOn.
        	getMuiInput(null);

			// The compact layout places only the red black level, gain, gamma and invert controls
			// plus the Normal button. The green and blue widgets are built but never added, and no
			// flips are made.
			if (XXAP.isPuttFitStyle()) {
				MuiBoxN boxred = new MuiBoxN(frases, "", new GridBagLayout());
            	AwtX.gridBagAdd(boxred, 0,-1,2,1,GridBagConstraints.EAST,ni_black[0]);
            	AwtX.gridBagAdd(boxred, 0,-1,2,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,ni_black[0].getScrollPot());
            	AwtX.gridBagAdd(boxred, 0,-1,2,1,GridBagConstraints.EAST,ni_gain[0]);
            	AwtX.gridBagAdd(boxred, 0,-1,2,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,ni_gain[0].getScrollPot());
            	AwtX.gridBagAdd(boxred, 0,-1,2,1,GridBagConstraints.EAST,ni_gamma[0]);
            	AwtX.gridBagAdd(boxred, 0,-1,2,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,ni_gamma[0].getScrollPot());
            	AwtX.gridBagAdd(boxred, 0,-1,2,1,GridBagConstraints.EAST,on_invert[0]);
            	swingSetLayout(new GridBagLayout());
	            // The channel box sits in row 0, and the button strip goes in row 1 across three
	            // cells.
	            AwtX.gridBagAdd(this,-1, 0,1,1,
                			  GridBagConstraints.EAST, GridBagConstraints.NONE, boxred);
				AwtX.gridBagAdd(this,-1, 1,3,1,
            				  GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
					  		  new MuiBox1("", new MuiFlowPanel(btn_normal)));
			} else {
				// Each channel gets one flip for the gain-mode panels and one for the gamma-mode
				// panels, so only the panel for the current mode is shown.
				for (int i = 0; i < 3; ++i) {
					// Gain blanket
					flp_gain[i] = new MuiFlip();
					MuiPanel pgain = new MuiPanel(new GridBagLayout());
           			AwtX.gridBagAdd(pgain,0,-1,2,1,
                		1D,1D,GridBagConstraints.EAST,ni_gain[i]);
           			AwtX.gridBagAdd(pgain,0,-1,2,1,
                        1D,1D,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
						ni_gain[i].getScrollPot());
					MuiPanel pgaindb = new MuiPanel(new GridBagLayout());
           			AwtX.gridBagAdd(pgaindb,0,-1,2,1,
                		1D,1D,GridBagConstraints.EAST,ni_gaindb[i]);
           			AwtX.gridBagAdd(pgaindb,0,-1,2,1,
                        1D,1D,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
						ni_gaindb[i].getScrollPot());
					MuiPanel pcontrast = new MuiPanel(new GridBagLayout());
           			AwtX.gridBagAdd(pcontrast,0,-1,2,1,
                		1D,1D,GridBagConstraints.EAST,ni_contrast[i]);
           			AwtX.gridBagAdd(pcontrast,0,-1,2,1,
                        1D,1D,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
						ni_contrast[i].getScrollPot());
					MuiPanel pwhite = new MuiPanel(new GridBagLayout());
           			AwtX.gridBagAdd(pwhite,0,-1,2,1,
                		1D,1D,GridBagConstraints.EAST,ni_white[i]);
           			AwtX.gridBagAdd(pwhite,0,-1,2,1,
                        1D,1D,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
						ni_white[i].getScrollPot());
					// The flip keys are the same character codes as the dox_gainMode items, so
					// setFlip(blgGainMode) shows the matching panel.
					flp_gain[i].addFlip((int)'g', pgain);
					flp_gain[i].addFlip((int)'d', pgaindb);
					flp_gain[i].addFlip((int)'c', pcontrast);
					flp_gain[i].addFlip((int)'w', pwhite);
				
					// Gamma blanket
					flp_gamma[i] = new MuiFlip();
					// The gamma panel holds the numeric gamma field and its slider. The sRGB and
					// Rec. 709 panels below hold only their list.
					MuiPanel pgamma = new MuiPanel(new GridBagLayout());
           			AwtX.gridBagAdd(pgamma,0,-1,2,1,
                		1D,1D,GridBagConstraints.EAST,ni_gamma[i]);
           			AwtX.gridBagAdd(pgamma,0,-1,2,1,
                        1D,1D,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
						ni_gamma[i].getScrollPot());
					MuiPanel psrgb = new MuiPanel(new GridBagLayout());
           			AwtX.gridBagAdd(psrgb,0,-1,2,1,
                		1D,1D,GridBagConstraints.EAST,lst_sRgbOn[i]);
					MuiPanel prec709 = new MuiPanel(new GridBagLayout());
           			AwtX.gridBagAdd(prec709,0,-1,2,1,
                		1D,1D,GridBagConstraints.EAST,lst_rec709On[i]);
					// The keys 'g', 's' and '7' match the dox_gammaMode values used by
					// setMuiDisable.
					flp_gamma[i].addFlip((int)'g', pgamma);
					flp_gamma[i].addFlip((int)'s', psrgb);
					flp_gamma[i].addFlip((int)'7', prec709);

				}
				String textr = "Red";
				// Each channel box stacks the black level, its slider, the gain flip, the gamma
				// flip and invert, in that order.
				MuiBoxN boxred = new MuiBoxN(frases, textr, new GridBagLayout());
            	AwtX.gridBagAdd(boxred, 0,-1,2,1,GridBagConstraints.EAST,ni_black[0]);
            	AwtX.gridBagAdd(boxred, 0,-1,2,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,ni_black[0].getScrollPot());
            	AwtX.gridBagAdd(boxred, 0,-1,2,1,1D,1D,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,flp_gain[0]);
            	AwtX.gridBagAdd(boxred, 0,-1,2,1,1D,1D,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,flp_gamma[0]);
            	AwtX.gridBagAdd(boxred, 0,-1,2,1,GridBagConstraints.EAST,on_invert[0]);

				String textg = "Green";
				MuiBoxN boxgreen = new MuiBoxN(frases, textg, new GridBagLayout());
            	AwtX.gridBagAdd(boxgreen, 0,-1,2,1,GridBagConstraints.EAST,ni_black[1]);
            	AwtX.gridBagAdd(boxgreen, 0,-1,2,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,ni_black[1].getScrollPot());
            	AwtX.gridBagAdd(boxgreen, 0,-1,2,1,1D,1D,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,flp_gain[1]);
            	AwtX.gridBagAdd(boxgreen, 0,-1,2,1,1D,1D,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,flp_gamma[1]);
            	AwtX.gridBagAdd(boxgreen, 0,-1,2,1,GridBagConstraints.EAST,on_invert[1]);

				String textb = "Blue";
				MuiBoxN boxblue = new MuiBoxN(frases, textb, new GridBagLayout());
            	AwtX.gridBagAdd(boxblue, 0,-1,2,1,GridBagConstraints.EAST,ni_black[2]);
            	AwtX.gridBagAdd(boxblue, 0,-1,2,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,ni_black[2].getScrollPot());
            	AwtX.gridBagAdd(boxblue, 0,-1,2,1,1D,1D,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,flp_gain[2]);
            	AwtX.gridBagAdd(boxblue, 0,-1,2,1,1D,1D,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,flp_gamma[2]);
            	AwtX.gridBagAdd(boxblue, 0,-1,2,1,GridBagConstraints.EAST,on_invert[2]);
				// The R=G=B and gang toggles are grouped so they appear together in the bottom
				// strip.
				MuiPanel pgang = new MuiPanel(new GridBagLayout());
            	AwtX.gridBagAdd(pgang, 0,-1,1,1,GridBagConstraints.EAST,on_rgb);
            	AwtX.gridBagAdd(pgang, 0,-1,1,1,GridBagConstraints.EAST,on_gang);

            	swingSetLayout(new GridBagLayout());
            	// The three channel boxes share row 0, and the control strip spans three cells in
            	// row 1 below them.
            	AwtX.gridBagAdd(this,-1, 0,1,1,
                			  GridBagConstraints.EAST, GridBagConstraints.NONE, boxred);
				AwtX.gridBagAdd(this,-1, 0,1,1,
                			  GridBagConstraints.EAST, GridBagConstraints.NONE, boxgreen);
				AwtX.gridBagAdd(this,-1, 0,1,1,
                			  GridBagConstraints.EAST, GridBagConstraints.NONE, boxblue);
				AwtX.gridBagAdd(this,-1, 1,3,1,
            				  GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
							  new MuiBox1("", new MuiFlowPanel(pgang, new Label(" "),
							  		dox_gainMode, new Label(" "),
							  		dox_gammaMode, new Label(" "),
									btn_normal)));
			}
			
            // Runs after the flips exist so the panels for the stored modes are shown at startup.
            setMuiDisable();
    }
//*************************************************************************;

    private void setGainScrollPot(MuiNumInput ni, double mult) {
		 ni.getScrollPot().setTicksHeuristic(0.0,mult, 0, "", ni.getStr(), ni.getConstraints(), 0.1, 0.0, 1); 
	}
//*************************************************************************;

    private void setContrastScrollPot(MuiNumInput ni) {
			// Nine ticks every 25 from -100 to 100. A null label draws an unlabelled tick, so text
			// appears only at every 50.
			int[] domains = { 0,0,0,0,0,0,0,0,0, };
			String[] labels = {"-100",null,"-50",null,"0",null,"50",null,"100"};
			// Each tick value is mapped through the field's constraint into slider units so the
			// marks line up with where the slider sits for that value.
			domains[0] = ni.getConstraints().scrollRangeToDomain(null, new RefDblVar(-100.0));
			domains[1] = ni.getConstraints().scrollRangeToDomain(null, new RefDblVar(-75.0));
			domains[2] = ni.getConstraints().scrollRangeToDomain(null, new RefDblVar(-50.0));
			domains[3] = ni.getConstraints().scrollRangeToDomain(null, new RefDblVar(-25.0));
			domains[4] = ni.getConstraints().scrollRangeToDomain(null, new RefDblVar(-0.0));
			domains[5] = ni.getConstraints().scrollRangeToDomain(null, new RefDblVar(25.0));
			domains[6] = ni.getConstraints().scrollRangeToDomain(null, new RefDblVar(50.0));
			domains[7] = ni.getConstraints().scrollRangeToDomain(null, new RefDblVar(75.0));
			domains[8] = ni.getConstraints().scrollRangeToDomain(null, new RefDblVar(100.0));
			ni.getScrollPot().setTicks(domains, labels);
	}
//*************************************************************************;

	private void setGammaScrollPot(MuiNumInput ni, double max) {
		// The fixed tick values span the gamma constraint's 0.01..10 range.
		double[] level = {0.01, 0.2, 0.5, 1.0, 2.0, 5.0, 10.0};
		int[] domains = new int[level.length];
		String[] labels = new String[level.length];
		// The precisions come from the extreme values, so all labels share one number format.
		int e = MuiNumPotLH.ePrecision(level[0], level[level.length-1]); 
		int f = MuiNumPotLH.fPrecision(level[0], level[level.length-1]); 
		for (int i = 0; i < level.length; ++i) {
			labels[i] = MuiNumPotLH.doubleToEorF(level[i], e, f, 1);
			domains[i] = ni.getConstraints().scrollRangeToDomain(null,
				new RefDblVar(level[i]));
		}
        ni.getScrollPot().setTicks(domains, labels);
	}
//*************************************************************************;

    private void setBlackScrollPot(MuiNumInput ni, int max) {
		 // Ticks are placed over the full -max..max range of the level fields.
		 ni.getScrollPot().setTicksHeuristic(-max, max, 0, "", ni.getStr(), ni.getConstraints(), 0, 0, 4);
	}
//*************************************************************************;

	private void setMuiDisable() {
		// Puts each channel's panels in step with the current gain and gamma modes.
		for (int i = 0; i < 3; ++i) {
			// the flips are only built in the full layout
			if (flp_gain[i] != null)
				flp_gain[i].setFlip(s.parms.blgGainMode);
			if (flp_gamma[i] != null)
				flp_gamma[i].setFlip(s.parms.blgGammaMode);
		}
	}
//*************************************************************************;

	private void getMuiInput(Object cause) {
		// Copies every widget's current value into s.parms, overwriting what was there. muiAction
		// relies on this before ganging or pushing values back.
		for (int i = 0; i < 3; ++i) {
			s.parms.blgContrast[i] =
				( ((RefDbl) ni_contrast[i].getTheVar()).get());
			s.parms.blgGain2[i] =
				( ((RefDbl) ni_gain[i].getTheVar()).get());
			s.parms.blgGainDb[i] =
				( ((RefDbl) ni_gaindb[i].getTheVar()).get());
			s.parms.blgGamma2[i] =
				( ((RefDbl) ni_gamma[i].getTheVar()).get());
			s.parms.blgBlacklevel[i] =
				( ((RefInt) ni_black[i].getTheVar()).get());
			s.parms.blgWhitelevel[i] =
				( ((RefInt) ni_white[i].getTheVar()).get());
			s.parms.blgInvert[i] =
				( on_invert[i].getTheVar().get());
			// Only the list that caused the event, or both when cause is null, writes blgGammaOn.
			// Otherwise, setting sRGB to Reciprocal (2) while the Rec. 709 list still showed 0
			// would be undone when the second list is read.
			if (cause == null || cause == lst_sRgbOn[i]) {
				s.parms.blgGammaOn[i] =
					( lst_sRgbOn[i].getTheVar().get());
			}
			if (cause == null || cause == lst_rec709On[i]) {
				s.parms.blgGammaOn[i] =
					( lst_rec709On[i].getTheVar().get());
			}
		}
		// The toggles and mode selectors are read once, outside the per-channel loop.
		s.parms.blgRGB =
			( on_rgb.getTheVar().get());
		s.parms.blgGang =
			( on_gang.getTheVar().get());
		s.parms.blgGainMode =
			( dox_gainMode.getTheVar().get());
		s.parms.blgGammaMode =
			( dox_gammaMode.getTheVar().get());
	}
//*****************************************************************************;

	private void setMuiInput() {
		// Pushes s.parms back into the widgets with fresh value holders. This is needed after
		// gang, R=G=B or Normal change s.parms directly. Both lists get the same blgGammaOn, so
		// they stay in step.
		for (int i = 0; i < 3; ++i) {
			ni_black[i].setVar(new RefIntVar(s.parms.blgBlacklevel[i]));
			ni_white[i].setVar(new RefIntVar(s.parms.blgWhitelevel[i]));
			ni_contrast[i].setVar(new RefDblVar(s.parms.blgContrast[i]));
			ni_gain[i].setVar(new RefDblVar(s.parms.blgGain2[i]));
			ni_gaindb[i].setVar(new RefDblVar(s.parms.blgGainDb[i]));
			ni_gamma[i].setVar(new RefDblVar(s.parms.blgGamma2[i]));
			lst_sRgbOn[i].setVar(new RefIntVar(s.parms.blgGammaOn[i]));
			lst_rec709On[i].setVar(new RefIntVar(s.parms.blgGammaOn[i]));
			on_invert[i].setVar(new RefIntVar(s.parms.blgInvert[i]));
		}
		on_rgb.setVar(new RefIntVar(s.parms.blgRGB));
		on_gang.setVar(new RefIntVar(s.parms.blgGang));
		dox_gainMode.setVar(new RefIntVar(s.parms.blgGainMode));
		dox_gammaMode.setVar(new RefIntVar(s.parms.blgGammaMode));
	}

//**************************************************************************

    private synchronized void apply() {
        // apply is synchronized on this like muiAction, so the rebuild can run from inside an
        // event without blocking itself.
        Jpximage plutnow = null;
        Jpximage pnew = null;
        Object transid = null;
        try {
	        plutnow = s.imageobj.getLut(s.imagevorker.getCurrentBuffer());
			// With no LUT there is nothing to rebuild; the finally block still runs.
			if (plutnow == null) return;
			pnew = new Jpximage();
			// The modify transaction opened here is closed by endLutModifyAndNotify in finally on
			// every path after this point.
			transid = s.imageobj.startLutModify();
			int mask = IntX.mask(plutnow.d.i_bitsused);
			// The ".0" suffix writes the mask as a decimal literal, so mask 255 gives "255.0". sqM
			// is half the mask, 127.5 for 255.
			String STRmask = Integer.toString(mask) + ".0";
			String sqM = new Double(mask / 2.0).toString(); 
	 	    for (int ss = 0; ss < 3; ++ss) {
				String sq = "";
				double power;
				String sql = "";
				// The first expression, in terms of C, applies black level and gain for the
				// current gain mode. The case labels are the character codes of the mode keys.
				switch (s.parms.blgGainMode) {
					// Plain gain gives (C-black)*gain. For example, black 16 and gain 1.2 map
					// C=100 to 100.8.
					case 103:	// Gain
						sql = "(C-"
							+ Integer.toString(s.parms.
								blgBlacklevel[ss])
							+ ")"
							+ "*" +
							new Double(s.parms.blgGain2[ss]).toString();
						break;
					case 100:	// Gain DB
						// Decibels become a linear factor 10^(dB/20): 6 dB gives about 1.995 and
						// 20 dB gives 10.
						power = Math.pow(10.0, (s.parms.blgGainDb[ss])/20.0);
						sql = "(C-"
							+ Integer.toString(s.parms.
								blgBlacklevel[ss])
                            + ")"
							+ "*"
							+ new Double(power).toString();
						break;
					case 99:	// Contrast
						double contrast = s.parms.blgContrast[ss];
						// Negative contrast shrinks the gain, so -50 gives 0.5. Positive contrast
						// gives 1/(1-c/100), so 50 gives 2 and 75 gives 4. Exactly 100 would
						// divide by zero, so it is set to 1e6.
						double gain;
						if (contrast < 0.0)
							gain = 1.0 + (contrast/100.0);
						else if (contrast == 100.0)
							gain = 1.0E+6;
						else
							gain = 1.0 / (1.0 - (contrast/100.0));
						// Scales around the mid value instead of zero: with black 0, mask 255 and
						// gain 2, C=127.5 stays 127.5 and C=150 becomes 172.5.
						sql = "(C-"
							+ Integer.toString(s.parms.
								blgBlacklevel[ss])
							+ "-" + sqM + ")*" +
								new Double(gain).toString() + "+" + sqM;
						break;
					case 119:	// White
						// Stretches the black..white span onto 0..mask. With mask 255, black 16
						// and white 235, C=235 gives 219*255/219 = 255 and C=16 gives 0.
						sql = "(C-"
                            + Integer.toString(s.parms.
								blgBlacklevel[ss])
                            + ")"
                            + "*(" + STRmask + "/("  
                            + Integer.toString(s.parms.
								blgWhitelevel[ss])
                            + "-"
							+ Integer.toString(s.parms.
								blgBlacklevel[ss])
                            + ")))";
                        break;
				}
				// The result is clamped to 0..mask, so the gain stage never writes values outside
				// the LUT's range.
				sq = "max(0, min(" + STRmask + "," + sql + "))";
				// Selects one colour component of the LUT into pnew. When pixelhint is 3 the bit
				// order is reversed: channel 0 uses bit 4 instead of bit 1.
				pnew.pximage_colorslice(plutnow, 0, (plutnow.d.pixelhint ==
		        		3 ? (1<<(2-ss)) : (1<<ss)), 0);
				// Source and destination are both pnew, so the expression rewrites the slice in
				// place.
				Jpxipl2.pxip8_lutexp(null, pnew,
								pnew,
								sq);
				// gamma power curve
				if (s.parms.blgGammaMode == 103 && s.parms.blgGamma2[ss] != 1.0) {
					String gv = new Double(s.parms.blgGamma2[ss]).toString();
					sql = "(v^" + gv + ")" + "*" + STRmask + "/"
								+ "(" + STRmask + "^" + gv + ")";
				}
				// if sRGB and on sRGB
				else if (s.parms.blgGammaMode == 115 && s.parms.blgGammaOn[ss] == 1) {
					String ms = "(v/" + STRmask + ")";
					sql = STRmask + "*ifel( " + ms + "<=0.0031308, 12.92*" + ms
						+ ", 1.055*(" + ms + "^(1/2.4)) - 0.055 )";
				}
				// if sRGB and RECIPROCAL
				else if (s.parms.blgGammaMode == 115 && s.parms.blgGammaOn[ss] ==
															2) {
					String ms = "(v/" + STRmask + ")";
					sql = STRmask + "*ifel( " + ms + "<=0.03928, " + ms + "/12.92, ((" + ms + "+0.055)/1.055)^2.4 )";

				}
				// if Rec.709 and on rec.709 
				else if (s.parms.blgGammaMode == 55 && s.parms.blgGammaOn[ss] == 1) {
					String ms = "(v/" + STRmask + ")";
					sql = STRmask + "*ifel( " + ms + "<0.018, 4.5*" + ms + ", 1.099*(" + ms + "^0.45) - 0.099 )";
				}
				// if Rec.709 and RECIPROCAL
				else if (s.parms.blgGammaMode == 55 && s.parms.blgGammaOn[ss] == 2) {
					String ms = "(v/" + STRmask + ")";
					sql = STRmask + "*ifel( " + ms + "<0.081, " + ms + "/4.5, ((" + ms + "+0.099)/1.099)^(1/0.45) )";
				}
				else {
					sql = "v";
				}
				// Inversion is applied after the curve: with mask 255, a curved value of 200
				// becomes 55.
				if (s.parms.blgInvert[ss] != 0)
					sql = STRmask + "-" + sql;	// invert
				// This second pass runs even when the expression is plain v, so inversion still
				// applies.
				Jpxipl2.pxip8_lutexp(null, pnew,
							         pnew,
							         sql);
			}

			// Once all three channels are done, the LUT data is stored into s.parms from plutnow,
			// the image the slices were taken from.
			s.parms.setLutDataFromPximage(plutnow);
		} catch (JpxerrnoException e) {
			// A pixel-library error is logged and ends the rebuild. finally still releases both
			// images and closes the transaction.
			ErrLog.post(this, e);
			return;
		} finally {
			if (plutnow != null) plutnow.destruct();
			if (pnew != null) pnew.destruct();
			s.imageobj.endLutModifyAndNotify(transid);
		}

	}
//**************************************************************************

	private void setGang(int[] prev, int[] parms, long lolimit, long hilimit) {
		// Finds the first channel that differs from prev, adds the same change to the other two,
		// then shifts all three together to keep the largest or smallest within the limits. Only
		// one edited channel is handled per call because of the break. For example, prev
		// {10,20,30} and parms {10,25,30} with a high limit of 32 give +5, so {15,25,35}; the max
		// 35 exceeds 32, so all drop by 3 to {12,22,32}.
		for (int i = 0; i < 3; ++i) {	// check each value
			if (prev[i] != parms[i]) {
				int deltaOne = parms[i] - prev[i];
				for (int j = 0; j < 3; ++j) {	// add delta to other values
					if (j != i)
						parms[j] = parms[j] + deltaOne;
				}
				if (deltaOne > 0) {
					int max = Math.max(parms[0], Math.max(parms[1], parms[2]));
					if (max > hilimit) {
						for (int h = 0; h < 3; ++h)
							parms[h] = (int) (parms[h] - (max - hilimit));
					}
				} else {		// deltaOne < 0
					int min = Math.min(parms[0], Math.min(parms[1], parms[2]));
					if (min < lolimit) {
						for (int h = 0; h < 3; ++h)
							parms[h] = (int) (parms[h] + (lolimit - min));
					}
				}
				break;
			}
		}
	}
//***************************************************************************	

	private void setGang(double[] prev, double[] parms, double lolimit, double hilimit) {
			// The same gang rule for double-valued parameters. The shift keeps the gaps between
			// channels when the limit is crossed.
			for (int i = 0; i < 3; ++i) {	// check each value	
				if (prev[i] != parms[i]) {
					double deltaOne = parms[i] - prev[i];
					for (int j = 0; j < 3; ++j) {	// add delta to other values
						if (j!=i)
							parms[j] = parms[j]+deltaOne;
					}
					if (deltaOne > 0.0) {
						double max = Math.max(parms[0], Math.max(parms[1], parms[2]));
						if (max > hilimit) {
							for (int h = 0; h < 3; ++h)
								parms[h] = parms[h] - (max - hilimit);
						}
					} else {		// deltaOne < 0.0
						double min = Math.min(parms[0], Math.min(parms[1], parms[2]));
						if (min < lolimit) {
							for (int h = 0; h < 3; ++h)
								parms[h] = parms[h] + (lolimit - min);
						}
					}
					break;
				}
			}
	}
//***************************************************************************

	private void setGang(ImageLutParms4 prev) {
			// The limits come from the red channel's constraints because all three channels are
			// built with the same constraints.
			setGang(prev.blgBlacklevel, s.parms.blgBlacklevel,
				((MoiConstraintLong) ni_black[0].getConstraints()).getMinValue(),
				((MoiConstraintLong) ni_black[0].getConstraints()).getMaxValue());
			// The black and white constraints are both -mask..mask, so taking the lower limit from
			// ni_black gives the same value as ni_white.
			setGang(prev.blgWhitelevel, s.parms.blgWhitelevel,
				((MoiConstraintLong) ni_black[0].getConstraints()).getMinValue(),
				((MoiConstraintLong) ni_white[0].getConstraints()).getMaxValue());
			// The gain limits are 0 and the power-of-ten limit set in the constructor.
			setGang(prev.blgGain2, s.parms.blgGain2,
				((MoiConstraintDbl) ni_gain[0].getConstraints()).getMinValue(),
				((MoiConstraintDbl) ni_gain[0].getConstraints()).getMaxValue());
			setGang(prev.blgGainDb, s.parms.blgGainDb,
				((MoiConstraintDbl) ni_gaindb[0].getConstraints()).getMinValue(),
				((MoiConstraintDbl) ni_gaindb[0].getConstraints()).getMaxValue());
			setGang(prev.blgContrast, s.parms.blgContrast,
				((MoiConstraintDbl) ni_contrast[0].getConstraints()).getMinValue(),
				((MoiConstraintDbl) ni_contrast[0].getConstraints()).getMaxValue());
			setGang(prev.blgGamma2, s.parms.blgGamma2,
				((MoiConstraintDbl) ni_gamma[0].getConstraints()).getMinValue(),
				((MoiConstraintDbl) ni_gamma[0].getConstraints()).getMaxValue());
	}
//***************************************************************************

	private void setRGB(int color) {	// set the parms
		// Copies channel color into all three. a[color] is read before any element is stored, so
		// any index 0..2 works.
		s.parms.blgBlacklevel[2] = s.parms.blgBlacklevel[1] = s.parms.blgBlacklevel[0] = s.parms.blgBlacklevel[color];
		s.parms.blgWhitelevel[2] = s.parms.blgWhitelevel[1] = s.parms.blgWhitelevel[0] = s.parms.blgWhitelevel[color];
		s.parms.blgGain2[2] = s.parms.blgGain2[1] = s.parms.blgGain2[0] = s.parms.blgGain2[color];
		s.parms.blgGainDb[2] = s.parms.blgGainDb[1] = s.parms.blgGainDb[0] = s.parms.blgGainDb[color];
		s.parms.blgContrast[2] = s.parms.blgContrast[1] = s.parms.blgContrast[0] = s.parms.blgContrast[color];
		s.parms.blgGamma2[2] = s.parms.blgGamma2[1] = s.parms.blgGamma2[0] = s.parms.blgGamma2[color];
		s.parms.blgInvert[2] = s.parms.blgInvert[1] = s.parms.blgInvert[0] = s.parms.blgInvert[color];
		s.parms.blgGammaOn[2] = s.parms.blgGammaOn[1] = s.parms.blgGammaOn[0] = s.parms.blgGammaOn[color];
	}

//*****************************************************************************;

    private void setNormal() {
		// Resets every channel to an identity mapping. With black 0 and white at the constraint's
		// maximum (mask), White mode computes C*(mask/mask) = C; gain 1, 0 dB, contrast 0 and
		// gamma 1 likewise leave values unchanged.
		s.parms.blgBlacklevel[2] = s.parms.blgBlacklevel[1] = s.parms.blgBlacklevel[0] = 0;	// min
		s.parms.blgWhitelevel[2] = s.parms.blgWhitelevel[1] = s.parms.blgWhitelevel[0] = (int) ((MoiConstraintLong) ni_white[0].getConstraints()).getMaxValue(); //max
		s.parms.blgGain2[2] = s.parms.blgGain2[1] = s.parms.blgGain2[0] = 1.0;
		s.parms.blgGainDb[2] = s.parms.blgGainDb[1] = s.parms.blgGainDb[0] = 0.0;
		s.parms.blgContrast[2] = s.parms.blgContrast[1] = s.parms.blgContrast[0] = 0.0;
		s.parms.blgGamma2[2] = s.parms.blgGamma2[1] = s.parms.blgGamma2[0] = 1.0;
		s.parms.blgInvert[2] = s.parms.blgInvert[1] = s.parms.blgInvert[0] = 0;
		s.parms.blgGammaOn[2] = s.parms.blgGammaOn[1] = s.parms.blgGammaOn[0] = 0;
	}
//*****************************************************************************;	

	@Override
	public void muiAction(Object source, Object dest, Object trans) {
		// The lock is on this, the same monitor apply uses, so nested apply calls re-enter it.
		synchronized (this) {

			// Normal sets s.parms first, rebuilds the LUT, and only then refreshes the widgets to
			// show the reset values.
			if (source.equals(btn_normal)) {
                setNormal();
				apply();
				setMuiInput();
            	return;
          	} // if
			// A mode change reads widgets with the selector as cause, so neither transfer list
			// rewrites blgGammaOn. It then switches the panels and rebuilds.
			if (source.equals(dox_gainMode) || source.equals(dox_gammaMode)) {
				getMuiInput(source);
				setMuiDisable();
				apply();
				return;
			} // if
            if ((source instanceof MuiInput)) {
				if (s.parms.blgGang != 0) {
					// The clone is taken before getMuiInput changes s.parms, so setGang can find
					// which channel moved and by how much.
					ImageLutParms4 prev =
						(ImageLutParms4) s.parms.clone();
					getMuiInput(source);
					setGang(prev);
					setMuiInput();
				} else {
					getMuiInput(source);
					setMuiInput();
				}
			}
            // R=G=B runs after ganging. It copies the edited channel into the others, and turning
            // on_rgb on copies green.
            if (s.parms.blgRGB != 0) {	// if RGB is on...
				for (int i = 0; i < 3; ++i) {		// check for changes
                    if ((source == ni_black[i]) || (source == ni_white[i]) ||
						(source == ni_gain[i]) || (source == ni_gaindb[i]) ||
						(source == ni_contrast[i]) || (source == ni_gamma[i]) ||
						(source == lst_sRgbOn[i]) || (source == lst_rec709On[i]) ||
						(source == on_invert[i])) {
						setRGB(i);	// set accordingly
					}
				}
				if (source == on_rgb) {
						setRGB(1);
				}
				setMuiInput();
            }
            // Every other input event ends with a rebuild; the mode selectors have already
            // returned above.
            if ((source instanceof MuiInput)) {
				apply();
            }
		}
	}
//****************************************************************************

	public void implement(boolean reset) {
		// Rebuilds the LUT straight from the current s.parms without reading the widgets.
		apply();
	}
//****************************************************************************

} // class
