/*
 * Builds a dialog that lets the user pick one edge magnitude or edge gradient operation and
 * applies it to an image area of interest. The operation coded 120 also uses a threshold and a
 * mode. The constructor ties the inputs to a parms object shared with the superclass. getMuiInput
 * copies widget values into that object, and setMuiDisable then turns the 120-only inputs on or
 * off. run1 builds images for a single AOI, an AOI sequence or an AOI pair and calls op once per
 * slice, while isSubstitute runs op on a private copy for preview.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;

class ImageEdgeDetectorDialog extends ImageModifyDialog implements MuiInputee, Runnable
  {
    /**
     * Same object as super.parms, seen as the edge-detector type. Field initializers run after the
     * superclass constructor returns, so the cast sees the parms this constructor passed up.
     */
    ImageEdgeDetectorParms parms = (ImageEdgeDetectorParms)super.parms;

    /**
     * Both inputs are enabled only while parms.op is 120, as set in setMuiDisable.
     */
    MuiNumInput ni_dpcThreshold;
    MuiDoxInput dox_dpcMode;

    /**
     * When inputParms is null, a clone of the static keeper is used, so edits reach the keeper
     * only when dispose stores them. addoperation is compared with the characters 's', '1' and
     * '2', which choose a sequence, a single or a pair AOI.
     */
    public ImageEdgeDetectorDialog(
                MuiFrame frame,
                ImageObj target,
                ImageVorker imageVorker,
                ImageEdgeDetectorParms inputParms,
                int addoperation,
                String command
          )
      { super(frame, target, imageVorker, addoperation, command, inputParms != null? inputParms : ImageEdgeDetectorParms.getKeeperCopy());
      
        // Live mode is kept only for the pair case. Other cases clear it and drop the live button,
        // which the bottom flow panel then receives as null.
        if (addoperation != '2')
          { parms.livemode = 0;
            on_live = null;
          }
        
        // Preview is kept only for the single-AOI case, which is also the only case isSubstitute
        // filters.
        if (addoperation != '1')
          { parms.previewmode = 0;
            on_preview = null;
          }
        
        MoiFrases frases = new MoiFrases(getClass());
        if (addoperation == 's')
          { ipaois = imageVorker.getDefaultAOISeq();
            box_aoi = new AOIDescriptionBox(ipaois, "");
          }
        else
        if (addoperation == '1')
          { ipaoi1 = imageVorker.getDefaultAOI();
            box_aoi = new AOIDescriptionBox(ipaoi1, "");
          }
        else
        if (addoperation == '2')
          { ipxoi2 = new ImageXOIPair(imageVorker.getDefaultAOI(), imageVorker.getDefaultAOI(), 2);
            box_aoi = new AOIDescriptionBox(ipxoi2, "");
          }
        
        // Each item pairs a label with the integer code that op switches on. The code, not the
        // list position, is what reaches op.
        dox_op = new MuiDoxInput(this, new RefIntVar(parms.op), -1, true, 0);
        dox_op.addItem(frases, "Edge Magnitude: Laplacian 4", 108, true);
        dox_op.addItem(frases, "Edge Magnitude: Laplacian 4, Light on Dark", 15, true);
        dox_op.addItem(frases, "Edge Magnitude: Laplacian 4, Dark on Light", 9, true);
        dox_op.addItem(frases, "Edge Magnitude: Laplacian 8", 76, true);
        dox_op.addItem(frases, "Edge Magnitude: Laplacian 8, Light on Dark", 47, true);
        dox_op.addItem(frases, "Edge Magnitude: Laplacian 8, Dark on Light", 41, true);
        dox_op.addItem(frases, "Edge Magnitude: Vertical", 118, true);
        dox_op.addItem(frases, "Edge Magnitude: Vertical, Light to Dark", 26, true);
        dox_op.addItem(frases, "Edge Magnitude: Vertical, Dark to Light", 4, true);
        dox_op.addItem(frases, "Edge Magnitude: Horizontal", 104, true);
        dox_op.addItem(frases, "Edge Magnitude: Horizontal, Light over Dark", 29, true);
        dox_op.addItem(frases, "Edge Magnitude: Horizontal, Dark over Light", 36, true);
        dox_op.addItem(frases, "Edge Magnitude: Sobel", 115, true);
        dox_op.addItem(frases, "Edge Magnitude: Sobel-Absolute", 83, true);
        dox_op.addItem(frases, "Edge Magnitude: Kirsch", 107, true);
        dox_op.addItem(frases, "Edge Magnitude: Roberts", 114, true);
        dox_op.addItem(frases, "Edge Magnitude: Scaled Sobel", 16, true);
        dox_op.addItem(frases, "Edge Magnitude: Scaled Sobel-Absolute", 48, true);
        dox_op.addItem(frases, "Edge Magnitude: Scaled Kirsch", 8, true);
        dox_op.addItem(frases, "Edge Magnitude: Scaled Roberts", 17, true);
        dox_op.addItem(frases, "Edge Gradient: Log Sobel", 31, true);
        dox_op.addItem(frases, "Edge Gradient: Log Sobel-Absolute", 63, true);
        dox_op.addItem(frases, "Edge Gradient: Log Kirsch", 7, true);
        dox_op.addItem(frases, "Edge Gradient: Log Roberts", 30, true);
        dox_op.addItem(frases, "Edge Gradient: Thin, Minimal Effect", 116, true);
        dox_op.addItem(frases, "Edge Gradient: Thin, Maximal Effect", 84, true);
        // The 120 item is added only when either check passes. The same two checks later decide
        // whether the parameters box is laid out.
        if (XXAP.okObscureRD()
        ||  XXAP.okCustomized("customer@customer.example")
        )
          dox_op.addItem(frases, "DPC", 120, true);
        dox_op.fixVarActive();
        
        // The threshold is bounded to 0 to 100 and changes in steps of 0.1.
        ni_dpcThreshold = new MuiNumInput(this,
          frases, "DPC Threshold", null,
          new RefDblVar(parms.dpcThreshold), 
          new MoiConstraintDbl(0, 100),
          new MoiStrDbl(102, 1, MuiStyle.intWidth),
          new MoiIncDecDbl(0.1),
          MuiStyle.intWidth, 4259872);
        
        // The mode values are the characters 'M' and 'B', stored as ints in parms.dpcMode.
        dox_dpcMode = new MuiDoxInput(this, new RefIntVar(parms.dpcMode), -1, true, 0);
        dox_dpcMode.addItem(frases, "Mono", 'M', true);
        dox_dpcMode.addItem(frases, "Bayer", 'B', true);
        dox_dpcMode.fixVar();
        
        // Reads the new widgets into parms first, so that setMuiDisable sees the initial op when
        // it enables or disables the 120-only inputs.
        getMuiInput();
        setMuiDisable();
        
        // Lays the long operation list out in two columns.
        dox_op.setLayout(new GridLayout(0, 2));
        
        MuiBoxN bx_parms = new MuiBoxN(frases, "Parameters", new GridBagLayout());
        AwtX.gridBagAdd(bx_parms, 0, -1, 1, 1, GridBagConstraints.EAST, ni_dpcThreshold);
        AwtX.gridBagAdd(bx_parms, 1, -1, 1, 1, GridBagConstraints.EAST, dox_dpcMode);
        
        swingSetLayout(new BorderLayout());
        // When neither check passes, only the operation list and AOI box are shown, and the
        // parameters box is left out of the layout.
        if (!XXAP.okObscureRD()
        &&  !XXAP.okCustomized("customer@customer.example")
        )
          swingAdd("Center", new MuiBorderPanel(null, null, dox_op, null, box_aoi));
        else
          { swingAdd("North", new MuiBox1(frases, "Operations", dox_op));
            swingAdd("Center", new MuiBorderPanel(null, null, bx_parms, null, box_aoi));
          }
        swingAdd("South", new MuiFlowPanel(
          on_live,
          on_preview,
          btn_std,
          abort==null? null : abort.getComponent()
        ));
        
        // All components must be added before pack sizes the window.
        pack();
        setDefaultLocation();
        setVisible(true);
        
        // Only the pair case registers the first AOI's io with the superclass.
        if (ipxoi2 != null)
          super.setVatcher1(ipxoi2.aoi1.io);
      }
    
    /**
     * Stores the current parms both as image context and as the keeper, so the next dialog opened
     * without inputParms starts from these settings.
     */
    public void dispose()
      { imagevorker.setImageContextParms(parms);
        ImageEdgeDetectorParms.setKeeper(parms);
        super.dispose();
      }
    
    /**
     * Copies each widget's value into parms before the superclass reads its own inputs.
     */
    void getMuiInput()
      { parms.op = dox_op.getTheVar().get();
        parms.dpcMode = dox_dpcMode.getTheVar().get();
        parms.dpcThreshold = ((RefDbl)ni_dpcThreshold.getTheVar()).get();
        super.getMuiInput();
      }
    
    /**
     * Both 120-only inputs follow parms.op, so getMuiInput must run first for the state to match
     * the current selection.
     */
    void setMuiDisable()
      { dox_dpcMode.setActive(parms.op == 120, 0);
        ni_dpcThreshold.setActive(parms.op == 120, 0);
        super.setMuiDisable();
      }

    /**
     * For btn_std values 1 and 8, the action is dropped when any of the three mode checks is true.
     * Every other value falls out of the switch to the superclass, which always receives null as
     * how.
     */
    public void muiAction(Object source, Object what, Object how)
      { if (source.equals(btn_std)
        &&  what instanceof Integer
        )
          switch (((Integer)what).intValue())
            { case 1:
              case 8:
                if (XxapIpr.isDemoMode(true)
                ||  XxapIpr.isLiteMode(true)
                ||  XxapIpr.isLtdMode(true)
                )
                  return;
            }
        super.muiAction(source, what, null);
      }
    
    /**
     * Applies op to the chosen AOI kind. For a single AOI, input and output are the same image, so
     * filtering is in place. For a pair, build1 supplies the input and build2 the output.
     */
    protected void run1()
      { if (XxapIpr.isDemoMode(true)
        ||  XxapIpr.isLiteMode(true)
        ||  XxapIpr.isLtdMode(true)
        ) return;
        
        Jpximage jpximage01 = null;
        Jpximage jpximage02 = null;
        Jpximage3 jpximage3 = null;
        try
          { int slices = 1;
            // If neither ipaoi1 nor ipaois is set, the pair branch is taken.
            if (ipaoi1 != null)
              jpximage01 = jpximage02 = ipaoi1.build();
            else
            if (ipaois != null)
              { jpximage3 = ipaois.build3();
                // For a sequence, one 2-D image is redefined for each slice. For example, with 5
                // slices the loop uses i = 0 to 4 and passes i+1 (1 to 5) with -5 to abortfunc.
                slices = jpximage3.wind.zdim();
                jpximage01 = jpximage02 = new Jpximage();
              }
            else
              { jpximage02 = ipxoi2.build1();
                jpximage01 = ipxoi2.build2();
              }
            
            // Single and pair cases run this loop once, with slices left at 1.
            for (int i=0; i<slices; i++)
              { if (jpximage3 != null)
                  { jpximage02.pximage_def2from3(jpximage3, 0, 2, i, 0);
                    if (abort != null)
                      abort.abortfunc(i+1, -slices);
                  }
                op(abort, jpximage02, jpximage01, parms);
              }
          }
        catch (JpxerrnoException e)
          { ErrLog.post(this, e);
          }
        finally
          { if (jpximage01 != null) jpximage01.destruct();
            if (jpximage02 != null) jpximage02.destruct();
            if (jpximage3 != null) jpximage3.destruct();
          }
      }
    
    /**
     * Maps parms.op to a filter. Kernel cases fill a zeroed 3x3 row-major matrix in the first 9 of
     * 25 entries (index = row*3 + column) and pass it with origin 0 to pxip8_NxNconvolve. The last
     * two arguments differ between plain and signed variants. Fixed filters take a trailing mode:
     * 0 for the scaled labels, 3 for plain, 2 for log. An unlisted code leaves out untouched.
     */
    private void op(Jpxabort abort, Jpximage in, Jpximage out, ImageEdgeDetectorParms parms)
      throws JpxerrnoException
      { int mat3dim = 3;
        int matNdim = mat3dim;
        int origin = 0;
        int[] matrix = new int[25];
        
        // A zero width or height on either image's window skips filtering and posts mesgAOISmall
        // instead.
        if (in.wind.xdim() != 0  &&  in.wind.ydim() != 0
        &&  out.wind.xdim() != 0  &&  out.wind.ydim() != 0
        )
          { int i;
            // Clears all 25 entries, so each case writes only its nonzero taps.
            for (i=25; i-- != 0; )
              matrix[i] = 0;
            switch (parms.op)
              { case 108: // lapl4
                  matrix[1] = matrix[3] = matrix[mat3dim+2] = matrix[mat3dim*2+1] = -1;
                  matrix[mat3dim+1] = 4;
                  Jpxipl.pxip8_NxNconvolve(abort, in, out, matNdim, matrix, origin, 0, 1);
                  break;
                
                case 16: // sobel scaled
                  Jpxipl.pxip8_3x3sobel(abort, in, out, 0);
                  break;
                
                case 48: // sobela scaled
                  Jpxipl.pxip8_3x3sobela(abort, in, out, 0);
                  break;
                
                case 8: // kirsch scaled
                  Jpxipl.pxip8_3x3kirsch(abort, in, out, 0);
                  break;
                
                case 17: // roberts scaled
                  Jpxipl.pxip8_2x2roberts(abort, in, out, 0);
                  break;
                
                case 115: // sobel
                  Jpxipl.pxip8_3x3sobel(abort, in, out, 3);
                  break;
                
                case 83: // sobela
                  Jpxipl.pxip8_3x3sobela(abort, in, out, 3);
                  break;
                
                case 107: // kirsch
                  Jpxipl.pxip8_3x3kirsch(abort, in, out, 3);
                  break;
                
                case 114: // roberts
                  Jpxipl.pxip8_2x2roberts(abort, in, out, 3);
                  break;
                
                case 31: // log sobel
                  Jpxipl.pxip8_3x3sobel(abort, in, out, 2);
                  break;
                
                case 63: // log sobela
                  Jpxipl.pxip8_3x3sobela(abort, in, out, 2);
                  break;
                
                case 7: // log kirsch
                  Jpxipl.pxip8_3x3kirsch(abort, in, out, 2);
                  break;
                
                case 30: // log roberts
                  Jpxipl.pxip8_2x2roberts(abort, in, out, 2);
                  break;
                
                case 116: // thin minimal
                  Jpxipl.pxip8_3x3ksrthin(abort, in, out, 0);
                  break;
                
                case 84: // thin max
                  Jpxipl.pxip8_3x3ksrthin(abort, in, out, 1);
                  break;
                
                // The case 15 kernel negated, with the same trailing arguments 4 and 0, so the
                // kernel sign is the only difference between the two variants.
                case 9: // lapl4, dark on light
                  matrix[1] = matrix[3] = matrix[mat3dim+2] = matrix[mat3dim*2+1] = 1;
                  matrix[mat3dim+1] = -4;
                  Jpxipl.pxip8_NxNconvolve(abort, in, out, matNdim, matrix, origin, 4, 0);
                  break;
                
                case 15: // lapl4, light on dark
                  matrix[1] = matrix[3] = matrix[mat3dim+2] = matrix[mat3dim*2+1] = -1;
                  matrix[mat3dim+1] = 4;
                  Jpxipl.pxip8_NxNconvolve(abort, in, out, matNdim, matrix, origin, 4, 0);
                  break;
                
                // 8-neighbour Laplacian: all nine taps are set to -1, then the centre is
                // overwritten with 8. The overwrite must come after the fill.
                case 76: // lapl8
                  matrix[0] = matrix[1] = matrix[2] = -1;
                  matrix[mat3dim+0] = matrix[mat3dim+1] = -1;
                  matrix[mat3dim+2] = -1;
                  matrix[mat3dim*2+0] = matrix[mat3dim*2+1] = matrix[mat3dim*2+2] = -1;
                  matrix[mat3dim+1] = 8;
                  Jpxipl.pxip8_NxNconvolve(abort, in, out, matNdim, matrix, origin, 0, 1);
                  break;
                
                case 47: // lapl8, light on dark
                  matrix[0] = matrix[1] = matrix[2] = -1;
                  matrix[mat3dim+0] = matrix[mat3dim+1] = -1;
                  matrix[mat3dim+2] = -1;
                  matrix[mat3dim*2+0] = matrix[mat3dim*2+1] = matrix[mat3dim*2+2] = -1;
                  matrix[mat3dim+1] = 8;
                  Jpxipl.pxip8_NxNconvolve(abort, in, out, matNdim, matrix, origin, 8, 0);
                  break;
                
                // All taps are +1 and the centre is -8, the negation of case 47.
                case 41: // lapl8, dark on light
                  matrix[0] = matrix[1] = matrix[2] = 1;
                  matrix[mat3dim+0] = matrix[mat3dim+1] = 1;
                  matrix[mat3dim+2] = 1;
                  matrix[mat3dim*2+0] = matrix[mat3dim*2+1] = matrix[mat3dim*2+2] = 1;
                  matrix[mat3dim+1] = -8;
                  Jpxipl.pxip8_NxNconvolve(abort, in, out, matNdim, matrix, origin, 8, 0);
                  break;
                
                // Left column +1 and right column -1. Case 4 swaps the signs, and cases 26 and 4
                // pass 0 where this case passes 1.
                case 118: // vertical
                  matrix[0] = matrix[mat3dim+0] = matrix[mat3dim*2+0] = 1;
                  matrix[2] = matrix[mat3dim+2] = matrix[mat3dim*2+2] = -1;
                  Jpxipl.pxip8_NxNconvolve(abort, in, out, matNdim, matrix, origin, 0, 1);
                  break;
                
                case 26: // vertical, light to dark
                  matrix[0] = matrix[mat3dim+0] = matrix[mat3dim*2+0] = 1;
                  matrix[2] = matrix[mat3dim+2] = matrix[mat3dim*2+2] = -1;
                  Jpxipl.pxip8_NxNconvolve(abort, in, out, matNdim, matrix, origin, 0, 0);
                  break;
                
                case 4: // vertical, dark to light
                  matrix[0] = matrix[mat3dim+0] = matrix[mat3dim*2+0] = -1;
                  matrix[2] = matrix[mat3dim+2] = matrix[mat3dim*2+2] = 1;
                  Jpxipl.pxip8_NxNconvolve(abort, in, out, matNdim, matrix, origin, 0, 0);
                  break;
                
                // Top row +1 and bottom row -1. Case 36 swaps the signs.
                case 104: // horizontal
                  matrix[0] = matrix[1] = matrix[2] = 1;
                  matrix[mat3dim*2+0] = matrix[mat3dim*2+1] = matrix[mat3dim*2+2] = -1;
                  Jpxipl.pxip8_NxNconvolve(abort, in, out, matNdim, matrix, origin, 0, 1);
                  break;
                
                case 29: // horizontal, light over dark
                  matrix[0] = matrix[1] = matrix[2] = 1;
                  matrix[mat3dim*2+0] = matrix[mat3dim*2+1] = matrix[mat3dim*2+2] = -1;
                  Jpxipl.pxip8_NxNconvolve(abort, in, out, matNdim, matrix, origin, 0, 0);
                  break;
                
                case 36: // horizontal, dark over light
                  matrix[0] = matrix[1] = matrix[2] = -1;
                  matrix[mat3dim*2+0] = matrix[mat3dim*2+1] = matrix[mat3dim*2+2] = 1;
                  Jpxipl.pxip8_NxNconvolve(abort, in, out, matNdim, matrix, origin, 0, 0);
                  break;
                
                // The only case that reads dpcThreshold and dpcMode.
                case 120: // DPC
                  Jpxipl.pxip8_3x3dpcsi(abort, in, out, 3, parms.dpcThreshold, parms.dpcMode);
                  break;
              }
          }
        else
          ErrLog.postError(this, mesgAOISmall);
      }
    
    /**
     * Returns a filtered copy of the single AOI for preview, as the output image plus the pixel
     * memory behind it. Neither is freed here on success. Returns null when preview is off, when
     * any mode check is true or when there is no single AOI.
     */
    public Object[] isSubstitute(Jpximage jpximage)
      { if (parms.previewmode == 0) return null;
        
        if (XxapIpr.isDemoMode(true)
        ||  XxapIpr.isLiteMode(true)
        ||  XxapIpr.isLtdMode(true)
        ) return null;
        
        Jpximage tmpIn = null;
        Jpximage jpximageOut = null;
        Jpximage tmp = null;
        JpixelMem jpixelMem = null;
        try
          { if (on_preview != null)
              on_preview.flashLabel(MuiStyle.warnhighlightColor);
            
            if (ipaoi1 == null) return null;
            
            // Works on a clone given a fresh ColorSpace from the same hint, so replacing cs leaves
            // ipaoi1's own field unchanged.
            ImageAOI1 aoi1 = (ImageAOI1)ipaoi1.clone();
            aoi1.cs = new ColorSpace(aoi1.cs.getHint());
            
            tmpIn = aoi1.build();
            jpximageOut = new Jpximage();
            // Sizes the buffer from the full image dimensions times pixies. For example, 640x480
            // with 3 pixies gives 921600 elements.
            jpixelMem = new JpixelMem(tmpIn.d.pixietype,
              tmpIn.imdim.xdim() * tmpIn.imdim.ydim() * tmpIn.d.pixies);
            jpximageOut.pximage_memory3(jpixelMem.getAdrs(), jpixelMem.getSize(),
              new Jpxy(tmpIn.imdim.xdim(), tmpIn.imdim.ydim()), 0, tmpIn.d.pixietype,
              tmpIn.d.i_bitsused, tmpIn.d.pixies, tmpIn.d.pixelhint, 0, 0.0F, 0.0F, 0);
            // The input's window is saved, then set on the output after the copy.
            Jpxywindow wsave = (Jpxywindow)tmpIn.wind.clone();
            tmpIn.xwind(null, 115);
            Jpxipl.pxip8_copy(null, tmpIn, jpximageOut);
            jpximageOut.xwind(wsave, 115);
            
            Jpximage out = jpximageOut;
            // When the color space selects one slice, op runs on a single-slice view built from a
            // clone of the output.
            if (!ipaoi1.cs.isAllSlices())
              { tmp = new Jpximage();
                tmp.pximage_colorslice((Jpximage)jpximageOut.clone(), 0, 1<<ipaoi1.cs.getSliceIndex(), 0);
                out = tmp;
              }
            // Input and output are the same image, so preview filtering is in place.
            op(null, out, out, parms);
            
            // The returned image is given a clone of the caller's window.
            jpximageOut.xwind((Jpxywindow)jpximage.wind.clone(), 115);
            return new Object[] {jpximageOut, jpixelMem};
          }
        catch (JpxerrnoException e)
          { ErrLog.post(this, e);
            // On failure, the two objects that would have been returned are released here, because
            // the caller gets null.
            if (jpximageOut != null) jpximageOut.destruct();
            if (jpixelMem != null) jpixelMem.free();
            return null;
          }
        finally
          { if (tmpIn != null) tmpIn.destruct();
            if (tmp != null) tmp.destruct();
            if (on_preview != null)
              on_preview.flashLabel(null);
          }
      }
  }
