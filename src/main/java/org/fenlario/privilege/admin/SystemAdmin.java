/*
 * Marks virtual IDs as system administrators through a named attribute defined once in
 * SYSTEM_ADMIN. Adding the attribute passes the virtual ID's uuid and the attribute name to
 * checkDuplicate inside a SQL batch. The static isSystemAdmin query and getAttributeName both read
 * the same definition's name.
 */
package org.fenlario.privilege.admin;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Configurable;
import org.fenlario.core.db.Q;
import org.fenlario.core.db.SQLBatch;
import org.fenlario.iam2.attribute.AttributeAction;
import org.fenlario.iam2.attribute.SystemAttributes;
import org.fenlario.iam2.attribute.virtualid.AbstractAdminAttribute;
import org.fenlario.iam2.entity.IAM2AttributeAO_;
import org.fenlario.iam2.entity.IAM2AttributeInventory;
import org.fenlario.iam2.entity.IAM2VirtualIDAttributeInventory;
import org.fenlario.iam2.entity.IAM2VirtualIDAttributeVO;
import org.fenlario.iam2.entity.IAM2VirtualIDAttributeVO_;
import org.fenlario.iam2.entity.IAM2VirtualIDVO;

@Configurable(preConstruction = true, autowire = Autowire.BY_TYPE)
public class SystemAdmin extends AbstractAdminAttribute implements AttributeAction {
    /**
     * The name registered here is the one both getAttributeName and isSystemAdmin use, so changing
     * it changes add-time checks and lookups together.
     */
    public static final IAM2AttributeInventory SYSTEM_ADMIN = SystemAttributes.define(
            "__SystemAdmin__",
            new IAM2VirtualIDAttributeInventory()
    );

    @Override
    public Class getResourceType() {
        return IAM2VirtualIDVO.class;
    }

    @Override
    public String getAttributeName() {
        return SYSTEM_ADMIN.getName();
    }

    @Override
    public void actAtAdd(IAM2AttributeInventory inv) {
        new SQLBatch() {
            @Override
            protected void scripts() {
                // The cast requires a virtual-ID attribute inventory; any other inventory type
                // throws ClassCastException before the check runs.
                checkDuplicate(((IAM2VirtualIDAttributeInventory) inv).getVirtualIDUuid(), getAttributeName());
            }
        }.execute();
    }

    public static boolean isSystemAdmin(String uuid) {
        // True only when one row matches both the attribute name and this virtual ID uuid; an
        // unknown uuid gives false.
        return Q.New(IAM2VirtualIDAttributeVO.class).eq(IAM2AttributeAO_.name, SYSTEM_ADMIN.getName())
                .eq(IAM2VirtualIDAttributeVO_.virtualIDUuid, uuid)
                .isExists();
    }

    @Override
    public void actAtRemove(IAM2AttributeInventory inv) {

    }

    @Override
    public List<String> getPolicyBlackList() {
        // Returns a new ArrayList, so callers can change the result without altering the helper's
        // shared list.
        return new ArrayList<>(IAM2PrivilegeAdminPolicyHelper.systemAdminBlackList);
    }

    @Override
    public int getOrder() {
        return 2;
    }
}
