// Platform stand-in: the system attributes; the start fills predefinedAdminAttributes by attribute name.
package org.fenlario.iam2.attribute;

import java.util.HashMap;
import java.util.Map;

import org.fenlario.iam2.entity.IAM2AttributeInventory;

public class SystemAttributes {
    public static Map<String, Object> predefinedAdminAttributes = new HashMap<>();

    public static IAM2AttributeInventory define(String name, IAM2AttributeInventory inventory) {
        inventory.setName(name);
        return inventory;
    }
}
