// Platform stand-in: the API message APIDetachPolicyFromUserGroupMsg.
package org.fenlario.header.identity;

import org.fenlario.header.message.APIMessage;

public class APIDetachPolicyFromUserGroupMsg extends APIMessage {
}
