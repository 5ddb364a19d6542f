/**
 * Public-field holder that pairs a double r with a Jpxyd position named xy.
 */
class Jpxip8corr {
    public double r;
    public Jpxyd xy = new Jpxyd();
}
