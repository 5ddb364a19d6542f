/*
 * Builds the toolbar of icons for a video image viewer and turns icon clicks into actions. The
 * first constructor picks icons from the XXAP style and minimal-viewer flags, each icon carrying
 * an Integer command; the second takes its icons from a map file instead. effectToName and
 * effectToClickarg translate effect strings into icon names and commands, and pass unknown ones to
 * the superclass. muiAction sends Integer commands to the viewer's video control, to new sequence
 * dialogs or to the viewer's sourcery dialog, and forwards everything else to the superclass.
 */
import java.io.IOException;

   /**
	* ... PIXCI panel of buttons for common things.
	*/
   class PIXCIShortcutPanel 
		 extends ImageViewer1ShortcutPanel implements MuiInputee
   {
  // Private aliases.
		   protected PIXCIImageViewer iv;
		   protected VideoImageObj io;
		
		/**
		 * These are command codes carried as the Integer arg of icons and matched in muiAction.
		 * They must differ from the literal codes used below (0, 99, 1, -1, 109 and the rest), or
		 * two icons would land in the same case.
		 */
		static final int SEQRECORD				= 'a';
		static final int SNAP         = 's';
		static final int LIVE         = 'l';
		static final int UNLIVE       = 'd';
		static final int CAPTUREADJUST       = 'A';
		
		/**
		 * These are the codes for the TWAIN and Image-Pro icons. muiAction gives each acquire pair
		 * one shared case and each cancel pair one shared case, so a TWAIN click and its Image-Pro
		 * counterpart do the same thing.
		 */
		static final int TWAINACQUIRE         = 11252;
    static final int IPROACQUIRE          = 10185;
	  static final int TWAINCANCEL          = 11484;
	  static final int IPROCANCEL          = 10395;

		/**
		 * ...constructor.
		*/
		public PIXCIShortcutPanel(
			MuiInputee inputee, VideoImageObj io, PIXCIImageViewer iv)
   {
   // Call parent constructor.
      super( inputee, io, iv,
	 XXAP.isCViewStyle() ? (XXAP.sourceryMinimalViewer() ? 9 : 9)
		: (XXAP.sourceryMinimalViewer() ? 8 : 8),
	 XXAP.isCViewStyle() ? (XXAP.sourceryMinimalViewer() ? 1 : 1)
		: (XXAP.sourceryMinimalViewer() ? 1 : 2),
      XXAP.getPropInt("icon.iconwidth", 32),
      XXAP.getPropInt("icon.iconheight", 32));
   
   // Make local aliases.
      this.iv = iv;
      // This must be set before addLiveIcon runs below, because that method reads io to choose
      // "Snap" or "Flash" in its hints.
      this.io = io;
   
   // Determine if in seqbuf mode.
      boolean inseqbufmode = io.getMultipleMode() == 5 ||
       io.getMultipleMode() == 4;
   
   // Construct localization object.
      MoiFrases frases = new MoiFrases(this.getClass());
   
   // Create buffer navigation buttons.
      if  (( XXAP.isXXAPStyle() || XXAP.isICASStyle() || XXAP.isWatchGuardStyle() || XXAP.isROSFidsStyle()) && (!XXAP.sourceryMinimalViewer()))
      {
         // Buffer navigation args 0, 99, 1 and -1 are decoded in muiAction into goFirst, goLast
         // and goNextPrev with step +1 or -1. These four icons appear only for the four listed
         // styles, and never in the minimal viewer.
         addIcon(
            XXAP.propToHomePath("icon.buffirst"),
            "icon.buffirst",
            mesgBuffirst,
            new Integer(0),
            XXAP.getPropInt("keycode.buffirst", 0),
            "First Buffer");
         addIcon(
            XXAP.propToHomePath("icon.buflast"),
            "icon.buflast",
            mesgBuflast,
            new Integer(99),
            XXAP.getPropInt("keycode.buflast", 0),
            "Last Buffer");
         addIcon(
            XXAP.propToHomePath("icon.bufnext"),
            "icon.bufnext",
            mesgBufnext,
            new Integer(1),
            XXAP.getPropInt("keycode.bufnext", 0),
            "Next Buffer");
         addIcon(
            XXAP.propToHomePath("icon.bufprev"),
            "icon.bufprev",
            mesgBufprev,
            new Integer(-1),
            XXAP.getPropInt("keycode.bufprev", 0),
            "Previous Buffer");
      }
   
   // THE functions for the video viewer/object!
      if  (XXAP.isXXAPStyle() || XXAP.isICASStyle() || XXAP.isWatchGuardStyle() || XXAP.isROSFidsStyle())
      {
         // A grabber gets Snap and a generator gets Flash, but both send SNAP, so goSnap serves
         // either direction. An object that is both would get two icons with the same command.
         if(io.isVideoGrabber())
         {
            addIcon(
               XXAP.propToHomePath("icon.snap"),
               "icon.snap",
               frases.hint("Snap Video into Buffer"),
               new Integer(SNAP),
               XXAP.getPropInt("keycode.snap", 0),
               "Snap");
         }
         if(io.isVideoGenerator())
         {
            addIcon(XXAP.propToHomePath("icon.flash"), "icon.flash",
               frases.hint("Flash Video from Buffer"), new Integer(SNAP),
               XXAP.getPropInt("keycode.flash", 0), " Flash");
         }
         addLiveIcon(frases);
      }
   
         // Duplicate (67), palette (101) and zoom (122) match no case in muiAction's switch, so
         // their clicks reach the superclass.
         if (!XXAP.sourceryMinimalViewer() && (XXAP.isXXAPStyle() || XXAP.isICASStyle() || XXAP.isWatchGuardStyle() || XXAP.isROSFidsStyle()))
         {
            addIcon(
               XXAP.propToHomePath("icon.duplicate"),
               "icon.duplicate",
               frases.hint("Duplicate Image"),
               new Integer(67),
               XXAP.getPropInt("keycode.duplicate", 0),
               "Duplicate Image");
         }
   
         // Palette and zoom are added for every style, the minimal viewer included.
         addIcon(
            XXAP.propToHomePath("icon.palette"),
            "icon.palette",
            frases.hint("Palette"),
            new Integer(101),
            XXAP.getPropInt("keycode.palette", 0),
            "Viewer's Palette");
   
         addIcon(
            XXAP.propToHomePath("icon.zoom"),
            "icon.zoom",
            frases.hint("Zoom"),
            new Integer(122),
            XXAP.getPropInt("keycode.zoom", 0),
            "Zoom, Pan, Scroll");
   
   // Everything from here through the deactivation of seq-acquire is skipped for the minimal
   // viewer, including both sequence icons.
   if(! XXAP.sourceryMinimalViewer()) 
   {
         if ( XXAP.isXXAPStyle() || XXAP.isICASStyle() || XXAP.isWatchGuardStyle() || XXAP.isROSFidsStyle())
         {
            addIcon(
               XXAP.propToHomePath("icon.pixelcursor"),
               "icon.pixelcursor",
               frases.hint("Pixel Cursor"),
               new Integer(114),
               XXAP.getPropInt("keycode.pixelcursor", 0),
               "Cursor On/Off");
   
   	 // For these styles the resize icon follows the cursor icon; CView styles get it later, after
   	 // the sequence icons.
   	 addResizeIcon (frases);
         }
   
         if ( XXAP.isXXAPStyle() || XXAP.isICASStyle() || XXAP.isWatchGuardStyle() || XXAP.isROSFidsStyle())
         {
            addIcon(
               XXAP.propToHomePath("icon.pixelpeek"),
               "icon.pixelpeek",
               frases.hint("Pixel Peek"),
               new Integer(112),
               XXAP.getPropInt("keycode.pixelpeek", 0),
               "Pixel Peek");
         }
         // CView gets the same icon name and command 112 as the block above; only the hint
         // differs.
         if ( XXAP.isCViewStyle())
         {
            addIcon(
               XXAP.propToHomePath("icon.pixelpeek"),
               "icon.pixelpeek", 
               frases.hint("Pixel Spreadsheet"), 
               new Integer(112),
               XXAP.getPropInt("keycode.pixelpeek", 0), 
               "Pixel Peek"); 
         }
         addIcon(
            XXAP.propToHomePath("icon.pixelplot"),
            "icon.pixelplot",
            frases.hint("Pixel Plot"),
            new Integer(80),
            XXAP.getPropInt("keycode.pixelplot", 0),
            "Pixel Plot");
      if ( XXAP.isXXAPStyle() || XXAP.isICASStyle() || XXAP.isWatchGuardStyle() || XXAP.isROSFidsStyle())
      {
         addIcon(
            XXAP.propToHomePath("icon.histogram"),
            "icon.histogram",
            frases.hint("Histogram"),
            new Integer(72),
            XXAP.getPropInt("keycode.histogram", 0),
            "Histogram");
      	 
      }
      // SEQRECORD opens a PIXCISequenceBufferDialog from muiAction; the 109 icon below opens an
      // ImageSequencePlayDialog.
      addIcon(
         XXAP.propToHomePath("icon.seqcquire"),
         "icon.seqcquire",
         frases.hint("Sequence Acquire"),
         new Integer(SEQRECORD),
         XXAP.getPropInt("keycode.seqcquire", 0),
         "Video to Frame Buffers");
   
      addIcon(
         XXAP.propToHomePath("icon.seqdisplay"),
         "icon.seqdisplay",
         frases.hint("Sequence Display"),
         new Integer(109),
         XXAP.getPropInt("keycode.seqdisplay", 0),
         "Sequence Play");
   
         // Disable sequence acquire when in sequence buffer modes.
         // Sequence display is OK.
         boolean active = !inseqbufmode;
         // When io's multiple mode is 4 or 5 (inseqbufmode above), the acquire icon is made
         // inactive while display stays enabled. An IllegalArgumentException from setActive1 is
         // ignored so that construction still completes.
         try { setActive1("icon.seqcquire", active); }
           catch (IllegalArgumentException e2)
          { } // Let it ride if bad map.
		}
		
      if(XXAP.isCViewStyle())
   	addResizeIcon(frases);

		// The minimal viewer gets extra acquire and cancel icons for TWAIN or Image-Pro, with
		// keycode 0. The two checks are independent, so both pairs can be added.
		if ( XXAP.sourceryMinimalViewer())
		{

		 if ( XXAP.twainSourceryMinimalViewer() )
		 {

      addIcon(
         XXAP.propToHomePath("icon.twain.acquire"),
         "icon.twain.acquire",
         frases.hint("Acquire Image into TWAIN Application"),
         new Integer(TWAINACQUIRE),
         0,
         "TWAIN App: Acquire Image");

      addIcon(
         XXAP.propToHomePath("icon.twain.cancel"),
         "icon.twain.cancel",
         frases.hint("Cancel TWAIN Application Acquire"),
         new Integer(TWAINCANCEL),
         0,
         "TWAIN App: Cancel Acquire");

 			   // The pair starts inactive. If it were enabled, a click would still be routed by
 			   // muiAction to iv.dlg_sourcery.
 			   try {  
					 setActive1("icon.twain.acquire", false);
				   setActive1("icon.twain.cancel", false); 
		
					}
            catch (IllegalArgumentException e2)
          { } // Let it ride if bad map.
	}
		 if ( XXAP.imageproSourceryMinimalViewer() )
		 {


      addIcon(
         XXAP.propToHomePath("icon.imagepro.snap"),
         "icon.imagepro.snap",
         frases.hint("Snap Image into Image-Pro Workspace"),
         new Integer(IPROACQUIRE),
         0,
         "Image-Pro: Snap Image");

      addIcon(
         XXAP.propToHomePath("icon.imagepro.cancel"),
         "icon.imagepro.cancel",
         frases.hint("Cancel Image-Pro Acquisition Preview"),
         new Integer(IPROCANCEL),
         0,
         "Image-Pro: Cancel Preview"); 

 			   try {  
					 setActive1("icon.imagepro.snap", false);
				   setActive1("icon.imagepro.cancel", false); 
		
					}
            catch (IllegalArgumentException e2) { }  // Let it ride if bad map.
         }
	}
   } // end constructor 

	/**
	 * ...constructor without icons which are added from map file
	*/
	public PIXCIShortcutPanel(
		MuiInputee inputee, VideoImageObj io,
		PIXCIImageViewer iv, MoiFile mapfile)
		throws IOException
	{
	  // Icons come from the map file through the superclass; none of the style-dependent icons of
	  // the other constructor are added. The aliases are set only after super returns.
	  super(inputee, io, iv, mapfile);
	// Make local aliases.
		this.iv = iv;
		this.io = io;
	}

  /**
    * ... add the live/unlive icon for continuous snap or flash
    */
		protected void addLiveIcon(MoiFrases frases)
  {
    // This is a two-state icon. State 0, the initial index, shows the unlive image with a "start"
    // hint and sends 'l' (LIVE); the other state sends 'd' (UNLIVE). The hints say Snap for a
    // grabber and Flash otherwise.
    addIconN(
       // up-->down  go between Live state and UnLive state
       // up is a "start" button, down a "stop" button
       new String[]{
         XXAP.propToHomePath("icon.unlive"),
         XXAP.propToHomePath("icon.live")},
       "icon.unlive/live",
       new String[]{
          frases.hint("UnLive->Live - Start Continuous "
            + (io.isVideoGrabber() ? "Snap" : "Flash") ),
          frases.hint("Live->UnLive - Cease Continuous "
            + (io.isVideoGrabber() ? "Snap" : "Flash") )},
       new Object[]{new Integer('l'), new Integer('d')},
       new int[]{ XXAP.getPropInt("keycode.live", 0),
              XXAP.getPropInt("keycode.unlive", 0)},
       0, "UnLive(Live)");
    }

   /**
	 *  Return for effect string the icon name.
	*/
		protected String effectToName(
			String effect)
		{
				 // Spaces are removed and matching ignores case; for example, "Next Buffer"
				 // becomes "NextBuffer" and maps to icon.bufnext. Live and UnLive both name the
				 // single toggle icon. Unmatched strings go to the superclass without their
				 // spaces.
				 String nse = StringX.toNoSpace(effect);
				 if(nse.equalsIgnoreCase("Live"))
					return "icon.unlive/live";
				 if(nse.equalsIgnoreCase("UnLive"))
					return "icon.unlive/live";
         if(nse.equalsIgnoreCase("FirstBuffer"))
					return "icon.buffirst";
				 if(nse.equalsIgnoreCase("LastBuffer"))
					return "icon.buflast";
				 if(nse.equalsIgnoreCase("NextBuffer"))
					return "icon.bufnext";
				 if(nse.equalsIgnoreCase("PreviousBuffer"))
					return "icon.bufprev";
				 if(nse.equalsIgnoreCase("Snap"))
					return "icon.snap";
				 if(nse.equalsIgnoreCase("Flash"))
					return "icon.flash";
				 if(nse.equalsIgnoreCase("TWAINApp:AcquireImage"))
					return "icon.twain.acquire";
				 if(nse.equalsIgnoreCase("Image-Pro:SnapImage"))
					return "icon.imagepro.snap";
				 if(nse.equalsIgnoreCase("TWAINApp:CancelAcquire"))
					return "icon.twain.cancel";
				 if(nse.equalsIgnoreCase("Image-Pro:CancelPreview"))
					return "icon.imagepro.cancel";
          if(nse.equalsIgnoreCase("VideotoFrameBuffers"))
             return "icon.seqcquire";
				 else return super.effectToName(nse);
		}

   /**
 *  Return for effect string the inputee arg Object.
	*/
		protected Integer effectToClickarg(
			String effect)
		{
    // Remove spaces from effect.
				 String nse = StringX.toNoSpace(effect);
				 // Only Snap, Live and UnLive get a command here; for example, "Un Live" gives
				 // UNLIVE. Flash, though effectToName knows it, falls to the superclass like every
				 // other effect.
				 if(nse.equalsIgnoreCase("Snap")) { return new Integer(SNAP);}

				 if(nse.equalsIgnoreCase("Live")) { return new Integer(LIVE);}
				 if(nse.equalsIgnoreCase("UnLive")) { return new Integer(UNLIVE);}
					// Forward to superclass.
				 else return super.effectToClickarg(nse);
		}

  /**
 * Intercept, handle, and pass on action.
	*/
		public void muiAction(
			Object origin, Object command, Object info)
		{
    
      // Handle integer commands.
				if (command instanceof Integer)
				{
					// Handled cases return at once. An Integer that matches no case falls out of
					// the switch and, like a non-Integer command, is forwarded to the superclass
					// with info passed as null.
					switch (((Integer) command).intValue())
					{
           // These are the navigation codes from the buffer icons; each goes through the viewer's
           // video control.
           case 0:
              iv.getVideoControl().goFirst(false);
              return;
           case 99:
              iv.getVideoControl().goLast(false);
              return;
           case 1:
              iv.getVideoControl().goNextPrev(false, 1);
              return;
           case -1:
              iv.getVideoControl().goNextPrev(false, -1);
              return;
					case SNAP:
            iv.getVideoControl().goSnap(false);
              return;

					case LIVE:
            iv.getVideoControl().goLive(false);
              return;
					case UNLIVE:
            iv.getVideoControl().goUnLive(false);
              return;
              
              /// cancel maps to both TWAIN and Image-Pro cancel
     case TWAINCANCEL:
      // With no sourcery dialog the click is dropped, and because of the return it is not
      // forwarded either.
      case IPROCANCEL:
        	{

      PIXCITwainSourceryDialog sd = iv.dlg_sourcery ;

      if( sd != null )
        sd.commandCancel();

				return;
         }     
				// The dialog gets the clone() of the viewer's stored sequence-buffer parms, or
				// null when none is stored. The dialog registers itself as a vatcher and disposes
				// itself, so nothing is kept here.
				case SEQRECORD:
       {
   //	 Create and show sequence buffer dialog.
      	new PIXCISequenceBufferDialog(iv, iv.pxlib, io,
					iv,"Video to Frame Buffers",
					(PIXCISeqBufferParms) ((iv.subparms.thePIXCISeqBufferParms == null)
					 ? null : iv.subparms.thePIXCISeqBufferParms.clone()));
             	return;
				}
				// Sequence play follows the same pattern, using the superparms entry and an empty
				// final string.
				case 109:
       {
   //	 Create and show sequence play dialog.
      	new ImageSequencePlayDialog(iv, io, iv,
					(ImageSequencePlayParms) ((iv.superparms.theImageSequencePlayParms == null)
					 ? null : iv.superparms.theImageSequencePlayParms.clone()), "");
             	return;
				}
       // Acquire mirrors cancel: both codes call commandAcquire on the sourcery dialog when one
       // exists.
       case TWAINACQUIRE: 
      case IPROACQUIRE: 
        	{

      PIXCITwainSourceryDialog sd = iv.dlg_sourcery;

      if( sd != null )
        sd.commandAcquire();

				return;
        } //end IPROACQUIRE
}
}// endif instanceof_Integer

				// Forward command to ShortcutPanel.
					super.muiAction(origin, command, null);
		} // end of action

} // end class
