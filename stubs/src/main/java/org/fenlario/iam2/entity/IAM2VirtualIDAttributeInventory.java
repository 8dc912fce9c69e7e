// Platform stand-in: an attribute of a virtual ID as handed to attribute actions.
package org.fenlario.iam2.entity;

public class IAM2VirtualIDAttributeInventory extends IAM2AttributeInventory {
    private String virtualIDUuid;

    public String getVirtualIDUuid() {
        return virtualIDUuid;
    }

    public void setVirtualIDUuid(String virtualIDUuid) {
        this.virtualIDUuid = virtualIDUuid;
    }
}
