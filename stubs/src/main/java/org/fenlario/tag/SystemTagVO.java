// Platform stand-in: the system tag table.
package org.fenlario.tag;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;

@Entity
public class SystemTagVO {
    @Id
    private String uuid;
    private String resourceUuid;
    private String resourceType;
    private String tag;

    protected SystemTagVO() {
    }

    public SystemTagVO(String uuid, String resourceUuid, String resourceType, String tag) {
        this.uuid = uuid;
        this.resourceUuid = resourceUuid;
        this.resourceType = resourceType;
        this.tag = tag;
    }
}
