/**
 * Holder like the blob class but with Jpxyd-based seed, window and ucom and a double xyarea.
 */
class Jpxip8blob3 {
    public Jpxyd seed = new Jpxyd();
    public Jpxydwindow wind = new Jpxydwindow();
    public double xyarea;
    public Jpxyd ucom = new Jpxyd();
}
