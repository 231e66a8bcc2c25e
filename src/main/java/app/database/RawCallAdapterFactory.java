/*
 * CallAdapter factory that accepts only return types whose raw type is Call and returns null for
 * anything else. Its adapter reports the response type that Checks derives and hands the call back
 * unchanged.
 */
package app.database;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

public final class RawCallAdapterFactory extends CallAdapter.Factory {

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, DaoFactory retrofit) {
        if (CallAdapter.Factory.getRawType(returnType) != Call.class) {
            return null;
        }
        final Type responseType = Checks.getCallResponseType(returnType);
        return new CallAdapter<Object, Call<?>>() {

            @Override
            public Type responseType() {
                return responseType;
            }

            @Override
            public Call<Object> adapt(Call<Object> call) {
                return call;
            }

        };
    }

}
