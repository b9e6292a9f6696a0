// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database is not served on
// the package registry): turns the values written into tree values and tree values into the
// classes asked for, see FirebaseDatabase.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Converts values in both directions for the in-memory tree: toTreeValue turns written values into
 * String, Boolean, Long, Double or nested HashMaps, and convert turns a stored value back into the
 * class asked for. Writes recurse through putChild, which drops children that map to null, so an
 * object or collection whose children are all empty becomes no value. Lists and arrays are stored
 * as maps keyed "0", "1" and so on, and reading a List rebuilds it in LocalTree's key order, so
 * "10" comes after "9". Reading an object calls its no-argument constructor, then a setter or
 * public field for each child, skipping children with neither. Reading a number into int outside
 * the 32-bit range throws, while other narrowings, such as to short or a Double into long, just
 * truncate.
 */
final class ValueMapper {

    private ValueMapper() {
    }

    // ------------------------------------------------------------------ into the tree

    /**
     * String and Boolean stay; whole numbers become Long, other numbers Double; maps, lists,
     * arrays and objects (public fields and getters) become HashMaps. Null and empty maps are no
     * value (null).
     */
    static Object toTreeValue(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Character) {
            return String.valueOf(value);
        }
        if (value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            if (Double.isNaN(d) || Double.isInfinite(d)) {
                throw new DatabaseException("Invalid number: " + value);
            }
            if (d == Math.rint(d) && Math.abs(d) < 9.007199254740992E15) {
                return (long) d;
            }
            return d;
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        HashMap<String, Object> map = new HashMap<String, Object>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (!(entry.getKey() instanceof String)) {
                    throw new DatabaseException("Map keys must be Strings: " + entry.getKey());
                }
                LocalTree.splitPath((String) entry.getKey());
                putChild(map, (String) entry.getKey(), entry.getValue());
            }
        } else if (value instanceof Collection) {
            int index = 0;
            for (Object item : (Collection<?>) value) {
                putChild(map, String.valueOf(index++), item);
            }
        } else if (value.getClass().isArray()) {
            int length = java.lang.reflect.Array.getLength(value);
            for (int i = 0; i < length; i++) {
                putChild(map, String.valueOf(i), java.lang.reflect.Array.get(value, i));
            }
        } else {
            beanToMap(value, map);
        }
        return map.isEmpty() ? null : map;
    }

    private static void putChild(Map<String, Object> map, String key, Object value) {
        Object child = toTreeValue(value);
        if (child != null) {
            map.put(key, child);
        }
    }

    private static void beanToMap(Object bean, Map<String, Object> map) {
        Class<?> type = bean.getClass();
        try {
            for (Field field : type.getFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)) {
                    putChild(map, field.getName(), field.get(bean));
                }
            }
            for (Method method : type.getMethods()) {
                String name = method.getName();
                if (Modifier.isStatic(method.getModifiers()) || method.getParameterTypes().length != 0
                        || method.getDeclaringClass() == Object.class || method.getReturnType() == void.class) {
                    continue;
                }
                String property = null;
                if (name.startsWith("get") && name.length() > 3) {
                    property = name.substring(3);
                } else if (name.startsWith("is") && name.length() > 2
                        && (method.getReturnType() == boolean.class || method.getReturnType() == Boolean.class)) {
                    property = name.substring(2);
                }
                if (property != null) {
                    property = Character.toLowerCase(property.charAt(0)) + property.substring(1);
                    if (!map.containsKey(property)) {
                        putChild(map, property, method.invoke(bean));
                    }
                }
            }
        } catch (Exception e) {
            throw new DatabaseException("Could not read the fields of " + type.getName(), e);
        }
    }

    // ------------------------------------------------------------------ out of the tree

    /** Converts a tree value (already a private copy) to type; null stays null. */
    @SuppressWarnings("unchecked")
    static <T> T convert(Object value, Class<T> type) {
        if (value == null) {
            return null;
        }
        return (T) convertTo(value, type);
    }

    private static Object convertTo(Object value, Class<?> type) {
        if (type == Object.class) {
            return value;
        }
        if (type == String.class) {
            if (value instanceof String) {
                return value;
            }
            throw mismatch(value, type);
        }
        if (type == Boolean.class || type == boolean.class) {
            if (value instanceof Boolean) {
                return value;
            }
            throw mismatch(value, type);
        }
        if (type == Long.class || type == long.class) {
            return number(value, type).longValue();
        }
        if (type == Integer.class || type == int.class) {
            Number number = number(value, type);
            if (number.longValue() < Integer.MIN_VALUE || number.longValue() > Integer.MAX_VALUE) {
                throw new DatabaseException("Numeric value out of 32-bit integer range: " + value);
            }
            return number.intValue();
        }
        if (type == Double.class || type == double.class) {
            return number(value, type).doubleValue();
        }
        if (type == Float.class || type == float.class) {
            return number(value, type).floatValue();
        }
        if (type == Short.class || type == short.class) {
            return number(value, type).shortValue();
        }
        if (type.isEnum()) {
            if (value instanceof String) {
                for (Object constant : type.getEnumConstants()) {
                    if (((Enum<?>) constant).name().equals(value)) {
                        return constant;
                    }
                }
            }
            throw mismatch(value, type);
        }
        if (Map.class.isAssignableFrom(type)) {
            if (value instanceof Map && type.isAssignableFrom(HashMap.class)) {
                return value;
            }
            throw mismatch(value, type);
        }
        if (List.class.isAssignableFrom(type) || type == Collection.class) {
            if (value instanceof Map && type.isAssignableFrom(ArrayList.class)) {
                return toList((Map<?, ?>) value);
            }
            throw mismatch(value, type);
        }
        if (!(value instanceof Map)) {
            throw mismatch(value, type);
        }
        return toBean((Map<?, ?>) value, type);
    }

    private static Number number(Object value, Class<?> type) {
        if (value instanceof Number) {
            return (Number) value;
        }
        throw mismatch(value, type);
    }

    /** Children with keys 0..n-1 in number order (others after them, in key order). */
    private static List<Object> toList(Map<?, ?> map) {
        @SuppressWarnings("unchecked")
        Map<String, Object> children = (Map<String, Object>) map;
        List<Object> list = new ArrayList<Object>();
        for (String key : LocalTree.orderedKeys(children, null)) {
            list.add(children.get(key));
        }
        return list;
    }

    /** A new instance whose setters or public fields named like the children get their values. */
    private static Object toBean(Map<?, ?> map, Class<?> type) {
        Object bean;
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            bean = constructor.newInstance();
        } catch (Exception e) {
            throw new DatabaseException("Class " + type.getName()
                    + " does not define a no-argument constructor.", e);
        }
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            String property = (String) entry.getKey();
            Object childValue = entry.getValue();
            Method setter = findSetter(type, property);
            try {
                if (setter != null) {
                    setter.invoke(bean, convertTo(childValue, setter.getParameterTypes()[0]));
                    continue;
                }
                Field field = type.getField(property);
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.set(bean, convertTo(childValue, field.getType()));
                }
            } catch (NoSuchFieldException e) {
                // A child without a field or setter is left out, as Firebase does.
            } catch (DatabaseException e) {
                throw e;
            } catch (Exception e) {
                throw new DatabaseException("Could not set " + property + " on " + type.getName(), e);
            }
        }
        return bean;
    }

    private static Method findSetter(Class<?> type, String property) {
        String name = "set" + Character.toUpperCase(property.charAt(0)) + property.substring(1);
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == 1
                    && !Modifier.isStatic(method.getModifiers())) {
                return method;
            }
        }
        return null;
    }

    private static DatabaseException mismatch(Object value, Class<?> type) {
        return new DatabaseException("Failed to convert value of type " + value.getClass().getName()
                + " to " + type.getName());
    }
}
