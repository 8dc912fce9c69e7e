// Platform stand-in: the API message APIUpdateIAM2VirtualIDMsg.
package org.fenlario.iam2.api;

import org.fenlario.header.message.APIMessage;

public class APIUpdateIAM2VirtualIDMsg extends APIMessage {
    private String virtualIDUuid;
    private String name;
    private String password;

    public String getVirtualIDUuid() {
        return virtualIDUuid;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }
}
