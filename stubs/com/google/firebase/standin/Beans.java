// Stand-in helper (no real counterpart): the object mapping of the Realtime Database and Firestore
// stand-ins. Objects become plain maps by their public getters (getX/isX) and public fields, named
// the way Firebase names them (leading capitals lowered: getDocumentID -> "documentID"); plain
// values become objects again through a no-argument constructor and setters, or else fields of the
// same name (private ones too). Integers are kept as Long, decimals as Double.
package com.google.firebase.standin;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Beans {

    private Beans() {
    }

    // Any value -> null, String, Boolean, Long, Double, Date, Map<String, Object> or List<Object>
    public static Object toPlain(Object o) {
        if (o == null || o instanceof String || o instanceof Boolean || o instanceof Date) {
            return o;
        }
        if (o instanceof Double || o instanceof Float) {
            return ((Number) o).doubleValue();
        }
        // Short, Byte, BigInteger and other number types are narrowed to Long here, while
        // Firebase's mapper rejects any number type other than int, long, float and double.
        if (o instanceof Number) {
            return ((Number) o).longValue();
        }
        // Both become strings through toString here, whereas Firebase's mapper rejects a Character
        // with an error and stores an enum by its name(), so an enum that overrides toString is
        // stored differently.
        if (o instanceof Character || o instanceof Enum) {
            return o.toString();
        }
        if (o instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<String, Object>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                out.put(String.valueOf(e.getKey()), toPlain(e.getValue()));
            }
            return out;
        }
        if (o instanceof Collection) {
            List<Object> out = new ArrayList<Object>();
            for (Object item : (Collection<?>) o) {
                out.add(toPlain(item));
            }
            return out;
        }
        // a plain object: its getters and public fields
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        try {
            for (Method m : o.getClass().getMethods()) {
                String name = m.getName();
                if (Modifier.isStatic(m.getModifiers()) || m.getParameterTypes().length != 0
                        || m.isBridge() || m.getDeclaringClass() == Object.class
                        || m.getReturnType() == void.class) {
                    continue;
                }
                String prop = null;
                if (name.startsWith("get") && name.length() > 3) {
                    prop = name.substring(3);
                } else if (name.startsWith("is") && name.length() > 2
                        && (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class)) {
                    prop = name.substring(2);
                }
                if (prop != null) {
                    m.setAccessible(true);
                    out.put(propertyName(prop), toPlain(m.invoke(o)));
                }
            }
            for (Field f : o.getClass().getFields()) {
                if (!Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    out.put(f.getName(), toPlain(f.get(o)));
                }
            }
        } catch (Exception e) {
            throw new RuntimeException("Could not serialize object of type " + o.getClass().getName(), e);
        }
        return out;
    }

    // A plain value (as toPlain gives) -> an instance of type (a Class or a List<X>/Map<String, X>)
    @SuppressWarnings("unchecked")
    public static Object fromPlain(Object v, Type type) {
        Class<?> raw = rawClass(type);
        if (v == null || raw == Object.class) {
            return v;
        }
        if (raw == String.class) {
            if (v instanceof String) {
                return v;
            }
        } else if (raw == Boolean.class || raw == boolean.class) {
            if (v instanceof Boolean) {
                return v;
            }
        } else if (raw == Long.class || raw == long.class) {
            if (v instanceof Number) {
                return ((Number) v).longValue();
            }
        } else if (raw == Integer.class || raw == int.class) {
            // The value is narrowed without a range check, so 3000000000 becomes -1294967296,
            // while Firebase's mapper throws for a value outside the 32-bit range.
            if (v instanceof Number) {
                return ((Number) v).intValue();
            }
        } else if (raw == Double.class || raw == double.class) {
            if (v instanceof Number) {
                return ((Number) v).doubleValue();
            }
        } else if (raw == Float.class || raw == float.class) {
            if (v instanceof Number) {
                return ((Number) v).floatValue();
            }
        } else if (raw == Date.class) {
            if (v instanceof Date) {
                return v;
            }
        } else if (raw.isEnum()) {
            return Enum.valueOf((Class<Enum>) raw, v.toString());
        } else if (raw.isAssignableFrom(ArrayList.class)) {
            Collection<?> items = v instanceof Map ? ((Map<?, ?>) v).values() : (Collection<?>) v;
            List<Object> out = new ArrayList<Object>();
            for (Object item : items) {
                out.add(fromPlain(item, typeArg(type, 0)));
            }
            return out;
        } else if (raw.isAssignableFrom(HashMap.class)) {
            Map<String, Object> out = new HashMap<String, Object>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
                out.put(e.getKey(), fromPlain(e.getValue(), typeArg(type, 1)));
            }
            return out;
        } else if (v instanceof Map) {
            return toBean((Map<String, Object>) v, raw);
        }
        throw new RuntimeException("Failed to convert value of type " + v.getClass().getName()
                + " to " + raw.getName());
    }

    // A deep copy of a plain value, so callers may change what they are handed
    @SuppressWarnings("unchecked")
    public static Object copy(Object v) {
        if (v instanceof Map) {
            Map<String, Object> out = new HashMap<String, Object>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
                out.put(e.getKey(), copy(e.getValue()));
            }
            return out;
        }
        if (v instanceof List) {
            List<Object> out = new ArrayList<Object>();
            for (Object item : (List<Object>) v) {
                out.add(copy(item));
            }
            return out;
        }
        return v;
    }

    private static Object toBean(Map<String, Object> map, Class<?> cls) {
        try {
            Constructor<?> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object bean = constructor.newInstance();
            for (Map.Entry<String, Object> e : map.entrySet()) {
                Method setter = findSetter(cls, e.getKey());
                if (setter != null) {
                    setter.setAccessible(true);
                    setter.invoke(bean, fromPlain(e.getValue(), setter.getGenericParameterTypes()[0]));
                    continue;
                }
                Field field = findField(cls, e.getKey());
                if (field != null) {
                    field.setAccessible(true);
                    field.set(bean, fromPlain(e.getValue(), field.getGenericType()));
                }
                // no setter or field: skipped, as Firebase does (with a warning)
            }
            return bean;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("Class " + cls.getName() + " does not define a no-argument constructor.");
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException("Could not deserialize object of type " + cls.getName(), e);
        }
    }

    private static Method findSetter(Class<?> cls, String property) {
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().startsWith("set") && m.getName().length() > 3
                        && m.getParameterTypes().length == 1 && !Modifier.isStatic(m.getModifiers())
                        && propertyName(m.getName().substring(3)).equals(property)) {
                    return m;
                }
            }
        }
        return null;
    }

    private static Field findField(Class<?> cls, String property) {
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals(property) && !Modifier.isStatic(f.getModifiers())) {
                    return f;
                }
            }
        }
        return null;
    }

    // "DocumentID" -> "documentID", "URL" -> "url"
    private static String propertyName(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        }
        return Object.class;
    }

    private static Type typeArg(Type type, int i) {
        if (type instanceof ParameterizedType) {
            Type[] args = ((ParameterizedType) type).getActualTypeArguments();
            if (i < args.length) {
                return args[i];
            }
        }
        return Object.class;
    }
}
