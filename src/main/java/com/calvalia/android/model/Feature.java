/*
 * ORMLite maps the three annotated fields to columns named by the public constants, which queries
 * use to refer to them.
 */
package com.calvalia.android.model;

import com.j256.ormlite.field.DatabaseField;

/**
 * Feature (home menu section) persisted by ORMLite, keyed by the server id. order is the position
 * in the server's list; DBManager.getFeatureList sorts by it.
 */
public class Feature {

    public static final String ID = "id";
    public static final String NAME = "name";
    /**
     * order is a reserved SQL word, so raw SQL that names this column must quote it.
     */
    public static final String ORDER = "order";

    /**
     * The server id is the primary key, so saving a feature with a known id targets its existing
     * row.
     */
    @DatabaseField(columnName = ID, id = true)
    private long id;

    @DatabaseField(columnName = NAME)
    private String name;

    @DatabaseField(columnName = ORDER)
    private int order;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
