package com.ralreren.albatross.db;

import java.util.List;

/**
 * Row access by id on the XDbManager database (golf.db).
 */
public class DbHelper {

    private static final DbHelper instance = new DbHelper();

    public static DbHelper getInstance() {
        return instance;
    }

    public <T> List<T> findAll(Class<T> c) {
        return XDbManager.getInstance().findAll(c);
    }

    /** Inserts, or updates the row with this id. */
    public void save(Object entity, Object id) {
        XDbManager.getInstance().saveOrUpdate(entity, id);
    }

    public void delete(Class<?> c, Object id) {
        XDbManager.getInstance().deleteById(c, id);
    }

    public void deleteAll(Class<?> c) {
        XDbManager.getInstance().deleteAll(c);
    }
}
