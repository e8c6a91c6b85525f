/*
 * Supplies a database name, its version entity class and per-version script paths.
 */
package li.rudin.core.db;

import li.rudin.core.db.version.VersionInterface;

public interface AutoversionDatabaseConfig {
    Class<? extends VersionInterface> getVersionEntity();

    String getSchema(long version);

    String getName();
}
