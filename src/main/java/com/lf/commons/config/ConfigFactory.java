/*
 * Maps a fully qualified class name to a TypeHandler that turns values of that type into strings
 * and back, building the handler on first request and reusing it from a shared static Hashtable
 * afterwards. Lookup by Class delegates to lookup by name, so both share one cache.
 * flushTypeHandler empties the cache, and the next request for each name then builds a new handler
 * instance. hasTypeHandler only reports what is already cached, so a supported type reads false
 * until it has been requested once.
 */
package com.lf.commons.config;

import com.lf.commons.config.handler.BigDecimalHandler;
import com.lf.commons.config.handler.BigIntegerHandler;
import com.lf.commons.config.handler.BooleanHandler;
import com.lf.commons.config.handler.ByteArrayHandler;
import com.lf.commons.config.handler.ByteHandler;
import com.lf.commons.config.handler.CharArrayHandler;
import com.lf.commons.config.handler.CharacterHandler;
import com.lf.commons.config.handler.ClassHandler;
import com.lf.commons.config.handler.ColorHandler;
import com.lf.commons.config.handler.ConfigurationHandler;
import com.lf.commons.config.handler.DateHandler;
import com.lf.commons.config.handler.DoubleHandler;
import com.lf.commons.config.handler.FileArrayHandler;
import com.lf.commons.config.handler.FileHandler;
import com.lf.commons.config.handler.FileSystemOptionsHandler;
import com.lf.commons.config.handler.FloatHandler;
import com.lf.commons.config.handler.IdentityProviderArrayHandler;
import com.lf.commons.config.handler.ImageIconHandler;
import com.lf.commons.config.handler.IntegerHandler;
import com.lf.commons.config.handler.LocaleHandler;
import com.lf.commons.config.handler.LongHandler;
import com.lf.commons.config.handler.PropertiesHandler;
import com.lf.commons.config.handler.SQLDateHandler;
import com.lf.commons.config.handler.SQLTimeHandler;
import com.lf.commons.config.handler.SQLTimestampHandler;
import com.lf.commons.config.handler.ShortHandler;
import com.lf.commons.config.handler.StringArrayHandler;
import com.lf.commons.config.handler.StringHandler;
import com.lf.commons.i18n.LocaleId;

import java.awt.Color;
import java.beans.Beans;
import java.io.File;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;

import javax.swing.ImageIcon;

import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.provider.sftp.IdentityProvider;

/**
 * Factory for type handlers, cached by class name.
 */
public class ConfigFactory {
	
	/** The handlers stored by class name. */
	protected static Hashtable cacheHandlerByClass = new Hashtable(0);
	
	/**
	 * Prevent construction of instances.
	 */
	public ConfigFactory() throws InstantiationException {
		// Throws unless java.beans design time is active, so outside bean builders the class is
		// used only through its static methods.
		if (!Beans.isDesignTime()) {
			throw new InstantiationException("Do not use this constructor!");
		}
	}

	/**
	 * Creates a handler by class name or returns the cached one.
	 */
	public synchronized static TypeHandler createTypeHandler(String name) {
		// Being synchronized on the class makes the cache check and the later put one step, so
		// concurrent first requests for a name store a single handler; a null name throws
		// NullPointerException here because Hashtable rejects null keys.
		TypeHandler handler = (TypeHandler) cacheHandlerByClass.get(name);
		
		if (handler == null) {
			// Keys are exact Class.getName() forms, so arrays use JVM descriptor names: byte[] is
			// "[B" and String[] is "[Ljava.lang.String;"; a caller passing "byte[]" or a simple
			// name such as "String" gets null.
			if (name.equals(String.class.getName())) {
				handler = new StringHandler();
			} else if (name.equals(byte[].class.getName())) {
				handler = new ByteArrayHandler();
			} else if (name.equals(Configuration.class.getName())) {
				handler = new ConfigurationHandler();
			} else if (name.equals(String[].class.getName())) {
				handler = new StringArrayHandler();
			} else if (name.equals(Integer.class.getName())) {
				handler = new IntegerHandler();
			} else if (name.equals(Long.class.getName())) {
				handler = new LongHandler();
			} else if (name.equals(Short.class.getName())) {
				handler = new ShortHandler();
			} else if (name.equals(Byte.class.getName())) {
				handler = new ByteHandler();
			} else if (name.equals(Double.class.getName())) {
				handler = new DoubleHandler();
			} else if (name.equals(Float.class.getName())) {
				handler = new FloatHandler();
			} else if (name.equals(Boolean.class.getName())) {
				handler = new BooleanHandler();
			} else if (name.equals(Character.class.getName())) {
				handler = new CharacterHandler();
			} else if (name.equals(char[].class.getName())) {
				handler = new CharArrayHandler();
			} else if (name.equals(Date.class.getName())) {
				handler = new DateHandler();
			} else if (name.equals(Color.class.getName())) {
				handler = new ColorHandler();
			} else if (name.equals(LocaleId.class.getName())) {
				handler = new LocaleHandler();
			} else if (name.equals(java.sql.Date.class.getName())) {
				handler = new SQLDateHandler();
			} else if (name.equals(Time.class.getName())) {
				handler = new SQLTimeHandler();
			} else if (name.equals(Timestamp.class.getName())) {
				handler = new SQLTimestampHandler();
			} else if (name.equals(BigDecimal.class.getName())) {
				handler = new BigDecimalHandler();
			} else if (name.equals(ImageIcon.class.getName())) {
				handler = new ImageIconHandler();
			} else if (name.equals(FileSystemOptions.class.getName())) {
				handler = new FileSystemOptionsHandler();
			} else if (name.equals(Class.class.getName())) {
				handler = new ClassHandler();
			} else if (name.equals(File.class.getName())) {
				handler = new FileHandler();
			} else if (name.equals(File[].class.getName())) {
				handler = new FileArrayHandler();
			} else if (name.equals(Properties.class.getName())) {
				handler = new PropertiesHandler();
			} else if (name.equals(IdentityProvider[].class.getName())) {
				handler = new IdentityProviderArrayHandler();
			} else if (name.equals(BigInteger.class.getName())) {
				handler = new BigIntegerHandler();
			}

			// An unknown name leaves handler null, which is returned but never cached, so every
			// later request for that name runs the whole chain again and again yields null.
			if (handler != null) {
				cacheHandlerByClass.put(name, handler);
			}
		}
		
		return handler;
	}

	/**
	 * Creates a handler by class.
	 */
	public synchronized static TypeHandler createTypeHandler(Class clazz) {
		// clazz.getName() gives the same key form the name-based chain expects; a null clazz
		// throws NullPointerException before any lookup.
		return createTypeHandler(clazz.getName());
	}
	
	/**
	 * Flushes the handler caches of the configuration.
	 */
	public static void flushTypeHandler() {
		// Handlers already handed out stay in use by their holders, while later callers receive
		// new instances, so two handlers for one type can exist at once.
		cacheHandlerByClass.clear();
	}
	
	/**
	 * Checks, if there is a handler for a specific type.
	 */
	public static boolean hasTypeHandler(String required) {
		// Example: after flushTypeHandler, hasTypeHandler("java.lang.String") is false until
		// createTypeHandler("java.lang.String") runs again.
		return cacheHandlerByClass.containsKey(required);
	}
	
	/**
	 * Check, if there is a handler for a specific class.
	 */
	public static boolean hasTypeHandler(Class clazz) {
		// Uses the same getName() key as createTypeHandler(Class), so both overloads agree on the
		// cache content.
		return cacheHandlerByClass.containsKey(clazz.getName());
	}
}
