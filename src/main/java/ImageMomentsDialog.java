/*
 * Builds and runs a dialog that computes image moments over the current area of interest and shows
 * the results on five switchable pages. The constructor reads saved parameters, creates one
 * numeric field per result, lays the fields out and shows the dialog. run1 does the computation:
 * it reads the selected operation from parms.op, fills the fields and then zeroes the ones that
 * operation does not produce. It also sets momentsSet so the cursor can follow the mass center.
 * muiAction handles the menus, the cursor-link toggle and saving; dispose stores the parameters
 * and releases the cursor.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.event.WindowEvent;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

class ImageMomentsDialog extends ImageAnalyzeDialog implements MuiInputee, Runnable {
	/**
	 * Result fields; run1, setZeros and the file save all read and write them through their RefDbl
	 * variables.
	 */
	MuiNumInput mom_n;
	MuiNumInput mom_cmass_x;
	MuiNumInput mom_cmass_y;
	/**
	 * Indexed [y][x] where each index runs 0..3; the field labels put the first index after "x"
	 * and the second after "y".
	 */
	MuiNumInput[][] mom_mom = new MuiNumInput[4][4];
	MuiNumInput[][] mom_cmom = new MuiNumInput[4][4];
	MuiNumInput[][] mom_cnormmom = new MuiNumInput[4][4];
	/**
	 * Seven invariant statistics, labelled "Phi 0" to "Phi 6".
	 */
	MuiNumInput[] mom_hu_mom = new MuiNumInput[7];
	
	ImageMomentsParms parms;
	/**
	 * Becomes true after run1 completes a computation and false after one fails; the cursor is
	 * only moved to the mass center while it is true.
	 */
	boolean momentsSet = false;
	MuiFlip flp_card;
	
	String xltMesgSave;
	String engMesgSave = "Save Moments";
	MuiDialog dlg_save;
	MuiOnInput on_cursorlink;
	/**
	 * Token from imagevorker.startCursor for the cursor this dialog holds; null when it holds
	 * none. Guarded by synchronized(this) in setCursor.
	 */
	Object
		cursortoken;
	/**
	 * Always true, so the menu bar and its commands are always built and handled.
	 */
	final boolean useMenu2 = true;
	MuiMenu2Bar pan_m2bar = null;

	public ImageMomentsDialog(MuiFrame destfr, ImageObj iobj, ImageVorker ivkr, ImageMomentsParms cparms, String title) {
		// When no parameters are passed, a copy of the kept parameters is used; dispose writes the
		// final values back with setKeeper.
		super(destfr, iobj, ivkr, 0, title, cparms != null ? cparms : ImageMomentsParms.getKeeperCopy());
		MoiFrases frases = new MoiFrases(getClass());
		
		xltMesgSave = frases.title(engMesgSave);
		// The superclass holds the parameters; this typed reference points at the same object, so
		// changes through either one are seen by both.
		parms = (ImageMomentsParms)super.parms;
		int rgnmsk = 0x1d3e;
		
		// The region mask is widened when the image has a raw pixel image with this hint; the
		// combined mask then selects the default area of interest.
		if (iobj.hasRawPximageWithHint(33)) {
			rgnmsk |= 513;
		}
		
		ipxoi1 = ivkr.getDefaultROI(rgnmsk, false);
		box_aoi = new AOIDescriptionBox(ipxoi1, "");
		
		Jpximagedata primgr = imageobj.getImageData();
		dox_op = new MuiDoxInput(this, new RefIntVar(parms.op), -1, true, 0);
		// The numbers given to addItem are the values stored in parms.op and tested in run1: 99
		// center of mass, 56 eighth-power center, 67 binary center, 109 full moments.
		dox_op.addItem(frases, "Center of Mass", 99, true);
		dox_op.addItem(frases, "Center of Mass, 8'th Power", 56, true);
		// The binary option is enabled only when the image data is unsigned integer.
		dox_op.addItem(frases, "Center of Mass, Binary", 67, primgr.isUint());
		dox_op.addItem(frases, "Moments", 109, true);
		dox_op.fixVar();
		
		on_live = new MuiOnInput(this, new RefIntVar(parms.livemode), -1, 1, frases, "Live", true, true, 0);
		mom_n = new MuiNumInput(this, frases, "Number of Pixels", new RefDblVar(0.0), new MoiStrDbl(102, 2, MuiStyle.intWidth), MuiStyle.intWidth, 3);
		mom_cmass_x = new MuiNumInput(this, frases, "Mass Center, X", new RefDblVar(0.0), new MoiStrDbl(102, 2, MuiStyle.intWidth), MuiStyle.intWidth, 3);
		mom_cmass_y = new MuiNumInput(this, frases, "Mass Center, Y", new RefDblVar(0.0), new MoiStrDbl(102, 2, MuiStyle.intWidth), MuiStyle.intWidth, 3);
		
		// Both loops count down from 3 to 0, so every cell of the three 4x4 grids gets its own
		// field.
		for (int y = 4; --y >= 0; ) {
			for (int x = 4; --x >= 0; ) {
				mom_mom[y][x] = new MuiNumInput(this, frases, "Mom x"+y+" y"+x, new RefDblVar(0.0), new MoiStrDbl(102, 2, MuiStyle.intWidth), MuiStyle.intWidth, 3);
				mom_cmom[y][x] = new MuiNumInput(this, frases, "Mu x"+y+" y"+x, new RefDblVar(0.0), new MoiStrDbl(102, 2, MuiStyle.intWidth), MuiStyle.intWidth, 3);
				mom_cnormmom[y][x] = new MuiNumInput(this, frases, "Eta x"+y+" y"+x, new RefDblVar(0.0), new MoiStrDbl(102, 2, MuiStyle.intWidth), MuiStyle.intWidth, 3);
			}
		}
		
		for (int x = mom_hu_mom.length; --x >= 0; ) {
			mom_hu_mom[x] = new MuiNumInput(this, frases, "Phi "+x, new RefDblVar(0.0), new MoiStrDbl(102, 2, MuiStyle.intWidth), MuiStyle.intWidth, 3);
		}
		
		on_cursorlink = new MuiOnInput(this, new RefIntVar(parms.cursorlink), -1, 1, frases, "Center => Cursor", true, true, 0);
		btn_std = new MuiStdBtn(this, 65539);
		
		// Copies the widget states into parms before the enable states are applied.
		getMuiInput();
		setMuiDisable();
		
		if (momentsSet) {
			// At construction momentsSet is still false, so this only runs if a computation has
			// already completed by this point.
			setCursor(parms.cursorlink != 0, ((RefDbl)mom_cmass_x.getTheVar()).get(), ((RefDbl)mom_cmass_y.getTheVar()).get());
		}
		
		if (useMenu2) {
			pan_m2bar = new MuiMenu2Bar();
			MuiMenu2 mnu2_file = new MuiMenu2(this, this, frases, "File");
			
			pan_m2bar.add(mnu2_file);
			mnu2_file.add(new MuiMenuItem(frases, "Save Moments"));
			mnu2_file.addSeparator();
			mnu2_file.add(new MuiMenuItem(frases, "Close"));
			
			MuiMenu2 mnu2_show = new MuiMenu2(this, this, frases, "Show");
			pan_m2bar.add(mnu2_show);
			mnu2_show.add(new MuiMenuItem(frases, "Mass"));
			mnu2_show.add(new MuiMenuItem(frases, "Central Moments"));
			mnu2_show.add(new MuiMenuItem(frases, "Scale Invariant"));
			mnu2_show.add(new MuiMenuItem(frases, "Statistics"));
			mnu2_show.add(new MuiMenuItem(frases, "Raw Moments"));
			
			// An extra Close item is put directly on the bar when the platform asks for an
			// explicit close control.
			if (XXAP.guiExplicitCloseButton()) {
				pan_m2bar.add(new MuiMenu2Item(this, this, frases, "Close"));
			}
		}
		
		MuiBoxN box_op = new MuiBoxN(frases, "Operations", new BorderLayout());
		box_op.add("Center", dox_op);
		dox_op.setLayout(new GridLayout(2, 2));
		
		MuiBoxN box_mass = new MuiBoxN(frases, "Results - Mass & Count", new GridBagLayout());
		AwtX.gridBagAdd(box_mass, 0, -1, 1, 1, GridBagConstraints.EAST, mom_n);
		AwtX.gridBagAdd(box_mass, 0, -1, 1, 1, GridBagConstraints.EAST, mom_cmass_x);
		AwtX.gridBagAdd(box_mass, 0, -1, 1, 1, GridBagConstraints.EAST, mom_cmass_y);
		AwtX.gridBagAdd(box_mass, 1, -1, 1, 1, GridBagConstraints.EAST, new Label("  "));
		AwtX.gridBagAdd(box_mass, 2, 2, 1, 1, GridBagConstraints.EAST, on_cursorlink);
		
		MuiBoxN box_cm = new MuiBoxN(frases, "Results - Central Moments", new GridBagLayout());
		for (int y = 0; y < 4; y += 1) {
			for (int x = 0; x < 4; x += 1) {
				AwtX.gridBagAdd(box_cm, y, -1, 1, 1, GridBagConstraints.EAST, mom_cmom[y][x]);
			}
		}
		
		MuiBoxN box_si = new MuiBoxN(frases, "Results - Central Moments: Scale Invariant", new GridBagLayout());
		for (int y = 0; y < 4; y += 1) {
			for (int x = 0; x < 4; x += 1) {
				AwtX.gridBagAdd(box_si, y, -1, 1, 1, GridBagConstraints.EAST, mom_cnormmom[y][x]);
			}
		}
		
		MuiBoxN box_stat = new MuiBoxN(frases, "Results - Moment Statistics: Scale, Rotation, Reflection Invariant", new GridBagLayout());
		for (int xy = 0; xy < 7; xy += 1) {
			// xy / 3 splits the seven values into the groups 0-2, 3-5 and 6 for the first
			// placement argument; for example Phi 4 gives 4 / 3 = 1.
			AwtX.gridBagAdd(box_stat, xy / 3, -1, 1, 1, GridBagConstraints.EAST, mom_hu_mom[xy]);
		}
		
		MuiBoxN box_raw = new MuiBoxN(frases, "Results - Raw Moments", new GridBagLayout());
		for (int y = 0; y < 4; y += 1) {
			for (int x = 0; x < 4; x += 1) {
				AwtX.gridBagAdd(box_raw, y, -1, 1, 1, GridBagConstraints.EAST, mom_mom[y][x]);
			}
		}
		
		MuiPanel pan_p = new MuiPanel(new BorderLayout());
		// The card names match the Show menu commands exactly; muiAction passes the command string
		// straight to setFlip.
		flp_card = new MuiFlip();
		flp_card.addFlip("Mass", box_mass);
		flp_card.addFlip("Central Moments", box_cm);
		flp_card.addFlip("Scale Invariant", box_si);
		flp_card.addFlip("Statistics", box_stat);
		flp_card.addFlip("Raw Moments", box_raw);
		pan_p.add("Center", flp_card);
		
		swingSetLayout(new BorderLayout());
		swingAdd("Center", pan_p);
		if (useMenu2) {
			swingAdd("North", new MuiBorderPanel(pan_m2bar, null, null, null, new MuiBorderPanel(box_op, null, null, null, box_aoi)));
		}
		// The abort component is added only when the superclass provides one.
		swingAdd("South", new MuiFlowPanel(on_live, lst_threadN, btn_std, abort == null ? null : abort.getComponent()));
		pack();
		setDefaultLocation();
		setVisible(true);
		
		if (ipxoi1 != null) {
			// Registers the area-of-interest object with the superclass, which only happens when a
			// default area of interest was found.
			super.setVatcher1(ipxoi1.io);
		}
	}
	
	public void dispose() {
		// The parameters are handed back to the image worker and kept before the window is torn
		// down, so a later dialog starts from these settings.
		imagevorker.setImageContextParms(parms);
		ImageMomentsParms.setKeeper(parms);
		// Ends any cursor this dialog started; passing false starts no new one.
		setCursor(false, 0.0, 0.0);
		
		if (dlg_save != null) {
			dlg_save.dispose();
		}
		
		super.dispose();
	}
	
	void getMuiInput() {
		// Reads all three dialog-specific settings before the superclass reads its own.
		parms.livemode = on_live.getTheVar().get();
		parms.op = dox_op.getTheVar().get();
		parms.cursorlink = on_cursorlink.getTheVar().get();
		super.getMuiInput();
	}
	
	void setMuiDisable() {
		super.setMuiDisable();
	}
	
	/**
	 * Op 0 zeroes every field, which is how a failed run is cleared. Ops 99, 67 and 56 zero every
	 * field except the count, the mass center and mom_mom[0][0], which are the only ones those ops
	 * set. Any other op, such as 109, leaves all fields unchanged.
	 */
	private void setZeros(int op) {
		if (op == 0) {
			mom_n.setVar(new RefDblVar(0.0));
			mom_cmass_x.setVar(new RefDblVar(0.0));
			mom_cmass_y.setVar(new RefDblVar(0.0));
			mom_mom[0][0].setVar(new RefDblVar(0.0));
		}
		
		if (op == 0 || op == 99 || op == 67 || op == 56) {
			for (int y = 4; --y >= 0; ) {
				for (int x = 4; --x >= 0; ) {
					// Skips [0][0] so the total mass that ops 99, 67 and 56 just stored is kept.
					if (y != 0 || x != 0) {
						mom_mom[y][x].setVar(new RefDblVar(0.0));
					}
					
					mom_cmom[y][x].setVar(new RefDblVar(0.0));
					mom_cnormmom[y][x].setVar(new RefDblVar(0.0));
				}
			}
			
			for (int x = 7; --x >= 0; ) {
				mom_hu_mom[x].setVar(new RefDblVar(0.0));
			}
		}
	}
	
	/**
	 * Any existing cursor is always ended first, so at most one token is held; a new one is
	 * started only when setit is true. The move to (x, y) happens outside the lock, after the
	 * token has been replaced.
	 */
	private void setCursor(boolean setit, double x, double y) {
		synchronized (this) {
			imagevorker.endCursor(cursortoken);
			cursortoken = null;
			
			if (setit) {
				cursortoken = imagevorker.startCursor();
			}
		}
		
		if (setit) {
			imagevorker.setNewCursorHV(x, y);
		}
	}
	
	public void muiAction(Object source, Object value, Object edata) {
		// Menu commands arrive as their English strings; anything that is not a menu event falls
		// through to the checks below.
		if (useMenu2 && (source instanceof MuiMenu || source instanceof MuiMenuItem) && value instanceof String) {
			String cmd = (String)value;
			
			if (cmd.equals("Close")) {
				dispose();
				return;
			} else if (
				cmd.equals("Mass") ||
				cmd.equals("Central Moments") ||
				cmd.equals("Scale Invariant") ||
				cmd.equals("Statistics") ||
				cmd.equals("Raw Moments")
			) {
				flp_card.setFlip(cmd);
				return;
			} else {
				synchronized (this) {
					if (cmd.equals("Save Moments")) {
						// Only one save dialog exists at a time; asking again just shows the
						// existing one.
						if (dlg_save != null) {
							dlg_save.setVisible(true);
							return;
						}
						
						// The command string "Save Moments" is passed to the file dialog and comes
						// back as the first element of its result, where it is matched below to
						// start the write.
						dlg_save = new MuiFileInputDialog(this, this, new Frase(getTitle() + xTcs() + xltMesgSave), getScriptTitle() + eTcs() + engMesgSave, MuiFileInputDialog.xltMesgFileName, MuiFileInputDialog.engMesgFileName, 1, cmd, ".txt", null, MuiSystem.theDefaultDirectory, 65536);
						return;
					}
				}
			}
		}
		
		// Toggling the cursor link re-reads the settings and, if results exist, starts or ends the
		// cursor at the current mass center.
		if (source.equals(on_cursorlink)) {
			getMuiInput();
			
			if (momentsSet) {
				setCursor(parms.cursorlink != 0, ((RefDbl)mom_cmass_x.getTheVar()).get(), ((RefDbl)mom_cmass_y.getTheVar()).get());
			}
			
			return;
		}
		
		synchronized (this) {
			if (source.equals(btn_std) && value instanceof Integer) {
				switch (((Integer)value).intValue()) {
					case 1:
						// Standard button value 1 is swallowed in demo, lite and limited modes, so
						// the superclass never sees it.
						if (XxapIpr.isDemoMode(true) || XxapIpr.isLiteMode(true) || XxapIpr.isLtdMode(true)) { return; }
						break;
				}
			}
			
			if (source instanceof MuiDialog) {
				if (value == null || value instanceof WindowEvent) {
					// When the save dialog closes, the reference is dropped so the next Save
					// Moments builds a new one.
					if (source == dlg_save) {
						dlg_save = null;
					}
				}
			}
			
			// The file dialog returns {command, file name}; both are cast to String, so other
			// element types would throw ClassCastException.
			if (source instanceof MuiFileInputDialog && value instanceof Object[]) {
				String cba = (String)((Object[])value)[0];
				String fname = (String)((Object[])value)[1];
				
				if (cba.equals("Save Moments")) {
					FileOutputStream fos = null;
					
					try {
						fos = new FileOutputStream(fname);
						save(fos, mom_n);
						save(fos, mom_cmass_x);
						save(fos, mom_cmass_y);
						
						// The first index is xy % 4 and the second is xy / 4, so the first index
						// varies fastest: xy = 0..3 write [0][0],[1][0],[2][0],[3][0], and xy = 5
						// writes [1][1].
						for (int xy = 0; xy < 16; xy += 1) {
							save(fos, mom_mom[xy % 4][xy / 4]);
						}
						
						for (int xy = 0; xy < 16; xy += 1) {
							save(fos, mom_cmom[xy % 4][xy / 4]);
						}
						
						for (int xy = 0; xy < 16; xy += 1) {
							save(fos, mom_cnormmom[xy % 4][xy / 4]);
						}
						
						for (int x = 0; x < 7; x += 1) {
							save(fos, mom_hu_mom[x]);
						}
						
						fos.close();
					} catch (FileNotFoundException f) {
						ErrLog.postFileCreate(this, f, fname);
					} catch (IOException e) {
						ErrLog.postFile(this, e, fname);
					} finally {
						try {
							if (fos != null) {
								// Ensures the stream is closed when a write throws; errors from
								// that close are ignored.
								fos.close();
							}
						} catch (IOException e) { }
					}
					
					return;
				}
			}
		} //of synchronized lock
		
		// Every event not handled above goes to the superclass, with edata replaced by null.
		super.muiAction(source, value, null);
	}
	
	/**
	 * Writes one line: the field label in double quotes, a tab, the value in Double.toString form,
	 * then the platform line separator, or "\n" if none is set. For example: "Phi 0", a tab, then
	 * 0.25. The strings are encoded with the platform default charset.
	 */
	private void save(FileOutputStream fos, MuiNumInput mui) throws IOException {
		fos.write('"');
		fos.write(mui.getLabel().getBytes());
		fos.write('"');
		fos.write('\t');
		fos.write(Double.toString(((RefDbl)mui.getTheVar()).get()).getBytes());
		String sw = System.getProperties().getProperty("line.separator");
		
		if (sw == null) {
			sw = "\n";
		}
		
		fos.write(sw.getBytes());
	}
	
	public void run1(Jpxabort vtoken) {
		// One image is built per loop pass, so pri holds a single image and pris refers to that
		// same image.
		int ril = 1;
		Jpximage pris = null;
		Jpximage[] pri = new Jpximage[ril];
		Jpximregion rgn = null;
		// Filled by pxip_calibbinzi only for the calibrated binary op; the finally block always
		// passes it to pxip_calibbinzidone, even when it was never filled.
		long[] dnbri = {0};
		
		try {
			// In demo, lite and limited modes nothing is computed, and the finally block still
			// runs.
			if (XxapIpr.isDemoMode(true) || XxapIpr.isLiteMode(true) || XxapIpr.isLtdMode(true)) { return; }
			
			try {
				for (int x = 0; x < ril; x += 1) {
					pri[x] = pris = ipxoi1.build();
				}
			} catch (IllegalArgumentException e) {
				rgn = ipxoi1.buildrgn();
			}
			
			ImageMapZI mapZI = imagevorker.getMapZI();
			ImageMapHV mapHV = imagevorker.getMapHV();
			
			// With neither map present, the direct routines are used; with either one present, the
			// calibrated momentsf family is used, and a missing map is passed as 0.
			if (mapZI == null && mapHV == null) {	//Simplified Moment algorithms not operating in World
				switch (parms.op) {
					case 99:
					case 56: {
						double[] totmass = {0.0};
						double[] totx = {0.0};
						double[] toty = {0.0};
						int[] binmass = {0};
						int[] binx = {0};
						int[] biny = {0};
						
						if (pris != null) {
							// Op 56 is the eighth-power variant, so the exponent 8.0 is passed
							// here.
							if (parms.op == 56) {
								if (ril > 1) {
									Jpxipl.pxip8t_masscenterpow(ril, vtoken, pri, totmass, totx, toty, 8.0, 0);
								} else {
									Jpxipl.pxip8_masscenterpow(vtoken, pris, totmass, totx, toty, 8.0, 0);
								}
							} else {
								if (ril > 1) {
									Jpxipl.pxip8t_masscenter(ril, vtoken, pri, totmass, totx, toty);
								} else {
									Jpxipl.pxip8_masscenter(vtoken, pris, totmass, totx, toty);
								}
							}
						} else {
							if (vtoken != null) {
								vtoken.abortfunc(
									1,
									-2
								);
							}
							
							if (parms.op == 56) {
								Jpxipl.pxirp8_masscenterpow(vtoken, rgn, totmass, totx, toty, 8.0, 0);
							} else {
								Jpxipl.pxirp8_masscenter(vtoken, rgn, totmass, totx, toty);
							}
							
							if (vtoken != null) {
								vtoken.abortfunc(
									2,
									-2
								);
							}
							
							// For regions, a binary mass count is also taken; it gives the pixel
							// count stored in mom_n below, because a region has no window size to
							// multiply.
							Jpxipl.pxirp8_masscenterbin(vtoken, rgn, binmass, binx, biny, 1);
						}
						
						mom_mom[0][0].setVar(new RefDblVar(totmass[0]));
						mom_cmass_x.setVar(new RefDblVar(totx[0]));
						mom_cmass_y.setVar(new RefDblVar(toty[0]));
						
						if (pris != null) {
							// For images, the count is the window area; for example, a 640 by 480
							// window gives 307200 whatever the pixel values are.
							mom_n.setVar(new RefDblVar(pris.wind.xdim() * pris.wind.ydim()));
						} else {
							mom_n.setVar(new RefDblVar(binmass[0]));
						}
						
						break;
					}
					
					case 67: {
						int[] binmass = {0};
						int[] binx = {0};
						int[] biny = {0};
						
						if (pris != null && ril > 1) {
							Jpxipl.pxip8t_masscenterbin(ril, vtoken, pri, binmass, binx, biny);
						} else if (pris != null) {
							Jpxipl.pxip8_masscenterbin(vtoken, pris, binmass, binx, biny);
						} else {
							Jpxipl.pxirp8_masscenterbin(vtoken, rgn, binmass, binx, biny, 1);
						}
						
						mom_mom[0][0].setVar(new RefDblVar(binmass[0]));
						
						// The center is the summed coordinates divided by the count; for example,
						// binx 300, biny 150 and binmass 100 give (3.0, 1.5). When the count is
						// zero the division is skipped and the center fields are not set by this
						// case.
						if (binmass[0] != 0) {
							mom_cmass_x.setVar(new RefDblVar((double)binx[0] / (double)binmass[0]));
							mom_cmass_y.setVar(new RefDblVar((double)biny[0] / (double)binmass[0]));
						}
						
						if (pris != null) {
							mom_n.setVar(new RefDblVar(pris.wind.xdim() * pris.wind.ydim()));
						} else {
							mom_n.setVar(new RefDblVar(binmass[0]));
						}
						
						break;
					}
					
					// Only op 109 fills every moment grid and the seven statistics; setZeros
					// leaves them as written.
					case 109: {
						Jpxip8moments moments = new Jpxip8moments();
						
						if (pris != null && ril > 1) {
							Jpxipl.pxip8t_moments(ril, vtoken, pri, 1, moments);
						} else if (pris != null) {
							Jpxipl.pxip8_moments(vtoken, pris, 1, moments);
						} else {
							Jpxipl.pxirp8_moments(vtoken, rgn, 1, moments);
						}
						
						mom_n.setVar(new RefDblVar(moments.n));
						mom_cmass_x.setVar(new RefDblVar(moments.cmass_x));
						mom_cmass_y.setVar(new RefDblVar(moments.cmass_y));
						
						for (int y = 4; --y >= 0; ) {
							for (int x = 4; --x >= 0; ) {
								mom_mom[y][x].setVar(new RefDblVar(moments.mom[y][x]));
								mom_cmom[y][x].setVar(new RefDblVar(moments.cmom[y][x]));
								mom_cnormmom[y][x].setVar(new RefDblVar(moments.cnormmom[y][x]));
							}
						}
						
						for (int x = 7; --x >= 0; ) {
							mom_hu_mom[x].setVar(new RefDblVar(moments.hu_mom[x]));
						}
						
						break;
					}
				}
			} else {
				Jpxip8moments moments = new Jpxip8moments();
				
				switch (parms.op) {
					case 56: {
						if (pris != null && ril > 1) {
							Jpxipl.pxip8t_momentspowf(
								ril,
								vtoken,
								pri,
								0,
								mapZI == null ? 0 : mapZI.getPeer(),
								mapHV == null ? 0 : mapHV.getPeer(),
								mapZI == null ? 0 : mapZI.getPeerState(),
								mapHV == null ? 0 : mapHV.getPeerState(),
								moments,
								8
							);
						} else if (pris != null) {
							Jpxipl.pxip8_momentspowf(
								vtoken,
								pris,
								0,
								mapZI == null ? 0 : mapZI.getPeer(),
								mapHV == null ? 0 : mapHV.getPeer(),
								mapZI == null ? 0 : mapZI.getPeerState(),
								mapHV == null ? 0 : mapHV.getPeerState(),
								moments,
								8
							);
						} else {
							Jpxipl.pxirp8_momentspowf(
								vtoken,
								rgn,
								0,
								mapZI == null ? 0 : mapZI.getPeer(),
								mapHV == null ? 0 : mapHV.getPeer(),
								mapZI == null ? 0 : mapZI.getPeerState(),
								mapHV == null ? 0 : mapHV.getPeerState(),
								moments,
								8
							);
						}
						
						// These ops store only the count, the center and total mass; setZeros
						// after the switch clears everything else.
						mom_mom[0][0].setVar(new RefDblVar(moments.mom[0][0]));
						mom_cmass_x.setVar(new RefDblVar(moments.cmass_x));
						mom_cmass_y.setVar(new RefDblVar(moments.cmass_y));
						mom_n.setVar(new RefDblVar(moments.n));
						
						break;
					}
					
					case 67: {
						// Fills dnbri from the ZI map; that value is then passed to momentsf in
						// place of the ZI peer, together with 98 where the other ops pass the
						// peer.
						Jpxipl2.pxip_calibbinzi(
							mapZI == null ? 0 : mapZI.getPeer(),
							mapZI == null ? 0 : mapZI.getPeerState(),
							dnbri
						);
						
						if (pris != null && ril > 1) {
							Jpxipl.pxip8t_momentsf(
								ril,
								vtoken,
								pri,
								0,
								98,
								mapHV == null ? 0 : mapHV.getPeer(),
								dnbri[0],
								mapHV == null ? 0 : mapHV.getPeerState(),
								moments
							);
						} else if (pris != null) {
							Jpxipl.pxip8_momentsf(
								vtoken,
								pris,
								0,
								98,
								mapHV == null ? 0 : mapHV.getPeer(),
								dnbri[0],
								mapHV == null ? 0 : mapHV.getPeerState(),
								moments
							);
						} else {
							Jpxipl.pxirp8_momentsf(
								vtoken,
								rgn,
								0,
								98,
								mapHV == null ? 0 : mapHV.getPeer(),
								dnbri[0],
								mapHV == null ? 0 : mapHV.getPeerState(),
								moments
							);
						}
						
						mom_mom[0][0].setVar(new RefDblVar(moments.mom[0][0]));
						mom_cmass_x.setVar(new RefDblVar(moments.cmass_x));
						mom_cmass_y.setVar(new RefDblVar(moments.cmass_y));
						mom_n.setVar(new RefDblVar(moments.n));
						
						break;
					}
					
					case 99: {
						if (pris != null && ril > 1) {
							Jpxipl.pxip8t_momentsf(
								ril,
								vtoken,
								pri,
								0,
								mapZI == null ? 0 : mapZI.getPeer(),
								mapHV == null ? 0 : mapHV.getPeer(),
								mapZI == null ? 0 : mapZI.getPeerState(),
								mapHV == null ? 0 : mapHV.getPeerState(),
								moments
							);
						} else if (pris != null) {
							Jpxipl.pxip8_momentsf(
								vtoken,
								pris,
								0,
								mapZI == null ? 0 : mapZI.getPeer(),
								mapHV == null ? 0 : mapHV.getPeer(),
								mapZI == null ? 0 : mapZI.getPeerState(),
								mapHV == null ? 0 : mapHV.getPeerState(),
								moments
							);
						} else {
							Jpxipl.pxirp8_momentsf(
								vtoken,
								rgn,
								0,
								mapZI == null ? 0 : mapZI.getPeer(),
								mapHV == null ? 0 : mapHV.getPeer(),
								mapZI == null ? 0 : mapZI.getPeerState(),
								mapHV == null ? 0 : mapHV.getPeerState(),
								moments
							);
						}
						
						mom_mom[0][0].setVar(new RefDblVar(moments.mom[0][0]));
						mom_cmass_x.setVar(new RefDblVar(moments.cmass_x));
						mom_cmass_y.setVar(new RefDblVar(moments.cmass_y));
						mom_n.setVar(new RefDblVar(moments.n));
						
						break;
					}
					
					case 109: {
						if (pris != null && ril > 1) {
							Jpxipl.pxip8t_momentsf(
								ril,
								vtoken,
								pri,
								0,
								mapZI == null ? 0 : mapZI.getPeer(),
								mapHV == null ? 0 : mapHV.getPeer(),
								mapZI == null ? 0 : mapZI.getPeerState(),
								mapHV == null ? 0 : mapHV.getPeerState(),
								moments
							);
						} else if (pris != null) {
							Jpxipl.pxip8_momentsf(
								vtoken,
								pris,
								0,
								mapZI == null ? 0 : mapZI.getPeer(),
								mapHV == null ? 0 : mapHV.getPeer(),
								mapZI == null ? 0 : mapZI.getPeerState(),
								mapHV == null ? 0 : mapHV.getPeerState(),
								moments
							);
						} else {
							Jpxipl.pxirp8_momentsf(
								vtoken,
								rgn,
								0,
								mapZI == null ? 0 : mapZI.getPeer(),
								mapHV == null ? 0 : mapHV.getPeer(),
								mapZI == null ? 0 : mapZI.getPeerState(),
								mapHV == null ? 0 : mapHV.getPeerState(),
								moments
							);
						}
						
						mom_n.setVar(new RefDblVar(moments.n));
						mom_cmass_x.setVar(new RefDblVar(moments.cmass_x));
						mom_cmass_y.setVar(new RefDblVar(moments.cmass_y));
						
						for (int y = 4; --y >= 0; ) {
							for (int x = 4; --x >= 0; ) {
								mom_mom[y][x].setVar(new RefDblVar(moments.mom[y][x]));
								mom_cmom[y][x].setVar(new RefDblVar(moments.cmom[y][x]));
								mom_cnormmom[y][x].setVar(new RefDblVar(moments.cnormmom[y][x]));
							}
						}
						
						for (int x = 7; --x >= 0; ) {
							mom_hu_mom[x].setVar(new RefDblVar(moments.hu_mom[x]));
						}
						
						break;
					}
				}
			}
			
			// Clears the fields the chosen op did not produce, so values left from an earlier op
			// do not stay on screen.
			setZeros(parms.op);
			momentsSet = true;
			// Moves the cursor to the new mass center when the link is on, or ends it when the
			// link is off.
			setCursor(parms.cursorlink != 0, ((RefDbl)mom_cmass_x.getTheVar()).get(), ((RefDbl)mom_cmass_y.getTheVar()).get());
		} catch (JpxerrnoException e) {
			// On a library error every field is zeroed and momentsSet is cleared, so the cursor
			// link stops following stale results.
			setZeros(0);
			momentsSet = false;
			ErrLog.post(this, e);
		} finally {
			if (pri != null) {
				// pri is never null here, so Jpximage.destruct always runs; the region is only
				// freed if one was built.
				Jpximage.destruct(pri);
			}
			
			if (rgn != null) {
				rgn.destruct();
			}
			
			Jpxipl2.pxip_calibbinzidone(dnbri);
		}
	}
}
