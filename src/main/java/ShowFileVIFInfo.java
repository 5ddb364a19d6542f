/*
 * Builds the VIF panel with three numeric rows from Jpximfileinfo: the frame count, the file size
 * in images and the capture slices, each with a units label. The superclass also receives 7. One
 * MuiNumInput variable is reused, and each widget is created, given its units and only then added.
 */
import java.awt.GridBagConstraints;

class ShowFileVIFInfo extends ImageFileInfoPanel
{  public ShowFileVIFInfo(Jpximfileinfo len,boolean recognized)
   {  super(len,recognized?"VIF (Video Frame File)":null,7);
      MoiFrases frases=new MoiFrases(getClass()); 
      MuiNumInput thisnum=new MuiNumInput(this,frases,"Sequence Length",new RefIntVar(len.vif_nframes),new MoiStrLong(10,false),
                                          MuiStyle.strWidth,3);
      thisnum.setUnits(frases,"images");
      AwtX.gridBagAdd(this,0,-1,1,1,1.0,1.0,GridBagConstraints.EAST,GridBagConstraints.VERTICAL,thisnum);
      // Only this row passes the second label argument, "File Size (Images)".
      thisnum=new MuiNumInput(this,frases,"File Size","File Size (Images)",new RefIntVar(len.vif_sizeframes),new MoiStrLong(10,false),
                              MuiStyle.strWidth,3);
      thisnum.setUnits(frases,"images");
      AwtX.gridBagAdd(this,0,-1,1,1,1.0,1.0,GridBagConstraints.EAST,GridBagConstraints.VERTICAL,thisnum);
      // The value comes from vif_bpc and is labeled in files rather than images.
      thisnum=new MuiNumInput(this,frases,"Capture Slices",new RefIntVar(len.vif_bpc),new MoiStrLong(10,false),
                              MuiStyle.strWidth,3);
      thisnum.setUnits(frases,"files");
      AwtX.gridBagAdd(this,0,-1,1,1,1.0,1.0,GridBagConstraints.EAST,GridBagConstraints.VERTICAL,thisnum);
   } 
}
