/*
 * Builds a Swing form that edits a Kpxvidres object using the ranges and choices held in a
 * Kpxvidformat, and keeps the form and the object in step both ways. Loading the form takes three
 * steps. setMuiConstraints sets each range input's limits from vidformat, setMuiDisable makes
 * inputs inactive while their force flag is set, and setMuiInput copies vidres values in and
 * rebuilds the pixel format lists. The constructor and setVar both run these steps. When a widget
 * reports a change through muiAction, the panel copies widget state back into vidres, reapplies
 * limits and active states, and hands vidres to the notifee; the inner MoiStrPixBits converts a
 * four-element bits array to and from slash-separated text.
 */
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.StringTokenizer;

//----------------------------------------------------------------------------
class KpxvidresPanel extends MuiPanel implements MuiInputee
//----------------------------------------------------------------------------
// full GUI for Kpxvidres class
{
 /**
  * Receives muiAction(this, vidres, null) after each change; when null, the change is applied to
  * vidres and no one is told.
  */
 MuiInputee  notifee   ;
 /**
  * The model being edited; getMuiInput writes into this object in place, and getTheVar returns
  * this same reference.
  */
 Kpxvidres   vidres    ;
 /**
  * Only read here: elements 0 and 1 of each range array become an input's constraint pair, element
  * 3 its step, and the pixhints arrays fill the three format lists.
  */
 Kpxvidformat vidformat ;

 /**
  * Horizontal inputs and their force toggles; while a force flag in vidres.x is nonzero,
  * setMuiDisable makes the matching numeric input inactive, and the centering flag does the same
  * for the left edge.
  */
 MuiNumInput ni_xdatsamples ;
 MuiNumInput ni_xvidsamples ;
 MuiNumInput ni_xvidoffset  ;
 MuiNumInput ni_xvidoffsend ;
 MuiOnInput  on_xmaxdatsamples;
 MuiOnInput  on_xmaxvidsamples;
 MuiOnInput  on_xmidvidoffset ;

 /**
  * Vertical counterparts of the horizontal inputs, backed by vidres.y instead of vidres.x.
  */
 MuiNumInput ni_ydatsamples ;
 MuiNumInput ni_yvidsamples ;
 MuiNumInput ni_yvidoffset  ;
 MuiNumInput ni_yvidoffsend ;
 MuiOnInput  on_ymaxdatsamples;
 MuiOnInput  on_ymaxvidsamples;
 MuiOnInput  on_ymidvidoffset ;

 /**
  * Choice boxes offering 1 to 4 fields, phylds and channels; each item carries its count, and that
  * count is the value stored in vidres.
  */
 MuiDoxInput dox_datfields  ; 
 MuiDoxInput dox_datphylds  ; 
 MuiDoxInput dox_datchannels; 
 /**
  * These three flags are copied to and from vidres as they are, unlike the per-axis force toggles,
  * which save 3 when on.
  */
 MuiOnInput  on_maxdatfields  ; // setmaxdatfields
 MuiOnInput  on_maxdatphylds  ; // setmaxdatphylds
 MuiOnInput  on_maxdatchannels; // setmaxdatchannels

 /**
  * Size displays filled from vidres.line, field and frame by setMuiInput; getMuiInput never copies
  * them back.
  */
 MuiNumInput ni_linepd       ;
 MuiNumInput ni_linepdod     ;
 MuiNumInput ni_linepdodal   ;
 MuiNumInput ni_linepdodalsf ;
 MuiNumInput ni_fieldpd      ;
 MuiNumInput ni_fieldpdod    ;
 MuiNumInput ni_fieldpdodal  ;
 MuiNumInput ni_fieldpdodalsf;
 MuiNumInput ni_framepd      ;
 MuiNumInput ni_framepdod    ;
 MuiNumInput ni_framepdodal  ;
 MuiNumInput ni_framepdodalsf;
 /**
  * Buffer counts and memory per buffer are shown from vidres but are not read back by getMuiInput.
  */
 MuiNumInput ni_framebuffers ;
 MuiNumInput ni_rsvdbuffers  ;
 MuiNumInput ni_size         ;

 /**
  * Each bits input holds an int[4] inside a RefObjVar, printed and parsed by MoiStrPixBits.
  */
 MuiNumInput ni_vidpixiebits ;
 MuiNumInput ni_imgpixiebits ;
 MuiNumInput ni_datpixiebits ;
 /**
  * Format lists that start empty and are rebuilt from the nonzero pixhints entries each time
  * setMuiInput runs.
  */
 MuiListInput lst_vidpixhint ;  
 MuiListInput lst_imgpixhint ;  
 MuiListInput lst_datpixhint ;  
 /**
  * Each max toggle maps to mask 1 of the matching setpixbits and each default toggle to mask 2;
  * getMuiInput ORs the two back together.
  */
 MuiOnInput  on_vidmaxpixbits;
 MuiOnInput  on_viddfltpixbits;
 MuiOnInput  on_imgmaxpixbits;
 MuiOnInput  on_imgdfltpixbits;
 MuiOnInput  on_datmaxpixbits;
 MuiOnInput  on_datdfltpixbits;

 /**
  * Every input is built with this panel as its inputee, so their changes arrive at muiAction.
  * vidformat must not be null, because its step entries are read while the inputs are built, and
  * vidres must not be null, because the closing steps read it.
  */
 public KpxvidresPanel(MuiInputee ni, Kpxvidres vidres, Kpxvidformat vidformat, String title)
 //--------------------------------------------------------------------------------------
 {
  notifee   = ni          ;
  this.vidres    = vidres         ;
  this.vidformat = vidformat      ;
  // Phrase lookup keyed by this class and passed to every labelled input built below.
  MoiFrases f = new MoiFrases(getClass());

  // horizontal dimensions and offsets for Data and Video
  ni_xdatsamples = new MuiNumInput(this, f, "Data Pixels per Line",
   null, new RefIntVar(0), new MoiConstraintLong(0,0), 
   new MoiStrLong(10), new MoiIncDecLong((long)Math.max(vidformat.xdatdim[3],1)), 
   MuiStyle.intWidth, -1069481984);
  // Each range input starts at 0 with a (0,0) constraint; the closing calls give it vidformat's
  // range and vidres's value. The step is element 3 of the format array, raised to 1 when that
  // element is 0 or below, so an xviddim[3] of 0 gives a step of 1.
  ni_xvidsamples = new MuiNumInput(this, f, "Video Pixels per Line",
   null, new RefIntVar(0), new MoiConstraintLong(0,0), 
   new MoiStrLong(10), new MoiIncDecLong((long)Math.max(vidformat.xviddim[3],1)), 
   MuiStyle.intWidth, -1069481984);
  ni_xvidoffset = new MuiNumInput(this, f, "Video Left Edge",
   null, new RefIntVar(0), new MoiConstraintLong(0,0), 
   new MoiStrLong(10), new MoiIncDecLong((long)Math.max(vidformat.xvidoffset[3],1)), 
   MuiStyle.intWidth, -1069481984);
  // The right edge gets no constraint and no step, so it only displays vidres.x.vidoffsend;
  // getMuiInput does not read it back.
  ni_xvidoffsend = new MuiNumInput(this, f, "Video Right Edge",
   null, new RefIntVar(0), null, 
   new MoiStrLong(10), null, 
   MuiStyle.intWidth, false, 11);

  // Each force toggle starts at 0, and setMuiInput loads its state from vidres.
  on_xmidvidoffset  = new MuiOnInput(this, new RefIntVar(0), -1, 1, 
   f, "Force Video L/R Centering" , true, true, 48);
  on_xmaxdatsamples = new MuiOnInput(this, new RefIntVar(0), -1, 1, 
   f, "Force Max Data Pixels"  , "Force Max Data Pixels per Line" , true, true, 48);
  on_xmaxvidsamples = new MuiOnInput(this, new RefIntVar(0), -1, 1, 
   f, "Force Max Video Pixels" , "Force Max Video Pixels per Line", true, true, 48);

  // vertical dimensions and offsets for Data and Video
  ni_ydatsamples = new MuiNumInput(this, f, "Data Lines per Field",
   null, new RefIntVar(0), new MoiConstraintLong(0,0), 
   new MoiStrLong(10), new MoiIncDecLong((long)Math.max(vidformat.ydatdim[3],1)), 
   MuiStyle.intWidth, -1069481984);
  ni_yvidsamples = new MuiNumInput(this, f, "Video Lines per Field",
   null, new RefIntVar(0), new MoiConstraintLong(0,0), 
   new MoiStrLong(10), new MoiIncDecLong((long)Math.max(vidformat.yviddim[3],1)), 
   MuiStyle.intWidth, -1069481984);
  ni_yvidoffset = new MuiNumInput(this, f, "Video Top Edge",
   null, new RefIntVar(0), new MoiConstraintLong(0,0), 
   new MoiStrLong(10), new MoiIncDecLong((long)Math.max(vidformat.yvidoffset[3],1)), 
   MuiStyle.intWidth, -1069481984);
  // Like the right edge, the bottom edge only shows vidres.y.vidoffsend.
  ni_yvidoffsend = new MuiNumInput(this, f, "Video Bottom Edge",
   null, new RefIntVar(0), null, 
   new MoiStrLong(10), null, 
   MuiStyle.intWidth, false, 11);

  // setMuiDisable can make this toggle inactive depending on vidformat.is.scanclass.
  on_ymidvidoffset  = new MuiOnInput(this, new RefIntVar(0), -1, 1, 
   f, "Force Video T/B Centering" , true, true, 48);
  on_ymaxdatsamples = new MuiOnInput(this, new RefIntVar(0), -1, 1, 
   f, "Force Max Data Lines" ,  "Force Max Data Lines per Field", true, true, 48);
  on_ymaxvidsamples = new MuiOnInput(this, new RefIntVar(0), -1, 1, 
   f, "Force Max Video Lines" , "Force Max Video Lines per Field",  true, true, 48);
  
  // frames, phylds, channels
  dox_datfields = new MuiDoxInput(this, new RefIntVar(0), -1, true, 0); 
  // The item value is the field count itself, so choosing this item stores 1 to 4 into
  // vidres.datfields.
  dox_datfields.addItem(f, "Frame Buffer: 1 Field" , 1, true);
  dox_datfields.addItem(f, "Frame Buffer: 2 Fields", 2, true);
  dox_datfields.addItem(f, "Frame Buffer: 3 Fields", 3, true);
  dox_datfields.addItem(f, "Frame Buffer: 4 Fields", 4, true);
  dox_datphylds = new MuiDoxInput(this, new RefIntVar(0), -1, true, 0); 
  dox_datphylds.addItem(f, "Frame Buffer: 1 Phyld" , 1, true);
  dox_datphylds.addItem(f, "Frame Buffer: 2 Phylds", 2, true);
  dox_datphylds.addItem(f, "Frame Buffer: 3 Phylds", 3, true);
  dox_datphylds.addItem(f, "Frame Buffer: 4 Phylds", 4, true);
  dox_datchannels = new MuiDoxInput(this, new RefIntVar(0), -1, true, 0); 
  dox_datchannels.addItem(f, "Frame Buffer: 1 Channel" , 1, true);
  dox_datchannels.addItem(f, "Frame Buffer: 2 Channels", 2, true);
  dox_datchannels.addItem(f, "Frame Buffer: 3 Channels", 3, true);
  dox_datchannels.addItem(f, "Frame Buffer: 4 Channels", 4, true);
  // setMuiDisable never makes these three toggles inactive; when one is on, it is the matching
  // choice box that becomes inactive.
  on_maxdatfields    = // setmaxdatfields
    new MuiOnInput(this, new RefIntVar(0), -1, 1, 
    f, "Force Max Fields in Frame Buffer"   , true, true, 0);
  on_maxdatphylds    = // setmaxdatphylds
    new MuiOnInput(this, new RefIntVar(0), -1, 1, 
    f, "Force Max Phylds in Frame Buffer"   , true, true, 0);
  on_maxdatchannels  = // setmaxdatchannels
    new MuiOnInput(this, new RefIntVar(0), -1, 1, 
    f, "Force Max Channels in Frame Buffer"   , true, true, 0);

  // sizes
  ni_linepd        = new MuiNumInput(this, f, "",
   "Line: Pixel Data Size"          , new RefIntVar(0), null, 
   new MoiStrLong(10), null, 
   MuiStyle.intWidth, false, 11);
  ni_linepdod      = new MuiNumInput(this, f, "",
   "Line: All Data Size"            , new RefIntVar(0), null,
   new MoiStrLong(10), null, 
   MuiStyle.intWidth, false, 11);
  ni_linepdodal    = new MuiNumInput(this, f, "",
   "Line: Data & Alignment"         , new RefIntVar(0), null, 
   new MoiStrLong(10), null, 
   MuiStyle.intWidth, false, 11);
  ni_linepdodalsf    = new MuiNumInput(this, f, "",
   "Line: Data & Alignment & Software", new RefIntVar(0), null, 
   new MoiStrLong(10), null, 
   MuiStyle.intWidth, false, 11);
  ni_fieldpd     = new MuiNumInput(this, f, "",
   "Field: Pixel Data Size"         , new RefIntVar(0), null, 
   new MoiStrLong(10), null, 
   MuiStyle.intWidth, false, 11);
  ni_fieldpdod     = new MuiNumInput(this, f, "",
   "Field: All Data Size"           , new RefIntVar(0), null, 
   new MoiStrLong(10), null, 
   MuiStyle.intWidth, false, 11);
  ni_fieldpdodal   = new MuiNumInput(this, f, "",
   "Field: Data & Alignment & Software", new RefIntVar(0), null, 
   new MoiStrLong(10), null, 
   MuiStyle.intWidth, false, 11);
  ni_fieldpdodalsf   = new MuiNumInput(this, f, "",
   "Field: Data & Alignment & Software", new RefIntVar(0), null, 
   new MoiStrLong(10), null, 
   MuiStyle.intWidth, false, 11);
  ni_framepd     = new MuiNumInput(this, f, "",
   "Frame: Pixel Data Size"         , new RefIntVar(0), null, 
   new MoiStrLong(10), null, 
   MuiStyle.intWidth, false, 11);
  ni_framepdod     = new MuiNumInput(this, f, "",
   "Frame: All Data Size"           , new RefIntVar(0), null, 
   new MoiStrLong(10), null, 
   MuiStyle.intWidth, false, 11);
  ni_framepdodal   = new MuiNumInput(this, f, "",
   "Frame: Data & Alignment"        , new RefIntVar(0), null, 
   new MoiStrLong(10), null, 
   MuiStyle.intWidth, false, 11);
  ni_framepdodalsf   = new MuiNumInput(this, f, "",
   "Frame: Data & Alignment & Software", new RefIntVar(0), null, 
   new MoiStrLong(10), null, 
   MuiStyle.intWidth, false, 11);
  
  // framebuffers and rsvdbuffers
  ni_framebuffers = new MuiNumInput
   (this, f, "Frame Buffers in Memory",
   new RefIntVar(0), new MoiStrLong(10), MuiStyle.intWidth, 3 );
  ni_rsvdbuffers = new MuiNumInput
   (this, f, "Reserved Buffers in Memory",
   new RefIntVar(0), new MoiStrLong(10), MuiStyle.intWidth, 3 );
  // Formatted by MoiStrLongBytes rather than MoiStrLong; setMuiInput loads it from
  // vidres.frame.pdodal.
  ni_size = new MuiNumInput
   (this, f, "Memory per Image Buffer",
   new RefIntVar(0), new MoiStrLongBytes(2,200-1,2,1), MuiStyle.intWidth, 3 );
  
  // pixel value and channels, pixel size hints 
  ni_vidpixiebits = new MuiNumInput(this, f, "Bits per Video Pixel",  
   null, new RefObjVar(new int[4]), null, 
   new MoiStrPixBits(), null, MuiStyle.strWidth/2, 4194344 );
  // The max toggle is built with 1 and the default toggle with 2, the same values used as masks on
  // setpixbits in setMuiInput and getMuiInput.
  on_vidmaxpixbits = new MuiOnInput(this, new RefIntVar(0), -1, 1, 
   f, "Force Max Video Pixies & Bits" , true, true, 48);
  on_viddfltpixbits = new MuiOnInput(this, new RefIntVar(0), -1, 2, 
   f, "Default Video Pixies & Bits" , true, true, 48);
  // Created empty; setMuiInput fills it from vidformat.vid.pixhints.
  lst_vidpixhint = new MuiListInput(this, new RefIntVar(0), f,
   "Video Pixel Format", MuiStyle.strWidth/2, true, 0x20);

  // Data pixels follow the same pattern as video pixels: a bits input, two toggles and a list.
  ni_datpixiebits = new MuiNumInput(this, f, "Bits per Data Pixel",  
   null, new RefObjVar(new int[4]), null, 
   new MoiStrPixBits(), null, MuiStyle.strWidth/2, 4194344 );
  on_datmaxpixbits = new MuiOnInput(this, new RefIntVar(0), -1, 1, 
   f, "Force Max Data Pixies & Bits" , true, true, 48);
  on_datdfltpixbits = new MuiOnInput(this, new RefIntVar(0), -1, 2, 
   f, "Default Data Pixies & Bits" , true, true, 48);
  lst_datpixhint = new MuiListInput(this, new RefIntVar(0), f,
   "Data Pixel Format", MuiStyle.strWidth/2, true, 0x20);

  // Image pixels repeat the same pattern, backed by vidres.img and vidformat.img.
  ni_imgpixiebits = new MuiNumInput(this, f, "Bits per Image Pixel",  
   null, new RefObjVar(new int[4]), null, 
   new MoiStrPixBits(), null, MuiStyle.strWidth/2, 4194344 );
  on_imgmaxpixbits = new MuiOnInput(this, new RefIntVar(0), -1, 1, 
   f, "Force Max Image Pixies & Bits" , true, true, 48);
  on_imgdfltpixbits = new MuiOnInput(this, new RefIntVar(0), -1, 2, 
   f, "Default Image Pixies & Bits" , true, true, 48);
  lst_imgpixhint = new MuiListInput(this, new RefIntVar(0), f,
   "Image Pixel Format", MuiStyle.strWidth/2, true, 0x20);

  // box up items in panel
 
  MuiBoxN g_horiz = new MuiBoxN(f, "Horizontal Resolution",
   new GridBagLayout());  
  {
   // The horizontal box lists the video and data counts, both edges and the three force toggles;
   // the vertical box below mirrors it for lines.
   AwtX.gridBagAdd(g_horiz, 0,-1, 2, 1, GridBagConstraints.EAST, ni_xvidsamples );
   AwtX.gridBagAdd(g_horiz, 0,-1, 2, 1, GridBagConstraints.EAST, ni_xdatsamples );
   AwtX.gridBagAdd(g_horiz, 0,-1, 2, 1, GridBagConstraints.EAST, ni_xvidoffset  );
   AwtX.gridBagAdd(g_horiz, 0,-1, 2, 1, GridBagConstraints.EAST, ni_xvidoffsend );
   AwtX.gridBagAdd(g_horiz, 1,-1, 2, 1, GridBagConstraints.EAST, on_xmaxvidsamples);
   AwtX.gridBagAdd(g_horiz, 0,-1, 2, 1, GridBagConstraints.EAST, on_xmaxdatsamples);
   AwtX.gridBagAdd(g_horiz, 0,-1, 2, 1, GridBagConstraints.EAST, on_xmidvidoffset );
  }
 
  MuiBoxN g_vert = new MuiBoxN(f, "Vertical Resolution",
   new GridBagLayout());  
  {
   AwtX.gridBagAdd(g_vert, 0,-1, 2, 1, GridBagConstraints.EAST, ni_yvidsamples );
   AwtX.gridBagAdd(g_vert, 0,-1, 2, 1, GridBagConstraints.EAST, ni_ydatsamples );
   AwtX.gridBagAdd(g_vert, 0,-1, 2, 1, GridBagConstraints.EAST, ni_yvidoffset  );
   AwtX.gridBagAdd(g_vert, 0,-1, 2, 1, GridBagConstraints.EAST, ni_yvidoffsend );
   AwtX.gridBagAdd(g_vert, 1,-1, 2, 1, GridBagConstraints.EAST, on_ymaxvidsamples);
   AwtX.gridBagAdd(g_vert, 0,-1, 2, 1, GridBagConstraints.EAST, on_ymaxdatsamples);
   AwtX.gridBagAdd(g_vert, 0,-1, 2, 1, GridBagConstraints.EAST, on_ymidvidoffset );
  }

  MuiBoxN g_interlace = new MuiBoxN(f, "Interlace",
   new GridBagLayout());  
  {
   // The interlace box holds the field and phyld choices with their force toggles; channels get a
   // box of their own.
   AwtX.gridBagAdd(g_interlace,2,-1, 1, 4, GridBagConstraints.WEST, dox_datfields );
   AwtX.gridBagAdd(g_interlace,2,-1, 1, 1, GridBagConstraints.WEST, on_maxdatfields );
   AwtX.gridBagAdd(g_interlace,0,-1, 1, 4, GridBagConstraints.WEST, dox_datphylds );
   AwtX.gridBagAdd(g_interlace,0,-1, 1, 1, GridBagConstraints.WEST, on_maxdatphylds );
  }

  MuiBoxN g_channels = new MuiBoxN(f, "Channels",
   new GridBagLayout());  
  {
   AwtX.gridBagAdd(g_channels,1,-1, 1, 4, GridBagConstraints.WEST, dox_datchannels );
   AwtX.gridBagAdd(g_channels,1,-1, 1, 1, GridBagConstraints.WEST, on_maxdatchannels );
  }

  MuiBoxN g_size = new MuiBoxN(f, "Result Size",
   new GridBagLayout());  
  {
   // The result size box shows memory per buffer and the two buffer counts.
   AwtX.gridBagAdd(g_size, 0,-1, 1, 1, GridBagConstraints.EAST, ni_size );
   AwtX.gridBagAdd(g_size, 0,-1, 1, 1, GridBagConstraints.EAST, ni_framebuffers );
   AwtX.gridBagAdd(g_size, 0,-1, 1, 1, GridBagConstraints.EAST, ni_rsvdbuffers );
  }

  MuiBoxN g_vid = new MuiBoxN(f, "Video Pixels",
   new GridBagLayout());  
  {
   AwtX.gridBagAdd(g_vid, 0,-1, 1, 1, GridBagConstraints.EAST, ni_vidpixiebits );
   AwtX.gridBagAdd(g_vid, 0,-1, 1, 1, GridBagConstraints.EAST, lst_vidpixhint );
   AwtX.gridBagAdd(g_vid, 0,-1, 1, 1, GridBagConstraints.EAST, on_vidmaxpixbits );
   AwtX.gridBagAdd(g_vid, 0,-1, 1, 1, GridBagConstraints.EAST, on_viddfltpixbits );
  }

  MuiBoxN g_dat = new MuiBoxN(f, "Data Pixels",
   new GridBagLayout());  
  {
   // Unlike the video box, the data and image boxes pass the extra 1.0, 0.0 arguments to
   // gridBagAdd for each row.
   AwtX.gridBagAdd(g_dat, 0,-1, 1, 1, 
    1.0, 0.0, GridBagConstraints.EAST, ni_datpixiebits );
   AwtX.gridBagAdd(g_dat, 0,-1, 1, 1,
    1.0, 0.0, GridBagConstraints.EAST, lst_datpixhint );
   AwtX.gridBagAdd(g_dat, 0,-1, 1, 1,
    1.0, 0.0, GridBagConstraints.EAST, on_datmaxpixbits );
   AwtX.gridBagAdd(g_dat, 0,-1, 1, 1,
    1.0, 0.0, GridBagConstraints.EAST, on_datdfltpixbits );
  }

  MuiBoxN g_img = new MuiBoxN(f, "Image Pixels",
   new GridBagLayout());  
  {
   AwtX.gridBagAdd(g_img, 0,-1, 1, 1, 
    1.0, 0.0, GridBagConstraints.EAST, ni_imgpixiebits );
   AwtX.gridBagAdd(g_img, 0,-1, 1, 1,
    1.0, 0.0, GridBagConstraints.EAST, lst_imgpixhint );
   AwtX.gridBagAdd(g_img, 0,-1, 1, 1,
    1.0, 0.0, GridBagConstraints.EAST, on_imgmaxpixbits );
   AwtX.gridBagAdd(g_img, 0,-1, 1, 1,
    1.0, 0.0, GridBagConstraints.EAST, on_imgdfltpixbits );
  }

  // The eight boxes go into this panel's own GridBagLayout, all with BOTH fill.
  swingSetLayout( new GridBagLayout());  
  {
   AwtX.gridBagAdd(this, 0, 0, 3, 7 , GridBagConstraints.EAST, GridBagConstraints.BOTH, g_horiz );
   AwtX.gridBagAdd(this, 3, 0, 3, 7 , GridBagConstraints.EAST, GridBagConstraints.BOTH, g_vert );
   AwtX.gridBagAdd(this, 0, 7, 6, 3 , GridBagConstraints.EAST, GridBagConstraints.BOTH, g_interlace );
   AwtX.gridBagAdd(this, 0,12, 3, 4 , GridBagConstraints.EAST, GridBagConstraints.BOTH, g_dat );
   AwtX.gridBagAdd(this, 3,13, 6, 3 , GridBagConstraints.EAST, GridBagConstraints.BOTH, g_channels );
   AwtX.gridBagAdd(this, 0,16, 6, 4 , GridBagConstraints.EAST, GridBagConstraints.BOTH, g_size );
   AwtX.gridBagAdd(this, 0,20, 3, 4 , GridBagConstraints.EAST, GridBagConstraints.BOTH, g_vid );
   AwtX.gridBagAdd(this, 3,20, 3, 4 , GridBagConstraints.EAST, GridBagConstraints.BOTH, g_img );
  }

  // These three calls must come after every widget exists, because each of them touches widgets;
  // all three read only vidres and vidformat, which are set above.
  setMuiDisable();
  setMuiConstraints();
  setMuiInput();
 }

 //....................................................................
 private void setMuiDisable()
 //....................................................................
 {
  // Passed as the second setActive argument for each numeric and choice input; the vertical
  // centering toggle gets 0 instead.
  int disable = 4;
  // An input is active only while its force flag is 0; for example, a setmaxdatsamples of 3 makes
  // the data count inactive.
  ni_xdatsamples    .setActive(vidres.x.setmaxdatsamples == 0, disable);
  ni_xvidsamples    .setActive(vidres.x.setmaxvidsamples == 0, disable);
  ni_xvidoffset     .setActive(vidres.x.setmidvidoffset  == 0, disable);
  ni_ydatsamples    .setActive(vidres.y.setmaxdatsamples == 0, disable);
  ni_yvidsamples    .setActive(vidres.y.setmaxvidsamples == 0, disable);
  ni_yvidoffset     .setActive(vidres.y.setmidvidoffset  == 0, disable);
  dox_datfields     .setActive(vidres.setmaxdatfields    == 0, disable);
  dox_datphylds     .setActive(vidres.setmaxdatphylds    == 0, disable);
  dox_datchannels   .setActive(vidres.setmaxdatchannels  == 0, disable);
  // This toggle is inactive only when scanclass is 1 and vertical centering is off; once centering
  // is on, the toggle stays active.
  on_ymidvidoffset.setActive
   (vidformat.is.scanclass != 1 || vidres.y.setmidvidoffset != 0, 0);

  // Bits inputs are inactive whenever setpixbits is nonzero, that is, when either the max toggle
  // or the default toggle is on.
  ni_vidpixiebits.setActive(vidres.vid.setpixbits == 0, disable);
  ni_datpixiebits.setActive(vidres.dat.setpixbits == 0, disable);
  ni_imgpixiebits.setActive(vidres.img.setpixbits == 0, disable);
 }
 //.....................................................................
 private void setMuiConstraints()
 //.....................................................................
 {
  // Elements 0 and 1 of each vidformat range array become the constraint for the matching input;
  // only counts and offsets are constrained, not edges or sizes.
  ni_xdatsamples.setConstraintsAndFix
   (new MoiConstraintLong(vidformat.xdatdim  [0],vidformat.xdatdim  [1]));
  ni_xvidsamples.setConstraintsAndFix
   (new MoiConstraintLong(vidformat.xviddim  [0],vidformat.xviddim  [1]));
  ni_xvidoffset.setConstraintsAndFix
   (new MoiConstraintLong(vidformat.xvidoffset[0],vidformat.xvidoffset[1]));
  ni_ydatsamples.setConstraintsAndFix
   (new MoiConstraintLong(vidformat.ydatdim  [0],vidformat.ydatdim  [1]));
  ni_yvidsamples.setConstraintsAndFix
   (new MoiConstraintLong(vidformat.yviddim  [0],vidformat.yviddim  [1]));
  ni_yvidoffset.setConstraintsAndFix
   (new MoiConstraintLong(vidformat.yvidoffset[0],vidformat.yvidoffset[1]));
 }
 //.....................................................................
 private void setMuiInput()
 //.....................................................................
 {
  // Each value is wrapped in a new RefIntVar holding a copy of the int, so widget edits reach
  // vidres only through getMuiInput.
  ni_xdatsamples.setVar(new RefIntVar(vidres.x.datsamples));
  ni_xvidsamples.setVar(new RefIntVar(vidres.x.vidsamples));
  ni_xvidoffset .setVar(new RefIntVar(vidres.x.vidoffset));
  ni_xvidoffsend.setVar(new RefIntVar(vidres.x.vidoffsend));
  on_xmidvidoffset  .setVar(new RefIntVar(vidres.x.setmidvidoffset));
  // A flag shows as on if either of its low two bits is set; for example, a stored 2 shows checked
  // and is saved back as 3 on the next muiAction.
  on_xmaxdatsamples .setVar(new RefIntVar((vidres.x.setmaxdatsamples & 3) != 0 ? 1 : 0 ));
  on_xmaxvidsamples .setVar(new RefIntVar((vidres.x.setmaxvidsamples & 3) != 0 ? 1 : 0 ));

  ni_ydatsamples.setVar(new RefIntVar(vidres.y.datsamples));
  ni_yvidsamples.setVar(new RefIntVar(vidres.y.vidsamples));
  ni_yvidoffset .setVar(new RefIntVar(vidres.y.vidoffset));
  ni_yvidoffsend.setVar(new RefIntVar(vidres.y.vidoffsend));

  on_ymidvidoffset  .setVar(new RefIntVar(vidres.y.setmidvidoffset));
  on_ymaxdatsamples .setVar(new RefIntVar((vidres.y.setmaxdatsamples & 3) != 0 ? 1 : 0 ));
  on_ymaxvidsamples .setVar(new RefIntVar((vidres.y.setmaxvidsamples & 3) != 0 ? 1 : 0 ));
  
  // The selected item is the one whose value equals the count stored in vidres.
  dox_datfields    .setVar(new RefIntVar(vidres.datfields    ));
  dox_datphylds    .setVar(new RefIntVar(vidres.datphylds    ));
  dox_datchannels  .setVar(new RefIntVar(vidres.datchannels  ));

  // These flags are shown and saved exactly as stored, with no mapping to 3.
  on_maxdatfields  .setVar(new RefIntVar(vidres.setmaxdatfields ));
  on_maxdatphylds  .setVar(new RefIntVar(vidres.setmaxdatphylds  ));
  on_maxdatchannels.setVar(new RefIntVar(vidres.setmaxdatchannels));  

  ni_linepd         .setVar(new RefIntVar(vidres.line.pd));
  ni_linepdod       .setVar(new RefIntVar(vidres.line.pdod));
  ni_linepdodal     .setVar(new RefIntVar(vidres.line.pdodal));
  ni_linepdodalsf   .setVar(new RefIntVar(vidres.line.pdodalsf));
  ni_fieldpd        .setVar(new RefIntVar(vidres.field.pd));
  ni_fieldpdod      .setVar(new RefIntVar(vidres.field.pdod));
  ni_fieldpdodal    .setVar(new RefIntVar(vidres.field.pdodal));
  ni_fieldpdodalsf  .setVar(new RefIntVar(vidres.field.pdodalsf));
  ni_framepd        .setVar(new RefIntVar(vidres.frame.pd));
  ni_framepdod      .setVar(new RefIntVar(vidres.frame.pdod));
  ni_framepdodal    .setVar(new RefIntVar(vidres.frame.pdodal));
  ni_framepdodalsf  .setVar(new RefIntVar(vidres.frame.pdodalsf));
  // Memory per image buffer shows the frame's data-and-alignment size, the same source as
  // ni_framepdodal.
  ni_size           .setVar(new RefIntVar(vidres.frame.pdodal));
  ni_framebuffers   .setVar(new RefIntVar(vidres.framebuffers));
  ni_rsvdbuffers    .setVar(new RefIntVar(vidres.rsvdbuffers));

  // A new phrase lookup for the list labels, because the constructor's lookup is local to it.
  MoiFrases f = new MoiFrases(getClass());
  // The bits array is handed over inside a RefObjVar; getMuiInput later takes whatever array the
  // widget's var then holds.
  ni_vidpixiebits   .setVar(new RefObjVar(vidres.vid.pixiebits));
  // The max toggle gets 0 or 1 and the default toggle 0 or 2; for example, a setpixbits of 3 gives
  // 1 and 2.
  on_vidmaxpixbits  .setVar
   (new RefIntVar(vidres.vid.setpixbits & 1));
  on_viddfltpixbits  .setVar
   (new RefIntVar(vidres.vid.setpixbits & 2));
  // Clearing first keeps repeated setVar calls from stacking duplicate entries. Only the 8
  // pixhints slots are scanned and zero slots are skipped, so a format with no hints gives an
  // empty list.
  lst_vidpixhint.removeAll();
  for (int i = 0; i < 8; i++)
   if (vidformat.vid.pixhints[i] != 0)
    lst_vidpixhint.addItem(f, Kpxvidformat.hintToString(vidformat.vid.pixhints[i]), 
    vidformat.vid.pixhints[i]);
  // The selection is set after the list is rebuilt, so it refers to the new items.
  lst_vidpixhint.setVar(new RefIntVar(vidres.vid.pixhint));

  // Same steps for data pixels, from vidres.dat and vidformat.dat.
  ni_datpixiebits   .setVar(new RefObjVar(vidres.dat.pixiebits));
  on_datmaxpixbits  .setVar
   (new RefIntVar(vidres.dat.setpixbits & 1));
  on_datdfltpixbits  .setVar
   (new RefIntVar(vidres.dat.setpixbits & 2));
  lst_datpixhint.removeAll();
  for (int i = 0; i < 8; i++)
   if (vidformat.dat.pixhints[i] != 0)
    lst_datpixhint.addItem(f, Kpxvidformat.hintToString(vidformat.dat.pixhints[i]), 
    vidformat.dat.pixhints[i]);
  lst_datpixhint.setVar(new RefIntVar(vidres.dat.pixhint));

  // Same steps for image pixels, from vidres.img and vidformat.img.
  ni_imgpixiebits   .setVar(new RefObjVar(vidres.img.pixiebits));
  on_imgmaxpixbits  .setVar
   (new RefIntVar(vidres.img.setpixbits & 1));
  on_imgdfltpixbits  .setVar
   (new RefIntVar(vidres.img.setpixbits & 2));
  lst_imgpixhint.removeAll();
  for (int i = 0; i < 8; i++)
   if (vidformat.img.pixhints[i] != 0)
    lst_imgpixhint.addItem(f, Kpxvidformat.hintToString(vidformat.img.pixhints[i]), 
    vidformat.img.pixhints[i]);
  lst_imgpixhint.setVar(new RefIntVar(vidres.img.pixhint));
 }
 //.......................................................................
 private void getMuiInput()
 //.......................................................................
 {
  // Reads the integer inputs by casting their vars to RefInt; the edge, size and buffer inputs are
  // not read.
  vidres.x.datsamples = ((RefInt)ni_xdatsamples.getTheVar()).get();
  vidres.x.vidsamples = ((RefInt)ni_xvidsamples.getTheVar()).get();
  vidres.x.vidoffset  = ((RefInt)ni_xvidoffset .getTheVar()).get();
  vidres.x.setmidvidoffset  = on_xmidvidoffset .getTheVar().get();
  // A checked force toggle saves 3 and an unchecked one saves 0, whatever value was loaded.
  vidres.x.setmaxdatsamples = on_xmaxdatsamples.getTheVar().get() != 0 ? 3 :0;
  vidres.x.setmaxvidsamples = on_xmaxvidsamples.getTheVar().get() != 0 ? 3 :0;

  vidres.y.datsamples = ((RefInt)ni_ydatsamples.getTheVar()).get();
  vidres.y.vidsamples = ((RefInt)ni_yvidsamples.getTheVar()).get();
  vidres.y.vidoffset  = ((RefInt)ni_yvidoffset .getTheVar()).get();
  vidres.y.setmidvidoffset  = on_ymidvidoffset.getTheVar().get();
  vidres.y.setmaxdatsamples = on_ymaxdatsamples.getTheVar().get() != 0 ? 3 :0;
  vidres.y.setmaxvidsamples = on_ymaxvidsamples.getTheVar().get() != 0 ? 3 :0;

  // Each choice box yields the value of its selected item, a count from 1 to 4.
  vidres.datfields       = dox_datfields        .getTheVar().get();
  vidres.datphylds       = dox_datphylds        .getTheVar().get();
  vidres.datchannels     = dox_datchannels      .getTheVar().get();

  vidres.setmaxdatfields   = on_maxdatfields   .getTheVar().get();  
  vidres.setmaxdatphylds   = on_maxdatphylds   .getTheVar().get();  
  vidres.setmaxdatchannels = on_maxdatchannels .getTheVar().get();

  // Takes the arrays held by the bits inputs, which MoiStrPixBits updates when the text is edited.
  vidres.vid.pixiebits = (int[]) ((RefObjVar)ni_vidpixiebits.getTheVar()).get();  
  vidres.dat.pixiebits = (int[]) ((RefObjVar)ni_datpixiebits.getTheVar()).get();  
  vidres.img.pixiebits = (int[]) ((RefObjVar)ni_imgpixiebits.getTheVar()).get();  
  // Rebuilds setpixbits from the two toggles: max on and default off gives 1, default alone gives
  // 2, and both on give 3.
  vidres.vid.setpixbits = 
   (on_vidmaxpixbits.getTheVar().get() & 1) |
   (on_viddfltpixbits.getTheVar().get() & 2);
  vidres.dat.setpixbits = 
   (on_datmaxpixbits.getTheVar().get() & 1) |
   (on_datdfltpixbits.getTheVar().get() & 2);
  vidres.img.setpixbits = 
   (on_imgmaxpixbits.getTheVar().get() & 1) |
   (on_imgdfltpixbits.getTheVar().get() & 2);
  // Each pixhint becomes the value of the selected list item, which is one of vidformat's nonzero
  // hints.
  vidres.vid.pixhint  = lst_vidpixhint.getTheVar().get();
  vidres.dat.pixhint  = lst_datpixhint.getTheVar().get();
  vidres.img.pixhint  = lst_imgpixhint.getTheVar().get(); 
 }
 //----------------------------------------------------------------------------
 public void setVar(Kpxvidformat vidformat, Kpxvidres vidres)
 //----------------------------------------------------------------------------
 {
  // Swaps in a new model and format and refreshes the whole form, in this order: ranges, then
  // active states, then values and lists. The notifee is not called.
  this.vidformat   = vidformat   ;
  this.vidres      = vidres      ;
  setMuiConstraints();
  setMuiDisable();
  setMuiInput();
 }
 //----------------------------------------------------------------------------
 public Kpxvidres getTheVar()
 //----------------------------------------------------------------------------
 {
  // Returns the same object that muiAction updates in place.
  return vidres;
 }
 //--------------------------------------------------------------------------
 // MuiInputee interface 
 //--------------------------------------------------------------------------
 @Override
 public synchronized 
 void muiAction(Object source, Object event, Object obj)
 //--------------------------------------------------------------------------
 {
  // Runs on each widget change, synchronized on the panel. Widgets are read first so that the new
  // force flags steer the active states. Widget values are not reloaded from vidres, and the
  // notifee receives this panel and the updated vidres.
  getMuiInput();
  setMuiConstraints();
  setMuiDisable();
  if (notifee != null) notifee.muiAction(this, vidres, null);
 }
 //--------------------------------------------------------------------------
 // MoiStrPixBits converts the pixie bits of an int[4] to and from
 // a delimited String
 //--------------------------------------------------------------------------
 class MoiStrPixBits extends MoiStr
 //--------------------------------------------------------------------------
 {
  //-------------------------------------------------------------------------
  @Override
  public String valueStr(Object target)
  //-------------------------------------------------------------------------
  {
   // Only a RefObjVar holding an int[] of exactly 4 elements is accepted; anything else throws
   // IllegalArgumentException.
   if (!(target instanceof RefObjVar)) throw new IllegalArgumentException();
   Object targetobj = ((RefObjVar)target).get();
   if (!(targetobj instanceof int[] && ((int[])targetobj).length == 4 ))
    throw new IllegalArgumentException();

   return valueStr(((int[])targetobj));
  }
  
  /**
   * Element 0 is always printed and later elements only when nonzero, each after a slash; for
   * example, {8,8,8,0} gives "8/8/8" and {0,0,0,0} gives "0".
   */
  public String valueStr(int[] pixbits)
  throws IllegalArgumentException
  {
   String s = Integer.toString(pixbits[0]);
   for (int i = 1; i < 4; i++)
   {
    if (pixbits[i] != 0)
    {
     s = s+"/"+Integer.toString(pixbits[i]);
    }
   } 
   return s;
  }
  //-------------------------------------------------------------------------
  @Override
  public String baseStr(Object target)
  //-------------------------------------------------------------------------
  {
   // Returns the same fixed text whatever the target is.
   return "valid choices";
  }
  //-------------------------------------------------------------------------
  @Override
  public void strValue(String valstr, Object target)
  //-------------------------------------------------------------------------
  {
   // Same type and length check as valueStr before the array is parsed into.
   if (!(target instanceof RefObjVar)) throw new IllegalArgumentException();
   Object targetobj = ((RefObjVar)target).get();
   if (!(targetobj instanceof int[] && ((int[])targetobj).length == 4 ))
    throw new IllegalArgumentException();

   strValue(valstr, ((int[])targetobj));
  }  

  /**
   * Parses one to four counts separated by spaces or slashes into pixbits and fills the trailing
   * slots with 0; for example, "10/10 10" gives {10,10,10,0}.
   */
  public void strValue(String valstr, int[] pixbits)
  throws NumberFormatException
  {
   // Results go to a scratch array first, so pixbits is left unchanged when parsing throws.
   int[] pixiebits = new int[4];
   int i = 0;
   // Delimiters are not returned, and runs of them count as one, so "8//8" reads as two tokens.
   StringTokenizer st = new StringTokenizer(valstr, " /", false);
   // look for up to 4 tokens for the pixie bits
   while (i < 4)
   {
    if (st.hasMoreTokens())
    {
      // A non-numeric token throws NumberFormatException from parseInt; a minus sign is not a
      // delimiter, so "-4" parses and is then rejected as negative.
      int bits = Integer.parseInt(st.nextToken());
      if (bits < 0) throw new IllegalArgumentException(); 
      pixiebits[i] = bits;
      i++;
    }
    else
    {
     // Running out of tokens after at least one has been read ends the loop; an empty or
     // delimiter-only string throws.
     if (i > 0) break;
      throw new IllegalArgumentException(); 
    } 
   } 
   // A fifth token makes the whole input invalid, even when the first four parsed.
   if (st.hasMoreTokens())
    throw new IllegalArgumentException(); 
   for (i = 0; i < 4; i++) pixbits[i] = pixiebits[i];

  }

  //--------------------------------------------------------------------------
  @Override
  public Object strValue(String valstr)
  throws NumberFormatException
  //--------------------------------------------------------------------------
  {
   // Parses into a new array and wraps it, so no existing value is changed.
   int[] pixbits = new int[4];
   strValue(valstr, pixbits);
   return new RefObjVar(pixbits);
  }

  //--------------------------------------------------------------------------
  @Override
  public void copyValue(Object svar, Object tvar) throws IllegalArgumentException
  //--------------------------------------------------------------------------
  {
   // Both the source and the target must be RefObjVar holders.
   if (!(svar instanceof RefObjVar)) throw new IllegalArgumentException();
   if (!(tvar instanceof RefObjVar)) throw new IllegalArgumentException();
   Object s = ((RefObjVar)svar).get();
   Object t = ((RefObjVar)tvar).get();
   // accept only int[4] vectors
   if (!(s instanceof int[] && ((int[])s).length == 4 ))
    throw new IllegalArgumentException();
   if (!(t instanceof int[] && ((int[])t).length == 4 ))
    throw new IllegalArgumentException();

   // Copies element by element into the target's existing array, so anyone holding that array sees
   // the new counts.
   for (int i = 0; i < 4; i++)
    ((int[])t)[i] = ((int[])s)[i];
  }
  //--------------------------------------------------------------------------

 }
 //--------------------------------------------------------------------------
}
//----------------------------------------------------------------------------
