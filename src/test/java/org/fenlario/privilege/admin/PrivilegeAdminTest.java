/*
 * Tests the privilege-admin rules end to end by booting a ManagementNode over an in-memory H2
 * database and sending it API calls as JSON text, then checking the replies, the stored rows or
 * the helper's static lists. Every test starts on a database named by a fresh uuid, so no test
 * sees rows left by another. call, ok and fails wrap a message class name and its fields into a
 * one-key JSON object and assert the reply's success flag. A login makes the named admin's lists
 * and checks apply to the calls that follow it, and until a test logs in its calls are not bound
 * by them.
 */
package org.fenlario.privilege.admin;

import static org.fenlario.privilege.admin.IAM2PrivilegeAdminPolicyHelper.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.fenlario.core.Platform;
import org.fenlario.core.db.Q;
import org.fenlario.core.db.SQL;
import org.fenlario.header.errorcode.OperationFailureException;
import org.fenlario.header.identity.SessionInventory;
import org.fenlario.header.identity.role.RolePolicyStatementVO;
import org.fenlario.header.identity.role.RolePolicyStatementVO_;
import org.fenlario.header.identity.role.RoleVO;
import org.fenlario.header.identity.role.RoleVO_;
import org.fenlario.header.identity.role.api.APICreateRoleMsg;
import org.fenlario.header.identity.role.api.APIQueryRoleMsg;
import org.fenlario.header.vo.ResourceVO_;
import org.fenlario.iam2.IAM2SystemTags;
import org.fenlario.iam2.api.APICreateIAM2VirtualIDMsg;
import org.fenlario.iam2.api.APIUpdateIAM2VirtualIDMsg;
import org.fenlario.iam2.entity.IAM2AttributeAO_;
import org.fenlario.iam2.entity.IAM2VirtualIDAttributeInventory;
import org.fenlario.iam2.entity.IAM2VirtualIDAttributeVO;
import org.fenlario.iam2.entity.IAM2VirtualIDAttributeVO_;
import org.fenlario.iam2.entity.IAM2VirtualIDRoleRefVO;
import org.fenlario.iam2.entity.IAM2VirtualIDRoleRefVO_;
import org.fenlario.iam2.entity.IAM2VirtualIDVO;
import org.fenlario.iam2.entity.IAM2VirtualIDVO_;
import org.fenlario.standin.ManagementNode;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PrivilegeAdminTest {
    /**
     * Both constants are fully qualified class names, the form that the admin lists hold and that
     * policy statements name as actions.
     */
    private static final String CREATE_ROLE = APICreateRoleMsg.class.getName();
    private static final String CREATE_ID = APICreateIAM2VirtualIDMsg.class.getName();
    /**
     * Lets tests call helper methods directly, with no API message and no session involved.
     */
    private final IAM2PrivilegeAdminPolicyHelper helper = new IAM2PrivilegeAdminPolicyHelper();
    private ManagementNode node;

    /**
     * Turns sanyuan mode off for every test; tests that need it boot a second time with a new
     * database.
     */
    @BeforeEach
    void boot() throws Exception {
        boot(false, Platform.getUuid());
    }

    private void boot(boolean sanYuan, String db) throws Exception {
        // Set before ManagementNode.boot so that the start reads the new value; changing it on a
        // node that is already running has no effect that these tests rely on.
        System.setProperty("sanyuan.installed", String.valueOf(sanYuan));
        // DB_CLOSE_DELAY=-1 keeps an H2 in-memory database alive after its last connection closes,
        // which the restart test relies on when it boots twice on the same name.
        node = ManagementNode.boot("jdbc:h2:mem:" + db + ";DB_CLOSE_DELAY=-1");
    }

    @AfterAll
    static void clear() {
        // Removes the property so that later test classes in the same JVM do not inherit a
        // leftover value.
        System.clearProperty("sanyuan.installed");
    }

    private JsonObject call(boolean success, String api, String fields) {
        // For example, call(true, "APIQueryRoleMsg", "{}") sends {"APIQueryRoleMsg":{}}. Every
        // single quote becomes a double quote, so a field value cannot contain a quote of its own.
        JsonObject reply = JsonParser.parseString(node.handle(("{'" + api + "':" + fields + "}").replace('\'', '"'))).getAsJsonObject();
        // The reply is passed as the failure message so that a wrong flag shows the whole error.
        assertEquals(success, reply.get("success").getAsBoolean(), reply.toString());
        return reply;
    }

    private JsonElement ok(String api, String fields) {
        // The inventory's shape depends on the API: a uuid string for creating a virtual ID, a
        // session object for login, and a list of attribute names for role changes.
        return call(true, api, fields).get("inventory");
    }

    private String fails(String api, String fields) {
        // Returned as JSON text so that tests can match substrings of both the error code and the
        // message.
        return call(false, api, fields).get("error").toString();
    }

    private void login(String name, String password) {
        ok("APILogInIAM2VirtualIDMsg", "{'name':'" + name + "','password':'" + password + "'}");
    }

    private String createVirtualID(String name) {
        // Reads the inventory as a string because creating a virtual ID answers with the new uuid.
        return ok("APICreateIAM2VirtualIDMsg", "{'name':'" + name + "','password':'p'}").getAsString();
    }

    private String update(String virtualIDUuid, String field, String value) {
        // For example, update("u1", "password", "y") gives {'virtualIDUuid':'u1','password':'y'}
        // before the quote swap.
        return "{'virtualIDUuid':'" + virtualIDUuid + "','" + field + "':'" + value + "'}";
    }

    private String roles(String virtualIDUuid, String... roleUuids) {
        // For example, roles("v", "r1", "r2") gives 'roleUuids':['r1','r2'].
        return "{'virtualIDUuid':'" + virtualIDUuid + "','roleUuids':['" + String.join("','", roleUuids) + "']}";
    }

    private String statement(String roleUuid, String effect, String action) {
        // Builds a body that holds a single statement with a single action.
        return "{'roleUuid':'" + roleUuid + "','statements':[{'effect':'" + effect + "','actions':['" + action + "']}]}";
    }

    /**
     * Reads attribute names straight from the database, bypassing the API. The method is static
     * because it needs no node state.
     */
    private static List<String> attributes(String virtualIDUuid) {
        return Q.New(IAM2VirtualIDAttributeVO.class).select(IAM2AttributeAO_.name)
                .eq(IAM2VirtualIDAttributeVO_.virtualIDUuid, virtualIDUuid).listValues();
    }

    @Test
    void firstStartCreatesBuiltinResourcesAndLaterStartsRewriteOnlyTheRoles() throws Exception {
        String db = Platform.getUuid();
        boot(false, db);
        // Each row holds an admin's uuid, its initial password, its one role uuid and the one
        // attribute name it must carry.
        String[][] admins = {
                {SYSTEM_ADMIN_UUID, INITIAL_SYSTEM_ADMIN_PASSWORD, SYSTEM_ADMIN_ROLE_UUID, "__SystemAdmin__"},
                {SECURITY_ADMIN_UUID, INITIAL_SECURITY_ADMIN_PASSWORD, SECURITY_ADMIN_ROLE_UUID, "__SecurityAdmin__"},
                {AUDIT_ADMIN_UUID, INITIAL_AUDIT_ADMIN_PASSWORD, AUDIT_ADMIN_ROLE_UUID, "__AuditAdmin__"}};
        for (String[] admin : admins) {
            assertEquals(admin[1], Q.New(IAM2VirtualIDVO.class).select(IAM2VirtualIDVO_.password).eq(ResourceVO_.uuid, admin[0]).findValue());
            // On the first start, each admin is tagged as still having its initial password.
            assertTrue(IAM2SystemTags.IAM2_VIRTUAL_ID_PASSWORD_NOT_CHANGED.hasTag(admin[0]));
            assertEquals(List.of(admin[2]), Q.New(IAM2VirtualIDRoleRefVO.class).select(IAM2VirtualIDRoleRefVO_.roleUuid)
                    .eq(IAM2VirtualIDRoleRefVO_.virtualIDUuid, admin[0]).listValues());
            assertEquals(List.of(admin[3]), attributes(admin[0]));
        }
        assertEquals("AUDIT_ADMIN", Q.New(RoleVO.class).select(RoleVO_.identity).eq(ResourceVO_.uuid, AUDIT_ADMIN_ROLE_UUID).findValue());
        // After the first start exactly three policy statement rows exist in the whole table.
        assertEquals(3, Q.New(RolePolicyStatementVO.class).listValues().size());

        // This update runs before any login, so no admin's lists stop it, and it clears the
        // security admin's not-changed tag.
        ok("APIUpdateIAM2VirtualIDMsg", update(SECURITY_ADMIN_UUID, "password", "changed"));
        // Overwrites every role identity and every statement row, so the next checks can show
        // which rows the restart writes back.
        SQL.New(RoleVO.class).set(RoleVO_.identity, "X").update();
        SQL.New(RolePolicyStatementVO.class).set(RolePolicyStatementVO_.statement, "{}").update();
        boot(false, db);
        // The restart restores the role identity and the audit admin's statement JSON.
        assertEquals("AUDIT_ADMIN", Q.New(RoleVO.class).select(RoleVO_.identity).eq(ResourceVO_.uuid, AUDIT_ADMIN_ROLE_UUID).findValue());
        assertEquals(readAPIsForAuditAdminJSONStatement, Q.New(RolePolicyStatementVO.class).select(RolePolicyStatementVO_.statement)
                .eq(RolePolicyStatementVO_.roleUuid, AUDIT_ADMIN_ROLE_UUID).findValue());
        // The restart leaves the changed password and the cleared tag alone, and it creates no
        // further virtual IDs: the count stays at three.
        assertEquals("changed", Q.New(IAM2VirtualIDVO.class).select(IAM2VirtualIDVO_.password).eq(ResourceVO_.uuid, SECURITY_ADMIN_UUID).findValue());
        assertFalse(IAM2SystemTags.IAM2_VIRTUAL_ID_PASSWORD_NOT_CHANGED.hasTag(SECURITY_ADMIN_UUID));
        assertEquals(3, Q.New(IAM2VirtualIDVO.class).listValues().size());
    }

    @Test
    void staticInitBuildsTheAdminLists() {
        String updateID = APIUpdateIAM2VirtualIDMsg.class.getName();
        String queryRole = APIQueryRoleMsg.class.getName();
        assertTrue(systemAdminBlackList.containsAll(List.of(CREATE_ROLE, queryRole)));
        assertFalse(systemAdminBlackList.contains(CREATE_ID));
        assertTrue(securityAdminWhiteList.containsAll(List.of(CREATE_ROLE, updateID, queryRole)));
        assertFalse(securityAdminWhiteList.contains(CREATE_ID));
        assertTrue(auditAdminWhiteList.containsAll(List.of(updateID, queryRole)));
        assertFalse(auditAdminWhiteList.contains(CREATE_ROLE));
        assertTrue(systemAdminApis.contains(CREATE_ID));
        assertFalse(systemAdminApis.contains(CREATE_ROLE));
    }

    @Test
    void privilegeAdminLogsInWithNameAndPasswordHash() {
        // The literal name "sysadmin" is used here rather than SYSTEM_ADMIN_NAME.
        JsonObject session = ok("APILogInIAM2VirtualIDMsg", "{'name':'sysadmin','password':'" + INITIAL_SYSTEM_ADMIN_PASSWORD + "'}").getAsJsonObject();
        assertEquals(SYSTEM_ADMIN_UUID, session.get("userUuid").getAsString());
        // A privilege admin's session carries the node's admin account uuid as its account.
        assertEquals(ManagementNode.ADMIN_ACCOUNT_UUID, session.get("accountUuid").getAsString());
    }

    @Test
    void loginRefusesWrongPasswordOtherTypeAndPlainVirtualID() {
        // The audit admin's initial password counts as a wrong password for the system admin.
        assertTrue(fails("APILogInIAM2VirtualIDMsg", "{'name':'sysadmin','password':'" + INITIAL_AUDIT_ADMIN_PASSWORD + "'}").contains("wrong password"));
        createVirtualID("alice");
        // A plain virtual ID is not found by this login even with its right password, because it
        // is not a privilege admin.
        assertTrue(fails("APILogInIAM2VirtualIDMsg", "{'name':'alice','password':'p'}").contains("no user named"));
        // Asking for type "ACCOUNT" finds no entry for an admin name, while a null type does.
        assertNull(helper.getLoginEntry(SYSTEM_ADMIN_NAME, INITIAL_SYSTEM_ADMIN_PASSWORD, "ACCOUNT"));
        assertNull(helper.getLoginEntryByName(SYSTEM_ADMIN_NAME, "ACCOUNT"));
        assertNotNull(helper.getLoginEntry(SYSTEM_ADMIN_NAME, INITIAL_SYSTEM_ADMIN_PASSWORD, null));
    }

    @Test
    void blackAndWhiteListsBindEveryCall() {
        // Each login replaces the previous one, so every pair of calls that follows runs under the
        // admin who last logged in.
        login(SYSTEM_ADMIN_NAME, INITIAL_SYSTEM_ADMIN_PASSWORD);
        // Role creation is on the system admin's black list, yet the next call shows that the same
        // admin may still create a virtual ID.
        assertTrue(fails("APICreateRoleMsg", "{}").contains("black list"));
        createVirtualID("alice");
        login(AUDIT_ADMIN_NAME, INITIAL_AUDIT_ADMIN_PASSWORD);
        ok("APIQueryRoleMsg", "{}");
        assertTrue(fails("APICreateRoleMsg", "{}").contains("white list"));
        login(SECURITY_ADMIN_NAME, INITIAL_SECURITY_ADMIN_PASSWORD);
        ok("APICreateRoleMsg", "{}");
        // The security admin's white list covers role creation but not virtual ID creation.
        assertTrue(fails("APICreateIAM2VirtualIDMsg", "{'name':'bob'}").contains("white list"));
    }

    @Test
    void privilegeAdminsUpdateThemselvesAndSystemAdminsAlsoNonInitialIDs() {
        String alice = createVirtualID("alice");
        // Runs before any login, so it is not bound by any admin's rules. The new password "s" is
        // the one the later login uses.
        ok("APIUpdateIAM2VirtualIDMsg", update(SECURITY_ADMIN_UUID, "password", "s"));
        login(SYSTEM_ADMIN_NAME, INITIAL_SYSTEM_ADMIN_PASSWORD);
        ok("APIUpdateIAM2VirtualIDMsg", update(SYSTEM_ADMIN_UUID, "password", "y"));
        ok("APIUpdateIAM2VirtualIDMsg", update(alice, "password", "y"));
        // A system admin may update itself and a non-initial ID such as alice, but not another
        // builtin admin.
        assertTrue(fails("APIUpdateIAM2VirtualIDMsg", update(SECURITY_ADMIN_UUID, "password", "y")).contains("PERMISSION_DENIED"));
        login(SECURITY_ADMIN_NAME, "s");
        // The security admin may not update alice, even though its white list includes the update
        // API.
        assertTrue(fails("APIUpdateIAM2VirtualIDMsg", update(alice, "password", "z")).contains("PERMISSION_DENIED"));
    }

    @Test
    void interceptorGuardsBuiltinAdmins() {
        String alice = createVirtualID("alice");
        // A builtin admin cannot be renamed, and an ordinary ID cannot take a builtin admin's
        // name, while any other new name is accepted.
        assertTrue(fails("APIUpdateIAM2VirtualIDMsg", update(SYSTEM_ADMIN_UUID, "name", "root")).contains("can not be updated"));
        assertTrue(fails("APIUpdateIAM2VirtualIDMsg", update(alice, "name", AUDIT_ADMIN_NAME)).contains("reserved name"));
        ok("APIUpdateIAM2VirtualIDMsg", update(alice, "name", "bob"));
        assertTrue(fails("APIDeleteIAM2VirtualIDMsg", "{'virtualIDUuid':'" + SECURITY_ADMIN_UUID + "'}").contains("builtin security admin"));
        ok("APIDeleteIAM2VirtualIDMsg", "{'virtualIDUuid':'" + alice + "'}");
        // The builtin audit admin cannot lose its own role.
        assertTrue(fails("APIRemoveRolesFromIAM2VirtualIDMsg", roles(AUDIT_ADMIN_UUID, AUDIT_ADMIN_ROLE_UUID)).contains("builtin audit admin role"));
        String project = fails("APIAddIAM2VirtualIDsToProjectMsg", "{'virtualIDUuids':['" + alice + "','" + AUDIT_ADMIN_UUID + "'],'projectUuid':'p'}");
        // The error names only the builtin audit admin's uuid in its [uuids:...] part, and not
        // alice.
        assertTrue(project.contains("[uuids:" + AUDIT_ADMIN_UUID + "]"), project);
        // Two roles of different admin identities are refused when given in one call, and refused
        // again when the second is added later to an ID that already holds the first.
        assertTrue(fails("APIAddRolesToIAM2VirtualIDMsg", roles(alice, SYSTEM_ADMIN_ROLE_UUID, AUDIT_ADMIN_ROLE_UUID)).contains("same identity"));
        ok("APIAddRolesToIAM2VirtualIDMsg", roles(alice, SYSTEM_ADMIN_ROLE_UUID));
        assertTrue(fails("APIAddRolesToIAM2VirtualIDMsg", roles(alice, AUDIT_ADMIN_ROLE_UUID)).contains("Cannot add role"));
    }

    @Test
    void initialPasswordMustBeChangedBeforeOtherCalls() throws Exception {
        // In sanyuan mode an admin who still has the initial password is refused most calls with
        // NEED_CHANGE_PASSWORD. Querying global config and changing its own password are still
        // allowed, and after the change the refused call succeeds.
        boot(true, Platform.getUuid());
        login(SYSTEM_ADMIN_NAME, INITIAL_SYSTEM_ADMIN_PASSWORD);
        assertTrue(fails("APICreateIAM2VirtualIDMsg", "{'name':'alice'}").contains("NEED_CHANGE_PASSWORD"));
        ok("APIQueryGlobalConfigMsg", "{}");
        ok("APIUpdateIAM2VirtualIDMsg", update(SYSTEM_ADMIN_UUID, "password", "y"));
        createVirtualID("alice");
    }

    @Test
    void roleIdentityValidatorsCheckAllowStatements() {
        // Only Allow statements are checked against the role's identity. A wildcard such as
        // org.fenlario.header.** is refused when it covers an API the identity may not use, while
        // a Deny statement for the same API passes.
        assertTrue(fails("APIAddPolicyStatementsToRoleMsg", statement(SYSTEM_ADMIN_ROLE_UUID, "Allow", CREATE_ROLE)).contains("is not supported"));
        assertTrue(fails("APIAddPolicyStatementsToRoleMsg", statement(SYSTEM_ADMIN_ROLE_UUID, "Allow", "org.fenlario.header.**")).contains("is not supported"));
        ok("APIAddPolicyStatementsToRoleMsg", statement(SYSTEM_ADMIN_ROLE_UUID, "Deny", CREATE_ROLE));
        ok("APIAddPolicyStatementsToRoleMsg", statement(SYSTEM_ADMIN_ROLE_UUID, "Allow", CREATE_ID));
        assertTrue(fails("APIAddPolicyStatementsToRoleMsg", statement(AUDIT_ADMIN_ROLE_UUID, "Allow", CREATE_ID)).contains("is not supported"));
        // The audit admin role may allow the APIQuery* pattern but not virtual ID creation. The
        // security admin role may allow role creation but not virtual ID creation.
        ok("APIAddPolicyStatementsToRoleMsg", statement(AUDIT_ADMIN_ROLE_UUID, "Allow", "APIQuery*"));
        assertTrue(fails("APIAddPolicyStatementsToRoleMsg", statement(SECURITY_ADMIN_ROLE_UUID, "Allow", CREATE_ID)).contains("is not supported"));
        ok("APIAddPolicyStatementsToRoleMsg", statement(SECURITY_ADMIN_ROLE_UUID, "Allow", CREATE_ROLE));
    }

    @Test
    void privilegeRoleGivesAndTakesTheAdminAttribute() {
        String alice = createVirtualID("alice");
        // The reply lists the ID's admin attributes after the change: one entry after the role is
        // added and an empty list after it is removed.
        assertEquals("[\"__AuditAdmin__\"]", ok("APIAddRolesToIAM2VirtualIDMsg", roles(alice, AUDIT_ADMIN_ROLE_UUID)).toString());
        assertEquals("[]", ok("APIRemoveRolesFromIAM2VirtualIDMsg", roles(alice, AUDIT_ADMIN_ROLE_UUID)).toString());
    }

    @Test
    void attributeActionFollowsRemainingRolesAndRefusesDuplicates() {
        // For the security admin, passing its own role gives no action, while passing the audit
        // admin role gives a SecurityAdmin action.
        assertNull(helper.getAdminAttributeAction(SECURITY_ADMIN_UUID, List.of(SECURITY_ADMIN_ROLE_UUID)));
        assertInstanceOf(SecurityAdmin.class, helper.getAdminAttributeAction(SECURITY_ADMIN_UUID, List.of(AUDIT_ADMIN_ROLE_UUID)));
        IAM2VirtualIDAttributeInventory inv = new IAM2VirtualIDAttributeInventory();
        inv.setVirtualIDUuid(SECURITY_ADMIN_UUID);
        // SecurityAdmin refuses to add its attribute to an ID that already carries it, whereas
        // AuditAdmin accepts the same inventory.
        assertThrows(OperationFailureException.class, () -> new SecurityAdmin().actAtAdd(inv));
        new AuditAdmin().actAtAdd(inv);
    }

    @Test
    void onlySecurityAdminsAmongVirtualIDsCreatePolicies() {
        // Before any login, creating a policy succeeds.
        ok("APICreatePolicyMsg", "{'name':'p'}");
        // A session of the admin account whose user is the system admin has no permission to
        // create policies. The security admin, once logged in, does.
        assertFalse(helper.checkPermission(new SessionInventory("s", ManagementNode.ADMIN_ACCOUNT_UUID, SYSTEM_ADMIN_UUID)));
        login(SECURITY_ADMIN_NAME, INITIAL_SECURITY_ADMIN_PASSWORD);
        ok("APICreatePolicyMsg", "{'name':'p'}");
    }

    @Test
    void systemAdminResetSkipsPasswordAndTwoFactorConfigsOnlyInSanYuanMode() throws Exception {
        login(SYSTEM_ADMIN_NAME, INITIAL_SYSTEM_ADMIN_PASSWORD);
        // Outside sanyuan mode, resetting skips no config.
        assertEquals(0, ok("APIResetGlobalConfigMsg", "{}").getAsJsonObject().getAsJsonArray("skipped").size());
        boot(true, Platform.getUuid());
        // On a fresh sanyuan boot the login from before does not apply, and the reset skips
        // nothing.
        assertEquals(0, ok("APIResetGlobalConfigMsg", "{}").getAsJsonObject().getAsJsonArray("skipped").size());
        login(SYSTEM_ADMIN_NAME, INITIAL_SYSTEM_ADMIN_PASSWORD);
        ok("APIUpdateIAM2VirtualIDMsg", update(SYSTEM_ADMIN_UUID, "password", "y"));
        JsonObject result = ok("APIResetGlobalConfigMsg", "{}").getAsJsonObject();
        // After the system admin changes its password in sanyuan mode, the reset resets no config
        // at all, and the skipped list includes the two-factor switch.
        assertEquals(0, result.getAsJsonArray("reset").size());
        assertTrue(result.getAsJsonArray("skipped").toString().contains("twoFactorAuthentication.enable"));
    }
}
