package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Hands out each message class's schema: the field-by-field work that MessageBuilder asks for. */
public final class SchemaLookup {
    public static final SchemaLookup INSTANCE = new SchemaLookup();
    private final Map<Class<?>, Schema> schemas = new ConcurrentHashMap<>();

    private SchemaLookup() {}

    public Schema schemaFor(Class<?> type) {
        return schemas.computeIfAbsent(type, Schema::new);
    }

    /** A message class's own instance fields, read and written reflectively. */
    public static final class Schema {
        private final List<Field> fields = new ArrayList<>();

        Schema(Class<?> type) {
            for (Field field : type.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }

        /** Makes the nested messages immutable; the caller then marks the message itself. */
        public void makeImmutable(BaseMessage message) {
            for (Field field : fields) {
                if (get(field, message) instanceof BaseMessage nested && nested.isMutable()) {
                    INSTANCE.schemaFor(nested.getClass()).makeImmutable(nested);
                    nested.markImmutable();
                }
            }
        }

        /** Sets in target each field that source holds apart from its default (null, false or zero). */
        public void mergeFrom(BaseMessage target, BaseMessage source) {
            for (Field field : fields) {
                Object value = get(field, source);
                if (value == null || Boolean.FALSE.equals(value) || value instanceof Number number && number.doubleValue() == 0) {
                    continue;
                }
                try {
                    field.set(target, value);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }

        private static Object get(Field field, BaseMessage message) {
            try {
                return field.get(message);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
