class PIXCISequencePanel extends MuiPanel implements MuiInputee, ImageVatcher
{
	protected Kpxlib		pxlib;
	protected VideoImageObj		xcio;
	protected ImageVorkerVideo	xciv;
	protected ImageObj		playio;
	protected ImageVorker		playiv;
	protected PIXCISeqCaptureParms	parms;

	public PIXCISequencePanel(Kpxlib pxlib, VideoImageObj xcio, ImageVorkerVideo xciv,
				ImageObj playio, ImageVorker playiv, PIXCISeqCaptureParms parms)
	{
		this.pxlib = pxlib;
		this.xcio = xcio;
		this.xciv = xciv;
		this.playio = playio;
		this.playiv = playiv;
		this.parms = parms;
	}

	public void eventFromImageObj(ImageObj imageobj, ImageObjEvent io, int steg) {}
	public void eventFromImageViewer(ImageObj imageobj, ImageVorker ivorker, ImageObjEvent ivo, int steg) {}
}
