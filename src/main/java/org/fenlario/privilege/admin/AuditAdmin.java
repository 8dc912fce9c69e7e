/*
 * Defines an audit-admin attribute that can be attached to IAM2 virtual IDs, and the API white
 * list that limits what holders of it may call. The static block registers the attribute name with
 * SystemAttributes once, when the class loads. Every name lookup here then reads that name back
 * from AUDIT_ADMIN. Adding the attribute to a virtual ID runs the inherited duplicate check.
 * Removing it has no side effect. isAuditAdmin lets other code test whether a virtual ID holds the
 * attribute by querying the attribute rows directly.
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
public class AuditAdmin extends AbstractAdminAttribute implements AttributeAction {
    /**
     * Inventory returned by SystemAttributes.define. Its name is the value matched against stored
     * attribute rows in isAuditAdmin.
     */
    public final static IAM2AttributeInventory AUDIT_ADMIN;

    static {
        AUDIT_ADMIN = SystemAttributes.define("__AuditAdmin__", new IAM2VirtualIDAttributeInventory());
    }

    @Override
    public Class getResourceType() {
        return IAM2VirtualIDVO.class;
    }

    @Override
    public String getAttributeName() {
        return AUDIT_ADMIN.getName();
    }

    @Override
    public void actAtAdd(IAM2AttributeInventory inv) {
        new SQLBatch() {
            @Override
            protected void scripts() {
                IAM2VirtualIDAttributeInventory inventory = (IAM2VirtualIDAttributeInventory) inv;
                checkDuplicate(inventory.getVirtualIDUuid(), getAttributeName());
            }
        }.execute();
    }

    @Override
    public void actAtRemove(IAM2AttributeInventory inv) {

    }

    /**
     * True when at least one attribute row links the given virtual ID to the audit-admin name.
     */
    public static boolean isAuditAdmin(String virtualIDUuid) {
        return Q.New(IAM2VirtualIDAttributeVO.class)
                .eq(IAM2AttributeAO_.name, AUDIT_ADMIN.getName())
                .eq(IAM2VirtualIDAttributeVO_.virtualIDUuid, virtualIDUuid)
                .isExists();
    }

    @Override
    public List<String> getPolicyWhiteList() {
        // Returns a fresh copy, so a caller can change the result without altering the helper's
        // list.
        return new ArrayList<>(IAM2PrivilegeAdminPolicyHelper.auditAdminWhiteList);
    }

    @Override
    public int getOrder() {
        return 0;
    }
}
