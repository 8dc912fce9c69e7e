// Platform stand-in: an admin attribute of virtual IDs, with the API lists that bind its holders.
package org.fenlario.iam2.attribute.virtualid;

import java.util.List;

import org.fenlario.core.Platform;
import org.fenlario.core.db.Q;
import org.fenlario.header.errorcode.OperationFailureException;
import org.fenlario.iam2.entity.IAM2AttributeAO_;
import org.fenlario.iam2.entity.IAM2VirtualIDAttributeVO;
import org.fenlario.iam2.entity.IAM2VirtualIDAttributeVO_;

public abstract class AbstractAdminAttribute {
    public abstract Class getResourceType();

    public abstract String getAttributeName();

    public abstract int getOrder();

    /**
     * Null: no white list.
     */
    public List<String> getPolicyWhiteList() {
        return null;
    }

    /**
     * Null: no black list.
     */
    public List<String> getPolicyBlackList() {
        return null;
    }

    protected void checkDuplicate(String virtualIDUuid, String attributeName) {
        if (Q.New(IAM2VirtualIDAttributeVO.class).eq(IAM2AttributeAO_.name, attributeName)
                .eq(IAM2VirtualIDAttributeVO_.virtualIDUuid, virtualIDUuid).isExists()) {
            throw new OperationFailureException(Platform.operr("virtual id[uuid:%s] already has attribute[name:%s]",
                    virtualIDUuid, attributeName));
        }
    }
}
