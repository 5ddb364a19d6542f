/**
 * Public-field holder for a seed point, a window, an integer xyarea and a Jpxyd named ucom.
 */
class Jpxip8blob {
    public Jpxy seed = new Jpxy();
    public Jpxywindow wind = new Jpxywindow();
    public int xyarea;
    public Jpxyd ucom = new Jpxyd();
}
