package macromedia.jdbc.oracle.util;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

/**
 * Implementation of a negotiate message for NTLM authentication
 */
public class NtlmNegotiateMessage extends NtlmMessageBase
{

    // Attribute Definitions
    private int messageType;
    private int negotiateFlags;
    private byte[] signature;
    private byte[] domainName;
    private byte[] workstationName;
    private byte majorVersion;
    private byte minorVersion;
    private short buildNumber;

    /**
     * Defaults for the version field: getBytes writes majorVersion, minorVersion and buildNumber
     * there, and describe() prints them back as major.minor.build.
     */
    public NtlmNegotiateMessage()
    {
    	messageType = 1;
        negotiateFlags = 0xE208B2B7;
        signature = null;
        domainName = workstationName = null;
        majorVersion = 5;
        minorVersion = 1;
        buildNumber = 0xa28;
    }

    // Public constructor.
    public NtlmNegotiateMessage(String userDomain) throws OracleException
    {
        this();
        
        // A null domain is rejected with error 1066. Otherwise the domain is upper-cased before it
        // is encoded, so the bytes sent never depend on the caller's case.
        if (userDomain == null)
		{
            throw new OracleException(1066);
		}
        else
        	userDomain = userDomain.toUpperCase(Locale.ROOT);
        
		try
		{
		    domainName = userDomain.getBytes(oemCharset);
		}
		catch (Exception ex)
		{
			throw new OracleException(1057, ex.getMessage());
		}

        String localHost = getLocalHostName();
        try
		{
			workstationName = localHost.getBytes(oemCharset);
		}
		catch (Exception ex)
		{
			throw new OracleException(1057, ex.getMessage());
		}

		try
		{
			// Only seven ASCII bytes are stored here. getBytes appends the terminating zero, which
			// makes the 8-byte signature field.
			signature = "NTLMSSP".getBytes(asciiCharset);
		}
		catch (Exception ex)
		{
			throw new OracleException(1057, ex.getMessage());
		}
    }


        // Returns the byte image of the message.
	@Override
	public byte[] getBytes() throws OracleException
	{
        // Calculate the length of the message.  Start with the size of
		// the header fields.
		int messageLength = this.getMessageLength();

		// Create a buffer to hold the message.
        NtlmBuffer buffer = new NtlmBuffer(messageLength);

		// Allocate the message header fields.
        final int HEADER_LENGTH = 40;
		// The fixed header is 8 signature + 4 type + 4 flags + 8 domain field + 8 workstation
		// field + 8 version = 40 bytes. Payload data therefore starts at offset 40.
		int payloadOffset = HEADER_LENGTH;

		// Start building the message.  First the signature, followed
		// by a null byte for termination.
		buffer.appendBytes(this.signature);
		buffer.putByte((byte)0);

		// Store the message type.
		buffer.putInt(this.messageType);

        // Store the negotiate flags
		buffer.putInt(this.negotiateFlags);
	
		// Next the domain name length followed by the payload offset.
		if (this.domainName != null)
		{
			short domainNameLength = (short)this.domainName.length;

			// XXX - Should ensure that the name actually fits in 16-bit
			// quantities.
			buffer.putShort(domainNameLength);
			// The same value is written as both length and maximum length.
			buffer.putShort(domainNameLength);

			buffer.putInt(payloadOffset);
			// The workstation bytes directly follow the domain bytes. For example, a 4-byte domain
			// sits at 40 and the workstation name then starts at 44.
			payloadOffset = payloadOffset + domainNameLength;

		}
		else
		{
			// Otherwise, supply the appropriate defaults.
			buffer.putShort((short)0);
			buffer.putShort((short)0);
			// With no domain, the length is zero and the offset still points at the start of the
			// payload.
			buffer.putInt(payloadOffset);
		}

		// Now do the same for the workstation name.
		int workstationNameLength;
		if (this.workstationName != null)
		{
			workstationNameLength = this.workstationName.length;

			// XXX - Should ensure that the name actually fits in 16-bit
			// quantities.
            buffer.putShort((short)workstationNameLength);
            buffer.putShort((short)workstationNameLength);

            buffer.putInt(payloadOffset);
			payloadOffset = payloadOffset + workstationNameLength;
		}
		else
		{
			// Otherwise, supply the appropriate defaults.
			buffer.putShort((short)0);
			buffer.putShort((short)0);
			buffer.putInt(payloadOffset);
		}

		// Store the version information.
		buffer.putByte(this.majorVersion);
		buffer.putByte(this.minorVersion);
		buffer.putShort(this.buildNumber);
		// describe() skips three bytes of these four and reads the last one as the NTLM revision.
		buffer.putInt(0x0F000000);

		// Domain payload.
		if (this.domainName != null)
		{
			// Payloads must be appended in the same order that the offsets were computed: domain
			// first, then workstation.
			buffer.appendBytes(this.domainName);
		}

		// Workstation payload.
		if (this.workstationName != null)
		{
			buffer.appendBytes(this.workstationName);
		}

		// The buffer was sized by getMessageLength(), so any mismatch between that method and the
		// bytes written here raises error 1051.
		if (buffer.getWriteOffset() != buffer.getCapacity())
		{
			throw new OracleException(1051);
		}
		
        return buffer.getBytes();
	}

	// Returns the length of the message for use with NTLM
    // message.
    public int getMessageLength()
    {
        // This must equal the header size in getBytes(), or that method's final length check
        // fails.
        final int HEADER_LENGTH = 40;
        int messageLength = HEADER_LENGTH;

        if (this.domainName != null)
        {
            messageLength = messageLength + this.domainName.length;

        }

        if(this.workstationName != null)
        {
            messageLength = messageLength + this.workstationName.length;
        }

        return messageLength;
    }
    
	// Describes the contents of the object
    @Override
    protected String describe(byte[] buffer) throws OracleException
    {
        String message = "";

        int domainNameLength;
        int domainNameOffset;
        int domainNameCurrentPos;

        int workstationNameLength;
        int workstationNameOffset;
        int workstationNameCurrentPos;

        byte majorVer;
        byte minorVer;
        short buildNum;
        byte ntlmRevisionCurrent;

        // Parses a message in exactly the field order that getBytes() writes.
        NtlmBuffer msgbuffer  = new NtlmBuffer(buffer);
       
        // signature
		byte[] sigBytes =  msgbuffer.readBytes(7);

		try
		{
		    message += "Signature:          " + new String(sigBytes, asciiCharset);
		}
		catch (UnsupportedEncodingException ex)
		{
			throw new OracleException(1000, ex.getMessage());
		}
		// get the next byte which is the "signature NULL"
		// we don't need to store it
		msgbuffer.getByte();

		message +=  lineSeparator();

		//read the type
		int microsoftNTLMTYPE = msgbuffer.readInt();
		message += "Message Type:       Negotiate(" + microsoftNTLMTYPE + ")" +  lineSeparator();
			
		//read negotiate flags
		int messageNegotiatedFlags  = msgbuffer.readInt();
		message +=  "Negotiate Flags:    " + formatFlags(messageNegotiatedFlags)
            + lineSeparator();

		// domain name, type, offset
		domainNameLength  = msgbuffer.readShort();
		// skip max length
		msgbuffer.readShort();
		// The current position is saved before seeking to the payload and restored afterwards, so
		// that the next header field is read from the right place.
		domainNameOffset = msgbuffer.readInt();

		// save current offset
		domainNameCurrentPos = msgbuffer.getWriteOffset();
		// seek to domain name offset
		msgbuffer.seek(domainNameOffset);
		// A zero length reads no bytes and gives an empty name.
		byte[] host = msgbuffer.readBytes(domainNameLength);
		String domainNameStr = "";
		try
		{
			domainNameStr = new String(host, oemCharset);
		}
		catch(UnsupportedEncodingException ex)
		{
			throw new OracleException(1000, ex.getMessage());
		}
		// seek back to current offset
        msgbuffer.seek(domainNameCurrentPos);

        message += "Domain Name Offset: " + java.lang.Integer.toHexString(domainNameOffset) + " Length: " + domainNameLength +  lineSeparator();
        message += "Domain Name:        " + domainNameStr+ lineSeparator();

        // workstation name, type, offset
        workstationNameLength  = msgbuffer.readShort();
        // skip max length
        msgbuffer.readShort();
        workstationNameOffset = msgbuffer.readInt();
        // save current offset
        workstationNameCurrentPos = msgbuffer.getWriteOffset();
				// seek to workstation name offset
        msgbuffer.seek(workstationNameOffset);
        byte[] workstation = msgbuffer.readBytes(workstationNameLength);
        String workstationNameStr = "";
        try
        {
            workstationNameStr = new String(workstation, oemCharset);
        }
        catch(UnsupportedEncodingException ex)
        {
            throw new OracleException(1000, ex.getMessage());
        }
        // seek back to current offset
        msgbuffer.seek(workstationNameCurrentPos);
        message += "Workstation Offset: " + java.lang.Integer.toHexString(workstationNameOffset) + " Length: " + workstationNameLength +  lineSeparator();
        message += "Workstation:        " + workstationNameStr +  lineSeparator();
        // version
        majorVer = msgbuffer.getByte();
        minorVer = msgbuffer.getByte();
        // The build number is read as a signed short.
        buildNum = msgbuffer.readShort();
        // skip the three bytes before the NTLM revision
        msgbuffer.getBytes(3);
        // read the last byte - NTLM revision current
        ntlmRevisionCurrent = msgbuffer.getByte();
        message += "Version:            " + majorVer + "." + minorVer + "." +  buildNum +  " NTLM Version: " +  ntlmRevisionCurrent+ lineSeparator();
		  return message;
    }
}
