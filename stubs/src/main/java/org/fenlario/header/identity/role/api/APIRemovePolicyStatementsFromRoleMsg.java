// Platform stand-in: the API message APIRemovePolicyStatementsFromRoleMsg.
package org.fenlario.header.identity.role.api;

import org.fenlario.header.message.APIMessage;

public class APIRemovePolicyStatementsFromRoleMsg extends APIMessage {
}
