/*
 * Creates and keeps up to date three built-in privileged virtual IDs (system, security and audit
 * admin), each with one role and that role's policy statement, and it guards API messages that
 * could rename, delete, strip or misuse them. The static initializer fills the shared static API
 * lists and JSON statements, installs a validator on each of the three role identities and
 * registers a pre-request checker. prepareResources later writes those statics into the database,
 * so static init must have run before it. The interceptor, login lookups, global-config reset
 * guard and attribute calculation then read the fixed uuids and role identities defined here.
 */
package org.fenlario.privilege.admin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.fenlario.core.Platform;
import org.fenlario.core.config.APIQueryGlobalConfigMsg;
import org.fenlario.core.config.APIUpdateGlobalConfigMsg;
import org.fenlario.core.config.GlobalConfigBeforeResetExtensionPoint;
import org.fenlario.core.config.SkipResetGlobalConfigException;
import org.fenlario.core.db.DatabaseFacade;
import org.fenlario.core.db.Q;
import org.fenlario.core.db.SQL;
import org.fenlario.core.db.SQLBatch;
import org.fenlario.core.db.SQLBatchWithReturn;
import org.fenlario.header.Component;
import org.fenlario.header.apimediator.ApiMessageInterceptionException;
import org.fenlario.header.apimediator.GlobalApiMessageInterceptor;
import org.fenlario.header.core.StaticInit;
import org.fenlario.header.errorcode.OperationFailureException;
import org.fenlario.header.identity.APIAttachPolicyToUserGroupMsg;
import org.fenlario.header.identity.APICreatePolicyMsg;
import org.fenlario.header.identity.APIDetachPolicyFromUserGroupMsg;
import org.fenlario.header.identity.APIQueryPolicyMsg;
import org.fenlario.header.identity.APISessionMessage;
import org.fenlario.header.identity.APIUpdateAccountMsg;
import org.fenlario.header.identity.IdentityErrors;
import org.fenlario.header.identity.IdentityType;
import org.fenlario.header.identity.PolicyStatement;
import org.fenlario.header.identity.SessionInventory;
import org.fenlario.header.identity.StatementEffect;
import org.fenlario.header.identity.rbac.PolicyMatcher;
import org.fenlario.header.identity.rbac.RBAC;
import org.fenlario.header.identity.role.RoleIdentity;
import org.fenlario.header.identity.role.RolePolicyStatementVO;
import org.fenlario.header.identity.role.RolePolicyStatementVO_;
import org.fenlario.header.identity.role.RoleType;
import org.fenlario.header.identity.role.RoleVO;
import org.fenlario.header.identity.role.RoleVO_;
import org.fenlario.header.identity.role.api.APIAddPolicyStatementsToRoleMsg;
import org.fenlario.header.identity.role.api.APIAttachPolicyToRoleMsg;
import org.fenlario.header.identity.role.api.APIAttachRoleToAccountMsg;
import org.fenlario.header.identity.role.api.APIChangeRoleStateMsg;
import org.fenlario.header.identity.role.api.APICreateRoleMsg;
import org.fenlario.header.identity.role.api.APIDeleteRoleMsg;
import org.fenlario.header.identity.role.api.APIDetachPolicyFromRoleMsg;
import org.fenlario.header.identity.role.api.APIDetachRoleFromAccountMsg;
import org.fenlario.header.identity.role.api.APIQueryRoleMsg;
import org.fenlario.header.identity.role.api.APIRemovePolicyStatementsFromRoleMsg;
import org.fenlario.header.identity.role.api.APIUpdateRoleMsg;
import org.fenlario.header.image.APISetImageSecurityLevelMsg;
import org.fenlario.header.license.LicenseMessage;
import org.fenlario.header.managementnode.APIQueryManagementNodeMsg;
import org.fenlario.header.message.APIMessage;
import org.fenlario.header.message.APISyncCallMessage;
import org.fenlario.header.vm.APISetVmSecurityLevelMsg;
import org.fenlario.header.vo.ResourceVO_;
import org.fenlario.iam2.IAM2AttributeCalculateExtensionPoint;
import org.fenlario.iam2.IAM2Manager;
import org.fenlario.iam2.IAM2SystemTags;
import org.fenlario.iam2.api.APIAddIAM2VirtualIDsToProjectMsg;
import org.fenlario.iam2.api.APIAddRolesToIAM2VirtualIDMsg;
import org.fenlario.iam2.api.APIDeleteIAM2VirtualIDMsg;
import org.fenlario.iam2.api.APIRemoveRolesFromIAM2VirtualIDMsg;
import org.fenlario.iam2.api.APIUpdateIAM2VirtualIDMsg;
import org.fenlario.iam2.attribute.AttributeAction;
import org.fenlario.iam2.entity.AttributeType;
import org.fenlario.iam2.entity.IAM2AttributeAO_;
import org.fenlario.iam2.entity.IAM2VirtualIDAttributeVO;
import org.fenlario.iam2.entity.IAM2VirtualIDAttributeVO_;
import org.fenlario.iam2.entity.IAM2VirtualIDRoleRefVO;
import org.fenlario.iam2.entity.IAM2VirtualIDVO;
import org.fenlario.iam2.entity.IAM2VirtualIDVO_;
import org.fenlario.iam2.entity.State;
import org.fenlario.iam2.rbac.IAM2AuthorizationBackend;
import org.fenlario.identity.AccountLoginExtensionPoint;
import org.fenlario.identity.AccountLoginStruct;
import org.fenlario.identity.IdentityResourceGenerateExtensionPoint;
import org.fenlario.identity.rbac.PolicyCreationExtensionPoint;
import org.fenlario.identity.rbac.PolicyUtils;
import org.fenlario.loginControl.PasswordStrategyGlobalConfig;
import org.fenlario.query.APIZQLQueryMsg;
import org.fenlario.tag.TagManager;
import org.fenlario.twoFactorAuthentication.TwoFactorAuthenticationGlobalConfig;

/**
 * <p>The class is used for creating initial builtin admin resource, includes 
 * system admin, security admin, audit admin and their builtin roles. it also 
 * defines the apis of builtin policies for the initial resources.</p>
 */
public class IAM2PrivilegeAdminPolicyHelper implements Component, AccountLoginExtensionPoint, PolicyCreationExtensionPoint,
        GlobalApiMessageInterceptor, IdentityResourceGenerateExtensionPoint, IAM2AttributeCalculateExtensionPoint {
    /**
     * Used only in prepareResources, to put the password-not-changed system tag on each built-in
     * virtual ID when it is first created.
     */
    @Autowired
    private TagManager tagMgr;
    /**
     * Used only in prepareResources, to persist new roles, statements, virtual IDs, role refs and
     * attributes.
     */
    @Autowired
    private DatabaseFacade dbf;

    /**
     * Filled once in staticInit with exactly the role and policy management API names from
     * getPermissionExceptIdentity. Those names are then removed from systemAdminApis, and the
     * system admin role validator rejects any Allow action that matches one of them.
     */
    public static Set<String> systemAdminBlackList = new HashSet<>();
    /**
     * Filled in staticInit with the role/policy APIs, ZQL query, global config query/update, image
     * and VM security level APIs, the basic privilege-admin actions and every sync-call API. The
     * security role validator accepts only Allow actions that match one of these.
     */
    public static Set<String> securityAdminWhiteList = new HashSet<>();
    /**
     * Filled in staticInit with every sync-call API plus the basic privilege-admin actions. It is
     * the only source the audit role validator accepts actions from.
     */
    public static Set<String> auditAdminWhiteList = new HashSet<>();
    /**
     * Reassigned in staticInit to a fresh list, replacing this initial empty list.
     * prepareResources writes it as the Allow actions of the system admin role.
     */
    public static List<String> systemAdminApis = new ArrayList<>();

    /**
     * Built once in staticInit from a copy of auditAdminWhiteList. Adding names to the set
     * afterwards does not change this JSON, which prepareResources writes into the audit admin
     * role statement on every run.
     */
    public static String readAPIsForAuditAdminJSONStatement;
    /**
     * Built once in staticInit from a copy of securityAdminWhiteList. prepareResources writes this
     * text into the security admin role statement on every run.
     */
    public static String permittedAPIsForSecurityAdminJSONStatement;

    /**
     * Fixed uuids let prepareResources test whether each built-in row already exists, and let the
     * validate methods recognise the built-in roles and virtual IDs regardless of their names.
     */
    public final static String SECURITY_ADMIN_ROLE_UUID = "58db081b0bbf4e93b63dc4ac90a423ad";
    public final static String SECURITY_ADMIN_ROLE_NAME = "SECURITY_ADMIN_ROLE";
    public final static String SECURITY_ADMIN_ROLE_IDENTITY = "SECURITY_ADMIN";

    public final static String SECURITY_ADMIN_UUID = "9b44d7b3ce36418685b53c236b901160";
    public final static String SECURITY_ADMIN_NAME = "secadmin";

    /**
     * Written verbatim into the password column only when the security admin virtual ID is first
     * created. getLoginEntry compares the stored column directly against the supplied password.
     */
    public final static String INITIAL_SECURITY_ADMIN_PASSWORD = "c518f35b1b12080dd61ccd1638187f6fcf2dd134a641f563761e832fc0dbfbee82f8d3391a8c3d454cab272931cd958a17734dd7aaf7275caebc410d1f5ffb29";

    public final static String AUDIT_ADMIN_ROLE_UUID = "434a5e418a114714848bb0923acfbb9c";
    public final static String AUDIT_ADMIN_ROLE_NAME = "AUDIT_ADMIN_ROLE";
    public final static String AUDIT_ADMIN_ROLE_IDENTITY = "AUDIT_ADMIN";

    public final static String AUDIT_ADMIN_UUID = "e2e2cf3ae26c44379ab0bb4c7bc1e77e";
    public final static String AUDIT_ADMIN_NAME = "secauditor";

    public final static String INITIAL_AUDIT_ADMIN_PASSWORD = "ee4863a6cc35490f315956d8fe60e12ddb2a87c8d730f3f418fe7c9858629f6605cc93a4a5d5d99d9e7df4b63ddfb20f5304744cbd52188a5363b29448fa348e";

    public final static String SYSTEM_ADMIN_ROLE_UUID = "2069fe8ff0fb49efac0d4db3650a8076";
    public final static String SYSTEM_ADMIN_ROLE_NAME = "SYSTEM_ADMIN_ROLE";
    public final static String SYSTEM_ADMIN_ROLE_IDENTITY = "SYSTEM_ADMIN";

    public final static String SYSTEM_ADMIN_UUID = "274fdae86f4d4dda8d50c02ca7521fac";
    public final static String SYSTEM_ADMIN_NAME = "sysadmin";

    public final static String INITIAL_SYSTEM_ADMIN_PASSWORD = "dcdddd6775c861553e6eaab0ef89ceddbd1a3bbaa37d493fea8652d5fecf2b2b7b33083e7c229365af7aff71217c32a3252112575ee930219f73f80cb5c1ff83";

    /**
     * Its string form is what getIdentityType reports for this resource generator.
     */
    private static final IdentityType identityType = new IdentityType("PRIVILEGE_ADMIN");

    /**
     * Checks only the three fixed uuids, so a virtual ID that later gains an admin attribute is
     * not counted. A null argument throws NullPointerException because equals is called on it.
     */
    static boolean isInitialPrivilegeAdmin(String virtualIDUuid) {
        return virtualIDUuid.equals(AUDIT_ADMIN_UUID) || virtualIDUuid.equals(SECURITY_ADMIN_UUID) || virtualIDUuid.equals(SYSTEM_ADMIN_UUID);
    }

    /**
     * Everything read by prepareResources, intercept and the role validators is built here: the
     * lists, the JSON statements and systemAdminApis. All of it must be filled before resources
     * are prepared. The validators it installs refer to the static sets, not copies, so they see
     * later additions to those sets.
     */
    @StaticInit(order = -999)
    private static void staticInit() {
        // Gathers the allowed actions of every RBAC role named "privilege-admin-basic-roles". If
        // no such role is registered the set is empty, and the two whitelists then hold only the
        // explicit and query APIs.
        Set<String> normalPermissions = RBAC.roles.stream()
                .filter(p -> p.getName() != null && p.getName().equals("privilege-admin-basic-roles"))
                .flatMap(p -> p.getAllowedActions().stream())
                .collect(Collectors.toSet());

        securityAdminWhiteList.addAll(getPermissionExceptIdentity());
        securityAdminWhiteList.add(APIZQLQueryMsg.class.getName());
        securityAdminWhiteList.add(APIQueryGlobalConfigMsg.class.getName());
        securityAdminWhiteList.add(APIUpdateGlobalConfigMsg.class.getName());
        securityAdminWhiteList.add(APISetImageSecurityLevelMsg.class.getName());
        securityAdminWhiteList.add(APISetVmSecurityLevelMsg.class.getName());

        systemAdminBlackList.addAll(getPermissionExceptIdentity());

        // Takes every registered API message class that implements APISyncCallMessage and keeps
        // its fully qualified name. Both the audit and security whitelists get this full list.
        List<String> queryApis = APIMessage.apiMessageClasses.stream()
                .filter(APISyncCallMessage.class::isAssignableFrom)
                .map(Class::getName)
                .collect(Collectors.toList());

        auditAdminWhiteList.addAll(queryApis);
        auditAdminWhiteList.addAll(normalPermissions);

        securityAdminWhiteList.addAll(normalPermissions);
        securityAdminWhiteList.addAll(queryApis);

        // The sets are copied into new lists here, so the statement reflects their contents at
        // this moment only.
        readAPIsForAuditAdminJSONStatement = PolicyStatement.builder()
                .name("read-apis-for-audit-admin")
                .effect(StatementEffect.Allow)
                .actions(new ArrayList<>(auditAdminWhiteList))
                .build().toJSON();

        permittedAPIsForSecurityAdminJSONStatement = PolicyStatement.builder()
                .name("apis-for-security-admin")
                .effect(StatementEffect.Allow)
                .actions(new ArrayList<>(securityAdminWhiteList))
                .build().toJSON();

        // Takes the union of the admin-only and normal APIs of every RBAC permission and drops
        // duplicates across permissions. For example, two permissions that both list the same
        // query API contribute it once.
        systemAdminApis = RBAC.permissions.stream().flatMap(p -> {
            Set<String> apis = new HashSet<>();
            apis.addAll(p.getAdminOnlyAPIs());
            apis.addAll(p.getNormalAPIs());
            return apis.stream();
        }).distinct().collect(Collectors.toList());
        // Exact string removal. Any identity API that appears in a permission's lists is dropped
        // from the system admin role, so that role never grants role or policy management.
        systemAdminApis.removeAll(systemAdminBlackList);

        RoleIdentity systemRoleIdentity = new RoleIdentity(SYSTEM_ADMIN_ROLE_IDENTITY);
        // Looks only at Allow statements, so a system-admin-identity role may still carry Deny
        // statements naming blacklisted APIs. Every Allow action whose pattern matches any
        // blacklisted class is collected, and one exception lists all of them. For example, an
        // action for APICreateRoleMsg is rejected, while an action for a VM API passes.
        systemRoleIdentity.installRoleIdentityValidator((identity, policyStatements) -> {
            Set<String> matchedApis = new HashSet<>();
            for (PolicyStatement st : policyStatements) {
                if (!st.getEffect().equals(StatementEffect.Allow)) {
                    continue;
                }
                matchedApis.addAll(st.getActions().stream().filter(action ->
                    systemAdminBlackList.stream().anyMatch(apiName -> isMatch(action, apiName))).collect(Collectors.toList()));
            }
            if (matchedApis.isEmpty()){
                return;
            }
            throw new ApiMessageInterceptionException(Platform.argerr("action: %s, is not supported for role identity: %s",
                    matchedApis, identity.toString()));
        });

        RoleIdentity auditRoleIdentity = new RoleIdentity(AUDIT_ADMIN_ROLE_IDENTITY);
        // Works the opposite way to the system validator. An Allow action is rejected when its
        // pattern matches none of the whitelisted names, so anything outside query and basic
        // actions, such as a create-VM API, makes the whole statement set fail. Deny statements
        // are ignored.
        auditRoleIdentity.installRoleIdentityValidator((identity, policyStatements) -> {
            Set<String> unmatchedApis = new HashSet<>();
            for (PolicyStatement st : policyStatements) {
                if (!st.getEffect().equals(StatementEffect.Allow)) {
                    continue;
                }
                unmatchedApis.addAll(st.getActions().stream().filter(action ->
                        auditAdminWhiteList.stream().noneMatch(apiName -> isMatch(action, apiName))).collect(Collectors.toList()));
            }
            if (unmatchedApis.isEmpty()){
                return;
            }
            throw new ApiMessageInterceptionException(Platform.argerr("action: %s, is not supported for role identity: %s",
                    unmatchedApis, identity.toString()));
        });

        RoleIdentity securityRoleIdentity = new RoleIdentity(SECURITY_ADMIN_ROLE_IDENTITY);
        // Same whitelist rule as the audit validator, but checked against securityAdminWhiteList.
        // The role/policy, global-config and security-level APIs pass here, although the audit
        // identity would reject them.
        securityRoleIdentity.installRoleIdentityValidator((identity, policyStatements) -> {
            Set<String> unmatchedApis = new HashSet<>();
            for (PolicyStatement st : policyStatements) {
                if (!st.getEffect().equals(StatementEffect.Allow)) {
                    continue;
                }
                unmatchedApis.addAll(st.getActions().stream().filter(action ->
                        securityAdminWhiteList.stream().noneMatch(apiName -> isMatch(action, apiName))).collect(Collectors.toList()));
            }
            if (unmatchedApis.isEmpty()){
                return;
            }
            throw new ApiMessageInterceptionException(Platform.argerr("action: %s, is not supported for role identity: %s",
                    unmatchedApis, identity.toString()));
        });

        // Registers one new IAM2PrivilegeAdminAPIRequestChecker instance with the authorization
        // backend, once per class initialization.
        IAM2AuthorizationBackend.installPreApiRequestChecker(new IAM2PrivilegeAdminAPIRequestChecker());
    }

    /**
     * One matcher is shared by every validator lambda through isMatch.
     */
    private static PolicyMatcher policyMatcher = new PolicyMatcher();

    /**
     * The policy action is turned into an API-name pattern before matching, so the action side may
     * cover several class names while apiClassName is always a single concrete name.
     */
    private static boolean isMatch(String action, String apiClassName) {
        return policyMatcher.match(PolicyUtils.apiNamePatternFromAction(action), apiClassName);
    }

    /**
     * These three attribute names are what prepareResources stores on the built-in virtual IDs.
     * isPrivilegeAdmin tests for any of them.
     */
    public static List<String> getPrivilegeAttributes() {
        return Arrays.asList(SystemAdmin.SYSTEM_ADMIN.getName(), SecurityAdmin.SECURITY_ADMIN.getName() , AuditAdmin.AUDIT_ADMIN.getName());
    }

    /**
     * True when the virtual ID has at least one attribute row carrying one of the three admin
     * attribute names. This covers any virtual ID given such an attribute, not just the built-in
     * three. Each call is a separate query.
     */
    public static boolean isPrivilegeAdmin(String uuid) {
        return Q.New(IAM2VirtualIDAttributeVO.class).in(IAM2AttributeAO_.name, getPrivilegeAttributes())
                .eq(IAM2VirtualIDAttributeVO_.virtualIDUuid, uuid).isExists();
    }

    /**
     * Returns a new fixed-size list on each call. The same names go into the security whitelist
     * and form the whole system blacklist.
     */
    private static List<String> getPermissionExceptIdentity() {
        return Arrays.asList(APIAddRolesToIAM2VirtualIDMsg.class.getName(), APIRemoveRolesFromIAM2VirtualIDMsg.class.getName(),
                APICreateRoleMsg.class.getName(), APIUpdateRoleMsg.class.getName(), APIDeleteRoleMsg.class.getName(),
                APIQueryRoleMsg.class.getName(), APIChangeRoleStateMsg.class.getName(), APIAttachPolicyToRoleMsg.class.getName(),
                APIAttachRoleToAccountMsg.class.getName(), APIDetachPolicyFromRoleMsg.class.getName(), APIDetachRoleFromAccountMsg.class.getName(),
                APIAddPolicyStatementsToRoleMsg.class.getName(), APIRemovePolicyStatementsFromRoleMsg.class.getName(),
                APICreatePolicyMsg.class.getName(), APIQueryPolicyMsg.class.getName(), APIAttachPolicyToUserGroupMsg.class.getName(),
                APIDetachPolicyFromUserGroupMsg.class.getName());
    }

    @Override
    public AccountLoginStruct getLoginEntry(String name, String password, String type) {
        // Runs inside a SQL batch. A type that is non-null and not "IAM2" returns null at once.
        // Otherwise the virtual ID is matched by name and password column equality, and a struct
        // is produced only when it is a privilege admin.
        return new SQLBatchWithReturn<AccountLoginStruct>() {
            @Override
            protected AccountLoginStruct scripts() {
                if (type!= null && !type.equals("IAM2")) {
                    return null;
                }

                IAM2VirtualIDVO vid = q(IAM2VirtualIDVO.class).eq(IAM2VirtualIDVO_.name, name)
                        .eq(IAM2VirtualIDVO_.password, password).find();
                if (vid == null) {
                    return null;
                }

                if (IAM2PrivilegeAdminPolicyHelper.isPrivilegeAdmin(vid.getUuid())) {
                    AccountLoginStruct struct = new AccountLoginStruct();
                    // Every privilege admin login is bound to this one fixed account uuid, the
                    // same one prepareResources uses as owner of the built-in roles, virtual IDs
                    // and role refs.
                    struct.setAccountUuid("36c27e8ff05c4780bf6d2fa65700f22e");
                    struct.setUserUuid(vid.getUuid());
                    struct.setResourceType(IAM2VirtualIDVO.class.getSimpleName());
                    return struct;
                }

                return null;
            }
        }.execute();
    }

    @Override
    public AccountLoginStruct getLoginEntryByName(String name, String accountType) {
        // Same flow as getLoginEntry but without a password check, and it also copies the virtual
        // ID's last operation date into the struct. Non-admin or unknown names give null.
        return new SQLBatchWithReturn<AccountLoginStruct>() {
            @Override
            protected AccountLoginStruct scripts() {
                if (accountType != null && !accountType.equals("IAM2")) {
                    return null;
                }

                IAM2VirtualIDVO vid = q(IAM2VirtualIDVO.class).eq(IAM2VirtualIDVO_.name, name).find();
                if (vid == null) {
                    return null;
                }

                if (IAM2PrivilegeAdminPolicyHelper.isPrivilegeAdmin(vid.getUuid())) {
                    AccountLoginStruct struct = new AccountLoginStruct();
                    struct.setAccountUuid("36c27e8ff05c4780bf6d2fa65700f22e");
                    struct.setUserUuid(vid.getUuid());
                    struct.setResourceType(IAM2VirtualIDVO.class.getSimpleName());
                    struct.setLastOpTime(vid.getLastOpDate());
                    return struct;
                }

                return null;
            }
        }.execute();
    }

    @Override
    public boolean checkPermission(SessionInventory session) {
        return new SQLBatchWithReturn<Boolean>() {
            @Override
            protected Boolean scripts() {
                // Sessions whose user is not a virtual ID, such as a plain account session, get
                // false without the security admin check.
                if (!q(IAM2VirtualIDVO.class).eq(ResourceVO_.uuid, session.getUserUuid()).isExists()) {
                    return false;
                }

                return SecurityAdmin.isSecurityAdmin(session.getUserUuid());
            }
        }.execute();
    }

    @Override
    public List<Class> getMessageClassToIntercept() {
        return null;
    }

    @Override
    public InterceptorPosition getPosition() {
        return InterceptorPosition.FRONT;
    }

    /**
     * Order matters. The exempt messages pass first, then name updates are validated, and only
     * then does the password-not-changed check run. A built-in admin still tagged can therefore
     * log in, query config or the management node, and update itself or its account. Any other
     * message throws NEED_CHANGE_PASSWORD when SANYUAN_INSTALLED is set. At most one of the four
     * later validators runs per message.
     */
    @Override
    public APIMessage intercept(APIMessage msg) throws ApiMessageInterceptionException {
        // some messages are allowed before password has been changed
        if (msg instanceof APIUpdateAccountMsg || msg instanceof APISessionMessage || msg instanceof APIQueryGlobalConfigMsg ||
                msg instanceof APIQueryManagementNodeMsg || msg instanceof LicenseMessage) {
            return msg;
        }

        // Returns before check(), which is what lets a user still carrying the
        // password-not-changed tag send the update that changes the password.
        if (msg instanceof APIUpdateIAM2VirtualIDMsg) {
            validate((APIUpdateIAM2VirtualIDMsg) msg);
            return msg;
        }

        // The password-change gate applies only when this property is set. Without it, the
        // per-message validators below still run.
        if (SanYuanGlobalProperty.SANYUAN_INSTALLED) {
            check(msg.getSession());
        }

        if (msg instanceof APIAddIAM2VirtualIDsToProjectMsg) {
            validate((APIAddIAM2VirtualIDsToProjectMsg) msg);
        } else if (msg instanceof APIAddRolesToIAM2VirtualIDMsg) {
            validate((APIAddRolesToIAM2VirtualIDMsg) msg);
        } else if (msg instanceof APIDeleteIAM2VirtualIDMsg) {
            validate((APIDeleteIAM2VirtualIDMsg) msg);
        } else if (msg instanceof APIRemoveRolesFromIAM2VirtualIDMsg) {
            validate((APIRemoveRolesFromIAM2VirtualIDMsg) msg);
        }

        return msg;
    }

    /**
     * A null name means this update does not rename, so password or other changes pass untouched.
     * Otherwise the three built-in admins can never be renamed, and no other virtual ID may take a
     * reserved name. For example, renaming some user to "secadmin" throws.
     */
    private void validate(APIUpdateIAM2VirtualIDMsg msg) {
        if (msg.getName() == null) {
            // not updating name
            return;
        }

        if (isInitialPrivilegeAdmin(msg.getVirtualIDUuid())) {
            throw new ApiMessageInterceptionException(Platform.argerr("the name of initial user can not be updated"));
        }

        if (isInitialAdminName(msg.getName())) {
            throw new ApiMessageInterceptionException(Platform.argerr("%s is a reserved name, please use another name", msg.getName()));
        }
    }

    /**
     * Exact, case-sensitive comparison against the three built-in names.
     */
    private boolean isInitialAdminName(String name) {
        return SYSTEM_ADMIN_NAME.equals(name) || SECURITY_ADMIN_NAME.equals(name) || AUDIT_ADMIN_NAME.equals(name);
    }

    /**
     * Quietly does nothing for a missing session or user uuid, or when the user is not a virtual
     * ID. The tag it looks for is created for each built-in admin in prepareResources.
     */
    private void check(SessionInventory session) {
        if (session == null || session.getUserUuid() == null) {
            return;
        }

        new SQLBatch() {
            @Override
            protected void scripts() {
                String virtualIDUuid = session.getUserUuid();
                if (!Q.New(IAM2VirtualIDVO.class).eq(ResourceVO_.uuid, virtualIDUuid).isExists()) {
                    return;
                }

                if (IAM2SystemTags.IAM2_VIRTUAL_ID_PASSWORD_NOT_CHANGED.hasTag(virtualIDUuid)) {
                    throw new OperationFailureException(Platform.err(IdentityErrors.NEED_CHANGE_PASSWORD,
                            "VirtualID[uuid:%s] need to change initial password before do any other operation", virtualIDUuid));
                }
            }
        }.execute();
    }

    /**
     * Each built-in admin may not lose its own built-in role. Other roles may be removed from it,
     * and a built-in role may be removed from any other virtual ID. For example, removing
     * AUDIT_ADMIN_ROLE_UUID from the security admin passes this check.
     */
    private void validate(APIRemoveRolesFromIAM2VirtualIDMsg msg) {
        if (msg.getVirtualIDUuid().equals(AUDIT_ADMIN_UUID) && msg.getRoleUuids().contains(AUDIT_ADMIN_ROLE_UUID)) {
            throw new ApiMessageInterceptionException(Platform.argerr("cannot remove builtin audit admin role from builtin audit admin."));
        }

        if (msg.getVirtualIDUuid().equals(SECURITY_ADMIN_UUID) && msg.getRoleUuids().contains(SECURITY_ADMIN_ROLE_UUID)) {
            throw new ApiMessageInterceptionException(Platform.argerr("cannot remove builtin security admin role from builtin security admin."));
        }

        if (msg.getVirtualIDUuid().equals(SYSTEM_ADMIN_UUID) && msg.getRoleUuids().contains(SYSTEM_ADMIN_ROLE_UUID)) {
            throw new ApiMessageInterceptionException(Platform.argerr("cannot remove builtin system admin role from builtin system admin."));
        }
    }

    /**
     * Protects only the three fixed uuids. Other virtual IDs that carry an admin attribute are not
     * blocked here.
     */
    private void validate(APIDeleteIAM2VirtualIDMsg msg) {
        if (msg.getVirtualIDUuid().equals(AUDIT_ADMIN_UUID)) {
            throw new ApiMessageInterceptionException(Platform.argerr("cannot delete builtin audit admin."));
        }

        if (msg.getVirtualIDUuid().equals(SECURITY_ADMIN_UUID)) {
            throw new ApiMessageInterceptionException(Platform.argerr("cannot delete builtin security admin."));
        }

        if (msg.getVirtualIDUuid().equals(SYSTEM_ADMIN_UUID)) {
            throw new ApiMessageInterceptionException(Platform.argerr("cannot delete builtin system admin."));
        }
    }

    /**
     * Roles whose identity is null are left out, so a request mixing one identity with
     * identity-less roles passes the first test. If the requested roles name two or more
     * identities, the request is rejected. If they name none, nothing else is checked.
     */
    private void validate(APIAddRolesToIAM2VirtualIDMsg msg) {
        List<String> identityList = Q.New(RoleVO.class)
                .select(RoleVO_.identity)
                .notNull(RoleVO_.identity)
                .in(ResourceVO_.uuid, msg.getRoleUuids())
                .listValues();
        Set<String> identitySet = new HashSet<>(identityList);
        if (identitySet.size() > 1) {
            throw new ApiMessageInterceptionException(Platform.argerr("Confirm the roles you want to add have same identity"));
        }

        if (identitySet.isEmpty()) {
            return;
        }

        // Counts roles already attached to the virtual ID whose identity differs from the
        // requested one. For example, a virtual ID holding a SECURITY_ADMIN role that is asked to
        // take an AUDIT_ADMIN role gives a count of 1 and is rejected. Attached roles with a null
        // identity are not counted, because in SQL a NULL NOT IN comparison is not true.
        Long roleIdentityCount = SQL.New("SELECT count(role) from RoleVO role, IAM2VirtualIDRoleRefVO ref where ref.virtualIDUuid = :virtualIDUuid and role.uuid = ref.roleUuid and role.identity not in (:roleIdentity)", Long.class)
                .param("virtualIDUuid", msg.getVirtualIDUuid())
                .param("roleIdentity", identitySet).find();

        if (roleIdentityCount > 0) {
            throw new ApiMessageInterceptionException(Platform.argerr("Cannot add role: %s with identity: %s to virtualID[uuid:%s]",
                    msg.getRoleUuids(), identitySet, msg.getVirtualIDUuid()));
        }
    }

    /**
     * Runs isPrivilegeAdmin once per listed uuid and reports every match in one error, joined with
     * commas. For example, adding sysadmin and secadmin together names both uuids.
     */
    private void validate(APIAddIAM2VirtualIDsToProjectMsg msg) {
        List<String> privilegeAdminUuids = msg.getVirtualIDUuids().stream()
                .filter(IAM2PrivilegeAdminPolicyHelper::isPrivilegeAdmin).collect(Collectors.toList());
        if (!privilegeAdminUuids.isEmpty()) {
            throw new ApiMessageInterceptionException(Platform.argerr("can not add privilege admin[uuids:%s] to project[uuid:%s]",
                    String.join(",", privilegeAdminUuids), msg.getProjectUuid()));
        }
    }

    @Override
    public String getIdentityType() {
        return identityType.toString();
    }

    /**
     * Roles are handled before virtual IDs because the role refs created later point at the role
     * uuids. Missing roles are created with their statement. Existing roles get their identity and
     * statement text overwritten with the current static values. Virtual IDs are created only when
     * missing and never updated, so a changed password or added role survives restarts.
     */
    @Override
    public void prepareResources() {
        if (!Q.New(RoleVO.class).eq(ResourceVO_.uuid, AUDIT_ADMIN_ROLE_UUID).isExists()) {
            RoleVO role = new RoleVO();
            role.setUuid(AUDIT_ADMIN_ROLE_UUID);
            role.setAccountUuid("36c27e8ff05c4780bf6d2fa65700f22e");
            role.setName(AUDIT_ADMIN_ROLE_NAME);
            role.setDescription(role.getName());
            role.setType(RoleType.PredefinedBySystem);
            role.setIdentity(AUDIT_ADMIN_ROLE_IDENTITY);
            dbf.persist(role);

            RolePolicyStatementVO rs = new RolePolicyStatementVO();
            rs.setRoleUuid(role.getUuid());
            rs.setUuid(Platform.getUuid());
            rs.setStatement(readAPIsForAuditAdminJSONStatement);
            dbf.persist(rs);
        } else {
            // The statement update matches on roleUuid alone, so every statement row of the
            // built-in audit role gets the same JSON, including any extra statements added to that
            // role.
            SQL.New(RoleVO.class)
                    .eq(ResourceVO_.uuid, AUDIT_ADMIN_ROLE_UUID)
                    .set(RoleVO_.identity, AUDIT_ADMIN_ROLE_IDENTITY)
                    .update();

            SQL.New(RolePolicyStatementVO.class)
                    .eq(RolePolicyStatementVO_.roleUuid, AUDIT_ADMIN_ROLE_UUID)
                    .set(RolePolicyStatementVO_.statement, readAPIsForAuditAdminJSONStatement)
                    .update();
        }

        if (!Q.New(RoleVO.class).eq(ResourceVO_.uuid, SECURITY_ADMIN_ROLE_UUID).isExists()) {
            RoleVO role = new RoleVO();
            role.setUuid(SECURITY_ADMIN_ROLE_UUID);
            role.setAccountUuid("36c27e8ff05c4780bf6d2fa65700f22e");
            role.setName(SECURITY_ADMIN_ROLE_NAME);
            role.setDescription(role.getName());
            role.setType(RoleType.PredefinedBySystem);
            role.setIdentity(SECURITY_ADMIN_ROLE_IDENTITY);
            dbf.persist(role);

            RolePolicyStatementVO rs = new RolePolicyStatementVO();
            rs.setRoleUuid(role.getUuid());
            rs.setUuid(Platform.getUuid());
            rs.setStatement(permittedAPIsForSecurityAdminJSONStatement);
            dbf.persist(rs);
        } else {
            // Same refresh as for the audit role: every statement row of the security role is set
            // to the current security JSON.
            SQL.New(RoleVO.class)
                    .eq(ResourceVO_.uuid, SECURITY_ADMIN_ROLE_UUID)
                    .set(RoleVO_.identity, SECURITY_ADMIN_ROLE_IDENTITY)
                    .update();

            SQL.New(RolePolicyStatementVO.class)
                    .eq(RolePolicyStatementVO_.roleUuid, SECURITY_ADMIN_ROLE_UUID)
                    .set(RolePolicyStatementVO_.statement, permittedAPIsForSecurityAdminJSONStatement)
                    .update();
        }

        if (!Q.New(RoleVO.class).eq(ResourceVO_.uuid, SYSTEM_ADMIN_ROLE_UUID).isExists()) {
            RoleVO role = new RoleVO();
            role.setUuid(SYSTEM_ADMIN_ROLE_UUID);
            role.setAccountUuid("36c27e8ff05c4780bf6d2fa65700f22e");
            role.setName(SYSTEM_ADMIN_ROLE_NAME);
            role.setDescription(role.getName());
            role.setType(RoleType.PredefinedBySystem);
            role.setIdentity(SYSTEM_ADMIN_ROLE_IDENTITY);
            dbf.persist(role);

            RolePolicyStatementVO rs = new RolePolicyStatementVO();
            rs.setRoleUuid(role.getUuid());
            rs.setUuid(Platform.getUuid());
            // Unlike the other two statements, this one is built here at each run from
            // systemAdminApis and carries no name.
            rs.setStatement(PolicyStatement.builder()
                    .effect(StatementEffect.Allow)
                    .actions(systemAdminApis)
                    .build().toJSON());
            dbf.persist(rs);

        } else {
            SQL.New(RoleVO.class)
                    .eq(ResourceVO_.uuid, SYSTEM_ADMIN_ROLE_UUID)
                    .set(RoleVO_.identity, SYSTEM_ADMIN_ROLE_IDENTITY)
                    .update();

            // Every statement row of the system role is replaced with a freshly built Allow
            // statement over the current systemAdminApis.
            SQL.New(RolePolicyStatementVO.class)
                    .eq(RolePolicyStatementVO_.roleUuid, SYSTEM_ADMIN_ROLE_UUID)
                    .set(RolePolicyStatementVO_.statement, PolicyStatement.builder()
                            .effect(StatementEffect.Allow)
                            .actions(systemAdminApis)
                            .build().toJSON())
                    .update();
        }

        // Creating the security admin takes four writes: the enabled virtual ID with the initial
        // password, the inherent password-not-changed tag (which makes check() demand a password
        // change), a ref to the security admin role, and a System attribute whose name makes
        // isPrivilegeAdmin and the login lookups treat it as a privilege admin.
        if (!Q.New(IAM2VirtualIDVO.class).eq(ResourceVO_.uuid, SECURITY_ADMIN_UUID).isExists()) {
            IAM2VirtualIDVO virtualIDVO = new IAM2VirtualIDVO();
            virtualIDVO.setUuid(SECURITY_ADMIN_UUID);
            virtualIDVO.setName(SECURITY_ADMIN_NAME);
            virtualIDVO.setPassword(INITIAL_SECURITY_ADMIN_PASSWORD);
            virtualIDVO.setState(State.Enabled);
            virtualIDVO.setType(IAM2Manager.type.toString());
            virtualIDVO.setAccountUuid("36c27e8ff05c4780bf6d2fa65700f22e");
            dbf.persist(virtualIDVO);

            tagMgr.createInherentSystemTag(virtualIDVO.getUuid(), IAM2SystemTags.IAM2_VIRTUAL_ID_PASSWORD_NOT_CHANGED.getTagFormat(),
                    IAM2VirtualIDVO.class.getSimpleName());

            IAM2VirtualIDRoleRefVO ref = new IAM2VirtualIDRoleRefVO();
            ref.setVirtualIDUuid(virtualIDVO.getUuid());
            ref.setRoleUuid(SECURITY_ADMIN_ROLE_UUID);
            ref.setTargetAccountUuid("36c27e8ff05c4780bf6d2fa65700f22e");
            dbf.persist(ref);

            IAM2VirtualIDAttributeVO attributeVO = new IAM2VirtualIDAttributeVO();
            attributeVO.setUuid(Platform.getUuid());
            attributeVO.setVirtualIDUuid(virtualIDVO.getUuid());
            attributeVO.setType(AttributeType.System);
            attributeVO.setName(SecurityAdmin.SECURITY_ADMIN.getName());
            dbf.persist(attributeVO);
        }

        // Same four writes as for the security admin, using the audit admin name, password, role
        // and attribute.
        if (!Q.New(IAM2VirtualIDVO.class).eq(ResourceVO_.uuid, AUDIT_ADMIN_UUID).isExists()) {
            IAM2VirtualIDVO virtualIDVO = new IAM2VirtualIDVO();
            virtualIDVO.setUuid(AUDIT_ADMIN_UUID);
            virtualIDVO.setName(AUDIT_ADMIN_NAME);
            virtualIDVO.setPassword(INITIAL_AUDIT_ADMIN_PASSWORD);
            virtualIDVO.setState(State.Enabled);
            virtualIDVO.setType(IAM2Manager.type.toString());
            virtualIDVO.setAccountUuid("36c27e8ff05c4780bf6d2fa65700f22e");
            dbf.persist(virtualIDVO);

            tagMgr.createInherentSystemTag(virtualIDVO.getUuid(), IAM2SystemTags.IAM2_VIRTUAL_ID_PASSWORD_NOT_CHANGED.getTagFormat(),
                    IAM2VirtualIDVO.class.getSimpleName());

            IAM2VirtualIDRoleRefVO ref = new IAM2VirtualIDRoleRefVO();
            ref.setVirtualIDUuid(virtualIDVO.getUuid());
            ref.setRoleUuid(AUDIT_ADMIN_ROLE_UUID);
            ref.setTargetAccountUuid("36c27e8ff05c4780bf6d2fa65700f22e");
            dbf.persist(ref);

            IAM2VirtualIDAttributeVO attributeVO = new IAM2VirtualIDAttributeVO();
            attributeVO.setUuid(Platform.getUuid());
            attributeVO.setVirtualIDUuid(virtualIDVO.getUuid());
            attributeVO.setType(AttributeType.System);
            attributeVO.setName(AuditAdmin.AUDIT_ADMIN.getName());
            dbf.persist(attributeVO);
        }

        // Same four writes as for the security admin, using the system admin name, password, role
        // and attribute.
        if (!Q.New(IAM2VirtualIDVO.class).eq(ResourceVO_.uuid, SYSTEM_ADMIN_UUID).isExists()) {
            IAM2VirtualIDVO virtualIDVO = new IAM2VirtualIDVO();
            virtualIDVO.setUuid(SYSTEM_ADMIN_UUID);
            virtualIDVO.setName(SYSTEM_ADMIN_NAME);
            virtualIDVO.setPassword(INITIAL_SYSTEM_ADMIN_PASSWORD);
            virtualIDVO.setState(State.Enabled);
            virtualIDVO.setType(IAM2Manager.type.toString());
            virtualIDVO.setAccountUuid("36c27e8ff05c4780bf6d2fa65700f22e");
            dbf.persist(virtualIDVO);

            tagMgr.createInherentSystemTag(virtualIDVO.getUuid(), IAM2SystemTags.IAM2_VIRTUAL_ID_PASSWORD_NOT_CHANGED.getTagFormat(),
                    IAM2VirtualIDVO.class.getSimpleName());


            IAM2VirtualIDRoleRefVO ref = new IAM2VirtualIDRoleRefVO();
            ref.setVirtualIDUuid(virtualIDVO.getUuid());
            ref.setRoleUuid(SYSTEM_ADMIN_ROLE_UUID);
            ref.setTargetAccountUuid("36c27e8ff05c4780bf6d2fa65700f22e");
            dbf.persist(ref);

            IAM2VirtualIDAttributeVO attributeVO = new IAM2VirtualIDAttributeVO();
            attributeVO.setUuid(Platform.getUuid());
            attributeVO.setVirtualIDUuid(virtualIDVO.getUuid());
            attributeVO.setType(AttributeType.System);
            attributeVO.setName(SystemAdmin.SYSTEM_ADMIN.getName());
            dbf.persist(attributeVO);
        }
    }

    @Override
    public boolean start() {
        // The reset guards are installed when the component starts, not during static init.
        installResetGlobalConfigExtensions();
        return true;
    }

    private void installResetGlobalConfigExtensions() {
        // One shared guard for every listed config. It does nothing unless SANYUAN_INSTALLED is
        // set. When the resetting session's user is a system admin, it throws
        // SkipResetGlobalConfigException for that config, while other users' resets go ahead.
        GlobalConfigBeforeResetExtensionPoint ext = session -> {
            if (!SanYuanGlobalProperty.SANYUAN_INSTALLED) {
                return;
            }

            if (SystemAdmin.isSystemAdmin(session.getUserUuid())) {
                throw new SkipResetGlobalConfigException();
            }
        };

        // prevent system admin resetting password strategy global configs
        PasswordStrategyGlobalConfig.ENABLE_FORCE_CHANGE_PASSWORD_PERIOD.installBeforeResetExtension(ext);
        PasswordStrategyGlobalConfig.FORCE_CHANGE_PASSWORD_PERIOD.installBeforeResetExtension(ext);
        PasswordStrategyGlobalConfig.ENABLE_HISTORICAL_PASSWORD_COMPARE.installBeforeResetExtension(ext);
        PasswordStrategyGlobalConfig.HISTORICAL_PASSWORD_NUM.installBeforeResetExtension(ext);
        PasswordStrategyGlobalConfig.ENABLE_LOCK_LOGIN_ATTEMPTS_MAXIMUM.installBeforeResetExtension(ext);
        PasswordStrategyGlobalConfig.LOCK_LOGIN_ATTEMPTS_MAXIMUM.installBeforeResetExtension(ext);
        PasswordStrategyGlobalConfig.LOCK_LOGIN_PERIOD.installBeforeResetExtension(ext);
        PasswordStrategyGlobalConfig.PASSWORD_STRENGTH_CHECK_CONFIG.installBeforeResetExtension(ext);

        // these configs are related to two factor authentication
        TwoFactorAuthenticationGlobalConfig.ENABLE_TWOFA_ATUH.installBeforeResetExtension(ext);
    }

    @Override
    public boolean stop() {
        return true;
    }

    /**
     * The checks run in a fixed order (system, then security, then audit), so a virtual ID holding
     * several admin identities gets the first one found. Roles in excludeRoleUuids are ignored.
     * For example, a virtual ID with system and audit roles that excludes the system role uuid
     * gets AuditAdmin. With no match it returns null.
     */
    @Override
    public AttributeAction getAdminAttributeAction(String virtualIDUuid, List<String> excludeRoleUuids) {
        if (isPrivilegeAdminRoleAttached(SYSTEM_ADMIN_ROLE_IDENTITY, virtualIDUuid,  excludeRoleUuids)) {
            return new SystemAdmin();
        }

        if (isPrivilegeAdminRoleAttached(SECURITY_ADMIN_ROLE_IDENTITY, virtualIDUuid, excludeRoleUuids)) {
            return new SecurityAdmin();
        }

        if (isPrivilegeAdminRoleAttached(AUDIT_ADMIN_ROLE_IDENTITY, virtualIDUuid, excludeRoleUuids)) {
            return new AuditAdmin();
        }
        
        return null;
    }

    /**
     * Counts the role refs of this virtual ID whose role carries the given identity. The exclusion
     * clause and its parameter are added under the same condition, so the query text and its bound
     * parameters always match, and an empty exclusion list behaves like null.
     */
    private boolean isPrivilegeAdminRoleAttached(String roleIdentity, String virtualIDUuid, List<String> excludeRoleUuids) {
        String sql = "select count (*) from IAM2VirtualIDRoleRefVO ref, RoleVO role" +
                " where ref.roleUuid = role.uuid" +
                " and ref.virtualIDUuid = :virtualIDUuid" +
                " and role.identity = :roleIdentity ";

        if (excludeRoleUuids != null && !excludeRoleUuids.isEmpty()) {
            sql += "and role.uuid not in (:excludeRoleUuids)";
        }

        SQL query =  SQL.New(sql, Long.class)
                .param("virtualIDUuid", virtualIDUuid)
                .param("roleIdentity", roleIdentity);

        if (excludeRoleUuids != null && !excludeRoleUuids.isEmpty()) {
            query.param("excludeRoleUuids", excludeRoleUuids);
        }

        if ((Long) query.find() > 0) {
            return true;
        }
        return false;
    }
}
