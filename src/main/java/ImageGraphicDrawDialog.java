/*
 * Shows a non-modal dialog that edits a copy of one graphic object for an image. The constructor
 * finds the prototype in ImageGraphicDrawParms.keeper.graphicobj whose class name matches the
 * given graphic, clones it, attaches the viewer's map and shows the graphic's own panel, then
 * registers as a watcher on the image. On dispose it detaches the map, writes the edited clone
 * back into the same keeper slot for the next dialog, and disposes the panel. Image events with
 * certain flag bits close the dialog.
 */
import java.awt.BorderLayout;

class ImageGraphicDrawDialog extends MuiDialog implements MuiInputee,ImageVatcher
{
/*****************************************************************************/
GraphicObj      graphic;
GraphicObjPanel graphicpanel;
/**
 * Keeper slot that the graphic was cloned from and is written back to.
 */
int index;
ImageObj imageobj;
/*****************************************************************************/
public ImageGraphicDrawDialog(MuiFrame frame,
		ImageObj imageobj,ImageVorker imageviewer,
		GraphicObj graphic,String AsToString,String helpAnchor,long flags)
{
this(frame,null,imageobj,imageviewer,graphic,AsToString,helpAnchor,flags);
}//ImageGraphicDrawDialog
/*****************************************************************************/
public ImageGraphicDrawDialog(MuiFrame frame,MuiInputee muiinputee,
		ImageObj imageobj,ImageVorker imageviewer,
		GraphicObj graphic,String AsToString,String helpAnchor,long flags)
{
super(frame,(imageobj.getName()+AsToString),false,100);
String name; MoiFrases frases=new MoiFrases(getClass());
setNameTitleTcs(imageobj.getName(),frases,AsToString);

this.imageobj=imageobj;
name=graphic.getClass().getName(); index=0;
// Linear search by class name; the given graphic is used only for its class, and index ends at the
// array length when nothing matches.
for (index=0; (index<ImageGraphicDrawParms.keeper.graphicobj.length)&&
	     (!name.equals(ImageGraphicDrawParms.keeper.graphicobj[index].getClass().getName())); index++);
if (index<ImageGraphicDrawParms.keeper.graphicobj.length)  this.graphic=ImageGraphicDrawParms.keeper.graphicobj[index];
 else throw new IllegalArgumentException();
// Edits go to a clone, so the keeper entry changes only at dispose.
this.graphic=(GraphicObj)this.graphic.clone();
 ImageMapHV mapHV=imageviewer.getMapHV(); 
 if (mapHV!=null) this.graphic.setNewMapHV(null,mapHV);
this.graphicpanel=this.graphic.getMuiPanel(this,imageobj,imageviewer,mapHV,2L|flags,helpAnchor,"");
swingSetLayout(new BorderLayout());
swingAdd(BorderLayout.CENTER,graphicpanel);
pack(); setDefaultLocation(); setVisible(true);
// The watcher is added last, after the dialog is shown.
this.imageobj.addVatcher(this);
}//ImageGraphicDrawDialog
/*****************************************************************************/
public void  dispose()
{
// Unregisters first so that no further image events arrive during teardown.
if (imageobj!=null) imageobj.removeVatcher(this);
synchronized (this)
	      {if (graphic!=null) {
				  if (graphicpanel!=null)
				     {ImageMapHV mapHV=graphicpanel.mapHV;
				      if (mapHV!=null) graphic.setNewMapHV(mapHV,null);
				     }//if
				  // The class-name check confirms the slot still holds the same class before it is
				  // overwritten.
				  if (graphic.getClass().getName().equals(ImageGraphicDrawParms.keeper.graphicobj[index].getClass().getName()))
				     ImageGraphicDrawParms.keeper.graphicobj[index]=graphic;
				 }//if
	      }
if (graphicpanel!=null) {graphicpanel.dispose(); graphicpanel=null;}
super.dispose();
}//dispose
/*****************************************************************************/
public void muiAction(Object source,Object event,Object obj) {}
/*****************************************************************************/
public void eventFromImageObj(ImageObj       imageobj,
			      ImageObjEvent  event,
			      int            index )
{
// Any one of the bits 0x100, 0x800 or 0x40 closes the dialog.
if ((event.flags&(0x100|0x800|0x40))!=0)
    {dispose(); return;}
}//eventFromImageObj
/*****************************************************************************/
public void eventFromImageViewer(ImageObj      imageobj,
				 ImageVorker   imageviewer,
                                 ImageObjEvent event,
                                 int           index)
{
}//eventFromImageViewer
/*****************************************************************************/
}//ImageGraphicDrawDialog
