package app.util;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.typeadapters.RuntimeTypeAdapterFactory;

/**
 * Reads and writes a base type as the subclass that its type field names; the subclasses are
 * registered under their labels.
 */
public final class MessageTypeRegistry<T> implements TypeAdapterFactory {
    private final RuntimeTypeAdapterFactory<T> factory;

    private MessageTypeRegistry(RuntimeTypeAdapterFactory<T> factory) {
        this.factory = factory;
    }

    public static <T> MessageTypeRegistry<T> of(Class<T> baseType, String typeFieldName, boolean maintainType) {
        return new MessageTypeRegistry<>(RuntimeTypeAdapterFactory.of(baseType, typeFieldName, maintainType));
    }

    public MessageTypeRegistry<T> register(Class<? extends T> type, String label) {
        factory.registerSubtype(type, label);
        return this;
    }

    @Override
    public <R> TypeAdapter<R> create(Gson gson, TypeToken<R> type) {
        return factory.create(gson, type);
    }
}
