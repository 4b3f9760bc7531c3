/*
 * Card display extended with the author's user display and the network display. Its three
 * constructors just delegate to the matching CardDisplay constructors, so the key handling there
 * applies unchanged.
 */
package com.sb.data.client.document.card;

import com.sb.data.client.network.NetworkDisplay;
import com.sb.data.client.user.UserDisplay;

public class AdminCardDisplay extends CardDisplay {
	private static final long serialVersionUID = 1L;

	private UserDisplay author;
	private NetworkDisplay network;
	
	public UserDisplay getAuthor() {
		return author;
	}

	public void setAuthor(UserDisplay author) {
		this.author = author;
	}

	public NetworkDisplay getNetwork() {
		return network;
	}

	public void setNetwork(NetworkDisplay network) {
		this.network = network;
	}

	public AdminCardDisplay() {
		super();
	}

	public AdminCardDisplay(CardKey key) {
		super(key);
	}

	public AdminCardDisplay(int cardId) {
		super(cardId);
	}

}
