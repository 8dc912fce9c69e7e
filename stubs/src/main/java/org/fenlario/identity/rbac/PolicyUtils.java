// Platform stand-in: turns a statement's action into an API name pattern for PolicyMatcher.
package org.fenlario.identity.rbac;

public class PolicyUtils {
    /**
     * An action without a package, such as "APICreateRoleMsg" or "APIQuery*", matches in any package.
     */
    public static String apiNamePatternFromAction(String action) {
        return action.contains(".") ? action : "**." + action;
    }
}
