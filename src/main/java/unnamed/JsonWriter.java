/*
 * Turns a Map, and everything reachable from it, into JSON text by recursive reflection. serialize
 * (or toJson, which delegates to it) lazily creates the shared StringBuilder and lets writeValue
 * append the whole tree to it. It then copies out the string and empties the builder. writeValue
 * picks a form for each runtime type and recurses into arrays, maps, iterables and, for any other
 * object, its instance fields. Both entry points lock on the instance because they share one
 * builder, and an exception yields null rather than partial JSON.
 */
package unnamed;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.AbstractMap;
import java.util.Map;

public final class JsonWriter {
    public static final String[] ESCAPES = new String[128];

    static {
        for (int i = 0; i <= 0x1F; i++) {
            ESCAPES[i] = String.format("\\u%04x", i);
        }
        ESCAPES['"'] = "\\\"";
        ESCAPES['\\'] = "\\\\";
        ESCAPES['\t'] = "\\t";
        ESCAPES['\b'] = "\\b";
        ESCAPES['\n'] = "\\n";
        ESCAPES['\r'] = "\\r";
        ESCAPES['\f'] = "\\f";
    }

    /**
     * Created on first use by serialize and emptied after each call. writeValue expects
     * it to be non-null.
     */
    public StringBuilder buffer;

    /**
     * Takes the same monitor as serialize, which it calls; the lock is reentrant, so the nested
     * call does not block.
     */
    public final synchronized String toJson(final AbstractMap map) {
        return this.serialize(map);
    }

    /**
     * Appends one value to buffer and recurses into containers. The order of the instanceof checks
     * matters: strings and boxed types are matched before Map, Iterable and the reflective field
     * walk. NaN and infinite floats and doubles are written as null.
     */
    public final void writeValue(final Object value) throws IllegalAccessException {
        // A null reference, whether at top level or as an element, a field or a map value, becomes
        // the literal null.
        if (value == null) {
            buffer.append("null");
        } else if (value instanceof Float) {
            float number = (float) value;
            if (Float.isNaN(number) || Float.isInfinite(number)) {
                buffer.append("null");
            } else {
                // append(float) uses Float.toString, so 1e10f is written 1.0E10, an exponent form
                // that JSON accepts.
                buffer.append(number);
            }
        } else if (value instanceof Integer) {
            buffer.append((int) value);
        } else if (value instanceof Long) {
            buffer.append((long) value);
        } else if (value instanceof CharSequence) {
            CharSequence string = (CharSequence) value;
            String escape;
            int length = string.length();
            char charAt;
            buffer.append('"');
            for (int i = 0; i < length; i++) {
                charAt = string.charAt(i);
                // Only chars below 0x80 are looked up, which keeps the index inside the 128-slot
                // table; the text a"b comes out as "a\"b".
                if (charAt < 0x80 && (escape = ESCAPES[charAt]) != null) {
                    buffer.append(escape);
                } else {
                    buffer.append(charAt);
                }
            }
            buffer.append('"');
        } else if (value instanceof Boolean) {
            buffer.append((boolean) value);
        } else if (value instanceof Double) {
            double number = (double) value;
            if (Double.isNaN(number) || Double.isInfinite(number)) {
                buffer.append("null");
            } else {
                buffer.append(number);
            }
        } else if (value instanceof Short) {
            buffer.append((short) value);
        } else if (value instanceof Character) {
            // A char goes through the CharSequence branch, so a quote or control char in it is
            // escaped the same way as in a string.
            writeValue(String.valueOf((char) value));
        } else if (value instanceof Byte) {
            buffer.append((byte) value);
        } else if (value.getClass().isArray()) {
            buffer.append('[');
            {
                boolean firstProp = true;
                // Elements are separated by commas, with none after the last one; an empty array
                // gives []. Array reads primitive arrays as well, boxing each element.
                for (int i = 0; i < Array.getLength(value); i++) {
                    if (firstProp) {
                        firstProp = false;
                    } else {
                        buffer.append(',');
                    }
                    writeValue(Array.get(value, i));
                }
            }
            buffer.append(']');
        } else if (value instanceof Enum) {
            // Only the constant's name is written, such as "RED"; its fields are not.
            buffer.append('"').append(((Enum) value).name()).append('"');
        } else if (value instanceof Map) {
            buffer.append('{');
            {
                boolean firstProp = true;
                for (final Object entObj : ((Map) value).entrySet()) {
                    if (firstProp) {
                        firstProp = false;
                    } else {
                        buffer.append(',');
                    }

                    Map.Entry ent = (Map.Entry) entObj;
                    Object key = ent.getKey();
                    buffer.append('"');
                    // A JSON key must be a string, so each key's text is put between quotes:
                    // Integer 5 becomes "5", Boolean true becomes "true", and a null key falls
                    // through to the last branch and becomes "null".
                    if (key instanceof Integer) {
                        buffer.append((Integer) key);
                    } else if (key instanceof Float) {
                        buffer.append((Float) key);
                    } else if (key instanceof Long) {
                        buffer.append((Long) key);
                    } else if (key instanceof CharSequence || key instanceof Enum) {
                        // Written as a string value, escaped; its own quotes are taken off, as the
                        // key's quotes stand around it.
                        int start = buffer.length();
                        writeValue(key);
                        // The closing quote is removed first so that start still points at the
                        // opening quote. With {" in the buffer, start is 2; writeValue adds
                        // "a\"b", and the two deletions leave {"a\"b, to which the colon step then
                        // adds ":.
                        buffer.deleteCharAt(buffer.length() - 1).deleteCharAt(start);
                    } else if (key instanceof Boolean) {
                        buffer.append((Boolean) key);
                    } else if (key instanceof Double) {
                        buffer.append((Double) key);
                    } else if (key instanceof Short) {
                        buffer.append((Short) key);
                    } else if (key instanceof Character) {
                        buffer.append((Character) key);
                    } else if (key instanceof Byte) {
                        buffer.append((Byte) key);
                    } else {
                        // any other key type is written as a value
                        writeValue(key);
                    }
                    buffer.append('"').append(':');
                    // The value follows the colon and may itself recurse to any depth.
                    writeValue(ent.getValue());
                }
            }
            buffer.append('}');
        } else if (value instanceof Iterable) {
            buffer.append('[');
            {
                boolean firstProp = true;
                for (final Object val : (Iterable) value) {
                    if (firstProp) {
                        firstProp = false;
                    } else {
                        buffer.append(',');
                    }
                    writeValue(val);
                }
            }
            buffer.append(']');
        } else {
            // Any type not matched above is written as an object of its instance fields.
            buffer.append('{');
            {
                boolean firstProp = true;
                // write the non-static, non-transient fields of the whole class hierarchy
                Field[] fields;
                Class klass = value.getClass();
                // Walks from the runtime class up through each superclass until getSuperclass
                // returns null, so subclass fields come first and inherited ones follow; Object
                // itself adds none.
                do {
                    fields = klass.getDeclaredFields();
                    for (final Field field : fields) {
                        final int mod = field.getModifiers();
                        // Synthetic fields, such as an inner class's reference to its outer
                        // instance, are skipped along with static and transient ones.
                        if (!field.isSynthetic()
                                && !Modifier.isStatic(mod)
                                && !Modifier.isTransient(mod)) {
                            if (firstProp) {
                                firstProp = false;
                            } else {
                                buffer.append(',');
                            }
                            buffer.append('"').append(field.getName()).append('"').append(':');
                            // Needed to read private fields. A runtime failure here, or an
                            // IllegalAccessException from get, leaves writeValue, and serialize
                            // then returns null.
                            field.setAccessible(true);
                            writeValue(field.get(value));
                        }
                    }
                    klass = klass.getSuperclass();
                } while (klass != null);
            }
            buffer.append('}');
        }
    }

    public final synchronized String serialize(final Map payload) {
        String json = null;

        try {
            if (buffer == null) {
                // Reserves 200000 chars up front, so output up to that size is built without
                // regrowth, and the builder is reused by later calls rather than reallocated.
                buffer = new StringBuilder(200000);
            }
            writeValue(payload);
            // Reached only after the whole tree has been written, so partial output is never
            // returned.
            json = buffer.toString();
        } catch (Exception e) {
            // Any exception is printed and swallowed; json is still null, which is what the caller
            // gets.
            e.printStackTrace();
        } finally {
            // Empties the buffer, also of what a failed call wrote before it threw, but keeps its
            // capacity for the next call.
            buffer.setLength(0);
        }
        return json;
    }
}
