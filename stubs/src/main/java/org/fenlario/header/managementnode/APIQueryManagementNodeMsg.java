// Platform stand-in: the API message APIQueryManagementNodeMsg.
package org.fenlario.header.managementnode;

import org.fenlario.header.message.APISyncCallMessage;

public class APIQueryManagementNodeMsg extends APISyncCallMessage {
}
