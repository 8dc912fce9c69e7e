// Platform stand-in: asked whether a virtual ID's session may create policies.
package org.fenlario.identity.rbac;

import org.fenlario.header.identity.SessionInventory;

public interface PolicyCreationExtensionPoint {
    boolean checkPermission(SessionInventory session);
}
