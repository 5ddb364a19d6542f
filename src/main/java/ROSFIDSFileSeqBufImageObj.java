/**
 * An image object over a file sequence that holds an audio dialog and, when asked for a vorker,
 * builds a ROSFIDSImageFileSeqBufVorker with that dialog, registers it as a viewer and returns it.
 */
class ROSFIDSFileSeqBufImageObj extends FileSeqBufferedImageObj
{
    ROSFIDSAudioDialog dlg_audio;

    public ROSFIDSFileSeqBufImageObj(String formatName, String outType,
    		    MoiFiles imageObjFiles, String writeback, boolean ro,
		    ROSFIDSAudioDialog dlg_audio) throws JpxerrnoException
	{
	super(formatName, outType, imageObjFiles, writeback, ro, 0);
	this.dlg_audio = dlg_audio;
	}

    public ImageVorker makeVorker(MuiFrame frame, MuiParms parms, String comment)
	{
	ROSFIDSImageFileSeqBufVorker imagevorker = 
		new ROSFIDSImageFileSeqBufVorker(this, writeback, dlg_audio);
	addViewer(imagevorker);
	return imagevorker;
	}
}
