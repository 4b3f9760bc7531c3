package com.calnorel.ui.schoolpairing;

import com.sb.data.client.ContentNode;
import com.sb.data.client.EntityKey;
import com.sb.data.client.document.DocumentBase;
import com.sb.data.client.network.NetworkDisplay;
import com.sb.data.client.network.NetworkDistanceDisplay;
import com.sb.data.client.network.NetworkSubTypeEnum;
import com.sb.data.client.network.structure.GroupKey;
import com.sb.data.client.user.UserKey;
import com.calnorel.R;
import com.calnorel.SbApplication;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Handling of network nodes and headers
 * 
 */
public class NetworkNode implements ContentNode, Serializable {

	// constants
	private static final long serialVersionUID = -7970096988364778375L;
	
	/**
	 * Ids of the static header rows below; they also become EntityKey ids and drive equals, so
	 * keep them distinct. Those rows read text from SbApplication.getAppContext() during class
	 * initialisation, so that context must exist before NetworkNode is first used.
	 */
	private static final int ADD_SCHOOL_ID = 0;
	private static final int SCHOOLS_HEADER_ID = 1;
	private static final int HEADER_ADDING_SCHOOL_ID = 2;
	private static final int SCHOOLS_SEARCHTIP_HEADER_ID = 3;
	private static final int HEADER_CONNECTS_SCHOOL_ID = 4;

	// enumeration of node types; controls how a 
	// row is displayed
	public enum RowType { 
		NODE,
		HEADER,
		ACTION_ADD_SCHOOL, 
		HEADER_ADDING_SCHOOL,
		SCHOOLS_SEARCHTIP_HEADER,
		HEADER_CONNECTS_SCHOOL
	}

	// SearchType tells which kind of search produced the node
	public enum SearchType {
		LOCATION,
		TEXT,
		NONE
	}

	// private members
	private int id;
	private String name;
	private EntityKey key;
	private RowType rowType;
	private SearchType searchType;
	private NetworkSubTypeEnum networkSubType;
	private String state = null;
	private String country = null;
	/**
	 * -1 means no user count; only the NetworkDisplay constructor fills it.
	 */
	private int num_users = -1;

	// distance of the network; -1 when not found by location
	private float distance;

	/**
	 * Static definitions for the header nodes
	 */

	// header node used when the add school is in progress
	public static final NetworkNode HEADER_ADDING_SCHOOL = new NetworkNode(
			HEADER_ADDING_SCHOOL_ID,
			SbApplication.getAppContext().getString(R.string.adding_school_message),
			RowType.HEADER_ADDING_SCHOOL);

	// action entry that allows a user to add a school
	public static final NetworkNode ADD_SCHOOL = new NetworkNode(
			ADD_SCHOOL_ID,
			SbApplication.getAppContext().getString(R.string.add_school),
			RowType.ACTION_ADD_SCHOOL);

	// schools header
	public static final NetworkNode SCHOOLS_HEADER = new NetworkNode(
			SCHOOLS_HEADER_ID,
			SbApplication.getAppContext().getString(R.string.schools_nr_you),
			RowType.HEADER);

	// header to advise users to use full school names
	public static final NetworkNode SCHOOLS_SEARCHTIP_HEADER = new NetworkNode(
			SCHOOLS_SEARCHTIP_HEADER_ID,
			SbApplication.getAppContext().getString(R.string.please_use_full_school),
			RowType.SCHOOLS_SEARCHTIP_HEADER);

	// school connect in process message
	public static final NetworkNode HEADER_CONNECTS_SCHOOL = new NetworkNode(
			HEADER_CONNECTS_SCHOOL_ID,
			SbApplication.getAppContext().getString(R.string.adding_school_message_big),
			RowType.HEADER_CONNECTS_SCHOOL);

	//
	// ============ end of static headers ===========

	/*
	 * private constructor to create header rows
	 */
	private NetworkNode(int id,
			String name,
			RowType rowType) {
		// Header rows get a key built from their small id and no subtype, state or country.
		this.id = id;
		this.name = name;
		this.key = new EntityKey(id);
		this.rowType = rowType;
		this.searchType = SearchType.NONE;
	}

	/**
	 * Constructor, takes in a NetworkDisplay, used to display a matching school
	 */
	public NetworkNode(NetworkDisplay network) {
		// With a null network every field keeps its default: id 0, name, key, rowType and
		// searchType null, num_users -1, distance 0.
		if (network != null) {
			this.id = network.getEntityKey().getId();
			this.name = network.getName();
			this.key = network.getEntityKey();
			this.rowType = RowType.NODE;
			this.networkSubType = network.getSubType();
			this.state = network.getState();
			this.country = network.getCountry();
			this.num_users = network.getUsers();
			// -1 marks a node found by text rather than location.
			this.distance = -1;
			this.searchType = SearchType.TEXT;
		}

	}

	/**
	 * Constructor, takes in a NetworkDistanceDisplay, used to display
	 * networks close to a location
	 */
	public NetworkNode(NetworkDistanceDisplay network) {
		if (network != null) {
			this.id = network.getEntityKey().getId();
			this.name = network.getName();
			this.key = network.getEntityKey();
			this.rowType = RowType.NODE;
			this.networkSubType = network.getSubType();
			this.state = network.getState();
			this.country = network.getCountry();
			// num_users stays -1 for location results.
			this.distance = network.getDistance();
			this.searchType = SearchType.LOCATION;
		}
	}

	/**
	 * simple get methods
	 */

	public int getNumUsers() {
		return num_users;
	}

	public String getCountry() {
		return country;
	}

	public String getState() {
		return state;
	}

	public float getDistance() {
		return distance;
	}

	public SearchType getSearchType() {
		return searchType;
	}

	// represents the type of network
	public NetworkSubTypeEnum getNetworkSubType() {
		return networkSubType;
	}

	public RowType getRowType() {
		return rowType;
	}

	/**
	 * Equals and hashcode based on id
	 */
	@Override
	public int hashCode() {
		// Uses only id, matching equals; for id 7 the hash is 31 * 1 + 7 = 38.
		final int prime = 31;
		int result = 1;
		result = prime * result + id;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact class, so a subclass instance never equals a NetworkNode.
		if (getClass() != obj.getClass())
			return false;
		NetworkNode other = (NetworkNode) obj;
		// Only ids are compared, so a school whose id is 0 to 4 equals the header row with that
		// id.
		if (id != other.id)
			return false;
		return true;
	}

	/**
	 * Required methods  to meet the interface
	 */
	@Override
	public NODE_TYPE getNodeType() {
		// The ContentNode members below carry no data here and return null or false; callers must
		// handle that.
		return null;
	}

	@Override
	public EntityKey getKey() {
		return this.key;
	}

	@Override
	public GroupKey getGroupKey() {
		return null;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public Date getCreatedOn() {
		return null;
	}

	@Override
	public CONTAINER_TYPE getContainerType() {
		return null;
	}

	@Override
	public DocumentBase.DOC_TYPE getItemType() {
		return null;
	}

	@Override
	public DocumentBase.DOC_SUB_TYPE getItemSubType() {
		return null;
	}

	@Override
	public UserKey getOwner() {
		return null;
	}

	@Override
	public Integer getSize() {
		return null;
	}

	@Override
	public SIZE_UNIT_TYPE getSizeUnits() {
		return null;
	}

	@Override
	public List<ContentNode> getChildNodes() {
		return null;
	}

	@Override
	public boolean isLastMMD() {
		return false;
	}

}
