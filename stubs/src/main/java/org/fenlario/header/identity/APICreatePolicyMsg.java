// Platform stand-in: the API message APICreatePolicyMsg.
package org.fenlario.header.identity;

import org.fenlario.header.message.APIMessage;

public class APICreatePolicyMsg extends APIMessage {
    private String name;

    public String getName() {
        return name;
    }
}
