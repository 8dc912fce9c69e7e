// Platform stand-in: the name of an identity or account type.
package org.fenlario.header.identity;

public class IdentityType {
    private final String name;

    public IdentityType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
