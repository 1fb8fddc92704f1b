package macromedia.jdbc.oracle;

import java.sql.SQLException;
import java.util.Properties;

import macromedia.jdbc.oracle.base.BaseConnection;
import macromedia.jdbc.oracle.base.BaseData;
import macromedia.jdbc.oracle.base.DataFormat;
import macromedia.jdbc.oracle.base.ColumnValue;
import macromedia.jdbc.oracle.net8.Net8PacketWriter;
import macromedia.jdbc.oracle.net8.Net8Reader;
import macromedia.jdbc.oracle.util.UtilDebug;
import macromedia.jdbc.oracle.util.OracleException;
import macromedia.jdbc.oracle.util.ByteSink;
import macromedia.jdbc.oracle.util.DigitFormatter;
import macromedia.jdbc.oracle.util.ConversionContext;

/**
 * Class for holding PreparedStatement execution detail information.
 * 
 */
public class OracleInternalParameter implements DataFormat
{

    // Ensures that this class's source file version is maintained
    // in the executable image (.o/.obj module) by storing a string
    // that can be obtained by the what or ident commands.
    private static String footprint = "$Revision$";

    /**
     * Data type code.
     */
    public int dataType;

    /**
     * Max length represents length of the column in record.
     */
    public int maxLength;

    // BEGIN DataFormat Implementation.

    /** Implementation of DataFormat interface */
    public int scale;     
    @Override
    public int getScale()                       
    {                             
      return scale;              
    }

    /**
     * flags decides hasLobFlag only while overrideFlags is UNSET.
     */
    public int flags = DEFAULT_FLAGS; 

    /**
     * Buffer length represents length of the buffer holding a value. 
     */
    public long bufferLength;
    
    /**
     * UNSET means no override; setOverrideFlags replaces flags entirely for hasLobFlag.
     */
    private int overrideFlags = UNSET;

    /**
     * Position.
     */
    public int position;
    
    /** 
     * Character set ID for parameter.
     */
    public int charsetId;

    /** 
     * Character set for parameter.
     */
    public ConversionContext charset;

    /** 
     * Raw value of parameter.
     */
    public byte[] valueBytes;

    /**
     * Offset within value bytes.
     */
    public int valueOffset;

    /**
     * Length of value bytes.
     */
    public int valueLength;

    /**
     *  value is null indication.
     */
    public boolean isNull;

    /** Stream value. */
    public ByteSink streamValue;
    
    /** String value. */
    public String stringValue;

    /** LOB value. */
    public ColumnValue lobValue;

    /** Column metadata for structured types */
    public OracleColumn[] columns;

    // Flag bit definitions
    public static final byte DEFAULT_FLAGS = 32;
    /**
     * The only bit hasLobFlag tests.
     */
    public static final byte FLAG_BIT_16 = 16;

    // unset value definition. To overwrite the flags
    public static final byte UNSET = -1;

    /**
     * Type description applied to named type elements.
     */
    public OracleTypeDescription typeDescription;

    /** SQL type. */
    public int sqlType;


    /** data objects array */
    BaseData[] elements;

    public int getFlags() {
        return flags;
    }

    @Override
    public int getPrecision() {
        return sqlType;
    }

    /**
     * Display size reports maxLength, the column length.
     */
    @Override
    public int getDisplaySize() {
        return maxLength;
    }

    /**
     * props is ignored; this returns the charset set by configure or copyFrom.
     */
    @Override
    public ConversionContext createDecoder(Properties props) {
        return charset;
    }

    /** 
     * Configure this instance with input values.
     */
    public void configure(int dataType,
            int maxLength,
            int scale,
	                      int bufferLength,
	                      int position,
	                      int charsetId,
	                      OracleTypeDescription typeDescription,
	                      ConversionContext charset) {
      
        // configure leaves flags, isNull, valueBytes, streamValue and elements unchanged. It
        // clears only the LOB, string and override state, so a reused instance keeps those other
        // fields.
        this.dataType = dataType;
        this.maxLength = maxLength;
        this.scale = scale;                                      
        this.bufferLength = bufferLength;
        this.position = position;
        this.charsetId = charsetId;
        this.typeDescription = typeDescription;
        this.charset = charset;

        this.lobValue = null;
        this.stringValue = null;
        this.overrideFlags = UNSET;
    }


    /**
     * Example: flags 32 with no override gives false; an override of 16 gives true whatever flags
     * holds.
     */
    public boolean hasLobFlag() {
        if (overrideFlags == UNSET)
          return (flags & FLAG_BIT_16) != 0;
        return (overrideFlags & FLAG_BIT_16) != 0;
    }

    /**
     * Set special flags
     */
    public void setOverrideFlags(int flags) {
        overrideFlags = flags;
    }
    
    /** Copy data from another parameter to this instance. */
    public void copyFrom(OracleInternalParameter src) {
        // Object fields are copied as references. valueBytes, the value offset and length,
        // streamValue, sqlType, elements and columns are not copied.
        this.dataType = src.dataType;
        this.maxLength = src.maxLength;
        this.scale = src.scale;
        this.bufferLength = src.bufferLength;
        this.position = src.position;
        this.charsetId = src.charsetId;
        this.charset = src.charset;
        this.flags = src.flags;
        this.overrideFlags = src.overrideFlags;
        this.lobValue = src.lobValue;
        this.stringValue = src.stringValue;
        this.typeDescription = src.typeDescription;
        this.isNull = src.isNull;
    }

    // END DataFormat Implementation.
    
    /**
     * get the elements count from the BaseData[] elements;
     * @return the int of the length of the element array
     */
    public int getElementCount() {
        if(elements == null) 
            return 0;
        return elements.length;
    }
    
    /**
     * return a reference to the first element in the BaseData elements array
     * @return the first element
     */
    public BaseData getFirstElement() {
        // After loadElements there is always at least one element; before it, elements is null.
        return elements[0];
    }
    
    /** Ensure capacity of value bytes buffer */
    public void ensureValueCapacity(int length) {
        // The buffer only grows. Old contents are not kept, and a larger existing buffer is
        // reused.
        if (valueBytes == null || length > valueBytes.length) {
            valueBytes = new byte[length];
        }
    }

    /**
     * load the elements of the data into the elements array.
     * @param count number of elements to read
     * @param reader source of the element values
     * @param connection connection used to create the elements
     * @throws OracleException
     * @throws SQLException
     */
    public void loadElements(int count, Net8Reader reader, OracleImplConnection connection) throws OracleException, SQLException {

        // if no elements, use a single NULL element
        if (count == 0) {
            // A count of 0 still produces one element, so getElementCount returns 1 and
            // getFirstElement has a value.
            this.elements = new BaseData[1];
            // Create a new BaseData instance
            BaseData element;
            element = connection.createDataObjectWithSize(
                    this.dataType,
                    this,
                    1
            );
            element.setNull();
            this.elements[0] = element;
            return;
        }
       
        this.elements = new BaseData[count];

        // Create and load elements
        for (int i = 0; i < count; i++) {
            BaseData element;
            // Create a new BaseData instance
            element = connection.createDataObjectWithSize(
                    this.dataType,
                    this,
                    1
            );
            // Type 172 elements need the type description before readFrom parses them.
            if(element.getType() == OracleData.NAMED_TYPE) {
                ((OracleDataNamedType)element).setTypeDescription(this.typeDescription);
            }
            ((OracleData)element).setAccessor(OracleAccessor.DEFAULT_ACCESSOR);			
            ((OracleData)element).readFrom(reader);
            this.elements[i] = element;
        }
    }



    /**
     * writes the parameter value (or null) to a stream
     */
    public void writeTo(Net8PacketWriter writer) throws OracleException {
        try {
	        switch (this.dataType) {
	        case 1:
            case 8:
	            // Precedence is stringValue, then lobValue, then valueBytes. A single zero byte is
	            // written when none is set.
	            if (this.stringValue != null) {
	                String value = this.stringValue;
	                writer.writeChars(DigitFormatter.getChars(value), DigitFormatter.getOffset(value), value.length(), this.charset);
	                return;
	            }
	
	            if (this.lobValue != null) {
                    // A LOB whose data type is 10 is sent as its string value; any other LOB is
                    // streamed.
                    if (this.lobValue.getAccessor().getType() == 10) {
                        String value = this.lobValue.getStringValue();
                        writer.writeChars(DigitFormatter.getChars(value), DigitFormatter.getOffset(value), value.length(), this.charset);
                    }
                    else
                    {
                        BaseConnection connection = this.lobValue.getConnection();
                        writer.writeReader(this.lobValue.getCharacterStream(-1, connection, connection.getExceptions()), this.charset);
                    }
	                return;
	            }
	
	            if (this.valueBytes == null) {
	                // Default is the zero byte length string.
	                writer.writeByte((byte) 0);
	            } else {
	                writer.writeBytes(this.valueBytes, this.valueOffset, this.valueLength);
	            }
	            return;
            
            case 23:
            case 24:
	
	            if (this.lobValue != null) {
                    BaseConnection connection = this.lobValue.getConnection();
                    writer.writeStream(this.lobValue.getBinaryStream(-1, connection, connection.getExceptions()));
	                return;
	            }
	
	            if (this.valueBytes == null) {
	                // Default is the zero byte length string.
	                writer.writeByte((byte) 0);
	            } else {
	                writer.writeBytes(this.valueBytes, this.valueOffset, this.valueLength);
	            }
	            return;
            
            case 6:
            case 12:
            case 96:
            case 100:
            case 101:
            case 102:
            case 180:
            case 181:
            case 231:
    	        
                // For these types isNull decides, so valueBytes must be filled whenever isNull is
                // false.
                if (this.isNull)
    	            writer.writeByte((byte) 0);
    	        else 
    	        {
    	            writer.writeBytes(this.valueBytes, this.valueOffset, this.valueLength);
    	        }
	            return;

            case 112:
            case 113:
	            if (this.isNull) {
	                writer.writeByte((byte) 0);
	            }
	            else {
                    // buffer length followed by the value bytes
                    writer.writeLong(this.bufferLength);
  	                writer.writeBytes(this.valueBytes, this.valueOffset, this.valueLength);
	            }
    	        return;

            case 109:
                // Written in this order: the byte 4, the length (or 0 when there is no stream),
                // two bytes of 1, then the stream contents.
                writer.writeByte((byte) 4);
                
                if(this.streamValue != null)
                    writer.writeIntCompact(this.valueLength);
                else
                    writer.writeByte((byte)0);
                
                writer.writeByte((byte)1);
                writer.writeByte((byte)1);
                
                if(this.streamValue != null)
                    writer.writeStream(this.streamValue.getInputStream());

                return;

            // Unknown type codes write nothing.
            default:
                UtilDebug.trace("Unexpected data type", false);
                return;
	        }
        } catch(Exception e) {
    	    // Every failure, including SQLException from LOB streams, is reported as
    	    // OracleException 1030.
    	    throw new OracleException(1030);
        }
    }
}
