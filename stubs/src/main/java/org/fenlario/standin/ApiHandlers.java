// Platform stand-in: the handlers of the API calls that the jobs send; each hands on to the
// plug-in's extension points as the platform would.
package org.fenlario.standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

import org.fenlario.core.Platform;
import org.fenlario.core.config.APIResetGlobalConfigMsg;
import org.fenlario.core.config.GlobalConfig;
import org.fenlario.core.config.SkipResetGlobalConfigException;
import org.fenlario.core.db.DatabaseFacade;
import org.fenlario.core.db.Q;
import org.fenlario.core.db.SQL;
import org.fenlario.header.errorcode.OperationFailureException;
import org.fenlario.header.identity.APICreatePolicyMsg;
import org.fenlario.header.identity.IdentityErrors;
import org.fenlario.header.identity.PolicyStatement;
import org.fenlario.header.identity.SessionInventory;
import org.fenlario.header.identity.role.RoleIdentity;
import org.fenlario.header.identity.role.RolePolicyStatementVO;
import org.fenlario.header.identity.role.RoleVO;
import org.fenlario.header.identity.role.RoleVO_;
import org.fenlario.header.identity.role.api.APIAddPolicyStatementsToRoleMsg;
import org.fenlario.header.message.APIMessage;
import org.fenlario.header.vo.ResourceVO_;
import org.fenlario.iam2.IAM2AttributeCalculateExtensionPoint;
import org.fenlario.iam2.IAM2Manager;
import org.fenlario.iam2.IAM2SystemTags;
import org.fenlario.iam2.api.APIAddRolesToIAM2VirtualIDMsg;
import org.fenlario.iam2.api.APICreateIAM2VirtualIDMsg;
import org.fenlario.iam2.api.APILogInIAM2VirtualIDMsg;
import org.fenlario.iam2.api.APIRemoveRolesFromIAM2VirtualIDMsg;
import org.fenlario.iam2.api.APIUpdateIAM2VirtualIDMsg;
import org.fenlario.iam2.attribute.AttributeAction;
import org.fenlario.iam2.attribute.SystemAttributes;
import org.fenlario.iam2.attribute.virtualid.AbstractAdminAttribute;
import org.fenlario.iam2.entity.AttributeType;
import org.fenlario.iam2.entity.IAM2AttributeAO_;
import org.fenlario.iam2.entity.IAM2VirtualIDAttributeInventory;
import org.fenlario.iam2.entity.IAM2VirtualIDAttributeVO;
import org.fenlario.iam2.entity.IAM2VirtualIDAttributeVO_;
import org.fenlario.iam2.entity.IAM2VirtualIDRoleRefVO;
import org.fenlario.iam2.entity.IAM2VirtualIDRoleRefVO_;
import org.fenlario.iam2.entity.IAM2VirtualIDVO;
import org.fenlario.iam2.entity.State;
import org.fenlario.identity.AccountLoginExtensionPoint;
import org.fenlario.identity.AccountLoginStruct;
import org.fenlario.identity.rbac.PolicyCreationExtensionPoint;

class ApiHandlers {
    private final ManagementNode node;
    private final DatabaseFacade dbf;

    ApiHandlers(ManagementNode node) {
        this.node = node;
        this.dbf = node.context.getBean(DatabaseFacade.class);
    }

    void register() {
        on(APILogInIAM2VirtualIDMsg.class, this::login);
        on(APICreateIAM2VirtualIDMsg.class, this::createVirtualID);
        on(APIUpdateIAM2VirtualIDMsg.class, this::updateVirtualID);
        on(APIAddRolesToIAM2VirtualIDMsg.class, this::addRoles);
        on(APIRemoveRolesFromIAM2VirtualIDMsg.class, this::removeRoles);
        on(APIAddPolicyStatementsToRoleMsg.class, this::addPolicyStatements);
        on(APICreatePolicyMsg.class, this::createPolicy);
        on(APIResetGlobalConfigMsg.class, this::resetGlobalConfigs);
    }

    @SuppressWarnings("unchecked")
    private <T extends APIMessage> void on(Class<T> type, Function<T, Object> handler) {
        node.handlers.put(type, msg -> handler.apply((T) msg));
    }

    private Object login(APILogInIAM2VirtualIDMsg msg) {
        String type = IAM2Manager.type.toString();
        Collection<AccountLoginExtensionPoint> exts = node.beans(AccountLoginExtensionPoint.class);
        if (exts.stream().allMatch(ext -> ext.getLoginEntryByName(msg.getName(), type) == null)) {
            throw new OperationFailureException(Platform.operr("no user named %s", msg.getName()));
        }

        AccountLoginStruct entry = exts.stream().map(ext -> ext.getLoginEntry(msg.getName(), msg.getPassword(), type))
                .filter(Objects::nonNull).findFirst()
                .orElseThrow(() -> new OperationFailureException(Platform.operr("wrong password for %s", msg.getName())));
        node.session = new SessionInventory(Platform.getUuid(), entry.getAccountUuid(), entry.getUserUuid());
        return node.session;
    }

    private Object createVirtualID(APICreateIAM2VirtualIDMsg msg) {
        IAM2VirtualIDVO vo = new IAM2VirtualIDVO();
        vo.setUuid(Platform.getUuid());
        vo.setName(msg.getName());
        vo.setPassword(msg.getPassword());
        vo.setState(State.Enabled);
        vo.setType(IAM2Manager.type.toString());
        vo.setAccountUuid(msg.getSession().getAccountUuid());
        dbf.persist(vo);
        return vo.getUuid();
    }

    private Object updateVirtualID(APIUpdateIAM2VirtualIDMsg msg) {
        IAM2VirtualIDVO vo = Q.New(IAM2VirtualIDVO.class).eq(ResourceVO_.uuid, msg.getVirtualIDUuid()).find();
        if (vo == null) {
            throw new OperationFailureException(Platform.operr("no virtual id[uuid:%s]", msg.getVirtualIDUuid()));
        }
        if (msg.getName() != null) {
            vo.setName(msg.getName());
        }
        if (msg.getPassword() != null) {
            vo.setPassword(msg.getPassword());
            IAM2SystemTags.IAM2_VIRTUAL_ID_PASSWORD_NOT_CHANGED.delete(vo.getUuid());
        }
        return dbf.update(vo).getUuid();
    }

    private Object addRoles(APIAddRolesToIAM2VirtualIDMsg msg) {
        String virtualIDUuid = msg.getVirtualIDUuid();
        for (String roleUuid : msg.getRoleUuids()) {
            IAM2VirtualIDRoleRefVO ref = new IAM2VirtualIDRoleRefVO();
            ref.setVirtualIDUuid(virtualIDUuid);
            ref.setRoleUuid(roleUuid);
            ref.setTargetAccountUuid(msg.getSession().getAccountUuid());
            dbf.persist(ref);
        }

        for (IAM2AttributeCalculateExtensionPoint ext : node.beans(IAM2AttributeCalculateExtensionPoint.class)) {
            AttributeAction action = ext.getAdminAttributeAction(virtualIDUuid, List.of());
            String name = action == null ? null : nameOf(action);
            if (name == null || attributeNames(virtualIDUuid).contains(name)) {
                continue;
            }

            action.actAtAdd(inventory(virtualIDUuid, name));
            IAM2VirtualIDAttributeVO vo = new IAM2VirtualIDAttributeVO();
            vo.setUuid(Platform.getUuid());
            vo.setVirtualIDUuid(virtualIDUuid);
            vo.setType(AttributeType.System);
            vo.setName(name);
            dbf.persist(vo);
        }
        return attributeNames(virtualIDUuid);
    }

    private Object removeRoles(APIRemoveRolesFromIAM2VirtualIDMsg msg) {
        String virtualIDUuid = msg.getVirtualIDUuid();
        Set<String> kept = new HashSet<>();
        for (IAM2AttributeCalculateExtensionPoint ext : node.beans(IAM2AttributeCalculateExtensionPoint.class)) {
            AttributeAction action = ext.getAdminAttributeAction(virtualIDUuid, msg.getRoleUuids());
            if (action != null) {
                kept.add(nameOf(action));
            }
        }

        for (String name : attributeNames(virtualIDUuid)) {
            Object attribute = SystemAttributes.predefinedAdminAttributes.get(name);
            if (attribute == null || kept.contains(name)) {
                continue;
            }
            ((AttributeAction) attribute).actAtRemove(inventory(virtualIDUuid, name));
            SQL.New(IAM2VirtualIDAttributeVO.class).eq(IAM2AttributeAO_.name, name)
                    .eq(IAM2VirtualIDAttributeVO_.virtualIDUuid, virtualIDUuid).delete();
        }

        for (String roleUuid : msg.getRoleUuids()) {
            SQL.New(IAM2VirtualIDRoleRefVO.class).eq(IAM2VirtualIDRoleRefVO_.virtualIDUuid, virtualIDUuid)
                    .eq(IAM2VirtualIDRoleRefVO_.roleUuid, roleUuid).delete();
        }
        return attributeNames(virtualIDUuid);
    }

    private static String nameOf(AttributeAction action) {
        return ((AbstractAdminAttribute) action).getAttributeName();
    }

    private static List<String> attributeNames(String virtualIDUuid) {
        return Q.New(IAM2VirtualIDAttributeVO.class).select(IAM2AttributeAO_.name)
                .eq(IAM2VirtualIDAttributeVO_.virtualIDUuid, virtualIDUuid).listValues();
    }

    private static IAM2VirtualIDAttributeInventory inventory(String virtualIDUuid, String name) {
        IAM2VirtualIDAttributeInventory inv = new IAM2VirtualIDAttributeInventory();
        inv.setName(name);
        inv.setVirtualIDUuid(virtualIDUuid);
        return inv;
    }

    private Object addPolicyStatements(APIAddPolicyStatementsToRoleMsg msg) {
        String identity = Q.New(RoleVO.class).select(RoleVO_.identity).eq(ResourceVO_.uuid, msg.getRoleUuid()).findValue();
        if (identity != null) {
            RoleIdentity.validate(identity, msg.getStatements());
        }

        List<String> uuids = new ArrayList<>();
        for (PolicyStatement statement : msg.getStatements()) {
            RolePolicyStatementVO vo = new RolePolicyStatementVO();
            String uuid = Platform.getUuid();
            vo.setUuid(uuid);
            vo.setRoleUuid(msg.getRoleUuid());
            vo.setStatement(statement.toJSON());
            dbf.persist(vo);
            uuids.add(uuid);
        }
        return uuids;
    }

    private Object createPolicy(APICreatePolicyMsg msg) {
        SessionInventory session = msg.getSession();
        if (Q.New(IAM2VirtualIDVO.class).eq(ResourceVO_.uuid, session.getUserUuid()).isExists()
                && node.beans(PolicyCreationExtensionPoint.class).stream().noneMatch(ext -> ext.checkPermission(session))) {
            throw new OperationFailureException(Platform.err(IdentityErrors.PERMISSION_DENIED,
                    "virtual id[uuid:%s] may not create policies", session.getUserUuid()));
        }
        return msg.getName();
    }

    private Object resetGlobalConfigs(APIResetGlobalConfigMsg msg) {
        Map<String, List<String>> result = new LinkedHashMap<>();
        result.put("reset", new ArrayList<>());
        result.put("skipped", new ArrayList<>());
        for (GlobalConfig config : GlobalConfig.all) {
            try {
                config.resetValue(msg.getSession());
                result.get("reset").add(config.getName());
            } catch (SkipResetGlobalConfigException e) {
                result.get("skipped").add(config.getName());
            }
        }
        return result;
    }
}
