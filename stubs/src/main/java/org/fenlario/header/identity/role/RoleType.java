// Platform stand-in: who defined a role.
package org.fenlario.header.identity.role;

public enum RoleType {
    PredefinedBySystem,
    Customized
}
