// Platform stand-in: the database layer, handed on to Hibernate ORM over an embedded H2 database.
package org.fenlario.core.db;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.hibernate.query.Query;

public class DatabaseFacade {
    private static SessionFactory factory;

    public static void open(String jdbcUrl, Collection<Class<?>> entities) {
        close();
        Configuration cfg = new Configuration();
        entities.forEach(cfg::addAnnotatedClass);
        cfg.setProperty("hibernate.connection.url", jdbcUrl);
        cfg.setProperty("hibernate.hbm2ddl.auto", "update");
        cfg.setProperty("hibernate.current_session_context_class", "thread");
        factory = cfg.buildSessionFactory();
    }

    public static void close() {
        if (factory != null) {
            factory.close();
        }
    }

    /**
     * Runs the work in the thread's transaction, starting and committing one when none is active.
     */
    public static <T> T tx(Function<Session, T> work) {
        Session session = factory.getCurrentSession();
        if (session.getTransaction().isActive()) {
            return work.apply(session);
        }

        session.beginTransaction();
        try {
            T result = work.apply(session);
            session.getTransaction().commit();
            return result;
        } catch (RuntimeException e) {
            if (session.getTransaction().isActive()) {
                session.getTransaction().rollback();
            }
            throw e;
        }
    }

    static <K> List<K> list(String jpql, Map<String, Object> params, int max) {
        return tx(session -> {
            Query<K> query = bind(session.createQuery(jpql), params);
            if (max > 0) {
                query.setMaxResults(max);
            }
            return query.getResultList();
        });
    }

    static int execute(String jpql, Map<String, Object> params) {
        return tx(session -> bind(session.createMutationQuery(jpql), params).executeUpdate());
    }

    private static <Q extends org.hibernate.query.CommonQueryContract> Q bind(Q query, Map<String, Object> params) {
        params.forEach((name, value) -> {
            if (value instanceof Collection) {
                query.setParameterList(name, (Collection<?>) value);
            } else {
                query.setParameter(name, value);
            }
        });
        return query;
    }

    public void persist(Object vo) {
        tx(session -> {
            session.persist(vo);
            return null;
        });
    }

    public <T> T update(T vo) {
        return tx(session -> session.merge(vo));
    }
}
