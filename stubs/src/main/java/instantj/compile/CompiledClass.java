/*
 * Stand-in for the CompiledClass class of an outside run-time Java compiler library that can't be
 * had: the byte code of the top-level class that Compiler made from a Source.
 */
package instantj.compile;

public class CompiledClass
{
    private final byte[] byteCode;

    CompiledClass(byte[] byteCode)
    {
        this.byteCode = byteCode;
    }

    public byte[] getByteCode()
    {
        return byteCode;
    }
}
