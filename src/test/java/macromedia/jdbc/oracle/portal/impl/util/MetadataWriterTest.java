/*
 * Runs MetadataWriter.addQueryExecution on an in-memory H2 database. An update reports its row
 * count under "count". A query reports column names and one page of rows, each value as a string
 * and SQL NULL as JSON null.
 */
package macromedia.jdbc.oracle.portal.impl.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class MetadataWriterTest {

    @Test
    void queryRowsArePagedAndUpdatesCounted() throws Exception {
        // A named in-memory H2 database lasts only until its last connection closes, so the table
        // is gone when this block ends.
        try (Connection conn = DriverManager.getConnection("jdbc:h2:mem:portal")) {
            try (Statement stmt = conn.createStatement()) {
                stmt.execute("CREATE TABLE T(ID INT NOT NULL, NAME VARCHAR(9))");
            }
            JSONObject update = new JSONObject();
            MetadataWriter.addQueryExecution(update, conn, "INSERT INTO T VALUES (1,'a'),(2,'b'),(3,NULL),(4,'d')", 0, 10);
            JSONObject json = new JSONObject();
            // Arguments 1 and 2 skip the first row and take two. Of IDs 1 to 4 only rows 2 and 3
            // return, the INT ID as the string "2".
            MetadataWriter.addQueryExecution(json, conn, "SELECT ID, NAME FROM T ORDER BY ID", 1, 2);

            assertEquals(4, update.getInt("count"));
            assertEquals("[\"ID\",\"NAME\"]", json.getJSONArray("names").toString());
            assertEquals("[[\"2\",\"b\"],[\"3\",null]]", json.getJSONArray("rows").toString());
        }
    }
}
