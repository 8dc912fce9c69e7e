// Platform stand-in: base of the synchronous (query) API messages.
package org.fenlario.header.message;

public abstract class APISyncCallMessage extends APIMessage {
}
