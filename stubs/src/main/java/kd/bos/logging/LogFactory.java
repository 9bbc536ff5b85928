// Plain stand-in of the platform's logger factory (java.util.logging underneath).
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class LogFactory {

    private LogFactory() {
    }

    public static Log getLog(Class<?> cls) {
        Logger logger = Logger.getLogger(cls.getName());
        return new Log() {
            @Override
            public void info(String msg) {
                logger.info(msg);
            }

            @Override
            public void error(String msg) {
                logger.severe(msg);
            }

            @Override
            public void error(Throwable t) {
                logger.log(Level.SEVERE, String.valueOf(t), t);
            }

            @Override
            public void error(String msg, Throwable t) {
                logger.log(Level.SEVERE, msg, t);
            }
        };
    }
}
