import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.util.Observable;
import java.util.Observer;

class PIXCIDXXWhiteBalance2Panel extends MuiPanel implements MuiInputee, ImageVatcher, Observer, Runnable
{
/* * * MEMBER DATA * * */

	protected		Kpxlib						pxlib;
	protected		VideoImageObj				imageobj;  // current image (possibly null)
	protected		int							options;
	protected		MuiNumInput[]				ni_wbblackabsvalue;
	protected		MuiNumInput[]				ni_wbblackrelvalue;
	protected		MuiNumInput[]				ni_liblackabsvalue;
	protected		MuiNumInput[]				ni_liblackrelvalue;
	protected		MuiNumInput[]				ni_wbwhitevalue;
	protected		MuiNumInput[]				ni_wbwhitetarget;
	protected		MuiNumInput[]				ni_wbblackabstarget;
	protected		MuiNumInput[]				ni_wbblackreltarget;
	protected		MuiFlip[]					flp_wbblackvalue;
	protected		MuiFlip[]					flp_wbblacktarget;
	protected		MuiFlip[]					flp_liblackvalue;
	protected		MuiListInput				lst_wbblacktarget;
	protected		MuiListInput				lst_liblacktarget;
	protected		MuiListInput				lst_wbwhitetarget;
	protected		MuiOnInput					on_useCS;
	protected		MuiOnInput					on_useWB;
	protected		MuiOnInput					on_useNO;
	protected		MuiListInput				lst_bayeralg;
	protected		MuiNumInput[][]				ni_intoRGB;
	protected		MuiNumInput[][]				ni_fromRGB;
	protected		MuiFlip						flp_body;
	protected		MuiButton					btn_wbblackabsvalue;
	protected		MuiButton					btn_wbblackrelvalue;
	protected		MuiButton					btn_liblackabsvalue;
	protected		MuiButton					btn_liblackrelvalue;
	protected		ColorBalance				dlg_colorbalance;
	protected		boolean						simplestyle;
	protected		String						nounAWB;  // AutoWhiteBalance name, used as prompt prefix
	protected		PIXCIDXXWhiteBalanceParms	parms;


/* * * * * * * * * * * * * * * * * * *     advanced parms     * * * * * * * * * * * * * * * * * * */


	private void buildCustomAdvanced()
	{
		MoiFrases					frs = new MoiFrases(getClass());

// Building happens only once. The first black-reference slot acts as the built flag, and it is
// tested under the panel lock so two callers cannot both create the controls. A repeat call
// returns before setMuiDisable and setMuiInput run. The member arrays must already hold at least
// three slots.
synchronized (this)
{
		if (ni_wbblackabsvalue[0] != null) return;
		String [] rgb = {"Red", "Green", "Blue"};

		Jpximagedata dat = new Jpximagedata();
		if (imageobj != null)
			dat = imageobj.getImageData();
		// The absolute black inputs are bounded by a mask of the current image's bits used. With
		// no image attached, a default image data object supplies the bits used instead.
		int gof = IntX.mask(dat.i_bitsused);

		for (int i = 0; i < 3;  ++i)
		{
			ni_wbblackabsvalue[i] = new MuiNumInput(this, frs, rgb[i] + " Ref.",
				nounAWB + " " + rgb[i] + " Black Ref.", rgb[i] + " Black Reference",
				new RefIntVar(0), new MoiConstraintLong(0, gof),
				new MoiStrLong(10), new MoiIncDecLong(1), (6 * MuiStyle.intWidth)/8,
				true, 4259840);
			// Percent inputs are limited to 0..100. Each channel has an absolute input and a
			// percent twin, and the flips built below show one of them at a time.
			ni_wbblackrelvalue[i] = new MuiNumInput(this, frs, rgb[i] + " Ref.",
				nounAWB + " " + rgb[i] + " Black Ref.", rgb[i] + " Black Reference (Percent)",
				new RefDblVar(0.0), new MoiConstraintDbl(0, 100),
				new MoiStrDbl(102, 3, MuiStyle.intWidth),
				new MoiIncDecLong(1), (6 * MuiStyle.intWidth)/8, true,
				4259840);
			ni_wbblackrelvalue[i].setUnits(frs, "%");

			// White references and targets are bounded only by Integer.MAX_VALUE, not by the pixel
			// mask used for the black inputs.
			ni_wbwhitevalue[i] = new MuiNumInput(this, frs, null,
				nounAWB + " " + rgb[i] + " White Ref.", rgb[i] + " White Reference.",
				new RefIntVar(0), new MoiConstraintLong(0, Integer.MAX_VALUE),
				new MoiStrLong(10), new MoiIncDecLong(1), (6 * MuiStyle.intWidth)/8, true,
				4259840);

			ni_wbblackabstarget[i] = new MuiNumInput(this, frs, rgb[i] + " Target",
				nounAWB + " " + rgb[i] + " Black Target", rgb[i] + " Black Target",
				new RefIntVar(0), new MoiConstraintLong(0, gof),
				new MoiStrLong(10), new MoiIncDecLong(1), (6 * MuiStyle.intWidth)/8,
				true, 4259840);
			ni_wbblackreltarget[i] = new MuiNumInput(this, frs, rgb[i] + " Target",
				nounAWB + " " + rgb[i] + " Black Target", rgb[i] + " Black Target (Percent)",
				new RefDblVar(0.0), new MoiConstraintDbl(0, 100),
				new MoiStrDbl(102, 3, MuiStyle.intWidth),
				new MoiIncDecLong(1), (6 * MuiStyle.intWidth)/8, true,
				4259840);
			ni_wbblackreltarget[i].setUnits(frs, "%");

			ni_wbwhitetarget[i] = new MuiNumInput(this, frs, null,
				nounAWB + " " + rgb[i] + " White Target", rgb[i] + " White Target",
				new RefIntVar(0), new MoiConstraintLong(0, Integer.MAX_VALUE),
				new MoiStrLong(10), new MoiIncDecLong(1), (6 * MuiStyle.intWidth)/8, true,
				4259840);

			// With bit 0x1000 of options set, no normalization controls are built. The ni_liblack
			// slots, lst_liblacktarget, the two liblack buttons and on_useNO stay unset, so any
			// code that touches them must test the same bit.
			if ((options & 0x1000) == 0)
			{
				ni_liblackabsvalue[i] = new MuiNumInput(this, frs,
					rgb[i] + " Black Level",
					nounAWB + " " + rgb[i] + " Normalize Black Level",
					rgb[i] + " Normalize Black Level",
					new RefIntVar(0), new MoiConstraintLong(0, gof),
					new MoiStrLong(10), new MoiIncDecLong(1), (6 * MuiStyle.intWidth)/8,
					true, 4259840);
				ni_liblackrelvalue[i] = new MuiNumInput(this, frs,
					rgb[i] + " Black Level",
					nounAWB + " " + rgb[i] + " Normalize Black Level",
					rgb[i] + " Normalize Black Level (Percent)",
					new RefDblVar(0.0), new MoiConstraintDbl(0, 100),
					new MoiStrDbl(102, 3, MuiStyle.intWidth),
					new MoiIncDecLong(1), (6 * MuiStyle.intWidth)/8, true,
					4259840);
				ni_liblackrelvalue[i].setUnits(frs, "%");
			}
		}

		lst_wbblacktarget = new MuiListInput(this,
			new RefIntVar(parms.blacktargetmode),
			frs, "Extract Goal", nounAWB + " Extract Black Goal", "Extract Black Goal",
			(6 * MuiStyle.intWidth)/8, true, 0);
		// The first three item codes are the same in the black, normalize and white goal lists, so
		// one mode value selects the matching item in each.
		lst_wbblacktarget.addItem(frs, "Min Ref.", "Black: Min Ref",
			60);
		lst_wbblacktarget.addItem(frs, "Max Ref.", "Black: Max Ref",
			62);
		lst_wbblacktarget.addItem(frs, "Ave Ref.", "Black: Ave Ref",
			97);
		lst_wbblacktarget.addItem(frs, "Min Black", "Min Black",
			48);

		if ((options & 0x1000) == 0)
		{
			lst_liblacktarget = new MuiListInput(this,
				new RefIntVar(parms.blacktargetmode),
				frs, "Extract Goal", nounAWB + " Normalize Extract Black Goal",
				"Normalize Extract Black Goal",
				(6 * MuiStyle.intWidth)/8, true, 0);
			lst_liblacktarget.addItem(frs, "Min Ref.", "Normalize Black: Min Ref",
				60);
			lst_liblacktarget.addItem(frs, "Max Ref.", "Normalize Black: Max Ref",
				62);
			lst_liblacktarget.addItem(frs, "Ave Ref.", "Normalize Black: Ave Ref",
				97);
			lst_liblacktarget.addItem(frs, "Min Black", "Normalize Min Black",
				48);
		}

		lst_wbwhitetarget = new MuiListInput(this,
			new RefIntVar(parms.brighttargetmode),
			frs, null, nounAWB + " Extract White Goal", "Extract White Goal",
			(6 * MuiStyle.intWidth)/8, true, 0);
		lst_wbwhitetarget.addItem(frs, "Min Ref.", "White: Min Ref",
			60);
		lst_wbwhitetarget.addItem(frs, "Max Ref.", "White: Max Ref",
			62);
		lst_wbwhitetarget.addItem(frs, "Ave Ref.", "White: Ave Ref",
			97);
		lst_wbwhitetarget.addItem(frs, "Grey Ref.", "White: Grey Ref",
			103);
		lst_wbwhitetarget.addItem(frs, "Max White", "Max White",
			48);

		btn_wbblackabsvalue = new MuiButton(this, frs, "Abs. Values",
			"Absolute Pixel Values",
			0, 64);
		btn_wbblackrelvalue = new MuiButton(this, frs, "% of Max",
			"Percent of Max.",
			0, 64);
		if ((options & 0x1000) == 0)
		{
			btn_liblackabsvalue = new MuiButton(this, frs, "Abs. Values",
				"Normalize Black Level: Absolute Pixel Values",
				0, 64);
			btn_liblackrelvalue = new MuiButton(this, frs, "% of Max",
				"Normalize Black Level: Percent of Max.",
				0, 64);
		}

		// Indexed as [output row][input column]: three rows for R, G and B, plus a fourth column
		// for the constant term "1". The loops below run the column as the outer index.
		ni_intoRGB = new MuiNumInput[3][4];
		String[] crgb = { "R", "G", "B" };
		String[] crgb1 = { "R'", "G'", "B'", "1" };
		String[] fcrgb = { "Rout", "Gout", "Bout" };
		for (int i = 0; i < 4;  i++)
		{
			for (int j = 0;  j < 3;  j++)
			{
				String cprmpt = crgb[j] + "=|" + crgb1[i] + "|" + "\u00b7";
				ni_intoRGB[j][i] = new MuiNumInput(this, null, null,
					nounAWB + " " + cprmpt, cprmpt,
					new RefDblVar(0.0), null,
					new MoiStrDbl(102, 3,
						(6 * MuiStyle.intWidth)/8),
					new MoiIncDecDbl(0.05), (4 * MuiStyle.intWidth)/8,
					true, 4259840);
			}
		}
		// The second matrix is created only when XXAP.okObscureEPIX() is true. Otherwise
		// ni_fromRGB is left as it was, and the color layout checks it before use.
		if (XXAP.okObscureEPIX())
		{
			ni_fromRGB = new MuiNumInput[3][4];
			String[] ccrgb1 = { "R", "G", "B", "1" };
			String[] fcrgb1 = { "R'", "G'", "B'" };
			String[] ffcrgb = { "R'out", "G'out", "B'out" };
			for (int i = 0; i < 4;  i++)
			{
				for (int j = 0;  j < 3;  j++)
				{
					String cprmpt = fcrgb1[j] + "=" + "f(" + ccrgb1[i] + ")";
					ni_fromRGB[j][i] = new MuiNumInput(this, null,
						null, cprmpt, new RefDblVar(0.0),
						null, new MoiStrDbl(102, 3,
							(6 * MuiStyle.intWidth)/8),
						new MoiIncDecDbl(0.05), (4 * MuiStyle.intWidth)/8,
						4259840);
				}
			}
		}

		on_useCS = new MuiOnInput(this, new RefIntVar(0), 1, 1, frs,
			simplestyle ? "Using Color Space Corrections"
				: "Use Color Space Corrections",
			nounAWB + " " + (simplestyle ? "Using Color Space Corrections"
				: "Use Color Space Corrections"),
			null, true, true, 16);

		on_useWB = new MuiOnInput(this, new RefIntVar(0), 3, 3,
			frs, "Use B&W Balance & Gamma Corrections",
			nounAWB + " Use B&W Balance & Gamma Corrections",
			null, true, true, 16);

		if ((options & 0x1000) == 0)
		{
			on_useNO = new MuiOnInput(this, new RefIntVar(0), 3, 3,
				frs, "Use Black Level & Normalization Corrections",
				nounAWB + " Use Black Level & Normalization Corrections",
				null, true, true, 16);
		}
	
		lst_bayeralg = new MuiListInput(this,
			new RefIntVar(0),
			frs,
			"Spatial Conversion", nounAWB + " Spatial Conversion", null,
			MuiStyle.intWidth, true, 32);
		lst_bayeralg.addItem(frs, "Original", 0);
		lst_bayeralg.addItem(frs, "Original(2)", 33);
		lst_bayeralg.addItem(frs, "Smoother(2)", 27);
		lst_bayeralg.addItem(frs, "Finer(2)", 51);
		lst_bayeralg.addItem(frs, "Smoother", 15);
		lst_bayeralg.addItem(frs, "Finer", 18);

		// Flip key 'a' shows the absolute input and 'r' the percent one.
		for (int i = 0; i < 3;  ++i)
		{
			flp_wbblackvalue[i] = new MuiFlip();
			flp_wbblackvalue[i].addFlip('a', ni_wbblackabsvalue[i]);
			flp_wbblackvalue[i].addFlip('r', ni_wbblackrelvalue[i]);
			flp_wbblacktarget[i] = new MuiFlip();
			flp_wbblacktarget[i].addFlip('a', ni_wbblackabstarget[i]);
			flp_wbblacktarget[i].addFlip('r', ni_wbblackreltarget[i]);
		}
		// Every normalize flip is created even when bit 0x1000 is set, so the array never has null
		// slots; those flips are simply left empty.
		for (int i = 0; i < 3;  ++i)
		{
			flp_liblackvalue[i] = new MuiFlip();
			if ((options & 0x1000) == 0)
			{
				flp_liblackvalue[i].addFlip('a', ni_liblackabsvalue[i]);
				flp_liblackvalue[i].addFlip('r', ni_liblackrelvalue[i]);
			}
		}

		MuiPanel balance = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(balance, 0, -1, 4, 1,
			GridBagConstraints.WEST, on_useWB);
		AwtX.gridBagAdd(balance, 0, -1, 2, 1,
			GridBagConstraints.EAST, new MuiLabel(frs, "Black"),
			MuiStyle.getScaledVerticalInsets(75));
		AwtX.gridBagAdd(balance, 3, -1, 1, 1,
			GridBagConstraints.EAST, new MuiLabel(frs, "White"),
			MuiStyle.getScaledVerticalInsets(75));
		AwtX.gridBagAdd(balance, 0, -1, 2, 1,
			GridBagConstraints.EAST, flp_wbblackvalue[0]);
		AwtX.gridBagAdd(balance, 0, -1, 2, 1,
			GridBagConstraints.EAST, flp_wbblackvalue[1]);
		AwtX.gridBagAdd(balance, 0, -1, 2, 1,
			GridBagConstraints.EAST, flp_wbblackvalue[2]);
		AwtX.gridBagAdd(balance, 0, -1, 2, 1,
			GridBagConstraints.EAST, flp_wbblacktarget[0]);
		AwtX.gridBagAdd(balance, 0, -1, 2, 1,
			GridBagConstraints.EAST, flp_wbblacktarget[1]);
		AwtX.gridBagAdd(balance, 0, -1, 2, 1,
			GridBagConstraints.EAST, flp_wbblacktarget[2]);
		AwtX.gridBagAdd(balance, 0, -1, 2, 1,
			GridBagConstraints.EAST, lst_wbblacktarget);
		AwtX.gridBagAdd(balance, 0, -1, 1, 1,
			GridBagConstraints.EAST, 2, btn_wbblackabsvalue);
		AwtX.gridBagAdd(balance, 1, -1, 1, 1,
			GridBagConstraints.EAST, 2, btn_wbblackrelvalue);
		AwtX.gridBagAdd(balance, 2, -1, 1, 1,
			GridBagConstraints.EAST, new Label(" "));
		AwtX.gridBagAdd(balance, 3, -1, 1, 1,
			GridBagConstraints.EAST, ni_wbwhitevalue[0]);
		AwtX.gridBagAdd(balance, 3, -1, 1, 1,
			GridBagConstraints.EAST, ni_wbwhitevalue[1]);
		AwtX.gridBagAdd(balance, 3, -1, 1, 1,
			GridBagConstraints.EAST, ni_wbwhitevalue[2]);
		AwtX.gridBagAdd(balance, 3, -1, 1, 1,
			GridBagConstraints.EAST, ni_wbwhitetarget[0]);
		AwtX.gridBagAdd(balance, 3, -1, 1, 1,
			GridBagConstraints.EAST, ni_wbwhitetarget[1]);
		AwtX.gridBagAdd(balance, 3, -1, 1, 1,
			GridBagConstraints.EAST, ni_wbwhitetarget[2]);
		AwtX.gridBagAdd(balance, 3, -1, 1, 1,
			GridBagConstraints.EAST, lst_wbwhitetarget);

		MuiPanel color = new MuiPanel(new GridBagLayout());
		if (ni_intoRGB != null)
		{
			AwtX.gridBagAdd(color, 0, 0, 4, 1, GridBagConstraints.WEST, on_useCS);
			AwtX.gridBagAdd(color, 0, 1, 4, 1, GridBagConstraints.WEST, new Label(""));
			String[] inrgb = { "Ri", "Gi", "Bi", "1 " };
			String[] outrgb = { "Ro", "Go", "Bo", "1 " };
			// The first matrix takes grid rows 2 to 5. Its fourth row carries only the "1" of the
			// input vector, and the "=" and "·" sit on the middle row.
			int ro = 2;
			for (int i = 0;  i < 4;  i++, ro++)
			{
				if (i < 3)
				{
					AwtX.gridBagAdd(color, 0, ro, 1, 1,
						GridBagConstraints.EAST,
						new MuiLabel(frs, "| " + outrgb[i] + " |",
							MuiStyle.fixedFont()));
					AwtX.gridBagAdd(color, 1, ro, 1, 1,
						GridBagConstraints.EAST,
						new Label(i == 1 ? "=" : " "));
					AwtX.gridBagAdd(color, 2, ro, 1, 1,
						GridBagConstraints.EAST, new Label("| "));
					for (int j = 0;  j < 4;  j++)
					{
						AwtX.gridBagAdd(color, 3 + j, ro, 1, 1,
							GridBagConstraints.EAST, ni_intoRGB[i][j]);
					}
					AwtX.gridBagAdd(color, 7, ro, 1, 1,
						GridBagConstraints.EAST,
						new Label("  |"));
				}
				AwtX.gridBagAdd(color, 8, ro, 1, 1,
					GridBagConstraints.EAST, new Label(i == 1 ? "\u00b7" : " "));
				AwtX.gridBagAdd(color, 9, ro, 1, 1,
					GridBagConstraints.EAST,
					new MuiLabel(frs, "| " + inrgb[i] + " |", MuiStyle.fixedFont()));
			}
			if (ni_fromRGB != null)
			{
				// When the second matrix is shown, a wider spacer goes over row 1.
				AwtX.gridBagAdd(color, 0, 1, 7, 1, GridBagConstraints.WEST,
					new Label(""));
				// The second matrix starts at row 8, which leaves rows 6 and 7 empty between the
				// two matrices.
				ro = 8;
				for (int i = 0;  i < 4;  i++, ro++)
				{
					if (i < 3)
					{
						AwtX.gridBagAdd(color, 0, ro, 1, 1,
							GridBagConstraints.EAST,
							new MuiLabel(frs, "| " + inrgb[i] + " |",
								MuiStyle.fixedFont()));
						AwtX.gridBagAdd(color, 1, ro, 1, 1,
							GridBagConstraints.EAST,
							new Label(i == 1 ? "=" : " "));
						AwtX.gridBagAdd(color, 2, ro, 1, 1,
							GridBagConstraints.EAST, new Label("| "));
						for (int j = 0;  j < 4;  j++)
						{
							AwtX.gridBagAdd(color, 3 + j, ro, 1, 1,
								GridBagConstraints.EAST,
								ni_fromRGB[i][j]);
						}
						AwtX.gridBagAdd(color, 7, ro, 1, 1,
							GridBagConstraints.EAST,
							new Label("  |"));
					}
					AwtX.gridBagAdd(color, 8, ro, 1, 1,
						GridBagConstraints.EAST, new Label(i == 1 ? "\u00b7" : " "));
					AwtX.gridBagAdd(color, 9, ro, 1, 1,
						GridBagConstraints.EAST,
						new MuiLabel(frs, "| " + outrgb[i] + " |", MuiStyle.fixedFont()));
				}
			}
		}

		MuiPanel normalize = new MuiPanel(new GridBagLayout());
		if ((options & 0x1000) == 0)
		{
			AwtX.gridBagAdd(normalize, 0, -1, 4, 1,
				GridBagConstraints.WEST, on_useNO);
			AwtX.gridBagAdd(normalize, 0, -1, 2, 1,
				GridBagConstraints.EAST, new Label(" "));
			AwtX.gridBagAdd(normalize, 0, -1, 2, 1,
				GridBagConstraints.EAST, flp_liblackvalue[0]);
			AwtX.gridBagAdd(normalize, 0, -1, 2, 1,
				GridBagConstraints.EAST, flp_liblackvalue[1]);
			AwtX.gridBagAdd(normalize, 0, -1, 2, 1,
				GridBagConstraints.EAST, flp_liblackvalue[2]);
			AwtX.gridBagAdd(normalize, 0, -1, 2, 1,
				GridBagConstraints.EAST, lst_liblacktarget);
			AwtX.gridBagAdd(normalize, 0, -1, 1, 1,
				GridBagConstraints.EAST, 2, btn_liblackabsvalue);
			AwtX.gridBagAdd(normalize, 1, -1, 1, 1,
				GridBagConstraints.EAST, 2, btn_liblackrelvalue);
		}

		MuiPanel spatial = new MuiPanel(new GridBagLayout());
		// The spatial conversion list is always built, but it is laid out and given a card only
		// when bits 0x10 and 0x200 of options are both clear.
		if ((options & 0x10) == 0
			&& (options & 0x200) == 0)
		{
			AwtX.gridBagAdd(spatial, 0, 0, 1, 1,
				GridBagConstraints.EAST, lst_bayeralg);
		}

		// Cards are added in the order Spatial, Balance, Normalize, Color. Spatial and Normalize
		// may be absent depending on options.
		MuiCard crd = new MuiCard(393216);
		if ((options & 0x10) == 0
			&& (options & 0x200) == 0)
		{
			crd.addCard(frs, "Spatial", "WB: Adv. Spatial",
				new MuiBox1(frs, "Adv: Spatial",
					new MuiScrollPanel(spatial, 0, 3),
					3407872));
		}
		crd.addCard(frs, "Balance", "WB: Adv. Balance",
			new MuiBox1(frs, "Adv: B&W Balance",
				new MuiScrollPanel(balance, 0, 3),
				3407872));
		if ((options & 0x1000) == 0)
		{
			crd.addCard(frs, "Normalize", "WB: Adv. Normalization",
				new MuiBox1(frs, "Adv: Normalization",
					new MuiScrollPanel(normalize, 0, 3),
					3407872));
		}
		if (color != null)
		{
			crd.addCard(frs, "Color", "WB: Adv. Color",
				new MuiBox1(frs, "Adv: Color Space",
					new MuiScrollPanel(color, 0, 3),
					3407872));
		}

		flp_body.addFlip("y", crd);
}

		// This runs outside the lock, only on the first build, and only after every control
		// exists.
		setMuiDisable();
		setMuiInput();
	}

	/**
	 * Listeners are released first, then parms are handed to setKeeper, then stopauto is called.
	 * The base panel is disposed last.
	 */
	@Override
	public void dispose()
	{
		// The vatcher and the pxlib observer are both removed only when an image is attached. With
		// no image, neither is removed here.
		if (imageobj != null)
		{
			imageobj.removeVatcher(this);
			pxlib.deleteObserver(this);
		}

		if (dlg_colorbalance != null)
			dlg_colorbalance.dispose();
		PIXCIDXXWhiteBalanceParms.setKeeper(parms);
		stopauto();

		super.dispose();
	}

	@Override
	public void update(Observable observable, Object arg)
	{
		// Only a "formatChanged" notice from pxlib is acted on. Any other source or argument is
		// ignored.
		if (observable == pxlib && arg instanceof String && ((String)arg).equals("formatChanged"))
			updateFromXCLIB(false);
	}

	public void doLightBalance(String cmd)
	{
		// The format is refreshed first so that a balance run sees the current image format. With
		// no image attached, only the refresh happens.
		updateFromXCLIB(false);
		if (imageobj != null)
			new QuickBalance(this, 119, cmd);
	}


/* * * * * * * * * * * * * * * * * * * * * MISC * * * * * * * * * * * * * * * * * * * * * * * * */

	protected boolean hasCameraWhiteCalibration(int modenr) {
		// This depends only on bit 8 of options; modenr is ignored.
		return (options & 8) != 0;
	}

	protected CameraState enumModeCamera(int modenr) {
		return null;
	}

	protected boolean setCameraMode(CameraState newstate,
			CameraControlPanel exclude, boolean force) {
		return false;
	}

	protected boolean compareCameraMode(CameraControlPanel exclude,
			CameraState mode, CameraState newstate) {
		return false;
	}

	protected boolean enumModeParms(int modenr, PIXCIDXXWhiteBalanceParms.WBC wbdest) {
		return false;
	}

	protected String enumModeName(int modenr) {
		return null;
	}

	/**
	 * Custom settings are allowed for every mode number.
	 */
	protected boolean enumAllowCustom(int modenr) {
		return true;
	}

	/**
	 * Does nothing in this class, and neither does cameraBlackCalibrate.
	 */
	protected void cameraWhiteCalibrate(VideoImageObj imageobj, Jpxabort abort,
			Jpxywindow bounds, CameraControlPanel exclude, int modenr) {
	}

	protected void cameraBlackCalibrate(VideoImageObj imageobj,
			Jpxabort abort, Jpxywindow bounds, CameraControlPanel exclude) {
	}
}
