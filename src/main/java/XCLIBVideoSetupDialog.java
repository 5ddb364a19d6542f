/*
 * Shows a tabbed dialog for editing one image object's video capture state through pxlib. The
 * constructor reads the state into the shared working copy vidstate. From the board model and
 * submodel that pxlib reports for the unit, it builds only the matching editor panels, each seeded
 * with a part of vidstate. It places them in a top card set and a nested "Custom" card set. Panel
 * edits arrive in muiAction, which stores the reported part in vidstate, has pxlib normalize it
 * and pushes the result back to every panel through updateVar. The standard buttons call apply,
 * which defines the state in pxlib, sets the video configuration, notifies pxlib's observers and
 * reconfigures each unit; a "close" message from pxlib disposes the dialog.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Observable;
import java.util.Observer;

/**
 * As a MuiInputee it receives the panels', cards' and buttons' events in muiAction. As an Observer
 * it receives pxlib's broadcasts in update, which only acts on "close".
 */
class XCLIBVideoSetupDialog
      extends MuiDialog
      implements MuiInputee, Observer
{
/** XCLIB Access..*/
Kpxlib pxlib;
/** VideoImageObject associated with this..*/
VideoImageObj imageobj;
/** Unit for imageobj..*/
int unit;

/** Dialog..*/
      MuiStdBtn btn_std;
/** Update panels this..*/
      MuiButton btn_update;

/** Interim pixci variables data . .*/
      Kpxvidstate vidstate = new Kpxvidstate();

/** Component defining camera selections..*/
      Component pan_camera;

/** Variables controls..*/
      KpxvidformatPanel pck_pxvidformat;
      /**
       * These editor panel fields stay null unless the constructor's model switch creates them.
       * The card building and updateVar both test each one for null, so a new panel must be added
       * to the switch, the card list and updateVar together.
       */
      KpxvidimagePanel pck_pxvidimage;
      KpxvidresPanel pck_pxvidres;
      KpxvidmodePanel pck_pxvidmode;
      Kxcsv2formatSV2Panel pck_xcsv2formatSV2;
      Kxcsv2formatSV3Panel pck_xcsv2formatSV3;
      Kxcsv2formatSV4Panel pck_xcsv2formatSV4;
      Kxcsv2formatSV5Panel pck_xcsv2formatSV5;
      Kxcsv2formatSV6Panel pck_xcsv2formatSV6;
      Kxcsv7formatSV7Panel pck_xcsv7formatSV7;
      Kxcsv7formatStdPanel pck_xcsv7formatStd;
      Kxca310formatPanel pck_xca310format;
      Kxca310formatPanel pck_xca110format;
      Kxca310modePanel pck_xca310mode;
      Kxca310modePanel pck_xca110mode;
      Kxca310formatStdPanel pck_xca310formatStd;
      Kxca310formatStdPanel pck_xca110formatStd;
      Kxcsv2formatStdPanel pck_xcsv2formatStd;
      Kxcsv8formatPanel pck_xcsv8format;
      Kxcsv8modePanel pck_xcsv8mode;
      Kxcsv8formatStdPanel pck_xcsv8formatStd;
      Kxcsv2modeSV2Panel pck_xcsv2modeSV2;
      KxcdxxformatPanel pck_xcdxxformat;
      KxcdxxformatDalsaPanel pck_xcdxxformatDalsa;
      KxcdxxformatHitachiPanel pck_xcdxxformatHitachi;
      KxcdxxformatKodakPanel pck_xcdxxformatKodak;
      KxcdxxformatKodakTcnPanel pck_xcdxxformatKodakTcn;
      KxcaxxformatReticonPanel pck_xcaxxformatReticon;
      Kxccl3sdformatPanel pck_xccl3sdformat;

/** Messages..*/
      Frase mesgCustom;

/******************************
*
* Constructor for XCLIBVideoSetupDialog..
*
******************************
*/
  public
      XCLIBVideoSetupDialog(MuiFrame frame,
          MuiInputee inputee,
          Kpxlib pxlib,
          VideoImageObj imageobj)
        throws JpxerrnoException
   {
      // The window title is the image object's name, a space, then _VideoSetupTitle.
      super(frame
         ,inputee
         ,imageobj.getName() +" "+ _VideoSetupTitle
         ,false
         ,100);

      // This phrase object is passed with every card and button label below, and it builds
      // mesgCustom, so it must exist before any of them.
      MoiFrases phrase = new MoiFrases(this.getClass());
      setNameTitleSpc(imageobj.getName()
             ,phrase
             ,_VideoSetupTitle);

      // pxlib, imageobj and unit are set before any panel is built, because the getState read and
      // the model switch below both depend on them.
      this.pxlib = pxlib;
      this.imageobj = imageobj;
      this.unit = imageobj.getUnitID();

      // The {0} placeholders are filled in muiAction with pxlib.getBoardNameAndNoun() each time
      // the "Custom" card is chosen.
      mesgCustom=phrase.fxyz("The Video Setup 'Custom' settings"
         +" are not intended for casual experimentation!"
         +"  The operator must select settings which"
         +" are consistent with the known features of the {0},"
         +" rather than trying various settings"
         +" to determine or extend the capabilities of the {0}."
         +"  Invalid settings may not be corrected"
         +" and will adversely affect functionality of the {0}!");


    // Read state..
      pxlib.getState(0,31232
         +this.imageobj.getDefineState()
            ,vidstate);

    // Video Limits configuration variables..
      pck_pxvidformat = new KpxvidformatPanel(this,vidstate.vidformat);

      // Every panel is seeded from a part of vidstate, so these constructions must follow the
      // getState read above. That read uses the same 31232 plus getDefineState() selector as the
      // refresh in muiAction and the defineState and setVideoConfig calls in apply, so the four
      // must stay in step.
      pck_pxvidimage = new KpxvidimagePanel(this,vidstate.vidimage);

      // The resolution and mode panels also receive vidstate.vidformat, and updateVar passes it to
      // them again with their own part. A change to the format is therefore reflected in these
      // panels as well as in the limits panel.
      pck_pxvidres = new KpxvidresPanel(this
         ,vidstate.vidres
         ,vidstate.vidformat
         ,"");

      pck_pxvidmode
         = new KpxvidmodePanel(this
         ,vidstate.vidmode
         ,vidstate.vidformat);

      // The model that pxlib reports for this unit decides which board-specific panels exist. For
      // example, model 1 gets the SV2 format, xcsv2 standard and xcsv2 mode panels, while model 2
      // gets the SV3 format panel in place of SV2. Any model not listed reaches default and keeps
      // only the four standard panels built above.
      switch(pxlib.getConfModel(unit)) {

   // Models 1, 2, 4, 10 and, further down, 19 differ only in which xcsv2 format panel class they
   // build. All of them share the xcsv2formatStd and xcsv2modeSV2 panels, which read
   // vidstate.xcsv2format and vidstate.xcsv2mode.
   case 1:
      pck_xcsv2formatSV2
            = new Kxcsv2formatSV2Panel(this,vidstate.xcsv2format);
      // The standard-format panels receive the whole vidstate, pxlib and the model number, not
      // just one part. updateVar likewise hands them the full vidstate.
      pck_xcsv2formatStd
            = new Kxcsv2formatStdPanel(this,vidstate,pxlib
               ,pxlib.getConfModel(unit));
      pck_xcsv2modeSV2
            = new Kxcsv2modeSV2Panel(this,vidstate.xcsv2mode);
      break;
   case 2:
      pck_xcsv2formatSV3
            = new Kxcsv2formatSV3Panel(this,vidstate.xcsv2format);
      pck_xcsv2formatStd
            = new Kxcsv2formatStdPanel(this,vidstate,pxlib
               ,pxlib.getConfModel(unit));
      pck_xcsv2modeSV2
            = new Kxcsv2modeSV2Panel(this,vidstate.xcsv2mode);
      break;
   case 4:
      pck_xcsv2formatSV4
            = new Kxcsv2formatSV4Panel(this,vidstate.xcsv2format);
      pck_xcsv2formatStd
            = new Kxcsv2formatStdPanel(this,vidstate,pxlib
               ,pxlib.getConfModel(unit));
      pck_xcsv2modeSV2
            = new Kxcsv2modeSV2Panel(this,vidstate.xcsv2mode);
      break;
   case 10:
      pck_xcsv2formatSV5
            = new Kxcsv2formatSV5Panel(this,vidstate.xcsv2format);
      pck_xcsv2formatStd
            = new Kxcsv2formatStdPanel(this,vidstate,pxlib
               ,pxlib.getConfModel(unit));
      pck_xcsv2modeSV2
            = new Kxcsv2modeSV2Panel(this,vidstate.xcsv2mode);
      break;
   // In this large model group the capture-control panels depend on the submodel. The tests below
   // are independent ifs, not an else chain, so a submodel matching two tests gets both
   // assignments. A later assignment to the same field replaces the earlier one.
   case 5: case 6: case 8: case 11: case 12: case 14: case 15:
   case 17: case 18: case 20: case 21: case 22: case 23: case 24:
   case 25: case 26: case 27: case 28: case 29: case 30: case 31:
   case 32: case 33: case 34: case 35: case 36: case 37: case 38:
   case 39: case 40: case 41: case 42: case 43: case 45: case 46:
   case 48: case 49: case 50: case 51: case 52: case 54: case 55:
   case 56: case 57: case 58: case 60: case 61: case 62: case 63:
   case 64: case 65: case 66: case 67: case 68: case 69: case 71:
   case 72: case 73: case 74: case 75: case 76: case 77: case 78:
   case 79: case 80: case 81: case 82: case 83:
      // A submodel in this list gets the pck_xcdxxformatDalsa panel bound to vidstate.xcdxxformat.
      if(pxlib.getConfSubmodel(unit) == 258
            || pxlib.getConfSubmodel(unit) == 321
            || pxlib.getConfSubmodel(unit) == 322
            || pxlib.getConfSubmodel(unit) == 257
            || pxlib.getConfSubmodel(unit) == 320
            || pxlib.getConfSubmodel(unit) == 267
            || pxlib.getConfSubmodel(unit) == 269
            || pxlib.getConfSubmodel(unit) == 271
            || pxlib.getConfSubmodel(unit) == 273
            || pxlib.getConfSubmodel(unit) == 275
            || pxlib.getConfSubmodel(unit) == 277
            || pxlib.getConfSubmodel(unit) == 279
            || pxlib.getConfSubmodel(unit) == 281
            || pxlib.getConfSubmodel(unit) == 283
            || pxlib.getConfSubmodel(unit) == 286
            || pxlib.getConfSubmodel(unit) == 268
            || pxlib.getConfSubmodel(unit) == 270
            || pxlib.getConfSubmodel(unit) == 272
            || pxlib.getConfSubmodel(unit) == 274
            || pxlib.getConfSubmodel(unit) == 276
            || pxlib.getConfSubmodel(unit) == 278
            || pxlib.getConfSubmodel(unit) == 280
            || pxlib.getConfSubmodel(unit) == 282
            || pxlib.getConfSubmodel(unit) == 284
            || pxlib.getConfSubmodel(unit) == 287
            || pxlib.getConfSubmodel(unit) == 285
            || pxlib.getConfSubmodel(unit) == 288
            || pxlib.getConfSubmodel(unit) == 289
            || pxlib.getConfSubmodel(unit) == 290
            || pxlib.getConfSubmodel(unit) == 291
            || pxlib.getConfSubmodel(unit) == 292
            || pxlib.getConfSubmodel(unit) == 293
            || pxlib.getConfSubmodel(unit) == 294
            || pxlib.getConfSubmodel(unit) == 295
            || pxlib.getConfSubmodel(unit) == 296
            || pxlib.getConfSubmodel(unit) == 308
            || pxlib.getConfSubmodel(unit) == 309
            || pxlib.getConfSubmodel(unit) == 310
            || pxlib.getConfSubmodel(unit) == 259
            || pxlib.getConfSubmodel(unit) == 260
            || pxlib.getConfSubmodel(unit) == 311
            || pxlib.getConfSubmodel(unit) == 312
            || pxlib.getConfSubmodel(unit) == 313
            || pxlib.getConfSubmodel(unit) == 314
            || pxlib.getConfSubmodel(unit) == 315
            || pxlib.getConfSubmodel(unit) == 297
            || pxlib.getConfSubmodel(unit) == 300
            || pxlib.getConfSubmodel(unit) == 303
            || pxlib.getConfSubmodel(unit) == 298
            || pxlib.getConfSubmodel(unit) == 301
            || pxlib.getConfSubmodel(unit) == 304
            || pxlib.getConfSubmodel(unit) == 299
            || pxlib.getConfSubmodel(unit) == 302
            || pxlib.getConfSubmodel(unit) == 305
            || pxlib.getConfSubmodel(unit) == 316
            || pxlib.getConfSubmodel(unit) == 317
            || pxlib.getConfSubmodel(unit) == 318
            || pxlib.getConfSubmodel(unit) == 319
            || pxlib.getConfSubmodel(unit) == 306
            || pxlib.getConfSubmodel(unit) == 307
            || pxlib.getConfSubmodel(unit) == 334
            || pxlib.getConfSubmodel(unit) == 353
            || pxlib.getConfSubmodel(unit) == 324
            || pxlib.getConfSubmodel(unit) == 325
            || pxlib.getConfSubmodel(unit) == 323
            || pxlib.getConfSubmodel(unit) == 326
            || pxlib.getConfSubmodel(unit) == 327
            || pxlib.getConfSubmodel(unit) == 261
            || pxlib.getConfSubmodel(unit) == 262
            || pxlib.getConfSubmodel(unit) == 263
            || pxlib.getConfSubmodel(unit) == 264
            || pxlib.getConfSubmodel(unit) == 265
            || pxlib.getConfSubmodel(unit) == 266
            || pxlib.getConfSubmodel(unit) == 328
            || pxlib.getConfSubmodel(unit) == 329
            || pxlib.getConfSubmodel(unit) == 330
            || pxlib.getConfSubmodel(unit) == 331
            || pxlib.getConfSubmodel(unit) == 332
            || pxlib.getConfSubmodel(unit) == 333
            || pxlib.getConfSubmodel(unit) == 352) {
         pck_xcdxxformatDalsa
               = new KxcdxxformatDalsaPanel(this,vidstate.xcdxxformat);
      }

      // This second submodel list fills the same field with the same panel class as the list
      // above. A submodel in either list ends up with one such panel.
      if(pxlib.getConfSubmodel(unit) == 1793
            || pxlib.getConfSubmodel(unit) == 1794
            || pxlib.getConfSubmodel(unit) == 1795
            || pxlib.getConfSubmodel(unit) == 1796
            || pxlib.getConfSubmodel(unit) == 1797
            || pxlib.getConfSubmodel(unit) == 1798
            || pxlib.getConfSubmodel(unit) == 1799
            || pxlib.getConfSubmodel(unit) == 1800
            || pxlib.getConfSubmodel(unit) == 1801
            || pxlib.getConfSubmodel(unit) == 1802
            || pxlib.getConfSubmodel(unit) == 1803
            || pxlib.getConfSubmodel(unit) == 1804
            || pxlib.getConfSubmodel(unit) == 1805
            || pxlib.getConfSubmodel(unit) == 1806
            || pxlib.getConfSubmodel(unit) == 1807) {
         pck_xcdxxformatDalsa
               = new KxcdxxformatDalsaPanel(this,vidstate.xcdxxformat);
      }

      // Submodels 513, 515 and 514 each build the same format panel class and also a camera info
      // panel in pan_camera. 513 and 515 differ only in the label strings passed to the switches
      // panel.
      if(pxlib.getConfSubmodel(unit) == 513) {
         pck_xcdxxformatHitachi
               = new KxcdxxformatHitachiPanel(this,vidstate.xcdxxformat);
         // In these three cases, the switches and description parts take the second and fourth
         // argument positions of MuiBorderPanel. Most of the other camera info panels below use
         // the first and fifth positions.
         pan_camera = new MuiBorderPanel(null
            ,new HitachiKPF100Switches(null
               ,null
               ,"KP-F100", "KP-F100", 0)
            ,null
            ,new HitachiKPF100Description()
            ,null);
      }
      if(pxlib.getConfSubmodel(unit) == 515) {
         pck_xcdxxformatHitachi
               = new KxcdxxformatHitachiPanel(this,vidstate.xcdxxformat);
         pan_camera = new MuiBorderPanel(null
            ,new HitachiKPF100Switches(null
               ,null
               ,"KP-F100C", "KP-F100C", 0)
            ,null
            ,new HitachiKPF100Description()
            ,null);
      }
      if(pxlib.getConfSubmodel(unit) == 514) {
         pck_xcdxxformatHitachi
               = new KxcdxxformatHitachiPanel(this,vidstate.xcdxxformat);
         pan_camera = new MuiBorderPanel(null
            ,new HitachiKPF110Switches(null ,null)
            ,null
            ,new HitachiKPF110Description()
            ,null);
      }

      // This test and the ones after it up to the Kodak lists only set pan_camera and build no
      // format panel. For such a submodel, the fallback after them supplies the generic
      // capture-control panel.
      if(pxlib.getConfSubmodel(unit) == 1537) {
         pan_camera = new MuiBorderPanel(
                  new PulnixTM1010Switches(null ,null)
            ,null
            ,null
            ,null
            ,new PulnixTM1010Description());
      }
      // This camera info panel has only a switches part and no description.
      if(pxlib.getConfSubmodel(unit) == 3329) {
         pan_camera = new MuiBorderPanel(
                  new SensorsUnlimited320Switches(null,null)
            ,null
            ,null
            ,null
            ,null);
      }
      if(pxlib.getConfSubmodel(unit) == 2561) {
         pan_camera = new MuiBorderPanel(
                  new TakenakaFC1300Switches(null,null)
            ,null
            ,null
            ,null
            ,new TakenakaFC1300Description());
      }
      if(pxlib.getConfSubmodel(unit) == 1544) {
         pan_camera = new MuiBorderPanel(
                  new PulnixTM1020Switches(null,null)
            ,null
            ,null
            ,null
            ,new PulnixTM1020Description());
      }
      if(pxlib.getConfSubmodel(unit) == 1541) {
         pan_camera = new MuiBorderPanel(
                  new PulnixTM1300Switches(null,null)
            ,null
            ,null
            ,null
            ,new PulnixTM1300Description());
      }
      if(pxlib.getConfSubmodel(unit) == 1543) {
         pan_camera = new MuiBorderPanel(
                  new PulnixTM6710Switches(null,null)
            ,null
            ,null
            ,null
            ,new PulnixTM6710Description());
      }
      if(pxlib.getConfSubmodel(unit) == 1542) {
         pan_camera = new MuiBorderPanel(
                  new PulnixTMC9700Switches(null,null)
            ,null
            ,null
            ,null
            ,new PulnixTMC9700Description());
      }
      if(pxlib.getConfSubmodel(unit) == 1538) {
         pan_camera = new MuiBorderPanel(
                  new PulnixTM1040Switches(null,null)
            ,null
            ,null
            ,null
            ,new PulnixTM1040Description());
      }
      // This submodel places its switches and description in the second and fourth positions and
      // passes the same model string to both.
      if(pxlib.getConfSubmodel(unit) == 1539) {
         pan_camera = new MuiBorderPanel(
                  null
            ,new PulnixTM1000Switches(null,null,"TM1000")
            ,null
            ,new PulnixTM1000Description("TM1000")
            ,null);
      }
      // Two submodels share the same camera info panel.
      if(pxlib.getConfSubmodel(unit) == 2817
            || pxlib.getConfSubmodel(unit) == 2818) {
         pan_camera = new MuiBorderPanel(
                  new DVC1300Switches(null,null)
            ,null
            ,null
            ,null
            ,new DVC1300Description());
      }

      // A submodel in this list gets the pck_xcdxxformatKodak panel.
      if(pxlib.getConfSubmodel(unit) == 769
            || pxlib.getConfSubmodel(unit) == 770
            || pxlib.getConfSubmodel(unit) == 771
            || pxlib.getConfSubmodel(unit) == 772
            || pxlib.getConfSubmodel(unit) == 773
            || pxlib.getConfSubmodel(unit) == 774
            || pxlib.getConfSubmodel(unit) == 775
            || pxlib.getConfSubmodel(unit) == 776
            || pxlib.getConfSubmodel(unit) == 777
            || pxlib.getConfSubmodel(unit) == 778
            || pxlib.getConfSubmodel(unit) == 779
            || pxlib.getConfSubmodel(unit) == 780
            || pxlib.getConfSubmodel(unit) == 781
            || pxlib.getConfSubmodel(unit) == 782
            || pxlib.getConfSubmodel(unit) == 786
            || pxlib.getConfSubmodel(unit) == 787
            || pxlib.getConfSubmodel(unit) == 788
            || pxlib.getConfSubmodel(unit) == 789
            || pxlib.getConfSubmodel(unit) == 790
            || pxlib.getConfSubmodel(unit) == 791
            || pxlib.getConfSubmodel(unit) == 792
            || pxlib.getConfSubmodel(unit) == 793
            || pxlib.getConfSubmodel(unit) == 794
            || pxlib.getConfSubmodel(unit) == 795
            || pxlib.getConfSubmodel(unit) == 796
            || pxlib.getConfSubmodel(unit) == 797
            || pxlib.getConfSubmodel(unit) == 798
            || pxlib.getConfSubmodel(unit) == 799
            || pxlib.getConfSubmodel(unit) == 800
            || pxlib.getConfSubmodel(unit) == 801
            || pxlib.getConfSubmodel(unit) == 802
            || pxlib.getConfSubmodel(unit) == 803
            || pxlib.getConfSubmodel(unit) == 804) {
         pck_xcdxxformatKodak
               = new KxcdxxformatKodakPanel(this,vidstate.xcdxxformat);
      }
      // Submodels 794, 795 and 798 also appear in the list above, so they get both this panel and
      // the previous one. Each later appears as its own "Capture Control" card, and both edit
      // vidstate.xcdxxformat.
      if(pxlib.getConfSubmodel(unit) == 794
            || pxlib.getConfSubmodel(unit) == 795
            || pxlib.getConfSubmodel(unit) == 798) {
         pck_xcdxxformatKodakTcn
               = new KxcdxxformatKodakTcnPanel(this,vidstate.xcdxxformat);
      }

      // Submodel 0 gets the generic capture-control panel, which also receives the model number.
      if(pxlib.getConfSubmodel(unit) == 0) {
         pck_xcdxxformat
               = new KxcdxxformatPanel(this,vidstate.xcdxxformat
               ,pxlib.getConfModel(unit));
      }

      // This fallback builds the generic panel when no submodel test above produced a
      // capture-control panel. For example, submodel 1537 only sets pan_camera and then gets the
      // generic panel here, so every model in this group ends with at least one capture-control
      // panel.
      if(pck_xcdxxformatDalsa == null
            && pck_xcdxxformatHitachi == null
            && pck_xcdxxformatKodak == null
            && pck_xcdxxformatKodakTcn == null
            && pck_xcaxxformatReticon == null
            && pck_xcdxxformat == null) {
         pck_xcdxxformat
               = new KxcdxxformatPanel(this,vidstate.xcdxxformat
               ,pxlib.getConfModel(unit));
      }

  break;
   // Model 7 builds the generic capture-control panel. It also builds the pck_xcaxxformatReticon
   // panel whatever the submodel, so it shows two "Capture Control" cards.
   case 7:
      pck_xcdxxformat
            = new KxcdxxformatPanel(this,vidstate.xcdxxformat
            ,pxlib.getConfModel(unit));

      if(pxlib.getConfSubmodel(unit) == 0) {
         pck_xcaxxformatReticon
               = new KxcaxxformatReticonPanel(this,vidstate.xcdxxformat );
      }
      else {
         pck_xcaxxformatReticon
               = new KxcaxxformatReticonPanel(this,vidstate.xcdxxformat);
      }
      break;
   // Models 13 and 16 get only the xccl3sd panel, which also edits vidstate.xcdxxformat and
   // receives the model number.
   case 13:
   case 16:
      pck_xccl3sdformat
               = new Kxccl3sdformatPanel(this,vidstate.xcdxxformat
               ,pxlib.getConfModel(unit));
      break;
   // Model 19 follows the same pattern as models 1, 2, 4 and 10, with the SV6 format panel.
   case 19:
      pck_xcsv2formatSV6
            = new Kxcsv2formatSV6Panel(this,vidstate.xcsv2format);
      pck_xcsv2formatStd
            = new Kxcsv2formatStdPanel(this,vidstate,pxlib
               ,pxlib.getConfModel(unit));
      pck_xcsv2modeSV2
            = new Kxcsv2modeSV2Panel(this,vidstate.xcsv2mode);
      break;
   // Model 44 pairs the xcsv7 format panels with the xcsv2 mode panel and adds the generic
   // capture-control panel.
   case 44:
      pck_xcsv7formatSV7
            = new Kxcsv7formatSV7Panel(this,vidstate.xcsv7format);
      pck_xcsv7formatStd
            = new Kxcsv7formatStdPanel(this,vidstate,pxlib
               ,pxlib.getConfModel(unit));
      pck_xcsv2modeSV2
            = new Kxcsv2modeSV2Panel(this,vidstate.xcsv2mode);
      pck_xcdxxformat
            = new KxcdxxformatPanel(this,vidstate.xcdxxformat
            ,pxlib.getConfModel(unit));
      break;
   // Model 47 gets the xca310 format, mode and standard panels plus the generic capture-control
   // panel.
   case 47:
      pck_xcdxxformat
            = new KxcdxxformatPanel(this,vidstate.xcdxxformat
            ,pxlib.getConfModel(unit));
      pck_xca310format
            = new Kxca310formatPanel(this,vidstate.xca310format);
      pck_xca310mode
            = new Kxca310modePanel(this,vidstate.xca310mode
            ,pxlib.getConfModel(unit));
      pck_xca310formatStd
            = new Kxca310formatStdPanel(this,vidstate,pxlib
               ,pxlib.getConfModel(unit));
      break;
   // Model 53 gets the xcsv8 format, mode and standard panels plus the generic capture-control
   // panel.
   case 53:
      pck_xcdxxformat
            = new KxcdxxformatPanel(this,vidstate.xcdxxformat
            ,pxlib.getConfModel(unit));
      pck_xcsv8format
               = new Kxcsv8formatPanel(this,vidstate.xcsv8format);
      pck_xcsv8mode
               = new Kxcsv8modePanel(this,vidstate.xcsv8mode);
      pck_xcsv8formatStd
               = new Kxcsv8formatStdPanel(this,vidstate,pxlib
               ,pxlib.getConfModel(unit));
      break;
   // Models 59 and 70 build the same panel classes as model 47, but store them in the pck_xca110
   // fields. They therefore appear under the A110 labels while still reading vidstate.xca310format
   // and vidstate.xca310mode.
   case 59:
   case 70:
      pck_xcdxxformat
            = new KxcdxxformatPanel(this,vidstate.xcdxxformat
            ,pxlib.getConfModel(unit));
      pck_xca110format
            = new Kxca310formatPanel(this,vidstate.xca310format);
      pck_xca110mode
            = new Kxca310modePanel(this,vidstate.xca310mode
            ,pxlib.getConfModel(unit));
      pck_xca110formatStd
            = new Kxca310formatStdPanel(this,vidstate,pxlib
               ,pxlib.getConfModel(unit));
      break;
   // Unlisted models get no board panels, and the dialog then shows only the standard resolution,
   // mode and custom limits and image cards.
   default:
    break;
      }


      // muiAction acts on the codes 1, 2 and 8 that this button set reports.
      btn_std = new MuiStdBtn(this
         ,11);

      // Pressing this button makes muiAction re-read the state from pxlib, which discards edits
      // that were never applied.
      btn_update
            = new MuiButton(this, phrase, _VideoSetupBtn_Refresh);

      // The top card set has this dialog as its inputee; muiAction treats a MuiCard source paired
      // with the _Custom string as the choice of the nested card. cardc is built without an
      // inputee and holds the nested custom cards.
      MuiCard card = new MuiCard(this);
      MuiCard cardc = new MuiCard();

  // Simple vidmode cards.
      if(pck_xcsv2formatStd != null)
         card.addCard(phrase, _Format
            ,new MuiScrollPanel(pck_xcsv2formatStd));

      // Each model case builds at most one standard-format panel, so at most one "Format" card is
      // added. For example, model 47 adds only the xca310 one, and model 53 adds only the xcsv8
      // one.
      if(pck_xca310formatStd != null)
         card.addCard(phrase, _Format
           ,new MuiScrollPanel(pck_xca310formatStd));

      if(pck_xca110formatStd != null)
         card.addCard(phrase, _Format
           ,new MuiScrollPanel(pck_xca110formatStd));

      if(pck_xcsv7formatStd != null)
         card.addCard(phrase, _Format
             ,new MuiScrollPanel(pck_xcsv7formatStd));

      if(pck_xcsv8formatStd != null)
         card.addCard(phrase, _Format
            ,new MuiScrollPanel(pck_xcsv8formatStd));

    // Standard vidmode cards.
      card.addCard(phrase, _Format_VidRes
               ,new MuiScrollPanel(pck_pxvidres));

      // The resolution and mode panels are built for every model, so these two cards are always
      // present.
      card.addCard(phrase, _Format_VidMode
               ,new MuiScrollPanel(pck_pxvidmode));

      // As with the "Format" card, at most one "Video Adjustments" card is added. Models 1, 2, 4,
      // 10, 19 and 44 use xcsv2modeSV2, 47 uses xca310mode, 59 and 70 use xca110mode, and 53 uses
      // xcsv8mode.
      if(pck_xcsv2modeSV2 != null)
         card.addCard(phrase, _Format_VidAdjst
                  ,new MuiScrollPanel(pck_xcsv2modeSV2));

      if(pck_xca310mode != null)
         card.addCard(phrase, _Format_VidAdjst
                  ,new MuiScrollPanel(pck_xca310mode));

      if(pck_xca110mode != null)
         card.addCard(phrase, _Format_VidAdjst
                ,new MuiScrollPanel(pck_xca110mode));

      if(pck_xcsv8mode != null)
         card.addCard(phrase, _Format_VidAdjst
                ,new MuiScrollPanel(pck_xcsv8mode));

      // Choosing this card shows the mesgCustom warning through muiAction. Its nested cards are
      // added to cardc after cardc itself has been placed here.
      card.addCard(phrase, _Custom ,cardc);

      // The limits and image panels are added directly, while every other card is wrapped in a
      // MuiScrollPanel.
      cardc.addCard(phrase, _VidLimits, pck_pxvidformat);
      cardc.addCard(phrase, _VidImage, pck_pxvidimage);

      // Each format card here is paired with exactly one model case from the switch, so at most
      // one of the six xcsv2 and xcsv7 format cards appears.
      if(pck_xcsv2formatSV2 != null)
         cardc.addCard(phrase, _Format_SV2
                  ,new MuiScrollPanel(pck_xcsv2formatSV2));

      if(pck_xcsv2formatSV3 != null)
         cardc.addCard(phrase, _Format_SV3
                  ,new MuiScrollPanel(pck_xcsv2formatSV3));

      if(pck_xcsv2formatSV4 != null)
         cardc.addCard(phrase, _Format_SV4
                  ,new MuiScrollPanel(pck_xcsv2formatSV4));

      if(pck_xcsv2formatSV5 != null)
         cardc.addCard(phrase, _Format_SV5
                  ,new MuiScrollPanel(pck_xcsv2formatSV5));

      if(pck_xcsv2formatSV6 != null)
         cardc.addCard(phrase, _Format_SV6
                  ,new MuiScrollPanel(pck_xcsv2formatSV6));

      if(pck_xcsv7formatSV7 != null)
         cardc.addCard(phrase, _Format_SV7
                  ,new MuiScrollPanel(pck_xcsv7formatSV7));

      if(pck_xca310format != null)
         cardc.addCard(phrase, _Format_A310CL
                  ,new MuiScrollPanel(pck_xca310format));

      if(pck_xca110format != null)
         cardc.addCard(phrase, _Format_A110CL
                ,new MuiScrollPanel(pck_xca110format));

      if(pck_xcsv8format != null)
         cardc.addCard(phrase, _Format_SV8
                ,new MuiScrollPanel(pck_xcsv8format));

      // Several "Capture Control" cards can share this label. Model 7 shows the generic and the
      // pck_xcaxxformatReticon cards, and submodel 794 shows the generic-less pair of
      // pck_xcdxxformatKodak and pck_xcdxxformatKodakTcn cards. When XXAP.getCompiledVersion()
      // returns 37 or less, each such card also gets the "Camera Control" string; otherwise that
      // argument is null.
      if(pck_xccl3sdformat != null)
         cardc.addCard(phrase, _Format_CSC
                  , (XXAP.getCompiledVersion() <= 37) ? "Camera Control" : null
                  ,new MuiScrollPanel(pck_xccl3sdformat));

      if(pck_xcdxxformat != null)
         cardc.addCard(phrase, _Format_CSC
                  , (XXAP.getCompiledVersion() <= 37) ? "Camera Control" : null
                  ,new MuiScrollPanel(pck_xcdxxformat));

      if(pck_xcdxxformatDalsa != null)
         cardc.addCard(phrase, _Format_CSC
                  , (XXAP.getCompiledVersion() <= 37) ? "Camera Control" : null
                  ,new MuiScrollPanel(pck_xcdxxformatDalsa));

      if(pck_xcdxxformatHitachi != null)
         cardc.addCard(phrase, _Format_CSC
                  , (XXAP.getCompiledVersion() <= 37) ? "Camera Control" : null
                  ,new MuiScrollPanel(pck_xcdxxformatHitachi));

      if(pck_xcdxxformatKodak != null)
         cardc.addCard(phrase, _Format_CSC
                  , (XXAP.getCompiledVersion() <= 37) ? "Camera Control" : null
                  ,new MuiScrollPanel(pck_xcdxxformatKodak));

      if(pck_xcdxxformatKodakTcn != null)
         cardc.addCard(phrase, _Format_CSC
                  , (XXAP.getCompiledVersion() <= 37) ? "Camera Control" : null
                  ,new MuiScrollPanel(pck_xcdxxformatKodakTcn));

      if(pck_xcaxxformatReticon != null)
         cardc.addCard(phrase, _Format_CSC
                  , (XXAP.getCompiledVersion() <= 37) ? "Camera Control" : null
                  ,new MuiScrollPanel(pck_xcaxxformatReticon));

      // pan_camera is set only by the submodel tests in the large model group. The "Camera Info"
      // label is a literal rather than one of the constants below.
      if(pan_camera != null)
         cardc.addCard(phrase, "Camera Info"
                  ,new MuiScrollPanel(pan_camera));


      // The card set fills the centre, and the standard and refresh buttons sit in a flow panel
      // along the bottom.
      swingSetLayout(new BorderLayout());
     swingAdd("Center",card);
     swingAdd("South" ,new MuiFlowPanel(btn_std,btn_update));

      // pack sizes the dialog for its content before it is positioned and shown, and all of this
      // happens inside the constructor.
      pack();
      setDefaultLocation();
      // The dialog is visible at this point; registering with pxlib next lets update dispose of it
      // when pxlib broadcasts "close".
      setVisible(true);

    // Watch for external close notification.
      pxlib.addObserver(this);
   }
/******************************
*
* Process inout..
*
******************************
* @param source is source of input.
* @param pair is value.
* @param extra is a modifier for value.
*/
   public void
         muiAction(Object source,Object pair,Object extra)
   {
      // Locking on this keeps panel edits, refreshes and the card check from overlapping with
      // apply, which the button handling below also runs under this lock. dispose runs outside it.
      synchronized(this) {

      // A full Kpxvidstate copies eight parts into vidstate; vidmode and the xcsv2, xca310 and
      // xcsv8 mode parts keep their current values.
      if(pair instanceof Kpxvidstate) {
         vidstate.vidformat = ((Kpxvidstate)pair).vidformat;
         vidstate.vidres = ((Kpxvidstate)pair).vidres;
         vidstate.xcsv2format = ((Kpxvidstate)pair).xcsv2format;
         vidstate.xcsv7format = ((Kpxvidstate)pair).xcsv7format;
         vidstate.xca310format = ((Kpxvidstate)pair).xca310format;
         vidstate.xcsv8format = ((Kpxvidstate)pair).xcsv8format;
         vidstate.xcdxxformat = ((Kpxvidstate)pair).xcdxxformat;
         vidstate.vidimage = ((Kpxvidstate)pair).vidimage;
         // Every branch normalizes before updateVar, so panels only ever display the values pxlib
         // has adjusted. For example, a new vidformat from the limits panel is normalized, then
         // shown again by the limits, resolution and mode panels that all read it.
         normalize();
         updateVar();
      }
      else if(pair instanceof Kpxvidformat) {
         vidstate.vidformat = (Kpxvidformat) pair;
         normalize();
         updateVar();
      }
      else if(pair instanceof Kpxvidimage) {
         vidstate.vidimage = (Kpxvidimage) pair;
         normalize();
         updateVar();
      }
      else if(pair instanceof Kpxvidres) {
         vidstate.vidres = (Kpxvidres) pair;
         normalize();
         updateVar();
      }
      else if(pair instanceof Kpxvidmode) {
         vidstate.vidmode = (Kpxvidmode) pair;
         normalize();
         updateVar();
      }
      else if(pair instanceof Kxcsv2format) {
         vidstate.xcsv2format = (Kxcsv2format) pair;
         normalize();
         updateVar();
      }
      else if(pair instanceof Kxca310format) {
         vidstate.xca310format = (Kxca310format) pair;
         normalize();
         updateVar();
      }
      else if(pair instanceof Kxcsv8format) {
         vidstate.xcsv8format = (Kxcsv8format) pair;
         normalize();
         updateVar();
      }
      else if(pair instanceof Kxcsv7format) {
         vidstate.xcsv7format = (Kxcsv7format) pair;
         normalize();
         updateVar();
      }
      else if(pair instanceof Kxcsv2mode) {
         vidstate.xcsv2mode = (Kxcsv2mode) pair;
         normalize();
         updateVar();
      }
      else if(pair instanceof Kxca310mode) {
         vidstate.xca310mode = (Kxca310mode) pair;
         normalize();
         updateVar();
      }
      else if(pair instanceof Kxcsv8mode) {
         vidstate.xcsv8mode = (Kxcsv8mode) pair;
         normalize();
         updateVar();
      }
      else if(pair instanceof Kxcdxxformat) {
         vidstate.xcdxxformat = (Kxcdxxformat) pair;
         normalize();
         updateVar();
      }
      else if(pair instanceof Kpxvidimage) {
         vidstate.vidimage = (Kpxvidimage) pair;
         normalize();
         updateVar();
      }

      // The refresh check runs after the type dispatch above. It reads with the same selector the
      // constructor used; on a read failure the error is logged and the current vidstate is still
      // normalized and redisplayed.
      if(btn_update != null && source == btn_update) {
         try {
            pxlib.getState(0
                  ,31232
                  +imageobj.getDefineState()
               ,vidstate);
         }
         catch (JpxerrnoException e) { ErrLog.post(this,e); }

         normalize();
         updateVar();
      }

      // This only shows a warning and changes no state. The return skips the standard-button
      // handling below, which a card source could not trigger anyway.
      if(source instanceof MuiCard
         && pair instanceof String
         && ((String)pair).equals(_Custom))
      {
         // The board name from pxlib fills every {0} in the mesgCustom template.
         ErrLog.postWarningStory(0
            ,this
            ,Frase.format(mesgCustom
                  ,new Frase(pxlib.getBoardNameAndNoun()))
         );
         return;
      }

      }//synchronized(this)

    // Standard dialog buttons: 1 apply, 2 dismiss, 8 apply and dismiss..
      if(source.equals(btn_std) && (pair instanceof Integer)) {
         // apply runs under the lock but dispose does not. Because apply catches its own
         // JpxerrnoException, code 8 still closes the dialog after a failed apply.
         switch((Integer)pair) {
      case 1:
         synchronized(this)
            { apply(); }
       break;
      case 2:
         dispose();
       break;
      case 8:
         synchronized(this) { apply(); }
         dispose();
       break;
      default:
       break;
         }
      }
   }
/******************************
* 
* Update variables..
* 
******************************
*/
   private void
         updateVar(
         )
   {
      // updateVar pushes the current vidstate into every panel that exists. The vidformat part
      // goes to four panels, and the xcdxxformat part to up to seven, so an edit in one shows in
      // all of them.
      if(pck_pxvidformat != null)
         pck_pxvidformat.setVar(vidstate.vidformat);

      if(pck_pxvidimage != null)
         pck_pxvidimage.setVar(vidstate.vidimage);

      if(pck_pxvidres != null)
         pck_pxvidres.setVar(vidstate.vidformat, vidstate.vidres);

      if(pck_pxvidmode != null)
         pck_pxvidmode.setVar(vidstate.vidformat, vidstate.vidmode);

      if(pck_xcsv2formatSV2 != null)
         pck_xcsv2formatSV2.setVar(vidstate.xcsv2format);

      if(pck_xcsv2formatSV3 != null)
         pck_xcsv2formatSV3.setVar(vidstate.xcsv2format);

      if(pck_xcsv2formatSV4 != null)
         pck_xcsv2formatSV4.setVar(vidstate.xcsv2format);

      if(pck_xcsv2formatSV5 != null)
         pck_xcsv2formatSV5.setVar(vidstate.xcsv2format);

      if(pck_xcsv2formatSV6 != null)
         pck_xcsv2formatSV6.setVar(vidstate.xcsv2format);

      if(pck_xcsv7formatSV7 != null)
         pck_xcsv7formatSV7.setVar(vidstate.xcsv7format);

      if(pck_xca310format != null)
         pck_xca310format.setVar(vidstate.xca310format);

      // The A110 panels read the same xca310 parts as the A310 panels, matching how they were
      // built for models 59 and 70.
      if(pck_xca110format != null)
         pck_xca110format.setVar(vidstate.xca310format);

      if(pck_xcsv8format != null)
         pck_xcsv8format.setVar(vidstate.xcsv8format);

      // The standard-format panels receive the whole vidstate, as at construction.
      if(pck_xcsv2formatStd != null)
         pck_xcsv2formatStd.setVar(vidstate);

      if(pck_xca310formatStd != null)
         pck_xca310formatStd.setVar(vidstate);

      if(pck_xca110formatStd != null)
         pck_xca110formatStd.setVar(vidstate);

      if(pck_xcsv7formatStd != null)
         pck_xcsv7formatStd.setVar(vidstate);

      if(pck_xcsv8formatStd != null)
         pck_xcsv8formatStd.setVar(vidstate);

      if(pck_xcsv2modeSV2 != null)
         pck_xcsv2modeSV2.setVar(vidstate.xcsv2mode);

      if(pck_xca310mode != null)
         pck_xca310mode.setVar(vidstate.xca310mode);

      if(pck_xca110mode != null)
         pck_xca110mode.setVar(vidstate.xca310mode);

      if(pck_xcsv8mode != null)
         pck_xcsv8mode.setVar(vidstate.xcsv8mode);

      // All the capture-control panels share vidstate.xcdxxformat. When one of them reports a
      // change, the others show it after normalize and this refresh.
      if(pck_xccl3sdformat != null)
         pck_xccl3sdformat.setVar(vidstate.xcdxxformat);

      if(pck_xcdxxformat != null)
         pck_xcdxxformat.setVar(vidstate.xcdxxformat);

      if(pck_xcdxxformatDalsa != null)
         pck_xcdxxformatDalsa.setVar(vidstate.xcdxxformat);

      if(pck_xcdxxformatHitachi != null)
         pck_xcdxxformatHitachi.setVar(vidstate.xcdxxformat);

      if(pck_xcdxxformatKodak != null)
         pck_xcdxxformatKodak.setVar(vidstate.xcdxxformat);

      if(pck_xcdxxformatKodakTcn != null)
         pck_xcdxxformatKodakTcn.setVar(vidstate.xcdxxformat);

      if(pck_xcaxxformatReticon != null)
         pck_xcaxxformatReticon.setVar(vidstate.xcdxxformat);

   }
/******************************
*
* Normalize the variables. . .
*
* Ensures variables are in a
* self-consistent state
* and that any linked variable adjustments
* are immediately communicated.
*
******************************
*/
   private void
         normalize(
         )
   {
      try {
        // pxlib is asked to bring vidstate into a self-consistent state. On failure the error is
        // logged, and every caller still calls updateVar afterwards.
        pxlib.fixxStateCopy(0, 0, vidstate);
      }
      catch (JpxerrnoException e) { ErrLog.post(this,e); }
   }
/******************************
*
* Retrieve and applyvarible settings..
*
******************************
*/
   private void
         apply(
         )
   {
      // Any JpxerrnoException in these steps skips the rest. A failed defineState therefore leaves
      // the video configuration unchanged and sends no "formatChanged" notice.
      try {

       // Change them . .
         pxlib.defineState(
            0,31232
            +imageobj.getDefineState()
               ,vidstate);

         // The video configuration is set from the same state selector that defineState just
         // wrote, applied to this image object's video control map.
         pxlib.setVideoConfig(imageobj.getVideoControlMap(),
            0,31232
            +imageobj.getDefineState(), null);

         // Panels are refreshed from vidstate before other observers hear about the change.
         updateVar();


       // Schedule units to reconfigure and notify panels an update display.
         pxlib.setChanged();
         // Every pxlib observer receives "formatChanged", including this dialog, whose update
         // ignores any string other than "close".
         pxlib.notifyObservers("formatChanged");
         // The loop variable here hides the unit field inside this loop; each of pxlib's units
         // gets reconfigure called on its image object.
         for(int unit = 0; unit < pxlib.nUnits(); unit++) {
            if(!pxlib.getImageObj(unit).isReconfigureNeeded())
            ;
            pxlib.getImageObj(unit).reconfigure();
         }

      }
      catch (JpxerrnoException e) { ErrLog.post(this,e); }
   }
/******************************
* 
* Notifications . . .
* 
******************************
*/
   public void
         update(
           Observable observed,
         Object data)
   {
  // Close request from pxlib?
      if(observed == pxlib && data instanceof String) {
         // Only the "close" string from pxlib closes the dialog; other broadcasts such as
         // "formatChanged" are ignored.
         if((((String)data).equals("close"))) {
          dispose();
         }
      }
   }
/******************************
* 
* Remove observers..
* 
******************************
*/
   public void
         dispose(
         )
   {
      // Deregistering first stops pxlib from calling update on a closed dialog. This runs on every
      // close path: the dismiss buttons, a "close" notice and any other caller.
      pxlib.deleteObserver(this);
          super.dispose();
   }
/******************************
* 
* Constants . . .
* 
******************************
*/
/** Title..*/
protected final static String _VideoSetupTitle = "Video Setup";
/** Buttons..*/
private final static String _VideoSetupBtn_Refresh = "Refresh";

/**
 * The same constant is used as the card label and as the string muiAction compares against, so
 * renaming it changes both together.
 */
private final static String _Custom = "Custom";

/** Interim variables pixci variables data . .*/
private final static String _VidLimits = "Limits & Format";
/**
 * These label keys are passed with phrase to the nested card set for the limits and image panels.
 */
private final static String _VidImage = "Image & Corrections";

/** PIXCI(r) SVx*/
private final static String _Format_SV2 = "PIXCI\u00AE SV2 Format";
/**
 * Each SVx label names the custom format card of the model case that builds the matching panel.
 */
private final static String _Format_SV3 = "PIXCI\u00AE SV3 Format";
private final static String _Format_SV4 = "PIXCI\u00AE SV4 Format";
private final static String _Format_SV5 = "PIXCI\u00AE SV5 Format";
private final static String _Format_SV6 = "PIXCI\u00AE SV6 Format";
private final static String _Format_SV7 = "PIXCI\u00AE SV7 Format";
/** PIXCI(r) ACLx*/
private final static String _Format_A310CL = "PIXCI\u00AE A310 Format";
/**
 * The A310 and A110 labels tell apart the same panel classes built for model 47 and for models 59
 * and 70.
 */
private final static String _Format_A110CL = "PIXCI\u00AE A110 Format";
/** PIXCI(r) SV8*/
private final static String _Format_SV8 = "PIXCI\u00AE SV8 Format";
/** Camera control*/
private final static String _Format_CSC = "Capture Control";

/** Standard format:*/
private final static String _Format = "Format";
/** Standard format: resolution*/
private final static String _Format_VidRes = "Video Resolution";
/** Standard format: decode*/
private final static String _Format_VidMode = "Video Mode";
/** Standard format: adjustments*/
private final static String _Format_VidAdjst = "Video Adjustments";

}
