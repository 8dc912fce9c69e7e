/*
 * Enforces per-admin API limits on RBAC-checked requests. It first finds which privilege-admin
 * attribute, if any, the session's user holds. It then applies that attribute's black list and
 * white list, matching on the API message's class name. A denial throws OperationFailureException.
 * A request passes untouched when its message class carries SuppressRBACCheck or the user holds
 * none of the privilege attributes.
 */
package org.fenlario.privilege.admin;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Configurable;
import org.fenlario.core.Platform;
import org.fenlario.core.db.Q;
import org.fenlario.header.errorcode.OperationFailureException;
import org.fenlario.header.identity.rbac.RBACEntity;
import org.fenlario.header.identity.rbac.SuppressRBACCheck;
import org.fenlario.iam2.attribute.SystemAttributes;
import org.fenlario.iam2.attribute.virtualid.AbstractAdminAttribute;
import org.fenlario.iam2.entity.IAM2AttributeAO_;
import org.fenlario.iam2.entity.IAM2VirtualIDAttributeVO;
import org.fenlario.iam2.entity.IAM2VirtualIDAttributeVO_;
import org.fenlario.identity.APIRequestChecker;

@Configurable(preConstruction = true, autowire = Autowire.BY_TYPE)
public class IAM2PrivilegeAdminAPIRequestChecker implements APIRequestChecker {
    @Override
    public void check(RBACEntity rbacEntity) {
        if (rbacEntity.getApiMessage().getClass().isAnnotationPresent(SuppressRBACCheck.class)) {
            return;
        }

        // The in-filter restricts the query to the names the policy helper reports as privilege
        // attributes, and findValue reads back a single name.
        String attributeName = Q.New(IAM2VirtualIDAttributeVO.class)
                .select(IAM2AttributeAO_.name)
                .eq(IAM2VirtualIDAttributeVO_.virtualIDUuid, rbacEntity.getApiMessage().getSession().getUserUuid())
                .in(IAM2AttributeAO_.name, IAM2PrivilegeAdminPolicyHelper.getPrivilegeAttributes())
                .findValue();
        if (attributeName == null) {
            return;
        }

        AbstractAdminAttribute attr = (AbstractAdminAttribute) SystemAttributes.predefinedAdminAttributes.get(attributeName);
        // The black list runs before the white list, so a message class listed in both is refused
        // with the black-list error.
        doBlackListCheck(rbacEntity, attr);
        doWhiteListCheck(rbacEntity, attr);
    }

    private void doWhiteListCheck(RBACEntity rbacEntity, AbstractAdminAttribute attr) {
        List<String> wl = attr.getPolicyWhiteList();
        // A null white list means no restriction. An empty one refuses every message, because
        // contains is then false for any class name.
        if (wl == null) {
            return;
        }

        if (!wl.contains(rbacEntity.getApiMessage().getClass().getName())) {
            throw new OperationFailureException(Platform.operr("the operation is not permitted by white list of virtual-id[uuid:%s]",
                    rbacEntity.getApiMessage().getSession().getUserUuid()));
        }
    }

    private void doBlackListCheck(RBACEntity rbacEntity, AbstractAdminAttribute attr) {
        List<String> bl = attr.getPolicyBlackList();
        // Unlike the white list, an empty black list is treated the same as null and denies
        // nothing.
        if (bl == null || bl.isEmpty()) {
            return;
        }

        if (bl.contains(rbacEntity.getApiMessage().getClass().getName())) {
            throw new OperationFailureException(Platform.operr("the operation is denied by black list of virtual-id[uuid:%s]",
                    rbacEntity.getApiMessage().getSession().getUserUuid()));
        }
    }
}
