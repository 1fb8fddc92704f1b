/*
 * Implements the Oracle side of a connection: it turns fixed-format date-time strings into
 * DateTimeValue objects, maps numeric type codes to per-type data handlers, creates bulk-load
 * objects, and builds the encryption and data-integrity algorithm lists offered during security
 * negotiation. parseDateTime reuses the shared calendar field, so it must be set before the first
 * parse and is overwritten by every call. negotiateSecurity reads levels and algorithm lists from
 * connectProps and writes numeric ids into the preallocated encryptionAlgorithms and
 * dataIntegrityAlgorithms arrays, with counts in dataFlags and dataIntegrityAlgorithmCount. Under
 * a restricted key policy it may also rewrite the type properties and record rejected names in
 * clientWarning and moduleWarning.
 */
package macromedia.jdbc.oracle;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Random;
import javax.crypto.Cipher;

import macromedia.jdbc.extensions.DDBulkLoad;
import macromedia.jdbc.oracle.base.BaseData;
import macromedia.jdbc.oracle.base.DataFormat;
import macromedia.jdbc.oracle.base.DateTimeValue;
import macromedia.jdbc.oracle.base.OracleBulkLoad;
import macromedia.jdbc.oracle.base.OracleConnectionBase;
import macromedia.jdbc.oracle.net8.ProtocolConstants;
import macromedia.jdbc.oracle.util.SecurityUtil;

public class OracleImplConnection extends OracleConnectionBase {
	/**
	 * negotiateSecurity reads this: values 0, 3 and 4 (like sslEnabled) still offer the null
	 * integrity algorithm when no integrity types are configured.
	 */
	private int authMode;
	private String connectionWarning = "";
	// Encryption types rejected under a restricted key policy.
	private String clientWarning = null;
	// Data integrity types rejected under a restricted key policy.
	private String moduleWarning = null;
	/**
	 * Returned as a decimal string by getCommunicationCharset, so callers get the numeric id
	 * rather than a charset name.
	 */
	public short charsetId;
	public short nlsCharsetId = 0;
	/**
	 * Set only by updateVersionFlag from a version number.
	 */
	public boolean encrypted2;

	// Encryption settings
	public int encryptionLevel;
	/**
	 * Filled by negotiateSecurity in offer order; an entry of 0 is the null (no encryption)
	 * choice, and dataFlags holds how many entries are valid.
	 */
	public byte[] encryptionAlgorithms;
	/**
	 * Despite its name, negotiateSecurity uses this as the count of entries written to
	 * encryptionAlgorithms and sets it to 0 when nothing is offered.
	 */
	public int dataFlags;
	public int dataIntegrityLevel;
	public byte[] dataIntegrityAlgorithms;
	/**
	 * Number of valid entries in dataIntegrityAlgorithms; negotiateSecurity resets it to 0 before
	 * filling the array.
	 */
	public int dataIntegrityAlgorithmCount;

	boolean sslEnabled;
	/**
	 * Shared by every parseDateTime call, which sets and shifts its fields and then reads them
	 * back.
	 */
	Calendar calendar;

	/**
	 * Index k holds 10 to the power 9 - k. parseDateTime starts at index 1, so fraction digits
	 * weigh 10^8, 10^7 and so on, giving nanoseconds: ".25" becomes 2*100000000 + 5*10000000 =
	 * 250000000.
	 */
	static int[] powersOfTen =
	{
		1000000000,
		100000000,
		10000000,
		1000000,
		100000,
		10000,
		1000,
		100,
		10,
		1
	};

	/**
	 * Expects fixed-width "yyyy-MM-dd HH:mm:ss", optionally a fraction, then optionally one
	 * separator and a "+hh:mm" or "-hh:mm" offset. Each digit becomes its value through & 0x0F,
	 * and separators are skipped without being checked. The offset goes to params[0] and
	 * params[1], or the session zone if there is none, and the result is shifted to UTC.
	 */
	public DateTimeValue parseDateTime(String dateStr, int[] params)
	{
		char[] limit = dateStr.toCharArray();
		int length = limit.length;
		int pos = 0;

		// Fixed-width fields: yyyy-MM-dd HH:mm:ss
		int year = (limit[pos++] & 0x0F) * 1000 + (limit[pos++] & 0x0F) * 100 + (limit[pos++] & 0x0F) * 10 + (limit[pos++] & 0x0F);
		// Skips the separator after each field without checking which character it is.
		pos++;
		int month = (limit[pos++] & 0x0F) * 10 + (limit[pos++] & 0x0F);
		pos++;
		int day = (limit[pos++] & 0x0F) * 10 + (limit[pos++] & 0x0F);
		pos++;
		int hour = (limit[pos++] & 0x0F) * 10 + (limit[pos++] & 0x0F);
		pos++;
		int minute = (limit[pos++] & 0x0F) * 10 + (limit[pos++] & 0x0F);
		pos++;
		int second = (limit[pos++] & 0x0F) * 10 + (limit[pos++] & 0x0F);

		// Check for a nano value.
		int nanodigits = 0;
		int nano = 0;

		// If we find a decimal point, there is a nano value.
		if (pos < length && limit[pos] == '.')
		{
			pos++;

			// At most nine fraction digits fit powersOfTen; a tenth would read index 10.
			for (; pos < length && Character.isDigit(limit[pos]); )
			nano += (limit[pos++] & 0x0F) * powersOfTen[++nanodigits];
		}

		// A negative year is stored as BC.
		calendar.set(year < 0 ? -year : year, month - 1, day, hour, minute,
			second);
		// GregorianCalendar era 0 is BC and 1 is AD.
		calendar.set(Calendar.ERA, year < 0 ? 0 : 1);

		// The pre-increment skips the single character between the seconds or fraction and the
		// offset sign. In "2020-01-02 03:04:05.5 +05:30", pos stops on the space after the
		// fraction and then moves to '+'.
		if (++pos < length)
		{
			boolean negative = false;

			if (limit[pos] == '-')
			{
				negative = true;
				pos++;
			}
			else if (limit[pos] == '+')
			pos++;

			// Get the time zone hours and minutes.
			params[0] = (limit[pos++] & 0x0F) * 10 + (limit[pos++] & 0x0F);
			// Skips the ':' between offset hours and minutes.
			pos++;
			params[1] = (limit[pos++] & 0x0F) * 10 + (limit[pos++] & 0x0F);

			// Both parts are negated, so "-05:30" gives params of -5 and -30.
			if (negative)
			{
				params[0] = -(params[0]);
				params[1] = -(params[1]);
			}

			// Subtracting the offset turns local time into UTC: 03:04 at +05:30 becomes 21:34 on
			// the previous day, and Calendar carries the change into the date.
			calendar.add(Calendar.HOUR, -(params[0]));
			calendar.add(Calendar.MINUTE, -(params[1]));
		}
		else
		{
			// With no offset in the string, the calendar is left unshifted and the session zone is
			// reported to the caller instead.
			params[0] = getSessionTzHours();
			params[1] = getSessionTzMinutes();
		}

		// Create a new DateTimeValue from the calendar.
		return new DateTimeValue(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), calendar.get(Calendar.HOUR_OF_DAY),
			calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND), nano, calendar.get(Calendar.ERA), null);
	}

	@Override
	public String getCommunicationCharset() throws SQLException
	{
		return String.valueOf(charsetId);
	}

	@Override
	public String getUnicodeCommunicationCharset() throws SQLException
	{
		return String.valueOf(nlsCharsetId);
	}

	@Override
	public boolean isWideCharSupported()
	{
		return true;
	}

	/**
	 * Method createHandler.  Creates a data value handler for a given
	 * predefined Oracle datatype. (only concrete types implemented here,
	 * others handled by the base class)
	 *
	 * @param   type  int representing predefined Oracle datatype
	 * @return  the data handler for the type
	 */
	@Override
	public BaseData createHandler(int type, DataFormat format)
	{
		BaseData handler;

		// Codes 151 to 172 are this driver's internal handler codes; any other code goes to the
		// base class.
		switch (type)
		{
		case 155:
			handler = new OracleDataCharacter(this, format);
		break;
		case 152:
			handler = new OracleDataVNUAsDecimal(this, format);
		break;
		case 153:
			handler = new OracleDataVNUAsDouble(this, format);
		break;
		case 154:
			handler = new OracleDataVNUAsDoubleJavaDoubleToString(this, format);
		break;
		case 156:
			handler = new OracleDataDate(this, format);
		break;
		case 157:
			handler = new OracleDataTimestamp(this, format);
		break;
		case 158:
			handler = new OracleDataTimestampWithTimeZone(this, format);
		break;
		case 159:
			handler = new OracleDataTimestampWithLocalTimeZone(this, format);
		break;
		case 160:
			handler = new OracleDataBinaryFloat(this, format);
		break;
		case 161:
			handler = new OracleDataBinaryDouble(this, format);
		break;
		case 164:
			handler = new OracleDataLongRaw(this, format);
		break;
		case 163:
			handler = new OracleDataLong(this, format);
		break;
		case 165:
			handler = new OracleDataIntervalYearToMonth(this, format);
		break;
		case 166:
			handler = new OracleDataIntervalDayToSecond(this, format);
		break;
		case 172:
			handler = new OracleDataNamedType(this, format);
		break;
		case 162:
			handler = new OracleDataRaw(this, format);
		break;
		case 171:
			handler = new OracleDataClob(this, format);
		break;
		// Codes 169 and 170 share a class and pass the code so the handler can tell them apart;
		// createDataObjectWithSize maps codes 113 and 114 onto these two.
		case 169:
			handler = new OracleDataBlob(type, this, format);
		break;
		case 170:
			handler = new OracleDataBlob(type, this, format);
		break;
		case 151:
			handler = new OracleDataNull(this);
		break;
		case 167:
			handler = new OracleDataRowId(this, format);
		break;
		case 168:
			handler = new OracleDataURowId(this, format);
		break;
		default:
			handler = super.createHandler(type, format);
		}
		return handler;
	}

	/**
	 * Maps the codes used in this method's switch to handlers. The size is passed on only for
	 * character, raw and urowid handlers. Unlike createHandler there is no base-class fallback, so
	 * an unknown code returns null and callers must check for it.
	 */
	public BaseData createDataObjectWithSize(int type, DataFormat format, int size)
	{

		BaseData handler = null;

		switch (type)
		{
		case 1:
		case 96:
			handler = new OracleDataCharacter(this, format, size);
		break;

		case 2:
		case 6:
			// The numeric handler is chosen by the format's precision value. 2 or 3 selects the
			// decimal handler, 8 selects a double handler (the Java toString variant when the
			// connection asks for it), and anything else selects the plain double handler.
			switch(format.getPrecision())
			{
                case 3:
                case 2:
                    handler = new OracleDataVNUAsDecimal(this, format);
                    break;
                case 8:
					if (connection.useJavaDoubleToString())
						handler = new OracleDataVNUAsDoubleJavaDoubleToString(this, format);
					else
						handler = new OracleDataVNUAsDouble(this, format);
					break;
                default:
					handler = new OracleDataVNUAsDouble(this, format);
				break;
			}
		break;

		case 8:
			handler = new OracleDataLong(this, format);
		break;

		case 11:
		case 104:
			handler = new OracleDataRowId(this, format);
		break;

		case 12:
			handler = new OracleDataDate(this, format);
		break;

		case 23:
			handler = new OracleDataRaw(this, format, size);
		break;

		case 24:
			handler = new OracleDataLongRaw(this, format);
		break;

		case 100:
			handler = new OracleDataBinaryFloat(this, format);
		break;

		case 101:
			handler = new OracleDataBinaryDouble(this, format);
		break;

		case 102:
			handler = new OracleDataRefCursor(this, format);
		break;

		case 109:
			handler = new OracleDataNamedType(this, format);
		break;

		case 112:
			handler = new OracleDataClob(this, format);
		break;

		// Translates to the internal codes that createHandler uses, so both paths build the same
		// OracleDataBlob variant.
		case 113:
			handler = new OracleDataBlob(169, this, format);
		break;

		case 114:
			handler = new OracleDataBlob(170, this, format);
		break;

		case 180:
			handler = new OracleDataTimestamp(this, format);
		break;

		case 181:
			handler = new OracleDataTimestampWithTimeZone(this, format);
		break;

		case 182:
			handler = new OracleDataIntervalYearToMonth(this, format);
		break;

		case 183:
			handler = new OracleDataIntervalDayToSecond(this, format);
		break;

		case 208:
			handler = new OracleDataURowId(this, format, size);
		break;

		case 231:
			handler = new OracleDataTimestampWithLocalTimeZone(this, format);
		break;

		default:
		break;
		}
		return handler;
	}

	@Override
	public DDBulkLoad createBulkLoadObject() throws SQLException
	{
		// Built on the connection field from the base class, not on this object.
		return new OracleBulkLoad(connection);
	}

	// Encryption algorithm names, strongest first. The index of a name is the
	// index of its id in the protocol's encryption id list.
	static final String [] encryptionAlgorithmNames = new String[]
	{
		"AES256",
		"RC4_256",
		"AES192",
		"3DES168",
		"AES128",
		"RC4_128",
		"3DES112",
		"RC4_56",
		"DES",
		"RC4_40"
	};

	/**
	 * Property entries are uppercased before they are compared with these names; each name's index
	 * in integrityAlgorithmNames selects the id at the same index in
	 * ProtocolConstants.INTEGRITY_IDS.
	 */
	static final String sha1Name = "SHA1";
	static final String sha256Name = "SHA256";
	static final String sha384Name = "SHA384";
	static final String sha512Name = "SHA512";
	static final String md5Name = "MD5";

	// Integrity algorithms
	static String[] integrityAlgorithmNames = new String[]
		{
			sha1Name,
			sha256Name,
			sha384Name,
			sha512Name,
			md5Name
		};

	/**
	 * The levels are ordered, so a test such as encryptionLevel > LEVEL_REJECTED matches every
	 * level that allows encryption.
	 */
	static final int LEVEL_REJECTED = 0;

	static final int LEVEL_ACCEPTED = 1;

	static final int LEVEL_REQUESTED = 2;

	static final int LEVEL_REQUIRED = 3;

	/**
	 * Runs the same steps twice, first for encryption and then for data integrity: read the level
	 * and the comma list from connectProps, then write ids into the preallocated arrays. The
	 * encryption outcome feeds the integrity step: if encryption is offered, a null integrity
	 * entry is always offered too. The arrays must be large enough for every listed name plus a
	 * null entry, because this method only writes into them.
	 */
	void negotiateSecurity()
	{
		// Determine the encryption level.
		String encLevel = null;

		// Exceptions are swallowed here, so a failing or missing property leaves encLevel null.
		try { encLevel = connectProps.getProperty("encryptionLevel"); }
		catch (Exception x) {}

		// The match ignores case; an unknown value leaves encryptionLevel as it was.
		if (encLevel != null)
		{
			String encLevelUC = encLevel.toUpperCase();
			if (encLevelUC.equals("REJECTED"))
			encryptionLevel = LEVEL_REJECTED;
			else if (encLevelUC.equals("ACCEPTED"))
			encryptionLevel = LEVEL_ACCEPTED;
			else if (encLevelUC.equals("REQUESTED"))
			encryptionLevel = LEVEL_REQUESTED;
			else if (encLevelUC.equals("REQUIRED"))
			encryptionLevel = LEVEL_REQUIRED;
		}

		// Square up the encryption algorithms.
		String encTypes = null;

		try{ encTypes = connectProps.getProperty("encryptionTypes"); }
		catch (Exception x) {}

		dataFlags = 0;
		// Under a restricted key policy only the supported algorithms are offered.
		boolean restrictedKeys = true;

		try
		{
			// The JCE returns Integer.MAX_VALUE when key length is unlimited; any smaller value
			// marks a restricted policy. If the call throws, restrictedKeys stays true.
			int AESLength = Cipher.getMaxAllowedKeyLength("AES/CBC/NoPadding");
			restrictedKeys = AESLength != Integer.MAX_VALUE;
		}
		catch (Exception exc)
		{}

		// Without a type list, encryption is rejected at any level, and the level is forced to
		// REJECTED. The integrity step later depends on that level.
		if (encryptionLevel == LEVEL_REJECTED || encTypes == null)
		{
			// Reject encryption.
			encryptionAlgorithms[0] = 0;
			dataFlags = 1;

			// Change the encryption level.
			encryptionLevel = LEVEL_REJECTED;
		}
		else
		{
			// Accept encryption.
			if (encryptionLevel == LEVEL_ACCEPTED)
			{
				// At the accepted level, the null algorithm is offered first, ahead of the listed
				// ones.
				encryptionAlgorithms[0] = 0;
				dataFlags = 1;
			}

			// Add the encryption algorithms. First, split the list.
			String algo = encTypes.toUpperCase().trim();
			int index = 0, indexTop;
			int limit = algo.length();

			// Narrows the scan range when the list is wrapped in parentheses. The string must not
			// be empty, since charAt(limit - 1) is read first.
			if (algo.charAt(limit - 1) == ')')
			limit--;
			if (algo.charAt(index) == '(')
			{
				index++;
				limit--;
			}

			// Run through each algorithm.
			int algCount = encryptionAlgorithmNames.length;
			boolean lastAlgo = false;
			boolean validAlgo = true;
			StringBuilder accepted = null;
			StringBuilder rejected = null;

			if (restrictedKeys)
			{
				accepted = new StringBuilder(28);
				rejected = new StringBuilder(45);
			}

			for (;;)
			{
				// A token ends at the next comma, or at limit for the last token.
				indexTop = algo.indexOf(',', index);
				if (indexTop == -1)
				{
					lastAlgo = true;
					indexTop = limit;
				}

				// Find the algorithm.
				for (int i = 0; i < algCount; i++)
				{
					// Only the token's length is compared, so a token matches the first name in
					// table order that starts with it. Ids are written in the order the user
					// listed them, and a token that matches no name is skipped silently.
					if (algo.regionMatches(index, encryptionAlgorithmNames[i], 0, indexTop - index))
					{
						// Under a restricted policy, only names whose id is in
						// SUPPORTED_ENCRYPTION_IDS are kept. Kept names are collected to rewrite
						// the property, and the others go into clientWarning.
						if (restrictedKeys)
						{
							validAlgo = false;
							for (byte encType : ProtocolConstants.SUPPORTED_ENCRYPTION_IDS)
							{
								if (encType == ProtocolConstants.ENCRYPTION_IDS[i])
								{
									validAlgo = true;
									accepted.append(encryptionAlgorithmNames[i]).append(',');
									break;
								}
							}
						}

						// validAlgo stays true when keys are unrestricted, so every matched name
						// is added.
						if (validAlgo)
						encryptionAlgorithms[dataFlags++] = ProtocolConstants.ENCRYPTION_IDS[i];
						else
						rejected.append(encryptionAlgorithmNames[i]).append(',');
						break;
					}
				}

				// Next algorithm.
				index = indexTop + 1;

				// Check for end of the list.
				if (lastAlgo)
				{
					// The trailing comma becomes ')' and '(' is prepended, so "AES128," is stored
					// as "(AES128)". If no name was kept, the property is set to an empty string.
					if (restrictedKeys)
					{
						if (rejected.length() > 0)
						{
							rejected.setCharAt(rejected.length() - 1, ')');
							clientWarning = '(' + rejected.toString();
						}

						if (accepted.length() > 0)
						{
							accepted.setCharAt(accepted.length() - 1, ')');
							connectProps.setProperty("encryptionTypes", '(' + accepted.toString());
						}
						else
						connectProps.setProperty("encryptionTypes", "");
					}

					// Add the null algorithm for an encryption level of requested.
					if (encryptionLevel == LEVEL_REQUESTED)
					encryptionAlgorithms[dataFlags++] = 0;
					// The loop ends only here, after the token that had no comma; at the required
					// level no null entry is added.
					break;
				}
			}
		}

		// Handle data integrity.

		// Determine the level.
		String datIntLevel = null;

		// As with the encryption level, failures are swallowed and an unknown value leaves
		// dataIntegrityLevel unchanged.
		try { datIntLevel = connectProps.getProperty("dataIntegrityLevel");}
		catch (Exception x) {}

		if (datIntLevel != null)
		{
			String datIntLevelUC = datIntLevel.toUpperCase();
			if (datIntLevelUC.equals("REJECTED"))
			dataIntegrityLevel = LEVEL_REJECTED;
			else if (datIntLevelUC.equals("ACCEPTED"))
			dataIntegrityLevel = LEVEL_ACCEPTED;
			else if (datIntLevelUC.equals("REQUESTED"))
			dataIntegrityLevel = LEVEL_REQUESTED;
			else if (datIntLevelUC.equals("REQUIRED"))
			dataIntegrityLevel = LEVEL_REQUIRED;
		}

		// Square up the integrity algorithms.
		String datIntTypes = null;

		try{ datIntTypes = connectProps.getProperty("dataIntegrityTypes");}
		catch (Exception x) {}

		dataIntegrityAlgorithmCount = 0;
		if (dataIntegrityLevel == LEVEL_REJECTED || datIntTypes == null)
		{
			// If no algorithms are specified, there's consistent behavior by level.
			if (encryptionLevel > LEVEL_REJECTED)
			{
				// null data integrity algorithm required for encryption.
				dataIntegrityAlgorithms[0] = 0;
				dataIntegrityAlgorithmCount = 1;
			}
			else if (authMode == 0 || authMode == 3 || authMode == 4 || sslEnabled)
			{
				// Without encryption, these auth modes or SSL still get a single null integrity
				// entry.
				dataIntegrityAlgorithms[0] = 0;
				dataIntegrityAlgorithmCount = 1;
			}
			else
			{
				// Offer neither data integrity nor encryption algorithms.
				dataIntegrityAlgorithmCount = 0;
				// Reached only when encryption was rejected. Zeroing dataFlags also drops the null
				// encryption entry written earlier, so neither list is offered.
				dataFlags = 0;
			}
		}
		else
		{
			if (dataIntegrityLevel == LEVEL_ACCEPTED)
			{
				// Force the null algorithm if allowed.
				dataIntegrityAlgorithms[0] = 0;
				// At the accepted level, the null integrity algorithm is offered first.
				dataIntegrityAlgorithmCount = 1;
			}

			// Add each data integrity algorithm. Get the list.
			String algo = datIntTypes.toUpperCase().trim();
			int listIndexTop = 0, onAlgorithm;
			int datIntTypesEnd = algo.length();

			// Same parenthesis handling as the encryption list, and the string must not be empty.
			if (algo.charAt(datIntTypesEnd - 1) == ')')
			datIntTypesEnd--;

			if (algo.charAt(listIndexTop) == '(')
			{
				listIndexTop++;
				datIntTypesEnd--;
			}

			// Process each algorithm.
			int algCount = integrityAlgorithmNames.length;
			boolean lastAlgorithm = false;
			boolean validAlgorithm = true;
			StringBuilder accepted = null;
			StringBuilder rejected = null;

			if (restrictedKeys)
			{
				accepted = new StringBuilder(22);
				rejected = new StringBuilder(10);
			}

			// The loop runs once per comma-separated token and uses the same prefix matching as
			// the encryption loop.
			do
			{
				onAlgorithm = algo.indexOf(',',  listIndexTop);
				if (onAlgorithm == -1)
				{
					lastAlgorithm = true;
					onAlgorithm = datIntTypesEnd;
				}

				// Find the algorithm.
				for (int i = 0; i < algCount; i++)
				{
					if (algo.regionMatches(listIndexTop, integrityAlgorithmNames[i], 0, onAlgorithm - listIndexTop))
					{
						// Only ids in SUPPORTED_INTEGRITY_IDS are kept under a restricted policy;
						// the other names are recorded for moduleWarning.
						if (restrictedKeys)
						{
							validAlgorithm = false;
							for (byte dataType : ProtocolConstants.SUPPORTED_INTEGRITY_IDS)
							{
								if (dataType == ProtocolConstants.INTEGRITY_IDS[i])
								{
									validAlgorithm = true;
									accepted.append(integrityAlgorithmNames[i]).append(',');
									break;
								}
							}
						}

						if (validAlgorithm)
						dataIntegrityAlgorithms[dataIntegrityAlgorithmCount++] = ProtocolConstants.INTEGRITY_IDS[i];
						else
						rejected.append(integrityAlgorithmNames[i]).append(',');
						break;
					}
				}

				// Move forward.
				listIndexTop = onAlgorithm + 1;
			}
			while (!lastAlgorithm);

			// Rewrites dataIntegrityTypes in the same "(A,B)" form as encryptionTypes, or as an
			// empty string when no name was kept.
			if (restrictedKeys)
			{
				if (rejected.length() > 0)
				{
					rejected.setCharAt(rejected.length() - 1, ')');
					moduleWarning = '(' + rejected.toString();
				}
				if (accepted.length() > 0)
				{
					accepted.setCharAt(accepted.length() - 1, ')');
					connectProps.setProperty("dataIntegrityTypes", '(' + accepted.toString());
				}
				else
				connectProps.setProperty("dataIntegrityTypes", "");
			}

			// Add the null algorithm if allowed.
			if (dataIntegrityLevel == LEVEL_REQUESTED)
			dataIntegrityAlgorithms[dataIntegrityAlgorithmCount++] = 0;
		}
	}

	/**
	 * Java cannot make array contents constant, so any code that writes into one of these static
	 * arrays changes it for every connection. The four bytes of magic also open magicHeaderPacket.
	 */
	static final byte[] magic = {-34, -83, -66, -17};
	static final byte[] versionBytes = {23, 32, 0, 0};
	static final byte[] supervisorHeader = {0, 4, 0, 3, 0, 0, 0, 0, 0, 4, 0, 5, 23, 32, 0, 0, 0, 8, 0, 1, 0, 0};
	static final byte[] supervisorServiceList = {0, 18, 0, 1, -34, -83, -66, -17, 0, 3, 0, 0, 0, 4, 0, 4, 0, 1, 0, 2, 0, 3};
	static final byte[] authServiceDefault = {0, 1, 0, 3, 0, 0, 0, 0, 0, 4, 0, 5, 23, 32, 0, 0, 0, 2, 0, 3, -32, -31, 0, 2, 0, 6, -4,
			-1};
	static final byte[] authServiceKerberos = {0, 1, 0, 5, 0, 0, 0, 0, 0, 4, 0, 5, 23, 32, 0, 0, 0, 2, 0, 3, -32, -31, 0, 2, 0, 6, -4,
			-1, 0, 1, 0, 2, 1, 0, 9, 0, 0, 75, 69, 82, 66, 69, 82, 79, 83, 53};
	static final byte[] authServiceKerberosAlt = {0, 1, 0, 5, 0, 0, 0, 0, 0, 4, 0, 5, 23, 32, 0, 0, 0, 2, 0, 3, -32, -31, 0, 2, 0, 6, -4,
			-1, 0, 1, 0, 2, 1, 0, 9, 0, 0, 75, 69, 82, 66, 69, 82, 79, 83, 53};
	static final byte[] authServiceNts = {0, 1, 0, 5, 0, 0, 0, 0, 0, 4, 0, 5, 23, 32, 0, 0, 0, 2, 0, 3, -32, -31, 0, 2, 0, 6, -4,
			-1, 0, 1, 0, 2, 1, 0, 3, 0, 0, 78, 84, 83};
	static final byte[] authServiceTcps = {0, 1, 0, 5, 0, 0, 0, 0, 0, 4, 0, 5, 23, 32, 0, 0, 0, 2, 0, 3, -32, -31, 0, 2, 0, 6, -4,
			-1, 0, 1, 0, 2, 2, 0, 4, 0, 0, 116, 99, 112, 115};
	static final byte[] kerberosEncryptionService = {0, 1, 0, 2, 1, 0, 9, 0, 0, 75, 69, 82, 66, 69, 82, 79, 83, 53, 0, 2, 0, 2, 0, 0, 0, 0, 0,
			4, 0, 5, 23, 32, 0, 0, 0, 12, 0, 1, 0, 17, 6, 16, 12, 15, 10, 11, 8, 2, 1, 3};
	static final byte[] encryptionServiceHeader = {0, 2, 0, 2, 0, 0, 0, 0, 0, 4, 0, 5, 21, 64, 16, 1};
	static final byte[] integrityServiceHeader = {0, 3, 0, 2, 0, 0, 0, 0, 0, 4, 0, 5, 21, 64, 16, 1};
	static final byte[] versionTrailerFirst = {23, 32, 0, 0, 0, 1, 0, 0, 3, 0, 1, 0, 0, 0, 0};
	static final byte[] versionTrailerSecond = {23, 32, 0, 0, 0, 2, 0, 0, 3, 0, 1, 0, 0, 0, 0};
	static final byte[] negotiationFirst = {0, 0, 0, 0, 0, 1, 0, 0, 1, 0, 5, 0, 0, 0, 0, 0, 4, 0, 5, 2, 0, 0, 0, 0, 4, 0, 4, 0, 0, 0,
			9, 0, 4, 0, 4, 0, 0, 0, 2, 0, 20, 0, 1, 2, 0, 0, 0, 6, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0,
			1, 0, 0, 0, 0};
	static final byte[] negotiationSecond = {0, 0, 0, 0, 0, 2, 0, 0, 1, 0, 5, 0, 0, 0, 0, 0, 4, 0, 5, 2, 0, 0, 0, 0, 4, 0, 4, 0, 0, 0,
			9, 0, 4, 0, 4, 0, 0, 0, 2, 0, 20, 0, 1, 2, 0, 0, 0, 6, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0,
			1, 0, 0, 0, 0, 0, 3, 0, 1, 0, 0, 0, 0};
	static final byte[] negotiationShort = {0, 0, 0, 0, 0, 1, 0, 0, 1, 0, 2, 0, 0, 0, 0, 0, 4, 0, 1};
	static final byte[] negotiationShortWithLength = {0, 33, 0, 0, 0, 0, 0, 1, 0, 0, 1, 0, 2, 0, 0, 0, 0, 0, 4, 0, 1, 0, 0, 0, 0, 0, 0, 0, 1};
	static final byte[] magicHeaderPacket = {-34, -83, -66, -17, 0, 50, 23, 32, 0, 0, 0, 1, 0, 0, 1, 0, 4, 0, 0, 0, 0, 0, 4, 0, 5, 23,
			32, 0, 0, 0, 4, 0, 4, 0, 0, 0, 0, 0, 4, 0, 4, 0, 0, 0, 2, 0, 1, 0, 2, 0};
	static final byte[] authServiceShort = {0, 1, 0, 4, 0, 0, 0, 0, 0, 4, 0, 5, 23, 32, 0, 0, 0, 4, 0, 4, 0, 0, 0, 2, 0, 4, 0, 4, 0,
			0, 0, 2, 0, 1, 0, 2, 0};
	private Random random;
	static final int BUFFER_SIZE = 256;
	int len;

	// Lazily creates the random generator from the connection properties.
	public Random getRandom()
	{
		// Created on first use from the randomGenerator and secureRandomAlgorithm properties. If
		// creation fails, a message is printed and null is returned, and the next call tries
		// again.
		if (random == null)
		{
			try
			{
				random = SecurityUtil.createRandom(connectProps.getProperty("randomGenerator"), connectProps.getProperty("secureRandomAlgorithm"));
			}
			catch (Exception e)
			{
				System.out.println("Cannot create SecureRandom instance");
			}
		}
		return random;
	}

	// Sets the flag from the major (top byte) and minor (bits 12-19) version parts.
	private void updateVersionFlag(int version)
	{
		// Example: 0x0C001000 has top byte 12 and bits 12 to 19 equal to 1, giving true;
		// 0x0C000000 gives false. The mask removes the sign bits, so a top byte of 0x80 reads as
		// 128 and gives true.
		encrypted2 = (version >> 24 & 0xff) >= 23 || (version >> 12 & 0xff) >= 1;
	}
}
