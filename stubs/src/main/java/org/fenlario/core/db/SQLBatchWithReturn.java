// Platform stand-in: runs scripts() in one transaction and returns what it returns.
package org.fenlario.core.db;

public abstract class SQLBatchWithReturn<T> {
    protected abstract T scripts();

    protected Q q(Class<?> vo) {
        return Q.New(vo);
    }

    public T execute() {
        return DatabaseFacade.tx(session -> scripts());
    }
}
