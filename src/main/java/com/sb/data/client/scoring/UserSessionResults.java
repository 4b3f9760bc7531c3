package com.sb.data.client.scoring;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.document.card.CardKey;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Results of one session: counts of cards in each score band, plus correct and incorrect totals.
 * Only the five band counts feed getProgress.
 */
public class UserSessionResults implements Serializable, IsSerializable
{
    private static final long serialVersionUID = 1L;

    private int               num100Percent;
    private int               num66Percent;
    private int               num50Percent;
    private int               num33Percent;
    private int               num0Percent;
    /**
     * numCorrect and numIncorrect are kept apart from the band counts and take no part in
     * getProgress.
     */
    private int               numCorrect;
    private int               numIncorrect;
    private int               sessionTime;
    private String            sessionID;
    private List<CardKey>     correctCards;
    private List<CardKey>     incorrectCards;
    /**
     * Null until a date is set.
     */
    private Date              sessionDate                = null;

    /**
     * @return the num100Percent
     */
    public int getNum100Percent()
    {
        return num100Percent;
    }

    /**
     * @param num100Percent the num100Percent to set
     */
    public void setNum100Percent(int num100Percent)
    {
        this.num100Percent = num100Percent;
    }

    /**
     * @return the num66Percent
     */
    public int getNum66Percent()
    {
        return num66Percent;
    }

    /**
     * @param num66Percent the num66Percent to set
     */
    public void setNum66Percent(int num66Percent)
    {
        this.num66Percent = num66Percent;
    }

    /**
     * @return the num50Percent
     */
    public int getNum50Percent()
    {
        return num50Percent;
    }

    /**
     * @param num50Percent the num50Percent to set
     */
    public void setNum50Percent(int num50Percent)
    {
        this.num50Percent = num50Percent;
    }

    /**
     * @return the num33Percent
     */
    public int getNum33Percent()
    {
        return num33Percent;
    }

    /**
     * @param num33Percent the num33Percent to set
     */
    public void setNum33Percent(int num33Percent)
    {
        this.num33Percent = num33Percent;
    }

    /**
     * @return the num0Percent
     */
    public int getNum0Percent()
    {
        return num0Percent;
    }

    /**
     * @param num0Percent the num0Percent to set
     */
    public void setNum0Percent(int num0Percent)
    {
        this.num0Percent = num0Percent;
    }

    /**
     * @return the numCorrect
     */
    public int getNumCorrect()
    {
        return numCorrect;
    }

    /**
     * @param numCorrect the numCorrect to set
     */
    public void setNumCorrect(int numCorrect)
    {
        this.numCorrect = numCorrect;
    }

    /**
     * @return the numIncorrect
     */
    public int getNumIncorrect()
    {
        return numIncorrect;
    }

    /**
     * @param numIncorrect the numIncorrect to set
     */
    public void setNumIncorrect(int numIncorrect)
    {
        this.numIncorrect = numIncorrect;
    }

    /**
     * @return the sessionTime
     */
    public int getSessionTime()
    {
        return sessionTime;
    }

    /**
     * @param sessionTime the sessionTime to set
     */
    public void setSessionTime(int sessionTime)
    {
        this.sessionTime = sessionTime;
    }

    /**
     * @return the sessionID
     */
    public String getSessionID()
    {
        return sessionID;
    }

    /**
     * @param sessionID the sessionID to set
     */
    public void setSessionID(String sessionID)
    {
        this.sessionID = sessionID;
    }

    /**
     * @return the correctCards
     */
    public List<CardKey> getCorrectCards()
    {
        return correctCards;
    }

    /**
     * @param correctCards the correctCards to set
     */
    public void setCorrectCards(List<CardKey> correctCards)
    {
        this.correctCards = correctCards;
    }

    /**
     * @return the incorrectCards
     */
    public List<CardKey> getIncorrectCards()
    {
        return incorrectCards;
    }

    /**
     * @param incorrectCards the incorrectCards to set
     */
    public void setIncorrectCards(List<CardKey> incorrectCards)
    {
        this.incorrectCards = incorrectCards;
    }

    /**
     * @return The average of quiz score
     */
    public float getProgress()
    {
        // Summed as a float so the division below is floating point, not integer.
        float total = num0Percent+
                      num100Percent+
                      num33Percent+
                      num50Percent+
                      num66Percent;
        // A weighted mean of the bands with weights 0, 0.33, 0.5, 0.66 and 1, giving a value from
        // 0 to 1 rather than a percentage. For example, one card at 100%, one at 50% and two at 0%
        // give (1 + 0.5) / 4 = 0.375. With all five counts zero the result is 0/0, which is NaN.
        return (float) ((0.33*num33Percent+0.5*num50Percent+0.66*num66Percent+1*num100Percent)/total);
    }

    /**
     * @return The sessionDate
     */
    public Date getSessionDate()
    {
        return sessionDate;
    }

    /**
     * @param sessionDate
     *        The sessionDate to set
     */
    public void setSessionDate(Date sessionDate)
    {
        this.sessionDate = sessionDate;
    }
}
