// Platform stand-in: the API message APIDeleteIAM2VirtualIDMsg.
package org.fenlario.iam2.api;

import org.fenlario.header.message.APIMessage;

public class APIDeleteIAM2VirtualIDMsg extends APIMessage {
    private String virtualIDUuid;

    public String getVirtualIDUuid() {
        return virtualIDUuid;
    }
}
