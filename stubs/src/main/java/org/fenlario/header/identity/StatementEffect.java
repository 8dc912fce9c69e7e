// Platform stand-in: whether a policy statement allows or denies its actions.
package org.fenlario.header.identity;

public enum StatementEffect {
    Allow,
    Deny
}
