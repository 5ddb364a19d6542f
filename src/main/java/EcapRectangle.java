/*
 * Draws a plain rectangle of a given width and height in millimetres, optionally filled with a
 * darker shade of the background, and shows focus with an inset oval.
 */
import java.awt.Graphics;

class EcapRectangle extends Ecap
{
    protected double width, height;
    protected boolean fill;

    public EcapRectangle(MuiInputee inputee, double scale, double width, double height, boolean fill)
    {
	super(inputee, scale);
	this.width = width;
	this.height = height;
	this.fill = fill;
	// The extra pixel lets drawRect's right and bottom edges at mmrnd(width) and mmrnd(height) fit
	// inside the component.
	setSize(mmceil(width)+1, mmceil(height)+1);
    }

    public EcapRectangle(MuiInputee inputee, double scale, double width, double height)
    {
	this(inputee, scale, width, height, false);
    }

    public EcapRectangle(MuiInputee inputee, double width, double height)
    {
	// Scale 0 is passed on to the Ecap constructor unchanged.
	this(inputee, 0, width, height);
    }

    public void swingPaint(Graphics g)
    {
	getSize();
	// by convention we do not draw on right or bottom edge

	g.setColor(foreColor());

	if (fill)
	{
	    // The fill is drawn before the outline so the outline stays visible.
	    g.setColor(backColor().darker());
	    g.fillRect(0, 0, mmrnd(width), mmrnd(height));
	}
	g.setColor(foreColor());
	g.drawRect(0, 0, mmrnd(width), mmrnd(height));
	if (hasFocus())
	{
	    // The oval is inset 2 pixels on each side.
	    g.drawOval(2, 2, mmrnd(width)-4, mmrnd(height)-4);
	}
    }
}
