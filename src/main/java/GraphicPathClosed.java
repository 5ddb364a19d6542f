/**
 * A closed path built from the given points: GraphicPL gets true, the type name is "Path Region",
 * and editing goes through a GraphicPLPanel.
 */
class GraphicPathClosed extends GraphicPL
{
	public GraphicPathClosed( Jpxyd [] array )
	{
		super( array, true );
	}

	public String getTypeName()
	{
		return "Path Region";
	}

	public GraphicObjPanel getMuiPanel( MuiInputee inputee, ImageObj imageobj, ImageVorker picview,
			ImageMapHV imagehv, long flags, String hlabel, String tiplist )
	{
		return new GraphicPLPanel( this, inputee, imageobj, picview, imagehv, flags, hlabel, tiplist );
	}
}
