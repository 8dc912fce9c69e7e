// Platform stand-in: the API message APIAttachPolicyToRoleMsg.
package org.fenlario.header.identity.role.api;

import org.fenlario.header.message.APIMessage;

public class APIAttachPolicyToRoleMsg extends APIMessage {
}
