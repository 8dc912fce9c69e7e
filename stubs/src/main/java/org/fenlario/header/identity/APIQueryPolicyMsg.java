// Platform stand-in: the API message APIQueryPolicyMsg.
package org.fenlario.header.identity;

import org.fenlario.header.message.APISyncCallMessage;

public class APIQueryPolicyMsg extends APISyncCallMessage {
}
