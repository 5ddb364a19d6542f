/**
 * Forwards image events to the owning frame. Closing flags dispose it. Flags 1, 2 and 4 start a
 * live re-run, fully live when livemode is 1.
 */
class LiveVatcher implements ImageVatcher
{
    ImageAnalyzeFrame owner;
    public LiveVatcher(ImageAnalyzeFrame parent) { owner=parent; }

    @Override
    public void eventFromImageObj(ImageObj caller, ImageObjEvent event, int livemode)
    {
        if((event.flags&(0x100|0x800|0x40))!=0)
        {
            ImageAnalyzeFrame.this.dispose();
            return;
        }
        if((event.flags&(2
            |1
            |4))!=0)
            ImageAnalyzeFrame.this.doLive(livemode==1);
    }
    @Override
    public void eventFromImageViewer(ImageObj caller, ImageVorker ivipr,
        ImageObjEvent event, int livemode)
    {}
}
