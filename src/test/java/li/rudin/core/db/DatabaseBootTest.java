/*
 * Tests schema migration of the example database in an H2 file under target. One test clears the
 * database, starts and stops the container twice, and checks for two item rows and version 2 after
 * each start. The other runs DatabaseBoot.init with every script set to script 0 and expects an
 * IllegalArgumentException naming version 2.
 */
package li.rudin.core.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import li.rudin.core.example.ExampleConfig;

import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;
import org.junit.Test;

public class DatabaseBootTest {

    private static final String URL = "jdbc:h2:./target/example";

    /**
     * Reads the first column of the first row, so the query must return a row.
     */
    private static long query(String sql) throws SQLException {
        try (Connection connection = DriverManager.getConnection(URL);
                ResultSet result = connection.createStatement().executeQuery(sql)) {
            result.next();
            return result.getLong(1);
        }
    }

    @Test
    public void startMigratesExampleOnce() throws Exception {
        try (Connection connection = DriverManager.getConnection(URL)) {
            // This H2 command empties the file database, so the first start migrates from nothing.
            connection.createStatement().execute("drop all objects");
        }
        // A second start runs no script again and keeps the version.
        for (int start = 0; start < 2; start++) {
            new Weld().initialize().shutdown();
            assertEquals(2, query("select count(*) from item"));
            assertEquals(2, query("select version from ExampleVersion where id = 0"));
        }
    }

    @Test
    public void failingScriptNamesItsVersion() throws Exception {
        try (WeldContainer container = new Weld().initialize()) {
            // Script 0 fails when run again: its tables exist.
            container.select(DatabaseBoot.class).get().init(new ExampleConfig() {
                public String getSchema(long version) {
                    return "/example/0.sql";
                }
            });
            // Reached only if init does not throw, and its AssertionError is not caught below.
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Could not update schema to version: 2", e.getMessage());
        }
    }
}
