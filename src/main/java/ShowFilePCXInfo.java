/**
 * Gives a recognized PCX file a panel titled "PCX" and adds no format-specific rows.
 */
class ShowFilePCXInfo extends ImageFileInfoPanel
{  public ShowFilePCXInfo(Jpximfileinfo len,boolean recognized)
   {  super(len,recognized?"PCX":null);
      MoiFrases frases=new MoiFrases(getClass()); 
   }
}
