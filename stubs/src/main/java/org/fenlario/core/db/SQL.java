// Platform stand-in: JPQL as written, with named parameters, or an update of one entity's rows.
package org.fenlario.core.db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jakarta.persistence.metamodel.SingularAttribute;

public class SQL {
    private final String jpql;
    private final Class<?> vo;
    private final List<String> sets = new ArrayList<>();
    private final List<String> where = new ArrayList<>();
    private final Map<String, Object> params = new HashMap<>();

    private SQL(String jpql, Class<?> vo) {
        this.jpql = jpql;
        this.vo = vo;
    }

    public static SQL New(String jpql, Class<?> returnType) {
        return new SQL(jpql, null);
    }

    public static SQL New(Class<?> vo) {
        return new SQL(null, vo);
    }

    public SQL param(String name, Object value) {
        params.put(name, value);
        return this;
    }

    public SQL eq(SingularAttribute<?, ?> attr, Object value) {
        where.add("e." + attr.getName() + " = :w" + where.size());
        return param("w" + (where.size() - 1), value);
    }

    public SQL set(SingularAttribute<?, ?> attr, Object value) {
        sets.add("e." + attr.getName() + " = :s" + sets.size());
        return param("s" + (sets.size() - 1), value);
    }

    public <K> K find() {
        List<K> result = DatabaseFacade.list(jpql, params, 1);
        return result.isEmpty() ? null : result.get(0);
    }

    public int update() {
        return DatabaseFacade.execute("update " + vo.getSimpleName() + " e set " + String.join(", ", sets) + where(), params);
    }

    public int delete() {
        return DatabaseFacade.execute("delete from " + vo.getSimpleName() + " e" + where(), params);
    }

    private String where() {
        return where.isEmpty() ? "" : " where " + String.join(" and ", where);
    }
}
