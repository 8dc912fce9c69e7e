// Platform stand-in: sees every API message (or the classes it names) before its handler.
package org.fenlario.header.apimediator;

import java.util.List;

import org.fenlario.header.message.APIMessage;

public interface GlobalApiMessageInterceptor {
    enum InterceptorPosition {
        FRONT,
        END
    }

    /**
     * Null means every message class.
     */
    List<Class> getMessageClassToIntercept();

    InterceptorPosition getPosition();

    APIMessage intercept(APIMessage msg) throws ApiMessageInterceptionException;
}
