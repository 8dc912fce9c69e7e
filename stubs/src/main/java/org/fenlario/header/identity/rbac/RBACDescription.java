// Platform stand-in: what a module adds to RBAC; the start calls its four methods.
package org.fenlario.header.identity.rbac;

import java.util.ArrayList;

import org.fenlario.header.message.APIMessage;

public interface RBACDescription {
    interface APIPermissionChecker {
        /**
         * False refuses the call.
         */
        boolean check(APIMessage msg);
    }

    void permissions();

    void contributeToRoles();

    void roles();

    void globalReadableResources();

    default void registerAPIPermissionChecker(Class<?> apiClass, APIPermissionChecker checker) {
        RBAC.permissionCheckers.computeIfAbsent(apiClass, k -> new ArrayList<>()).add(checker);
    }
}
