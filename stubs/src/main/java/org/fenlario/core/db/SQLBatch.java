// Platform stand-in: runs scripts() in one transaction.
package org.fenlario.core.db;

public abstract class SQLBatch {
    protected abstract void scripts();

    protected Q q(Class<?> vo) {
        return Q.New(vo);
    }

    public void execute() {
        DatabaseFacade.tx(session -> {
            scripts();
            return null;
        });
    }
}
