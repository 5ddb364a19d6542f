import java.awt.BorderLayout;

/**
 * ...Capture-to-frame-buffer sequence dialog.
 */
class PIXCISequenceBufferDialog extends
   MuiDialog implements ImageVatcher
 {
 // Buffered image object.  
   protected VideoImageObj
      imageobj;
   
   /**
    * ...Constructor.
    */
   public PIXCISequenceBufferDialog(
      MuiFrame frame, Kpxlib pxlib, VideoImageObj imgobj, 
      ImageVorkerVideo imgworkr, String btnthese, PIXCISeqBufferParms seqparms
   )
   {
   // Call super (TRUE for modal).
      super(frame, imgobj.getName() + eTcs() + btnthese,
         false, 100);
      // The title is set again after super, using the localized phrases for this class.
      MoiFrases frases =  new MoiFrases(this.getClass());
      setNameTitleTcs(imgobj.getName(), frases, btnthese);
      swingSetLayout(new BorderLayout());
   
   // Set local objects.
      imageobj = imgobj;
   
   // Create and register PIXCI sequence panel
      swingAdd(new PIXCISequenceBufferPanel(
         pxlib, imgobj, imgworkr, seqparms));
   
   // Pack and show.
      pack();
      // The watcher is registered only after show(), so image events raised before this point
      // never reach the dialog.
      show();
   
   // Register ImageVatcher.
      imageobj.addVatcher(this);
   }

 /**
  * ...When disposing, unregister self as a vatcher.
  */
   public void dispose()
   {
      // The null test lets dispose run even when imageobj was never set; unregistering first stops
      // further callbacks into a disposed dialog.
      if (imageobj != null) imageobj.removeVatcher(this);
      super.dispose();
   }

   /** 
    *  Handle events from ImageObj.
    */
   public void eventFromImageObj(ImageObj gimageobj, ImageObjEvent event,
      int nallvatcher)
   {
   // Handle "death" of imageobject.
      if ((event.flags & (0x100 |
      0x800)) != 0) dispose();
   }

   /**
    * Events from image viewers are ignored.
    */
   public void eventFromImageViewer(ImageObj gimageobj, ImageVorker vorker,
      ImageObjEvent event, int imageviewercapabilities)
   {
   }

}
