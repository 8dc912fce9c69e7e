// Platform stand-in: the IAM2 account type.
package org.fenlario.iam2;

import org.fenlario.header.identity.IdentityType;

public interface IAM2Manager {
    IdentityType type = new IdentityType("IAM2");
}
