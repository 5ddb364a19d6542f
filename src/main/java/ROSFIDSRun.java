/*
 * Runs the capture and processing loop on a daemon thread. run takes the video control and wraps
 * buffer 0 as the destination and buffers 1 to 4 as sources, then calls run1 until abortflag turns
 * nonzero. Each pass of run1 captures a sequence and may first wait for an input edge. It then
 * integrates the sources with a shift chosen by another input, stamps a label and the date on
 * buffer 0, and notifies viewers. Settings come from the static keeper objects and are read again
 * on every pass.
 */
import java.util.Date;

//-----------------------------------------------------------------------------------
class ROSFIDSRun extends Thread {
//-----------------------------------------------------------------------------------

	PIXCIImageViewer iv;
	VideoImageObj io;
	ImageObj lutio;
	RefInt abortflag;
	Jpximage dip = null;
	Jpximage[] sip = new Jpximage [4];
	Jpximage[] ssip = new Jpximage [4];
	Date date;
	ROSFIDSFileParmsDialog dlg_file;
	ROSFIDSAudioDialog dlg_audio;
	RefInt save1flag;
	RefInt save2dskflag;
	Kpxlib pxlib;

	/**
	 * Shared by all instances; it counts overlaid frames and advances only while the overlay is
	 * on.
	 */
	static int seqnumber = 0;

	public ROSFIDSRun //slave thread
        	(Kpxlib pxlib, VideoImageObj io, ImageObj lutio, PIXCIImageViewer iv, RefInt abortflag,
        	 ROSFIDSFileParmsDialog dlg_file, ROSFIDSAudioDialog dlg_audio, RefInt save1flag, RefInt save2dskflag
        	 ) {
		super (MuiSystem.theDaemonThreadGroup, null, MuiSystem.theThreadNamePrefix+ "-"+"ROSFIDSRun");

		this.iv = iv;
		this.io = io;
		this.lutio = lutio;
		this.abortflag = abortflag;
		this.dlg_file = dlg_file;
		this.dlg_audio = dlg_audio;
		this.save1flag = save1flag;
		this.save2dskflag = save2dskflag;
		this.pxlib = pxlib;
        	}

	@Override
	public void run () {
		Object vc = null;
		try {
			if (io.getImdim3 ().sez < 6) {
				ErrLog.postError (null, new Frase ("FIDS requires at least 6 frame buffers"));
				return;
				}
			// grab the video away from other live clients
			if ((vc = iv.setCustomVideoControl (new PXLIBVideoControl (pxlib, io, iv, false))) == null) {
				ErrLog.postError (null, new Frase ("Video is under another feature's control"));
				return;
				}

			sip [0] = io.getRawPximage (0, 1); //create object for browse access
			sip [1] = io.getRawPximage (0, 2); //create object for browse access
			sip [2] = io.getRawPximage (0, 3); //create object for browse access
			sip [3] = io.getRawPximage (0, 4); //create object for browse access
			dip = io.getRawPximage (0, 0); //create object for browse access

			run1 ();
			}
		finally {
			// This cleanup runs whether run1 returns or throws, and also after the early returns
			// above; the null checks cover wrappers that were never created.
			if (sip [0] != null) sip [0].destruct ();
			if (sip [1] != null) sip [1].destruct ();
			if (sip [2] != null) sip [2].destruct ();
			if (sip [3] != null) sip [3].destruct ();
			if (dip != null) dip.destruct ();
			try { pxlib.setUnLive (io.getVideoControlMap (), 0, 31232 + io.getDefineState (), null); } //cancel grab
			catch (JpxerrnoException e) { ErrLog.post (null, e); }
			if (vc != null) iv.setDefaultVideoControl (vc);
			}
		// Reached only when run1 returns; the two early returns above skip this assignment.
		abortflag.set (2);
		}

	public void run1 () {
		iv.setCurrentBuffer (0);
		while (true) {
			JpixelMem jpm = null;
			Jpximage jpi = null;
			// A nonzero abortflag ends the loop; returning from inside the try below still runs
			// its finally blocks, so the priority is reset and temporary memory is freed.
			if (abortflag.get () != 0) return;
			try {
				try {
					// t0 starts a one-second budget that the trigger wait and the capture wait
					// share.
					setPriority (ROSFIDSVideoParms.keeper.PrioCapture);
					long t0 = System.currentTimeMillis ();

					pxlib.setLiveSeqBuf (io.getVideoControlMap (), 0, 31232 + io.getDefineState (), null, 2, 2, 1, 0, 1, 0x61);

					// With a trigger mode, the code waits for an edge. The outer loop waits for
					// the ExtinTrigger bit to reach its idle level, which is clear when
					// ExtinTrigEdge is nonzero and set otherwise. The inner loop then waits for
					// the bit to flip, so a level that is already active on entry does not count.
					if (ROSFIDSVideoParms.keeper.TrigMode != 0) {
						while (true) {
							if (abortflag.get () != 0) return;
							if (
								ROSFIDSVideoParms.keeper.ExtinTrigEdge != 0 ? (pxlib.getGpin (io.getVideoControlMap (), 0, 0) & ROSFIDSVideoParms.keeper.ExtinTrigger) == 0 :
																  (pxlib.getGpin (io.getVideoControlMap (), 0, 0) & ROSFIDSVideoParms.keeper.ExtinTrigger) != 0
								) {
								while (true) {
									if (abortflag.get () != 0) return;
									if (
										ROSFIDSVideoParms.keeper.ExtinTrigEdge != 0 ? (pxlib.getGpin (io.getVideoControlMap (), 0, 0) & ROSFIDSVideoParms.keeper.ExtinTrigger) != 0 :
																		  (pxlib.getGpin (io.getVideoControlMap (), 0, 0) & ROSFIDSVideoParms.keeper.ExtinTrigger) == 0
										) break;
									// More than 1000 ms after t0 this throws; the catch at the end
									// of the pass posts the error and a new pass begins.
									if	    (t0 + 1000 < System.currentTimeMillis ()) throw new JpxerrnoException (-24, "pxvib_goros");
									try {Thread.sleep (1);} catch (InterruptedException ex) {}
									}
								break;
								}
							if	    (t0 + 1000 < System.currentTimeMillis ()) throw new JpxerrnoException (-24, "pxvib_goros");
							try {Thread.sleep (1);} catch (InterruptedException ex) {}
							}
						}
					pxlib.setLiveSeqBuf (io.getVideoControlMap (), 0, 31232 + io.getDefineState (), null, 2, 5, 1, 4, 1, 0x61);

					ImageVorkerVideoControl vc = iv.getVideoControl ();
					while (vc.isCapturing () || vc.isCaptureQueued ()) {
						if (abortflag.get () != 0) return;
						if (t0 + 1000 < System.currentTimeMillis ()) throw new JpxerrnoException (-24, "pxvib_goros");
						try {Thread.sleep (1);} catch (InterruptedException ex) {}
						}
					}
				finally {
					setPriority (ROSFIDSVideoParms.keeper.PrioProcess);
					}

				Date date = new Date (System.currentTimeMillis ());

				// A manual save request takes precedence and is cleared after saving; otherwise an
				// external save happens while the ExtinSave bit reads low.
				if		(save1flag != null && save1flag.get () > 0) { //manual saves
							save (dlg_file.getNextName ());
							save1flag.set (0);
							}
				else if	(ROSFIDSVideoParms.keeper.ExtSaveMode != 0 && (pxlib.getGpin (io.getVideoControlMap (), 0, 0) & ROSFIDSVideoParms.keeper.ExtinSave) == 0) {
							save (dlg_file.getNextName ()); // automatic saves
							// pulse the save output, then restore it
							pxlib.setGpout (1 << io.getUnitID (), 0, ROSFIDSVideoParms.keeper.ExtoutSave);
							pxlib.setGpout (1 << io.getUnitID (), 0, 0);
							}
				if (abortflag.get () != 0) return;

			// Travel encoding
				int dx, dy;
				// ExtinTravel low selects travel set 0 and high selects set 1; on each axis the
				// shift is offset plus sign times magnitude, e.g. TravelOffs0X 0, TravelSign0X -1
				// and TravelMagX 5 give dx = -5.
				if ((pxlib.getGpin (io.getVideoControlMap (), 0, 0) & ROSFIDSVideoParms.keeper.ExtinTravel) == 0) {
					dx = ROSFIDSVideoParms.keeper.TravelOffs0X + ROSFIDSVideoParms.keeper.TravelSign0X * ROSFIDSVideoParms.keeper.TravelMagX;
					dy = ROSFIDSVideoParms.keeper.TravelOffs0Y + ROSFIDSVideoParms.keeper.TravelSign0Y * ROSFIDSVideoParms.keeper.TravelMagY;
					}
				else {
					dx = ROSFIDSVideoParms.keeper.TravelOffs1X + ROSFIDSVideoParms.keeper.TravelSign1X * ROSFIDSVideoParms.keeper.TravelMagX;
					dy = ROSFIDSVideoParms.keeper.TravelOffs1Y + ROSFIDSVideoParms.keeper.TravelSign1Y * ROSFIDSVideoParms.keeper.TravelMagY;
					}
				// limit the integration window by the travel offsets
				dip.wind.sex = dip.imdim.sex - 3 * Math.abs (dx);
				dip.wind.sey = dip.imdim.sey - 3 * Math.abs (dy);
				dip.xwind (dip.wind, 0x73);

				// Value 1 uses buffer 1 in all four slots, 2 alternates buffers 1 and 2, and 4
				// uses buffers 1 to 4; any other value leaves ssip as an earlier pass set it,
				// which is all null on the first pass.
				switch (ROSFIDSVideoParms.keeper.IntegrateImages) {
				  case 1:
				  	ssip [0] = sip [0];
				  	ssip [1] = sip [0];
				  	ssip [2] = sip [0];
				  	ssip [3] = sip [0];
					break;
				  case 2:
				  	ssip [0] = sip [0];
				  	ssip [1] = sip [1];
				  	ssip [2] = sip [0];
				  	ssip [3] = sip [1];
					break;
				  case 4:
				  	ssip [0] = sip [0];
				  	ssip [1] = sip [1];
				  	ssip [2] = sip [2];
				  	ssip [3] = sip [3];
				  	break;
				  default:
				  	break;
				  }
				// Any mode other than 1 integrates into a temporary image sized to the reduced
				// window with divisor 0, then rosscale maps it into buffer 0 using the percentile
				// settings.
				if (ROSFIDSVideoParms.keeper.IntegrateMode == 1) { //external
					Jpxipl2.pxip8_rosintegrate (null, ssip [0], ssip [1], ssip [2], ssip [3], dip, dx, dy, ROSFIDSVideoParms.keeper.IntegrateDivisor);
					}
				else {	// otherwise internal
					Jpxy sz = new Jpxy (dip.wind.sex, dip.wind.sey);
					jpi = new Jpximage ();
					jpm = new JpixelMem (2, sz.x * sz.y * dip.d.pixies);
					jpi.pximage_memory3 (jpm.getAdrs (), jpm.getSize (), sz,
								0,
								2,
								10,
								dip.d.pixies,
								0, 0,
								0.0F, 0.0F,     //OverSampleX, OverSampleY
								0);
					Jpxipl2.pxip8_rosintegrate (null, ssip [0], ssip [1], ssip [2], ssip [3], jpi, dx, dy, 0);

					Jpxipl2.pxip8_rosscale (null, jpi, dip,
									ROSFIDSVideoParms.keeper.IntegratePercentile, ROSFIDSVideoParms.keeper.IntegratePercScale);
					}

				// Draws two lines at posx: the label and count at posy, then the date charheight
				// plus charvlead lower, e.g. 40 + 10 + 4 = 54 with the defaults.
				if (ROSFIDSParms.keeper.textoverlayon != 0) {
					String dstr0 = date.toLocaleString ();
					String dstr1 = ROSFIDSParms.keeper.textoverlay + "  ";
					String dstr2 = "# " + Integer.toString (seqnumber++);
					while ((dstr1.length () + dstr2.length ()) < dstr0.length ()) dstr1 += " ";
					String dstr = dstr1 + dstr2;
					// Restores the full image window so the integration window set above does not
					// limit where the text can go.
					dip.xwind (dip.imdim, 0x73);
					// first line: label and sequence number
					Jpxipl.pxip8_drawchars3 (null, dip, new Jpxy (ROSFIDSTextParms.keeper.posx, ROSFIDSTextParms.keeper.posy), 0., dstr, dstr.length (),
								ROSFIDSTextParms.keeper.charwidth, ROSFIDSTextParms.keeper.charheight, ROSFIDSTextParms.keeper.charhlead, ROSFIDSTextParms.keeper.charvlead,
								0x73,
								AwtX.toBGR (ROSFIDSTextParms.keeper.forecolor, 8),
								ROSFIDSTextParms.keeper.useback > 0 ? AwtX.toBGR (ROSFIDSTextParms.keeper.backcolor, 8) : null,
								null,
								null
								);
					// second line: date and time
					Jpxipl.pxip8_drawchars3 (null, dip, new Jpxy (ROSFIDSTextParms.keeper.posx,
								ROSFIDSTextParms.keeper.posy + ROSFIDSTextParms.keeper.charvlead + ROSFIDSTextParms.keeper.charheight), 0., dstr0, dstr0.length (),
								ROSFIDSTextParms.keeper.charwidth, ROSFIDSTextParms.keeper.charheight, ROSFIDSTextParms.keeper.charhlead, ROSFIDSTextParms.keeper.charvlead,
								0x73,
								AwtX.toBGR (ROSFIDSTextParms.keeper.forecolor, 8),
								ROSFIDSTextParms.keeper.useback > 0 ? AwtX.toBGR (ROSFIDSTextParms.keeper.backcolor, 8) : null,
								null,
								null
								);
					}
				} catch	(JpxerrnoException e) {ErrLog.post (null, e); }
				finally {
					if (jpm != null) { jpm.free (); jpm = null; }
					if (jpi != null) { jpi.destruct (); jpi = null; }
					}

			if (abortflag.get () != 0) return;
			// Notifies viewers once per pass, then yields so that other threads run before the
			// next capture.
			io.notifyImageObjUpdate (new ImageObjEvent (2, 0, 0), 1);
			Thread.yield ();

			// This flag is not cleared here, so a save follows every pass while the flag stays
			// positive.
			if (save2dskflag != null && save2dskflag.get () > 0) //manual saves
				save (dlg_file.getNextName ());
			}
		}

	/**
	 * Writes buffer 0 as a TIFF with lutio's lut; an empty name skips the save, and image access
	 * is held from startAccess to endAccess.
	 */
	private void save (String fileName) {
		if (fileName.length () > 0) {   // empty name means cancelled
			Jpximage jpi = null;
			Jpximage lut = null;
			Object key = null;
			try {
				jpi = io.getRawPximage (0, 0);

				lut = lutio.getLut (0);
				key = io.startAccess ();
				new Jpximfileinfo ();
				Jpxipl.pxio8_tifwrite (null, jpi, lut, fileName, jpi.d.i_bitsused, lut != null ? lut.d.i_bitsused : 0, 0, null);
				ErrLog.postAdvise (null, new Frase ("Saved as " + fileName));
				if (dlg_audio != null) dlg_audio.recordSave(fileName);
				} catch (JpxerrnoException e) {ErrLog.postFile (null, e, fileName); return;}
				finally {
					// Runs even when the write fails, after the failure has been posted with the
					// file name.
					if (jpi != null) jpi.destruct ();
					if (lut != null) lut.destruct ();
					io.endAccess (key);
					}
			}
		}

	}
