/*
 * Groups a network with two lists, its families and its groups, as a mutable bean. The lists are
 * stored by reference, so any change a caller makes to a list after setting it shows through the
 * getter.
 */
package com.sb.data.client.network;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.network.structure.FamilyDisplay;
import com.sb.data.client.network.structure.GroupDisplay;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.io.Serializable;
import java.util.List;

/**
 * A network with all of its courses (families) and classes (groups).
 */
@LegacyType("com.sb.data.client.network.NetworkInfo")
@WebServiceValue("networkInfo")
public class NetworkInfo implements Serializable, IsSerializable, WebServiceObject {
	private static final long serialVersionUID = 1L;

	private NetworkDisplay network;
	/**
	 * Both lists are null until set. Nothing here links a family to its groups, so matching them
	 * up is left to callers.
	 */
	private List<FamilyDisplay> families;
	private List<GroupDisplay> groups;

	@JsonProperty("network")
	@WebServiceValue("network")
	public NetworkDisplay getNetwork() {
		return this.network;
	}

	public void setNetwork(final NetworkDisplay network) {
		this.network = network;
	}

	@JsonProperty("families")
	@WebServiceValue("families")
	public List<FamilyDisplay> getFamilies() {
		return this.families;
	}

	public void setFamilies(final List<FamilyDisplay> families) {
		this.families = families;
	}

	@JsonProperty("groups")
	@WebServiceValue("groups")
	public List<GroupDisplay> getGroups() {
		return this.groups;
	}

	public void setGroups(final List<GroupDisplay> groups) {
		this.groups = groups;
	}
}
