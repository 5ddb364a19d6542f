/*
 * Shows a capture adjust window for a Chrontel 5002 source on a PIXCI D board, with three choice
 * inputs: video mode, 8 or 16 bit data width, and color versus raw data display. The constructor
 * takes a per-unit state, either a clone from the shared keeper or defaults, builds the inputs and
 * the two-pane layout, and dispose() stores a copy of that state back. getMuiInput and setMuiInput
 * move values between the inputs and adjstate. widgetsToCameraAndFormat turns adjstate into
 * capture format fields, and formatToCameraAndWidgets reads the width and raw flag back from a
 * format. muiAction refreshes adjstate from the inputs before passing the event to the superclass.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;

/**
* Chrontel 5002-specific Capture Adjust panel for PIXCI D boards.
*/
class PIXCIDXXChrontel5002Adjust extends XCAPCaptureAdjust2 implements
      MuiInputee
{
   /**
    * Shared store of saved per-unit states. Its adjstate array has at least 16 slots after
    * loading, and getUnitID() indexes it both in the constructor and in dispose().
    */
   final PIXCIDXXChrontel5002Parms keeper = PIXCIDXXChrontel5002Parms.keeper;

   // Primary parms. On construction, these are set from the
   // PIXCIDXXChrontel5002State object kept for the unit number; on
   // dispose(), that object is updated from these parms.

   /**
   * Video mode selector.
   */
   MuiDoxInput dox_mode;

   /**
    * Width choice, holding 8 or 16 as listed in the constructor; it selects between the 8-bit and
    * 16-bit branches of widgetsToCameraAndFormat.
    */
   MuiDoxInput dox_format;

   /**
    * Display choice: 0 shows the color image and 1 the data image. Any nonzero value makes
    * widgetsToCameraAndFormat end by setting dataformat to 1.
    */
   MuiDoxInput dox_rawdata;

   /**
    * Working state for this unit. After construction it is the same object as the inherited
    * captadjparms, so changes made through either name are shared. getMuiInput and setMuiInput
    * keep its three fields in step with the inputs.
    */
   PIXCIDXXChrontel5002State adjstate = null;

   /**
   * Constructor.
   */
   public PIXCIDXXChrontel5002Adjust
      ( MuiFrame muiframe
      , Kpxlib kpxlib
      , VideoImageObj video
      , ImageVorkerVideo videoside
      , int unitnum
      , int unitfrom
      , String title
      )
   {
      // Must run first. getUnitID(), camstate and pan_ctrl, used below, are inherited and not
      // declared in this class.
      super
         ( muiframe
         , kpxlib
         , video
         , videoside
         , true
         , unitnum
         ); 

      // Start from a copy of the saved per-unit state, or from defaults
      // when bit 0 is set or nothing has been saved for this unit.
      //
      if ( (unitnum & 1) != 0 || keeper.adjstate[getUnitID()] == null )
      {
         // Defaults from PIXCIDXXChrontel5002State are the mode code built from 'C','N','T','1',
         // format 8 and rawdata 0. For example, unitnum 3 takes this path even if the slot for its
         // unit id holds saved state.
         captadjparms
         =
         adjstate
         =
         new PIXCIDXXChrontel5002State
            ( );
      }
      else
      {
         // A clone rather than the stored object, so edits made while the panel is open reach the
         // keeper only when dispose() stores its copy.
         captadjparms
         =
         adjstate
         =
         (PIXCIDXXChrontel5002State)
         keeper.adjstate[getUnitID()].clone
            ( );
      }

      // Allocate constraint-wrapped input controls.
      {
         // Phrase lookup keyed by this class; it is passed to every addItem call together with the
         // item label.
         MoiFrases frases = new MoiFrases
            ( this.getClass()
            );

         // Each input wraps a new RefIntVar seeded with the current adjstate value. adjstate
         // itself changes only when getMuiInput reads the var back.
         dox_mode
         =
         new MuiDoxInput
            (
            this
            , new RefIntVar
               (
               adjstate.videomode
               )
            , -1
            , true
            , 0
            );
         // Item values are the same IntX.CCCC mode codes that widgetsToCameraAndFormat compares
         // against. A new mode needs both an item here and matching 8-bit and 16-bit branches
         // there.
         dox_mode.addItem
            (
            frases
            , "CIF30"
            , IntX.CCCC
                 (
                 'C'
                 , '3'
                 , '0'
                 , 0
                 )
            , true
            );
         dox_mode.addItem
            (
            frases
            , "CIF25"
            , IntX.CCCC
                 (
                 'C'
                 , '2'
                 , '5'
                 , 0
                 )
            , true
            );
         dox_mode.addItem
            (
            frases
            , "CCIR-NTSC"
            , IntX.CCCC
                 (
                 'C'
                 , 'N'
                 , 'T'
                 , '1'
                 )
            , true
            );
         dox_mode.addItem
            (
            frases
            , "CCIR-PAL"
            , IntX.CCCC
                 (
                 'C'
                 , 'P'
                 , 'A'
                 , '1'
                 )
            , true
            );
         // Called only after the last addItem for this input, so the full item list is in place.
         dox_mode.fixVar
            ( );
   
         // The item values 8 and 16 are the only widths formatToCameraAndWidgets writes back, so a
         // width read from a format lands on one of these items.
         dox_format
         =
         new MuiDoxInput
            (
            this
            , new RefIntVar
               (
               adjstate.format
               )
            , -1
            , true
            , 0
            );
         dox_format.addItem
            (
            frases
            , "8 bit format"
            , 8
            , true
            );
         dox_format.addItem
            (
            frases
            , "16 bit format"
            , 16
            , true
            );
         dox_format.fixVar
            ( );

         // The values 0 and 1 are the only ones formatToCameraAndWidgets stores in rawdata.
         dox_rawdata
         =
         new MuiDoxInput
            (
            this
            , new RefIntVar
               (
               adjstate.rawdata
               )
            , -1
            , true
            , 0
            );
         dox_rawdata.addItem
            (
            frases
            , "Show Color Image"
            , 0
            , true
            );
         dox_rawdata.addItem
            (
            frases
            , "Show Data Image"
            , 1
            , true
            );
         dox_rawdata.fixVar
            ( );

      }

      // Sync local state from all widgets.
      getMuiInput(null); // Not via widget.

      // Resolves to an inherited one-argument overload, because this class overrides only the
      // four-argument setMuiDisable. It runs after getMuiInput(null), once adjstate mirrors the
      // inputs.
      setMuiDisable(camstate); // per camera limitations.

      // Primary pane layout.

      MuiBoxN pxd_panel
      = 
      new MuiBoxN
         ("PIXCI\u00AE D"
         , new GridBagLayout()
         );

      // The left pane holds the inherited pan_ctrl, anchored east in column 0.
      AwtX.gridBagAdd
         ( pxd_panel
         , 0
         , GridBagConstraints.RELATIVE
         , 1
         , 5
         , GridBagConstraints.EAST
         , pan_ctrl
         );

      MuiBoxN camera_panel
      = 
      new MuiBoxN
         ("Chrontel 5002"
         , new GridBagLayout()
         );

      // The right pane stacks its items in column 0 with RELATIVE placement, in this order: mode,
      // width, four note lines, display choice.
      AwtX.gridBagAdd
         ( camera_panel
         , 0
         , GridBagConstraints.RELATIVE
         , 1
         , 1
         , GridBagConstraints.WEST
         , dox_mode
         );

      AwtX.gridBagAdd
         ( camera_panel
         , 0
         , GridBagConstraints.RELATIVE
         , 1
         , 1
         , GridBagConstraints.WEST
         , dox_format
         , MuiStyle.getScaledVerticalInsets()   // ins
         );

      // The four labels form one note split over rows. The extra inset on this row and on the
      // width and display rows spaces the groups apart.
      AwtX.gridBagAdd
         ( camera_panel
         , 0
         , GridBagConstraints.RELATIVE
         , 1
         , 1
         , GridBagConstraints.WEST
         , new Label
              (
              "The above controls don't"
              )
         , MuiStyle.getScaledVerticalInsets()   // ins
         );

      AwtX.gridBagAdd
         ( camera_panel
         , 0
         , GridBagConstraints.RELATIVE
         , 1
         , 1
         , GridBagConstraints.WEST
         , new Label
              (
              "adjust the CH5002, but"
              )
         );

      AwtX.gridBagAdd
         ( camera_panel
         , 0
         , GridBagConstraints.RELATIVE
         , 1
         , 1
         , GridBagConstraints.WEST
         , new Label
              (
              "must be set to correspond"
              )
         );

      AwtX.gridBagAdd
         ( camera_panel
         , 0
         , GridBagConstraints.RELATIVE
         , 1
         , 1
         , GridBagConstraints.WEST
         , new Label
              (
              "to CH5002 settings."
              )
         );

      AwtX.gridBagAdd
         ( camera_panel
         , 0
         , GridBagConstraints.RELATIVE
         , 1
         , 1
         , GridBagConstraints.WEST
         , dox_rawdata
         , MuiStyle.getScaledVerticalInsets()   // ins
         );

      // Add subitems to window.

      swingSetLayout
         ( new BorderLayout()
         );

      // The Chrontel pane goes in the center and the PIXCI D pane at the west edge of the
      // BorderLayout.
      swingAdd
         ( "Center"
         , camera_panel
         );

      swingAdd
         ( "West"
         , pxd_panel
         );

      // pack() sizes the window to its panes before setDefaultLocation places it and setVisible
      // shows it.
      pack
         ( );

	  setDefaultLocation();

      setVisible
         ( true
         );

      // Hooks are set last, after the inputs, adjstate and the visible window all exist.
      super.setHooks();
   }

   /**
   * Saves the local state for this unit, then disposes.
   */
   public void dispose
      ( 
      )
   {
      // On construction, the PIXCIDXXChrontel5002State was copied from
      // PIXCIDXXChrontel5002Parms; store a copy of it back there.
      //
      keeper.adjstate[getUnitID()]
      =
      (PIXCIDXXChrontel5002State)
      adjstate.clone
         ( );

      // The state is stored before super.dispose(). The clone keeps the saved slot apart from this
      // panel's object, and a later panel for the same unit id with an even unitnum starts from
      // it.
      super.dispose
         ( );
   }

   /**
   *
   * Gets type of adjust panel for application code that wants to ensure
   * it is a capture-specific adjust.
   *
   * @return Adjust panel type.
   */
   public static int getAdjustPanelType
      ( )
   {
      // A fixed panel type for callers that check which adjust panel they hold.
      return 8;
   }

   /**
   * Gets widgetry to local sync.
   * This copies from widgetry to internal data fields.
   *
   * @param input Widget that changed, else null.
   */
   void getMuiInput
      ( Object input
      )
   {
      {
         // All three inputs are copied, whichever widget changed. The input argument matters only
         // to the superclass call below.
         adjstate.videomode
         =
         dox_mode.getTheVar
            ( )
         .get
            ( );
         adjstate.format
         =
         dox_format.getTheVar
            ( )
         .get
            ( );
         adjstate.rawdata
         =
         dox_rawdata.getTheVar
            ( )
         .get
            ( );
      }
      // The superclass syncs its own inputs after these three fields are set.
      super.getMuiInput
         ( input
         );
   }

   /**
   * Sets widgetry from local sync.
   * This copies internal data fields to widgetry.
   */
   void setMuiInput
      ( 
      )
   {
      {
         // The reverse of getMuiInput: pushes adjstate values into the inputs before the
         // superclass updates its own.
         dox_mode.updateVar
            ( adjstate.videomode
            );
         dox_format.updateVar
            ( adjstate.format
            );
         dox_rawdata.updateVar
            ( adjstate.rawdata
            );
      }

      super.setMuiInput
         ( 
         );

      return;
   }

   /**
   * Sets widget enablement; defers to the superclass.
   *
   * @param camstate result of XCAP_GETCAMERASTATE.
   */
   void setMuiDisable
      ( CameraState camstate
      , Jxcformat format
      , Jpxcamcard camcard
      , Jpxvidmode vidmode
      )
   {
      // There is no Chrontel-specific enablement; all four arguments pass through unchanged.
      super.setMuiDisable
         ( camstate
         , format
         , camcard
         , vidmode
         );
   }

   /**
   * Sets widget constraints. This is subclass-specific.
   *
   * @param camstate result of XCAP_GETCAMERASTATE.
   */
   void setMuiConstraints
      ( CameraState camstate
      , Jxcformat format
      , Jpxcamcard camcard
      , Jpxvidmode vidmode
      )
   {
      // There are no constraints of its own; the arguments are forwarded as given.
      super.setMuiConstraints
         ( camstate
         , format
         , camcard
         , vidmode
         );
   }

   /**
   * Sets local state to correspond to camera format.
   */
   void formatToCameraAndWidgets
      ( CameraState camstate
      , Jxcformat format
      , Jpxcamcard camcard
      , Jpxvidmode vidmode
      , Jpxvidparm vidparm
      )
   {
      // Maps known dataformat codes to a width: the first two give 8 and the last two give 16, the
      // same codes widgetsToCameraAndFormat writes. Any other code, including 1, leaves
      // adjstate.format as it was.
      if ( format . dataformat
           == 
           28962
         )
         adjstate.format
         =
         8
         ;
      if ( format . dataformat
           == 
           28994
         )
         adjstate.format
         =
         8
         ;
      if ( format . dataformat
           == 
           29010
         )
         adjstate.format
         =
         16
         ;
      if ( format . dataformat
           == 
           29042
         )
         adjstate.format
         =
         16
         ;
      // Raw data display is on exactly when dataformat is 1.
      if ( format . dataformat
           == 
           1
         )
      adjstate.rawdata
      =
      1
      ;
      else
      adjstate.rawdata
      =
      0
      ;
      // rsvd1[1] is checked last and wins: 0 gives 8 and 2 gives 16. This restores the width in
      // raw mode, where dataformat is 1 and matches none of the codes above. For example, CCIR-PAL
      // at 16 bits with raw display writes dataformat 1 and rsvd1[1] 2, and reading it back gives
      // format 16 and rawdata 1.
      if ( format.rsvd1[1] == 0 )
      adjstate.format
      =
      8
      ;
      if ( format.rsvd1[1] == 2 )
      adjstate.format
      =
      16
      ;
   }

   /**
   * Sets camera format and widgetry to correspond to camera.
   * Nothing to do for this panel.
   *
   * @param camstate
   */
   void cameraToFormatAndWidgets
      ( CameraState camstate
      , Jxcformat format
      , Jpxcamcard camcard
      , Jpxvidmode vidmode
      , Jpxvidparm vidparm
      )
   {
   }

   /**
    * Hands the source to the superclass's updateFromMui and returns; nothing Chrontel-specific is
    * read here.
    */
   protected void updateFromCamera
      ( Object sourse
      )
   {
      super.updateFromMui
         ( sourse
         );

      return;
   }

   /**
   * Sets camera format and camera state from widgetry.
   *
   * @param camstate subclass state by presently not used.
   * @param input Widget whose ->get() was action, else null.
   */
   void widgetsToCameraAndFormat
      ( CameraState camstate
      , Jxcformat format
      , Jpxcamcard camcard
      , Jpxvidmode vidmode
      , Jpxvidparm vidparm
      , Object input
      )
   {
      // Eight branches, one for each mode and width pair. The first match sets every geometry,
      // timing and marker field below. A pair that matches none leaves those fields as they were,
      // and only the raw override at the end can still change dataformat.
      if ( adjstate.videomode
           ==
           IntX.CCCC
              (
              'C'
              , '3'
              , '0'
              , 0
              )
           &&
           adjstate.format
           ==
           8
         )
      {
         // CIF30 and CIF25 share a 704 by 288 geometry and the same offsets and aspect. They
         // differ only in vbfields, which is 338 here and 282 for CIF25.
         format . pxform . xdim
         =
         704
         ;
         format . pxform . ydim
         =
         288
         ;
         format . hoffset
         =
         1
         ;
         format . voffset
         =
         0
         ;
         format . dataformat
         =
         28962
         ;
         format . pxform . xaspect
         =
         30
         ;
         format . pxform . yaspect
         =
         30
         ;
         format . rsvd1[1]
         =
         0
         ;
         format.pxform.vbfields
         =
         338
         ;
         format.pxform.vbsecs
         =
         10
         ;
         // 134 * 1000 / 10 is 13400 in integer arithmetic. The 8-bit CIF modes use this value and
         // the 8-bit CCIR modes use 266 * 1000 / 10, which is 26600.
         format . hclkfreq
         =
         134 * 1000 / 10
         ;
      }
         else if ( adjstate.videomode
           ==
           IntX.CCCC
              (
              'C'
              , '2'
              , '5'
              , 0
              )
           &&
           adjstate.format
           ==
           8
         )
      {
         format . pxform . xdim
         =
         704
         ;
         format . pxform . ydim
         =
         288
         ;
         format . hoffset
         =
         1
         ;
         format . voffset
         =
         0
         ;
         format . dataformat
         =
         28962
         ;
         format . pxform . xaspect
         =
         30
         ;
         format . pxform . yaspect
         =
         30
         ;
         format . rsvd1[1]
         =
         0
         ;
         format.pxform.vbfields
         =
         282
         ;
         format.pxform.vbsecs
         =
         10
         ;
         format . hclkfreq
         =
         134 * 1000 / 10
         ;
      }
          else if ( adjstate.videomode
           ==
           IntX.CCCC
              (
              'C'
              , 'N'
              , 'T'
              , '1'
              )
           &&
           adjstate.format
           ==
           8
         )
      {
         // CCIR-NTSC uses 1392 by 257 with voffset 15, while CCIR-PAL uses 1408 by 288. Both set
         // xaspect 60 against yaspect 30, where the CIF modes set 30 and 30.
         format . pxform . xdim
         =
         1392
         ;
         format . pxform . ydim
         =
         257
         ;
         format . hoffset
         =
         1
         ;
         format . voffset
         =
         15
         ;
         format . dataformat
         =
         28994
         ;
         format . pxform . xaspect
         =
         60
         ;
         format . pxform . yaspect
         =
         30
         ;
         format . rsvd1[1]
         =
         0
         ;
         format.pxform.vbfields
         =
         300
         ;
         format.pxform.vbsecs
         =
         10
         ;
         format . hclkfreq
         =
         266 * 1000 / 10
         ;
      }
          else if ( adjstate.videomode
           ==
           IntX.CCCC
              (
              'C'
              , 'P'
              , 'A'
              , '1'
              )
           &&
           adjstate.format
           ==
           8
         )
      {
         format . pxform . xdim
         =
         1408
         ;
         format . pxform . ydim
         =
         288
         ;
         // CCIR-PAL's horizontal offset depends on width, 21 at 8 bits and 9 at 16 bits. Every
         // other branch uses 1.
         format . hoffset
         =
         21
         ;
         format . voffset
         =
         15
         ;
         format . dataformat
         =
         28994
         ;
         format . pxform . xaspect
         =
         60
         ;
         format . pxform . yaspect
         =
         30
         ;
         format . rsvd1[1]
         =
         0
         ;
         format.pxform.vbfields
         =
         250
         ;
         format.pxform.vbsecs
         =
         10
         ;
         format . hclkfreq
         =
         266 * 1000 / 10
         ;
      }
         else if ( adjstate.videomode
           ==
           IntX.CCCC
              (
              'C'
              , '3'
              , '0'
              , 0
              )
           &&
           adjstate.format
           ==
           16
         )
      {
         format . pxform . xdim
         =
         704
         ;
         format . pxform . ydim
         =
         288
         ;
         format . hoffset
         =
         1
         ;
         format . voffset
         =
         0
         ;
         format . dataformat
         =
         (
         29010
         )
         ;
         format . pxform . xaspect
         =
         30
         ;
         format . pxform . yaspect
         =
         30
         ;
         // rsvd1[1] is 2 in every 16-bit branch and 0 in every 8-bit branch;
         // formatToCameraAndWidgets relies on this to recover the width.
         format . rsvd1[1]
         =
         2
         ;
         format.pxform.vbfields
         =
         338
         ;
         format.pxform.vbsecs
         =
         10
         ;
         // 16-bit CIF sets 6800 where 8-bit CIF sets 13400. 16-bit CCIR sets 13400 where 8-bit
         // CCIR sets 26600.
         format . hclkfreq
         =
         6800
         ;
      }
         else if ( adjstate.videomode
           ==
           IntX.CCCC
              (
              'C'
              , '2'
              , '5'
              , 0
              )
           &&
           adjstate.format
           ==
           16
         )
      {
         format . pxform . xdim
         =
         704
         ;
         format . pxform . ydim
         =
         288
         ;
         format . hoffset
         =
         1
         ;
         format . voffset
         =
         0
         ;
         format . dataformat
         =
         29010
         ;
         format . pxform . xaspect
         =
         30
         ;
         format . pxform . yaspect
         =
         30
         ;
         format . rsvd1[1]
         =
         2
         ;
         format.pxform.vbfields
         =
         282
         ;
         format.pxform.vbsecs
         =
         10
         ;
         format . hclkfreq
         =
         6800
         ;
      }
          else if ( adjstate.videomode
           ==
           IntX.CCCC
              (
              'C'
              , 'N'
              , 'T'
              , '1'
              )
           &&
           adjstate.format
           ==
           16
         )
      {
         format . pxform . xdim
         =
         1392
         ;
         format . pxform . ydim
         =
         257
         ;
         format . hoffset
         =
         1
         ;
         format . voffset
         =
         15
         ;
         format . dataformat
         =
         29042
         ;
         format . pxform . xaspect
         =
         60
         ;
         format . pxform . yaspect
         =
         30
         ;
         format . rsvd1[1]
         =
         2
         ;
         format.pxform.vbfields
         =
         300
         ;
         format.pxform.vbsecs
         =
         10
         ;
         format . hclkfreq
         =
         134 * 1000 / 10
         ;
      }
          else if ( adjstate.videomode
           ==
           IntX.CCCC
              (
              'C'
              , 'P'
              , 'A'
              , '1'
              )
           &&
           adjstate.format
           ==
           16
         )
      {
         format . pxform . xdim
         =
         1408
         ;
         format . pxform . ydim
         =
         288
         ;
         format . hoffset
         =
         9
         ;
         format . voffset
         =
         15
         ;
         format . dataformat
         =
         29042
         ;
         format . pxform . xaspect
         =
         60
         ;
         format . pxform . yaspect
         =
         30
         ;
         format . rsvd1[1]
         =
         2
         ;
         format.pxform.vbfields
         =
         250
         ;
         format.pxform.vbsecs
         =
         10
         ;
         format . hclkfreq
         =
         134 * 1000 / 10
         ;
      }
      // Raw data display overrides the chosen data format.
      if ( adjstate.rawdata != 0)
      format . dataformat = 1;
   }

   /**
   * Action callback from the panel's inputs.
   */
   public void muiAction
   ( Object source
   , Object target
   , Object extra
   )
   {
      // This method isn't dox-specific -- it gets all other kind of
      // *Input's as well.

      if ( source instanceof MuiInput )
      getMuiInput
      ( source
      );

      // adjstate already holds the changed value when muiAction1 handles the event. Only source
      // and target are passed on; extra is dropped.
      super.muiAction1
      ( source
      , target
      );
   }

}
