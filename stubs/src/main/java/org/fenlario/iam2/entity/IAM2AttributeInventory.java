// Platform stand-in: an attribute as handed to attribute actions.
package org.fenlario.iam2.entity;

public class IAM2AttributeInventory {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
