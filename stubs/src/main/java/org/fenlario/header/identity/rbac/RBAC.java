// Platform stand-in: the roles, permissions and API permission checkers that RBAC descriptions register.
package org.fenlario.header.identity.rbac;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RBAC {
    public static List<Role> roles = new ArrayList<>();
    public static List<Permission> permissions = new ArrayList<>();
    public static Map<Class<?>, List<RBACDescription.APIPermissionChecker>> permissionCheckers = new HashMap<>();

    public static class Role {
        private final String name;
        private final List<String> allowedActions;

        public Role(String name, List<String> allowedActions) {
            this.name = name;
            this.allowedActions = allowedActions;
        }

        public String getName() {
            return name;
        }

        public List<String> getAllowedActions() {
            return allowedActions;
        }
    }

    public static class Permission {
        private final List<String> adminOnlyAPIs;
        private final List<String> normalAPIs;

        public Permission(List<String> adminOnlyAPIs, List<String> normalAPIs) {
            this.adminOnlyAPIs = adminOnlyAPIs;
            this.normalAPIs = normalAPIs;
        }

        public List<String> getAdminOnlyAPIs() {
            return adminOnlyAPIs;
        }

        public List<String> getNormalAPIs() {
            return normalAPIs;
        }
    }
}
