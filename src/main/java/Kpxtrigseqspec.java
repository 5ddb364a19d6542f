/*
 * Serializable record of public ints: output value and mask pairs tagged 10, 25, 35, 45 and 50,
 * and trigger wait and select pairs tagged 20, 30 and 40.
 */
import java.io.Serializable;

class Kpxtrigseqspec implements Cloneable, Serializable
{
    public int gpout10value; 
    public int gpout10mask;

    public int trig20wait;
    public int trig20slct;

    public int gpout25value; 
    public int gpout25mask;

    public int trig30wait;
    public int trig30slct;

    public int gpout35value; 
    public int gpout35mask;

    public int trig40wait;
    public int trig40slct;

    public int gpout45value; 
    public int gpout45mask;

    public int gpout50value; 
    public int gpout50mask;
}
