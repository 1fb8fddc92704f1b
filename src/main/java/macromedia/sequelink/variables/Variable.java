package macromedia.sequelink.variables;

import java.io.IOException;

import macromedia.sequelink.ssp.SspInputStream;
import macromedia.sequelink.ssp.SspOutputStream;
import macromedia.slutil.UtilException;

/**
 * A bind parameter or column as the codecs see it: its definition, its value written with an
 * indicator in front, and a value read back the same way.
 */
public interface Variable {
    public void writeDefinitionOn(SspOutputStream ostrm) throws IOException, UtilException;
    public void writeObjectOn(SspOutputStream ostrm, int bufferSize) throws IOException, UtilException;
    public void readObjectAndIndicatorFrom(SspInputStream istrm) throws IOException, UtilException;
}
