package com.lf.commons.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Objects;

/**
 * Reflection helpers: field values (also private ones), instance creation and field-by-field
 * equality.
 */
public final class FieldAccessor {

	private FieldAccessor() {
	}

	/** The field declared in the class or one of its superclasses, made accessible. */
	private static Field findField(Class type, String name) throws NoSuchFieldException {
		// Walks up to Object; the nearest declaration wins, so a field hidden by a subclass field
		// of the same name is read from the subclass.
		for (Class c = type; c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException ex) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(type.getName() + "." + name);
	}

	/**
	 * The value of the object's field, which may be private or inherited.
	 *
	 * @throws IllegalArgumentException when there is no such field or it cannot be read
	 */
	public static Object getFieldValue(Object object, String name) {
		try {
			// The runtime class of the object is searched, not a declared type; object must not be
			// null.
			return findField(object.getClass(), name).get(object);
		} catch (ReflectiveOperationException ex) {
			throw new IllegalArgumentException(ex);
		}
	}

	/**
	 * The value of the static field of the named class.
	 *
	 * @throws IllegalArgumentException when there is no such class or field or it cannot be read
	 */
	public static Object getStaticFieldValue(String className, String name) {
		try {
			// The field must be static: get(null) on an instance field throws
			// NullPointerException, which is not caught here.
			return findField(Class.forName(className), name).get(null);
		} catch (ReflectiveOperationException ex) {
			throw new IllegalArgumentException(ex);
		}
	}

	/** True when values of the type can be assigned to the target type. */
	public static boolean isAssignable(Class type, Class target) {
		return target.isAssignableFrom(type);
	}

	/**
	 * Creates an instance of the named class with the constructor taking the parameter types (null:
	 * the types of the arguments).
	 *
	 * @param quiet true to answer null instead of throwing when the instance cannot be created
	 */
	public static Object createInstance(boolean quiet, String className, Class[] types, Object[] args) {
		try {
			Object[] arguments = args != null ? args : new Object[0];
			Class[] parameterTypes = types;
			if (parameterTypes == null) {
				parameterTypes = new Class[arguments.length];
				for (int i = 0; i < arguments.length; i++)
					parameterTypes[i] = arguments[i] != null ? arguments[i].getClass() : Object.class;
			}
			Constructor constructor = Class.forName(className).getDeclaredConstructor(parameterTypes);
			constructor.setAccessible(true);
			return constructor.newInstance(arguments);
		} catch (Exception ex) {
			if (quiet)
				return null;
			throw new IllegalArgumentException("Cannot create " + className, ex);
		}
	}

	/**
	 * True when both objects are of the same class and each of their non-static fields (also the
	 * inherited ones) holds equal values; arrays are compared by their elements.
	 */
	public static boolean equalFields(Object o1, Object o2) {
		if (o1 == o2)
			return true;
		if (o1 == null || o2 == null || o1.getClass() != o2.getClass())
			return false;
		try {
			// Declared fields of every superclass are compared too; Object itself has none.
			for (Class c = o1.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					// Synthetic fields such as an inner class's outer reference are skipped, so
					// inner instances of different outer objects can compare equal.
					if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic())
						continue;
					field.setAccessible(true);
					// deepEquals compares arrays element by element and other values with their
					// own equals.
					if (!Objects.deepEquals(field.get(o1), field.get(o2)))
						return false;
				}
			}
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	public static boolean fieldsEqual(Object o1, Object o2) {
		return equalFields(o1, o2);
	}

	public static boolean areEqual(Object o1, Object o2) {
		return equalFields(o1, o2);
	}
}
