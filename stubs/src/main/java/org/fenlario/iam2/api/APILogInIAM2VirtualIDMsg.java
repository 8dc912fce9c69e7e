// Platform stand-in: the API message APILogInIAM2VirtualIDMsg.
package org.fenlario.iam2.api;

import org.fenlario.header.identity.APISessionMessage;
import org.fenlario.header.identity.rbac.SuppressRBACCheck;

@SuppressRBACCheck
public class APILogInIAM2VirtualIDMsg extends APISessionMessage {
    private String name;
    private String password;

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }
}
