// Platform stand-in: asked which admin attribute a virtual ID's roles give it, leaving out the roles named.
package org.fenlario.iam2;

import java.util.List;

import org.fenlario.iam2.attribute.AttributeAction;

public interface IAM2AttributeCalculateExtensionPoint {
    AttributeAction getAdminAttributeAction(String virtualIDUuid, List<String> excludeRoleUuids);
}
