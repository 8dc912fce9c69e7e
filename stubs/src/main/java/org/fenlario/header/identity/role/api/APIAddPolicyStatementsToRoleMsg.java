// Platform stand-in: the API message APIAddPolicyStatementsToRoleMsg.
package org.fenlario.header.identity.role.api;

import java.util.List;

import org.fenlario.header.identity.PolicyStatement;
import org.fenlario.header.message.APIMessage;

public class APIAddPolicyStatementsToRoleMsg extends APIMessage {
    private String roleUuid;
    private List<PolicyStatement> statements;

    public String getRoleUuid() {
        return roleUuid;
    }

    public List<PolicyStatement> getStatements() {
        return statements;
    }
}
