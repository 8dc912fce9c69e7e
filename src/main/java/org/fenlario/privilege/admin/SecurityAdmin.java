/*
 * Defines a security-admin attribute for IAM2 virtual IDs, along with the API white list that
 * restricts its holders. The attribute name is registered through SystemAttributes in the static
 * block at class load. Each name lookup here reads it from SECURITY_ADMIN. Attaching the attribute
 * triggers the inherited duplicate check for that virtual ID. Detaching it does nothing.
 * isSecurityAdmin answers membership by querying attribute rows.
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
public class SecurityAdmin extends AbstractAdminAttribute implements AttributeAction {
    /**
     * Inventory from SystemAttributes.define. Its name is what isSecurityAdmin matches in stored
     * attribute rows.
     */
    public final static IAM2AttributeInventory SECURITY_ADMIN;

    static {
        SECURITY_ADMIN = SystemAttributes.define("__SecurityAdmin__", new IAM2VirtualIDAttributeInventory());
    }

    @Override
    public Class getResourceType() {
        return IAM2VirtualIDVO.class;
    }

    @Override
    public String getAttributeName() {
        return SECURITY_ADMIN.getName();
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
     * True if any attribute row ties this virtual ID to the security-admin name.
     */
    public static boolean isSecurityAdmin(String virtualIDUuid) {
        return Q.New(IAM2VirtualIDAttributeVO.class)
                .eq(IAM2AttributeAO_.name, SECURITY_ADMIN.getName())
                .eq(IAM2VirtualIDAttributeVO_.virtualIDUuid, virtualIDUuid)
                .isExists();
    }

    @Override
    public List<String> getPolicyWhiteList() {
        // A new list is built on each call, so the helper's shared list is not exposed to callers'
        // changes.
        return new ArrayList<>(IAM2PrivilegeAdminPolicyHelper.securityAdminWhiteList);
    }

    @Override
    public int getOrder() {
        // Returns 1, one above AuditAdmin's 0.
        return 1;
    }
}
