// Platform stand-in: the API message APIDetachPolicyFromRoleMsg.
package org.fenlario.header.identity.role.api;

import org.fenlario.header.message.APIMessage;

public class APIDetachPolicyFromRoleMsg extends APIMessage {
}
