// Platform stand-in: the columns every attribute table has.
package org.fenlario.iam2.entity;

import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.Id;
import jakarta.persistence.MappedSuperclass;

@MappedSuperclass
public class IAM2AttributeAO {
    @Id
    private String uuid;
    private String name;
    @Enumerated(EnumType.STRING)
    private AttributeType type;

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(AttributeType type) {
        this.type = type;
    }
}
