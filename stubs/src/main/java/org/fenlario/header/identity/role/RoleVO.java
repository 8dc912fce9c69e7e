// Platform stand-in: the role table.
package org.fenlario.header.identity.role;

import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;

import org.fenlario.header.vo.ResourceVO;

@Entity
public class RoleVO extends ResourceVO {
    private String accountUuid;
    private String name;
    private String description;
    @Enumerated(EnumType.STRING)
    private RoleType type;
    private String identity;

    public void setAccountUuid(String accountUuid) {
        this.accountUuid = accountUuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setType(RoleType type) {
        this.type = type;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }
}
