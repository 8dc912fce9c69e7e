// Platform stand-in: the API message APICreateIAM2VirtualIDMsg.
package org.fenlario.iam2.api;

import org.fenlario.header.message.APIMessage;

public class APICreateIAM2VirtualIDMsg extends APIMessage {
    private String name;
    private String password;

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }
}
