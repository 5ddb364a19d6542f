/*
 * Shows a dialog for choosing one of many 3x3, 5x5 and directional emboss filters and applies it
 * to a single region, a sequence of slices or a source/destination pair. The constructor picks the
 * region mode from the originator code, builds the operation list and parameter inputs, and shows
 * the window. Widget values flow into the shared parms object through getMuiInput, which
 * setMuiDisable then reads to enable only the inputs the chosen operation uses. run1 builds images
 * for the region mode and passes each one to op, which dispatches on parms.op. isSubstitute runs
 * the same op on a private copy for preview.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

class ImageSpatialFilterDialog extends ImageModifyDialog
    implements MuiInputee, Runnable
{
  MuiNumInput ni_lpweight;
  MuiNumInput ni_lpthreshold;
  MuiNumInput ni_offset;
  MuiListInput lst_direction;
  /**
   * Field initializers run after the superclass constructor returns, so this casts the parms
   * object the constructor already passed to super: either parms0 or a fresh keeper copy.
   */
  ImageSpatialFilterParms parms =
    (ImageSpatialFilterParms) super.parms;
    public ImageSpatialFilterDialog(
    MuiFrame f1, ImageObj imageobj,
    ImageVorker imagevorker, ImageSpatialFilterParms parms0,
    int originator_application, String affstitle) {
    super(f1, imageobj, imagevorker,
    originator_application, affstitle, parms0 != null? parms0
    :ImageSpatialFilterParms.getKeeperCopy());
    // Live mode is kept only for originator 50 and preview only for 49; otherwise the mode is
    // zeroed and its button dropped, so the button is left out of the bottom panel.
    if (originator_application != 50) {
      parms.livemode = 0;
      on_live = null;
    }
    if (originator_application != 49) {
      parms.previewmode = 0;
      on_preview = null;
    }
    MoiFrases fraseholder = new MoiFrases(getClass());
    // At most one of ipaois, ipaoi1 and ipxoi2 is set here; run1 tests them in that same order to
    // decide how to build its source and destination images.
    if (originator_application == 115) {
      ipaois = imagevorker.getDefaultAOISeq();
      box_aoi = new AOIDescriptionBox(ipaois,"");
    }
    else if (originator_application == 49) {
      ipaoi1 = imagevorker.getDefaultAOI();
      box_aoi = new AOIDescriptionBox(ipaoi1,"");
    }
    else if (originator_application == 50) {
      ipxoi2 = new ImageXOIPair(
          imagevorker.getDefaultAOI(),imagevorker.getDefaultAOI(),
          2
          );
      box_aoi = new AOIDescriptionBox(ipxoi2,"");
    }
    // Each item pairs a label with an op code that op() switches on; the selected code is read
    // back into parms.op by getMuiInput.
    dox_op = new MuiDoxInput(this,
      new RefIntVar(parms.op), -1, true, 0);
    dox_op.addItem(fraseholder, "Low Pass Filter: Fast Average",
    65, true);
    dox_op.addItem(fraseholder, "Low Pass Filter: "+
    "Weighted Center Average",
    97, true);
    dox_op.addItem(fraseholder, "Low Pass Filter: Low Smear",
    108, true);
    // The two Salt entries appear only when the customization check passes.
    if (XXAP.okCustomized("ROS")) {
      dox_op.addItem(fraseholder, "Low Pass Filter: Salt",
        223, true);
      dox_op.addItem(fraseholder, "Low Pass Filter: Salt 4",
        191, true);
    }
    dox_op.addItem(fraseholder, "Sharpen Filter: Mild",
    77, true);
    dox_op.addItem(fraseholder, "Sharpen Filter: Laplacian",
    76, true);
    dox_op.addItem(fraseholder, "Sharpen Filter: Strong",
    83, true);
    dox_op.addItem(fraseholder, "Median Filter",
    109, true);
    dox_op.addItem(fraseholder, "Median Filter: for Binary Images",
    101, true);
    dox_op.addItem(fraseholder, "Median Filter: Center Weight 3",
    51, true);
    dox_op.addItem(fraseholder, "Rank Low (Erode) Filter",
    69, true);
    dox_op.addItem(fraseholder, "Rank High (Dilate) Filter",
    68, true);
    dox_op.addItem(fraseholder, "Edge Enhance: Sobel",
    111, true);
    dox_op.addItem(fraseholder, "Edge Enhance: Sobel Absolute",
    79, true);
    dox_op.addItem(fraseholder, "Edge Enhance: Kirsch",
    107, true);
    dox_op.addItem(fraseholder, "Edge Enhance: Roberts",
    114, true);
    dox_op.addItem(fraseholder, "Horizontal Sharpen Filter: Mild",
    37, true);
    dox_op.addItem(fraseholder, "Vertical Sharpen Filter: Mild",
    59, true);
    dox_op.addItem(fraseholder,
    "Embossed Edges "+ String.valueOf((char)0xD7) +" 1",
    116, true);
    dox_op.addItem(fraseholder,
    "Embossed Edges "+ String.valueOf((char)0xD7) +" 2",
    119, true);
    dox_op.addItem(fraseholder,
    "Embossed Edges "+ String.valueOf((char)0xD7) +" 4",
    113, true);
    dox_op.addItem(fraseholder,
    "Emboss Enhance "+ String.valueOf((char)0xD7) +" 1",
    84, true);
    dox_op.addItem(fraseholder,
    "Emboss Enhance "+ String.valueOf((char)0xD7) +" 2",
    87, true);
    dox_op.addItem(fraseholder,
    "Emboss Enhance "+ String.valueOf((char)0xD7) +" 4",
    81, true);
    dox_op.fixVarActive();
    // Text inputs
    Jpximagedata imagedata = this.imageobj.getImageData();
    Jpxywindow viewdim = this.imageobj.getImdim();
    // The weight is limited to 0..1000 in steps of 1; only op 97 passes it on.
    ni_lpweight = new MuiNumInput(
      this,fraseholder,"Average Center Weight",null,
          new RefIntVar(parms.lowpassweight),
          new MoiConstraintLong((long)0, (long)1000 ),
          new MoiStrLong(10),new MoiIncDecLong((long)1),
          MuiStyle.intWidth, 4259840
          );
    // The upper bound is IntX.mask of the image's bits used, so the threshold range follows the
    // pixel depth.
    ni_lpthreshold = new MuiNumInput(
      this,fraseholder,"Low Smear Threshold",null,
          new RefIntVar(parms.lowpassthreshold),
          new MoiConstraintLong((long)0,
          IntX.mask(imagedata.i_bitsused) ),
          new MoiStrLong(10),new MoiIncDecLong((long)1),
          MuiStyle.intWidth, 4259840
        );
    // The offset runs from 1 to one less than the smaller view side; for a 640x480 view that is
    // 1..479, which keeps the shifted emboss windows non-empty.
    ni_offset = new MuiNumInput(
      this,fraseholder,"Sharpness/Offset",null,
      new RefIntVar(parms.embossoffset),
          new MoiConstraintLong((long)1,
          (long)(java.lang.Math.min(viewdim.xdim(),viewdim.ydim())-1) ),
          new MoiStrLong(10),new MoiIncDecLong((long)1),
          MuiStyle.intWidth, 4259840
        );
    lst_direction = new MuiListInput(
      this,new RefIntVar(parms.direction),
        fraseholder,"Direction",null,
        MuiStyle.intWidth,
        true,0
      );
    // These codes are what op() maps to a unit step: for example 11 gives dirx 0, diry -1, and 16
    // gives dirx 1, diry 1.
    lst_direction.addItem(null,"North", 11);
    lst_direction.addItem(null,"South", 15);
    lst_direction.addItem(null,"East", 13);
    lst_direction.addItem(null,"West", 17);
    lst_direction.addItem(null,"Northeast", 12);
    lst_direction.addItem(null,"Northwest", 18);
    lst_direction.addItem(null,"Southeast", 14);
    lst_direction.addItem(null,"Southwest", 16);
    lst_direction.fixVar();
    // Pulls the widget values into parms first, because setMuiDisable decides which inputs are
    // active from parms.op.
    getMuiInput();
    setMuiDisable();
    MuiBoxN b_parms = new MuiBoxN( fraseholder, "Parameters",
    new GridBagLayout() );
    AwtX.gridBagAdd(b_parms,0,-1,1,1,
    GridBagConstraints.EAST,ni_lpweight);
    AwtX.gridBagAdd(b_parms,0,-1,1,1,
    GridBagConstraints.EAST,ni_lpthreshold);
    AwtX.gridBagAdd(b_parms,0,-1,1,1,
    GridBagConstraints.EAST,ni_offset);
    AwtX.gridBagAdd(b_parms,0,-1,1,1,
    GridBagConstraints.EAST,lst_direction);
    swingSetLayout(new BorderLayout());
    swingAdd(BorderLayout.WEST, new MuiBox1(
      fraseholder, "Operations",
    new MuiScrollPanel(dox_op,
    0)));
    swingAdd(BorderLayout.CENTER,new MuiBorderPanel(
      null,null,b_parms,null,box_aoi));
    swingAdd(BorderLayout.SOUTH,new MuiFlowPanel(
      on_live, on_preview,  btn_std, (abort==null? null: abort.getComponent())));
    pack();
    setDefaultLocation();
    setVisible( true );
    // In pair mode, the first region's io is registered through setVatcher1, and this is done only
    // after the window is shown.
    if (ipxoi2 != null) {
      super.setVatcher1(ipxoi2.aoi1.io);
    }
  }

  @Override
  public void dispose() {
    // Saving parms to the image context and as the keeper lets the next dialog's getKeeperCopy
    // start from these settings; this has to happen before super.dispose.
    imagevorker.setImageContextParms(parms);
    ImageSpatialFilterParms.setKeeper(parms);
    super.dispose();
  }
  @Override
  void getMuiInput() {
    // Each widget owns a RefIntVar that was seeded from parms in the constructor; copying them
    // back here keeps parms current before the superclass reads its own fields.
    parms.direction     = lst_direction.getTheVar().get();
    parms.embossoffset  = ((RefInt) ni_offset.getTheVar()).get();
    parms.lowpassweight = ((RefInt)ni_lpweight.getTheVar()).get();
    parms.lowpassthreshold=((RefInt)ni_lpthreshold.getTheVar()).get();
    parms.op = dox_op.getTheVar().get();
    super.getMuiInput();
  }

  @Override
  void setMuiDisable(){
    // The weight is active only for op 97, the threshold for 108, 223 and 191, and the offset and
    // direction for the six emboss op codes.
    ni_lpweight.setActive(parms.op == 97,0);
    ni_lpthreshold.setActive(
      parms.op==108 ||
      parms.op==223 ||
      parms.op==191,0);
    ni_offset.setActive(parms.op == 116 ||
    parms.op == 119 ||
    parms.op == 113 ||
    parms.op == 84 ||
    parms.op == 87 ||
    parms.op == 81 ,0);
    lst_direction.setActive(
    parms.op == 116 ||
    parms.op == 119 ||
    parms.op == 113 ||
    parms.op == 84 ||
    parms.op == 87 ||
    parms.op == 81 ,0);
    super.setMuiDisable();
  }

  @Override
  public void muiAction(Object originator, Object p1, Object p2) {
    // Standard-button actions 1 and 8 are swallowed in demo, lite or limited mode; every other
    // action is forwarded with p2 replaced by null.
    if (originator.equals(btn_std) && p1 instanceof Integer) {
      switch ((Integer)p1){
      case 1:
      case 8:
      if (XxapIpr.isDemoMode(true) || XxapIpr.isLiteMode(true)
      || XxapIpr.isLtdMode(true))
      {
        return;
      }
        break;
      default:
      }
    }
    super.muiAction(originator, p1, null);
  }
  @Override
  protected void run1() {
    // In demo, lite or limited mode nothing is built or filtered.
    if (XxapIpr.isDemoMode(true) || XxapIpr.isLiteMode(true)
    || XxapIpr.isLtdMode(true))
    {
      return;
    }
    Jpximage3 src3 = null;
    Jpximage src = null;
    Jpximage dst = null;
    int nImages = 0;
    try{
      // For a single region and a sequence the filter runs in place (dst is src); only the pair
      // mode writes to a separate destination.
      if (ipaoi1 != null) {
        src = ipaoi1.build();
        dst = src;
        nImages = 1;
      }else if (ipaois != null) {
        src3 = ipaois.build3();
        src = new Jpximage();
        dst = src;
        // In sequence mode, src is an empty image that is redefined over slice z of src3 on each
        // pass, so one op call handles one slice.
        nImages = src3.wind.zdim();
      }else{
        src = ipxoi2.build1();
        dst = ipxoi2.build2();
        nImages = 1;
      }
      for (int z = 0; z < nImages; ++z) {
        if (src3 != null) {
          src.pximage_def2from3(src3,0,2,z,0);
          if (abort != null) {
            // Progress is reported as z+1 against the negated slice count; for 5 slices the values
            // run 1..5 with -5.
            abort.abortfunc(z+1, -nImages);
          }
        }
        op(abort, src, dst, parms);
      }
    }catch(JpxerrnoException errnoe){
      ErrLog.post(this,errnoe);
      return;
    }finally{
      // Cleanup happens whether op succeeds or throws; on an errno failure the error is posted and
      // the method returns.
      if (dst!=null) {
        dst.destruct();
      }
      if (src!=null) {
        src.destruct();
      }
      if (src3!=null) {
        src3.destruct();
      }
    }
  }
  private void op(
    Jpxabort abort, Jpximage src, Jpximage dst,
    ImageSpatialFilterParms parms)
    throws JpxerrnoException{
    // A region with zero width or height in either image is reported as too small, and nothing is
    // filtered.
    if (src.wind.xdim() == 0 || src.wind.ydim() == 0 ||
    dst.wind.xdim() == 0 || dst.wind.ydim() == 0){
      ErrLog.postError(this, mesgAOISmall);
      return;
    }
    switch (parms.op) {
      case 65:
        // Fast Low Pass
        Jpxipl.pxip8_3x3lowpassf(abort,src,dst);
      break;

      case 97:
      {
        // Low Pass
        Jpxipl.pxip8_3x3lowpass(abort,src,dst,parms.lowpassweight);
      }
      break;
      case 108:
        // Low Smear
        Jpxipl.pxip8_3x3lowpassmear(abort,src,dst,parms.lowpassthreshold);
        break;

      case 223:
        // This operation reads neighbouring slices of the whole image object rather than src and
        // dst, calling the salt filter once per interior slice index.
        for (int i = 1; i < (imageobj.getImdim3().sez - 2); i++) {
          Jpximage ios[] = new Jpximage[3];
          try{
            ios[0] = imageobj.getRawPximage(0,i-1);
            ios[1] = imageobj.getRawPximage(0,i);
            ios[2] = imageobj.getRawPximage(0,i+2);
            // result is written back into the middle slice
            Jpxipl.pxip8_rossalt(abort,
            ios[0], ios[1], ios[2],
            ios[1], parms.lowpassthreshold, 0);
          }finally{
            // Each slice image is destroyed even if the filter call throws, skipping any slot that
            // was never filled.
            for (int j = 0; j < 3; j++) {
              if (ios[j] != null)
              ios[j].destruct();
            }
          }
        }
        break;

      case 76:
        // Laplacian
        Jpxipl.pxip8_3x3sharpenl(abort,src,dst);
        break;


      // In the row-major 3x3 array, indices 1, 3, 5 and 7 are the four edge neighbours and 4 is
      // the centre, so the weights sum to 6-4 = 2.
      case 77:
        // Sharpen using a 3x3 kernal.
        //  0 -1  0
        // -1  6 -1
        //  0 -1  0
        int wtx1[] = new int[9];
        for (int i = 0; i < 9; i++) {
          wtx1[i] = 0;
        }
        wtx1[1] = -1;
        wtx1[3] = -1;
        wtx1[5] = -1;
        wtx1[7] = -1;
        wtx1[4] = 6;
        Jpxipl.pxip8_NxNconvolve(abort,src,dst,3,wtx1,0,2,0);
        break;

      // The 16 border cells stay -1, the eight inner-ring cells become 1, and the centre becomes
      // 9, so the weights sum to -16+8+9 = 1.
      case 83:
        // Sharpen using a 5x5 kernal.
        // -1 -1 -1 -1 -1
        // -1  1  1  1 -1
        // -1  1  9  1 -1
        // -1  1  1  1 -1
        // -1 -1 -1 -1 -1
        int wtx2[] = new int[25];
        for (int i = 0; i < 25; i++) {
          wtx2[i] = -1;
        }
        for (int i = 1; i <= 3; i++) {
          wtx2[5 + i] = 1;
          wtx2[10 + i] = 1;
          wtx2[15 + i] = 1;
        }
        wtx2[12] = 9;
        Jpxipl.pxip8_NxNconvolve(abort,src,dst,5,wtx2,0,0,0);
        break;

      case 36:
        // Horizontal sharpen.
        //-1 3 -1
        int wtx3[] = new int[9];
        for (int i = 0; i < 9; i++) {
          wtx3[i] = 0;
        }
        wtx3[3] = -1;
        wtx3[5] = -1;
        wtx3[4] = 3;
        Jpxipl.pxip8_NxNconvolve(abort,src,dst,3,wtx3,0,2,0);
        break;
      case 58:
        // Vertical sharpen.
        //-1 3 -1
        int wtx4[] = new int[9];
        for (int i = 0; i < 9; i++) {
          wtx4[i] = 0;
        }
        wtx4[1] = -1;
        wtx4[7] = -1;
        wtx4[4] = 3;
        Jpxipl.pxip8_NxNconvolve(abort,src,dst,3,wtx4,0,2,0);
        break;
      // Indices 3, 4 and 5 form the middle row, giving a horizontal -1 4 -1 kernel whose weights
      // sum to 2; case 59 uses indices 1, 4 and 7 for the vertical form.
      case 37:
        // Horizontal sharpen, mild.
        //-1 4 -1
        int wtx5[] = new int[9];
        for (int i = 0; i < 9; i++) {
          wtx5[i] = 0;
        }
        wtx5[3] = -1;
        wtx5[5] = -1;
        wtx5[4] = 4;
        Jpxipl.pxip8_NxNconvolve(abort,src,dst,3,wtx5,0,2,0);
        break;
      case 59:
        // Vertical sharpen, mild.
        //-1 4 -1
        int wtx6[] = new int[9];
        for (int i = 0; i < 9; i++) {
          wtx6[i] = 0;
        }
        wtx6[1] = -1;
        wtx6[7] = -1;
        wtx6[4] = 4;
        Jpxipl.pxip8_NxNconvolve(abort,src,dst,3,wtx6,0,2,0);
        break;


      case 119:
      case 113:
      case 116:
      case 84:
      case 87:
      case 81:
      {
        boolean changed=false;
        Jpximage ios[] = null;
        Jpximage ig[] = null;
        int dirx = 0;
        int diry = 0;
        // Each direction becomes a unit step (dirx, diry) of -1, 0 or 1; an unknown code leaves
        // both at 0, so no window is shifted and neither border strip is filled.
        switch (parms.direction) {
          case 11:
            { diry = -1; dirx = 0;
          }  break;
          case 12:
            { diry = -1; dirx = -1;
          } break;
          case 13:
            { diry = 0; dirx = -1;
          } break;
          case 14:
            { diry = 1; dirx = -1;
          } break;
          case 15:
            { diry = 1; dirx = 0;
          } break;
          case 16:
            { diry = 1; dirx = 1;
          } break;
          case 17:
            { diry = 0; dirx = 1;
          } break;
          case 18:
            { diry = -1; dirx = 1;
          } break;
          default:
            {
          } break;
        }
        try{

          ios = new Jpximage[2];
          ios[0] = new Jpximage();
          ios[1] = new Jpximage();
          ig = new Jpximage[1];
          ig[0] = new Jpximage();

          // All three images get the same rotate flag, bit 4 when dirx is negative and bit 2 when
          // diry is negative, so they share one orientation.
          ios[0].pximage_rotate((Jpximage)src.clone(), 0,
            ((dirx<0) ? 4 : 0) |
  ((diry<0) ? 2 : 0) );
          ios[1].pximage_rotate((Jpximage)src.clone(), 0,
            ((dirx<0) ? 4 : 0) |
  ((diry<0) ? 2 : 0) );
          ig[0].pximage_rotate((Jpximage)dst.clone(),  0,
            ((dirx<0) ? 4 : 0) |
  ((diry<0) ? 2 : 0) );

          // Moving ios[0]'s start and ios[1]'s end by the offset on each non-zero axis gives two
          // equal-size windows displaced from each other. With offset 2 and North, ios[0].nwy
          // rises by 2 and ios[1].sey and ig[0].sey drop by 2, while x is unchanged.
          ios[0].wind.nwy +=
          java.lang.Math.abs(diry) * parms.embossoffset;
          ios[1].wind.sey -=
          java.lang.Math.abs(diry) * parms.embossoffset;
          ig[0].wind.sey -=
          java.lang.Math.abs(diry) * parms.embossoffset;

          ios[0].wind.nwx +=
          java.lang.Math.abs(dirx) * parms.embossoffset;
          ios[1].wind.sex -=
          java.lang.Math.abs(dirx) * parms.embossoffset;
          ig[0].wind.sex -=
          java.lang.Math.abs(dirx) * parms.embossoffset;

          // The edited window bounds take effect only after xwind is called with them.
          ios[0].xwind(ios[0].wind,115);
          ios[1].xwind(ios[1].wind,115);
          ig[0].xwind(ig[0].wind,115);

          // Each emboss op picks a different pairsub mode code; for 81, 84 and 87 changed is set,
          // so their uncovered border is filled with zero instead.
          switch (parms.op) {
          case 81:
            Jpxipl.pxip8_pairsub(abort,ios[0],ios[1],ig[0],
          102);
            changed=true;
            break;
          case 84:
            Jpxipl.pxip8_pairsub(abort,ios[0],ios[1],ig[0],
          100);
            changed=true;
            break;
          case 87:
            Jpxipl.pxip8_pairsub(abort,ios[0],ios[1],ig[0],
          101);
            changed=true;
            break;
          case 113:
            Jpxipl.pxip8_pairsub(abort,ios[0],ios[1],ig[0],
          10);
            break;
          case 116:
            Jpxipl.pxip8_pairsub(abort,ios[0],ios[1],ig[0],
          4);
            break;
          case 119:
            Jpxipl.pxip8_pairsub(abort,ios[0],ios[1],ig[0],
          9);
            break;
          }
          // fill the border strip left uncovered by the offset
          if (diry != 0){
            // The window is moved to the strip between the shrunken bottom edge and the full image
            // bottom, the part the subtraction never wrote.
            ig[0].wind.nwy = ig[0].wind.sey;
            ig[0].wind.sey = ig[0].imdim.sey;
            ig[0].xwind(ig[0].wind,115);

            if (changed) {
              Jpxipl.pxip8_pixset(abort,ig[0],0);
            }else{
              // Subtracting the strip from itself with mode 4 fills it the same way op 116 treats
              // its pixels.
              Jpxipl.pxip8_pairsub(abort,ig[0],ig[0],ig[0],
            4);
            }
            // The window is reset to the subtracted region's size before the x strip is handled.
            ig[0].wind = ios[1].wind;
            ig[0].xwind(ig[0].wind,115);
          }
          if (dirx != 0){
            ig[0].wind.nwx = ig[0].wind.sex;
            ig[0].wind.sex = ig[0].imdim.sex;
            ig[0].xwind(ig[0].wind,115);

            if (changed) {
              Jpxipl.pxip8_pixset(abort,ig[0],0);
            }else{
              Jpxipl.pxip8_pairsub(abort,ig[0],ig[0],ig[0],
            4);
            }

          }
        }finally{
          // The rotated views and the destination view are destroyed on every exit, including when
          // pairsub throws.
          if (ios!=null) {
            if (ios[0] != null) {
              ios[0].destruct();
            }
            if (ios[1] != null) {
              ios[1].destruct();
            }
          }
          if (ig!=null) {
            if (ig[0] != null) {
              ig[0].destruct();
            }
          }
        }
        break;
      }

      case 114:
        // Roberts.
        Jpxipl.pxip8_2x2roberts(abort,src,dst,1);
        break;

      case 107:
        // Kirsch.
        Jpxipl.pxip8_3x3kirsch(abort,src,dst,1);
        break;

      case 111:
        // Sobel gradient.
        Jpxipl.pxip8_3x3sobel(abort,src,dst,1);
        break;

      case 79:
        // Sobel absolute gradient.
        Jpxipl.pxip8_3x3sobela(abort,src,dst,1);
        break;

      case 68:
        // Dilate.
        Jpxipl.pxip8_3x3rankhigh(abort,src,dst);
        break;

      case 69:
        // Erode.
        Jpxipl.pxip8_3x3ranklow(abort,src,dst);
        break;

      case 109:
        // Median.
        Jpxipl.pxip8_3x3median(abort,src,dst);
        break;

      case 101:
        // Binary Median.
        Jpxipl.pxip8_3x3binmedian(abort,src,dst);
        break;

      case 51:
        // Weighted Median.
        Jpxipl.pxip8_3x3medianw(abort,src,dst);
        break;
    }
  }
  @Override
  public Object[] isSubstitute(Jpximage rawSample){
    // A preview is produced only when preview mode is on, the product mode allows it and a single
    // region is set; otherwise null means no substitute.
    if (parms.previewmode==0) {
      return null;
    }
    if (XxapIpr.isDemoMode(true) || XxapIpr.isLiteMode(true)
    || XxapIpr.isLtdMode(true))
    {
      return null;
    }
    // The preview label is highlighted while the filter runs and is cleared in the finally block.
    if (on_preview!=null) {
      on_preview.flashLabel(MuiStyle.warnhighlightColor);
    }
    Jpximage raw = null;

    Jpximage returned = null;
    JpixelMem newmem = null;
    Jpximage src = null;
    try{
      if (ipaoi1 == null) {
        return null;
      }
      ImageAOI1 aoi = (ImageAOI1)ipaoi1.clone();
      aoi.cs = new ColorSpace(aoi.cs.getHint());
      raw = aoi.build();

      returned = new Jpximage();
      // The element count is width times height times pixies; for example 640x480 with 3 pixies
      // gives 921600.
      final int n_pels = raw.imdim.xdim() * raw.imdim.ydim()
        * raw.d.pixies;
      newmem = new JpixelMem(raw.d.pixietype, n_pels);
      Jpximage out = returned;

      returned.pximage_memory3(
        newmem.getAdrs(), newmem.getSize(),
        new Jpxy(raw.imdim.xdim(), raw.imdim.ydim()), 0,
        raw.d.pixietype, raw.d.i_bitsused,
        raw.d.pixies,
        raw.d.pixelhint,
        0, 0.0f, 0.0f, 0);

      // copy the whole image, then restore the original window on the copy
      final Jpxywindow rect0 = (Jpxywindow) raw.wind.clone();
      // Clearing the window copies the whole raw image, and the copy then takes raw's original
      // window back.
      raw.xwind(null, 115);
      Jpxipl.pxip8_copy(null,raw,out);
      returned.xwind(rect0, 115);

      // When the region covers one colour slice, the filter runs on a slice view selected by a
      // bitmask; slice index 2 gives mask 4.
      if (!ipaoi1.cs.isAllSlices())
       {
        src = new Jpximage();
        src.pximage_colorslice(
          (Jpximage) out.clone(),
          0,
          1<<ipaoi1.cs.getSliceIndex(),
          0);
        out = src;
      }

      op(null, out,out, parms);
      // The result is filtered in place and then windowed like the sample it replaces.
      returned.xwind((Jpxywindow) rawSample.wind.clone(), 115);

      // The caller receives both the image and its backing memory and must release them; raw and
      // the slice view are destroyed here.
      return new Object[] {returned, newmem};
    }catch(JpxerrnoException errnoe){
      ErrLog.post(this,errnoe);
      // On an errno failure the image and memory are freed here and null is returned, so nothing
      // leaks to the caller.
      if (returned!=null) {
        returned.destruct();
      }
      if (newmem!=null) {
        newmem.free();
      }
      return null;
    }finally{
      if (raw!=null) {
        raw.destruct();
      }
      if (src!=null) {
        src.destruct();
      }
      if (on_preview!=null) {
        on_preview.flashLabel(null);
      }
    }
  }
}
