// Platform stand-in: a query on one entity's columns, run as JPQL by the database layer.
package org.fenlario.core.db;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jakarta.persistence.metamodel.SingularAttribute;

public class Q {
    private final Class<?> vo;
    private String select = "e";
    private final List<String> where = new ArrayList<>();
    private final Map<String, Object> params = new HashMap<>();

    private Q(Class<?> vo) {
        this.vo = vo;
    }

    public static Q New(Class<?> vo) {
        return new Q(vo);
    }

    public Q select(SingularAttribute<?, ?> attr) {
        select = "e." + attr.getName();
        return this;
    }

    public Q eq(SingularAttribute<?, ?> attr, Object value) {
        return condition(attr, " = :", value);
    }

    public Q in(SingularAttribute<?, ?> attr, Collection<?> values) {
        return condition(attr, " in :", values);
    }

    public Q notNull(SingularAttribute<?, ?> attr) {
        where.add("e." + attr.getName() + " is not null");
        return this;
    }

    private Q condition(SingularAttribute<?, ?> attr, String op, Object value) {
        String name = "p" + params.size();
        where.add("e." + attr.getName() + op + name);
        params.put(name, value);
        return this;
    }

    public boolean isExists() {
        return !list(1).isEmpty();
    }

    public <K> K find() {
        List<K> result = list(1);
        return result.isEmpty() ? null : result.get(0);
    }

    public <K> K findValue() {
        return find();
    }

    public <K> List<K> listValues() {
        return list(0);
    }

    private <K> List<K> list(int max) {
        String jpql = "select " + select + " from " + vo.getSimpleName() + " e"
                + (where.isEmpty() ? "" : " where " + String.join(" and ", where));
        return DatabaseFacade.list(jpql, params, max);
    }
}
