/**
 * Public-field holder whose five members are all created at construction, so none starts null.
 */
class Jpxip8blob2 {
    public Jpxy seed = new Jpxy();
    public Jpxywindow wind = new Jpxywindow();
    public Jpxip8moments moments = new Jpxip8moments();
    public Jpxip8histstat histstat = new Jpxip8histstat();
    public Jpxirpshape shapestat = new Jpxirpshape();
}
