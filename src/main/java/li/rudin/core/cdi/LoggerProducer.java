package li.rudin.core.cdi;

import javax.enterprise.inject.Produces;
import javax.enterprise.inject.spi.InjectionPoint;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Produces the logger of the class that injects it.
 */
public class LoggerProducer {

    @Produces
    public Logger getLogger(InjectionPoint injectionPoint) {
        // Uses the class declaring the injected member, so each class gets its own logger.
        return LoggerFactory.getLogger(injectionPoint.getMember().getDeclaringClass());
    }
}
