/*
 * Describes a gift code for premium access: the code text, its validity, creation and expiry
 * times, redemption limits and the length of the gift it grants. randomize fills the code from a
 * fixed alphabet in dash-separated groups. formatGiftCode normalizes typed input into that same
 * shape, and setGiftCode upper-cases whatever it stores.
 */
package com.sb.data.client.user.billing;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.internal.MarketingGroupKey;
import com.sb.data.client.network.NetworkKey;
import com.sb.data.client.user.UserKey;

import java.io.Serializable;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Random;

public class GiftCodeDisplay implements Serializable, IsSerializable
{
	private static final long serialVersionUID = 1L;

	public static enum GiftUnits
	{
		// java.util.Calendar field numbers
		DAYS	( 6 ),
		WEEKS	( 3 ),
		MONTHS	( 2 ),
		YEARS	( 1 );
				
		private GiftUnits (int calendarUnits)
		{
			this.calendarUnits = calendarUnits;
		}
		
		private int calendarUnits;
		public int  getCalendarUnits()
		{
			return calendarUnits;
		}
	}
	/**
	 * An alphabet of 28 upper-case characters shared by randomize and formatGiftCode. It leaves
	 * out characters such as I, L, O, 0, 1 and 2, so formatting drops those.
	 */
	private static final String DIGITS		    = "ABCDEFGHJKMNPQRSTUWXY3456789";
	/**
	 * Codes have 3 groups of 4 characters, 14 characters with the two dashes, giving 28^12
	 * possible codes.
	 */
	private static final int    DIGIT_GROUPS    = 3; 
	private static final int    DIGIT_GROUP_SIZE= 4;

	
	
	private String			giftCode;
	private boolean			valid	  = false;
	/**
	 * Set to the construction time unless replaced with setTimeCreated.
	 */
	private Date			timeCreated = new Date();	
	private Date			timeExpires;
	private Integer			priceId;
	private String			buyerEmail;
	private String			recipientEmail;	
	private Date			redeemBy;
	/**
	 * With these defaults a new code grants one year, can be redeemed once and has no redemptions
	 * counted.
	 */
	private int				giftLength    = 1;
	private GiftUnits		giftUnits     = GiftUnits.YEARS;
	private int				redeemCount   =   0;
	private int				maxRedeem     =   1;
	private UserKey			user;
	private NetworkKey		requiredNetwork;
	private MarketingGroupKey group;

	public String getGiftCode()
	{
		return giftCode;
	}
	
	/**
	 * Stores the gift code upper-cased.
	 */
	public void setGiftCode(String giftCode)
	{
		this.giftCode = (giftCode != null)
			? giftCode.toUpperCase()
			: null
			;
	}
	
	public boolean isValid()
	{
		return valid;
	}
	
	public void setValid(boolean valid)
	{
		this.valid = valid;
	}
	
	public Date getTimeCreated()
	{
		return timeCreated;
	}
	
	public void setTimeCreated(Date timeCreated)
	{
		this.timeCreated = timeCreated;
	}
	
	public Date getTimeExpires()
	{
		return timeExpires;
	}
	
	public void setTimeExpires(Date timeExpires)
	{
		this.timeExpires = timeExpires;
	}
	
	public Integer getPriceId()
	{
		return priceId;
	}
	
	public void setPriceId(Integer priceId)
	{
		this.priceId = priceId;
	}
	
	public String getBuyerEmail()
	{
		return buyerEmail;
	}
	
	public void setBuyerEmail(String buyerEmail)
	{
		this.buyerEmail = buyerEmail;
	}
	
	public String getRecipientEmail()
	{
		return recipientEmail;
	}
	
	public void setRecipientEmail(String recipientEmail)
	{
		this.recipientEmail = recipientEmail;
	}
	
	public Date getRedeemBy()
	{
		return redeemBy;
	}
	
	public void setRedeemBy(Date redeemBy)
	{
		this.redeemBy = redeemBy;
	}
	
	public GiftUnits getGiftUnits()
	{
		return giftUnits;
	}
	
	public void setGiftUnits(GiftUnits giftUnits)
	{
		this.giftUnits = giftUnits;
	}
	
	public int getGiftLength()
	{
		return giftLength;
	}
	
	public void setGiftLength(int giftLength)
	{
		this.giftLength = giftLength;
	}
	public int getRedeemCount()
	{
		return redeemCount;
	}
	
	public void setRedeemCount(int redeemCount)
	{
		this.redeemCount = redeemCount;
	}
	
	public int getMaxRedeem()
	{
		return maxRedeem;
	}
	
	public void setMaxRedeem(int maxRedeem)
	{
		this.maxRedeem = maxRedeem;
	}
	
	public UserKey getUser()
	{
		return user;
	}
	
	public void setUser(UserKey user)
	{
		this.user = user;
	}

	public NetworkKey getRequiredNetwork()
	{
		return requiredNetwork;
	}
	public void setRequiredNetwork(NetworkKey requiredNetwork)
	{
		this.requiredNetwork = requiredNetwork;
	}

	public void setGroup(MarketingGroupKey group)
	{
		this.group = group;
	}
	public MarketingGroupKey getGroup()
	{
		return group;
	}
	
	/**
	 * Generates a random gift code
	 */
	public void randomize()
	{
		// A fresh SecureRandom per call picks each character uniformly from DIGITS. The output
		// looks like ABCD-3456-XY7K, with a dash only before groups two and three. The result is
		// already upper case, so setGiftCode stores it unchanged.
		Random rnd = new SecureRandom();
		StringBuffer code = new StringBuffer();
		for (int dig = 0; dig < DIGIT_GROUPS; ++dig)
		{
			if (dig > 0)
			{
				code.append('-');
			}
			for (int j = 0; j < DIGIT_GROUP_SIZE; ++j)
			{
				char c = DIGITS.charAt(rnd.nextInt(DIGITS.length()));
				code.append(c);
			}
		}
		setGiftCode(code.toString());
	}
	
	/**
	 * Upper-cases a gift code, drops invalid characters and groups the rest with dashes
	 */
	public static String formatGiftCode(String code)
	{
		// Throws NullPointerException for null input. Characters outside DIGITS, including
		// existing dashes and spaces, are skipped.
		code = code.toUpperCase();
		StringBuffer newCode  = new StringBuffer();
		boolean      appendDash        = false;
		for (int i = 0; i < code.length(); ++i)
		{
			char ch = code.charAt(i);
			if (DIGITS.indexOf(ch) >= 0)
			{
				if (appendDash)
				{
					newCode.append('-');
				}
				newCode.append(ch);
				// A dash is queued once the current group reaches 4 characters (output length 4,
				// 9, 14 and so on) and is written only before the next kept character, so the
				// output never ends in a dash. Trace: "abcd 3456x" builds ABCD, then -3456, then
				// -X, giving ABCD-3456-X; the number of groups is not capped at three.
				if ((newCode.length() % (DIGIT_GROUP_SIZE+1)) == DIGIT_GROUP_SIZE)
				{
					appendDash = true;
				}
				else
				{
					appendDash = false;
				}
			}
		}
		return newCode.toString();
	}
}
