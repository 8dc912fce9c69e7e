// Platform stand-in: the API message APISetVmSecurityLevelMsg.
package org.fenlario.header.vm;

import org.fenlario.header.message.APIMessage;

public class APISetVmSecurityLevelMsg extends APIMessage {
}
