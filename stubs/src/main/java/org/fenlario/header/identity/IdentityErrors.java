// Platform stand-in: identity error codes.
package org.fenlario.header.identity;

public enum IdentityErrors {
    NEED_CHANGE_PASSWORD,
    PERMISSION_DENIED
}
