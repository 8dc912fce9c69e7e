// Platform stand-in: what an attribute does when it is given to a resource or taken away.
package org.fenlario.iam2.attribute;

import org.fenlario.iam2.entity.IAM2AttributeInventory;

public interface AttributeAction {
    void actAtAdd(IAM2AttributeInventory inv);

    void actAtRemove(IAM2AttributeInventory inv);
}
