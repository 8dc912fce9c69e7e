// Platform stand-in: checks an API call; throws to refuse it.
package org.fenlario.identity;

import org.fenlario.header.identity.rbac.RBACEntity;

public interface APIRequestChecker {
    void check(RBACEntity rbacEntity);
}
