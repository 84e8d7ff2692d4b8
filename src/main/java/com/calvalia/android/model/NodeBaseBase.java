/*
 * A snapshot taken from a Node in the constructor; it has no setters.
 */
package com.calvalia.android.model;

/**
 * Id, name and parent id of a node; the network and category caches in App hold these.
 */
public class NodeBaseBase {

    private long id;
    private String name;
    private long parentId;

    /**
     * Values are copied, so later changes to the Node are not reflected here; a null node throws.
     */
    public NodeBaseBase(Node node) {
        id = node.getId();
        name = node.getName();
        parentId = node.getParentId();
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getParentId() {
        return parentId;
    }
}
