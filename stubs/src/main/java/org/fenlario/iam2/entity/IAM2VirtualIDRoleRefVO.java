// Platform stand-in: which roles a virtual ID has.
package org.fenlario.iam2.entity;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;

@Entity
public class IAM2VirtualIDRoleRefVO {
    @Id
    @GeneratedValue
    private Long id;
    private String virtualIDUuid;
    private String roleUuid;
    private String targetAccountUuid;

    public void setVirtualIDUuid(String virtualIDUuid) {
        this.virtualIDUuid = virtualIDUuid;
    }

    public void setRoleUuid(String roleUuid) {
        this.roleUuid = roleUuid;
    }

    public void setTargetAccountUuid(String targetAccountUuid) {
        this.targetAccountUuid = targetAccountUuid;
    }
}
