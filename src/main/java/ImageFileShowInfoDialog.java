/*
 * Shows a dialog where the user picks an image file and sees details read from its header.
 * Choosing a file, pressing Refresh or changing the subfile number each call showInfo. showInfo
 * asks the native layer for the file's header data and fills box_info with a panel chosen by the
 * reported type. For TIF, BTF and FTS files with more than one subfile, flp_select reveals
 * ni_subfile and the header of the chosen subfile is read. If the native reader throws, a second
 * reader is tried, and its result is shown only when it reports VIF.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class ImageFileShowInfoDialog extends	MuiDialog
							implements	MuiInputee
{
	MuiFileInput			fi_filename;
	MuiBoxN				box_info;
	Frase				mesgUnknown;
	/**
	 * One-based subfile number; showInfo resets its range to 1 through the current file's subfile
	 * count.
	 */
	MuiNumInput			ni_subfile;
	/**
	 * Flip index 0 shows an empty panel and index 116 shows ni_subfile, so the subfile input
	 * appears only for files with several subfiles.
	 */
	MuiFlip				flp_select;
	MuiButton			btn_refresh;
	MuiStdBtn			btn_std;

public						ImageFileShowInfoDialog
							(
	MuiFrame			frame
	)
	{
		super (frame, "Image File Info", false, 100);

		MoiFrases		frases;

		frases				= new MoiFrases (this.getClass());
		setTitle (frases, "Image File Info");

		mesgUnknown		= frases.ferror ("File '{0}' unknown format");

		fi_filename		= new MuiFileInput (this, this, new RefStringVar(""), frases,
							"Image File", null,
							frases,
							"Image File Info",
							true,
							MuiStyle.strWidth,
							0,
							0,
							0,
							".avi,.bmp,.btf,.fts,.jpg,.pbm,.pgm,.ppm,.tif,.vif",
							MuiSystem.theDefaultDirectory);

		// Starts with the range 1 to 1; showInfo widens it once a file's subfile count is known.
		ni_subfile		= new MuiNumInput (this, frases, "Image Subfile", null,
							new RefIntVar(0),
							new MoiConstraintLong (1L, 1L),
							new MoiStrLong (10),
							new MoiIncDecLong (1L),
							MuiStyle.intWidth,
							4259840);

		btn_refresh		= new MuiButton (this, frases, "Refresh");

		// btn_std is created only when this returns true; otherwise it stays null and the equals
		// test against it in muiAction never matches.
		if (XXAP.guiExplicitCloseButton())
		{
		btn_std			= new MuiStdBtn (this,
							256,
							64);
		}

		flp_select		= new MuiFlip();
		flp_select.addFlip (0, new MuiPanel ());
		flp_select.addFlip (116, ni_subfile);

		MuiBoxN			boxTop;

		boxTop			= new MuiBoxN (frases, "", new GridBagLayout ());

		AwtX.gridBagAdd (boxTop, 0,
			-1, 1, 1, GridBagConstraints.CENTER,
			fi_filename);

		AwtX.gridBagAdd (boxTop, 0,
			-1, 1, 1, GridBagConstraints.CENTER,
			flp_select);

		// Refresh is always created and setDisable always updates it, but it is placed in the
		// layout only under this condition.
		if (XXAP.okObscureRD())
		{
		AwtX.gridBagAdd (boxTop, 0,
			-1, 1, 1, GridBagConstraints.WEST,
			btn_refresh);
		}

		box_info		= new MuiBoxN (frases, "Info", new BorderLayout ());

		swingSetLayout (new BorderLayout ());
		swingAdd (BorderLayout.CENTER,	box_info);
		swingAdd (BorderLayout.NORTH,	boxTop);
		swingAdd (BorderLayout.SOUTH,	new MuiFlowPanel (btn_std));

		// Runs before pack so Refresh starts inactive while the filename is empty.
		setDisable ();

		pack ();
		setDefaultLocation ();
		setVisible (true);
	}

	/**
	 * Refresh is active only while a filename is entered; runs at construction and after every
	 * filename change.
	 */
	void				setDisable ()
	{
		btn_refresh.setActive (fi_filename.getTheVar().get().length() > 0, 0);
	}

	private void			showInfo (String filename)
	{
	int				type;

		// Clears the previous panel first, so each call shows at most one file's details.
		box_info.removeAll ();

		// With no filename the subfile input is hidden and the method returns before the repack at
		// its end.
		if (filename.length() == 0)
		{
			flp_select.setFlip (0);
			setVisible (true);
			return;
		}

	Jpximfileinfo	fileinfo;

		fileinfo	= new Jpximfileinfo ();

		try
		{
			// Header index 0 is read first; for multi-subfile formats the call is repeated below
			// with the user's chosen index.
			type	= Jpxipl.pxio8_fileinfo (filename, fileinfo, 0, 0);
			
			if (type < 0)
			{
				// no file info available, nothing shown
			}
			else if ((! fileinfo.type.equalsIgnoreCase ("TIF")) &&
			         (! fileinfo.type.equalsIgnoreCase ("BTF")))
			{
				if (fileinfo.type.equalsIgnoreCase ("BMP"))
				{
					box_info.add (BorderLayout.CENTER, new MuiScrollPanel (new MuiBorderPanel (
						new ShowFileBMPInfo (fileinfo, true),
						null, null, null,
						new ImageFileInfoPanel (new MoiFile (filename), false))));
					flp_select.setFlip (0);
				}
				else if (fileinfo.type.equalsIgnoreCase ("ICO"))
				{
					box_info.add (BorderLayout.CENTER, new MuiScrollPanel (new MuiBorderPanel (
						new ShowFileBMPInfo (fileinfo, true, false, true),
						null, null, null,
						new ImageFileInfoPanel (new MoiFile (filename), false))));
					flp_select.setFlip (0);
				}
				else if (fileinfo.type.equalsIgnoreCase ("AVI"))
				{
					box_info.add (BorderLayout.CENTER, new MuiScrollPanel (new MuiBorderPanel (
						new ShowFileBMPInfo (fileinfo, true, true, false),
						null, null, null,
						new ImageFileInfoPanel (new MoiFile (filename), false))));
					flp_select.setFlip (0);
				}
				else if (fileinfo.type.equalsIgnoreCase ("JPG"))
				{
					box_info.add (BorderLayout.CENTER, new MuiScrollPanel (new MuiBorderPanel (
						new ShowFileJPEGInfo (fileinfo, 0, true, 1),
						null, null, null,
						new ImageFileInfoPanel (new MoiFile (filename), false))));
					flp_select.setFlip (0);
				}
				else if (fileinfo.type.equalsIgnoreCase ("FTS"))
				{
					int		fsub;

					fsub		= 1;

					// The range becomes 1 through the subfile count and never drops below 1, so a
					// file reporting 0 subfiles still gets the range 1 to 1.
					ni_subfile.setConstraintsAndFix (new MoiConstraintLong (
						1L, Math.max (1, fileinfo.fits_subfiles)));

					if (fileinfo.fits_subfiles > 1)
					{						
						// The spinner is one-based and the native call is zero-based: choosing
						// subfile 3 of 5 re-reads header index 2.
						fsub		= ((RefInt) ni_subfile.getTheVar ()).get();
						Jpxipl.pxio8_fileinfo (filename, fileinfo, fsub - 1, 0);

						flp_select.setFlip (116);
					}
					else
					{
						flp_select.setFlip (0);
					}

					box_info.add (BorderLayout.CENTER, new MuiScrollPanel (new MuiBorderPanel (
						new ImageFITSInfoPanel (fileinfo, fsub - 1, true, 1),
						null, null, null,
						new ImageFileInfoPanel (new MoiFile (filename), false))));

				}
				else if (fileinfo.type.equalsIgnoreCase ("PGM")  ||
				         fileinfo.type.equalsIgnoreCase ("PPM")  ||
				         fileinfo.type.equalsIgnoreCase ("PBM"))
				{
					box_info.add (BorderLayout.CENTER, new MuiScrollPanel (new MuiBorderPanel (
						new ShowFilePGMInfo (fileinfo, true, 1),
						null, null, null,
						new ImageFileInfoPanel (new MoiFile (filename), false))));
					flp_select.setFlip (0);
				}
				else
				{
					box_info.add (BorderLayout.CENTER, new ImageFileInfoPanel (new MoiFile (filename)));
					flp_select.setFlip (0);
				}
			}
			else
			{
				int		fsub;

				fsub		= 1;

				// Same range and subfile handling as the FTS branch, driven by the TIFF subfile
				// count.
				ni_subfile.setConstraintsAndFix (new MoiConstraintLong (
					1L, Math.max (1, fileinfo.tiff_subfiles)));

				if (fileinfo.tiff_subfiles > 1)
				{						
					fsub		= ((RefInt) ni_subfile.getTheVar ()).get();
					Jpxipl.pxio8_fileinfo (filename, fileinfo, fsub - 1, 0);

					flp_select.setFlip (116);
				}
				else
				{
					flp_select.setFlip (0);
				}

				box_info.add (BorderLayout.CENTER, new MuiScrollPanel (new MuiBorderPanel (
					new ShowFileTIFFInfo (fileinfo, fsub - 1, true, 1),
					null, null, null,
					new ImageFileInfoPanel (new MoiFile (filename), false))));

			}
		}
		catch (JpxerrnoException e1)
		{
			try
			{
				// Runs only when the native reader throws; a negative return or any type other
				// than VIF leaves box_info empty.
				if (PIXCISeqDiskVImageObj.fileinfo (filename, fileinfo) >= 0)
				{
					if (fileinfo.type.equalsIgnoreCase ("VIF"))
					{
						box_info.add (BorderLayout.CENTER, new MuiScrollPanel (new MuiBorderPanel (
							new ShowFileVIFInfo (fileinfo, true),
							null, null, null,
							new ImageFileInfoPanel (new MoiFile (filename), false))));
						flp_select.setFlip (0);
					}
				}
			}
			catch (JpxerrnoException e2)
			{
				// If the second reader also throws, only the generic file panel is shown.
				box_info.add (BorderLayout.CENTER, new ImageFileInfoPanel (new MoiFile (filename)));
				flp_select.setFlip (0);
			}
		}

		// Repacks so the dialog resizes to the new panel, then moves it back inside the screen
		// work area.
		invalidate ();
		validate ();
		pack ();

		AwtX.moveWithinScreenWorkArea (this);
	}

@Override
public void				muiAction (
Object				source,
Object				action,
Object				extra
)
	{
		// The checks are separate ifs, so every event is tested against each source; action value
		// 256 from the standard buttons disposes of the dialog.
		if (source.equals (btn_std) &&
		    (action instanceof Integer))
		{
			switch (((Integer) action).intValue ())
			{
			 case 256:
				dispose ();
				break;
			}
		}

		if (source.equals (btn_refresh))
		{
			showInfo (fi_filename.getTheVar().get());
		}

		if (source.equals (fi_filename))
		{
			// Resets the subfile value so a new file does not inherit the previous file's
			// selection; showInfo then applies the new file's range to it.
			ni_subfile.setVar (new RefIntVar (0));

			showInfo (fi_filename.getTheVar().get());
			setDisable ();
		}

		// A new subfile number re-runs showInfo, which reads that subfile's header.
		if (source.equals (ni_subfile))
		{
			showInfo (fi_filename.getTheVar().get());
		}
	}
}
