// Platform stand-in: the virtual ID attribute table.
package org.fenlario.iam2.entity;

import jakarta.persistence.Entity;

@Entity
public class IAM2VirtualIDAttributeVO extends IAM2AttributeAO {
    private String virtualIDUuid;

    public void setVirtualIDUuid(String virtualIDUuid) {
        this.virtualIDUuid = virtualIDUuid;
    }
}
