/*
 * Wraps a NetworkDisplay as a SearchType.NETWORKS result with an extra size exposed to JSON.
 * Unlike the book, family and group results, its getType carries no @JsonIgnore.
 */
package com.sb.data.client.search;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.network.NetworkDisplay;

@LegacyType("com.sb.data.client.search.NetworkSearchResult")
public class NetworkSearchResult extends SearchBase<NetworkDisplay> {
    
    private static final long serialVersionUID = 8115063135576267608L;
    
    /**
     * Primitive int, so it reads 0 until setSize is called.
     */
    private int size;

    public NetworkSearchResult(){
        
    }
    
    public NetworkSearchResult(NetworkDisplay wrappedObject) {
        super(wrappedObject);
    }
    
    @Override
    public SearchType getType(){
        return SearchType.NETWORKS;        
    }

    @JsonProperty
    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

}
