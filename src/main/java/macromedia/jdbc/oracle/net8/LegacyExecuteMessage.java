/*
 * Builds the body of an execute request sent with function code 71 and parses the response ints
 * that come back. writeBody writes the flags, the cursor id as a fixed short, the SQL length, and
 * header counts for the seven option ints, the response ints, the parameter columns and the
 * parameter rows. It then writes the SQL bytes, the options, the column descriptors and the rows.
 * Unlike ExecuteMessage, the prefetch count travels in options[1], and parameter rows are sent
 * whenever the parameter set is non-empty, whatever FLAG_BIT_8 says. readBody stores the response
 * ints; readResponse only skips them.
 */
package macromedia.jdbc.oracle.net8;

import java.sql.SQLException;

import macromedia.jdbc.oracle.OracleImplConnection;
import macromedia.jdbc.oracle.OracleInternalParameter;
import macromedia.jdbc.oracle.util.OracleException;

// Execute message sent with function code 71.

public class LegacyExecuteMessage extends NetMessage2 {
    private static String footprint = "$Revision$";

    // Options passed in the message
    private int[] options;
    /**
     * Used when FLAG_BIT_1 is clear, so the write steps need no null checks.
     */
    private static final byte[] emptyBytes = new byte[0];

    public LegacyExecuteMessage(OracleImplConnection connection) {
        super(connection);
        functionCode = 71;
        // The seven ints are written in index order after the SQL text, and the header announces
        // their count; options[1] holds the prefetch row count.
        options = new int[7];
        options[0] = 1;
        options[1] = 1; // prefetch rows
        options[2] = 0;
        options[3] = 0;
        options[4] = 0;
        options[5] = 0;
        options[6] = 0;
        // Because it starts with two entries, the header announces 2 before any reply has been
        // read. readBody can resize it to the server's count, which then changes what later sends
        // announce.
        responseInts = new int[2];

        // Initialized in case this is not used as part of a parameterized
        // query.
        paramCount = 0;

        // A null array makes the first setParamCount call allocate all the column arrays.
        columnTypes = null;
    }

    @Override
    public void resetForCursor(short newCursorId) {
        // The base method resets its own prefetchCount, but here the prefetch is sent from
        // options[1], so that slot is reset as well, together with the column count.
        super.resetForCursor(newCursorId);

        options[1] = 1; // prefetch rows
        paramCount = 0;
    }

    @Override
    public void setPrefetchCount(int count) {
        // Only options[1] reaches the wire in this message; the inherited prefetchCount field is
        // not sent.
        options[1] = count;
    }

    /**
     * Writes the message to the writer in preparation for transmission of
     * message
     */
    @Override
    public void writeBody(Net8PacketWriter pw) throws OracleException {
        byte[] sqlTextBytes;
        int sqlTextLength;

        // Without parameter values, clear FLAG_BIT_8 (keeping the low 16 bits).
        if ((parameterSet == null) || (parameterSet.size() == 0)) {
            // Here FLAG_BIT_8 is cleared only when there is no parameter set, and the bit does not
            // control the row section. Example: 0x8019 becomes 0x8011.
            optionFlags &= 0xfff7;
        }

        // As in ExecuteMessage, 0x0100 is added only to the value sent, not to the stored flags.
        if (connection.connection.useTransactionFlag && !autoCommit) {
            pw.writeIntCompact(optionFlags + 0x0100);
        } else {
            pw.writeIntCompact(optionFlags);
        }
        // Sent as a fixed two-byte short, whereas ExecuteMessage uses the compact encoding.
        pw.writeShort(cursorId); // cursorID

        // Translate sqlText into appropriate byte stream
        if ((optionFlags & FLAG_BIT_1) == 0) {
            sqlTextBytes = emptyBytes;
            sqlTextLength = 0;
        } else {
            sqlTextBytes = encodeSqlText(pw);

            // The length is the byte count when the charsets match and the character count
            // otherwise.
            if (connection.charsetMatches) {
                sqlTextLength = sqlTextBytes.length;
            } else {
                sqlTextLength = sqlText.length();
            }
        }

        pw.writeBoolean(sqlTextLength > 0);
        pw.writeIntCompact(sqlTextLength);
        pw.writeZeros(2);
        // options always has seven entries, so this writes true followed by 7.
        pw.writeBoolean(options.length > 0);
        pw.writeIntCompact(options.length); // options count

        // Response ints
        if ((responseInts != null) && (responseInts.length > 0)) {
            pw.writeBoolean(true);
            pw.writeIntCompact(responseInts.length);
        } else {
            pw.writeZeros(2);
        }

        pw.writeZeroByte();

        // Parameters defined for a parameterized query
        if ((optionFlags & FLAG_BIT_16) != 0) {
            // Announces paramCount only when FLAG_BIT_16 is set, the same condition that guards
            // the column loop below.
            pw.writeBoolean(paramCount > 0);
            pw.writeIntCompact(paramCount); // indicates the number of entries
            // passed.
        } else {
            pw.writeZeros(2);
        }

        // Parameter values as part of set of rows provided.
        if ((parameterSet != null) && (parameterSet.size() > 0)) {
            pw.writeBoolean(true);
            pw.writeIntCompact(parameterSet.size());
        } else {
            pw.writeZeros(2);
        }

        // Copy sql statement
        if (connection.charsetMatches) {
            // When the charsets match, writeBytes is called even for the empty array.
            pw.writeBytes(sqlTextBytes, 0, sqlTextBytes.length);
        } else {
            // Write the sqlText only if the bytes are non-zero-length.
            if (sqlTextBytes.length > 0) {
                pw.writeRawBytes(sqlTextBytes, 0, sqlTextBytes.length);
            }
        }

        // Copy options to output
        for (int i = 0; i < options.length; i++) {
            pw.writeIntCompact(options[i]);
        }

        // Document each of the parameter columns
        if ((optionFlags & FLAG_BIT_16) != 0) {
            // Every type uses marker 1 and a precision here; there is no separate layout for types
            // 112 and 113 as in ExecuteMessage.
            for (int i = 0; i < paramCount; i++) {
                pw.writeByte((byte) columnTypes[i]);
                pw.writeByte((byte) 1);
                pw.writeByte((byte) columnNullFlags[i]);
                pw.writeByte((byte) columnSizes[i]);
                pw.writeIntCompact(columnPrecisions[i]);
                pw.writeZeros(2);

                if (columnTypes[i] == 109) {
                    pw.writeIntCompact(columnTypeNames[i].length);
                    pw.writeRawBytes(columnTypeNames[i], 0,
                            columnTypeNames[i].length);
                    pw.writeShort((short) 1);
                    pw.writeShort((short) columnFormats[i]);
                    pw.writeZeroByte();
                } else {
                    pw.writeZeros(2);
                    pw.writeShort((short) columnFormats[i]);
                    pw.writeByte((byte) columnScales[i]);
                }

                // This is the same version-dependent trailer as ExecuteMessage, except that no LOB
                // length is ever sent.
                if (connection.fieldVersion == 0) {
                    if (connection.serverVersion2 >= 900000000L) {
                        pw.writeZeroByte();
                    }
                } else if (connection.fieldVersion >= 1) {
                    pw.writeZeroByte();
                    if (connection.fieldVersion >= 8) {
                        pw.writeZeroByte();
                    }
                }
            }
        }

        // Document the values for each of the rows in the parameter list
        if ((parameterSet != null) && (parameterSet.size() > 0)) {
            // The row layout is the same as in ExecuteMessage.
            for (int j = 0; j < parameterSet.size(); j++) {
                // Each "param" is implemented as an OracleInternalParameter,
                OracleInternalParameter param = parameterSet.parameters[j];
                pw.writeByte((byte) param.dataType);
                pw.writeByte((byte) ((param.dataType == 109) ? 3 : 1));
                pw.writeByte((byte) param.maxLength);
                pw.writeShort((short) 0);

                pw.writeNumber(param.bufferLength);
                pw.writeZeros(2);

                if (param.dataType == 109) {
                    pw.writeIntCompact(param.typeDescription.rawData.length); // additional
                    // length
                    pw.writeRawBytes(param.typeDescription.rawData, 0,
                            param.typeDescription.rawData.length);
                    pw.writeShort((short) 1);
                } else {
                    pw.writeZeros(2);
                }

                pw.writeShort((short) param.position);
                pw.writeByte((byte) param.charsetId);

                if (connection.fieldVersion == 0) {
                    if (connection.serverVersion2 >= 900000000L) {
                        pw.writeZeroByte();
                    }
                } else if (connection.fieldVersion >= 1) {
                    pw.writeZeroByte();
                    if (connection.fieldVersion >= 8) {
                        pw.writeZeroByte();
                    }
                }
            }
        }
    }

    /**
     * Reads the message body: the response ints.
     */
    @Override
    public void readBody(Net8Reader reader) throws OracleException,
            SQLException {
        // The array is reallocated only when the count differs, so the next writeBody announces
        // this count.
        int length = reader.readSB2();

        if (responseInts == null || length != responseInts.length) {
            responseInts = new int[length];
        }

        for (int j = 0; j < length; j++) {
            responseInts[j] = reader.readUB4();
        }
    }

    /**
     * Skips the response ints sent by the server.
     */
    @Override
    public void readResponse(ExtendedReader reader)
            throws OracleException, SQLException {
        // Reads only the count and skips that many 4-byte ints; responseInts and the cursor id
        // stay unchanged.
        short count = reader.readSB2();

        for (int j = 0; j < count; j++) {
            reader.skipB4();
        }
    }

}
