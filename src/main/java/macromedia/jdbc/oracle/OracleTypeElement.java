package macromedia.jdbc.oracle;

import macromedia.jdbc.oracle.util.ConversionContext;

/**
 * Type description of a built-in element or attribute type (NUMBER, VARCHAR2, DATE ...) of an
 * Oracle object or collection type.
 */
public class OracleTypeElement extends OracleTypeDescription {
    private static String footprint = "$Revision$";

    /** The Oracle internal type code (6 number, 96 char, 112 clob ...). */
    public int typeCode;
    public int precision;
    public int scale;
    /** The declared length, in characters for character types. */
    public int size;
    /** The length in bytes. */
    public int columnSize;
    /** The converter of the characters of the element. */
    public ConversionContext charset;
    /** True for national character types. */
    public boolean nationalChar;
}
