import java.io.Serializable;

//---------------------------------------------------------------------------
class Maxim9526State extends CameraState implements Serializable
//  The Maxim9526 camera configuration state.
    {
    //  operational states
        public int autoReadReg = 1;
        /**
         * Nonzero turns on the automatic register read or write in Maxim9526Control. Both default
         * to on.
         */
        public int autoRiteReg = 1;

    public Maxim9526State()
    //  Constructs default receiver state.
        {
        super();
        }

    @Override
    public boolean equals(CameraState st)
    //  Tests if this object and a camera state [st] are equal.
    //  @return Returns true if equal and false otherwise.
    //  @see CameraState
        {
        // Overloads equals for CameraState and does not override equals(Object), so collections
        // that use equals(Object) do not call it.
        if (st instanceof Maxim9526State)
            return equals((Maxim9526State)st);
        else
            return false;
        }

    public boolean equals(Maxim9526State st)
    //  Tests if this object and an Maxim9526 state [st] are equal.
    //  @return Returns true if equal and false otherwise.
    //  @see CameraState
        {
        // Own fields are compared first; the parent compares its fields last.
        if (autoReadReg != st.autoReadReg)  return false;
        if (autoRiteReg != st.autoRiteReg)  return false;
        return super.equals(st);
        }

    @Override
    public Object clone()
    //  Returns a shallow copy of this object.
    //  @see CameraState
        {
        // Shallow: fields of the parent that refer to objects are shared with the clone.
        return (Maxim9526State)super.clone();
        }

    @Override
    public void copy(CameraState in, CameraState out)
    //  Copies receiver state [in] to [out].
    //  @see CameraState
        {
        // Both sides must be Maxim9526State, otherwise the call throws.
        if (in instanceof Maxim9526State && out instanceof Maxim9526State)
            copy((Maxim9526State)in, (Maxim9526State)out);
        else
            throw new IllegalArgumentException();
        }

    public void copy(Maxim9526State in, Maxim9526State out)
    //  Copies state [in] to [out].
    //  @see CameraState
        {
        out.autoReadReg = in.autoReadReg;
        out.autoRiteReg = in.autoRiteReg;
        // Own fields are copied before the parent copies its fields.
        super.copy(in, out);
        }

    // end of class
    }

//---------------------------------------------------------------------------
