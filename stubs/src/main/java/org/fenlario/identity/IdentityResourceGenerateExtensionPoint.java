// Platform stand-in: creates an identity type's builtin resources at start.
package org.fenlario.identity;

public interface IdentityResourceGenerateExtensionPoint {
    String getIdentityType();

    void prepareResources();
}
