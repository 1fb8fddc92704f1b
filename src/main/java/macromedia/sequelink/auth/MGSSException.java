/*
 * Carries an authentication error as a major code from the constants below, plus an optional minor
 * code and text. getMajorString maps the major code to a localized message through Message.Gen.
 * getMessage appends the minor text in parentheses when it is non-empty, so the message is built
 * on each call rather than stored in the superclass.
 */
package macromedia.sequelink.auth;

import macromedia.sequelink.ssp.Message;

public class MGSSException extends Exception
{
	// Major return codes
	public static final int BAD_MECH=1;	// GSS_S_BAD_MECH
	public static final int BAD_NAME=2;	// GSS_S_BAD_NAME
	public static final int BAD_NAMETYPE=3;	// GSS_S_BAD_NAMETYPE
	public static final int BAD_BINDINGS=4;	// GSS_S_BAD_BINDINGS
	public static final int BAD_STATUS=5;	// GSS_S_BAD_STATUS
	public static final int BAD_MIC=6;	// GSS_S_BAD_MIC
	public static final int NO_CRED=7;	// GSS_S_NO_CRED
	public static final int NO_CONTEXT=8;	// GSS_S_NO_CONTEXT
	public static final int DEFECTIVE_TOKEN=9;	// GSS_S_DEFECTIVE_TOKEN
	public static final int DEFECTIVE_CREDENTIAL=10;	// GSS_S_DEFECTIVE_CREDENTIAL
	public static final int CREDENTIALS_EXPIRED=11;	// GSS_S_CREDENTIALS_EXPIRED
	public static final int CONTEXT_EXPIRED=12;	// GSS_S_CONTEXT_EXPIRED
	public static final int FAILURE=13;			// GSS_S_FAILURE
	public static final int BAD_QOP=14;			// GSS_S_BAD_QOP
	public static final int UNAUTHORIZED=15;		// GSS_S_UNAUTHORIZED
	public static final int UNAVAILABLE=16;		// GSS_S_UNAVAILABLE
	public static final int DUPLICATE_ELEMENT=17;
	public static final int NAME_NOT_MN=18;		// GSS_S_NAME_NOT_MN
	/**
	 * Unlike the codes above it, this one is not a GSS status; MGSSHandle.establishServerContext
	 * throws it on every call.
	 */
	public static final int	SERVER_UNSUPPORTED=19; 	// MGSS_SVR_UNSUPP_ERROR

	/**
	 * majorCode is fixed at construction, while minorCode and minorString can be replaced later
	 * through setMinor.
	 */
	private int majorCode;
	private int minorCode;
	/**
	 * Starts empty, so an exception built with only a major code gives just the major text from
	 * getMessage.
	 */
	private String minorString = "";

    	/** Creates an MGSSException with the specified major code */
	public MGSSException(int jCode)
	{
		majorCode = jCode;
	}
    	/** Creates an MGSSException with the specified codes */
	public MGSSException(int jCode, int nCode, String message)
	{
		majorCode = jCode;
		minorCode = nCode;
		// message may be null; getMessage treats null the same as an empty string.
		minorString = message;
	}

    	/** Get the major portion of the error */
	public int getMajor()
	{
		return majorCode;
	}

    	/** Get the minor portion of the error */
	public int getMinor()
	{
		return minorCode;
	}

	/**
	 * Any code outside 1..19 matches no case, so str keeps its empty initial value. The keys
	 * advance with the codes from 7833 for 1 to 7850 for 18, but SERVER_UNSUPPORTED uses 7852, and
	 * 7851 is used by MGSSFactory when a provider cannot be instantiated.
	 */
	public String getMajorString()
	{
		String str = "";
		switch( majorCode )
		{
			case BAD_MECH:
			str =  Message.Gen.getMessage("err.msg.7833");
			break;
			case BAD_NAME:
			str =  Message.Gen.getMessage("err.msg.7834");
			break;
			case BAD_NAMETYPE:
			str =  Message.Gen.getMessage("err.msg.7835");
			break;
			case  BAD_BINDINGS:
			str =  Message.Gen.getMessage("err.msg.7836");
			break;
			case  BAD_STATUS:
			str =  Message.Gen.getMessage("err.msg.7837");
			break;
			case  BAD_MIC:
			str =  Message.Gen.getMessage("err.msg.7838");
			break;
			case  NO_CRED:
			str =  Message.Gen.getMessage("err.msg.7839");
			break;
			case  NO_CONTEXT:
			str =  Message.Gen.getMessage("err.msg.7840");
			break;
			case  DEFECTIVE_TOKEN:
			str =  Message.Gen.getMessage("err.msg.7841");
			break;
			case  DEFECTIVE_CREDENTIAL:
			str =  Message.Gen.getMessage("err.msg.7842");
			break;
			case CREDENTIALS_EXPIRED:
			str =  Message.Gen.getMessage("err.msg.7843");
			break;
			case  CONTEXT_EXPIRED:
			str =  Message.Gen.getMessage("err.msg.7844");
			break;
			case  FAILURE:
			str =  Message.Gen.getMessage("err.msg.7845");
			break;
			case  BAD_QOP:
			str =  Message.Gen.getMessage("err.msg.7846");
			break;
			case  UNAUTHORIZED:
			str =  Message.Gen.getMessage("err.msg.7847");
			break;
			case  UNAVAILABLE:
			str =  Message.Gen.getMessage("err.msg.7848");
			break;
			case  DUPLICATE_ELEMENT:
			str =  Message.Gen.getMessage("err.msg.7849");
			break;
			case NAME_NOT_MN:
			str =  Message.Gen.getMessage("err.msg.7850");
			break;
			case SERVER_UNSUPPORTED:
			str =  Message.Gen.getMessage("err.msg.7852"); 
			break;
		}
		return str;
	}

	public String getMinorString()
	{
		return minorString;
	}

    	/** Sets the minor codes */
	public void setMinor(int nCode, String message)
	{
		// Both minor fields are overwritten together; passing null or "" as message removes the
		// parenthesised part from getMessage.
		minorCode = nCode;
		minorString = message;
	}

    	public String getMessage()
	{	
		// Example: FAILURE with minor text "x" yields the FAILURE message followed by " (x)". With
		// null or empty text only the major message is returned, and an unknown major code with
		// text "x" gives " (x)".
		if (minorString == null || minorString.length() == 0)
			return getMajorString();
		else		
			return (getMajorString() + " (" + this.minorString + ")");
	}
}
