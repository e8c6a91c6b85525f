/*
 * Caches EntityManagers by persistence unit name in one application-scoped map, so callers asking
 * for the same name share one manager.
 */
package li.rudin.core.db;

import java.util.HashMap;
import java.util.Map;

import javax.enterprise.context.ApplicationScoped;
import javax.persistence.EntityManager;
import javax.persistence.Persistence;

/**
 * Holds one EntityManager for each persistence unit, made on first use.
 */
@ApplicationScoped
public class EntityManagerProducer {

    private final Map<String, EntityManager> entityManagers = new HashMap<>();

    public EntityManager getOrCreateEntityManager(String name) {
        // If creation throws, nothing is stored, so the next call for that name retries.
        return entityManagers.computeIfAbsent(name,
                unit -> Persistence.createEntityManagerFactory(unit).createEntityManager());
    }
}
