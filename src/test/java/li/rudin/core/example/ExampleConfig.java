/*
 * Points the migration at the example database and its version entity.
 */
package li.rudin.core.example;

import li.rudin.core.db.AutoversionDatabaseConfig;
import li.rudin.core.db.version.VersionInterface;

/**
 * The example database: persistence unit "example", scripts /example/0.sql, /example/1.sql, ...
 */
public class ExampleConfig implements AutoversionDatabaseConfig {
    /**
     * Rows of this entity hold the schema version.
     */
    public Class<? extends VersionInterface> getVersionEntity() {
        return ExampleVersion.class;
    }

    public String getSchema(long version) {
        // Version 3, for example, maps to "/example/3.sql".
        return "/example/" + version + ".sql";
    }

    public String getName() {
        return "example";
    }
}
