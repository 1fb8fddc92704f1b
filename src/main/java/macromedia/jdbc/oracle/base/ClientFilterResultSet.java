/*
 * Filters the rows of a delegate row source on the client, keeping only rows whose columns match
 * the values in a filter row set through setRowData. advanceTo pulls delegate rows one at a time
 * and asks matchesCurrentRow, which pairs each non-null filter value with its column of the
 * current row and tests it with matchesLike. Strings match either exactly after trimming and
 * upper-casing, or through % and _ wildcards with backslash escapes. Numbers and booleans are
 * compared for equality, and string arrays for case-insensitive membership.
 */
package macromedia.jdbc.oracle.base;

import java.sql.SQLException;

import macromedia.jdbc.oracle.util.UtilDebug;

public final class ClientFilterResultSet extends RowSourceBase {
    private static String footprint = "$Revision$";
    
    /**
     * The filter row: each position holds a match value (null means no constraint), the delegate
     * column it applies to, and the escape flag.
     */
    RowSource fRowData;
    boolean filtered = false;

    public void setRowData(RowSource row) {
        fRowData = row;
    }

    @Override
    public boolean advanceTo(int rowOffset) throws SQLException{

        boolean    nextrow;

        // rowOffset is not used; the delegate is stepped forward from where it stands, so each
        // call yields the next matching row, or false once the delegate runs out.
        for (nextrow = delegate.next(); nextrow; nextrow = delegate.next()) {
            if (matchesCurrentRow()) {
                break;
            }
        }
        return(nextrow);
    }

    private boolean matchesCurrentRow() throws SQLException {
        boolean    match;
        Object        like;
        boolean        escapeOn;
        int        index;
        int        columnNum;
        int        typeCode;
        BaseData    data;

        match = true;
        // The loop stops at the first failing column, so later filter columns are not read for a
        // rejected row.
        for (index = 0; index < fRowData.getColumnCount() && match; index++) {
            like = fRowData.getValue(index);
            if (like != null) {
                columnNum = fRowData.getColumnIndex(index);
                // A filter row keeps its escape flag in the flag slot of each value.
                escapeOn = fRowData.isNullFlag(index);
                // The column's declared type is mapped to an internal type code so the delegate
                // returns data in the form matchesLike reads.
                typeCode = BaseData.getInternalType(metadata.getColumn(columnNum).getType());
                data = delegate.getColumn(columnNum, typeCode);
                match = matchesLike(data, like, escapeOn, exceptions);
            }
        }

        return(match);
    }

    public static boolean matchesLike(BaseData data , Object like , boolean escapeOn , BaseExceptions exceptions) {

        final int    UNDERSCORE_CHAR = 0x0000005F;    // '_' character value
        final int    PERCENT_CHAR    = 0x00000025;    // '%' character value
        final int    SLASH_CHAR      = 0x0000005C;    // '\' character value

        int            likeIdx, likeLen, likeMark;
        int            dataIdx, dataLen, dataMark;
        String        dataStr, likeStr;
        boolean        ignoreCase;
        boolean        ignoreSpace;

        dataIdx = dataLen = dataMark = 0;
        likeIdx = likeLen = likeMark = 0;
        // One flag drives three behaviours. With escapeOn true, spaces and case are kept and
        // wildcards apply. With it false, the data is trimmed and both sides are upper-cased and
        // compared whole, so data "abc  " matches filter "Abc".
        ignoreCase = ignoreSpace = escapeOn;
        // -1 means no % has been passed yet, so any mismatch ends the match at once instead of
        // retrying.
        likeMark = -1;

        // A null filter value matches anything, while missing or SQL NULL data matches nothing.
        if (like == null) {
            return (true);
        } else if (data == null) {
            return (false);
        } else if (data.isNull()) {
            return (false);
        }

        try {

            // Numeric and boolean filters read the column in the filter's own type; a read that
            // throws reaches the catch below and gives no match.
            if (like instanceof Integer) {
                int dataInt = data.getInt(exceptions);
                int likeInt = ((Integer)like).intValue();

                return (likeInt == dataInt);

            } else if (like instanceof Short) {
                short dataShort = data.getShort(exceptions);
                short likeShort = ((Short)like).shortValue();

                return (likeShort == dataShort);

            } else if (like instanceof Long) {
                long dataLong = data.getLong(exceptions);
                long likeLong = ((Long)like).longValue();

                return (likeLong == dataLong);

            } else if (like instanceof Boolean) {
                boolean dataBool = data.getBoolean(exceptions);
                boolean likeBool = ((Boolean)like).booleanValue();

                return (likeBool == dataBool);

            } else if (like instanceof String) {
                likeStr = ((String)like);
                dataStr = data.getString(-1, exceptions);

                //
                // If we are not keeping spaces, we must trim the data string
                //
                if (ignoreSpace == false) {
                    dataStr = dataStr.trim();
                }

                //
                // Unless case is kept, both strings are converted
                // to upper case before comparison.
                //
                if (ignoreCase == false) {
                    dataStr = dataStr.toUpperCase();
                    likeStr = likeStr.toUpperCase();
                }

                //
                // Without escape processing the strings are compared
                // directly.
                //
                if (escapeOn == false) {
                    return (dataStr.compareTo(likeStr) == 0);
                }

                dataLen = dataStr.length();
                likeLen = likeStr.length();

                // likeMark and dataMark remember the pattern position after the last % and the
                // data position tried from it; on a mismatch the data start moves one further and
                // the pattern resumes after the %. For data ABC and pattern %C: the % sets
                // likeMark 1, dataMark 0; C fails against A and B, moving dataMark to 1 then 2; C
                // matches C, the data ends with likeIdx 2 equal to the length, so the result is
                // true.
                while (dataIdx != dataLen) {
                    if (likeIdx == likeLen) {
                        if (likeMark != -1) {
                            ++dataMark;
                            dataIdx = dataMark;
                            likeIdx = likeMark;
                        } else {
                            return(false);
                        }
                   } else if (likeStr.charAt(likeIdx) == PERCENT_CHAR) {
                        // A run of % counts as one.
                        while (likeIdx < likeLen) {
                            if (likeStr.charAt(likeIdx) == PERCENT_CHAR) {
                                ++likeIdx;
                            } else {
                                break;
                            }
                        }

                        // Each _ directly after a % consumes one data character before the
                        // backtrack point is set, so it is never retried.
                        while (likeIdx < likeLen) {
                            if (likeStr.charAt(likeIdx) == UNDERSCORE_CHAR) {
                                if (dataIdx < dataLen) {
                                    ++likeIdx;
                                    ++dataIdx;
                                } else {
                                    break;
                                }
                            } else {
                                break;
                            }
                        }

                        // Another % restarts this branch; a pattern ending here matches whatever
                        // data is left.
                        if ((likeIdx < likeLen) && (likeStr.charAt(likeIdx) == PERCENT_CHAR)) {
                            continue;
                        } else if (likeIdx == likeLen) {
                            return(true);
                        } else {
                            likeMark = likeIdx;
                            dataMark = dataIdx;
                        }

                    } else if (likeStr.charAt(likeIdx) == UNDERSCORE_CHAR) {
                        ++likeIdx;
                        ++dataIdx;

                    } else if (likeStr.charAt(likeIdx) == SLASH_CHAR && ++likeIdx == likeLen) {
                        // escape character at the end of the pattern
                        if (likeMark != -1) {
                            ++dataMark;
                            dataIdx = dataMark;
                            likeIdx = likeMark;
                        } else  {
                            return(false);
                        }
                    } else if (likeStr.charAt(likeIdx) != dataStr.charAt(dataIdx)) {
                        if (likeMark != -1) {
                            ++dataMark;
                            dataIdx = dataMark;
                            likeIdx = likeMark;
                        } else {
                            return(false);
                        }
                    } else {
                        ++dataIdx;
                        ++likeIdx;
                    }
                }
                // Pattern left after the data ends matches only if it is all %, so "AB%" matches
                // "AB".
                while (likeIdx < likeLen) {
                    if (likeStr.charAt(likeIdx) == PERCENT_CHAR) {
                        ++likeIdx;
                    } else {
                        break;
                    }
                }

                //
                // If the whole pattern was consumed, then we have a match.
                //
                return (likeIdx == likeLen);

            } else if (like instanceof String[]) {
                String dataStrU, likeStrU;

                likeStrU = null;
                dataStrU = null;

                likeArray:
                {
                    // The labelled break keeps likeStrU on the matching entry; an empty array
                    // leaves it null, so the test below fails.
                    String[] likeStrs = (String[]) like;

                    dataStrU = (data.getString(-1, exceptions)).toUpperCase();

                    for (int i = 0; i < likeStrs.length; i++) {
                        likeStrU = likeStrs[i].toUpperCase();
                        if (likeStrU.equals(dataStrU)) {
                            break likeArray;
                        }
                    }
                }
                return (dataStrU.equals(likeStrU) && (dataLen == likeLen));

            } else {
                // Filter values of any other type reject the row.
                UtilDebug.trace("Unhandled data type in client side result set filter!", false);
                return (false);
            }

        } catch (Exception e) {
            //
            // Any failure while reading the data counts as no match.
            //
            return (false);
        }
    }


}
