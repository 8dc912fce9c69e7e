package org.fenlario.privilege.admin;

import org.fenlario.header.identity.rbac.RBACDescription;
import org.fenlario.iam2.api.APIUpdateIAM2VirtualIDMsg;

public class RBACInfo implements RBACDescription {
    @Override
    public void permissions() {
        // Returning true allows the update. The rules below restrict only privilege admins.
        registerAPIPermissionChecker(APIUpdateIAM2VirtualIDMsg.class, imsg -> {
            APIUpdateIAM2VirtualIDMsg msg = (APIUpdateIAM2VirtualIDMsg) imsg;
            if (!IAM2PrivilegeAdminPolicyHelper.isPrivilegeAdmin(msg.getSession().getUserUuid())) {
                // caller is not a privilege admin, no restriction from this checker
                return true;
            }

            // Initial privilege admins can still be changed only by themselves.
            if (SystemAdmin.isSystemAdmin(msg.getSession().getUserUuid()) && !IAM2PrivilegeAdminPolicyHelper.isInitialPrivilegeAdmin(msg.getVirtualIDUuid())) {
                // a system admin updating a virtual ID that is not an initial privilege admin
                return true;
            }

            // permission to modify your own profile
            return msg.getVirtualIDUuid().equals(msg.getSession().getUserUuid());
        });
    }

    @Override
    public void contributeToRoles() {
    }

    @Override
    public void roles() {
    }

    @Override
    public void globalReadableResources() {
    }
}
