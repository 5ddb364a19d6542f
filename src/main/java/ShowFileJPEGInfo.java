/*
 * Builds the JPEG/JFIF information panel: three comment rows, horizontal and vertical resolution,
 * a resolution-unit label, compression quality and encode mode, each taken from a Jpximfileinfo
 * field. resunitName turns the JFIF unit code into a localized label through MoiFrases. The
 * display_mode argument chooses the grid column for all rows, and the subfile argument is not
 * read.
 */
import java.awt.GridBagConstraints;

class ShowFileJPEGInfo extends ImageFileInfoPanel
{  public ShowFileJPEGInfo(Jpximfileinfo len,int subfile,boolean recognized,int display_mode)
   {  super(len,recognized?"JPEG/JFIF (Joint Photographic Experts Group)":null);
      MoiFrases frases=new MoiFrases(getClass()); 
      // Rows go in grid column 0, or in column 1 when display_mode is 2.
      int n=0;
      if (display_mode==2) ++n;
      // jpeg_comments needs at least three entries, or these three rows throw
      // ArrayIndexOutOfBoundsException. Only the first row is given the extra "Comment" argument.
      AwtX.gridBagAdd(this,n,-1,1,1,1.0,1.0,GridBagConstraints.EAST,GridBagConstraints.VERTICAL,new MuiTextInput(this,
         frases,"Comment 1","Comment",new RefStringVar(len.jpeg_comments[0]),
         new MoiStrTextHex(1,97),MuiStyle.strWidth,false,3));
      AwtX.gridBagAdd(this,n,-1,1,1,1.0,1.0,GridBagConstraints.EAST,GridBagConstraints.VERTICAL,new MuiTextInput(this,
         frases,"Comment 2",null,new RefStringVar(len.jpeg_comments[1]),
         new MoiStrTextHex(1,97),MuiStyle.strWidth,false,3));
      AwtX.gridBagAdd(this,n,-1,1,1,1.0,1.0,GridBagConstraints.EAST,GridBagConstraints.VERTICAL,new MuiTextInput(this,
         frases,"Comment 3",null,new RefStringVar(len.jpeg_comments[2]),
         new MoiStrTextHex(1,97),MuiStyle.strWidth,false,3));
      AwtX.gridBagAdd(this,n,-1,1,1,1.0,1.0,GridBagConstraints.EAST,GridBagConstraints.VERTICAL,new MuiNumInput(this,
         frases,"Horizontal Resolution",new RefIntVar(len.jpeg_dotsPerHUnit),new MoiStrLong(10),
         MuiStyle.strWidth,3));
      AwtX.gridBagAdd(this,n,-1,1,1,1.0,1.0,GridBagConstraints.EAST,GridBagConstraints.VERTICAL,new MuiNumInput(this,
         frases,"Vertical Resolution",new RefIntVar(len.jpeg_dotsPerVUnit),new MoiStrLong(10),
         MuiStyle.strWidth,3));
      AwtX.gridBagAdd(this,n,-1,1,1,1.0,1.0,GridBagConstraints.EAST,GridBagConstraints.VERTICAL,new MuiTextInput(this,
         frases,"Resolution Units",null,new RefStringVar(resunitName(len.jpeg_dotsUnits)),
         new MoiStrTextHex(1,97),MuiStyle.strWidth,false,3));
      AwtX.gridBagAdd(this,n,-1,1,1,1.0,1.0,GridBagConstraints.EAST,GridBagConstraints.VERTICAL,new MuiNumInput(this,
         frases,"Compression Quality",new RefIntVar(len.jpeg_quality),new MoiStrLong(10),
         MuiStyle.strWidth,3));
      AwtX.gridBagAdd(this,n,-1,1,1,1.0,1.0,GridBagConstraints.EAST,GridBagConstraints.VERTICAL,new MuiNumInput(this,
         frases,"Encode Mode",new RefIntVar(len.jpeg_encodeMode),new MoiStrLong(10),
         MuiStyle.strWidth,3));
   }

   /**
    * Unit codes as matched in resunitName: 0 dimensionless, 1 inch, 2 centimeter; -1 is handled
    * together with the default case.
    */
   private final static int RESUNIT_DIMENSIONLESS=0;
   private final static int RESUNIT_INCH=1;
   private final static int RESUNIT_CENTIMETER=2;
   private final static int RESUNIT_UNKNOWN=-1;

   /**
    * Runs once at class load, calling resunitName for 1, 2, 3 and -1 and discarding the labels;
    * code 3 takes the default branch.
    */
   static
   {  resunitName(1);
      resunitName(2);
      resunitName(3);
      resunitName(-1);
   }

   /**
    * Looks up a localized label with frases.xyz. For example, 1 gives the "Inches" phrase, and any
    * code outside 0 to 2, such as 5, gives "Unknown".
    */
   static String resunitName(int resunit)
   {  MoiFrases frases=new MoiFrases("ShowFileJPEGInfo");
      String outval;
      switch (resunit)
      {  case RESUNIT_DIMENSIONLESS:
            outval=frases.xyz("Dimensionless Ratio");
            break;
         case RESUNIT_INCH:
            outval=frases.xyz("Inches");
            break;
         case RESUNIT_CENTIMETER:
            outval=frases.xyz("Centimeters");
            break;
         case RESUNIT_UNKNOWN:
         default:
            outval=frases.xyz("Unknown");
            break;
      }
      return outval;
   }

}
