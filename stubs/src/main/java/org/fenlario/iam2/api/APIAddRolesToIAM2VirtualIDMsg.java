// Platform stand-in: the API message APIAddRolesToIAM2VirtualIDMsg.
package org.fenlario.iam2.api;

import java.util.List;

import org.fenlario.header.message.APIMessage;

public class APIAddRolesToIAM2VirtualIDMsg extends APIMessage {
    private String virtualIDUuid;
    private List<String> roleUuids;

    public String getVirtualIDUuid() {
        return virtualIDUuid;
    }

    public List<String> getRoleUuids() {
        return roleUuids;
    }
}
