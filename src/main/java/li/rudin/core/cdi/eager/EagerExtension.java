package li.rudin.core.cdi.eager;

import java.util.ArrayList;
import java.util.List;

import javax.enterprise.event.Observes;
import javax.enterprise.inject.spi.AfterDeploymentValidation;
import javax.enterprise.inject.spi.Bean;
import javax.enterprise.inject.spi.BeanManager;
import javax.enterprise.inject.spi.Extension;
import javax.enterprise.inject.spi.ProcessBean;

/**
 * Creates every bean marked {@link Eager} once deployment is validated.
 */
public class EagerExtension implements Extension {

    /**
     * Filled during bean discovery and read once deployment is validated, so the order of the two
     * observers matters.
     */
    private final List<Bean<?>> eagerBeans = new ArrayList<>();

    void collect(@Observes ProcessBean<?> event) {
        // Eager only targets types, so beans from producer methods never match.
        if (event.getAnnotated().isAnnotationPresent(Eager.class)) {
            eagerBeans.add(event.getBean());
        }
    }

    void load(@Observes AfterDeploymentValidation event, BeanManager beanManager) {
        for (Bean<?> bean : eagerBeans) {
            // A normal-scoped reference is a lazy client proxy: calling a method makes the instance.
            beanManager.getReference(bean, bean.getBeanClass(), beanManager.createCreationalContext(bean)).toString();
        }
    }
}
