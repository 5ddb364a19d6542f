/**
 * An open path built from the given points: GraphicPL gets false, the type name is "Path Curve",
 * and editing goes through a GraphicPLPanel.
 */
class GraphicPathLine extends GraphicPL
{
	public GraphicPathLine( Jpxyd [] array )
	{
		super( array, false );
	}

	public String getTypeName()
	{
		return "Path Curve";
	}

	public GraphicObjPanel getMuiPanel( MuiInputee inputee, ImageObj imageobj, ImageVorker picview,
			ImageMapHV imagehv, long flags, String hlabel, String tiplist )
	{
		return new GraphicPLPanel( this, inputee, imageobj, picview, imagehv, flags, hlabel, tiplist );
	}
}
