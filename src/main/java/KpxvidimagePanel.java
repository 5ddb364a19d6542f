/*
 * Builds a tabbed editor for the settings held in a Kpxvidimage and keeps the inputs and that
 * object in step. The constructor creates one numeric or list input per setting and groups the
 * inputs into titled boxes. It puts each box on its own card, then calls setMuiInput, which binds
 * every input to a variable built from the current vidimage. Each user edit reaches muiAction,
 * which runs getMuiInput to copy every input back into vidimage and then forwards vidimage to the
 * notifee. setVar swaps in another Kpxvidimage and repopulates the inputs. The inner MoiStrWBList
 * formats and parses the four-value per-field arrays as slash-separated text.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.util.StringTokenizer;

//------------------------------------------------------------------------------

class KpxvidimagePanel extends MuiPanel implements MuiInputee
{
  //----------------------------------------

  MuiInputee    notifee;
  /**
   * The object being edited. setMuiInput reads from its sub-objects (mt, bp, pc, pp, sc, rz, go,
   * wb, cs, no, sh) and getMuiInput assigns into those same sub-objects, so edits land on the
   * instance the panel was given or last received through setVar.
   */
  Kpxvidimage   vidimage;


  /**
   * Inputs on the Multi-Tap card. setMuiInput binds them to vidimage.mt.order, mode and arg[0..3],
   * and getMuiInput writes them back in the same pairing, so vidimage.mt.arg needs at least four
   * entries.
   */
  MuiNumInput ni_mtorder;
  MuiNumInput ni_mtmode;
  MuiNumInput ni_mtarg0;
  MuiNumInput ni_mtarg1;
  MuiNumInput ni_mtarg2;
  MuiNumInput ni_mtarg3;

  /**
   * Bayer-Pattern inputs, paired with vidimage.bp.order, mode and arg[0..3] in both setMuiInput
   * and getMuiInput.
   */
  MuiNumInput ni_bporder;
  MuiNumInput ni_bpmode;
  MuiNumInput ni_bparg0;
  MuiNumInput ni_bparg1;
  MuiNumInput ni_bparg2;
  MuiNumInput ni_bparg3;

  /**
   * Planar-Color inputs, paired with vidimage.pc.order, mode and arg[0..3].
   */
  MuiNumInput ni_pcorder;
  MuiNumInput ni_pcmode;
  MuiNumInput ni_pcarg0;
  MuiNumInput ni_pcarg1;
  MuiNumInput ni_pcarg2;
  MuiNumInput ni_pcarg3;

  /**
   * Shifted-Color inputs, paired with vidimage.sc.order, mode and arg[0..3].
   */
  MuiNumInput ni_scorder;
  MuiNumInput ni_scmode;
  MuiNumInput ni_scarg0;
  MuiNumInput ni_scarg1;
  MuiNumInput ni_scarg2;
  MuiNumInput ni_scarg3;

  /**
   * Resize inputs. Unlike most groups this one has only two args, paired with
   * vidimage.rz.arg[0..1], plus the xdim and ydim values.
   */
  MuiNumInput ni_rzorder;
  MuiNumInput ni_rzmode;
  MuiNumInput ni_rzxdim;
  MuiNumInput ni_rzydim;
  MuiNumInput ni_rzarg0;
  MuiNumInput ni_rzarg1;

  /**
   * Gain&Offset inputs. These are six args paired with vidimage.go.arg[0..5], and each of the
   * offset, gain and defect buffers maps its "1" and "2" input to index 0 and 1 of the matching go
   * array.
   */
  MuiNumInput ni_goorder;
  MuiNumInput ni_gomode;
  MuiNumInput ni_gooffs1;
  MuiNumInput ni_gogain1;
  MuiNumInput ni_gooffs2;
  MuiNumInput ni_gogain2;
  MuiNumInput ni_godfct1;
  MuiNumInput ni_godfct2;
  MuiNumInput ni_goarg0;
  MuiNumInput ni_goarg1;
  MuiNumInput ni_goarg2;
  MuiNumInput ni_goarg3;
  MuiNumInput ni_goarg4;
  MuiNumInput ni_goarg5;

  /**
   * Pixel-Precision inputs, paired with vidimage.pp.order, mode and arg[0..3].
   */
  MuiNumInput ni_pporder;
  MuiNumInput ni_ppmode;
  MuiNumInput ni_pparg0;
  MuiNumInput ni_pparg1;
  MuiNumInput ni_pparg2;
  MuiNumInput ni_pparg3;

  /**
   * Color-space inputs. order, mode and scale are integers, and scale also sets the divisor used
   * to show the two matrices as decimals.
   */
  MuiNumInput   ni_csorder;
  MuiNumInput   ni_csmode;
  MuiNumInput   ni_csscale;
  /**
   * Two 3-by-4 grids of decimal inputs. Each cell shows vidimage.cs.intorgb or fromrgb divided by
   * cs.scale and is multiplied back on the way out.
   */
  MuiNumInput[][] ni_csintorgb = new MuiNumInput[3][4];
  MuiNumInput[][] ni_csfromrgb = new MuiNumInput[3][4];
  MuiNumInput   ni_csarg0;
  MuiNumInput   ni_csarg1;
  MuiNumInput   ni_csarg2;
  MuiNumInput   ni_csarg3;

  MuiNumInput ni_wborder;
  MuiNumInput ni_wbmode;
  /**
   * Math.min(2,6) evaluates to 2, so each white-balance setting has two per-field inputs. The same
   * expression bounds every loop over these arrays, and the vidimage.wb arrays must have at least
   * two entries.
   */
  MuiNumInput ni_wbdarkreference[] = new MuiNumInput [Math.min(2,6)];
  MuiNumInput ni_wbdarktarget   [] = new MuiNumInput [Math.min(2,6)];
  MuiNumInput ni_wbbrightreference[]=new MuiNumInput [Math.min(2,6)];
  MuiNumInput ni_wbbrighttarget   []=new MuiNumInput [Math.min(2,6)];
  MuiNumInput ni_wbgamma          []=new MuiNumInput [Math.min(2,6)];

  /**
   * One transfer-function list per field. Its selected value decides in getMuiInput whether
   * vidimage.wb.gamma comes from the gamma input or from a fixed code.
   */
  MuiListInput lst_wbtransferfunc [] = new MuiListInput [Math.min(2,6)];

  /**
   * Inputs on the card titled "Normalization", paired with vidimage.no.order, mode, scale and
   * arg[0..2].
   */
  MuiNumInput   ni_liorder;
  MuiNumInput   ni_limode;
  MuiNumInput   ni_liscale;
  MuiNumInput   ni_liarg0;
  MuiNumInput   ni_liarg1;
  MuiNumInput   ni_liarg2;
  /**
   * Per-field arrays for two fields, each an int[4] shown through MoiStrWBList and paired with
   * vidimage.no.black, coef1 and coef2 at the same index.
   */
  MuiNumInput []ni_liblack = new MuiNumInput[2];
  MuiNumInput []ni_licoef1 = new MuiNumInput[2];
  MuiNumInput []ni_licoef2 = new MuiNumInput[2];

  /**
   * Sharpen inputs. The integer ones pair with vidimage.sh.order, mode, scale and arg[0..1].
   */
  MuiNumInput   ni_shorder;
  MuiNumInput   ni_shmode;
  MuiNumInput   ni_shscale;
  /**
   * Three decimal inputs each for sh.into and sh.from. Like the colour matrices, they show the
   * stored integers divided by sh.scale.
   */
  MuiNumInput[] ni_shinto = new MuiNumInput[3];
  MuiNumInput[] ni_shfrom = new MuiNumInput[3];
  MuiNumInput   ni_sharg0;
  MuiNumInput   ni_sharg1;

  //----------------------------------------

  public KpxvidimagePanel (MuiInputee notifee, Kpxvidimage vidimage)
  {
    // notifee may be null. muiAction then updates vidimage without forwarding anything.
    this.notifee = notifee;
    this.vidimage= vidimage;

    // One MoiFrases for this class, passed to every input, list item, box and card label built
    // below.
    MoiFrases frases= new MoiFrases(getClass ());


    // Every integer input starts on a fresh RefIntVar(0). setMuiInput, called at the end of the
    // constructor, replaces each variable with one holding the vidimage value, so these zeros are
    // not what the panel shows once built.
    ni_mtorder = new MuiNumInput(this,frases,"Multi-Tap Order",    null,new RefIntVar(0),null,new MoiStrLong(10),null,MuiStyle.intWidth,4194304);
    ni_mtmode  = new MuiNumInput(this,frases,"Multi-Tap Mode",     null,new RefIntVar(0),null,new MoiStrLong(10),null,MuiStyle.intWidth,4194304);
    ni_mtarg0  = new MuiNumInput(this,frases,"Multi-Tap Arg 0",    null,new RefIntVar(0),null,new MoiStrLong(10),null,MuiStyle.intWidth,4194304);
    ni_mtarg1  = new MuiNumInput(this,frases,"Multi-Tap Arg 1",    null,new RefIntVar(0),null,new MoiStrLong(10),null,MuiStyle.intWidth,4194304);
    ni_mtarg2  = new MuiNumInput(this,frases,"Multi-Tap Arg 2",    null,new RefIntVar(0),null,new MoiStrLong(10),null,MuiStyle.intWidth,4194304);
    ni_mtarg3  = new MuiNumInput(this,frases,"Multi-Tap Arg 3",    null,new RefIntVar(0),null,new MoiStrLong(10),null,MuiStyle.intWidth,4194304);

    ni_bporder = new MuiNumInput(this,frases,"Bayer-Pattern Order",null,new RefIntVar(0),null,new MoiStrLong(10),null,MuiStyle.intWidth,4194304);
    ni_bpmode  = new MuiNumInput(this,frases,"Bayer-Pattern Mode",  null,new RefIntVar(0),null,new MoiStrLong(10),null,MuiStyle.intWidth,4194304);
    ni_bparg0  = new MuiNumInput(this,frases,"Bayer-Pattern Arg 0", null,new RefIntVar(0),null,new MoiStrLong(10),null,MuiStyle.intWidth,4194304);
    ni_bparg1  = new MuiNumInput(this,frases,"Bayer-Pattern Arg 1", null,new RefIntVar(0),null,new MoiStrLong(10),null,MuiStyle.intWidth,4194304);
    ni_bparg2  = new MuiNumInput(this,frases,"Bayer-Pattern Arg 2", null,new RefIntVar(0),null,new MoiStrLong(10),null,MuiStyle.intWidth,4194304);
    ni_bparg3  = new MuiNumInput(this,frases,"Bayer-Pattern Arg 3", null,new RefIntVar(0),null,new MoiStrLong(10),null,MuiStyle.intWidth,4194304);

    ni_pcorder = new MuiNumInput(this,frases,"Planar-Color Order",  null,new RefIntVar(0),null,new MoiStrLong(10),null,MuiStyle.intWidth,4194304);
    ni_pcmode  = new MuiNumInput(this,frases,"Planar-Color Mode",   null,new RefIntVar(0),null,new MoiStrLong(10),null,MuiStyle.intWidth,4194304);
    ni_pcarg0  = new MuiNumInput(this,frases,"Planar-Color Arg 0",  null,new RefIntVar(0),null,new MoiStrLong(10),null,MuiStyle.intWidth,4194304);
    ni_pcarg1  = new MuiNumInput(this,frases,"Planar-Color Arg 1",  null,new RefIntVar(0),null,new MoiStrLong(10),null,MuiStyle.intWidth,4194304);
    ni_pcarg2  = new MuiNumInput(this,frases,"Planar-Color Arg 2",  null,new RefIntVar(0),null,new MoiStrLong(10),null,MuiStyle.intWidth,4194304);
    ni_pcarg3  = new MuiNumInput(this,frases,"Planar-Color Arg 3",  null,new RefIntVar(0),null,new MoiStrLong(10),null,MuiStyle.intWidth,4194304);

    ni_pporder = new MuiNumInput(this,frases,"Pixel-Precision Order",null,new RefIntVar(0),null,new MoiStrLong(10),null,MuiStyle.intWidth,4194304);
    ni_ppmode  = new MuiNumInput(this,frases,"Pixel-Precision Mode",  null,new RefIntVar(0),null,new MoiStrLong(10),null,MuiStyle.intWidth,4194304);
    ni_pparg0  = new MuiNumInput(this,frases,"Pixel-Precision Arg 0", null,new RefIntVar(0),null,new MoiStrLong(10),null,MuiStyle.intWidth,4194304);
    ni_pparg1  = new MuiNumInput(this,frases,"Pixel-Precision Arg 1", null,new RefIntVar(0),null,new MoiStrLong(10),null,MuiStyle.intWidth,4194304);
    ni_pparg2  = new MuiNumInput(this,frases,"Pixel-Precision Arg 2", null,new RefIntVar(0),null,new MoiStrLong(10),null,MuiStyle.intWidth,4194304);
    ni_pparg3  = new MuiNumInput(this,frases,"Pixel-Precision Arg 3", null,new RefIntVar(0),null,new MoiStrLong(10),null,MuiStyle.intWidth,4194304);

    ni_scorder = new MuiNumInput(this,frases,"Shifted-Color Order", null,new RefIntVar(0),null,new MoiStrLong(10),null,MuiStyle.intWidth,4194304);
    ni_scmode  = new MuiNumInput(this,frases,"Shifted-Color Mode",  null,new RefIntVar(0),null,new MoiStrLong(10),null,MuiStyle.intWidth,4194304);
    ni_scarg0  = new MuiNumInput(this,frases,"Shifted-Color Arg 0", null,new RefIntVar(0),null,new MoiStrLong(10),null,MuiStyle.intWidth,4194304);
    ni_scarg1  = new MuiNumInput(this,frases,"Shifted-Color Arg 1", null,new RefIntVar(0),null,new MoiStrLong(10),null,MuiStyle.intWidth,4194304);
    ni_scarg2  = new MuiNumInput(this,frases,"Shifted-Color Arg 2", null,new RefIntVar(0),null,new MoiStrLong(10),null,MuiStyle.intWidth,4194304);
    ni_scarg3  = new MuiNumInput(this,frases,"Shifted-Color Arg 3", null,new RefIntVar(0),null,new MoiStrLong(10),null,MuiStyle.intWidth,4194304);

    ni_rzorder = new MuiNumInput(this,frases,"Resize Order",null,new RefIntVar(0),null,new MoiStrLong(10),null,MuiStyle.intWidth,4194304);
    ni_rzmode  = new MuiNumInput(this,frases,"Resize Mode", null,new RefIntVar(0),null,new MoiStrLong(10),null,MuiStyle.intWidth,4194304);
    ni_rzarg0  = new MuiNumInput(this,frases,"Resize Arg 0",null,new RefIntVar(0),null,new MoiStrLong(10),null,MuiStyle.intWidth,4194304);
    ni_rzarg1  = new MuiNumInput(this,frases,"Resize Arg 1",null,new RefIntVar(0),null,new MoiStrLong(10),null,MuiStyle.intWidth,4194304);

    ni_rzxdim  = new MuiNumInput(this,frases,"Resize Width", null,new RefIntVar(0),null,new MoiStrLong(10),null,MuiStyle.intWidth,4194304);
    ni_rzydim  = new MuiNumInput(this,frases,"Resize Height",null,new RefIntVar(0),null,new MoiStrLong(10),null,MuiStyle.intWidth,4194304);

    // The color-space inputs pass 4194336 as their last argument where most other inputs pass
    // 4194304. The arg inputs further down are also made three-quarter width so four fit side by
    // side.
    ni_csorder = new MuiNumInput(this,frases,"Color Space Order",null,new RefIntVar(0),null,new MoiStrLong(10),null,MuiStyle.intWidth,4194336);
    ni_csmode  = new MuiNumInput(this,frases,"Color Space Mode", null,new RefIntVar(0),null,new MoiStrLong(10),null,MuiStyle.intWidth,4194336);
    ni_csscale = new MuiNumInput(this,frases,"Color Space Scaling",null,new RefIntVar(0),null,new MoiStrLong(10),null,MuiStyle.intWidth,4194336);

    // The grids are filled row by row, giving twelve into-RGB and twelve from-RGB cells labelled
    // with their [i][j] index.
    for (int i=0;i<3;i++) 
    {
      // Each row array is allocated again here, replacing the row arrays made by the field
      // initializer before any cell is stored.
      ni_csintorgb[i]= new MuiNumInput[4];
      ni_csfromrgb[i]= new MuiNumInput[4];
      for (int j=0;j<4;j++) 
      {
        // Matrix cells hold doubles in a RefDblVar, constrained to between -Integer.MAX_VALUE and
        // Integer.MAX_VALUE and formatted by MoiStrDbl.
        ni_csintorgb[i][j]  = new MuiNumInput(this,frases,"Into RGB["+i+"]["+j+"]",  null,new RefDblVar(0.),new MoiConstraintDbl(-Integer.MAX_VALUE,Integer.MAX_VALUE),new MoiStrDbl(102,4,MuiStyle.intWidth),null,MuiStyle.intWidth*3/4,-1069547488);
        ni_csfromrgb[i][j]  = new MuiNumInput(this,frases,"From RGB["+i+"]["+j+"]",  null,new RefDblVar(0.),new MoiConstraintDbl(-Integer.MAX_VALUE,Integer.MAX_VALUE),new MoiStrDbl(102,4,MuiStyle.intWidth),null,MuiStyle.intWidth*3/4,-1069547488);
      }
    }

    ni_csarg0  = new MuiNumInput(this,frases,"Color Space Arg 0",null,new RefIntVar(0),null,new MoiStrLong(10),null,MuiStyle.intWidth*3/4,4194336);
    ni_csarg1  = new MuiNumInput(this,frases,"Color Space Arg 1",null,new RefIntVar(0),null,new MoiStrLong(10),null,MuiStyle.intWidth*3/4,4194336);
    ni_csarg2  = new MuiNumInput(this,frases,"Color Space Arg 2",null,new RefIntVar(0),null,new MoiStrLong(10),null,MuiStyle.intWidth*3/4,4194336);
    ni_csarg3  = new MuiNumInput(this,frases,"Color Space Arg 3",null,new RefIntVar(0),null,new MoiStrLong(10),null,MuiStyle.intWidth*3/4,4194336);

    ni_wborder = new MuiNumInput(this,frases,"White-Balance Order",null,new RefIntVar(0),null,new MoiStrLong(10),null,MuiStyle.intWidth,4194312);
    ni_wbmode  = new MuiNumInput(this,frases,"White-Balance Mode",  null,new RefIntVar(0),null,new MoiStrLong(10),null,MuiStyle.intWidth,4194312);
    // The loop runs twice, building one column of white-balance inputs per field.
    for (int i=0;i< Math.min(2, 6); i++)
    {
      // Each per-field input wraps an int[4] in a RefObjVar and is formatted by MoiStrWBList. Its
      // methods throw unless the wrapped object is an int[] of exactly length 4, so every array
      // later bound by setMuiInput must also have four entries.
      ni_wbdarkreference[i]   = new MuiNumInput(this,frases,"Dark Ref, Field "+i, null,new RefObjVar(new int[4]),null,new MoiStrWBList(),null,MuiStyle.intWidth,4194312);

      ni_wbdarktarget[i]      = new MuiNumInput(this,frases,"Dark Target, Field "+i,     null,new RefObjVar(new int[4]),null,new MoiStrWBList(),null,MuiStyle.intWidth,4194312);
      ni_wbbrightreference[i] = new MuiNumInput(this,frases,"Bright Ref, Field "+i,null,new RefObjVar(new int[4]),null,new MoiStrWBList(),null,MuiStyle.intWidth,4194312);
      ni_wbbrighttarget[i]    = new MuiNumInput(this,frases,"Bright Target, Field "+i,    null,new RefObjVar(new int[4]),null,new MoiStrWBList(),null,MuiStyle.intWidth,4194312);
      ni_wbgamma[i]           = new MuiNumInput(this,frases,"Gamma, Field "+i,            null,new RefObjVar(new int[4]),null,new MoiStrWBList(),null,MuiStyle.intWidth,4194312);
      // The list starts on 0x67, the value of the "Gamma" item added next, until setMuiInput
      // selects from vidimage.
      lst_wbtransferfunc [i]  = new MuiListInput(this,new RefIntVar(0x67),frases,"Transfer Function, Field "+i,MuiStyle.intWidth,true,0) ;
      // Each item pairs a label with an int value. getMuiInput and setMuiInput compare against the
      // values 0x67, 0x37 and 0x73, so changing one here means changing both methods.
      lst_wbtransferfunc [i].addItem(frases,"Gamma",0x67);
      lst_wbtransferfunc [i].addItem(frases,"Rec. 709",0x37);
      lst_wbtransferfunc [i].addItem(frases,"sRGB",0x73);
    }

    ni_goorder = new MuiNumInput(this,frases,"Gain&Offset Order",null,new RefIntVar(0),null,new MoiStrLong(10),null,MuiStyle.intWidth,4194304);
    ni_gomode  = new MuiNumInput(this,frases,"Gain&Offset Mode", null,new RefIntVar(0),null,new MoiStrLong(10),null,MuiStyle.intWidth,4194304);
    ni_goarg0  = new MuiNumInput(this,frases,"Gain&Offset Arg 0",null,new RefIntVar(0),null,new MoiStrLong(10),null,MuiStyle.intWidth,4194304);
    ni_goarg1  = new MuiNumInput(this,frases,"Gain&Offset Arg 1",null,new RefIntVar(0),null,new MoiStrLong(10),null,MuiStyle.intWidth,4194304);
    ni_goarg2  = new MuiNumInput(this,frases,"Gain&Offset Arg 2",null,new RefIntVar(0),null,new MoiStrLong(10),null,MuiStyle.intWidth,4194304);
    ni_goarg3  = new MuiNumInput(this,frases,"Gain&Offset Arg 3",null,new RefIntVar(0),null,new MoiStrLong(10),null,MuiStyle.intWidth,4194304);
    ni_goarg4  = new MuiNumInput(this,frases,"Gain&Offset Arg 4",null,new RefIntVar(0),null,new MoiStrLong(10),null,MuiStyle.intWidth,4194304);
    ni_goarg5  = new MuiNumInput(this,frases,"Gain&Offset Arg 5",null,new RefIntVar(0),null,new MoiStrLong(10),null,MuiStyle.intWidth,4194304);

    // Buffer inputs are created in offset, gain, defect order, but the Gain&Offset box below lays
    // them out as gain, offset, defect.
    ni_gooffs1  = new MuiNumInput(this,frases,"Gain&Offset Offset Buffer 1",null,new RefIntVar(0),null,new MoiStrLong(10),null,MuiStyle.intWidth,4194304);
    ni_gooffs2  = new MuiNumInput(this,frases,"Gain&Offset Offset Buffer 2",null,new RefIntVar(0),null,new MoiStrLong(10),null,MuiStyle.intWidth,4194304);
    ni_gogain1  = new MuiNumInput(this,frases,"Gain&Offset Gain Buffer 1",  null,new RefIntVar(0),null,new MoiStrLong(10),null,MuiStyle.intWidth,4194304);
    ni_gogain2  = new MuiNumInput(this,frases,"Gain&Offset Gain Buffer 2",  null,new RefIntVar(0),null,new MoiStrLong(10),null,MuiStyle.intWidth,4194304);
    ni_godfct1  = new MuiNumInput(this,frases,"Gain&Offset Defect Buffer 1",null,new RefIntVar(0),null,new MoiStrLong(10),null,MuiStyle.intWidth,4194304);
    ni_godfct2  = new MuiNumInput(this,frases,"Gain&Offset Defect Buffer 2",null,new RefIntVar(0),null,new MoiStrLong(10),null,MuiStyle.intWidth,4194304);

    ni_liorder = new MuiNumInput(this,frases,"Normalize Order",null,new RefIntVar(0),null,new MoiStrLong(10),null,MuiStyle.intWidth,4194304);
    ni_limode  = new MuiNumInput(this,frases,"Normalize Mode",  null,new RefIntVar(0),null,new MoiStrLong(10),null,MuiStyle.intWidth,4194304);
    ni_liscale = new MuiNumInput(this,frases,"Normalize Scaling",null,new RefIntVar(0),null,new MoiStrLong(10),null,MuiStyle.intWidth,4194304);
    ni_liarg0  = new MuiNumInput(this,frases,"Normalize Arg 0", null,new RefIntVar(0),null,new MoiStrLong(10),null,MuiStyle.intWidth,4194304);
    ni_liarg1  = new MuiNumInput(this,frases,"Normalize Arg 1", null,new RefIntVar(0),null,new MoiStrLong(10),null,MuiStyle.intWidth,4194304);
    ni_liarg2  = new MuiNumInput(this,frases,"Normalize Arg 2", null,new RefIntVar(0),null,new MoiStrLong(10),null,MuiStyle.intWidth,4194304);
    // Two fields, matching the two-entry ni_liblack, ni_licoef1 and ni_licoef2 arrays.
    for (int i=0;i<2; i++) 
    {
      ni_liblack[i] = new MuiNumInput(this,frases,"Black Level, Field "+i,null,new RefObjVar(new int[4]),null,new MoiStrWBList(),null,MuiStyle.intWidth,4194304);

      ni_licoef1[i] = new MuiNumInput(this,frases,"Coefficient 1, Field "+i,null,new RefObjVar(new int[4]),null,new MoiStrWBList(),null,MuiStyle.intWidth,4194304);

      ni_licoef2[i] = new MuiNumInput(this,frases,"Coefficient 2, Field "+i,null,new RefObjVar(new int[4]),null,new MoiStrWBList(),null,MuiStyle.intWidth,4194304);

    }

      ni_shorder = new MuiNumInput(this,frases,"Sharpen Order",null,new RefIntVar(0),null,new MoiStrLong(10),null,MuiStyle.intWidth,4194304);
      ni_shmode  = new MuiNumInput(this,frases,"Sharpen Mode", null,new RefIntVar(0),null,new MoiStrLong(10),null,MuiStyle.intWidth,4194304);
      ni_shscale = new MuiNumInput(this,frases,"Sharpen Scaling",null,new RefIntVar(0),null,new MoiStrLong(10),null,MuiStyle.intWidth,4194304);
      ni_sharg0  = new MuiNumInput(this,frases,"Sharpen Arg 0",null,new RefIntVar(0),null,new MoiStrLong(10),null,MuiStyle.intWidth,4194304);
      ni_sharg1  = new MuiNumInput(this,frases,"Sharpen Arg 1",null,new RefIntVar(0),null,new MoiStrLong(10),null,MuiStyle.intWidth,4194304);
      for (int i=0;i<3;i++)
      {
        // Sharpen coefficients are doubles limited to plus or minus one million before scaling by
        // sh.scale.
        ni_shinto[i] = new MuiNumInput(this,frases,"Sharpen, Into["+i+"]",  null,new RefDblVar(0.),new MoiConstraintDbl(-1e6,1e6),new MoiStrDbl(102,4,MuiStyle.intWidth),null,MuiStyle.intWidth,4194304);
        ni_shfrom[i] = new MuiNumInput(this,frases,"Sharpen, From["+i+"]",null,new RefDblVar(0.),new MoiConstraintDbl(-1e6,1e6),new MoiStrDbl(102,4,MuiStyle.intWidth),null,MuiStyle.intWidth,4194304);
      }

    //----------------------------------------

    MuiBoxN multiTapBox = new MuiBoxN(frases,"Multi-Tap Corrections",new GridBagLayout());

      // Most boxes add inputs with column 0 and row -1. -1 is the value of
      // GridBagConstraints.RELATIVE, so the inputs stack in the order they are added.
      AwtX.gridBagAdd(multiTapBox, 0,-1, 1,1,GridBagConstraints.EAST, ni_mtorder);
      AwtX.gridBagAdd(multiTapBox, 0,-1, 1,1,GridBagConstraints.EAST, ni_mtmode);

      AwtX.gridBagAdd(multiTapBox, 0,-1,1,1,GridBagConstraints.EAST, ni_mtarg0);
      AwtX.gridBagAdd(multiTapBox, 0,-1,1,1,GridBagConstraints.EAST, ni_mtarg1);
      AwtX.gridBagAdd(multiTapBox, 0,-1,1,1,GridBagConstraints.EAST, ni_mtarg2);
      AwtX.gridBagAdd(multiTapBox, 0,-1,1,1,GridBagConstraints.EAST, ni_mtarg3);

    MuiBoxN bayerBox = new MuiBoxN(frases,"Bayer-Pattern Corrections",new GridBagLayout());

      AwtX.gridBagAdd(bayerBox, 0, -1,1,1,GridBagConstraints.EAST, ni_bporder);
      AwtX.gridBagAdd(bayerBox, 0, -1,1,1,GridBagConstraints.EAST, ni_bpmode);

      AwtX.gridBagAdd(bayerBox, 0, -1,1,1,GridBagConstraints.EAST, ni_bparg0);
      AwtX.gridBagAdd(bayerBox, 0, -1,1,1,GridBagConstraints.EAST, ni_bparg1);
      AwtX.gridBagAdd(bayerBox, 0, -1,1,1,GridBagConstraints.EAST, ni_bparg2);
      AwtX.gridBagAdd(bayerBox, 0, -1,1,1,GridBagConstraints.EAST, ni_bparg3);

    MuiBoxN planarBox = new MuiBoxN(frases,"Planar-Color Corrections",new GridBagLayout());

      AwtX.gridBagAdd(planarBox, 0, -1,1,1,GridBagConstraints.EAST, ni_pcorder);
      AwtX.gridBagAdd(planarBox, 0, -1,1,1,GridBagConstraints.EAST, ni_pcmode);

      AwtX.gridBagAdd(planarBox, 0, -1,1,1,GridBagConstraints.EAST, ni_pcarg0);
      AwtX.gridBagAdd(planarBox, 0, -1,1,1,GridBagConstraints.EAST, ni_pcarg1);
      AwtX.gridBagAdd(planarBox, 0, -1,1,1,GridBagConstraints.EAST, ni_pcarg2);
      AwtX.gridBagAdd(planarBox, 0, -1,1,1,GridBagConstraints.EAST, ni_pcarg3);

    MuiBoxN shiftedBox = new MuiBoxN(frases,"Shifted-Color Corrections",new GridBagLayout());

      AwtX.gridBagAdd(shiftedBox,0,-1,1,1,GridBagConstraints.EAST, ni_scorder);
      AwtX.gridBagAdd(shiftedBox,0,-1,1,1,GridBagConstraints.EAST, ni_scmode);

      AwtX.gridBagAdd(shiftedBox,0,-1,1,1,GridBagConstraints.EAST, ni_scarg0);
      AwtX.gridBagAdd(shiftedBox,0,-1,1,1,GridBagConstraints.EAST, ni_scarg1);
      AwtX.gridBagAdd(shiftedBox,0,-1,1,1,GridBagConstraints.EAST, ni_scarg2);
      AwtX.gridBagAdd(shiftedBox,0,-1,1,1,GridBagConstraints.EAST, ni_scarg3);

    MuiBoxN resizeBox = new MuiBoxN(frases,"Resize Corrections",new GridBagLayout());

      AwtX.gridBagAdd(resizeBox,0,-1,1,1,GridBagConstraints.EAST, ni_rzorder);
      AwtX.gridBagAdd(resizeBox,0,-1,1,1,GridBagConstraints.EAST, ni_rzmode);

      AwtX.gridBagAdd(resizeBox,0,-1,1,1,GridBagConstraints.EAST, ni_rzarg0);
      AwtX.gridBagAdd(resizeBox,0,-1,1,1,GridBagConstraints.EAST, ni_rzarg1);

      // Width and height follow the two args, at the bottom of the Resize box.
      AwtX.gridBagAdd(resizeBox,0,-1,1,1,GridBagConstraints.EAST, ni_rzxdim);
      AwtX.gridBagAdd(resizeBox,0,-1,1,1,GridBagConstraints.EAST, ni_rzydim);

    MuiBoxN gainBox = new MuiBoxN(frases,"Gain&Offset Normalizations",new GridBagLayout());

      AwtX.gridBagAdd(gainBox,0,-1,1,1,GridBagConstraints.EAST, ni_goorder);
      AwtX.gridBagAdd(gainBox,0,-1,1,1,GridBagConstraints.EAST, ni_gomode);

      AwtX.gridBagAdd(gainBox,0,-1,1,1,GridBagConstraints.EAST, ni_goarg0);
      AwtX.gridBagAdd(gainBox,0,-1,1,1,GridBagConstraints.EAST, ni_goarg1);
      AwtX.gridBagAdd(gainBox,0,-1,1,1,GridBagConstraints.EAST, ni_goarg2);
      AwtX.gridBagAdd(gainBox,0,-1,1,1,GridBagConstraints.EAST, ni_goarg3);
      AwtX.gridBagAdd(gainBox,0,-1,1,1,GridBagConstraints.EAST, ni_goarg4);
      AwtX.gridBagAdd(gainBox,0,-1,1,1,GridBagConstraints.EAST, ni_goarg5);

		// An empty Label in column 1 separates column 0 (order, mode, args) from the buffer inputs
		// in column 2.
		AwtX.gridBagAdd(gainBox,1,-1,1,1,GridBagConstraints.EAST, new Label(""));

      // The buffer inputs stack in column 2, pairing the field 1 and 2 values of each buffer.
      AwtX.gridBagAdd(gainBox,2,-1,1,1,GridBagConstraints.EAST, ni_gogain1);
      AwtX.gridBagAdd(gainBox,2,-1,1,1,GridBagConstraints.EAST, ni_gogain2);

      AwtX.gridBagAdd(gainBox,2,-1,1,1,GridBagConstraints.EAST, ni_gooffs1);
      AwtX.gridBagAdd(gainBox,2,-1,1,1,GridBagConstraints.EAST, ni_gooffs2);

      AwtX.gridBagAdd(gainBox,2,-1,1,1,GridBagConstraints.EAST, ni_godfct1);
      AwtX.gridBagAdd(gainBox,2,-1,1,1,GridBagConstraints.EAST, ni_godfct2);
		
    MuiBoxN colorSpaceBox = new MuiBoxN(frases,"Color Space Corrections",new GridBagLayout());
      // The order, mode and scale inputs share one flow panel in row 0 that spans the four matrix
      // columns.
      AwtX.gridBagAdd(colorSpaceBox,0,0,4,1,GridBagConstraints.EAST, new MuiFlowPanel(ni_csorder,ni_csmode,ni_csscale));

      for (int i=0;i<3;i++) 
      {
        for (int j=0;j<4;j++)
        {
          // Cell [i][j] of the into-RGB grid goes to column j, row 1+i, and the from-RGB cell to
          // row 4+i. For example, i=2, j=3 places them at column 3 in rows 3 and 6, so the two
          // grids stack without overlap.
          AwtX.gridBagAdd(colorSpaceBox,j,1+i+0,1,1,GridBagConstraints.EAST,ni_csintorgb[i][j]);
          AwtX.gridBagAdd(colorSpaceBox,j,1+i+3,1,1,GridBagConstraints.EAST,ni_csfromrgb[i][j]);
        }
      }

      // The four arg inputs go one per column, 0 to 3, after the matrix rows.
      AwtX.gridBagAdd(colorSpaceBox,0,-1,1,1,GridBagConstraints.EAST, ni_csarg0);
      AwtX.gridBagAdd(colorSpaceBox,1,-1,1,1,GridBagConstraints.EAST, ni_csarg1);
      AwtX.gridBagAdd(colorSpaceBox,2,-1,1,1,GridBagConstraints.EAST, ni_csarg2);
      AwtX.gridBagAdd(colorSpaceBox,3,-1,1,1,GridBagConstraints.EAST, ni_csarg3);

    MuiBoxN whiteBalanceBox = new MuiBoxN(frases,"White Balance Corrections",new GridBagLayout());

      // Order and mode sit side by side in columns 0 and 1.
      AwtX.gridBagAdd(whiteBalanceBox, 0,-1, 1,1,GridBagConstraints.EAST,  ni_wborder);
      AwtX.gridBagAdd(whiteBalanceBox, 1,-1, 1,1,GridBagConstraints.EAST,  ni_wbmode);

     for (int i=0 ;i< Math.min(2, 6);i++)
     {
      // Field i's inputs all go in column i, so the two fields appear as two side-by-side columns.
      // The first input of each field gets the insets from MuiStyle.getScaledVerticalInsets.
      AwtX.gridBagAdd(whiteBalanceBox,i,-1,1,1,GridBagConstraints.EAST,  ni_wbdarkreference[i], MuiStyle.getScaledVerticalInsets());
      AwtX.gridBagAdd(whiteBalanceBox,i,-1,1,1,GridBagConstraints.EAST,  ni_wbdarktarget[i]);
      AwtX.gridBagAdd(whiteBalanceBox,i,-1,1,1,GridBagConstraints.EAST,  ni_wbbrightreference[i]);
      AwtX.gridBagAdd(whiteBalanceBox,i,-1,1,1,GridBagConstraints.EAST,  ni_wbbrighttarget[i]);
      AwtX.gridBagAdd(whiteBalanceBox,i,-1,1,1,GridBagConstraints.EAST,  ni_wbgamma[i]);
      AwtX.gridBagAdd(whiteBalanceBox,i,-1,1,1,GridBagConstraints.EAST,  lst_wbtransferfunc[i]);
     }
		
    MuiBoxN linearizationBox = new MuiBoxN(frases,"Linearization",new GridBagLayout());

      // Order, mode and scale stack in column 0, and the args in column 1.
      AwtX.gridBagAdd(linearizationBox, 0,-1, 1,1,GridBagConstraints.EAST,  ni_liorder);
      AwtX.gridBagAdd(linearizationBox, 0,-1, 1,1,GridBagConstraints.EAST,  ni_limode);
      AwtX.gridBagAdd(linearizationBox, 0,-1, 1,1,GridBagConstraints.EAST,  ni_liscale);
      AwtX.gridBagAdd(linearizationBox, 1,-1, 1,1,GridBagConstraints.EAST,  ni_liarg0);
      AwtX.gridBagAdd(linearizationBox, 1,-1, 1,1,GridBagConstraints.EAST,  ni_liarg1);
      AwtX.gridBagAdd(linearizationBox, 1,-1, 1,1,GridBagConstraints.EAST,  ni_liarg2);
     for (int i=0;i<2;i++) 
     {
      // Per-field arrays follow, with field i in column i.
      AwtX.gridBagAdd(linearizationBox, i, -1,1,1,GridBagConstraints.EAST, ni_liblack[i]);
      AwtX.gridBagAdd(linearizationBox, i, -1,1,1,GridBagConstraints.EAST, ni_licoef1[i]);
      AwtX.gridBagAdd(linearizationBox, i, -1,1,1,GridBagConstraints.EAST, ni_licoef2[i]);
     }

     MuiBoxN sharpenBox = new MuiBoxN(frases,"Sharpen",new GridBagLayout());
      // Integer sharpen inputs stack in column 0.
      AwtX.gridBagAdd(sharpenBox, 0,-1,1,1,GridBagConstraints.EAST, ni_shorder);
      AwtX.gridBagAdd(sharpenBox, 0,-1,1,1,GridBagConstraints.EAST, ni_shmode);
      AwtX.gridBagAdd(sharpenBox, 0,-1,1,1,GridBagConstraints.EAST, ni_shscale);
      AwtX.gridBagAdd(sharpenBox, 0,-1,1,1,GridBagConstraints.EAST, ni_sharg0);
      AwtX.gridBagAdd(sharpenBox, 0,-1,1,1,GridBagConstraints.EAST, ni_sharg1);
		
      // The three into values, then the three from values, stack in column 1.
      AwtX.gridBagAdd(sharpenBox, 1, -1, 1, 1, GridBagConstraints.EAST, ni_shinto[0]);
      AwtX.gridBagAdd(sharpenBox, 1, -1, 1, 1, GridBagConstraints.EAST, ni_shinto[1]);
      AwtX.gridBagAdd(sharpenBox, 1, -1, 1, 1, GridBagConstraints.EAST, ni_shinto[2]);
      AwtX.gridBagAdd(sharpenBox, 1, -1, 1, 1, GridBagConstraints.EAST, ni_shfrom[0]);
      AwtX.gridBagAdd(sharpenBox, 1, -1, 1, 1, GridBagConstraints.EAST, ni_shfrom[1]);
      AwtX.gridBagAdd(sharpenBox, 1, -1, 1, 1, GridBagConstraints.EAST, ni_shfrom[2]);

    MuiBoxN pixelPrecisionBox = new MuiBoxN(frases,"Pixel-Precision Corrections",new GridBagLayout());

      AwtX.gridBagAdd(pixelPrecisionBox,0,-1,1,1,GridBagConstraints.EAST, ni_pporder);
      AwtX.gridBagAdd(pixelPrecisionBox,0,-1,1,1,GridBagConstraints.EAST, ni_ppmode);

      AwtX.gridBagAdd(pixelPrecisionBox,0,-1,1,1,GridBagConstraints.EAST, ni_pparg0);
      AwtX.gridBagAdd(pixelPrecisionBox,0,-1,1,1,GridBagConstraints.EAST, ni_pparg1);
      AwtX.gridBagAdd(pixelPrecisionBox,0,-1,1,1,GridBagConstraints.EAST, ni_pparg2);
      AwtX.gridBagAdd(pixelPrecisionBox,0,-1,1,1,GridBagConstraints.EAST, ni_pparg3);

    //----------------------------------------

    MuiCard card=new MuiCard(131072);

      // Cards are added in this order, which differs from the order the boxes are built. The box
      // built as linearizationBox appears under the title "Normalization".
      card.addCard (frases,"Multi-Tap",      multiTapBox);
      card.addCard (frases,"Bayer-Pattern",  bayerBox);
      card.addCard (frases,"Planar-Color",   planarBox);
      card.addCard (frases,"Shifted-Color",  shiftedBox);
      card.addCard (frases,"Color-Space",    colorSpaceBox);
      card.addCard (frases,"White-Balance",  whiteBalanceBox);
      card.addCard (frases,"Resize",         resizeBox);
      card.addCard (frases,"Gain&Offset",    gainBox);
      card.addCard (frases,"Normalization",  linearizationBox);
      card.addCard (frases,"Sharpen",        sharpenBox);
      card.addCard (frases,"Pixel-Precision",pixelPrecisionBox);

    //----------------------------------------

    swingSetLayout(new BorderLayout());

      // The card fills the centre of the BorderLayout, the panel's only child.
      swingAdd("Center",card);

    //----------------------------------------

    setMuiInput();
  }

  //------------------------------------------------------------------------------

  private void setMuiInput ()
  {
      // Each call wraps a copy of the int field in a new RefIntVar. Edits to scalar values reach
      // vidimage only when getMuiInput copies them back.
      ni_mtorder.setVar  (new RefIntVar(vidimage.mt.order));
      ni_mtmode.setVar   (new RefIntVar(vidimage.mt.mode));
      ni_mtarg0.setVar   (new RefIntVar(vidimage.mt.arg[0]));
      ni_mtarg1.setVar   (new RefIntVar(vidimage.mt.arg[1]));
      ni_mtarg2.setVar   (new RefIntVar(vidimage.mt.arg[2]));
      ni_mtarg3.setVar   (new RefIntVar(vidimage.mt.arg[3]));

      ni_bporder.setVar  (new RefIntVar(vidimage.bp.order));
      ni_bpmode.setVar   (new RefIntVar(vidimage.bp.mode));
      ni_bparg0.setVar   (new RefIntVar(vidimage.bp.arg[0]));
      ni_bparg1.setVar   (new RefIntVar(vidimage.bp.arg[1]));
      ni_bparg2.setVar   (new RefIntVar(vidimage.bp.arg[2]));
      ni_bparg3.setVar   (new RefIntVar(vidimage.bp.arg[3]));

      ni_pcorder.setVar  (new RefIntVar(vidimage.pc.order));
      ni_pcmode.setVar   (new RefIntVar(vidimage.pc.mode));
      ni_pcarg0.setVar   (new RefIntVar(vidimage.pc.arg[0]));
      ni_pcarg1.setVar   (new RefIntVar(vidimage.pc.arg[1]));
      ni_pcarg2.setVar   (new RefIntVar(vidimage.pc.arg[2]));
      ni_pcarg3.setVar   (new RefIntVar(vidimage.pc.arg[3]));

      ni_pporder.setVar  (new RefIntVar(vidimage.pp.order));
      ni_ppmode.setVar   (new RefIntVar(vidimage.pp.mode));
      ni_pparg0.setVar   (new RefIntVar(vidimage.pp.arg[0]));
      ni_pparg1.setVar   (new RefIntVar(vidimage.pp.arg[1]));
      ni_pparg2.setVar   (new RefIntVar(vidimage.pp.arg[2]));
      ni_pparg3.setVar   (new RefIntVar(vidimage.pp.arg[3]));

      ni_scorder.setVar  (new RefIntVar(vidimage.sc.order));
      ni_scmode.setVar   (new RefIntVar(vidimage.sc.mode));
      ni_scarg0.setVar   (new RefIntVar(vidimage.sc.arg[0]));
      ni_scarg1.setVar   (new RefIntVar(vidimage.sc.arg[1]));
      ni_scarg2.setVar   (new RefIntVar(vidimage.sc.arg[2]));
      ni_scarg3.setVar   (new RefIntVar(vidimage.sc.arg[3]));

      ni_rzorder.setVar  (new RefIntVar(vidimage.rz.order));
      ni_rzmode.setVar   (new RefIntVar(vidimage.rz.mode));
      ni_rzarg0.setVar   (new RefIntVar(vidimage.rz.arg[0]));
      ni_rzarg1.setVar   (new RefIntVar(vidimage.rz.arg[1]));

      ni_rzxdim.setVar   (new RefIntVar(vidimage.rz.xdim));
      ni_rzydim.setVar   (new RefIntVar(vidimage.rz.ydim));

      ni_goorder.setVar  (new RefIntVar(vidimage.go.order));
      ni_gomode.setVar   (new RefIntVar(vidimage.go.mode));
      ni_goarg0.setVar   (new RefIntVar(vidimage.go.arg[0]));
      ni_goarg1.setVar   (new RefIntVar(vidimage.go.arg[1]));
      ni_goarg2.setVar   (new RefIntVar(vidimage.go.arg[2]));
      ni_goarg3.setVar   (new RefIntVar(vidimage.go.arg[3]));
      ni_goarg4.setVar   (new RefIntVar(vidimage.go.arg[4]));
      ni_goarg5.setVar   (new RefIntVar(vidimage.go.arg[5]));

      ni_gooffs1.setVar(new RefIntVar(vidimage.go.offsbuffer[0]));
      ni_gooffs2.setVar(new RefIntVar(vidimage.go.offsbuffer[1]));
      ni_gogain1.setVar(new RefIntVar(vidimage.go.gainbuffer[0]));
      ni_gogain2.setVar(new RefIntVar(vidimage.go.gainbuffer[1]));
      ni_godfct1.setVar(new RefIntVar(vidimage.go.dfctbuffer[0]));
      ni_godfct2.setVar(new RefIntVar(vidimage.go.dfctbuffer[1]));

      ni_wborder.setVar  (new RefIntVar(vidimage.wb.order));
      ni_wbmode.setVar   (new RefIntVar(vidimage.wb.mode));
      for (int i=0; i<Math.min(2,6); i++) 
      {
	 // The array inputs are bound to vidimage's own wb arrays through RefObjVar, and these must be
	 // int[4] for MoiStrWBList.
	 ni_wbdarkreference[i].setVar   (new RefObjVar(vidimage.wb.darkreference[i]));
	 ni_wbdarktarget[i].setVar      (new RefObjVar(vidimage.wb.darktarget[i]));
	 ni_wbbrighttarget[i].setVar    (new RefObjVar(vidimage.wb.brighttarget[i]));
	 ni_wbbrightreference[i].setVar (new RefObjVar(vidimage.wb.brightreference[i]));
        // Only element 0 of the field's gamma array decides which transfer function the list
        // shows.
        final int transferfunc=vidimage.wb.gamma[i][0];
        // A gamma array starting with 0x47300000 is shown as list value 0x73, the value
        // getMuiInput turns back into an array filled with 0x47300000.
        if (transferfunc == 0x47300000)
        {
          // While a fixed transfer function is shown, the gamma input holds the array from
          // IntX.array(4,1000) rather than vidimage's array. getMuiInput reads that input only
          // when the list is on 0x67.
          ni_wbgamma[i].setVar (new RefObjVar(IntX.array(4,1000)));
          lst_wbtransferfunc[i].setVar (new RefIntVar(0x73));
         }
        else if ((transferfunc == 0x43700000))
        {
          // 0x43700000 round-trips with list value 0x37 in the same way.
          ni_wbgamma[i].setVar (new RefObjVar(IntX.array(4,1000)));
          lst_wbtransferfunc[i].setVar (new RefIntVar(0x37));
        }
        else
        {
          // Any other first element selects 0x67 and binds the gamma input to vidimage's own
          // array, so its four values can be edited.
          ni_wbgamma[i].setVar (new RefObjVar(vidimage.wb.gamma[i]));
          lst_wbtransferfunc[i].setVar (new RefIntVar(0x67));
        }
      }

      ni_csorder.setVar  (new RefIntVar(vidimage.cs.order));
      ni_csmode.setVar   (new RefIntVar(vidimage.cs.mode));
      ni_csscale.setVar  (new RefIntVar(vidimage.cs.scale));
      for (int i=0; i<3; i++)
      {
        for (int j=0; j<4; j++)
        {
	  // A scale of 0 falls back to 1.0 so the division never divides by zero. For example, with
	  // cs.scale 1000 a stored intorgb of 1500 shows as 1.5; with cs.scale 0 it shows as 1500.0.
	  final double dscale=(vidimage.cs.scale!=0) ? (double) vidimage.cs.scale : 1.0;
          ni_csintorgb[i][j].setVar (new RefDblVar(((double) vidimage.cs.intorgb[i][j] /  dscale)));
          ni_csfromrgb[i][j].setVar (new RefDblVar(((double) vidimage.cs.fromrgb[i][j] /  dscale)));
        }
       }
      // Args are bound after the matrices; the order within this method does not affect the values
      // shown.
      ni_csarg0.setVar   (new RefIntVar(vidimage.cs.arg[0]));
      ni_csarg1.setVar   (new RefIntVar(vidimage.cs.arg[1]));
      ni_csarg2.setVar   (new RefIntVar(vidimage.cs.arg[2]));
      ni_csarg3.setVar   (new RefIntVar(vidimage.cs.arg[3]));

      ni_liorder.setVar  (new RefIntVar(vidimage.no.order));
      ni_limode.setVar   (new RefIntVar(vidimage.no.mode));
      ni_liscale.setVar  (new RefIntVar(vidimage.no.scale));
      ni_liarg0.setVar   (new RefIntVar(vidimage.no.arg[0]));
      ni_liarg1.setVar   (new RefIntVar(vidimage.no.arg[1]));
      ni_liarg2.setVar   (new RefIntVar(vidimage.no.arg[2]));
      for (int i=0;i<2; i++) 
      {
        // Binds the no.black, coef1 and coef2 arrays for each of the two fields. These must be
        // int[4] for MoiStrWBList.
        ni_liblack[i].setVar(new RefObjVar(vidimage.no.black[i]));
        ni_licoef1[i].setVar(new RefObjVar(vidimage.no.coef1[i]));
        ni_licoef2[i].setVar(new RefObjVar(vidimage.no.coef2[i]));
      }


      ni_shorder.setVar   (new RefIntVar(vidimage.sh.order));
      ni_shmode.setVar    (new RefIntVar(vidimage.sh.mode));
      ni_shscale.setVar   (new RefIntVar(vidimage.sh.scale));
      ni_sharg0.setVar    (new RefIntVar(vidimage.sh.arg[0]));
      ni_sharg1.setVar    (new RefIntVar(vidimage.sh.arg[1]));
      for (int i=0; i<3; i++)
      {
	 // The same scale rule as the colour matrices. For example, sh.scale 100 and a stored into
	 // value of 250 show as 2.5.
	 final double dscale=(vidimage.sh.scale!=0) ? (double) vidimage.sh.scale : 1.0;
	 ni_shinto[i].setVar (new RefDblVar(((double) vidimage.sh.into[i]) / dscale));
	 ni_shfrom[i].setVar (new RefDblVar(((double) vidimage.sh.from[i]) / dscale));
      }

  }

  //------------------------------------------------------------------------------

  private void getMuiInput ()
  {
    // Reads every input back in exactly the pairing setMuiInput used. If the two methods ever
    // disagree, a value would move into a different field of vidimage on the next edit.
    vidimage.mt.order       = ((RefInt)ni_mtorder.getTheVar()).get();
    vidimage.mt.mode        = ((RefInt)ni_mtmode.getTheVar()).get();
    vidimage.mt.arg[0]      = ((RefInt)ni_mtarg0.getTheVar()).get();
    vidimage.mt.arg[1]      = ((RefInt)ni_mtarg1.getTheVar()).get();
    vidimage.mt.arg[2]      = ((RefInt)ni_mtarg2.getTheVar()).get();
    vidimage.mt.arg[3]      = ((RefInt)ni_mtarg3.getTheVar()).get();

    vidimage.bp.order   = ((RefInt)ni_bporder.getTheVar()).get();
    vidimage.bp.mode    = ((RefInt)ni_bpmode.getTheVar()).get();
    vidimage.bp.arg[0]  = ((RefInt)ni_bparg0.getTheVar()).get();
    vidimage.bp.arg[1]  = ((RefInt)ni_bparg1.getTheVar()).get();
    vidimage.bp.arg[2]  = ((RefInt)ni_bparg2.getTheVar()).get();
    vidimage.bp.arg[3]  = ((RefInt)ni_bparg3.getTheVar()).get();

    vidimage.pc.order    = ((RefInt)ni_pcorder.getTheVar()).get();
    vidimage.pc.mode     = ((RefInt)ni_pcmode.getTheVar()).get();
    vidimage.pc.arg[0]   = ((RefInt)ni_pcarg0.getTheVar()).get();
    vidimage.pc.arg[1]   = ((RefInt)ni_pcarg1.getTheVar()).get();
    vidimage.pc.arg[2]   = ((RefInt)ni_pcarg2.getTheVar()).get();
    vidimage.pc.arg[3]   = ((RefInt)ni_pcarg3.getTheVar()).get();

    vidimage.pp.order = ((RefInt)ni_pporder.getTheVar()).get();
    vidimage.pp.mode  = ((RefInt)ni_ppmode.getTheVar()).get();
    vidimage.pp.arg[0]= ((RefInt)ni_pparg0.getTheVar()).get();
    vidimage.pp.arg[1]= ((RefInt)ni_pparg1.getTheVar()).get();
    vidimage.pp.arg[2]= ((RefInt)ni_pparg2.getTheVar()).get();
    vidimage.pp.arg[3]= ((RefInt)ni_pparg3.getTheVar()).get();

    vidimage.sc.order     = ((RefInt)ni_scorder.getTheVar()).get();
    vidimage.sc.mode      = ((RefInt)ni_scmode.getTheVar()).get();
    vidimage.sc.arg[0]    = ((RefInt)ni_scarg0.getTheVar()).get();
    vidimage.sc.arg[1]    = ((RefInt)ni_scarg1.getTheVar()).get();
    vidimage.sc.arg[2]    = ((RefInt)ni_scarg2.getTheVar()).get();
    vidimage.sc.arg[3]    = ((RefInt)ni_scarg3.getTheVar()).get();

    vidimage.rz.order         = ((RefInt)ni_rzorder.getTheVar()).get();
    vidimage.rz.mode          = ((RefInt)ni_rzmode.getTheVar()).get();
    vidimage.rz.arg[0]        = ((RefInt)ni_rzarg0.getTheVar()).get();
    vidimage.rz.arg[1]        = ((RefInt)ni_rzarg1.getTheVar()).get();

    vidimage.rz.xdim          = ((RefInt)ni_rzxdim.getTheVar()).get();
    vidimage.rz.ydim          = ((RefInt)ni_rzydim.getTheVar()).get();

    vidimage.go.order     = ((RefInt)ni_goorder.getTheVar()).get();
    vidimage.go.mode      = ((RefInt)ni_gomode.getTheVar()).get();
    vidimage.go.arg[0]    = ((RefInt)ni_goarg0.getTheVar()).get();
    vidimage.go.arg[1]    = ((RefInt)ni_goarg1.getTheVar()).get();
    vidimage.go.arg[2]    = ((RefInt)ni_goarg2.getTheVar()).get();
    vidimage.go.arg[3]    = ((RefInt)ni_goarg3.getTheVar()).get();
    vidimage.go.arg[4]    = ((RefInt)ni_goarg4.getTheVar()).get();
    vidimage.go.arg[5]    = ((RefInt)ni_goarg5.getTheVar()).get();

    vidimage.go.offsbuffer[0] = ((RefInt)ni_gooffs1.getTheVar()).get();
    vidimage.go.offsbuffer[1] = ((RefInt)ni_gooffs2.getTheVar()).get();
    vidimage.go.gainbuffer[0] = ((RefInt)ni_gogain1.getTheVar()).get();
    vidimage.go.gainbuffer[1] = ((RefInt)ni_gogain2.getTheVar()).get();
    vidimage.go.dfctbuffer[0] = ((RefInt)ni_godfct1.getTheVar()).get();
    vidimage.go.dfctbuffer[1] = ((RefInt)ni_godfct2.getTheVar()).get();

    // The white-balance order and mode are copied before the per-field arrays.
    vidimage.wb.order   = ((RefInt)ni_wborder.getTheVar()).get();
    vidimage.wb.mode    = ((RefInt)ni_wbmode.getTheVar()).get();
    for (int i=0; i<Math.min(2,6); i++) 
    {
      // Takes back whatever int[] each RefObjVar now holds and stores it into the wb arrays at
      // index i.
      vidimage.wb.darkreference[i]    =(int[])((RefObjVar)ni_wbdarkreference[i].getTheVar()).get();
      vidimage.wb.darktarget[i]       =(int[])((RefObjVar)ni_wbdarktarget[i].getTheVar()).get();
      vidimage.wb.brighttarget[i]     =(int[])((RefObjVar)ni_wbbrighttarget[i].getTheVar()).get();
      vidimage.wb.brightreference[i]  =(int[])((RefObjVar)ni_wbbrightreference[i].getTheVar()).get();
      // The list's selected value picks where gamma comes from. 0x73 and 0x37 store a fixed array,
      // and anything else stores the edited gamma input.
      final int transferfunc=lst_wbtransferfunc[i].getTheVar().get();
      if (transferfunc == 0x73) 
      {
	 // Selecting 0x73 stores IntX.array(4,0x47300000). Because element 0 then equals 0x47300000,
	 // the next setMuiInput shows 0x73 again.
	 vidimage.wb.gamma[i] = IntX.array(4,0x47300000);
      }
      else if ((transferfunc == 0x37))
      {
	// Selecting 0x37 stores IntX.array(4,0x43700000), which setMuiInput recognises by element 0.
	vidimage.wb.gamma[i] = IntX.array(4,0x43700000);
      }
      else 
      {
        // Only with the list on 0x67 does the edited gamma array reach vidimage.
        vidimage.wb.gamma[i]  =(int[])((RefObjVar)ni_wbgamma[i].getTheVar()).get();
      }
    }

    vidimage.cs.order     = ((RefInt)ni_csorder.getTheVar()).get();
    vidimage.cs.mode      = ((RefInt)ni_csmode.getTheVar()).get();
    // The scale is stored before the matrix loop, so a scale changed in the same edit applies to
    // the displayed values. For example, if a cell shows 1.5 and the scale field is changed from
    // 1000 to 100, the cell is stored as 150, not 1500.
    vidimage.cs.scale     = ((RefInt)ni_csscale.getTheVar()).get();
    for (int i=0; i<3; i++)
    {
      for (int j=0; j<4; j++)
      {
	// A scale of 0 again falls back to 1.0, so the displayed decimals are stored rounded to whole
	// numbers.
	final double dscale =((vidimage.cs.scale!=0) ? (double) vidimage.cs.scale : 1.0);
        // Multiplies the displayed decimal by the scale and rounds with IntX.round. For example,
        // 0.7 at scale 1000 is stored as IntX.round(700.0).
        vidimage.cs.intorgb[i][j] = IntX.round(((RefDbl)ni_csintorgb[i][j].getTheVar()).get() * dscale);
        vidimage.cs.fromrgb[i][j] = IntX.round(((RefDbl)ni_csfromrgb[i][j].getTheVar()).get() * dscale);
      }
    }
    // The color-space args are copied after the matrices.
    vidimage.cs.arg[0]    = ((RefInt)ni_csarg0.getTheVar()).get();
    vidimage.cs.arg[1]    = ((RefInt)ni_csarg1.getTheVar()).get();
    vidimage.cs.arg[2]    = ((RefInt)ni_csarg2.getTheVar()).get();
    vidimage.cs.arg[3]    = ((RefInt)ni_csarg3.getTheVar()).get();

    vidimage.no.order      = ((RefInt)ni_liorder.getTheVar()).get();
    vidimage.no.mode       = ((RefInt)ni_limode.getTheVar()).get();
    vidimage.no.scale      = ((RefInt)ni_liscale.getTheVar()).get();
    vidimage.no.arg[0]     = ((RefInt)ni_liarg0.getTheVar()).get();
    vidimage.no.arg[1]     = ((RefInt)ni_liarg1.getTheVar()).get();
    vidimage.no.arg[2]     = ((RefInt)ni_liarg2.getTheVar()).get();
    for (int i=0; i < 2; i++) 
    {
      // Stores each field's arrays back into no.black, coef1 and coef2 at index i.
      vidimage.no.black[i] = (int[])((RefObjVar)ni_liblack[i].getTheVar()).get();
      vidimage.no.coef1[i] = (int[])((RefObjVar)ni_licoef1[i].getTheVar()).get();
      vidimage.no.coef2[i] = (int[])((RefObjVar)ni_licoef2[i].getTheVar()).get();
    }


    vidimage.sh.order        = ((RefInt)ni_shorder.getTheVar()).get();
    vidimage.sh.mode         = ((RefInt)ni_shmode.getTheVar()).get();
    // The sharpen scale is likewise stored before the into and from loop that uses it.
    vidimage.sh.scale        = ((RefInt)ni_shscale.getTheVar()).get();
    vidimage.sh.arg[0]       = ((RefInt)ni_sharg0.getTheVar()).get();
    vidimage.sh.arg[1]       = ((RefInt)ni_sharg1.getTheVar()).get();
    for (int i=0; i<3; i++)
    {
	// With sh.scale 0 the divisor is 1.0, so an entry of 2.7 is stored as IntX.round(2.7).
	final double dscale =((vidimage.sh.scale!=0) ? (double) vidimage.sh.scale : 1.0);
	vidimage.sh.into[i] = IntX.round(((RefDbl)ni_shinto[i].getTheVar()).get() * dscale);
	vidimage.sh.from[i] = IntX.round(((RefDbl)ni_shfrom[i].getTheVar()).get() * dscale);
    }
  }

  //------------------------------------------------------------------------------

  class MoiStrWBList extends MoiStr
  {
    /**
     * Holds no state, so one instance per input is enough.
     */
    public MoiStrWBList ()
    {}

    /**
     * Renders the wrapped int[4] as text for display.
     */
    public String valueStr (Object var)
    {
      // Accepts only a RefObjVar. Any other variable type is an IllegalArgumentException.
      if (!(var instanceof RefObjVar))throw new IllegalArgumentException ();

      final Object value=((RefObjVar)var).get();

      // The wrapped object must be an int[] of exactly four entries. Null or other lengths throw
      // here.
      if ((!(value instanceof int[]))||(((int[])value).length!=4))throw new IllegalArgumentException ();

      return valueStr((int[])value);
    }

    public String valueStr (int[] value)
    throws IllegalArgumentException
    {
      // Joins the four values with "/". For example, [10,20,0,0] becomes "10/20/0/0".
      String str="";

      for (int i=0;i<4;i++)str=str+((i>0) ? "/" : "")+Integer.toString(value[i]);

      return str;
    }

    public String baseStr (Object var)
    {
      // Returns the same fixed text whatever variable is passed.
      return "for each pixie";
    }

    /**
     * Parses text into the int[4] already wrapped by var, in place.
     */
    public void strValue (String str, Object var)
    {
      // Only a RefObjVar is accepted.
      if (!(var instanceof RefObjVar))throw new IllegalArgumentException ();

      final Object value=((RefObjVar)var).get();

      // The wrapped object must be an int[4]. Otherwise nothing is parsed.
      if ((!(value instanceof int[]))||(((int[])value).length!=4))throw new IllegalArgumentException ();

      strValue(str,(int[])value);
    }

    public void strValue (String str, int[] value)
    throws NumberFormatException
    {
      // Values are parsed into a scratch array first, so a failure part-way leaves the caller's
      // array unchanged.
      int[] temp=new int[4];
      // Spaces and slashes both separate values and are not returned as tokens, so "10/20", "10
      // 20" and "10 / 20" parse alike.
      StringTokenizer stok = new StringTokenizer (str, " /", false);

      for (int i=0; i<4; i++)
      {
        if (stok.hasMoreTokens ())
        {
          // Integer.parseInt throws NumberFormatException for any token that is not a decimal int,
          // for example "1.5".
          final int val=Integer.parseInt (stok.nextToken ());

          // Negative values are rejected.
          if (val < 0) throw new IllegalArgumentException ();

          temp[i] = val;
        }
        else
        {
          // No tokens at all (empty or blank text) is rejected. Running out after at least one
          // value is accepted, with the rest left 0, so "5/6" gives [5,6,0,0].
          if (i <= 0) throw new IllegalArgumentException ();

          break;
        }
      }

      // A fifth token is rejected, so "1/2/3/4/5" fails and leaves the array unchanged.
      if (stok.hasMoreTokens ()) throw new IllegalArgumentException ();

      // Copies into the caller's array only after the whole string has parsed.
      for (int i=0; i<4; i++)value[i]=temp[i];
    }

    public Object strValue (String str)
    throws NumberFormatException
    {
      // Parses into a new int[4] and returns it wrapped, so the result is independent of any
      // existing variable.
      int[] value=new int[4];

      strValue(str,value);

      return new RefObjVar(value);
    }

    public void copyValue (Object varfrom, Object varto)
    throws IllegalArgumentException
    {
      // Both variables must be RefObjVar.
      if (!(varfrom instanceof RefObjVar))throw new IllegalArgumentException ();
      if (!(  varto  instanceof RefObjVar))throw new IllegalArgumentException ();

      final Object valuefrom=((RefObjVar)varfrom).get();
      final Object valueto  =((RefObjVar)  varto).get();

      // Both wrapped values must be int[4] before anything is copied.
      if ((!(valuefrom instanceof int[]))||(((int[])valuefrom).length!=4))throw new IllegalArgumentException ();
      if ((!(  valueto instanceof int[]))||(((int[])  valueto).length!=4))throw new IllegalArgumentException ();

      // Copies element by element into the target's existing array, so anything else holding that
      // array sees the new values.
      for (int i=0;i<4;i++)((int[])valueto)[i]=((int[])valuefrom)[i];
    }
  }

  //------------------------------------------------------------------------------

  public void setVar (Kpxvidimage vidimage)
  {
    // Switches the panel to another object. The previous one receives no further writes from
    // getMuiInput.
    this.vidimage = vidimage;

    // Repopulates every input from the new object. It needs the same array shapes as the
    // constructor's call: two fields and int[4] entries.
    setMuiInput();
  }

  //------------------------------------------------------------------------------

  public Kpxvidimage getTheVar ()
  {
    // Returns the object currently being edited, the same one forwarded through muiAction.
    return vidimage;
  }

  //------------------------------------------------------------------------------

  public synchronized void muiAction (Object source, Object value, Object extra)
  {
    // Synchronized, so two edits cannot interleave their copying. Source, value and extra are
    // ignored; every input is copied back on each edit, not only the one that changed.
    getMuiInput();

    // Forwards this panel as the source and the updated vidimage as the value, with no extra
    // argument.
    if (notifee != null) notifee.muiAction(this, vidimage, null);
  }

  //------------------------------------------------------------------------------

}

//------------------------------------------------------------------------------
