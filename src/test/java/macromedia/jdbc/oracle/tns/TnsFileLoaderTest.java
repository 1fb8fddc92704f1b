/*
 * Writes a tnsnames file with two aliases to a temporary directory, then resolves each through
 * TnsFileLoader.load and collectAddresses into ConnectDescriptor lists. SALES has failover and
 * load balancing on over three addresses, so all come back, rotated by the load-balance index.
 * SINGLE has failover off, so one address comes back. The tests also check the connect string
 * built for one descriptor and the SQL state for an unknown alias.
 */
package macromedia.jdbc.oracle.tns;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import macromedia.jdbc.oracle.base.BaseExceptions;

/**
 * (Pending: the tns classes need BaseExceptions, which does not build yet without the driver's
 * core. Move to src/test/java once macromedia/jdbc/oracle/base builds.)
 *
 * The TNS names loader on a tnsnames file the test writes: an alias resolved into the connect
 * descriptors the driver dials, in load-balance order, with or without failover.
 */
class TnsFileLoaderTest
{
	/**
	 * A leading comment line, a trailing '#' comment, a blank line between entries and an
	 * ADDRESS_LIST with its own FAILOVER and LOAD_BALANCE settings all appear, so the loader meets
	 * each.
	 */
	private static final String TNSNAMES =
			"# test entries\n"
			+ "SALES =\n"
			+ "  (DESCRIPTION =\n"
			+ "    (FAILOVER = on)\n"
			+ "    (LOAD_BALANCE = on)\n"
			+ "    (ADDRESS = (PROTOCOL = TCP)(HOST = host-a)(PORT = 1521))\n"
			+ "    (ADDRESS = (PROTOCOL = TCP)(HOST = host-b)(PORT = 1522))  # second listener\n"
			+ "    (ADDRESS = (PROTOCOL = TCPS)(HOST = host-c)(PORT = 2484))\n"
			+ "    (CONNECT_DATA = (SERVICE_NAME = sales.example))\n"
			+ "  )\n"
			+ "\n"
			+ "SINGLE = (DESCRIPTION =\n"
			+ "  (ADDRESS_LIST = (FAILOVER = off)(LOAD_BALANCE = on)\n"
			+ "    (ADDRESS = (PROTOCOL = TCP)(HOST = host-d)(PORT = 1))\n"
			+ "    (ADDRESS = (PROTOCOL = TCP)(HOST = host-e)(PORT = 2)))\n"
			+ "  (CONNECT_DATA = (SID = ORCL)))\n";

	@TempDir
	Path dir;

	private List<ConnectDescriptor> resolve(String alias, int index) throws Exception
	{
		// The file is written on each call into a temp directory that is new for each test.
		Path file = dir.resolve("tnsnames.ora");
		Files.write(file, TNSNAMES.getBytes());
		BaseExceptions exceptions = new BaseExceptions("Oracle");
		// A raw ArrayList, returned unchecked as a List of ConnectDescriptor.
		ArrayList addresses = new ArrayList();
		// index chooses which address comes first when load balancing is on.
		TnsFileLoader.load(alias, file.toString(), exceptions).collectAddresses(index, addresses, alias, exceptions);
		return addresses;
	}

	/**
	 * Joins host:port of each descriptor with single spaces for one-line comparisons.
	 */
	private static String hosts(List<ConnectDescriptor> list)
	{
		StringBuilder sb = new StringBuilder();
		for (ConnectDescriptor d : list)
			sb.append(d.getAddress().getHost()).append(':').append(d.getAddress().getPort()).append(' ');
		return sb.toString().trim();
	}

	@Test
	void aliasResolvesToEveryAddressStartingAtTheLoadBalanceIndex() throws Exception
	{
		List<ConnectDescriptor> list = resolve("sales", 4);

		// 4 % 3 = 1: the list starts at the second address and wraps around
		assertEquals("host-b:1522 host-c:2484 host-a:1521", hosts(list));
		// After the rotation the second element is host-c, the TCPS address.
		assertEquals(Address.PROTOCOL_TCPS, list.get(1).getAddress().getProtocol());
		// The descriptor's connect string keeps LOAD_BALANCE but drops FAILOVER. It lower-cases
		// the protocol, puts PORT before HOST, and appends a CID built from the ConnectId user.
		assertEquals("(DESCRIPTION=(LOAD_BALANCE=on)(ADDRESS=(PROTOCOL=tcp)(PORT=1522)(HOST=host-b))"
				+ "(CONNECT_DATA=(SERVICE_NAME=sales.example)(CID=(PROGRAM=)(HOST=__jdbc__)(USER=scott))))",
				list.get(0).toConnectString(new ConnectId("scott")));
	}

	@Test
	void withoutFailoverOnlyTheFirstAddressOfTheListIsTried() throws Exception
	{
		// Two addresses with index 1: 1 % 2 = 1 picks host-e, and with failover off it is the only
		// one.
		List<ConnectDescriptor> list = resolve("SINGLE", 1);

		assertEquals("host-e:2", hosts(list));
		// The SID in CONNECT_DATA of the outer DESCRIPTION reaches the descriptor.
		assertEquals("ORCL", list.get(0).getConnectData().getSID());
	}

	@Test
	void anUnknownAliasIsError10422() throws Exception
	{
		// The number 10422 appears only in the test name; the assertion checks only the SQL state.
		SQLException e = assertThrows(SQLException.class, () -> resolve("nosuch", 0));
		assertEquals("08001", e.getSQLState());
	}
}
