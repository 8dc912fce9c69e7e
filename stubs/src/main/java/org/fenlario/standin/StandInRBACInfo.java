// Platform stand-in: the platform's own RBAC description: the privilege admins' basic role and one
// permission that covers every API message of the stand-in.
package org.fenlario.standin;

import java.util.List;
import java.util.stream.Collectors;

import org.fenlario.header.identity.rbac.RBAC;
import org.fenlario.header.identity.rbac.RBACDescription;
import org.fenlario.header.message.APIMessage;
import org.fenlario.iam2.api.APIUpdateIAM2VirtualIDMsg;

public class StandInRBACInfo implements RBACDescription {
    @Override
    public void permissions() {
        RBAC.permissions.add(new RBAC.Permission(List.of(),
                APIMessage.apiMessageClasses.stream().map(Class::getName).collect(Collectors.toList())));
    }

    @Override
    public void contributeToRoles() {
    }

    @Override
    public void roles() {
        RBAC.roles.add(new RBAC.Role("privilege-admin-basic-roles", List.of(APIUpdateIAM2VirtualIDMsg.class.getName())));
    }

    @Override
    public void globalReadableResources() {
    }
}
