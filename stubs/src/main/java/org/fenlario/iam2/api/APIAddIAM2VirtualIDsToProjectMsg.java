// Platform stand-in: the API message APIAddIAM2VirtualIDsToProjectMsg.
package org.fenlario.iam2.api;

import java.util.List;

import org.fenlario.header.message.APIMessage;

public class APIAddIAM2VirtualIDsToProjectMsg extends APIMessage {
    private List<String> virtualIDUuids;
    private String projectUuid;

    public List<String> getVirtualIDUuids() {
        return virtualIDUuids;
    }

    public String getProjectUuid() {
        return projectUuid;
    }
}
