/*
 * Upgrades each configured embedded database at startup by running numbered classpath scripts. The
 * eager, application-scoped bean's init walks every injected config, gets an EntityManager by the
 * config's name, and loads the version row with id 0 or creates a new one. It then runs scripts
 * for consecutive versions until one is missing, and saves the advanced version. Any failure is
 * logged and rethrown, so startup stops at the first database that fails.
 */
package li.rudin.core.db;

import java.io.InputStream;
import java.util.Iterator;
import java.util.Objects;

import javax.annotation.PostConstruct;
import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Instance;
import javax.inject.Inject;
import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;

import li.rudin.core.cdi.eager.Eager;
import li.rudin.core.db.version.VersionInterface;

import org.slf4j.Logger;

@ApplicationScoped
@Eager
public class DatabaseBoot {

    @Inject
    Instance<AutoversionDatabaseConfig> configs;

    @Inject
    EntityManagerProducer emProducer;

    @Inject
    Logger logger;

    @PostConstruct
    public void init() {
        Iterator<AutoversionDatabaseConfig> it = configs.iterator();
        while (it.hasNext()) {
            try {
                init(it.next());
            } catch (Exception e) {
                logger.error("init", e);
                throw new IllegalArgumentException("init", e);
            }
        }
    }

    private void injectSchema(EntityManager em, String schemaUrl) {
        EntityTransaction tx = em.getTransaction();
        tx.begin();
        logger.info("Injecting script from url: {}", schemaUrl);
        // The native RUNSCRIPT statement makes the database itself read the script from the
        // classpath, inside its own transaction.
        em.createNativeQuery("runscript from 'classpath:" + schemaUrl + "';").executeUpdate();
        tx.commit();
    }

    private void updateSchema(EntityManager em, AutoversionDatabaseConfig dbConfig, VersionInterface version)
            throws Exception {
        String schemaUrl;
        while (true) {
            schemaUrl = dbConfig.getSchema(version.getVersion());
            // The stream only tests that the script exists; a missing one ends the loop. With
            // version 0 and scripts for 0, 1 and 3, scripts 0 and 1 run and the version ends at 2.
            InputStream stream = DatabaseBoot.class.getResourceAsStream(schemaUrl);
            if (stream == null) {
                return;
            }
            stream.close();
            logger.debug("Found schema with version: {}", version);
            injectSchema(em, schemaUrl);

            logger.info("Updated database schema version: {}", version);
            // The version is raised after each script, so it always names the next script to look
            // for.
            version.setVersion(version.getVersion() + 1);
        }
    }

    public void init(AutoversionDatabaseConfig dbConfig) throws Exception {
        logger.info("Setting up embedded database: {}", dbConfig.getName());
        EntityManager em = emProducer.getOrCreateEntityManager(dbConfig.getName());
        Class<? extends VersionInterface> versionType = dbConfig.getVersionEntity();
        VersionInterface version = null;
        try {
            // When no row exists, find returns null and requireNonNull throws, which sends control
            // to the default branch.
            version = Objects.requireNonNull(em.find(versionType, 0L));
        } catch (Exception e) {
            logger.info("Schema versioning not present, defaulting to 0");
            // Needs an accessible no-argument constructor; the new entity is not managed yet, so
            // it is persisted below.
            version = versionType.newInstance();
        }

        try {
            updateSchema(em, dbConfig, version);

            // Commit version change
            EntityTransaction tx = em.getTransaction();
            tx.begin();
            // An entity loaded by find is already managed and gets merged, while a new one is
            // persisted.
            if (!em.contains(version)) {
                em.persist(version);
            } else {
                em.merge(version);
            }
            em.flush();
            tx.commit();
        } catch (Exception e) {
            throw new IllegalArgumentException("Could not update schema to version: " + version.getVersion(), e);
        }
    }
}
