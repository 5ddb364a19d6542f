//============================================================================
// PXLIBAutoVideoControl - Video control thread.
// Notifies the image object whenever the live status reports a new buffer
// or, in field mode, a new field.
//============================================================================
//
class PXLIBAutoVideoControl
   extends PXLIBVideoControl
{
   /**
    * Set once by the constructor and read on every change in run.
    */
   boolean  switchCurrentBuf;
   //------------------------------------------------------------------------
   // PXLIBAutoVideoControl - constructor.  Uses superclass.
   //
   // imagevorker  Imagevorker serviced.
   // switchCurrentBuf true to perform notifyvideo()
   //              switching current buffer.  False to perform only
   //              notifyImageObjUpdate() to display updated current buffer.
   //------------------------------------------------------------------------
   public PXLIBAutoVideoControl(
      Kpxlib          xkpxlib,
      VideoImageObj   imageobj,
      ImageVorkerVideo imagevorker,
      boolean         trackvideo,
      boolean         switchCurrentBuf)
   {  this(xkpxlib, imageobj, imagevorker, trackvideo, switchCurrentBuf,
         true, false); 
   }

   /**
    * The shorter constructor passes tolerateflywheel true and tolerateinterval false.
    */
   public PXLIBAutoVideoControl(
      Kpxlib          xkpxlib,
      VideoImageObj   imageobj,
      ImageVorkerVideo imagevorker,
      boolean         trackvideo,
      boolean         switchCurrentBuf,
      boolean         tolerateflywheel,
      boolean         tolerateinterval)
   {
      super(xkpxlib,
      imageobj,
      imagevorker,
      trackvideo,
      tolerateflywheel,
      tolerateinterval);
      
      this.switchCurrentBuf = switchCurrentBuf;
   }

   //------------------------------------------------------------------------
   // run - live video control thread method.
   //------------------------------------------------------------------------
   @Override
   public void run()
   {
      // Starting at 0 makes the first pass check for errors at once.
      long  chktime = 0L;
      int   lastBufStatus;
      // Seeding from the live status means the buffer present at start raises no notification.
      int   lastFieldStatus = lastBufStatus = liveStatus(23);

      // thrdflag is tested once per pass, so stopping waits for the current pass and sleep.
      while (!thrdflag)
      {
         // Priority is checked every pass, so a new vcparms.liveMonitorPriority takes effect
         // without restarting the thread.
         if (Thread.currentThread().getPriority() != vcparms.liveMonitorPriority)
            Thread.currentThread().setPriority(vcparms.liveMonitorPriority);

         //----------------------------------------------------------------
         // Whenever the buffer status changes, notify.
         // Otherwise, in field mode, notify whenever the field status
         // changes.
         //----------------------------------------------------------------
         int   bufStatus = liveStatus(23);
         // A buffer change takes precedence, so each pass sends at most one notification.
         if (bufStatus != lastBufStatus)
         {
            int   buf = liveStatus(18);
            lastBufStatus = bufStatus;
            if (switchCurrentBuf)
               notifyvideo(bufToLogical(buf), null);
            else
               imageobj.notifyImageObjUpdate(
                  new ImageObjEvent(2, imagevorker.getCurrentBuffer(), imagevorker.getCurrentBuffer()),
                  2);
         }
         else if (vcparms.liveInterlace == 1 && datylace > 1 && isCapturing())
         {
            // Reached only with liveInterlace 1, datylace above 1 and capture running.
            int   fieldStatus = liveStatus(7);
            if (lastFieldStatus != fieldStatus)
            {
               int   buf = liveStatus(2);
               // lastFieldStatus is updated only here, so it may be out of date when this branch
               // was skipped.
               lastFieldStatus = fieldStatus;
               if (switchCurrentBuf)
                  notifyvideo(bufToLogical(buf), null);
               else
                  imageobj.notifyImageObjUpdate(
                     new ImageObjEvent(2, imagevorker.getCurrentBuffer(), imagevorker.getCurrentBuffer()),
                     2);
            }
         }

         // Check for errors at most every 250 msec.
         if (System.currentTimeMillis() >= chktime + 250L)
         {
            // Set before chkerr, so the time chkerr takes counts toward the 250 msec gap.
            chktime = System.currentTimeMillis();
            chkerr();
         }
         // Status is polled about every 5 msec; several changes between polls give one
         // notification.
         sleep(5);
      }
   }
}
