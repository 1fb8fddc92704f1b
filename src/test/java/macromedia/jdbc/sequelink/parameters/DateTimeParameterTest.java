/*
 * Checks how SequeLink time and timestamp parameters are written to and read back from the SSP
 * wire format, and that an incompatible value is rejected when bound. Each test builds a parameter
 * over the same StatementContext and binds a value with setDataIn. The written helper then
 * captures the bytes that writeObjectOn produces in an in-memory stream.
 */
package macromedia.jdbc.sequelink.parameters;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.junit.jupiter.api.Test;

import macromedia.jdbc.slbase.BaseExceptions;
import macromedia.jdbc.slbase.BaseParameter;
import macromedia.jdbc.slbase.BaseTimestamp;
import macromedia.sequelink.ctxt.stmt.StatementContext;
import macromedia.sequelink.ssp.Chain;
import macromedia.sequelink.ssp.Ssp;
import macromedia.sequelink.ssp.SspInputStream;
import macromedia.sequelink.ssp.SspOutputStream;

class DateTimeParameterTest {

	/**
	 * The Ssp's own streams are empty and never used; it only supplies the ASCII transliterator
	 * and backs the statement context.
	 */
	private final Ssp ssp = new Ssp(new ByteArrayInputStream(new byte[0]), new ByteArrayOutputStream());
	private final StatementContext stmt = new StatementContext(ssp, new Chain(ssp), 7);

	private byte[] written(SequeLinkParameter p) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		SspOutputStream sos = new SspOutputStream(out, ssp.getAsciiTransliterator());
		p.writeObjectOn(sos, 0);
		// Flushing before reading the array makes sure any bytes the SspOutputStream still holds
		// reach out.
		sos.flush();
		return out.toByteArray();
	}

	@Test
	void timeWrittenAsThreeBytes() throws Exception {
		SequeLinkTimeParameter p = new SequeLinkTimeParameter(stmt, 1, 0, new BaseExceptions());
		p.setDataIn(new BaseParameter("13:05:09"));
		// A leading 0 byte comes before hour, minute and second, one byte each, so 13:05:09
		// becomes 0, 13, 5, 9.
		assertArrayEquals(new byte[] {0, 13, 5, 9}, written(p));
	}

	@Test
	void timestampWrittenWithOneBasedMonthAndReadBack() throws Exception {
		SequeLinkTimestampParameter p = new SequeLinkTimestampParameter(stmt, 1, 0, new BaseExceptions());
		p.setDataIn(new BaseParameter(Timestamp.valueOf("2024-03-07 13:05:09.123456789")));
		byte[] wire = written(p);

		ByteArrayOutputStream expected = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(expected);
		// Expected layout: a 0 byte, the year as a big-endian short, then month 3 (one-based, for
		// March), day 7, hour, minute and second as single bytes, then the nanoseconds as a
		// four-byte int.
		d.writeByte(0);
		d.writeShort(2024);
		d.write(new byte[] {3, 7, 13, 5, 9});
		d.writeInt(123456789);
		assertArrayEquals(expected.toByteArray(), wire);

		BaseParameter out = new BaseParameter(null);
		p.setDataOut(out);
		// Reading the same bytes back round-trips the value, but the month comes back as 2 for
		// March, so BaseTimestamp counts months from zero while the wire counts from one.
		p.readObjectAndIndicatorFrom(new SspInputStream(new ByteArrayInputStream(wire), ssp.getAsciiTransliterator()));
		BaseTimestamp t = out.getTimestampNoConvert();
		assertEquals(2, t.getMonth());
		assertEquals(123456789, t.getNanos());
	}

	@Test
	void bytesCannotBindAsTime() throws Exception {
		SequeLinkTimeParameter p = new SequeLinkTimeParameter(stmt, 1, 0, new BaseExceptions());
		// A byte array cannot convert to a time, so setDataIn throws with the conversion SQL state
		// before anything is written.
		SQLException e = assertThrows(SQLException.class, () -> p.setDataIn(new BaseParameter(new byte[] {1})));
		assertEquals(BaseExceptions.CONVERSION_STATE, e.getSQLState());
	}
}
