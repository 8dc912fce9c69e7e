// Platform stand-in: a role's policy statement, kept as JSON text.
package org.fenlario.header.identity.role;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Lob;

@Entity
public class RolePolicyStatementVO {
    @Id
    private String uuid;
    private String roleUuid;
    @Lob
    private String statement;

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setRoleUuid(String roleUuid) {
        this.roleUuid = roleUuid;
    }

    public void setStatement(String statement) {
        this.statement = statement;
    }
}
