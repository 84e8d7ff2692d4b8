/*
 * ORMLite row that ties a user string to one InnerNodeDataToSave object.
 */
package com.calvalia.android.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

public class UsersData {
    
    public static final String ID = "id";
    public static final String INNER_NODE_DATA_TO_SAVE = "InnerNodeDataToSave";
    public static final String USER = "user";
    
    /**
     * generatedId = true lets the database assign the id on insert; since user has no unique
     * constraint here, one user can own many rows, each with its own id.
     */
    @DatabaseField(columnName = ID, generatedId = true)
    private long id;
    /**
     * The whole object is written as Java-serialized bytes, so its fields cannot be queried
     * through SQL.
     */
    @DatabaseField(columnName = INNER_NODE_DATA_TO_SAVE, dataType = DataType.SERIALIZABLE)
    private InnerNodeDataToSave innerNodeDataToSave;
    @DatabaseField(columnName = USER)
    private String user;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public InnerNodeDataToSave getInnerNodeDataToSave() {
        return innerNodeDataToSave;
    }

    public void setInnerNodeDataToSave(InnerNodeDataToSave innerNodeDataToSave) {
        this.innerNodeDataToSave = innerNodeDataToSave;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

}
