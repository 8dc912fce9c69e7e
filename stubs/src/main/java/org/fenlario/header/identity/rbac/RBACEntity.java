// Platform stand-in: the API message under an RBAC check.
package org.fenlario.header.identity.rbac;

import org.fenlario.header.message.APIMessage;

public class RBACEntity {
    private final APIMessage apiMessage;

    public RBACEntity(APIMessage apiMessage) {
        this.apiMessage = apiMessage;
    }

    public APIMessage getApiMessage() {
        return apiMessage;
    }
}
