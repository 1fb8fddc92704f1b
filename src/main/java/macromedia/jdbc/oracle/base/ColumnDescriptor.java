package macromedia.jdbc.oracle.base;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.Properties;

import macromedia.jdbc.oracle.util.ConversionContext;
import macromedia.jdbc.oracle.util.OracleException;

/**
 * <code>ColumnDescriptor</code> describes to result set or result set metadata the various attributes of a column.
 */
public class ColumnDescriptor implements DataFormat
{
    private static String footprint = "$Revision$";

    /** The schema of the column */
    public String schema;
    
    /** The precision of the column */
    public int precision;

    /** The <code>label</code> of the column */
    public String label;

    /** The <code>name</code> of the column */
    public String name;

    /** The SQL type of the column */
    public int type; 
    
    /** The type name of the column */
    public String typeName;

    /** The length of the column */
    public int length;   

    /** The scale of the column */
    public int scale;

    /** The description of the column */
    public String description; 

    /** The remarks regarding the column */
    public String remarks;

    /** Property to check if the column is a signed number.*/
    public boolean signed;

    /** Property to check if the column is a currency */
    public boolean currency = false;

    /** The <code>readOnly</code> of the column */
    public boolean readOnly;

    /** The <code>CaseSensitive</code> of the column */
    public boolean caseSensitive;

    /** The <code>unSigned</code> of the column */
    public boolean unsigned;

    /** The <code>nullability</code> of the column */
    public int nullable;

    /** The <code>AutoIncrement</code> of the column */
    public boolean autoIncrement;

    /** True once autoIncrement has been looked up for the column */
    public boolean autoIncrementKnown;

    /** The <code>writable</code> of the column */
    public boolean writable;

    /** How the column can be searched: 1 = not searchable, 3 and 4 = usable in comparisons */
    public int displayWidth;

    /**
     * Possible values for the <code>kind</code> field.
     */
    public static final int KIND_PLAIN    = 1;
    /**
     * Possible values for the kind field.
     */
    public static final int KIND_KEY      = 2;
    public static final int KIND_VIRTUAL  = 3;
    public static final int KIND_COMPUTED = 4;

    /** Flag that signifies if this is a hidden column */
    public boolean hidden;

	/** Property to check if the column is definitely writable.*/
	public boolean definitelyWritable;
	
	/** Flag marking the column for a later recheck.*/
	public boolean recheck;
	
	/** The holder type code of the column's values (BaseData.getInternalType of its type).*/
	public int sourceIndex;

	/** Property to hold the converter. */
	public ConversionContext converter;

	/** Property to hold the name of the converter, used when no converter is set. */
	public String  converterClass;
	
	public boolean ignored;

	/** True if the server named the column's character set. */
	public boolean charsetSpecified;

	/** True for an XMLTYPE column. */
	public boolean isXml;

	/**
     * Create on with a specified type.
     * @param type
     */
    public ColumnDescriptor(int type)
    {
    	// Defaults come first, so setType can overwrite precision, length, scale and sourceIndex
    	// from the type's attributes.
    	this.initDefaults();
		this.setType(type);
    }

    /**
     * Construct a empty descriptor.
     *
     */
    public ColumnDescriptor()
    {
    	this.initDefaults();
    }

    public void initDefaults()
	{
        this.schema = "";
        this.label = null;
        this.name = null;
        this.typeName = "";
        this.description = "";
        this.remarks = "";
        this.signed = false;
        this.readOnly = false;
        this.caseSensitive = false;
        this.unsigned = false;
        this.writable = true;
        this.autoIncrement = false;
        // Nullability is reported as unknown until a caller sets it.
        this.nullable = DatabaseMetaData.columnNullableUnknown;
		
		// ColumnMap.markColumns treats a display width of 3 or 4 as a candidate for recheck, so
		// this default makes new columns candidates.
		this.displayWidth = 4;
		
		// These are also set by a call to setType()
		this.hidden = false;
		this.precision = 0;
		this.length = 0;
		this.scale = 0;
		this.definitelyWritable = true;
		this.recheck = false;
		this.ignored = false;
	}

    /**
     * Get the readonly attribute of the Column.
     */
    public boolean isReadOnly() throws SQLException
    {
        return(this.readOnly);
    }

    /**
     * Set the <code>type</code> field.  This is implemented as a separate member function
     * (rather than an <code>public</code> field) so that we can properly initialize the <code>
     * precision</code>, <code>length</code>, and <code>scale</code> members.
     * @param type
     */
    public void setType(int type)
	{
		this.type = type;
		// The attributes are precision, length, scale and source index, in that order. A value of
		// -1 keeps the current field value.
		int values[] = BaseData.getTypeAttributes(this.type);
		if (values[0] != -1)
		    this.precision = values[0];
		if (values[1] != -1)
		    this.length = values[1];
		if (values[2] != -1)
		    this.scale = values[2];

		// Set the source index.
		if (values[3] != -1)
		    this.sourceIndex = values[3];

	}

    /**
     * Return the converter, creating it from the converter class name if there is none; null if that fails.
     */
    @Override
    public ConversionContext createDecoder(Properties props)
	{
    	// An explicit converter takes precedence over converterClass. A converter made from the
    	// class name is not stored, so each call creates a new one.
    	ConversionContext conv = null;

    	if (this.converter != null) {
    		conv = this.converter;
    	}
    	else if (this.converterClass != null) {
    		try {
    			// A failure to create the converter is swallowed, and the method returns null.
    			conv = ConversionContext.getConverter (this.converterClass, props);
    		}
    		catch (OracleException ex) {}
    	}
    	return conv;
	}

    /**
     * Return the column's converter, or else the converter of the named character set; null if
     * there is none.
     */
    public ConversionContext getCharset(String defaultCharset)
	{
    	ConversionContext conv = createDecoder(null);
    	if (conv == null && defaultCharset != null) {
    		try {
    			conv = ConversionContext.getConverter(defaultCharset, null);
    		}
    		catch (OracleException ex) {}
    	}
    	return conv;
	}

    public String getDefaultName()
	{
		return("unknown");
	}

    public int getDefaultFlag()
	{
		return(0);
	}

	@Override
	public int getScale()
	{
		return(this.scale);
	}

	@Override
	public int getPrecision()
	{
		return(this.type);
	}

	@Override
	public int getDisplaySize()
	{
		return(this.length);
	}

	public int getLength()
	{
		return(this.length);
	}

	/** The name of the character set of the column's values: the converter name. */
	public String getEncoding()
	{
		return(this.converterClass);
	}

	/** The most bytes a value of the column takes. */
	public int getByteSize()
	{
		return(this.length);
	}

	/**
	 * @return Returns the typeName.
	 */
	public String getTypeName()
	{
		return this.typeName;
	}

	/**
	 * @return Returns the precision.
	 */
	public int getPrecision2()
	{
		return this.precision;
	}

	/**
	 * @return Returns the type.
	 */
	public int getType()
	{
		return this.type;
	}
	
	/**
	 * Is this a signed number?
	 */
	public boolean isSigned()
	{	
		return this.signed;
	}

   /** Set if the column is a signed number.*/
   public void setSigned(boolean isSigned)
   {       
      this.signed = isSigned;           
   }

	public boolean isCaseSensitive()
	{
		return this.caseSensitive;
	}

	public boolean isUnsigned()
	{
		return this.unsigned;
	}

	public int getNullable()
	{
		return this.nullable;
	}

	public boolean isAutoIncrement()
	{
		return this.autoIncrement;
	}

	public boolean isWritable()
	{
		return this.writable;
	}

	public int getDisplayWidth()
	{
		return this.displayWidth;
	}

	/** Returns true if the column is definitely writable.*/
	public boolean isDefinitelyWritable()
	{
		return definitelyWritable;
	}
}
