// Platform stand-in: the API message APIZQLQueryMsg.
package org.fenlario.query;

import org.fenlario.header.message.APISyncCallMessage;

public class APIZQLQueryMsg extends APISyncCallMessage {
}
