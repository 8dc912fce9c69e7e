// Platform stand-in: a role identity and the validators that statements added to its roles must pass.
package org.fenlario.header.identity.role;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.fenlario.header.identity.PolicyStatement;

public class RoleIdentity {
    private static final Map<String, List<RoleIdentityValidator>> validators = new HashMap<>();

    private final String name;

    public RoleIdentity(String name) {
        this.name = name;
    }

    public interface RoleIdentityValidator {
        void validate(RoleIdentity identity, List<PolicyStatement> statements);
    }

    public void installRoleIdentityValidator(RoleIdentityValidator validator) {
        validators.computeIfAbsent(name, k -> new ArrayList<>()).add(validator);
    }

    public static void validate(String identity, List<PolicyStatement> statements) {
        RoleIdentity roleIdentity = new RoleIdentity(identity);
        validators.getOrDefault(identity, List.of()).forEach(v -> v.validate(roleIdentity, statements));
    }

    @Override
    public String toString() {
        return name;
    }
}
