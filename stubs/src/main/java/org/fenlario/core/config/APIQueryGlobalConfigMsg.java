// Platform stand-in: the API message APIQueryGlobalConfigMsg.
package org.fenlario.core.config;

import org.fenlario.header.message.APISyncCallMessage;

public class APIQueryGlobalConfigMsg extends APISyncCallMessage {
}
