/*
 * Builds the body of an execute request sent with function code 94 and parses the server's reply
 * to it. writeBody writes the option flags, cursor id and SQL text length, then fixed fields, then
 * header fields that depend on connection.fieldVersion (or on serverVersion2 when fieldVersion is
 * 0). It then writes the SQL bytes, prefetch and autocommit values, one descriptor per parameter
 * column when FLAG_BIT_16 is set, and one entry per parameter row when FLAG_BIT_8 is set and the
 * parameter set is non-empty. readBody and readResponse walk the same reply layout; readBody keeps
 * every response int, while readResponse keeps only the cursor id.
 */
package macromedia.jdbc.oracle.net8;

import java.sql.SQLException;

import macromedia.jdbc.oracle.OracleImplConnection;
import macromedia.jdbc.oracle.OracleInternalParameter;
import macromedia.jdbc.oracle.util.OracleException;

/**
 * Execute message sent with function code 94.
 * 
 */
public class ExecuteMessage extends NetMessage2 {
    private static String footprint = "$Revision$";

    /**
     * Written unchanged into the body right after the two zero bytes; it stays 0 unless
     * setExtraFlags is called.
     */
    protected int extraFlags = 0;

    /**
     * Construct a new ExecuteMessage.
     * 
     * @param connection
     *            - parent connection
     */
    public ExecuteMessage(OracleImplConnection connection) {
        super(connection);
        functionCode = 94;
    }

    @Override
    public void setPrefetchCount(int prefetchCount) {
        // The base setPrefetchCount does nothing, so this override is what puts the count into the
        // field that writeBody sends after the SQL text.
        this.prefetchCount = prefetchCount;
    }

    @Override
    public void setExtraFlags(int flags) {
        extraFlags = flags;
    }

    @Override
    public void writeBody(Net8PacketWriter pw) throws OracleException {
        String sqlTextStr;
        // Stays null when FLAG_BIT_1 is clear, and later code checks for that before using it.
        byte[] sqlTextBytes = null;

        // Keep FLAG_BIT_8 only when a parameter set has been provided
        // (the mask also keeps only the low 16 bits).
        if (((optionFlags & FLAG_BIT_8) == 0)
                || ((parameterSet == null) || (parameterSet.size() == 0))) {
            // This changes the field itself, so the bit stays cleared for later sends until the
            // options are reset. Example: 0x8019 with no parameter set becomes 0x8011, and the
            // checks before the parameter-row count and the row loop then see the bit as clear.
            optionFlags &= 0xfff7;
        }

        // Only the transmitted value gets the extra 0x0100; optionFlags itself is unchanged.
        // Example: the default 0x8011 goes out as 0x8111 when autocommit is off.
        if (connection.connection.useTransactionFlag && !autoCommit) {
            pw.writeIntCompact(optionFlags + 0x0100);
        } else {
            pw.writeIntCompact(optionFlags);
        }
        pw.writeIntCompact(cursorId); // cursorID

        // Translate sqlText into appropriate byte stream
        sqlTextStr = ((optionFlags & FLAG_BIT_1) != 0) ? (sqlText)
                : (new String());

        if ((optionFlags & FLAG_BIT_1) != 0) {
            // encodeSqlText caches the encoded bytes in the base class until setSqlText replaces
            // the text.
            sqlTextBytes = encodeSqlText(pw);
        }

        // The presence flag uses the character count of the String. The length written next is the
        // encoded byte count when the charsets match, and the character count otherwise.
        pw.writeBoolean(sqlTextStr.length() > 0);
        if (connection.charsetMatches) {
            pw
                    .writeIntCompact((sqlTextBytes != null) ? sqlTextBytes.length
                            : 0);
        } else {
            pw.writeIntCompact(sqlTextStr.length());
        }

        pw.writeBoolean(true);

        pw.writeIntCompact(0xd);

        pw.writeByte((byte) 0);
        pw.writeByte((byte) 0);

        // Extra flags.
        pw.writeIntCompact(extraFlags);

        pw.writeIntCompact(0);

        // Some kind of flag that identifies a large result set
        if (isLargeResult) {
            // enable the large result set
            pw.writeIntCompact(32760);
        } else {
            // disable the large result set
            pw.writeIntCompact(Integer.MAX_VALUE);
        }

        // This is the same test as the one guarding the row loop, so the announced count equals
        // the number of parameter rows written later. If the test fails, two zero bytes take the
        // place of the flag and count.
        if (((optionFlags & FLAG_BIT_8) != 0) && (parameterSet != null)
                && (parameterSet.size() > 0)) {
            pw.writeBoolean(true);
            pw.writeIntCompact(parameterSet.size());
        } else {
            pw.writeZeros(2);
        }

        pw.writeZeros(5);

        // Each higher fieldVersion writes the groups of every lower level before its own. Example:
        // version 5 writes the parameter-count pair, the three-field group and the five-field
        // group, but not the groups for versions 7 and 8; version 6 writes the same as version 5.
        byte version = connection.fieldVersion;

        if (version == 0) {
            // When fieldVersion is 0, serverVersion2 picks the tail: at least 1002000000 gives
            // four zeros and a 1, at least 900000000 gives two zeros, and anything lower gives
            // nothing.
            if (connection.serverVersion2 >= 1002000000L) {
                pw.writeZeros(4);
                pw.writeByte((byte) 1);
            } else if (connection.serverVersion2 >= 900000000L) {
                pw.writeZeros(2);
            }
        } else if (version == 1) {
            pw.writeZeros(2);
        } else if (version >= 2) {
            if ((optionFlags & FLAG_BIT_16) != 0) {
                // From version 2 on, the header announces paramCount only when FLAG_BIT_16 is set;
                // otherwise it writes a zero flag and a zero count.
                pw.writeBoolean(paramCount > 0);
                pw.writeIntCompact(paramCount);
            } else {
                pw.writeZeroByte();
                pw.writeIntCompact(0);
            }

            if (version >= 4) {
                pw.writeIntCompact(0);
                pw.writeZeroByte();
                pw.writeByte((byte) 1);

                if (version >= 5) {
                    pw.writeZeroByte();
                    pw.writeIntCompact(0);
                    pw.writeZeroByte();
                    pw.writeIntCompact(0);
                    pw.writeIntCompact(0);

                    if (version >= 7) {
                        pw.writeZeroByte();
                        pw.writeIntCompact(0);
                        pw.writeZeroByte();
                    }

                    if (version >= 8) {
                        pw.writeZeroByte();
                        pw.writeIntCompact(0);
                        pw.writeZeroByte();
                        pw.writeIntCompact(0);
                        pw.writeZeroByte();
                    }
                }
            }
        }

        // Copy sql statement
        if (connection.charsetMatches) {
            // When the charsets match, the bytes go through writeBytes. Otherwise writeRawBytes is
            // used, and only when there is at least one byte.
            if (sqlTextBytes != null) {
                pw.writeBytes(sqlTextBytes, 0, sqlTextBytes.length);
            }
        } else {
            // Write the sqlText only if the bytes are present and
            // non-zero-length.
            if (sqlTextBytes != null && sqlTextBytes.length > 0) {
                pw.writeRawBytes(sqlTextBytes, 0, sqlTextBytes.length);
            }
        }

        // Repeats FLAG_BIT_1 as 0 or 1, telling whether SQL text was included.
        pw.writeIntCompact(((optionFlags & FLAG_BIT_1) == 0) ? 0 : 1);

        // Number of rows to be prefetched
        pw.writeIntCompact(prefetchCount);
        pw.writeZeros(5);

        // autoCommit is sent as 1 or 0 here, in addition to its effect on the transaction bit
        // added to the flags.
        pw.writeIntCompact(autoCommit ? 1 : 0);
        pw.writeIntCompact(0);

        // FLAG_BIT_32 selects 32768 instead of 0 for this field.
        if ((optionFlags & FLAG_BIT_32) == 0) {
            pw.writeIntCompact(0);
        } else {
            pw.writeIntCompact(32768);
        }
        pw.writeZeros(3);

        // Parameters defined for a parameterized query
        if ((optionFlags & FLAG_BIT_16) != 0) {
            // Each array must hold at least paramCount entries, as sized by setParamCount; slot i
            // is filled by setColumnInfo(i + 1).
            for (int i = 0; i < paramCount; i++) {
                pw.writeByte((byte) columnTypes[i]);

                // Type codes 112 and 113 use marker 3, a fixed run of bytes and a zero in place of
                // the precision; every other type uses marker 1 followed by the precision.
                if ((columnTypes[i] == 113)
                        || (columnTypes[i] == 112)) {
                    pw.writeByte((byte) 3);
                    pw.writeByte((byte) columnNullFlags[i]);
                    pw.writeByte((byte) columnSizes[i]);
                    pw.writeIntCompact(0);
                    pw.writeByte((byte) 0);
                    pw.writeByte((byte) 4);
                    pw.writeByte((byte) 2);
                    pw.writeByte((byte) 0);
                } else {
                    pw.writeByte((byte) 1);
                    pw.writeByte((byte) columnNullFlags[i]);
                    pw.writeByte((byte) columnSizes[i]);
                    pw.writeIntCompact(columnPrecisions[i]);
                }

                pw.writeZeros(2);

                // For type 109, the name bytes come from the type description that setColumnInfo
                // stored; other types write two zeros, the charset id and the scale.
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

                // The column trailer depends on fieldVersion. Types 112 and 113 send
                // connection.maxLobLen, and version 8 and above add one more zero byte.
                if (connection.fieldVersion == 0) {
                    if (connection.serverVersion2 >= 900000000L) {
                        pw.writeZeroByte();
                    }
                } else if (connection.fieldVersion >= 1) {
                    // LOB columns send the connection's LOB length here.
                    if ((columnTypes[i] == 113)
                            || (columnTypes[i] == 112)) {
                        pw.writeIntCompact(connection.maxLobLen);
                    } else {
                        pw.writeZeroByte();
                    }

                    if (connection.fieldVersion >= 8) {
                        pw.writeZeroByte();
                    }
                }
            }
        }

        // Document the values for each of the rows in the parameter list
        if (((optionFlags & FLAG_BIT_8) != 0) && (parameterSet != null)
                && (parameterSet.size() > 0)) {
            // Every entry comes from parameterSet.parameters[j]; type 109 uses marker 3 and sends
            // its type description bytes followed by a short 1.
            for (int j = 0; j < parameterSet.size(); j++) {
                // Each "param" is implemented as an OracleInternalParameter.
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

                // The local version holds the same value as connection.fieldVersion, so this
                // trailer follows the same rule as the column trailer, minus the LOB case.
                if (version == 0) {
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
     * Reads the message body of the response.
     */
    @Override
    public void readBody(Net8Reader reader) throws OracleException,
            SQLException {
        int length;

        // The count is read as a signed 2-byte value. The array is reused when the count is
        // unchanged and reallocated otherwise.
        length = reader.readSB2();

        if (responseInts == null || length != responseInts.length) {
            responseInts = new int[length];
        }

        for (int j = 0; j < length; j++) {
            responseInts[j] = reader.readUB4();
        }

        // The third response int is the cursor id
        cursorId = (short) responseInts[2];

        // A length-prefixed block of bytes follows, and it is skipped.
        length = reader.readSB2();

        if (length > 0) {
            reader.skip(length);
        }

        // Each entry holds two optional chunked values, each present only when its SB2 prefix is
        // non-zero, followed by one more SB2.
        length = reader.readSB2();

        for (int j = 0; j < length; j++) {
            if (reader.readSB2() != 0) {
                reader.skipChunked();
            }
            if (reader.readSB2() != 0) {
                reader.skipChunked();
            }
            reader.readSB2();
        }

        // The trailing length-prefixed block appears under the same conditions the writer uses:
        // fieldVersion of 4 or more, or version 0 with serverVersion2 of at least 1002000000.
        if (connection.fieldVersion == 0) {
            if (connection.serverVersion2 >= 1002000000L) {
                length = reader.readUB4();
                if (length != 0) {
                    reader.skip(length);
                }
            }
        } else if (connection.fieldVersion >= 4) {
            length = reader.readUB4();

            if (length != 0) {
                reader.skip(length);
            }
        }
    }

    @Override
    public void readResponse(ExtendedReader reader)
            throws OracleException, SQLException {
        int length;

        // This walks the same layout as readBody but leaves responseInts untouched. If fewer than
        // three ints arrive, cursorId keeps its earlier value.
        length = reader.readSB2();

        for (int j = 0; j < length; j++) {
            if (j == 2) {
                // The third response int is the cursor id
                cursorId = (short) reader.readUB4();
            } else {
                reader.skipB4();
            }
        }

        length = reader.readSB2();

        if (length > 0) {
            reader.skip(length);
        }

        length = reader.readSB2();

        for (int j = 0; j < length; j++) {
            if (reader.readSB2() != 0) {
                reader.skipChunked();
            }
            if (reader.readSB2() != 0) {
                reader.skipChunked();
            }
            reader.skipSB2();
        }

        if (connection.fieldVersion == 0) {
            if (connection.serverVersion2 >= 1002000000L) {
                length = reader.readUB4();
                if (length != 0) {
                    reader.skip(length);
                }
            }
        } else if (connection.fieldVersion >= 4) {
            length = reader.readUB4();

            if (length != 0) {
                reader.skip(length);
            }
        }
    }

}
