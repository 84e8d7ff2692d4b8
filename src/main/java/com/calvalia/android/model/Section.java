/*
 * ORMLite maps id and name to the columns named by the public constants.
 */
package com.calvalia.android.model;

import com.j256.ormlite.field.DatabaseField;

/**
 * Section or tag of a node ({id, name}), persisted by ORMLite and keyed by the server id. Sections
 * and tags share this table.
 */
public class Section {

    public static final String ID = "id";
    public static final String NAME = "name";

    /**
     * Because sections and tags share one table keyed by this id, a tag and a section with the
     * same id are the same row.
     */
    @DatabaseField(columnName = ID, id = true)
    private long id;

    @DatabaseField(columnName = NAME)
    private String name;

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
}
