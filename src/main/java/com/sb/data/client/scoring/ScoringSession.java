package com.sb.data.client.scoring;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.Android;
import com.sb.data.client.EntityKey;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.document.card.CardKey;
import com.sb.data.client.document.card.CardUserDisplay;
import com.sb.data.client.user.UserKey;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.util.Date;
import java.util.List;

/**
 * One scoring session of a user. Equality and hash use only sessionID and user, which replaces the
 * database-id identity of the base class.
 */
@LegacyType("com.sb.data.client.scoring.ScoringSession")
@WebServiceValue("scoringSession")
public class ScoringSession extends SbMongoDBObject implements WebServiceObject
{
    /** The currently active session */
    @Android
    private static ScoringSession sActiveSession;

    private static final long     serialVersionUID           = 1L;

    private SessionType           type;

    private UserKey               user;

    private List<CardKey>         correctCards;

    private List<CardKey>         incorrectCards;

    private List<CardUserDisplay> cardOrder;

    private int                   sessionTime;

    private String                sessionID;

    private Date                  sessionStart;

    private Date                  sessionFinish;

    private SessionFilter         filter;

    private int                   bucketSize;

    private SessionBucket         bucket;

    private EntityKey             bucketKey;

    private List<CardUserDisplay> quizPool;

    // Starting position, -1 when not set
    private int                   startingIndex              = -1;

    // Position of the first visible card
    private int                   firstVisiblePos            = 0;

    /**
     * @return The sActiveSession
     */
    @Android
    public static ScoringSession getActiveSession()
    {
        // A process-wide static slot shared by all callers. It is not part of any serialized form.
        return sActiveSession;
    }

    /**
     * @param activeSession
     *        The sActiveSession to set
     */
    @Android
    public static void setActiveSession(ScoringSession activeSession)
    {
        // Passing null clears the active session.
        sActiveSession = activeSession;
    }

    /**
     * @return the type
     */
    @JsonProperty("sessionType")
    @WebServiceValue("sessionType")
    public SessionType getType()
    {
        return type;
    }

    /**
     * @param type
     *        the type to set
     */
    public void setType(SessionType type)
    {
        this.type = type;
    }

    /**
     * @return the user
     */
    @JsonProperty("user")
    @WebServiceValue("user")
    public UserKey getUser()
    {
        return user;
    }

    /**
     * @param user
     *        the user to set
     */
    public void setUser(UserKey user)
    {
        this.user = user;
    }

    /**
     * @return the correctCards
     */
    @JsonProperty("correctCards")
    @WebServiceValue("correctCards")
    public List<CardKey> getCorrectCards()
    {
        return correctCards;
    }

    /**
     * @param correctCards
     *        the correctCards to set
     */
    public void setCorrectCards(List<CardKey> correctCards)
    {
        this.correctCards = correctCards;
    }

    /**
     * @return the incorrectCards
     */
    @JsonProperty("incorrectCards")
    @WebServiceValue("incorrectCards")
    public List<CardKey> getIncorrectCards()
    {
        return incorrectCards;
    }

    /**
     * @param incorrectCards
     *        the incorrectCards to set
     */
    public void setIncorrectCards(List<CardKey> incorrectCards)
    {
        this.incorrectCards = incorrectCards;
    }

    /**
     * @return the cardOrder
     */
    @JsonProperty("cardOrder")
    @WebServiceValue("cardOrder")
    public List<CardUserDisplay> getCardOrder()
    {
        return cardOrder;
    }

    /**
     * @param cardOrder
     *        the cardOrder to set
     */
    public void setCardOrder(List<CardUserDisplay> cardOrder)
    {
        this.cardOrder = cardOrder;
    }

    /**
     * @return the sessionTime
     */
    @JsonProperty("sessionTime")
    @WebServiceValue("sessionTime")
    @Deprecated
    public int getSessionTime()
    {
        // This stays in the JSON and web-service forms even though it is deprecated.
        return sessionTime;
    }

    /**
     * @param sessionTime
     *        the sessionTime to set
     */
    @Deprecated
    public void setSessionTime(int sessionTime)
    {
        this.sessionTime = sessionTime;
    }

    /**
     * @return the sessionID
     */
    @JsonProperty("sessionID")
    @WebServiceValue("sessionID")
    public String getSessionID()
    {
        return sessionID;
    }

    /**
     * @param sessionID
     *        the sessionID to set
     */
    public void setSessionID(String sessionID)
    {
        this.sessionID = sessionID;
    }

    /**
     * @param sessionStart
     *        The start date of that scoring session.
     */
    public void setSessionStart(Date sessionStart)
    {
        this.sessionStart = sessionStart;
    }

    /**
     * @return The start date of that scoring session.
     */
    @JsonProperty("sessionStart")
    @WebServiceValue("sessionStart")
    public Date getSessionStart()
    {
        return sessionStart;
    }

    /**
     * @param sessionFinish
     *        The finish date of that scoring session.
     */
    public void setSessionFinish(Date sessionFinish)
    {
        this.sessionFinish = sessionFinish;
    }

    /**
     * @return The finish date of that scoring session.
     */
    @JsonProperty("sessionFinish")
    @WebServiceValue("sessionFinish")
    public Date getSessionFinish()
    {
        return sessionFinish;
    }

    /**
     * Set the bucket size, read as the number unstudied for this session.
     *
     * @param bucketSize
     *        The bucket size to set
     */
    @JsonProperty("numUnstudied")
    @WebServiceValue("numUnstudied")
    public void setBucketSize(int bucketSize)
    {
        // The JSON and web-service name is numUnstudied, so incoming numUnstudied values land here
        // as the bucket size.
        this.bucketSize = bucketSize;
    }

    /**
     * @return The bucket size
     */
    public int getBucketSize()
    {
        return bucketSize;
    }

    /**
     * @return The filter
     */
    @JsonProperty("filter")
    @WebServiceValue("filter")
    public SessionFilter getFilter()
    {
        return filter;
    }

    /**
     * @param filter
     *        The filter to set
     */
    public void setFilter(SessionFilter filter)
    {
        this.filter = filter;
    }

    /**
     * @return The bucket
     */
    @JsonProperty("bucket")
    @WebServiceValue("bucket")
    public SessionBucket getBucket()
    {
        return bucket;
    }

    /**
     * @param bucket
     *        The bucket to set
     */
    public void setBucket(SessionBucket bucket)
    {
        this.bucket = bucket;
    }

    /**
     * @return the bucketKey
     */
    @JsonProperty("bucketKey")
    @WebServiceValue("bucketKey")
    public EntityKey getBucketKey()
    {
        return bucketKey;
    }

    /**
     * @param bucketKey
     *        the bucketKey to set
     */
    public void setBucketKey(EntityKey bucketKey)
    {
        this.bucketKey = bucketKey;
    }

    /**
     * @param quizPool
     *        the quizPool to set
     */
    public void setQuizPool(List<CardUserDisplay> quizPool)
    {
        // Neither quiz pool accessor carries a JSON or web-service name.
        this.quizPool = quizPool;
    }

    /**
     * @return the quizPool
     */
    public List<CardUserDisplay> getQuizPool()
    {
        return quizPool;
    }

    /**
     * Retrieves the starting index to use
     */
    public int getStartingIndex()
    {
        // Returns -1 until a starting position has been set.
        return startingIndex;
    }

    /**
     * Setting -1 restores the unset state that getStartingIndex reports.
     */
    public void setStartingIndex(int startingIndex)
    {
        this.startingIndex = startingIndex;
    }

    public int getFirstVisiblePos()
    {
        return firstVisiblePos;
    }

    public void setFirstVisiblePos(int firstVisiblePos)
    {
        this.firstVisiblePos = firstVisiblePos;
    }

    /**
     * Hashes sessionID and user, the same two fields equals compares, which keeps the two
     * consistent. Changing either while the session is a hash set member or map key makes it
     * unreachable there.
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // A null field contributes 0. For example, with both null the result is 31 * (31 * 1 + 0)
        // + 0 = 961.
        result = prime * result + ((sessionID == null) ? 0 : sessionID.hashCode());
        result = prime * result + ((user != null) ? user.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires an exact class match, so a plain SbMongoDBObject never equals a session.
        if (getClass() != obj.getClass())
            return false;
        ScoringSession other = (ScoringSession) obj;
        // Two sessions that both lack a sessionID match on that field, and the user then decides.
        if (sessionID == null) {
            if (other.sessionID != null)
                return false;
        } else if (!sessionID.equals(other.sessionID))
            return false;
        if (user == null) {
            if (other.user != null)
                return false;
        } else if (!user.equals(other.user))
            return false;
        // The database id is not compared, so copies of one session stored under different ids are
        // equal.
        return true;
    }
}
