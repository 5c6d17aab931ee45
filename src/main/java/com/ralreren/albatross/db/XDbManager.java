/*
 * Gives the app one shared xUtils DbManager for golf.db and thin helpers over it. The first
 * getInstance call opens the database and switches on write-ahead logging when it opens; later
 * calls reuse the same object. Helper methods catch database errors, print them and return null or
 * nothing, so callers see a failure only as a missing result.
 */
package com.ralreren.albatross.db;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class XDbManager {

    private static XDbManager instance = null;

    private DbManager dbManager;


    public DbManager getDbManager() {
        return dbManager;
    }

    /**
     * A DbException while opening becomes a RuntimeException, so getInstance throws instead of
     * returning an instance with no DbManager.
     */
    private XDbManager() {
        try {
        dbManager = x.getDb(new DbManager.DaoConfig()
                .setDbName("golf.db")
                .setDbVersion(1)
                .setDbOpenListener(new DbManager.DbOpenListener() {
                    @Override
                    public void onDbOpened(DbManager db) {
                        db.getDatabase().enableWriteAheadLogging();
                    }
                })
                .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                    @Override
                    public void onUpgrade(DbManager db, int oldVersion, int newVersion) {

                    }
                }));
        } catch (DbException e) {
            throw new RuntimeException(e);
        }
    }

    public static XDbManager getInstance() {
        if (instance == null) {
            instance = new XDbManager();
        }

        return instance;
    }

    /**
     * id must be the primary key value of t; an existing row with that id is updated, otherwise t
     * is saved. A lookup error makes findById return null, so that case falls through to save.
     */
    public <T> void saveOrUpdate(T t, Object id) {
        if (findById(t.getClass(), id) != null) {
            try {
                dbManager.update(t);
            } catch (DbException e) {
                e.printStackTrace();
            }
        } else {
            try {
                dbManager.save(t);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same decision as saveOrUpdate, but new rows go through saveBindingId instead of save.
     */
    public <T> void saveOrUpdateWithBindingId(T t, Object id) {
        if (findById(t.getClass(), id) != null) {
            try {
                dbManager.update(t);
            } catch (DbException e) {
                e.printStackTrace();
            }
        } else {
            try {
                dbManager.saveBindingId(t);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Passing no where clause removes every row of the table mapped to c.
     */
    public <T> void deleteAll(Class<T> c) {

        try {
            dbManager.delete(c, null);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public <T> void deleteById(Class<T> c, Object id) {
        try {
            dbManager.deleteById(c, id);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only t's class is used; the row removed is the one whose key equals id.
     */
    public <T> void deleteByObject(T t, Object id) {
        try {
            dbManager.deleteById(t.getClass(), id);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public <T> List<T> findAll(Class<T> c) {
        List<T> list = null;
        try {
            list = dbManager.findAll(c);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Catches any Exception, not just DbException, so runtime errors also give null.
     */
    public <T> List<T> findAllIgnoringErrors(Class<T> c) {
        List<T> list = null;
        try {
            list = dbManager.findAll(c);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns null both when no row has this id and when the lookup fails.
     */
    public <T> T findById(Class<T> c, Object id) {
        T t = null;
        try {
            t = dbManager.findById(c, id);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return t;
    }
}
