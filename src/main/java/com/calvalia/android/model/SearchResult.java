/*
 * Both lists start null, and the setters store the caller's list instances, so changes to those
 * lists show through the getters.
 */
package com.calvalia.android.model;

import java.util.List;

/**
 * Result of a search: nodes (server or database search) or assets (downloaded videos); the other
 * list stays null.
 */
public class SearchResult {

    private List<Node> nodes;
    private List<Asset> assets;

    public List<Node> getNodes() {
        return nodes;
    }

    public void setNodes(List<Node> nodes) {
        this.nodes = nodes;
    }

    public List<Asset> getAssets() {
        return assets;
    }

    public void setAssets(List<Asset> assets) {
        this.assets = assets;
    }
}
