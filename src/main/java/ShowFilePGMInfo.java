/*
 * Builds the PBM, PGM or PPM panel: a subfile count row, then one comment row for each entry in
 * pgm_comments.
 */
import java.awt.GridBagConstraints;

class ShowFilePGMInfo extends ImageFileInfoPanel
{  public ShowFilePGMInfo(Jpximfileinfo len,boolean recognized,int display_mode)
   {  super(len,recognized?(len.type.equalsIgnoreCase("PBM")?"PBM (Portable Bit Map)":
                            len.type.equalsIgnoreCase("PGM")?"PGM (Portable Gray Map)":
                            len.type.equalsIgnoreCase("PPM")?"PPM (Portable Pixel Map)":""):null,3);
      // The title comes from a case-insensitive match on len.type. A type other than PBM, PGM or
      // PPM gives an empty title, and an unrecognized file gives null; super also receives 3.
      MoiFrases frases=new MoiFrases(getClass()); 
      AwtX.gridBagAdd(this,0,-1,1,1,1.0,1.0,GridBagConstraints.EAST,GridBagConstraints.VERTICAL,new MuiNumInput(this,
         frases,"Subfiles",new RefIntVar(len.pgm_subfiles),new MoiStrLong(10,false),
         MuiStyle.strWidth,3));
      int n=0;
      if (display_mode==2) ++n;
      // An empty pgm_comments array adds no comment rows. Labels run "Comment 1", "Comment 2" and
      // so on, and only the first row gets the extra "Comment" argument.
      for (int k=0;k<len.pgm_comments.length;k++)
      {  String name="Comment "+(k+1);
         AwtX.gridBagAdd(this,n,-1,1,1,1.0,1.0,GridBagConstraints.EAST,GridBagConstraints.VERTICAL,new MuiTextInput(this,
            frases,name,(k==0)?"Comment":null,new RefStringVar(len.pgm_comments[k]),
            new MoiStrTextHex(1,97),MuiStyle.strWidth,false,3));
      }
   }
}
