class GraphicPolygon extends GraphicPL {

    public GraphicPolygon(Jpxyd[] xyds) {
        // Closed, so the last point joins the first to form a region.
        super(xyds, true/*closed*/);
    }

    public String getTypeName() {
        return "Polygon Region";
    }

    /** Creates and returns a panel (subclass of GraphicObjPanel) with the appropriate controls for editing this
     *  graphic object type.
     * @param inputee The Inputee in which caller desires to edit this graphic.
     * @param image The ImageObj in which the graphic object resides.
     * @param co  The ImageVorker that controls the previewing of this object.
     * @param mapHV The HV map that translates the preview coordinates
     * @param moreFlags 
     * @return the edit panel. */
    public GraphicObjPanel getMuiPanel(MuiInputee inputee, ImageObj image, ImageVorker co, ImageMapHV mapHV, long moreFlags,
                                           String coFrase, String tooFrase) {
        // Uses the shared GraphicPLPanel, the same panel as GraphicPolyline.
        return new GraphicPLPanel(this, inputee, image, co, mapHV, moreFlags, coFrase, tooFrase);
    }
}
