/*
 * A log4j-api provider: the factory returns one shared context, the context caches one logger per
 * name, and each logger sends lines at INFO and above to logcat under the last part of its name
 * and posts them on the default EventBus as a NatLogEvent.
 */
package com.vivo.nat.client.util;

import android.util.Log;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Marker;
import org.apache.logging.log4j.NatLogEvent;
import org.apache.logging.log4j.message.Message;
import org.apache.logging.log4j.message.MessageFactory;
import org.apache.logging.log4j.simple.SimpleLogger;
import org.apache.logging.log4j.spi.ExtendedLogger;
import org.apache.logging.log4j.spi.LoggerContext;
import org.apache.logging.log4j.spi.LoggerContextFactory;
import org.apache.logging.log4j.spi.Provider;
import org.apache.logging.log4j.util.PropertiesUtil;
import org.greenrobot.eventbus.EventBus;

import java.net.URI;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The log4j-api provider of the NAT client's loggers: each line at INFO and above goes to logcat and is posted as a
 * NatLogEvent, which the debug log screen lists. Registered in META-INF/services.
 */
public class NatLogProvider extends Provider {
    public NatLogProvider() {
        // log4j-api picks the highest-priority provider it finds, and the version string names the
        // API release this provider declares it works with.
        super(20, "2.6.0", Factory.class);
    }

    public static class Factory implements LoggerContextFactory {
        /**
         * The context is static and shared, so every class loader and external context gets the
         * same loggers.
         */
        private static final Context CONTEXT = new Context();

        @Override
        public LoggerContext getContext(String fqcn, ClassLoader loader, Object externalContext, boolean currentContext) {
            return CONTEXT;
        }

        @Override
        public LoggerContext getContext(String fqcn, ClassLoader loader, Object externalContext, boolean currentContext,
                URI configLocation, String name) {
            return CONTEXT;
        }

        /**
         * This is a no-op, so cached loggers are kept for the life of the process.
         */
        @Override
        public void removeContext(LoggerContext context) {
        }
    }

    static class Context implements LoggerContext {
        private final Map<String, ExtendedLogger> loggers = new ConcurrentHashMap<>();

        @Override
        public Object getExternalContext() {
            return null;
        }

        @Override
        public ExtendedLogger getLogger(String name) {
            return getLogger(name, null);
        }

        @Override
        public ExtendedLogger getLogger(String name, MessageFactory messageFactory) {
            // The message factory of the first request for a name is kept; later requests for that
            // name get the cached logger whatever factory they pass.
            return loggers.computeIfAbsent(name, key -> new NatLogger(key, messageFactory));
        }

        @Override
        public boolean hasLogger(String name) {
            return loggers.containsKey(name);
        }

        @Override
        public boolean hasLogger(String name, MessageFactory messageFactory) {
            return loggers.containsKey(name);
        }

        @Override
        public boolean hasLogger(String name, Class<? extends MessageFactory> messageFactoryClass) {
            return loggers.containsKey(name);
        }
    }

    static class NatLogger extends SimpleLogger {
        private final String tag;

        NatLogger(String name, MessageFactory messageFactory) {
            // Level.INFO is the threshold SimpleLogger checks before logMessage runs; the display
            // flags and System.out only affect SimpleLogger's own printing, which logMessage
            // replaces.
            super(name, Level.INFO, false, true, false, false, null, messageFactory, PropertiesUtil.getProperties(),
                    System.out);
            // The tag is the last dotted segment, so "com.vivo.nat.Client" gives "Client"; a name
            // with no dot is kept whole, because lastIndexOf gives -1.
            tag = name.substring(name.lastIndexOf('.') + 1);
        }

        @Override
        public void logMessage(String fqcn, Level level, Marker marker, Message message, Throwable throwable) {
            String text = message.getFormattedMessage();
            // FATAL and ERROR map to Log.ERROR, WARN maps to Log.WARN, and INFO maps to Log.INFO;
            // a throwable's stack trace follows the text on a new line.
            Log.println(level.isMoreSpecificThan(Level.ERROR) ? Log.ERROR : level.isMoreSpecificThan(Level.WARN)
                    ? Log.WARN : Log.INFO, tag, throwable == null ? text : text + "\n" + Log.getStackTraceString(throwable));
            // The event is posted on the logging thread, with the tag but without the stack trace.
            EventBus.getDefault().post(new NatLogEvent(tag + ": " + text));
        }
    }
}
