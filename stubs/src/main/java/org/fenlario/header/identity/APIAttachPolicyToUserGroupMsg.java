// Platform stand-in: the API message APIAttachPolicyToUserGroupMsg.
package org.fenlario.header.identity;

import org.fenlario.header.message.APIMessage;

public class APIAttachPolicyToUserGroupMsg extends APIMessage {
}
