// Platform stand-in: a part that the management node starts.
package org.fenlario.header;

public interface Component {
    boolean start();

    boolean stop();
}
