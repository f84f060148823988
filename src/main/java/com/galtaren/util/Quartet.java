package com.galtaren.util;

/**
 * Quartet of four values.
 *
 * @param <Fir>    First Field
 * @param <Sec>    Second Field
 * @param <Thi>    Third Field
 * @param <Fou>    Fourth Field
 */
public class Quartet<Fir, Sec,Thi, Fou > {
    /**
     * Creates a new Quartet object.
     */
    public Quartet() {
        first = null;
        second = null;
        third= null;
        fourth= null;
    }

    /**
     * The fields are public and mutable; the holder copies no values and performs no checks.
     */
    public Quartet(Fir aValue1,Sec aValue2,Thi aValue3,Fou aValue4) {
        first = aValue1;
        second = aValue2;
        third = aValue3;
        fourth = aValue4;
    }

    public Fir first; ///< Represents first parameter
    public Sec second; ///< Represents second parameter
    public Thi third; ///< RepresentsThird parameter
    public Fou fourth; ///< Represents fourth parameter

    public String toString()
    {
        // Output looks like Fir=a, Sec=b, Thi=c, Fou=d, and null fields print as null.
        return (new StringBuilder(100)).append("Fir=").append(first).append(", Sec=").append(second).append(", Thi=").append(third).append(", Fou=").append(fourth).toString();
    }
}
